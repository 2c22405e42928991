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
