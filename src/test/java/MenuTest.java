/*
 * Starts the MIDlet once and returns to the main menu before each test. It checks the help,
 * options, language, about and debug screens, plus the text wrapping, settings storage, language
 * choice and text file reading beneath them. Several tests change shared static state, such as the
 * starting level, sound flags, chosen language or loaded texts, and set it back at the end so
 * later tests see the defaults.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 8 to 10 and 12: help, options and languages, about, debug info; the settings and texts they rest on */
public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void toMenu() throws Exception {
		Phone.showMenu();
	}

	@Test
	public void helpWrapsToTheScreenAndScrolls() throws Exception {
		Phone.choose("Help");
		ScrollableScreen help = Phone.screen();
		assertEquals("Help", help.title);
		assertTrue(help.texts.size() > 10);
		for (Object line : help.texts) {
			assertTrue(ScrollableScreen.f.stringWidth((String) line) <= help.width);
		}
		// Two steps down and one up leave row 1 at the top.
		Phone.press(Phone.DOWN, Phone.DOWN, Phone.UP);
		assertEquals(1, help.topRow);
	}

	@Test
	public void wrapBreaksAtSpacesAndCutsWordsLongerThanALine() {
		// A width that just holds "one two" pushes "three" onto its own line, and the newline then
		// starts "four" on another.
		int width = ScrollableScreen.f.stringWidth("one two");
		assertEquals(Arrays.asList("one two", "three", "four"), ScrollableScreen.wrapText("one two three\nfour", width, ScrollableScreen.f));
		// A word wider than the line is cut into pieces, the first ending in a hyphen.
		Vector<?> cut = ScrollableScreen.wrapText("onetwothreefour", width, ScrollableScreen.f);
		assertTrue(cut.size() > 1 && ((String) cut.get(0)).endsWith("-"));
	}

	@Test
	public void startingLevelCyclesOneToNineAndTheNextGameStartsThere() throws Exception {
		Phone.choose("Options");
		// Each FIRE on the first option raises the level by one, from 2 up to 9, and the tenth
		// press wraps round to 1.
		for (int level = 2; level <= 10; level++) {
			Phone.press(Phone.FIRE);
			assertEquals("Starting level " + (level == 10 ? 1 : level), Phone.screen().texts.get(0));
		}
		Phone.press(Phone.FIRE, Phone.FIRE); // 3
		Phone.choose("Main menu");
		Phone.choose("New game");
		// The option counts levels from 1 while the game's level field counts from 0, so starting
		// level 3 gives 2.
		assertEquals(2, Phone.get(GameScreen.class, MenuScreen.gameScreen, "level"));
		Phone.press(Canvas.KEY_NUM0);
		// Pressing 0 pauses this game; the starting level goes back to 0 for the tests that
		// follow.
		GameScreen.startinglevel = 0;
	}

	@Test
	public void soundTogglesAndItsLabelFollows() throws Exception {
		Phone.choose("Options");
		Phone.choose("Sound on");
		assertFalse(HALEffects.sound);
		assertEquals("Sound off", Phone.screen().texts.get(1));
		// The cursor stays on the sound item, so FIRE toggles it back on.
		Phone.press(Phone.FIRE);
		assertTrue(HALEffects.sound);
		assertEquals("Sound on", Phone.screen().texts.get(1));
	}

	@Test
	public void pickingALanguageReloadsEveryText() throws Exception {
		Phone.choose("Options");
		Phone.choose("Language");
		assertEquals(Arrays.asList("English", "Deutsch"), Phone.screen().texts);
		// Choosing a language stores its code and reloads every text, so the options screen
		// already has its German title.
		Phone.choose("Deutsch");
		assertEquals("de", GameMidlet.selectedLang);
		assertEquals("Optionen", Phone.screen().title);
		Phone.choose("Hauptmen\u00fc");
		assertEquals(Arrays.asList("Neues Spiel", "Bestenliste", "Hilfe", "Optionen", "Info", "Beenden"), Phone.screen().texts);
		Phone.choose("Optionen");
		Phone.choose("Sprache");
		// Switches back to English for the other tests.
		Phone.choose("English");
		assertEquals("Options", Phone.screen().title);
	}

	/**
	 * The timeout fails the test if reading the long file does not finish within ten seconds.
	 */
	@Test(timeout = 10000)
	public void aTextsFileOfMoreThan2000BytesIsReadWhole() throws Exception {
		String longText = new String(new char[2000]).replace('\0', 'x');
		// Layout: the count of texts, the encoding name, then one text per line; the second text
		// alone holds 2000 bytes.
		Files.write(Paths.get("target/test-classes/texts.xx.txt"), ("2\nISO8859_1\nKisses\n" + longText).getBytes("ISO-8859-1"));
		// Setting currentLang directly skips setLanguage, which does not keep the unknown code
		// "xx".
		Texts.currentLang = "xx";
		Texts.readLangFile();
		assertEquals(Arrays.asList("Kisses", longText), Arrays.asList(Texts.str));
		// Reloads the English texts the other tests expect.
		Texts.currentLang = "en";
		Texts.readLangFile();
	}

	@Test
	public void settingsAreWrittenAndReadBack() {
		SingleItemDB.delete("Settings");
		GameMidlet.selectedLang = null;
		GameMidlet.loadSettings(); // a first start: nothing stored, nothing changes
		assertTrue(HALEffects.sound && HALEffects.vibra);
		assertNull(GameMidlet.selectedLang);
		HALEffects.sound = false;
		HALEffects.vibra = false;
		GameMidlet.selectedLang = "de";
		// Saves the changed values, then sets the opposite ones so that loading them back must
		// overwrite each of them.
		GameMidlet.saveSettings();
		HALEffects.sound = true;
		HALEffects.vibra = true;
		GameMidlet.selectedLang = null;
		GameMidlet.loadSettings();
		assertFalse(HALEffects.sound || HALEffects.vibra);
		assertEquals("de", GameMidlet.selectedLang);
		// Restores the defaults for later tests.
		HALEffects.sound = true;
		HALEffects.vibra = true;
		GameMidlet.selectedLang = null;
	}

	@Test
	public void theLanguageIsThePreferredElseThePhonesElseTheFirst() {
		String current = Texts.currentLang;
		// A supported preferred language is kept as it is.
		Texts.setLanguage("de");
		assertEquals("de", Texts.currentLang);
		// An unsupported preference falls back to the phone's locale, whose language part, de, is
		// supported.
		System.setProperty("microedition.locale", "de-DE");
		Texts.setLanguage("xx");
		assertEquals("de", Texts.currentLang);
		// With neither the preference nor the locale usable, the first language, en, is taken.
		System.setProperty("microedition.locale", "fr-FR");
		Texts.setLanguage(null);
		assertEquals("en", Texts.currentLang);
		// Clearing the property and restoring currentLang leave the runtime as it was.
		System.clearProperty("microedition.locale");
		Texts.currentLang = current;
	}

	@Test
	public void aboutShowsNameVersionAndCredits() throws Exception {
		Phone.choose("About");
		assertEquals(Arrays.asList("Kisses", "Version 1.0.0", "Code: the Kisses team", "Images: placeholders", "Sounds: placeholders"),
				Phone.screen().texts);
	}

	@Test
	public void typing193719TogglesDebugInfo() throws Exception {
		// Typing this digit sequence on the main menu adds a Debug info item.
		Phone.press('1', '9', '3', '7', '1', '9');
		Phone.choose("Debug info");
		assertEquals("Debug", Phone.screen().title);
		// The debug screen shows MenuScreen.debug wrapped to the screen width; failed saves append
		// their exceptions to that text.
		assertEquals(ScrollableScreen.wrapText(MenuScreen.debug, Phone.screen().width, ScrollableScreen.f), Phone.screen().texts);
		// FIRE leaves the debug screen for the menu, and typing the same digits there removes the
		// item again.
		Phone.press(Phone.FIRE, '1', '9', '3', '7', '1', '9');
		assertFalse(Phone.screen().texts.contains("Debug info"));
	}
}
