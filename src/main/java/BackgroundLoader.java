/**
 * Loads what the game needs in a thread of its own while the splash screen
 * shows, then lets the splash screen turn into the title screen
 */
final class BackgroundLoader implements Runnable {

	BackgroundLoader() {
		new Thread( this ).start();
	}

	public void run() {
		GameMidlet.loadSettings();
		SplashScreen.progress();
		Texts.setLanguage( GameMidlet.selectedLang );
		Texts.readLangFile();
		SplashScreen.progress();
		HighScores.loadHighScores();
		SplashScreen.progress();
		HALEffects.init();
		SplashScreen.progress();
		Keyboard.init();
		SplashScreen.progress();
		GameMidlet.menuScreen = new MenuScreen();
		SplashScreen.progress();
		SplashScreen.LoadingReady = true;
	}

} // BackgroundLoader
