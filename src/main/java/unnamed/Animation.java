package unnamed;

/**
 * One animation of animation.bin: its stages of frames and their boxes.
 */
public class Animation {

    public void release() {
    }
}
