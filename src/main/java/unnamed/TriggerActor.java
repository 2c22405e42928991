package unnamed;

/**
 * An area that runs a level script once per its level flag: classes 27, 28, 53, 54 and 55 when
 * the hero enters it, 52 and 201 when the boss they are bound to (targetId) is beaten.
 * Parameters: script, flag, target.
 */
public class TriggerActor extends Actor {

    public int targetId = -1;

    public boolean attach(int slot, int id, boolean force) {
        boolean attached = super.attach(slot, id, force);
        targetId = readParam(0x4000 + 17);
        return attached;
    }

    public boolean dispatchState() {
        if (!super.dispatchState()) {
            return false;
        }
        GameCanvas.getActorInfo(actorId, boxA);
        GameCanvas.hero.getBounds(1, boxB);
        if (GraphicsUtil.intersects(boxA, boxB)) {
            start();
        }
        return true;
    }

    /**
     * Runs the script unless its flag is set or another script runs; then sets the flag.
     */
    public void start() {
        int flag = readParam(0x4000 + 16);
        if (LevelData.flagValues[flag] == 0 && LevelData.script < 0) {
            LevelData.flagValues[flag] = 1;
            LevelData.start(readParam(0x4000 + 15));
        }
    }
}
