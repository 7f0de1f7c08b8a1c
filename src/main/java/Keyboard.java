/*
 * Draws a name entry screen: a title, a label, the name typed so far, and a 3 by 10 key grid taken
 * from one "key" image, with a red box on the selected cell. Arrow game actions move the selection
 * without wrapping. FIRE appends the selected letter, deletes the last char at row 2 column 8, or
 * at row 2 column 9 stores GameScreen.score under the name and opens the high score list. The name
 * and selection are static, so they carry over between visits.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Keyboard extends HALCanvas
{
    static final int SELECTIONCOLOR = 0xcf0c00;

    static Keyboard instance;

    /**
     * The two 0 cells mark the delete and done keys, which keyPressed handles before any letter
     * could be appended.
     */
    private static char[][] keys =
    {
        { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j' },
        { 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't' },
        { 'u', 'v', 'w', 'x', 'y', 'z', '@', '.',  0,   0  }
    };

    static String name = "";
    private static Image keyImage;
    /**
     * Cell pitch in pixels, derived from the image width minus a 1-pixel edge: a 161-pixel image
     * gives 16.
     */
    private static int keySize;
    private static int column;
    private static int row;

    public void hideNotify()
    {
        // Drops the image while hidden; paint reloads it on the next show.
        keyImage = null;
    }

    static void init()
    {
        instance = new Keyboard();
    }

    protected void keyPressed(int key)
    {
        // Key codes are translated through MenuScreen's canvas.
        int gameAction = MenuScreen.instance.getGameAction(key);

        if (gameAction == FIRE)
        {
            if (column == 9 && row == 2)
            {
                // setHighScore returns false for a score that does not qualify, yet the list is
                // shown either way.
                HighScores.setHighScore(GameScreen.score, name);
                MenuScreen.instance.showHighScores();
                return;
            }
            else if (column == 8 && row == 2)
            {
                if (name.length() > 0)
                    name = name.substring(0, name.length() - 1);
            }
            else
            {
                // Names are capped at 12 chars.
                if (name.length() < 12)
                    name += keys[row][column];
            }
        }
        else if (gameAction == UP)
        {
            if (row > 0)
                row--;
        }
        else if (gameAction == DOWN)
        {
            if (row < 2)
                row++;
        }
        else if (gameAction == LEFT)
        {
            if (column > 0)
                column--;
        }
        else if (gameAction == RIGHT)
        {
            if (column < 9)
                column++;
        }

        repaint();
        // serviceRepaints makes the new state visible before the handler returns.
        serviceRepaints();
    }

    public void paint(Graphics g)
    {
        if (keyImage == null)
        {
            keyImage = GameMidlet.getImage("key");
            keySize = (keyImage.getWidth() - 1) / 10;
        }

        g.setFont(ScrollableScreen.f);

        g.setColor(ScrollableScreen.BGCOLOR);
        g.fillRect(0, 0, ScrollableScreen.WIDTH, ScrollableScreen.SCREEN_HEIGHT);

        g.setColor(ScrollableScreen.BORDERCOLOR);
        g.drawRoundRect(ScrollableScreen.MARGIN,
                        ScrollableScreen.MARGIN + ScrollableScreen.rowHeight,
                        ScrollableScreen.WIDTH - ScrollableScreen.MARGIN * 2,
                        ScrollableScreen.HEIGHT - ScrollableScreen.MARGIN * 2 - ScrollableScreen.rowHeight,
                        ScrollableScreen.CORNER, ScrollableScreen.CORNER);

        g.setColor(ScrollableScreen.TEXTCOLOR);
        g.drawString(Texts.str[27], ScrollableScreen.WIDTH / 2, 1, Graphics.HCENTER | Graphics.TOP);

        g.drawString(Texts.str[56] + ':',
                     ScrollableScreen.MARGIN * 2 + 2 + 5,
                     ScrollableScreen.MARGIN * 2 + ScrollableScreen.rowHeight,
                     Graphics.LEFT | Graphics.TOP);

        g.setColor(ScrollableScreen.BORDERCOLOR);
        g.drawRect(ScrollableScreen.MARGIN * 2 + 5,
                   ScrollableScreen.MARGIN * 2 + ScrollableScreen.rowHeight * 2,
                   ScrollableScreen.WIDTH - (ScrollableScreen.MARGIN * 2 + 5) * 2,
                   ScrollableScreen.rowHeight + 2);

        g.setColor(ScrollableScreen.TEXTCOLOR);

        g.drawString(name,
                     ScrollableScreen.MARGIN * 2 + 2 + 5,
                     ScrollableScreen.MARGIN * 2 + ScrollableScreen.rowHeight * 2 + 1,
                     Graphics.LEFT | Graphics.TOP);

        // Centres the image horizontally; x is reused for the selection box.
        int x = (ScrollableScreen.WIDTH - keyImage.getWidth()) / 2;
        g.drawImage(keyImage, x,
                    ScrollableScreen.MARGIN * 2 + ScrollableScreen.rowHeight * 3 + 6,
                    Graphics.LEFT | Graphics.TOP);

        g.setColor(SELECTIONCOLOR);
        // The box is inset one pixel inside the cell. With keySize 16 and column 3, it starts 49
        // pixels right of x and is 14 pixels wide.
        g.drawRect(x + 1 + column * keySize,
                   ScrollableScreen.MARGIN * 2 + ScrollableScreen.rowHeight * 3 + 6 + 1 + row * keySize,
                   keySize - 2, keySize - 2);
    }
}
