/*
 * Runs the score server from stubs/ScoreServer.java as a child JVM on a free local port, and
 * points the game's HTTP requests at it through proxy system properties. Each test opens the high
 * score menu, uploads or fetches scores, and waits until the connecting screen gives way to the
 * answer. The server keeps its scores for the whole class, so later tests see earlier uploads.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 6 and 7: global high scores and upload, against the stand-in score server on this machine */
public class ScoresOnlineTest {

	static Process server;
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Binding port 0 lets the system pick an unused port, which is closed again for the server
		// to bind.
		port = freePort();
		// Output goes to a log file, so no unread pipe can fill and stall the server.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ScoreServer.java", "" + port)
				.redirectOutput(new File("target/score-server.log")).redirectErrorStream(true).start();
		// Retries until the server accepts a connection, so the game never calls it before it
		// listens; waitFor gives up after 15 seconds.
		Phone.waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		Phone.start();
	}

	@AfterClass
	public static void stop() {
		server.destroy();
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Sends the game's requests for scores.example through a proxy at this port */
	static void proxy(int port) {
		// The game's HTTP connections follow these JVM proxy properties, so each request reaches
		// this local port, whatever host it names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@Before
	public void toHighScoreMenu() throws Exception {
		proxy(port);
		Phone.showMenu();
		Phone.choose("High scores");
	}

	/** Waits for the screen that follows the "connecting" one */
	static void answered() throws Exception {
		Phone.waitFor(() -> {
			ScrollableScreen screen = Phone.screen();
			// A screen with at least one line and no "Connecting..." is the answer: scores, a
			// position or an error.
			return screen != null && screen.texts.size() > 0 && !screen.texts.contains("Connecting...");
		});
	}

	static void upload(String name, int score) throws Exception {
		// The single local score becomes the best score that Upload score sends.
		HighScores.setScores(new int[] { score }, new String[] { name }, new boolean[1]);
		Phone.choose("Upload score");
		answered();
	}

	@Test
	public void uploadShowsTheGlobalPositionThenSaysItIsAlreadyUploaded() throws Exception {
		// 100 is above what the other tests upload (30 and 99), so it ranks 1 whatever order the
		// tests run in.
		upload("ann", 100); // above the other tests' scores
		assertEquals(Arrays.asList("Your global position: 1"), Phone.screen().texts);
		Phone.press(Phone.FIRE);
		// The repeat upload is refused on the phone at once, without waiting for a server answer.
		Phone.choose("Upload score");
		assertEquals(Arrays.asList("Your best score is already", "uploaded."), Phone.screen().texts);
	}

	@Test
	public void theGlobalListShowsUploadedScoresRanked() throws Exception {
		upload("bo", 30);
		Phone.press(Phone.FIRE);
		upload("cy", 99);
		Phone.press(Phone.FIRE);
		Phone.choose("Global scores");
		answered();
		List<?> list = Phone.screen().texts;
		// The list holds a name then its score, so each score sits right after its name.
		assertEquals("99", list.get(list.indexOf("cy") + 1));
		assertEquals("30", list.get(list.indexOf("bo") + 1));
		// Scores sit at odd indices, and each must be no greater than the one two places before
		// it.
		for (int i = 3; i < list.size(); i += 2) {
			assertTrue(Integer.parseInt((String) list.get(i - 2)) >= Integer.parseInt((String) list.get(i)));
		}
	}

	@Test
	public void aFailedConnectionShowsTheError() throws Exception {
		// A just-freed port has no listener, so the connection is refused and its exception text
		// is shown.
		proxy(freePort());
		Phone.choose("Global scores");
		answered();
		assertTrue(String.join(" ", Phone.screen().texts).startsWith("Error: java.net.ConnectException"));
	}

	@Test
	public void aKeyOnTheConnectingScreenCancels() throws Exception {
		// A socket that listens but never answers keeps the request on the connecting screen until
		// a key cancels it.
		try (ServerSocket silent = new ServerSocket(0)) {
			proxy(silent.getLocalPort());
			Phone.choose("Global scores");
			assertEquals(Arrays.asList("Connecting..."), Phone.screen().texts);
			Phone.press(Phone.FIRE);
			assertEquals("High scores", Phone.screen().title);
		}
		// Closing the socket makes the pending request fail; half a second later the menu must
		// still show, with no error screen.
		Thread.sleep(500); // the request fails once the server is gone: still the menu, no error
		assertEquals(Arrays.asList("Local scores", "Global scores", "Upload score", "Main menu"), Phone.screen().texts);
	}
}
