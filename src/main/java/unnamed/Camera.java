package unnamed;

/**
 * The view onto the map: its top-left corner x, y in map pixels and its rectangle viewRect.
 */
public class Camera {

    public static int x;
    public static int y;
    public static short[] viewRect = new short[4];
    public static int targetX;
    public static int targetY;
    public static Actor target;
    public static boolean locked;
    public static short[] lockBox = new short[4];

    /**
     * Centres the view on the point.
     */
    public static void moveTo(int cx, int cy) {
        targetX = cx;
        targetY = cy;
        update(false);
    }

    public static void update(boolean smooth) {
    }
}
