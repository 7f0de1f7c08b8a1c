import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real GameMidlet once in this JVM in headless MicroEmulator, with
 * the suite's manifest (and any further lines) as its app properties, and
 * presses keys on its phone.
 */
final class Phone {

	/**
	 * Key codes for the arrow and fire keys; digits are sent as their characters, since
	 * Canvas.KEY_NUM0 to KEY_NUM9 are 48 to 57.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Starts the MIDlet and waits for the main menu */
	static void start(String... jadLines) throws Exception {
		String jad = new String(Files.readAllBytes(new File("target/classes/META-INF/MANIFEST.MF").toPath()));
		File file = File.createTempFile("kisses", ".jad");
		file.deleteOnExit();
		// The extra lines come after the manifest's own, and the final newline ends the last one.
		Files.write(file.toPath(), (jad + String.join("\n", jadLines) + "\n").getBytes());
		// system properties of the phone that MicroEmulator's window sets and Headless leaves out
		System.setProperty("microedition.configuration", "CLDC-1.0");
		System.setProperty("microedition.profiles", "MIDP-2.0");
		// The system class loader lets the tests read the same static fields that the running
		// MIDlet sets.
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", file.getPath(), "GameMidlet" });
		waitFor(() -> SplashScreen.LoadingReady);
		// start returns only once the menu screen is current.
		while (current() != GameMidlet.menuScreen) {
			press('1'); // any key leaves the title screen once it shows
			Thread.sleep(100);
		}
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases a key, then lets the screens handle what follows */
	static void press(int key) throws Exception {
		display().keyPressed(key);
		display().keyReleased(key);
		// Each key's effects are finished before the next key or assertion.
		settle();
	}

	static void press(int... keys) throws Exception {
		for (int key : keys) {
			press(key);
		}
	}

	/** Shows the main menu, as the game does from any screen */
	static void showMenu() throws Exception {
		run(() -> MenuScreen.instance.showMenu());
	}

	/** Picks a menu item of the current screen by its text */
	static void choose(String item) throws Exception {
		int index = screen().texts.indexOf(item);
		if (index < 0) {
			throw new AssertionError(item + " not in " + screen().texts);
		}
		for (int i = 0; i < index; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Runs code on the event thread, as the phone runs key and paint events */
	static void run(Runnable code) throws Exception {
		// Queued on the event thread so that it does not race the key and paint handling.
		display().getDisplay().callSerially(code);
		settle();
	}

	/** Picks a command of the current screen by its type, as a soft key does */
	static void command(int type) throws Exception {
		// A Displayable's commands are read through its non-public getCommands method.
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (Vector<?>) commands.invoke(current())) {
			if (((Command) c).getCommandType() == type) {
				// Every command of that type is fired, not only the first.
				display().commandAction((Command) c, current());
			}
		}
		settle();
	}

	/** Waits until the events queued by now, and those they queue, are handled */
	static void settle() throws Exception {
		// Four rounds, because an event handled in one round may queue another; anything nested
		// deeper is not waited for.
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			display().getDisplay().callSerially(done::countDown);
			done.await(5, TimeUnit.SECONDS); // no longer than the display lives
		}
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 20 ms and fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The menu's current screen */
	static ScrollableScreen screen() {
		// The current screen is the element of the static screens array at currentScreenId.
		return ((ScrollableScreen[]) get(MenuScreen.class, null, "screens"))[(Integer) get(MenuScreen.class, null, "currentScreenId")];
	}

	/** A private field's value */
	static Object get(Class<?> c, Object o, String name) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field fails the test instead of returning a value.
			throw new AssertionError(e);
		}
	}
}
