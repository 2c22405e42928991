package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts and text colours of the game.
 */
public class FontSet {

    public static Font plain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public static Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    public static int lineHeight = plain.getHeight();
    public static int charWidth = plain.charWidth('\u4e2d');
    /** Text style colours; 0 stands for white (GameCanvas.getColor). */
    public static int[] colors = {0xffffff, 0xff0000, 0x00ff00, 0xffff00, 0x00ffff, 0xff8000};
    public static String[] softKeyLabels = {"确定", "返回"};
}
