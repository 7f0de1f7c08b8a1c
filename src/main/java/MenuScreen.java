/*
 * Runs the game's front-end menus on a single canvas that paints, and forwards keys to, the
 * ScrollableScreen stored at screens[currentScreenId]. Each show method builds a new
 * ScrollableScreen for one screen id, stores it at that index and calls showScreen. callBack
 * receives a screen id and a menu item id, usually drops the stored screen and opens the next one.
 * All navigation state is static and shared: the screens array, currentScreenId, the debug log and
 * the cheat-sequence counter. The constructor must run before anything else because it sets
 * instance, loads the background images and creates the GameScreen used by newGame, resumeGame and
 * cleanUp.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MenuScreen extends HALCanvas {

	/**
	 * Handles the exit confirmation form: an OK command quits the app, and any other command type,
	 * such as the Cancel added in callBack, rebuilds the main menu.
	 */
	class ExitListener implements CommandListener {
		@Override
		public void commandAction(Command c, Displayable d) { 
			if (c.getCommandType() == Command.OK) 
				GameMidlet.quitApp();
			else
				showMenu();
		}

	}
	/**
	 * Toggled each time the full cheatCode sequence is typed. While it is true, showMenu adds a
	 * "Debug info" item with menu id 8.
	 */
	private static boolean debugMenuEnabled=false;
	/**
	 * Key codes are compared against these char values, so the digit keys must report their
	 * character codes.
	 */
	private static final int[] cheatCode = {'1','9','3','7','1','9'};
	private static final int SCREEN_ABOUT = 1;
	private static final int SCREEN_DEBUG = 10;
	private static final int SCREEN_HELP = 2;
	private static final int SCREEN_ONLINE_RESULT = 4;
	private static final int SCREEN_HIGHSCORES = 5;
	private static final int SCREEN_HIGHSCORE_MENU = 3;
	private static final int SCREEN_CONNECTING = 7;
	private static final int SCREEN_ID_9 = 9;
	private static final int SCREEN_LANGUAGES = 8;
	/**
	 * Screen ids double as indexes into screens. The highest id is SCREEN_DEBUG = 10, which is why
	 * the array holds 11 entries.
	 */
	private static final int SCREEN_MAIN_MENU = 0;
	private static final int SCREEN_OPTIONS = 6;
	private static Image logoImage;
	private static int currentScreenId;
	/**
	 * Log text appended by the constructor, callBack and the key and paint handlers when the
	 * current screen is null. showDebug displays it.
	 */
	static String debug="";
	/**
	 * Number of leading cheatCode keys matched so far, from 0 up to cheatCode.length - 1.
	 */
	private static int cheatStep;
	private static boolean confirmExit = true;
	static GameScreen gameScreen;
	static MenuScreen instance;

	private static ScrollableScreen[] screens = new ScrollableScreen[11];
	private static Image titleImage;

	MenuScreen() {
		instance = this;
		// Any non-empty value of this application property turns off the exit confirmation form.
		String noExit = GameMidlet.instance.getAppProperty("x-no-exit-confirmation");
		if(noExit != null && !noExit.equals("")) 
			confirmExit = false;
		HighScores.init();
		try {
			// A missing background image is ignored silently, while a failed logo load is recorded
			// in debug.
			ScrollableScreen.bg_image = Image.createImage("/bg_image.png");
		} catch (IOException e) {}
		try {			
			ScrollableScreen.logo = Image.createImage("/uptitle.png");
		} catch(IOException e) { debug += "uptitle: "+e; }
		SplashScreen.progress();
		gameScreen = new GameScreen(this);
		SplashScreen.progress();
	}

	/**
	 * Most branches null the current entry before opening the next screen, so only one built
	 * screen is kept. The options toggles (ids 1, 2, 8, 9) keep it, because ids 1 and 2 edit its
	 * item labels in place.
	 */
	void callBack(int screenId, int menuId) {				
		switch(screenId) {
		case SCREEN_MAIN_MENU:
			screens[currentScreenId] = null;
			if(menuId == 1) {
				// Drops the menu image references before the game starts or resumes. The
				// constructor is the only place here that loads them.
				ScrollableScreen.bg_image = null;
				ScrollableScreen.logo = null;
				newGame();
			} else if(menuId == 2) {
				ScrollableScreen.bg_image = null;
				ScrollableScreen.logo = null;
				resumeGame();	
			} else if(menuId == 3) {
				// When uploads are disabled, the online high-score submenu is skipped and the
				// local table is shown directly.
				if(HighScores.uploadsDisabled)
					showHighScores();
				else
					showHighScoreMenu();
			} else if(menuId == 4) {
				showHelp();
			} else if(menuId == 5) {
				showOptions();
			} else if(menuId == 6) {
				showAbout();
			} else if(menuId == 7) {
				HALEffects.stopTitleMusic(0);
				if(confirmExit) {
					Form exitMenu = new Form(Texts.str[6]+"?");
					exitMenu.append(Texts.str[57]);
					// Adds an extra line to the confirmation text while a game is in progress.
					if(GameScreen.gamerunning) 
						exitMenu.append(" "+Texts.str[63]);	
					exitMenu.setCommandListener(new ExitListener());
					exitMenu.addCommand(new Command(Texts.str[58], Command.OK, 1));
					exitMenu.addCommand(new Command(Texts.str[59], Command.CANCEL, 2));
					GameMidlet.setDisplayable(exitMenu);	
				} else	GameMidlet.quitApp();
			} else if(menuId == 8) {
				showDebug();
			}
			break;
			
		case SCREEN_ABOUT:
		case SCREEN_HELP:
		case SCREEN_DEBUG:
			screens[currentScreenId] = null;
			showMenu();
			break;
			
		case SCREEN_HIGHSCORE_MENU:
			screens[currentScreenId] = null;
			switch(menuId) {
			case 1: // highscores
				showHighScores();
				break;
			case 2: // global hiscores
				showUploadProgress();
				HighScores.fetchGlobalHiscores();
				break;
			case 3: // back
				showMenu();
				break;
			case 4: // upload hiscore
				// Only slot 0 of uploaded is checked. If it is set, the "already uploaded" text
				// appears on the connecting screen instead of starting an upload.
				if(HighScores.uploaded[0])
					showAlreadyUploaded();
				else {
					showUploadProgress();
					HighScores.uploadHighScore();
				}
				break;
			}
			break;
			
			
		case SCREEN_ONLINE_RESULT:
		case SCREEN_HIGHSCORES:
			screens[currentScreenId] = null;
			if(HighScores.uploadsDisabled) 
				showMenu();			
			else
				showHighScoreMenu();
			break;
		case SCREEN_OPTIONS:
			switch (menuId) {
			case 1:
				HALEffects.sound = !HALEffects.sound;
				if (HALEffects.sound) {
					screens[currentScreenId].changeMenuItem(Texts.str[14]	+ " " + Texts.str[17], 1);
					repaint();
				}
				else {
					screens[currentScreenId].changeMenuItem(Texts.str[14]	+ " " + Texts.str[18], 1);
					HALEffects.stopTitleMusic(0);
					repaint();
				}
				break;

			case 2:
				HALEffects.vibra = !HALEffects.vibra;
				if (HALEffects.vibra) {
					screens[currentScreenId].changeMenuItem(Texts.str[15]	+ " " + Texts.str[17], 2);
					repaint();
				}

				else {
					screens[currentScreenId].changeMenuItem(Texts.str[15]	+ " " + Texts.str[18], 2);
					repaint();
				}
				break;
			// Language
			case 4:
				screens[currentScreenId] = null;
				showLanguages();
				break;

			// First menu item. Cycles the starting level from 1 up to 9
			case 8:
				// For example, startinglevel 8 becomes 9, then 9 % 9 = 0, which shows as level 1.
				// Rebuilding the options screen refreshes the label.
				GameScreen.startinglevel++;
				GameScreen.startinglevel %= 9;
				showOptions();
				break;

			// showOptions never adds an item with id 9, so this case does nothing.
			case 9:
				break;

				// Clear the old menu and show main menu
			default:
				screens[currentScreenId] = null;
				showMenu();
				break;
			}
			break;
			
		// Any choice on the connecting screen cancels an upload in progress, including from the
		// "already uploaded" message, and returns to the high-score menu.
		case SCREEN_CONNECTING:
			screens[currentScreenId] = null;
			HighScores.cancelUpload();
			showHighScoreMenu();
			break;
			
			
		case SCREEN_LANGUAGES:
			screens[currentScreenId] = null;
			// menuId works as an index here because showLanguages uses the loop index as each
			// item's menu id. The language file is reloaded only when the choice differs from the
			// current language.
			if(Texts.currentLang != Texts.langCodes[menuId]) {
				Texts.setLanguage(Texts.langCodes[menuId]);
				Texts.readLangFile();
				GameMidlet.selectedLang = Texts.langCodes[menuId];
			}
			showOptions();
			break;
			
		case SCREEN_ID_9:
			screens[currentScreenId] = null;
			showOptions();
			break;
			
		default:
			// Unknown screen ids are only logged, which leaves the current screen entry as it was.
			debug += "callBack: invalid screenid="+screenId+". menuid="+menuId+"\n";
			break;

		}
	}

	/**
	 * Saves settings and scores after cleaning up the game screen. gameScreen is set only in the
	 * constructor, so this needs a constructed MenuScreen.
	 */
	static void cleanUp() {
		gameScreen.cleanUp();
		GameMidlet.saveSettings();
		HighScores.saveHighScores();
	}

	@Override
	public void hideNotify() {
	}

	@Override
	public void keyPressed(int keyCode) {
		// Typing 1,9,3,7,1,9 advances cheatStep to 6, which resets it, toggles the debug item and
		// rebuilds the menu. On a mismatch, a '1' restarts at step 1, so "1 1 9 3 7 1 9" still
		// matches.
		if(keyCode == cheatCode[cheatStep]) {
			cheatStep+=1;
			if(cheatStep == cheatCode.length) {
				cheatStep = 0;
				debugMenuEnabled = !debugMenuEnabled;
				showMenu();
			}
		} else {
			if(keyCode == cheatCode[0])
				cheatStep = 1;
			else
				cheatStep = 0;
		}
		// The key is forwarded even after a cheat toggle, so it reaches the newly built main menu
		// screen.
		if (screens[currentScreenId] != null)
			screens[currentScreenId].keyPressed(keyCode);
		else
			debug+="keyPressed: Currentscreen is null\n";
	}

	@Override
	public void keyRepeated(int keyCode) {
		if (screens[currentScreenId] != null)
			screens[currentScreenId].keyRepeated(keyCode);
		else
			debug+="keyRepeated: Currentscreen is null\n";
	}

	/**
	 * Deleting QuickSave before starting stops showMenu's QuickSave check from finding the old
	 * save.
	 */
	void newGame() {
		HALEffects.stopTitleMusic(0);
		GameScreen.playerpaused = true;
		SingleItemDB.delete("QuickSave");
		gameScreen.newGame();
	}

	@Override
	public void paint(Graphics g) {
		if (screens[currentScreenId] != null)
			screens[currentScreenId].paint(g);
		else
			debug+= "paint: Currentscreen is null\n";
	}

	void resumeGame() {
		HALEffects.stopTitleMusic(0);
		gameScreen.resumeGame();
	}

	private void showAbout() {
		currentScreenId = SCREEN_ABOUT;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[5], titleImage, logoImage, ScrollableScreen.SCREEN_TEXT);
		// The About text includes the MIDlet-Version application property.
		screens[currentScreenId].setText(Texts.str[28] + '\n' + Texts.str[29] + ' ' + GameMidlet.instance.getAppProperty("MIDlet-Version") + '\n' + Texts.str[30] + '\n' + Texts.str[31] + '\n' + Texts.str[32]);
		showScreen(screens[currentScreenId]);
	}

	private void showDebug() {
		currentScreenId = SCREEN_DEBUG;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "Debug", titleImage, logoImage, ScrollableScreen.SCREEN_TEXT);
		screens[currentScreenId].setText(debug);
		showScreen(screens[currentScreenId]);		
	}

	/**
	 * These three result screens share SCREEN_ONLINE_RESULT. Leaving them goes back to the
	 * high-score menu, or to the main menu if uploads are disabled.
	 */
	void showErr() {
		currentScreenId = SCREEN_ONLINE_RESULT;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "", titleImage, logoImage, ScrollableScreen.SCREEN_TEXT);
		String err = Texts.str[24] + " " + HighScores.err; 
		screens[currentScreenId].setText(err);
		showScreen(screens[currentScreenId]);
	}

	void showGlobalHS() {
		currentScreenId = SCREEN_ONLINE_RESULT;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[20], titleImage, logoImage, ScrollableScreen.SCREEN_HS);
		screens[currentScreenId].setText(HighScores.getGlobalScores());
		showScreen(screens[currentScreenId]);
	}

	void showGlobalPos() {
		currentScreenId = SCREEN_ONLINE_RESULT;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[2], titleImage, logoImage, ScrollableScreen.SCREEN_TEXT);
		screens[currentScreenId].setText(Texts.str[25] + " " + HighScores.globalPos);
		showScreen(screens[currentScreenId]);
	}

	private void showHighScoreMenu() {
		currentScreenId = SCREEN_HIGHSCORE_MENU;
		// Menu ids do not follow the display order: upload (id 4) is listed before back (id 3).
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[2], titleImage, logoImage, ScrollableScreen.SCREEN_MENU);
		screens[currentScreenId].addMenuItem(Texts.str[19], 1);
		screens[currentScreenId].addMenuItem(Texts.str[20], 2);
		screens[currentScreenId].addMenuItem(Texts.str[21], 4);
		screens[currentScreenId].addMenuItem(Texts.str[7], 3);
		showScreen(screens[currentScreenId]);
	}

	private void showHelp() {
		currentScreenId = SCREEN_HELP;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[3], titleImage, logoImage, ScrollableScreen.SCREEN_TEXT);
		screens[currentScreenId].setText(Texts.str[33] + " " + Texts.str[34] + " " + Texts.str[35] + " " + Texts.str[36]);
		showScreen(screens[currentScreenId]);
	}

	void showHighScores() {
		currentScreenId = SCREEN_HIGHSCORES;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[19], titleImage, logoImage, ScrollableScreen.SCREEN_HS);
		String hiscores = "";
		// Builds exactly ten entries, each a name line followed by a score line.
		for(int i=0; i<10; i++) {
			hiscores += HighScores.getName(i) + "\n" + HighScores.getScore(i) + "\n";
		}
		screens[currentScreenId].setText(hiscores);
		showScreen(screens[currentScreenId]);
	}

	private void showLanguages() {
		currentScreenId = SCREEN_LANGUAGES;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[12], titleImage, logoImage, ScrollableScreen.SCREEN_MENU);
		for(int i=0; i<Texts.LANG_COUNT; i++)
			screens[currentScreenId].addMenuItem(Texts.availableLangs[i], i);
		showScreen(screens[currentScreenId]);		
	}

	void showMenu() {
		currentScreenId = SCREEN_MAIN_MENU;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[7], titleImage, logoImage, ScrollableScreen.SCREEN_MENU);
		// A stored QuickSave marks the game as running, so the Resume item (id 2) appears at the
		// top.
		if(SingleItemDB.load("QuickSave") != null) {
			GameScreen.gamerunning = true;
			debug+="quicksave exists->game running\n";
		}
		if(GameScreen.gamerunning)
			screens[currentScreenId].addMenuItem(Texts.str[1], 2);
		screens[currentScreenId].addMenuItem(Texts.str[0], 1);
		screens[currentScreenId].addMenuItem(Texts.str[2], 3);
		screens[currentScreenId].addMenuItem(Texts.str[3], 4);
		screens[currentScreenId].addMenuItem(Texts.str[4], 5);
		screens[currentScreenId].addMenuItem(Texts.str[5], 6);
		screens[currentScreenId].addMenuItem(Texts.str[6], 7);
		if(debugMenuEnabled)
			screens[currentScreenId].addMenuItem("Debug info", 8);
		showScreen(screens[currentScreenId]);
	}

	@Override
	public void showNotify() {
	}

	/**
	 * paint reads screens[currentScreenId] and does not read sc, so callers must store the screen
	 * first. serviceRepaints makes the paint finish before this method returns.
	 */
	void showScreen(ScrollableScreen sc) {
		GameMidlet.setDisplayable(this);
		repaint();
		serviceRepaints();
	}

	private void showOptions() {
		currentScreenId = SCREEN_OPTIONS;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, Texts.str[4], titleImage, logoImage, ScrollableScreen.SCREEN_MENU);
		// startinglevel is stored from 0, so the label shows startinglevel + 1.
		screens[currentScreenId].addMenuItem(Texts.str[40] + " " + (GameScreen.startinglevel+1), 8);
		// The sound and vibration items appear only when the device supports them, and their
		// labels use the same texts that callBack swaps when they are toggled.
		if(HALEffects.hasSound)
			if(HALEffects.sound) {				
				screens[currentScreenId].addMenuItem(Texts.str[14] + " " + Texts.str[17], 1);
			} else {
				screens[currentScreenId].addMenuItem(Texts.str[14] + " " + Texts.str[18], 1);
			}
		if(HALEffects.hasVibra)
			if(HALEffects.vibra) {
				screens[currentScreenId].addMenuItem(Texts.str[15] + " " + Texts.str[17], 2);
			} else {
				screens[currentScreenId].addMenuItem(Texts.str[15] + " " + Texts.str[18], 2);
			}
		screens[currentScreenId].addMenuItem(Texts.str[12], 4);
		screens[currentScreenId].addMenuItem(Texts.str[7], 3);
		showScreen(screens[currentScreenId]);

	}

	private void showAlreadyUploaded() {
		currentScreenId = SCREEN_CONNECTING;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "", titleImage, logoImage, ScrollableScreen.SCREEN_TEXT);
		screens[currentScreenId].setText(Texts.str[22]);
		showScreen(screens[currentScreenId]);
	}

	private void showUploadProgress() {
		currentScreenId = SCREEN_CONNECTING;
		screens[currentScreenId] = new ScrollableScreen(currentScreenId, "", titleImage, logoImage, ScrollableScreen.SCREEN_TEXT);
		screens[currentScreenId].setText(Texts.str[23]);
		showScreen(screens[currentScreenId]);
	}

	/**
	 * Passes the new canvas size to ScrollableScreen's static sizeChanged handler.
	 */
	public void sizeChanged(int w, int h) {
		ScrollableScreen.sizeChanged(w, h);
	}
}
