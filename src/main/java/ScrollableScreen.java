/*
 * Draws and drives a scrollable screen on the MenuScreen canvas in one of three kinds set by its
 * type: a selectable menu, wrapped text, or a ranked two-column list. Captions or text arrive
 * through addMenuItem, setMenuItems or setText, which fill texts and set rowCount; keyPressed
 * changes topRow or the selection and paint draws the visible window. Layout values such as WIDTH,
 * HEIGHT and MARGIN are static, so every screen shares them, and sizeChanged sets them from the
 * canvas size. Choices and dismissals go to GameMidlet.menuScreen.callBack with this screen's id.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ScrollableScreen {
	/**
	 * Shared by all screens; the constructor loads each image only while it is still null, and a
	 * failed load leaves it null so paint skips it.
	 */
	static Image bg_image; 
	static Image logo; 
	
	static final int TEXTCOLOR = 0xFFFFFF;
	static final int SELECTEDTEXTCOLOR = 0xFFE900;
	static final int BORDERCOLOR = 0xFFFFFF;
	static final int BGCOLOR = 0xDD0077;
	static final byte SCREEN_MENU = 1;
	static final byte SCREEN_TEXT = 0;
	static final byte SCREEN_HS = 2;
	
	protected int screenid; //callback id
	
	static final Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Width reserved for the rank on high-score rows: the rank is right-aligned at this offset and
	 * the left string starts there.
	 */
	protected int hswidth=f.stringWidth("10. ");
	protected byte screenType;
	/**
	 * Two pixels of spacing are added to the font height for each row.
	 */
	static final int rowHeight = f.getHeight()+2;
	/**
	 * paint recomputes maxRows from HEIGHT each time; rowCount counts drawn rows, which on a
	 * high-score screen is half the strings in texts.
	 */
	protected int maxRows, rowCount;
	protected int itemCount;
	protected int topRow;
	protected int selectedItem;
	/**
	 * Holds each item's code by position; addMenuItem writes into a ten-slot array, so it takes at
	 * most ten items, while setMenuItems replaces the array with the caller's.
	 */
	protected int menuItemCodes[];
	protected int width; //available text width
	protected Vector texts;
	String title;
	/**
	 * HEIGHT is the canvas height minus the logo height; apart from the background fill and logo,
	 * paint draws everything inside that band.
	 */
	static short SCREEN_HEIGHT, HEIGHT, WIDTH;
	static short CORNER, MARGIN;
	
	protected ScrollableScreen() {}
	
	/**
	 * Loads the shared images if absent, then calls sizeChanged so layout reflects the current
	 * canvas; MenuScreen.instance must already exist.
	 */
	protected ScrollableScreen(int id, String title, Image _bg_image, Image _logo, byte type) {
		screenid=id;
		if(bg_image==null) try { bg_image = Image.createImage("/bg_image.png");} 
		catch (IOException e) {};

		if(logo==null) try { logo = Image.createImage("/uptitle.png");} 
		catch (IOException e) {};
		
		screenType=type;
		menuItemCodes = new int[10];
		texts=new Vector();
		this.title = title;
		sizeChanged(MenuScreen.instance.getWidth(),MenuScreen.instance.getHeight());
	}
	
	/**
	 * Stores the code at the caption's index so texts and menuItemCodes stay aligned; rowCount and
	 * itemCount both follow the new size.
	 */
	void addMenuItem(String caption, int code) {
		texts.addElement(caption);
		menuItemCodes[texts.size()-1]=code;
		rowCount=itemCount=texts.size();
	}
	
	
	/**
	 * Renames the first item whose code matches; if none matches nothing changes.
	 */
	void changeMenuItem(String caption, int code) {
		for(int i=0; i<texts.size(); i++)
			if(menuItemCodes[i]==code) {
				texts.setElementAt(caption,i);
				break;
			}
	}
	
	void destroy() {
		texts.removeAllElements();
		texts=null;
		title=null;
		menuItemCodes=null;
	}
	
	void keyPressed(int keyCode) {
		int key = 0;
		
        // getGameAction can throw for key codes that have no game action; key then stays 0, so
        // only the raw key code checks can match.
        try {
        	key = MenuScreen.instance.getGameAction(keyCode);
        } catch (Exception e) {
        	key = 0;
        }
		
		if(screenType==SCREEN_MENU) {
			if(keyCode == HALKeypad.KEY_SELECT) {
				GameMidlet.menuScreen.callBack(screenid,menuItemCodes[selectedItem]);
			} 
			else if (key == Canvas.UP) {
				// UP wraps from the first item to the last.
				if (selectedItem > 0) {
					selectedItem--;
				}
				else selectedItem = itemCount-1;
				// After wrapping to the last item, the else branch scrolls the window so that item
				// sits on the bottom visible row.
				if(selectedItem<topRow) topRow=selectedItem; 
				else if(selectedItem>topRow+maxRows-1) topRow=selectedItem-maxRows+1;
				// serviceRepaints makes the pending paint finish before the handler returns.
				MenuScreen.instance.repaint();
				MenuScreen.instance.serviceRepaints();
			} 
			else if (key == Canvas.DOWN) {
				selectedItem++;
				// The modulo wraps past the last item to 0; itemCount must be nonzero.
				selectedItem %= itemCount;
				// Keeps the selection inside topRow..topRow+maxRows-1; e.g. maxRows 4, topRow 0,
				// selection 5 gives topRow 5-4+1 = 2.
				if(selectedItem<topRow) topRow=selectedItem; 
				else if(selectedItem>topRow+maxRows-1) topRow=selectedItem-maxRows+1;
				MenuScreen.instance.repaint();
				MenuScreen.instance.serviceRepaints();
			}
			else if (key == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				GameMidlet.menuScreen.callBack(screenid,menuItemCodes[selectedItem]);
			}
		} 
		else { // any text screen
			if(keyCode == HALKeypad.KEY_BACK ) {
				GameMidlet.menuScreen.callBack(screenid,0);
				topRow=0; //drop this screen
			}
			else if (key == Canvas.UP) {
				if(topRow>0)topRow--;
				MenuScreen.instance.repaint();
				MenuScreen.instance.serviceRepaints();
			} 
			else if (key == Canvas.DOWN) {
				// Stops once the last row reaches the bottom: with 12 rows and maxRows 7, topRow
				// never exceeds 5.
				if(topRow<rowCount-maxRows)topRow++;
				MenuScreen.instance.repaint();
				MenuScreen.instance.serviceRepaints();
			}
			else if (key == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
				GameMidlet.menuScreen.callBack(screenid,0);
				topRow=0; //drop this screen
			}

		}
	}

	/**
	 * Held keys repeat the same handling, so scrolling continues while a key is held.
	 */
	void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
	
	void paint(Graphics g) { // from top left
		try {
			// Menu text is five pixels narrower to leave room for the selection bullet.
			if(screenType==SCREEN_MENU)	width=WIDTH-MARGIN*4-5;
			else width=WIDTH-MARGIN*4;
			// Rows that fit in the band, less two for the title and soft-key lines; e.g. HEIGHT
			// 200, MARGIN 6, rowHeight 18 gives (200-24)/18-2 = 7.
			maxRows=(HEIGHT-MARGIN*4)/rowHeight-2;

			g.setFont(f);
			
			//draw background images
			g.setColor(BGCOLOR); //draw new bg
			g.fillRect(0,0, WIDTH, SCREEN_HEIGHT);		
			if (logo != null) g.drawImage(logo, WIDTH/2, 0, Graphics.HCENTER | Graphics.TOP);
			
			// Moves the origin below the logo so later coordinates are relative to the HEIGHT
			// band; the reverse translate at the end undoes it.
			g.translate(0, SCREEN_HEIGHT - HEIGHT);
			if (bg_image != null) g.drawImage(bg_image, WIDTH/2, HEIGHT/2, Graphics.HCENTER | Graphics.VCENTER);
			
			int row=0;
			g.setColor(BORDERCOLOR); 
			//frame
			g.drawRoundRect(MARGIN
					,rowHeight+MARGIN
					,WIDTH-MARGIN*2
					,HEIGHT-2*rowHeight-MARGIN*3
					,CORNER
					,CORNER);
			g.setColor(TEXTCOLOR);
			g.drawString(title,WIDTH/2,1,Graphics.TOP|Graphics.HCENTER);

			
			if(screenType==ScrollableScreen.SCREEN_MENU) {
				g.setColor(TEXTCOLOR);
				// Clips to the frame so rows past it are cut off.
				g.setClip(MARGIN
						,rowHeight+MARGIN
						,WIDTH-MARGIN*2
						,HEIGHT-2*rowHeight-MARGIN*3);
				// The break after ++row lets up to maxRows+1 rows be drawn, with the clip hiding
				// whatever falls outside the frame.
				for(int i=this.topRow; i<rowCount; i++) {
					if(selectedItem==i) {
						g.setColor(SELECTEDTEXTCOLOR);
						g.drawString((String)texts.elementAt(i),MARGIN*2+2+5,(row+1)*rowHeight+MARGIN*2,Graphics.TOP|Graphics.LEFT);
						// A 3x3 square left of the text, near the row's middle, marks the selected
						// item.
						g.fillRect(MARGIN*2+1,(row+1)*rowHeight+MARGIN*2 + rowHeight/2 -4,3,3); //selected bullet
						g.setColor(TEXTCOLOR);
					} else {
						g.drawString((String)texts.elementAt(i),MARGIN*2+2+5,(row+1)*rowHeight+MARGIN*2,Graphics.TOP|Graphics.LEFT);
					}
					if (++row > maxRows) break;
				}
				g.setClip(0,0,WIDTH,HEIGHT); //reset

				showSoftKeys(screenType,g);
			} else if(screenType==SCREEN_HS) {
				//text and highscores
				g.setClip(MARGIN
						,rowHeight+MARGIN
						,WIDTH-MARGIN*2
						,HEIGHT-2*rowHeight-MARGIN*3); //clip
				// Row i uses texts[2i], left-aligned after rank i+1, and texts[2i+1],
				// right-aligned at the frame's inner edge.
				for(int i=topRow; i<rowCount; i++) {
					g.drawString((i+1)+". ",MARGIN*2+hswidth,(row+1)*rowHeight+MARGIN*2,Graphics.TOP|Graphics.RIGHT);
					g.drawString((String)texts.elementAt(i*2),MARGIN*2+hswidth,(row+1)*rowHeight+MARGIN*2,Graphics.TOP|Graphics.LEFT);
					g.drawString((String)texts.elementAt(i*2+1),WIDTH-MARGIN*2,(row+1)*rowHeight+MARGIN*2,Graphics.TOP|Graphics.RIGHT);
					if(++row>maxRows) break;
				}
				g.setClip(0,0,WIDTH,HEIGHT); //reset
				showSoftKeys(screenType,g);
			} else {
				//text (wrap and fit to page)
				g.setClip(MARGIN
						,rowHeight+MARGIN
						,WIDTH-MARGIN*2
						,HEIGHT-2*rowHeight-MARGIN*3); //clip
				for(int i=topRow; i<rowCount; i++) {
					g.drawString((String)texts.elementAt(i),MARGIN*2,(row+1)*rowHeight+MARGIN*2,Graphics.TOP|Graphics.LEFT);
					if(++row>maxRows)break;
				}
				g.setClip(0,0,WIDTH,HEIGHT); //reset
				showSoftKeys(screenType,g);
			}

			//draw up and down indications when there are more menu entries
			
			if(rowCount>maxRows) {
				//draw scrollbar
				g.setColor(TEXTCOLOR); 
				// Bar length is the visible share of the track maxRows*rowHeight; e.g. maxRows 7,
				// rowHeight 18, rowCount 14 gives 7*18*7/14 = 63 pixels.
				int scroller_h = maxRows*rowHeight*maxRows/rowCount;
				// Its top moves down in proportion to topRow: topRow 7 of 14 in that example gives
				// an offset of 7*126/14 = 63.
				g.fillRect(WIDTH-2, rowHeight+MARGIN*2 + this.topRow*(rowHeight*maxRows)/rowCount, 2, scroller_h);  
				
				//draw arrows
				if(this.topRow!=0) {
					// Up-pointing triangle, apex at arrow_y and base three pixels lower, shows
					// there are rows above topRow.
					int arrow_y = HEIGHT-rowHeight-MARGIN+2;
					g.drawLine(WIDTH/2,arrow_y,WIDTH/2+3, arrow_y+3); 
					g.drawLine(WIDTH/2,arrow_y,WIDTH/2-3, arrow_y+3); 
					g.drawLine(WIDTH/2-3,arrow_y+3,WIDTH/2+3, arrow_y+3); 
				}
				// Down-pointing triangle on the bottom pixel rows shows rows remain below the
				// window.
				if(this.topRow+maxRows<rowCount) {
					g.drawLine(WIDTH/2,HEIGHT-1,WIDTH/2+3, HEIGHT-4); 
					g.drawLine(WIDTH/2,HEIGHT-1,WIDTH/2-3, HEIGHT-4); 
					g.drawLine(WIDTH/2-3,HEIGHT-4,WIDTH/2+3, HEIGHT-4); 
				}
			}
			g.translate(0, HEIGHT - SCREEN_HEIGHT);

		} catch (Exception e) {
			// Drawing errors are appended to the debug log instead of reaching the caller.
			MenuScreen.debug = MenuScreen.debug + "Exception in SS.paint: " + e.toString() + '\n';
		}
	}
	
	
	/**
	 * Appends captions and keeps the given codes array itself, so codes must line up with captions
	 * by position.
	 */
	void setMenuItems(String[] text, int[] codes) {
		for(int i=0; i<text.length; i++) {
			texts.addElement(text[i]);
		}
		this.menuItemCodes=codes;
		rowCount=itemCount=texts.size();
	}

	/**
	 * Replaces texts with the wrapped lines. On a menu each line becomes an item; on a high-score
	 * screen two lines make one row, so 10 lines give 5 rows.
	 */
	void setText(String text) {
		try {
			if(screenType==SCREEN_MENU)	width=WIDTH-MARGIN*4-5;
			else width=WIDTH-MARGIN*4;
			texts=wrapText(text,width,f);
			rowCount=texts.size();
			if(screenType==ScrollableScreen.SCREEN_MENU) itemCount=rowCount;
			else if(screenType==ScrollableScreen.SCREEN_HS) rowCount/=2;
		} catch (Exception e) { 
			MenuScreen.debug = MenuScreen.debug + "setText Exception: " + e.toString() + '\n';
		}

	}
	
	/**
	 * Each label is drawn only when its key code is nonzero: menus put str[9] bottom right, other
	 * screens str[10] bottom left.
	 */
	protected void showSoftKeys(int t, Graphics g) {
		if(t==ScrollableScreen.SCREEN_MENU) {
			if(HALKeypad.KEY_SELECT != 0) g.drawString(Texts.str[9],WIDTH-1,HEIGHT-1,Graphics.BOTTOM|Graphics.RIGHT);
		} else {
			if(HALKeypad.KEY_BACK != 0) g.drawString(Texts.str[10],1,HEIGHT-1,Graphics.BOTTOM|Graphics.LEFT);
		}		
	}
	
	/**
	 * Width 240 gives CORNER 10 and MARGIN 6. The logo must be loaded first, since its height is
	 * subtracted to get HEIGHT.
	 */
	static void sizeChanged(int w, int h) {
		WIDTH = (short)w;
		SCREEN_HEIGHT = (short)h;
		
		CORNER = (short)(WIDTH/22);
		MARGIN = (short)(WIDTH/40);
		
		//check logo image size
		if (logo == null) 
			HEIGHT = SCREEN_HEIGHT;
		else
			HEIGHT = (short)(SCREEN_HEIGHT - logo.getHeight());
		
		
	}
	
	/**
	 * Breaks text into lines no wider than width, with each '\n' a hard break; empty input gives
	 * an empty Vector, and an empty paragraph gives an empty line.
	 */
	static Vector wrapText(String text, int width, Font font) {
		int line,word,nextword,len,X,startindex,endindex,txtlength;
		boolean nextWordPossible;
		line=word=nextword=startindex=endindex=X=0;
		Vector visible=new Vector();
		String s="";
		txtlength=text.length();
	
		while(line!=txtlength) { //until the final line
			
			line=text.indexOf('\n',endindex); //take a new line; endindex=multi-purpose new startindex
			if(line==-1) line=txtlength;
			s="";
			// Trimming keeps leading and trailing spaces out of the measurement.
			try {s=text.substring(endindex,line).trim();
			} catch (Exception e) {	
				MenuScreen.debug = MenuScreen.debug + "substring1: " + e.toString() + '\n';
			}
			// startindex is where the output line begins in s, word and nextword bracket the word
			// being tried, and len counts words tried since the last break.
			startindex=word=nextword=len=0;
			nextWordPossible=false;
			//while not new line
			while (true) { 
				//take a word of the line
				word=nextword; 
				// word+1 steps past the space ending the previous word so the search finds the
				// next one.
				nextword = s.indexOf(' ',word+1);
				if(nextword==-1) {
					nextword=s.length(); //final line needs to be complete
					nextWordPossible=true;
				}
				//check if substring too large
				len++;
				try { 
					X = font.substringWidth(s,startindex,nextword-startindex);
				} catch (Exception e) {	
					MenuScreen.debug = MenuScreen.debug + "substringwidth: "+ startindex + " " + nextword + " " + s.length() +  " " + e.toString() + '\n';
				}
				
				if(X>width) { 
					if(len>1) { //wrap before the current word
						// Emits everything before the space ahead of the candidate word; that word
						// starts the next line.
						visible.addElement(""+s.substring(startindex,word));
						startindex=word+1; //skip space
					} 
					else {  //too large word
						// A lone word that is too wide is cut at about 90% of what fits: 20 chars
						// measuring 200 px with width 100 gives 20*9*100/2000 = 9 chars plus a
						// hyphen.
						endindex=startindex+(nextword-startindex)*9*width/(10*X);
						visible.addElement(""+s.substring(startindex,endindex)+'-');
						startindex=endindex;
					}
					// Rescanning from startindex with len 0 builds the next line word by word.
					nextword=startindex;
					len=0;
					continue;
				} 
				else if(nextWordPossible==true) {
					// Once the paragraph's last word fits, the rest is emitted and endindex moves
					// past the '\n', where the outer loop starts the next paragraph.
					visible.addElement(""+s.substring(startindex,nextword));//add final line
					endindex = line+1;
					break;
				}
			}
		}
		return visible;
	}

}
