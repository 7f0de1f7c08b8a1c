import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class LanguageLoader
{
    public String[] ReadLangFile(int NUM_STOR)
    {
        String[] s = new String[NUM_STOR];
        InputStream is = null;
        DataInputStream dis = null;
        String langfile;
        Class c = this.getClass();

        try
        {
            byte[] storage = new byte[2000];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            is = c.getResourceAsStream("/iso-8859-1.txt");

            if (is != null)
            {
                dis = new DataInputStream(is);

                try
                {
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

            int c1 = 0;
            int c2 = 0;

            for (c1 = 0; c1 < NUM_STOR - 1; c1++)
            {
                s[c1] = langfile.substring(c2,  langfile.indexOf("\n", c2 + 1)).trim();           //find text

                c2 = langfile.indexOf("\n", c2 + 1);                            //point to next text
            }

            s[c1] = langfile.substring(c2).trim();           //find text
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
