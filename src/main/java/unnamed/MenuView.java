package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays an animation: the frames of its current stage, with the box of each frame.
 */
public class MenuView {

    public int facing = 1;
    public int[] bounds = new int[4];
    public int timerCount;
    public int anchorY;

    public MenuView(Animation animation, int x, int y, int motion) {
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public void draw(Graphics g, Object extra) {
    }

    public boolean hasInput(int mask) {
        return false;
    }

    public void consume(int mask) {
    }

    public void setPos(int x, int y) {
    }

    public void release() {
    }
}
