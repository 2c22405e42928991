package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays an animation: the frames of its current stage in turn, each for its duration, looping.
 * hasInput(4) is true once the stage has played to its end; consume(8) plays it again from its
 * first frame. bounds is box 1 of the current frame, turned with facing (-1 mirrors).
 */
public class MenuView {

    public static final int ENDED = 4;
    public int facing = 1;
    public int[] bounds = new int[4];
    public int timerCount;
    public int anchorX;
    public int anchorY;
    private Animation animation;
    private int stage;
    private int frame;
    private int ticks;
    private int state;

    public MenuView(Animation animation, int x, int y, int motion) {
        this.animation = animation;
        setPos(x, y);
        setStage(motion);
    }

    public void setStage(int stage) {
        this.stage = stage;
        timerCount = 0;
        consume(8);
    }

    public int frameCount() {
        return animation == null ? 0 : animation.frameCount(stage);
    }

    private int word(int index) {
        return animation.stages[stage][frame * Animation.FRAME_WORDS + index];
    }

    public void update() {
        if (frameCount() == 0) {
            return;
        }
        if (++ticks >= word(6)) {
            ticks = 0;
            if (++frame >= frameCount()) {
                frame = 0;
                state |= ENDED;
            }
            updateBounds();
        }
    }

    public boolean hasInput(int mask) {
        return (state & mask) != 0;
    }

    public void consume(int mask) {
        frame = 0;
        ticks = 0;
        state = 0;
        updateBounds();
    }

    public void setPos(int x, int y) {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Box 1 or 2 of the current frame, relative to the anchor and turned with facing; all zero
     * without a frame.
     */
    public void getBox(int which, short[] box) {
        for (int i = 0; i < 4; i++) {
            box[i] = frameCount() == 0 ? 0 : (short) word(3 + 4 * which + i);
        }
        if (facing < 0) {
            short left = box[0];
            box[0] = (short) -box[2];
            box[2] = (short) -left;
        }
    }

    private void updateBounds() {
        short[] box = new short[4];
        getBox(1, box);
        for (int i = 0; i < 4; i++) {
            bounds[i] = box[i];
        }
    }

    /** Draws the frame at the anchor in screen pixels. */
    public void paint(Graphics g) {
        drawAt(g, anchorX, anchorY);
    }

    /** Draws the frame at the anchor in map pixels, through the camera. */
    public void draw(Graphics g, Object extra) {
        drawAt(g, anchorX - Camera.x, anchorY - Camera.y);
    }

    private void drawAt(Graphics g, int x, int y) {
        if (frameCount() == 0) {
            return;
        }
        ImageSet set = ResourceTable.imageSets[animation.imageSet];
        Image image = set == null ? null : set.image;
        if (image == null) {
            return;
        }
        int w = word(2);
        int ox = facing < 0 ? -word(4) - w : word(4);
        g.drawRegion(image, word(0), word(1), w, word(3), facing < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x + ox, y + word(5), Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        animation = null;
    }
}
