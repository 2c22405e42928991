package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene controller of a level's boss (GameCanvas.sceneEffects): bound to the boss's id, it
 * shows the boss's health while the boss is in view, and once the boss is beaten it runs the
 * scripts of the triggers (classes 52 and 201) bound to it. mode -1 watches, 1 is done.
 */
public class SceneEffects extends Actor {

    private static final int BAR_WIDTH = 160;
    /** The boss's full HP. */
    public int baseValue;
    private int[] bound = new int[4];
    private int boundCount;

    /** Takes the boss's id, and its record for readParam. */
    public void bindTo(int actorId) {
        this.actorId = actorId;
        record = ResourceTable.actorOffsets[actorId];
    }

    public void initialize() {
        boundCount = 0;
    }

    public void bindActor(int slot) {
        if (boundCount < bound.length) {
            bound[boundCount++] = slot;
        }
    }

    /**
     * Once the boss's record says it is gone, starts the bound triggers.
     */
    public void updateScene() {
        if (mode == -1 && (ResourceTable.actorData[record + 2] & 2) != 0) {
            mode = 1;
            for (int i = 0; i < boundCount; i++) {
                ((TriggerActor) GameCanvas.actors[bound[i]]).start();
            }
        }
    }

    /**
     * The boss's health bar, while the boss is in view.
     */
    public void draw(Graphics g) {
        Actor boss = findActor(actorId, false);
        if (boss == null || baseValue <= 0) {
            return;
        }
        boss.getBounds(1, boxA);
        if (GraphicsUtil.intersects(Camera.viewRect, boxA)) {
            g.setColor(0xffffff);
            g.drawRect(39, 35, BAR_WIDTH + 1, 6);
            g.setColor(0xff0000);
            g.fillRect(40, 36, BAR_WIDTH * boss.attributes[1] / baseValue, 5);
        }
    }

    public void clear() {
        mode = 0;
        boundCount = 0;
    }
}
