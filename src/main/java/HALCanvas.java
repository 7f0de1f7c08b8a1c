import javax.microedition.lcdui.Canvas;

/**
 * The canvas every screen of the game draws on. It covers the whole display,
 * as the screens draw their own soft key labels.
 */
abstract class HALCanvas extends Canvas {

	/** The size of the display */
	int width;
	int height;

	HALCanvas() {
		setFullScreenMode( true );
		width = getWidth();
		height = getHeight();
	}

} // HALCanvas
