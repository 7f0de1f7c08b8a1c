import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

final public class GameMidlet extends MIDlet {
	/**
	 * A static reference to our MIDlet so that we can access its functionality
	 * from anywhere
	 */
	static GameMidlet instance;
	/** A static reference to our MIDlet's Display */
	private static Display display;

	/** Our splash screen */
	static SplashScreen splashScreen;

	/** Our MenuScreen */
	static MenuScreen menuScreen;

	/** The language selected */
	static String selectedLang = null;

	/** Whether to enable debugging */
	final static boolean DEBUG = false;

	/**
	 * Creates a new MIDlet for the application
	 */
	public GameMidlet() {
		instance = this;
		// Must be set before setDisplayable, which reads display.
		display = Display.getDisplay( this );
		splashScreen = new SplashScreen();
		setDisplayable( splashScreen );
		new BackgroundLoader();
	}

	/**
	 * Releases the menu screen's resources
	 */
	public void destroyApp( boolean unconditional ) {
		MenuScreen.cleanUp();
	}

	/**
	 *	Gets image
	 * 
	 * @param resourceName
	 * @return the image, or null if it could not be loaded
	 */
	public static Image getImage( String resourceName ) {
		Image image = null;
		try {
			// For example, "logo" loads "/logo.png" from the root of the jar.
			image = Image.createImage( "/" + resourceName + ".png" );
		}
		catch (IOException e) {
			System.out.println( "Could not load image " + resourceName + ".png" );
		}
		return image;
	}

	/**
	 * Loads the settings
	 */
	static void loadSettings() {
		byte[] data = SingleItemDB.load( "Settings" );

		// handle if this is the first time we use the record store
		if ( data == null || data.length == 0 ) {
			return;
		}
		ByteArrayInputStream is = new ByteArrayInputStream( data );
		DataInputStream dis = new DataInputStream( is );
		try {
			// be sure to read data in the same order
			HALEffects.sound = dis.readBoolean();
			HALEffects.vibra = dis.readBoolean();

			// Reads back exactly two chars, so only a two-character language code survives a save
			// and load; a record saved without a language ends here with EOFException.
			selectedLang = "" + dis.readChar() + dis.readChar();
			dis.close();

		} catch (EOFException e) {
			// fields missing from the stored settings are left unchanged
			return;

		} catch (Exception e) {
			MenuScreen.debug += "Exception loading settings: " + e.toString() + "\n";
		}

	}

	/** We have no pausing functionality, and thus this is just ignored
	 */
	public void pauseApp() {
	}

	/** Quits the application
	 */
	public static void quitApp() {
		// notifyDestroyed does not call destroyApp itself, so cleanup is triggered here first.
		instance.destroyApp( true );
		instance.notifyDestroyed();
		// instance is null after this, so quitApp can only run once.
		instance = null;
	}

	/**
	 * Saves settings
	 */
	static void saveSettings() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( os );
		try {
			// be sure to write the data in the order it should be read
			dos.writeBoolean( HALEffects.sound );
			dos.writeBoolean( HALEffects.vibra );
			if ( selectedLang != null ) {
				// Skipped when no language is chosen, leaving a two-boolean record that loads
				// without changing selectedLang.
				dos.writeChars( selectedLang );
			}
			dos.close();
		}
		catch (Exception e) {
			MenuScreen.debug += "Exception saving settings: " + e.toString() + "\n";
		}

		// Runs even after a write exception, storing whatever bytes were written before it.
		SingleItemDB.save( "Settings", os.toByteArray() );
	}

	/**
	 * Sets a new Displayable. It is only set if the Displayable is different
	 * from the current Displayable, thus avoiding pointless repaints.
	 * 
	 * @param d
	 */
	static void setDisplayable( Displayable d ) {
		if ( d != display.getCurrent() ) {
			display.setCurrent( d );
		}
	}

	public void startApp() {
		try {
			// Any exception here is swallowed so startApp never fails.
			menuScreen.showMenu();
		}
		catch (Exception e) {
		}
	}

} // GameMidlet
