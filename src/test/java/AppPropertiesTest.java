/*
 * Starts the MIDlet with three extra property lines, then walks the German menu to check that each
 * line takes effect.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The JAD/manifest properties: first language, uploads disabled, exit without confirmation */
public class AppPropertiesTest {

	@Test
	public void propertiesChooseTheLanguageAndLeaveOutUploadsAndTheExitQuestion() throws Exception {
		Phone.start("x-default-locale: de", "x-disable-uploads: true", "x-no-exit-confirmation: true");
		assertEquals("Hauptmen\u00fc", Phone.screen().title);
		Phone.choose("Bestenliste");
		// With uploads disabled, the high score item leads straight to the local list after a
		// single FIRE.
		assertEquals("Lokale Bestenliste", Phone.screen().title);
		Phone.press(Phone.FIRE);
		assertEquals("Hauptmen\u00fc", Phone.screen().title);
		Phone.choose("Beenden");
		// Exit ends the MIDlet at once, without a confirmation form.
		assertNull(GameMidlet.instance);
	}
}
