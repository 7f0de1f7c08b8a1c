/*
 * Pauses a game, then checks that Exit shows a confirmation form. Cancel returns to the main menu,
 * now starting with Continue, and OK ends the MIDlet after the game, settings and high scores are
 * stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** Job 11: exit */
public class ExitTest {

	@Test
	public void exitAsksFirstNoReturnsToTheMenuYesSavesAndEnds() throws Exception {
		Phone.start();
		Phone.choose("New game");
		Phone.press('0');
		// Pressing 0 paused and stored the game, so the save is deleted to show that exiting
		// writes it again.
		SingleItemDB.delete("QuickSave");
		Phone.choose("Exit");
		Form form = (Form) Phone.current();
		assertEquals("Exit?", form.getTitle());
		assertEquals("Do you really want to exit? The running game is kept.",
				((StringItem) form.get(0)).getText() + ((StringItem) form.get(1)).getText());
		Phone.command(Command.CANCEL);
		assertSame(MenuScreen.instance, Phone.current());
		assertEquals(Arrays.asList("Continue", "New game", "High scores", "Help", "Options", "About", "Exit"), Phone.screen().texts);
		// Deleted again so the final checks see only what confirming the exit stored.
		SingleItemDB.delete("QuickSave");
		Phone.choose("Exit");
		Phone.command(Command.OK);
		assertNull(GameMidlet.instance);
		assertNotNull(SingleItemDB.load("QuickSave"));
		assertNotNull(SingleItemDB.load("Settings"));
		assertNotNull(SingleItemDB.load("HighScores"));
	}
}
