package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text that scrolls up inside a box.
 */
public class StatusBar {

    /**
     * Draws the text wrapped to the box's width, offset pixels below the box's top, one line every
     * lineGap pixels and clipped to the box; returns the height of the whole text.
     */
    public static int drawScrolling(Graphics g, String text, int offset, int x, int y, int w, int h, int lineGap) {
        String[] lines = GraphicsUtil.wrapText(text, FontSet.plain, w);
        g.setClip(x, y, w, h);
        for (int i = 0; i < lines.length; i++) {
            GraphicsUtil.drawText(g, lines[i], x, y + offset + i * lineGap, Graphics.TOP | Graphics.LEFT, 0, -1);
        }
        g.setClip(0, 0, 240, 320);
        return lines.length * lineGap;
    }
}
