/*
 * Starts the MIDlet with only the manifest's properties and checks the English main menu, which
 * has no Continue item.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StartTest {

	@Test
	public void startShowsTheMainMenuInTheLanguageFilesTexts() throws Exception {
		Phone.start();
		assertEquals("Main menu", Phone.screen().title);
		assertEquals(Arrays.asList("New game", "High scores", "Help", "Options", "About", "Exit"), Phone.screen().texts);
	}
}
