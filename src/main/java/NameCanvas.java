/*
 * Name entry for the score table. Up and down change the letter under the cursor, right (6) moves
 * on to a new letter, left (4) takes the last one back and select (5) confirms, handing on to the
 * country list on the menu canvas. Names are capital letters alone, so they hold none of the
 * table's delimiters, and at most MAX_LENGTH of them fit the Top Score column.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class NameCanvas extends FullCanvas {

    static final int MAX_LENGTH = 8;

    private final HollyhooterVollerballCup_N60 midlet;
    /** The name as spelled so far; its last letter is the one under the cursor. */
    String name = "A";
    /** Set by MenuCanvas from the country list. */
    String country;
    private Image menuBackground;
    private Image titleImage;

    NameCanvas(HollyhooterVollerballCup_N60 midlet)
    {
        this.midlet = midlet;
    }

    protected void showNotify()
    {
        name = "A";
        try
        {
            menuBackground = Image.createImage("/menu.png");
            titleImage = Image.createImage("/mtitle.png");
        }
        catch(Exception err)
        {
            err.printStackTrace();
        }
    }

    final void releaseImages()
    {
        menuBackground = null;
        titleImage = null;
    }

    public final void paint(Graphics g)
    {
        g.setColor(0, 153, 204);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(menuBackground != null)
        {
            g.drawImage(menuBackground, getWidth() / 2, 0, 17);
            g.drawImage(titleImage, getWidth() / 2, 7, 17);
        }
        TextPainter.draw(g, "Enter your name", getWidth() / 2, 60, 20, 0, TextPainter.highlightFont);
        int last = name.length() - 1;
        int x = (getWidth() - TextPainter.highlightFont.stringWidth(name)) / 2;
        TextPainter.draw(g, name.substring(0, last), x, 90, 0);
        TextPainter.draw(g, name.substring(last), x + TextPainter.normalFont.stringWidth(name.substring(0, last)), 90, 0, 0, TextPainter.highlightFont);
        String help[] = {
            "up/down: letter", "right (6): next letter", "left (4): take back", "select (5): done"
        };
        for(int i = 0; i < help.length; i++)
            TextPainter.draw(g, help[i], getWidth() / 2, 120 + i * 13, 20);
    }

    public final void keyPressed(int keyCode)
    {
        int last = name.length() - 1;
        char letter = name.charAt(last);
        switch(keyCode)
        {
        case -1:
        case KEY_NUM2:
            name = name.substring(0, last) + (letter == 'Z' ? 'A' : (char)(letter + 1));
            break;

        case -2:
        case KEY_NUM8:
            name = name.substring(0, last) + (letter == 'A' ? 'Z' : (char)(letter - 1));
            break;

        case -4:
        case KEY_NUM6:
            if(name.length() < MAX_LENGTH)
                name = name + 'A';
            break;

        case -3:
        case KEY_NUM4:
            if(last > 0)
                name = name.substring(0, last);
            break;

        case -5:
        case KEY_NUM5:
            HollyhooterVollerballCup_N60.screen = 99999;
            midlet.display.setCurrent(midlet.menuCanvas);
            return;

        default:
            return;
        }
        repaint();
    }
}
