/*
 * Draws the menus' text in white, readable on the blue and black backgrounds that the screens
 * paint. An align of 20 centres the text on x; any other value starts it at x.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextPainter {

    static final Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font highlightFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static void draw(Graphics g, String text, int x, int y, int align)
    {
        draw(g, text, x, y, align, 0, normalFont);
    }

    static void draw(Graphics g, String text, int x, int y, int align, int unused, Font font)
    {
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.drawString(text, x, y, align == 20 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
    }
}
