/*
 * Keeps a ten-entry high score table in three parallel static arrays (scores, names, uploaded
 * flags), sorted highest first, and persists it through SingleItemDB as a packed byte record.
 * setHighScore inserts entries, shifts lower ones down and saves at once. Network work runs on a
 * new thread over the single instance: fetchGlobalHiscores and uploadHighScore set requestType and
 * clear cancelled. run then reads the reply, keeps the text between a fixed marker and the first
 * "</p>", and calls back into MenuScreen. init must run first so that instance exists.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class HighScores implements Runnable
{
    static final int NUM_SCORES = 10;

    static HighScores instance;
    static MenuScreen menuScreen;

    /**
     * Marks whether each slot's score has been sent. The flag moves with its slot when entries
     * shift, and run sets it, for slot 0 only.
     */
    static boolean[] uploaded = new boolean[NUM_SCORES];
    private static String[] names = new String[NUM_SCORES];
    private static int[] scores = new int[NUM_SCORES];
    static String err = "";

    /**
     * Shared between the UI thread and the worker. cancelled suppresses the result screen of the
     * current request; requestType picks upload (1) or fetch (anything else).
     */
    private static boolean cancelled = false;
    private static int requestType = 0;

    static boolean uploadsDisabled = false;

    private static String globalScores;
    static String globalPos;

    static void cancelUpload()
    {
        cancelled = true;
    }

    private static String encodeSpaces(String in)
    {
        String s = in;

        // String.replace swaps every space in one call, so the loop body runs at most once: "Ann
        // Lee" becomes "Ann+Lee". Other characters pass through unchanged.
        while (s.indexOf(' ') != -1)
        {
            s = s.replace(' ', '+');
        }

        return s;
    }

    static void fetchGlobalHiscores()
    {
        // Cleared before starting, so a cancel from an earlier request does not hide this one's
        // result.
        cancelled = false;
        requestType = 2;
        Thread t = new Thread(instance);
        t.start();
    }

    static String getGlobalScores()
    {
        return globalScores;
    }

    static String getName(int pos)
    {
        // Out-of-range positions give "-", the same text setScores puts in empty slots.
        if (pos >= 0 && pos < NUM_SCORES)
            return names[pos];

        return "-";
    }

    static int getScore(int pos)
    {
        if (pos >= 0 && pos < NUM_SCORES)
            return scores[pos];

        return -1;
    }

    static void init()
    {
        instance = new HighScores();

        String disable = GameMidlet.instance.getAppProperty("x-disable-uploads");

        // Any non-empty value of this application property disables uploads. An absent or empty
        // one leaves them on.
        if (disable != null && !disable.equals(""))
        {
            uploadsDisabled = true;
        }
    }

    static boolean isHighScore(int score)
    {
        // A score must strictly beat the tenth score: with a lowest score of 120, a 120 is
        // rejected and a 121 accepted.
        if (score > scores[NUM_SCORES - 1])
            return true;

        return false;
    }

    static void loadHighScores()
    {
        unpack(SingleItemDB.load("HighScores"));
    }

    /**
     * Record layout: ten ints, then each name as two-byte chars ending in ';', then ten booleans.
     * unpack reads a name up to its first ';', so names must not contain one; the keyboard offers
     * none.
     */
    private static byte[] pack()
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        byte[] data = null;

        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            for (int i = 0; i < NUM_SCORES; i++)
                dos.writeInt(scores[i]);

            for (int i = 0; i < NUM_SCORES; i++)
                dos.writeChars(names[i] + ';');

            for (int i = 0; i < NUM_SCORES; i++)
                dos.writeBoolean(uploaded[i]);

            // Closing the data stream flushes it into baos before the bytes are taken.
            dos.close();

            data = baos.toByteArray();
            baos.close();
        }
        catch (Exception e)
        {
            // After a write error data stays null, which saveHighScores reports as a failed save.
            MenuScreen.debug += "Exception in pack: " + e.toString() + "\n";
        }

        return data;
    }

    static void resetHighScores()
    {
        SingleItemDB.delete("HighScores");
    }

    public void run()
    {
        StringBuffer sb = new StringBuffer();
        int c;

        // Any requestType other than 1 is treated as a fetch.
        if (requestType != 1)
        {
            try
            {
                // create the http connection
                HttpConnection connection = null;
                InputStream is = null;
                connection = (HttpConnection) Connector.open("http://scores.example/hiscores/download2.php?game=DK1");
                is = connection.openDataInputStream();

                while ((c=is.read())!=-1)
                {
                    // Each byte becomes one char, so multi-byte text in the reply is not decoded.
                    sb.append((char)c);
                }

                globalScores = sb.toString();
                // Keeps the text after the seven-character marker up to the first "</p>". If
                // "</p>" is missing, the end index is -1, substring throws and the error path
                // runs.
                globalScores = globalScores.substring(globalScores.indexOf("enter\">") + 7,
                                                      globalScores.indexOf("</p>"));

                is.close();
                connection.close();

                // A cancelled request still stores its result but does not switch screens. The
                // flag is reset for the next request.
                if (cancelled)
                {
                    cancelled = false;
                    return;
                }

                MenuScreen.instance.showGlobalHS();
            }
            catch (Exception e)
            {
                // Failures after a cancel stay silent; otherwise err holds the exception text that
                // showErr displays.
                if (cancelled)
                {
                    cancelled = false;
                }
                else
                {
                    err = e.toString();
                    MenuScreen.instance.showErr();
                }

                MenuScreen.debug += "http exception: " + e.toString() + "\n";
            }
        }
        else // Post highscore
        {
            try
            {
                HttpConnection connection = null;
                InputStream is = null;
                String url2 = "http://scores.example/hiscores/upload2.php?game=DK1";

                // Only slot 0, the top entry, is sent. Spaces in the name and platform strings
                // become '+'.
                url2 += "&name=" + encodeSpaces(getName(0));
                url2 += "&score=" + getScore(0);
                url2 += "&platform=" + encodeSpaces(System.getProperty("microedition.platform"));
                url2 += "&conf=" + encodeSpaces(System.getProperty("microedition.configuration"));
                url2 += "&prof=" + encodeSpaces(System.getProperty("microedition.profiles"));

                connection = (HttpConnection) Connector.open(url2);
                is = connection.openDataInputStream();

                while ((c = is.read()) != -1)
                {
                    sb.append((char) c);
                }

                is.close();
                connection.close();

                globalPos = sb.toString();

                globalPos = globalPos.substring(globalPos.indexOf("enter\">") + 7,
                                                globalPos.indexOf("</p>"));

                // Set before the cancel check, so a completed upload counts even if the user
                // cancelled meanwhile.
                uploaded[0] = true;

                if (cancelled)
                {
                    cancelled = false;
                    return;
                }

                MenuScreen.instance.showGlobalPos();
            }
            catch (Exception e)
            {
                if (cancelled)
                {
                    cancelled = false;
                }
                else
                {
                    err = e.toString();
                    MenuScreen.instance.showErr();
                }

                MenuScreen.debug += "http exception: " + e.toString() + "\n";
                return;
            }
        }
    }

    static boolean saveHighScores()
    {
        byte[] data = pack();

        if (data == null)
            return false;

        return SingleItemDB.save("HighScores", data);
    }

    static boolean setHighScore(int score, String name)
    {
        if (!isHighScore(score))
            return false;

        int index = NUM_SCORES - 1;

        // Walks up from the last slot past every score less than or equal to the new one. Example:
        // with scores 50, 40, 30 and so on, a new 40 stops at index 1, so the newer 40 ranks above
        // the older one.
        while (index > 0 && scores[index - 1] <= score)
            index--;

        // Shifts entries below the insertion point down one slot; the old tenth entry is dropped.
        for (int i = NUM_SCORES - 1; i > index; i--)
        {
            scores[i] = scores[i - 1];
            names[i] = names[i - 1];
            uploaded[i] = uploaded[i - 1];
        }

        scores[index] = score;
        names[index] = name;
        uploaded[index] = false;

        // The save result is ignored; the method reports true once the table in memory has
        // changed.
        saveHighScores();

        return true;
    }

    static void setScores(int[] newScores, String[] newNames, boolean[] newUploaded)
    {
        for (int i = 0; i < NUM_SCORES; i++)
        {
            // Missing or short input fills the remaining slots with 0, "-" and false. newUploaded
            // has no length check of its own, so it must be as long as the other two whenever they
            // are given.
            if (newScores != null && newNames != null
                && i < newScores.length && i < newNames.length)
            {
                scores[i] = newScores[i];
                names[i] = newNames[i];
                uploaded[i] = newUploaded[i];
            }
            else
            {
                scores[i] = 0;
                names[i] = "-";
                uploaded[i] = false;
            }
        }
    }

    private static void unpack(byte[] data)
    {
        // No stored record yields an all-empty table.
        if (data == null)
        {
            setScores(null, null, null);
            return;
        }

        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try
        {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            int[] newScores = new int[NUM_SCORES];
            String[] newNames = new String[NUM_SCORES];
            boolean[] newUploaded = new boolean[NUM_SCORES];

            StringBuffer sb = new StringBuffer();
            int c;

            for (int i = 0; i < NUM_SCORES; i++)
                newScores[i] = dis.readInt();

            for (int i = 0; i < NUM_SCORES; i++)
            {
                sb.delete(0, sb.length());
                while ((c = dis.readChar()) != ';')
                    sb.append((char) c);

                newNames[i] = sb.toString();

                // Names are cut to 10 chars here, while the keyboard accepts up to 12, so a longer
                // name shortens after a reload.
                if (newNames[i].length() > 10)
                    newNames[i] = newNames[i].substring(0, 10);
            }

            for (int i = 0; i < NUM_SCORES; i++)
                newUploaded[i] = dis.readBoolean();

            dis.close();
            bais.close();

            setScores(newScores, newNames, newUploaded);
        }
        catch (Exception e)
        {
            // Truncated or malformed data throws before setScores, leaving the table as it was.
            MenuScreen.debug += "Exception in unpack: " + e.toString() + "\n";
        }
    }

    static void uploadHighScore()
    {
        cancelled = false;
        requestType = 1;
        Thread t = new Thread(instance);
        t.start();
    }
}
