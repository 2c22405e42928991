package unnamed;

/**
 * One animation of animation.bin: the image set it cuts its frames from and its stages. Each
 * frame is FRAME_WORDS shorts: source x, y, w, h in the image; drawing offset x, y from the
 * actor's anchor; duration in ticks; box 1 (the body: left, top, right, bottom from the anchor);
 * box 2 (the effect or hit point, same form).
 */
public class Animation {

    public static final int FRAME_WORDS = 15;
    public int imageSet;
    /** stages[stage][frame * FRAME_WORDS + word]; a stage without frames is empty. */
    public short[][] stages;

    public int frameCount(int stage) {
        return stage < 0 || stage >= stages.length ? 0 : stages[stage].length / FRAME_WORDS;
    }

    public void release() {
        stages = null;
    }
}
