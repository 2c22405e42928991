package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Drawing helpers, integer trigonometry (angles in degrees, values scaled by 256), rectangle tests
 * on {left, top, right, bottom} boxes, and random numbers.
 */
public class GraphicsUtil {

    private static final Random random = new Random();
    /** sin of 0..90 degrees, scaled by 256 */
    private static final short[] SINES = new short[91];
    private static int[] translucentRow;

    static {
        for (int i = 0; i <= 90; i++) {
            SINES[i] = (short) Math.floor(Math.sin(Math.toRadians(i)) * 256 + 0.5);
        }
    }

    /**
     * Loads /img/name.png; null when it is missing or broken.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/img/").append(name).append(".png").toString());
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("loadImage() ").append(name).append(": ").append(e).toString());
            return null;
        }
    }

    /**
     * Draws the text in the plain font; a shadow colour of 0 or more outlines it one pixel wide.
     */
    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color, int shadow) {
        g.setFont(FontSet.plain);
        if (shadow >= 0) {
            g.setColor(shadow);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.drawString(text, x, y - 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Draws the lines one below another on GameCanvas.graphics, the graphics of the frame.
     */
    public static void drawLines(String[] lines, int x, int y, int color, int shadow, int anchor) {
        if (lines == null) {
            return;
        }
        for (int i = 0; i < lines.length; i++) {
            drawText(GameCanvas.graphics, lines[i], x, y + i * FontSet.lineHeight, anchor, color, shadow);
        }
    }

    /**
     * Draws the text centred in the w by h cell at x, y, clipped to the cell.
     */
    public static void drawTextFitted(Graphics g, String text, int x, int y, int w, int h, int color, int shadow) {
        g.setClip(x, y, w, h);
        drawText(g, text, x + w / 2, y, Graphics.TOP | Graphics.HCENTER, color, shadow);
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Breaks the text into lines no wider than width, character by character (Chinese text has no
     * spaces), and at each '\n'.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int w = font.charWidth(ch);
            if (lineWidth + w > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        if (start < text.length()) {
            lines.addElement(text.substring(start));
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * A message box in the middle of the screen, with soft-key labels when they are given.
     */
    public static void drawMessage(Graphics g, String text, String left, String right, int color, int shadow) {
        String[] lines = wrapText(text, FontSet.plain, 200);
        int h = lines.length * FontSet.lineHeight + 16;
        int y = 160 - h / 2;
        MenuRenderer.drawBox(g, 10, y, 220, h, -1, 0x808080);
        for (int i = 0; i < lines.length; i++) {
            drawText(g, lines[i], 120, y + 8 + i * FontSet.lineHeight, Graphics.TOP | Graphics.HCENTER, color, shadow);
        }
        GameCanvas.drawSoftKeys(g, left, right, color, shadow);
    }

    /**
     * Fills the rectangle with an ARGB colour, blending its alpha over what is drawn.
     */
    public static void fillTranslucent(Graphics g, int x, int y, int w, int h, int argb) {
        if (translucentRow == null || translucentRow.length < w) {
            translucentRow = new int[w];
        }
        for (int i = 0; i < w; i++) {
            translucentRow[i] = argb;
        }
        for (int row = 0; row < h; row++) {
            g.drawRGB(translucentRow, 0, w, x, y + row, w, 1, true);
        }
    }

    /**
     * Draws the number from a strip of the ten digits in equal cells; pos is {0, x, y}.
     */
    public static void drawNumber(Graphics g, Image digits, String number, int[] pos) {
        if (digits == null) {
            return;
        }
        int cw = digits.getWidth() / 10;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(i) - '0';
            if (d >= 0 && d <= 9) {
                g.drawRegion(digits, d * cw, 0, cw, digits.getHeight(), Sprite.TRANS_NONE,
                        pos[1] + i * cw, pos[2], Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * which 0 gives the sine and 1 the cosine of the angle in degrees, scaled by 256.
     */
    public static int trig(int which, int angle) {
        if (which == 1) {
            angle += 90;
        }
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        if (angle <= 90) {
            return SINES[angle];
        } else if (angle <= 180) {
            return SINES[180 - angle];
        } else if (angle <= 270) {
            return -SINES[angle - 180];
        }
        return -SINES[360 - angle];
    }

    public static int cosScale(int length, int angle) {
        return length * trig(1, angle) >> 8;
    }

    public static int sinScale(int length, int angle) {
        return length * trig(0, angle) >> 8;
    }

    /**
     * As cosScale and sinScale, with 256 steps to the turn (64 points straight down).
     */
    public static int rotateX(int length, int angle) {
        return cosScale(length, angle * 360 / 256);
    }

    public static int rotateY(int length, int angle) {
        return sinScale(length, angle * 360 / 256);
    }

    /**
     * The angle in degrees (0 to 359) of the direction dx, dy: the one whose unit vector lies
     * closest to it.
     */
    public static int atan2(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int a = 0; a < 360; a++) {
            long dot = (long) dx * trig(1, a) + (long) dy * trig(0, a);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    /**
     * The length of dx, dy, rounded down.
     */
    public static int distance(int dx, int dy) {
        long sq = (long) dx * dx + (long) dy * dy;
        long root = 0;
        long bit = 1L << 62;
        while (bit > sq) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (sq >= root + bit) {
                sq -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    public static boolean intersects(short[] a, short[] b) {
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static boolean contains(short[] box, int x, int y) {
        return x >= box[0] && x < box[2] && y >= box[1] && y < box[3];
    }

    /**
     * A random number from min to max, both included.
     */
    public static int randomInt(int min, int max) {
        return min + (random.nextInt() >>> 1) % (max - min + 1);
    }
}
