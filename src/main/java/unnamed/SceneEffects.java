package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The scene controller of a level's boss: bound to it, it shows its health and runs the bound
 * triggers' scripts when it is beaten.
 */
public class SceneEffects extends Actor {

    public int baseValue;

    public void bindTo(int actorId) {
        this.actorId = actorId;
    }

    public void bindActor(int slot) {
    }

    public void updateScene() {
    }

    public void draw(Graphics g) {
    }

    public void clear() {
    }
}
