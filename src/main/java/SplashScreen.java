/*
 * Shows a loading screen with a progress bar until LoadingReady is set, then switches to a title
 * image with music and waits for a key to open the menu. A 200 ms timer task repaints during
 * loading and makes the switch once, cancelling itself. The image, progress count and state flags
 * are static.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashScreen extends HALCanvas {
	
	SplashScreen() {
		try { splashImage = Image.createImage("/logo.png"); }
		catch (IOException ioe){}

		
		loadProgress=0;

		// Initialize update timer and task
		timer = new Timer();
		// First run after 200 ms, then every 200 ms, so progress() calls show up as repaints.
		timer.scheduleAtFixedRate(new UpdateTask(), 200, 200);
	}
	
	protected void keyPressed(int keyCode) {
		// Keys are ignored until the title image is shown; a press then opens the menu and stops
		// the title music.
		if(splashDone) {
			GameMidlet.menuScreen.showMenu();
			splashImage = null;
			HALEffects.stopBGMusic(1);
		}
	}


	private class UpdateTask extends TimerTask {
		public void run() {
			if (LoadingReady) {
				timer.cancel();
				timer = null;
				SplashScreen.splashDone = true;
				try {splashImage = Image.createImage("/title.png");}
				catch (IOException ioe){}
				repaint();
				serviceRepaints();
				HALEffects.playBGMusic(1); //title music
			} else {
				if (isShown()) {
					repaint();
				}
			}
		}
	}

	static boolean LoadingReady = false;
	private static Image splashImage; 
	private static int loadProgress;
	private static boolean splashDone = false;
	
	private static Timer timer; 
	
	public void paint(Graphics g) {
		try {
			int w = this.width;
			int h = this.height;
			
			if(!splashDone) {
				g.setColor(0xffffff);
				g.fillRect(0,0,w,h);
				g.drawImage(splashImage,w/2,h/2,Graphics.HCENTER|Graphics.VCENTER);
				g.setColor(0x000000);
				g.drawRect(w/4  , h-11, w/2 , 9);
				g.setColor(0xffffff);
				g.fillRect(w/4+1, h-11+1, w/2-2, 7);
				g.setColor(0xFFE900);
				// The fill scales loadProgress over 16 steps: with w 240 the inner width is 118,
				// so 8 progress() calls fill 59 pixels.
				g.fillRect(w/4+1, h-11+1, (w/2-2)*loadProgress/16, 7);
			} else {
				g.setColor(ScrollableScreen.BGCOLOR);
				g.fillRect(0,0,w,h);
				g.drawImage(splashImage,w/2,h/2,Graphics.HCENTER|Graphics.VCENTER);
			}
		} catch (Exception e) {
			MenuScreen.debug = MenuScreen.debug + "splash.paint: " + e.toString() + "\n"; 
		}
	}


	static void progress() {
		loadProgress++;
	}
	
	static void status(String msg) {
		;
	}
	

}
