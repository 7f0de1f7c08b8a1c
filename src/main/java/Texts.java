/*
 * Loads the list of offered languages, picks one, and reads that language's strings into the
 * shared str array, which screens index by number. setLanguage must run before readLangFile,
 * because the resource name is built from currentLang; setLanguage loads the language list on
 * first use. Load errors are shown as alerts and appended to the debug log.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;

final class Texts  {

	static int LANG_COUNT = 5;
	static String[] availableLangs;
	static String[] langCodes;

	static String[] str;

	/**
	 * Each line is read as a display name, a comma, then a two-character code; only what one read
	 * puts into the 200-byte buffer is parsed. LANG_COUNT drops to the lines found if the commas
	 * run out first.
	 */
	private static void loadLanguages() {
		InputStream in;
		String langsStr = null;

		//read languages file
		in = GameMidlet.instance.getClass().getResourceAsStream("/languages.txt");
		DataInputStream dataStream = new DataInputStream(in);

		try {
			byte[] languageText = new byte[200]; 
			dataStream.read(languageText);
			langsStr = new String(languageText, "ISO8859_1");
		} catch (Exception e) {
			GameMidlet.setDisplayable(new Alert("", "exception in loadLanguages: " + e.toString(), null, null));
			MenuScreen.debug = MenuScreen.debug + "Exception loading langugage: " + e.toString() + "\n"; 
		}

		

		availableLangs = new String[LANG_COUNT];
		langCodes = new String[LANG_COUNT];
		for(int i=0; i<LANG_COUNT ; i++) {
			if( langsStr.indexOf(',') == -1 ) { LANG_COUNT = i; break; } //unexpected end of file
			langCodes[i] = langsStr.substring(langsStr.indexOf(',')+1, langsStr.indexOf(',')+3); //langcode
			availableLangs[i] = langsStr.substring(0, langsStr.indexOf(','));

			langsStr = langsStr.substring(langsStr.indexOf('\n')+1, langsStr.length());
		}		
	}



	/**
	 * Reads the whole resource, doubling the buffer from 2000 bytes whenever it fills. Line one
	 * gives the string count and line two the encoding; the bytes are decoded again with it and
	 * each later line becomes one entry, e.g. count 3, an encoding, then A, B and C gives str of
	 * A, B, C. The only return value is true.
	 */
	static boolean readLangFile() {
		InputStream in;
		int NUM_TEXTS = 0;
		int bufferpoint = 0;

		byte[] txtbuffer = new byte[2000];
		byte[] text = null;

		//read the current language file

		in = GameMidlet.instance.getClass().getResourceAsStream("/texts."+Texts.currentLang+".txt");

		DataInputStream dataStream = new DataInputStream(in);

		try {
		for(;;) {
			int actual = dataStream.read(txtbuffer, bufferpoint, txtbuffer.length-bufferpoint); //end==-1
			if (actual == -1) {
				text = new byte[bufferpoint];
				System.arraycopy(txtbuffer, 0, text, 0, bufferpoint);
				txtbuffer = null;
				break;
			}
			bufferpoint += actual;
			if (bufferpoint == txtbuffer.length) { //full: grow the buffer
				byte[] larger = new byte[txtbuffer.length * 2];
				System.arraycopy(txtbuffer, 0, larger, 0, bufferpoint);
				txtbuffer = larger;
			}
		}
		dataStream.close();
		} catch (Exception e) {
			text = new byte[0];
			GameMidlet.setDisplayable(new Alert("", "Exception reading langugage stream: " + e.toString(), null, null));
			MenuScreen.debug = MenuScreen.debug + "Exception reading langugage stream: " + e.toString() + "\n"; 
		}

		//parse the language file
		int p = 0;
		String language = "";
		String languageText = "";
		String[] texts;

		try {
			// The platform default encoding is used first, only to locate the header lines.
			languageText = new String(text); //convert byte[] to String

			//parse file
			p = languageText.indexOf('\n',languageText.indexOf('\n')+1 ); //the wrap is now after the header (2 lines)
			NUM_TEXTS = Integer.parseInt(languageText.substring(0,languageText.indexOf('\n')).trim());
			texts=new String[NUM_TEXTS];

			language = languageText.substring(languageText.indexOf('\n')+1,p).trim();
			if(language!="ISO8859_1") {
				languageText = new String(text, language);
			}

		} catch (Exception e) { 
			GameMidlet.setDisplayable(new Alert("", "header. pos= "+ p + " enc: " + language + "strcount: " + NUM_TEXTS, null, null));
			texts=new String[NUM_TEXTS]; 
			languageText = "";
		}

		int i = 0;
		try {
			// p pointed at the '\n' ending the header; the increment steps past it. Later lines
			// begin at their preceding '\n', which trim removes.
			p++;
			for(i=0; i<NUM_TEXTS-1; i++) {
				texts[i] = languageText.substring(p,languageText.indexOf("\n",p+1)).trim();
				p = languageText.indexOf("\n",p+1);
			}
			// The last entry takes everything after the final break, so no trailing newline is
			// needed.
			texts[i] = languageText.substring(p).trim();
		} catch (Exception e) {
			MenuScreen.debug = MenuScreen.debug + "Exception loading langugage: " + e.toString() + "\n"; 
			MenuScreen.debug = MenuScreen.debug + "count='" + i + "' pos='" + p + "' len='" + languageText.length() + "'\n"; 
			// Entries from the failing index up to the second-to-last become "-".
			for(; i<NUM_TEXTS-1; i++) {
				texts[i] = "-";
			}
		}
		str=texts;
		return true;
	}


	static String currentLang;

	
	/**
	 * Takes the first match against the listed codes from: preferredLang, the x-default-locale
	 * application property, the first two characters of microedition.locale, and finally the first
	 * listed language.
	 */
	static void setLanguage(String preferredLang) {
		//init language array
		if(availableLangs == null) loadLanguages();

		//use the preferred language if available
		if(preferredLang != null) {
			for(int i=0; i<LANG_COUNT; i++) {
				if(preferredLang.equals(langCodes[i])) {
					currentLang = preferredLang;
					return;
				}
			}
		}

		String mlocale = GameMidlet.instance.getAppProperty("x-default-locale"); 
		if(mlocale != null) {
			for(int i=0; i<LANG_COUNT; i++) {
				if(mlocale.equals(langCodes[i])) {
					currentLang = mlocale;
					return;
				}
			}
		}


		// try microedition.locale
		mlocale = System.getProperty("microedition.locale");
		if(mlocale != null) {
			// A locale such as en-US is compared as en.
			mlocale = mlocale.substring(0,2);//only 2 chars of lang code
			for(int i=0; i<LANG_COUNT; i++) {
				if(mlocale.equals(langCodes[i])) {
					currentLang = mlocale;
					return;
				}
			}	
		}

		//if all fails, find first option
		currentLang=langCodes[0];
	}



}
