/*
 * Loads the game's texts from a bundled resource, trying a Latin-1 file first and a UTF-8 one
 * otherwise. It then splits the decoded text into numTexts trimmed lines. A missing file or any
 * parsing error yields null instead of an array.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class LanguageLoader
{
    public String[] ReadLangFile(int numTexts)
    {
        String[] s = new String[numTexts];
        InputStream is = null;
        DataInputStream dis = null;
        String langfile;
        Class c = this.getClass();

        try
        {
            // Reads in 2000-byte chunks into a growing buffer, so the file size is not bounded by
            // this array.
            byte[] storage = new byte[2000];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            is = c.getResourceAsStream("/iso-8859-1.txt");

            if (is != null)
            {
                dis = new DataInputStream(is);

                try
                {
                    // A read error here is ignored, and whatever was read so far is decoded.
                    for (int n; (n = dis.read(storage)) != -1; ) bytes.write(storage, 0, n);

                    dis.close();

                }
                catch(Exception e)
                {}

                langfile = new String(bytes.toByteArray(), "ISO8859_1");
            }
            else
            {
                is = c.getResourceAsStream("/utf8.txt");

                if (is == null)
                {
                    System.err.println("Missing language file!");
                    return null;
                }

                dis = new DataInputStream(is);

                for (int n; (n = dis.read(storage)) != -1; ) bytes.write(storage, 0, n);

                dis.close();

                langfile = new String(bytes.toByteArray(), "UTF-8");
            }

            int i = 0;
            int pos = 0;

            for (i = 0; i < numTexts - 1; i++)
            {
                // pos points at the previous newline, which trim strips along with any carriage
                // return. Too few lines make indexOf return -1 and substring throw, so the whole
                // result becomes null.
                s[i] = langfile.substring(pos,  langfile.indexOf("\n", pos + 1)).trim();           //find text

                pos = langfile.indexOf("\n", pos + 1);                            //point to next text
            }

            // The last text takes the rest of the file. A numTexts of 0 makes this index fail and
            // the method return null.
            s[i] = langfile.substring(pos).trim();           //find text
        }
        catch(Exception e)
        {
            e.printStackTrace();
            System.err.println("Unable to load language file, returning null. " + e.toString());
            s = null;
        }

        return s;
    }
}
