package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Short effects of shots, hits and explosions.
 */
public class ParticleSystem {

    public static Object particles;

    public static void clear() {
    }

    public static void update() {
    }

    public void spawnEffect(Object frame, int x, int y, boolean mirrored, short layer) {
    }

    public void drawBack(Graphics g) {
    }

    public void drawFront(Graphics g) {
    }
}
