package unnamed;

/**
 * Turns the device's key events into GameCanvas's key bits. A press is latched until the next
 * frame (tick), so isPressed sees it in exactly one frame even when the key was released before.
 * Bits set in keyState without a key event (GameCanvas.updateDialog) count as pressed in the
 * same frame.
 */
public class InputHandler {

    public static final int K_STAR = 0x200;
    public static final int K_ZERO = 0x400;
    public static final int K_POUND = 0x800;
    /** Any other key, so that anyKeyPressed sees it. */
    public static final int K_OTHER = 0x8000;
    private static final int REPEAT_DELAY = 6;
    private static final int REPEAT_RATE = 2;
    public static int keyState;
    private static int held;
    private static int latched;
    private static int pressed;
    private static int heldFrames;

    public static int mapKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case '2':
                return GameCanvas.K_UP;
            case -2:
            case '8':
                return GameCanvas.K_DOWN;
            case -3:
            case '4':
                return GameCanvas.K_LEFT;
            case -4:
            case '6':
                return GameCanvas.K_RIGHT;
            case -5:
            case '5':
                return GameCanvas.K_FIRE;
            case -6:
                return GameCanvas.K_SOFT_LEFT;
            case -7:
                return GameCanvas.K_SOFT_RIGHT;
            case '*':
                return K_STAR;
            case '0':
                return K_ZERO;
            case '#':
                return K_POUND;
            default:
                return K_OTHER;
        }
    }

    public static synchronized void updateKeys(int state) {
        latched |= state & ~held;
        if (state != held) {
            heldFrames = 0;
        }
        held = state;
    }

    /**
     * Once a frame, before the scene runs: the presses latched since the last frame become this
     * frame's, and keyState drops the bits no key holds.
     */
    public static synchronized void tick() {
        pressed = latched;
        latched = 0;
        keyState = held;
        heldFrames++;
    }

    private static int pressedNow() {
        return pressed | (keyState & ~held);
    }

    public static boolean isPressed(int keys) {
        return (pressedNow() & keys) != 0;
    }

    public static boolean anyKeyPressed() {
        return pressedNow() != 0;
    }

    public static boolean isDown(int keys) {
        return (held & keys) != 0;
    }

    public static boolean isRepeated(int keys) {
        return isDown(keys) && heldFrames > REPEAT_DELAY && (heldFrames - REPEAT_DELAY) % REPEAT_RATE == 0;
    }

    public static synchronized void clearKeys() {
        pressed = 0;
        latched = 0;
        keyState = held;
    }
}
