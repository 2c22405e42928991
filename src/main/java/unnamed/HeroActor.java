package unnamed;

/**
 * The player's actor, made once and kept in slot 0 across levels.
 */
public class HeroActor extends Actor {

    /** The modes whose HUD slots light up. */
    public static int[] modes = {};
    public int[] extraStats = new int[4];
    public int cameraVelX;
    public Actor focusActor;
    public boolean highlighted;
    public int highlightY;
    public int highlightX1;
    public int highlightX2;
    public boolean hasHitbox;
    public int hbTop;
    public int hbBottom;
    public int hbX;
    public int hbFacing;
    public boolean grappling;
    public boolean linkActive;
    public int linkActorId = -1;
    public boolean linkFlag;
    public int linkLen;
    public int linkOffset;
    public int linkSpeed;
    public int linkX;
    public int linkY;

    /** Attributes a restart keeps: items 37 and 39, score 38. */
    private static final int[] KEPT = {37, 38, 39};

    /**
     * Sets the attributes from the hero's record: HP 1 and 2 from word 5; grenades 37, medkits
     * 39, attack 5, defence 6, level 19, ammunition 3 and 4, experience 15 from its parameters.
     * A new game (transitionMode 0) starts the score at 0; otherwise score and items are kept.
     */
    public void initialize() {
        short[] kept = new short[KEPT.length];
        for (int i = 0; i < KEPT.length; i++) {
            kept[i] = attributes[KEPT[i]];
        }
        attributes[1] = attributes[2] = readParam(0x4000 + 5);
        attributes[37] = readParam(0x4000 + 15);
        attributes[39] = readParam(0x4000 + 16);
        attributes[5] = readParam(0x4000 + 17);
        attributes[6] = readParam(0x4000 + 19);
        attributes[19] = readParam(0x4000 + 20);
        attributes[3] = attributes[4] = readParam(0x4000 + 21);
        attributes[15] = readParam(0x4000 + 22);
        attributes[7] = 0;
        attributes[38] = 0;
        if (GameCanvas.transitionMode != 0) {
            for (int i = 0; i < KEPT.length; i++) {
                attributes[KEPT[i]] = kept[i];
            }
        }
    }

    /**
     * As Actor.attach, but the hero keeps its HP from level to level.
     */
    public boolean attach(int slot, int id, boolean force) {
        short hp = attributes[1];
        short max = attributes[2];
        boolean attached = super.attach(slot, id, force);
        attributes[1] = hp;
        attributes[2] = max;
        return attached;
    }

    /**
     * Asks the camera to centre on the hero's body.
     */
    public void updateCamera() {
        Camera.targetX = posX >> 8;
        Camera.targetY = (posY >> 8) - 40;
    }

    public void setPosition(int x, int y) {
        posX = x << 8;
        posY = y << 8;
    }

    public int facingFor(int slot) {
        return slot;
    }

    public void setAnimation(int mode, int stage, boolean reset) {
        setMode(mode);
    }

    public void leaveEvent() {
    }

    public void track(Actor platform) {
    }

    public boolean isNear(Actor other) {
        return false;
    }

    public void updateTrail() {
    }
}
