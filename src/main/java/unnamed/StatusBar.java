package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text that scrolls up inside a box.
 */
public class StatusBar {

    public static int drawScrolling(Graphics g, String text, int offset, int x, int y, int w, int h, int lineGap) {
        return 0;
    }
}
