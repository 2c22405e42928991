package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Short effects of shots, hits and explosions: each plays one stage of an animation once at a
 * point of the map, behind the actors (layer 0 and 1) or in front (2 and up). A thrown item flies
 * with gravity for its ticks instead.
 */
public class ParticleSystem {

    private static final int MAX = 24;
    /** The live effects, MenuView[MAX]; null until the first. */
    public static Object particles;
    /** Per effect: layer, velocity x and y (24.8), ticks left (-1: until its stage ends). */
    private static int[][] motion = new int[MAX][4];
    private static int[][] place = new int[MAX][2];

    public static void clear() {
        particles = null;
    }

    /**
     * Plays the frame, a {animation, stage} pair, at x, y in map pixels.
     */
    public void spawnEffect(Object frame, int x, int y, boolean mirrored, short layer) {
        add((short[]) frame, x, y, mirrored ? -1 : 1, layer, 0, 0, -1);
    }

    /**
     * Throws the frame from x, y with the velocity (24.8, pixels a tick) for that many ticks.
     */
    public void throwItem(Object frame, int x, int y, int velX, int velY, int ticks) {
        add((short[]) frame, x, y, 1, 2, velX, velY, ticks);
    }

    private static void add(short[] frame, int x, int y, int facing, int layer, int velX, int velY, int ticks) {
        Animation animation = ResourceTable.animations[frame[0]];
        if (animation == null) {
            return;
        }
        if (particles == null) {
            particles = new MenuView[MAX];
        }
        MenuView[] views = (MenuView[]) particles;
        for (int i = 0; i < MAX; i++) {
            if (views[i] == null) {
                views[i] = new MenuView(animation, x, y, frame[1]);
                views[i].facing = facing;
                place[i][0] = x << 8;
                place[i][1] = y << 8;
                motion[i][0] = layer;
                motion[i][1] = velX;
                motion[i][2] = velY;
                motion[i][3] = ticks;
                return;
            }
        }
    }

    public static void update() {
        if (particles == null) {
            return;
        }
        MenuView[] views = (MenuView[]) particles;
        for (int i = 0; i < MAX; i++) {
            if (views[i] != null) {
                views[i].update();
                int[] m = motion[i];
                place[i][0] += m[1];
                place[i][1] += m[2];
                if (m[3] >= 0) {
                    m[2] += Actor.GRAVITY;
                }
                views[i].setPos(place[i][0] >> 8, place[i][1] >> 8);
                if (m[3] < 0 ? views[i].hasInput(MenuView.ENDED) : --m[3] <= 0) {
                    views[i] = null;
                }
            }
        }
    }

    public void drawBack(Graphics g) {
        draw(g, false);
    }

    public void drawFront(Graphics g) {
        draw(g, true);
    }

    private static void draw(Graphics g, boolean front) {
        if (particles == null) {
            return;
        }
        MenuView[] views = (MenuView[]) particles;
        for (int i = 0; i < MAX; i++) {
            if (views[i] != null && motion[i][0] >= 2 == front) {
                views[i].draw(g, null);
            }
        }
    }
}
