package unnamed;

/**
 * The 240x320 view onto the map: its top-left corner x, y in map pixels and its rectangle
 * viewRect {left, top, right, bottom}. It follows the point targetX, targetY (the centre wanted,
 * in pixels), kept inside the map and, while locked, inside lockBox. While a tracking trigger
 * holds an axis (Actor.trackMask bit 25 or 27 for x, 26 or 27 for y), Actor.trackX or trackY
 * stands for the target on it.
 */
public class Camera {

    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;
    public static int x;
    public static int y;
    public static short[] viewRect = new short[4];
    public static int targetX;
    public static int targetY;
    public static Actor target;
    public static boolean locked;
    public static short[] lockBox = new short[4];

    /**
     * Centres the view on the point at once.
     */
    public static void moveTo(int cx, int cy) {
        targetX = cx;
        targetY = cy;
        update(false);
    }

    /**
     * Moves the view towards the target: a quarter of the way each call when smooth, else all of
     * it.
     */
    public static void update(boolean smooth) {
        int wantX = clamp(((Actor.trackMask & 0x0a000000) != 0 ? Actor.trackX : targetX) - WIDTH / 2, true);
        int wantY = clamp(((Actor.trackMask & 0x0c000000) != 0 ? Actor.trackY : targetY) - HEIGHT / 2, false);
        if (smooth) {
            x += step(wantX - x);
            y += step(wantY - y);
        } else {
            x = wantX;
            y = wantY;
        }
        viewRect[0] = (short) x;
        viewRect[1] = (short) y;
        viewRect[2] = (short) (x + WIDTH);
        viewRect[3] = (short) (y + HEIGHT);
    }

    /** A quarter of the way, or the rest of it when that is less than a pixel. */
    private static int step(int distance) {
        return distance / 4 != 0 ? distance / 4 : distance;
    }

    private static int clamp(int v, boolean horizontal) {
        int size = horizontal ? WIDTH : HEIGHT;
        if (locked) {
            int low = lockBox[horizontal ? 0 : 1];
            int high = lockBox[horizontal ? 2 : 3] - size;
            v = Math.max(low, Math.min(v, Math.max(low, high)));
        }
        if (GameCanvas.map != null) {
            int limit = (horizontal ? GameCanvas.map.layer.width : GameCanvas.map.layer.height) - size;
            v = Math.min(v, limit);
        }
        return Math.max(v, 0);
    }
}
