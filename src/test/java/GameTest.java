/*
 * Drives the game screen through the phone emulator, starting games from the menu or from a
 * crafted quick save. It reads the game's private counters by reflection and checks scoring,
 * level-up, movement limits, pausing, game over, name entry and the local high score list. The
 * MIDlet starts once for the class and each test begins at the main menu. The static score table
 * is shared between tests, so several tests set it first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 2 to 5: play, pause and continue, game over and name entry, local high scores */
public class GameTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void toMenu() throws Exception {
		Phone.showMenu();
	}

	/**
	 * Reads a private int field of the menu's game screen by name; reflection hands it back boxed
	 * as an Integer.
	 */
	static int field(String name) {
		return (Integer) Phone.get(GameScreen.class, MenuScreen.gameScreen, name);
	}

	/** Stores a paused game as the game itself does, with kisses of x, path, phase, start x and y */
	static void savedGame(int level, int score, int missed, int catches, int slot, int[]... kisses) throws Exception {
		// The header is eight ints: level, score, missed, catches, a zero, the boy's slot, the
		// kiss count and another zero. Each kiss then follows as its own ints, five per kiss in
		// the arrays below.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int value : new int[] { level, score, missed, catches, 0, slot, kisses.length, 0 }) {
			out.writeInt(value);
		}
		for (int[] kiss : kisses) {
			for (int value : kiss) {
				out.writeInt(value);
			}
		}
		SingleItemDB.save("QuickSave", bytes.toByteArray());
		// Shows the menu again after writing the save, then picks Continue to load it into the
		// game screen.
		Phone.showMenu();
		Phone.choose("Continue");
	}

	// on the 176 x 220 screen the columns stand at x 29, 58, 88, 117 and 146; kisses fall 17 pixels a frame,
	// are caught from y 190 and reach the ground at y 212
	static final int[] KISS_CAUGHT_AT_COLUMN_2 = { 88, 0, 9, 146, 189 }; // path 0 at its last phase: 146 - 58
	/**
	 * It starts at y 200, so its next 17-pixel step passes the ground at 212. The boy is never in
	 * column 4 in these tests, so the kiss counts as a miss.
	 */
	static final int[] KISS_LANDING_AT_COLUMN_4 = { 146, 4, 9, 146, 200 };

	@Test
	public void playLetsKissesFallAndCountsTheMissedOnes() throws Exception {
		Phone.choose("New game");
		assertSame(MenuScreen.gameScreen, Phone.current());
		assertTrue(GameScreen.gamerunning);
		// Passes once any kiss reaches the ground uncaught; waitFor fails after 15 seconds.
		Phone.waitFor(() -> field("missed") > 0);
	}

	@Test
	public void aCaughtKissScoresLevelPlusOneAndTheTwentiethRaisesTheLevel() throws Exception {
		// Level 2, score 10, one miss, 19 catches and the boy in slot 2, with one kiss to catch
		// and one to miss.
		savedGame(2, 10, 1, 19, 2, KISS_CAUGHT_AT_COLUMN_2, KISS_LANDING_AT_COLUMN_4);
		// The second miss means both kisses have finished falling.
		Phone.waitFor(() -> field("missed") == 2);
		// The catch adds level plus one, 10 + (2 + 1) = 13. As the 20th catch, it raises the level
		// from 2 to 3.
		assertEquals(13, GameScreen.score);
		assertEquals(20, field("catches"));
		assertEquals(3, field("level"));
		assertTrue(!GameScreen.gameover);
	}

	@Test
	public void aContinuedGameSpawnsKissesAtItsOwnLevelsPace() throws Exception {
		savedGame(6, 0, 0, 0, 2);
		// A game continued at level 6 with no kisses takes its spawn interval, here 4, from that
		// level.
		assertEquals(4, field("spawnInterval"));
	}

	@Test
	public void theBoyStopsAtTheEdgeColumns() throws Exception {
		Phone.choose("New game");
		// The 4/6 digits and the LEFT/RIGHT keys both move the boy. Five right presses from slot 0
		// would pass slot 4, so the last one tests the right edge.
		Phone.press(Canvas.KEY_NUM4);
		assertEquals(0, field("playerSlot"));
		Phone.press(Canvas.KEY_NUM6, Phone.RIGHT, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Phone.RIGHT);
		assertEquals(4, field("playerSlot"));
		Phone.press(Phone.LEFT);
		assertEquals(3, field("playerSlot"));
	}

	@Test
	public void pauseOffersContinueAndNewGameDropsTheSave() throws Exception {
		Phone.choose("New game");
		// Moves the boy to slot 1, then pauses with 0, which stores the quick save and offers
		// Continue first on the menu.
		Phone.press(Canvas.KEY_NUM6, Canvas.KEY_NUM0);
		assertNotNull(SingleItemDB.load("QuickSave"));
		assertEquals("Continue", Phone.screen().texts.get(0));
		Phone.choose("Continue");
		assertSame(MenuScreen.gameScreen, Phone.current());
		assertEquals(1, field("playerSlot"));
		Phone.press(Canvas.KEY_NUM0);
		// New game from the menu deletes the quick save and puts the boy back in slot 0.
		Phone.choose("New game");
		assertNull(SingleItemDB.load("QuickSave"));
		assertEquals(0, field("playerSlot"));
	}

	@Test
	public void theThirdMissEndsTheGameAndAHighScoreIsNamedOnTheKeyboard() throws Exception {
		// Two stored scores, 900 and 400, so a final 500 lands between them and asks for a name.
		HighScores.setScores(new int[] { 900, 400 }, new String[] { "x", "y" }, new boolean[2]);
		// Two misses are already made, so the landing kiss is the third and ends the game at 500
		// points.
		savedGame(0, 500, 2, 0, 0, KISS_LANDING_AT_COLUMN_4);
		Phone.waitFor(() -> GameScreen.gameover && GameScreen.gameOverTicks > 20);
		Phone.press(Phone.FIRE);
		assertSame(Keyboard.instance, Phone.current());
		// a, b, then to the erase key, erase the b, and confirm
		Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.DOWN, Phone.DOWN);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		Phone.press(Phone.FIRE, Phone.RIGHT, Phone.FIRE);
		assertEquals("Local scores", Phone.screen().title);
		// The new entry takes second place between x and y, shown as name then score.
		assertEquals(Arrays.asList("x", "900", "a", "500", "y", "400"), Phone.screen().texts.subList(0, 6));
		// Clearing the table and loading it from storage shows the name was stored, not just held
		// in memory; index 1 is second place.
		HighScores.setScores(null, null, null);
		HighScores.loadHighScores();
		assertEquals("a", HighScores.getName(1));
		assertEquals(500, HighScores.getScore(1));
	}

	@Test
	public void aLowScoreGoesBackToTheMenuAfterGameOver() throws Exception {
		// Ten scores with 50 the lowest, so a final 40 does not qualify and FIRE goes straight
		// back to the main menu.
		HighScores.setScores(new int[] { 900, 800, 700, 600, 500, 400, 300, 200, 100, 50 }, new String[10], new boolean[10]);
		savedGame(0, 40, 2, 0, 0, KISS_LANDING_AT_COLUMN_4);
		Phone.waitFor(() -> GameScreen.gameover && GameScreen.gameOverTicks > 20);
		Phone.press(Phone.FIRE);
		assertEquals("Main menu", Phone.screen().title);
		assertSame(MenuScreen.instance, Phone.current());
	}

	@Test
	public void localHighScoresShowFromTheMenu() throws Exception {
		HighScores.setScores(new int[] { 70 }, new String[] { "kim" }, new boolean[1]);
		Phone.choose("High scores");
		Phone.choose("Local scores");
		// An empty table entry shows as a dash with score 0.
		assertEquals(Arrays.asList("kim", "70", "-", "0"), Phone.screen().texts.subList(0, 4));
	}
}
