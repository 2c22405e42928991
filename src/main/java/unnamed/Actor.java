package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A level object: its record in ResourceTable.actorData, its place and speed in 24.8 fixed
 * point, its flags, its mode and animation stage. GameCanvas builds one per active slot.
 */
public class Actor {

    /** Status bit of the first update after activation. */
    public static final int ST_ENTERED = 0x40080000;
    /** Status bit of a hit taken this update. */
    public static final int ST_HIT = 0x40100000;
    public static short[] boxA = new short[4];
    public static short[] boxB = new short[4];
    public static short[] tempRect = new short[4];
    public static int dirtyMask;
    public static int dirtyX;
    public static int dirtyY;
    public static int globalCounter;
    public static Actor controlled;
    public static Actor nearby;
    /** The record words that getSaveProps lists for saving. */
    public static byte[] frameTable = {2, 8, 9, 7, 3};
    public int actorId = -1;
    /** Where this actor's record starts in ResourceTable.actorData. */
    public int record;
    public int type;
    public int linkedId = -1;
    public int slot = -1;
    public int flags;
    public int status;
    public int posX;
    public int posY;
    public int velX;
    public int velY;
    public int startX;
    public int startY;
    public short direction;
    public short state;
    public int depth;
    public int mode;
    public int prevMode;
    public int stage;
    public int timer;
    public boolean onGround;
    public boolean sliding;
    public boolean moving;
    public boolean talking;
    public boolean resumeGame;
    public int eventIndex = -1;
    public int eventStep;
    public int[] params = new int[11];
    public short[] attributes = new short[40];
    public Animation animation;
    public MenuView sprite;

    public Actor() {
    }

    /**
     * Takes the slot for the actor with this id and places it as its record says. It refuses,
     * unless forced, an actor whose record flag 2 is set.
     */
    public boolean attach(int slot, int id, boolean force) {
        record = ResourceTable.actorOffsets[id];
        short[] data = ResourceTable.actorData;
        if ((data[record + 2] & 2) != 0 && !force) {
            return false;
        }
        this.slot = slot;
        actorId = id;
        type = data[record];
        flags = data[record + 2] & 0xffff;
        direction = data[record + 3];
        depth = data[record + 6];
        state = data[record + 7];
        posX = startX = data[record + 8] << 8;
        posY = startY = data[record + 9] << 8;
        velX = 0;
        velY = 0;
        attributes[1] = attributes[2] = data[record + 5];
        status = ST_ENTERED;
        mode = 0;
        stage = data[record + 4];
        int anim = data[record + 1];
        animation = anim >= 0 ? ResourceTable.animations[anim] : null;
        sprite = animation != null ? new MenuView(animation, posX >> 8, posY >> 8, stage) : null;
        return true;
    }

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    public boolean canDeactivate() {
        return true;
    }

    public void update() {
        dispatchState();
    }

    public boolean dispatchState() {
        return true;
    }

    /**
     * Plays the sprite one tick on.
     */
    public void animate() {
        if (sprite != null) {
            sprite.facing = direction < 0 ? -1 : 1;
            sprite.update();
        }
    }

    public void move() {
    }

    public void advance() {
        posX += velX;
        posY += velY;
    }

    public void dampFall() {
    }

    public void animateSpawn() {
    }

    public void fireRing() {
    }

    public void cleanup() {
    }

    public void remove(boolean keep) {
    }

    public void render(Graphics g) {
        if (sprite != null) {
            sprite.facing = direction < 0 ? -1 : 1;
            sprite.setPos(posX >> 8, posY >> 8);
            sprite.draw(g, null);
        }
    }

    public void initialize() {
    }

    public void updateCamera() {
    }

    public void runEvent() {
    }

    public void runMove() {
    }

    public void runTalk() {
    }

    public void setEventMode(boolean on) {
    }

    public void pause(int ticks) {
    }

    public void snapToStart() {
    }

    public int frameDelta() {
        return 1;
    }

    public int getStageSpan() {
        return 0;
    }

    public void setMode(int mode) {
        prevMode = this.mode;
        this.mode = mode;
        timer = 0;
    }

    public void setStage(int stage) {
        this.stage = stage;
        if (sprite != null) {
            sprite.setStage(stage);
        }
    }

    public void setState(int state) {
        this.state = (short) state;
    }

    public void setFacing(int facing) {
        direction = (short) facing;
    }

    public int facing() {
        return direction;
    }

    /**
     * Box 1 (the body) or 2 of the current frame in map pixels.
     */
    public void getBounds(int which, short[] box) {
        getBox(which, box);
        box[0] += posX >> 8;
        box[2] += posX >> 8;
        box[1] += posY >> 8;
        box[3] += posY >> 8;
    }

    /**
     * Box 1 or 2 of the current frame, relative to the actor.
     */
    public void getBox(int which, short[] box) {
        if (sprite == null) {
            box[0] = box[1] = box[2] = box[3] = 0;
        } else {
            sprite.facing = direction < 0 ? -1 : 1;
            sprite.getBox(which, box);
        }
    }

    public boolean touches(Actor other) {
        return false;
    }

    public boolean overlaps(Actor other) {
        return false;
    }

    public byte[][] getSaveProps() {
        return null;
    }

    /**
     * Plain bits of the record's flags.
     */
    public boolean hasFlag(int bits) {
        return (flags & bits) == bits;
    }

    /**
     * 0x80000000 picks the record's flags, 0x40000000 the status word; true when all the other
     * bits of the mask are set there.
     */
    public boolean testFlag(int mask) {
        int bits = mask & 0x3fffffff;
        return ((mask < 0 ? flags : status) & bits) == bits;
    }

    public void setFlag(int mask) {
        if (mask < 0) {
            flags |= mask & 0x3fffffff;
        } else {
            status |= mask & 0x3fffffff;
        }
    }

    public void clearFlag(int mask) {
        if (mask < 0) {
            flags &= ~(mask & 0x3fffffff);
        } else {
            status &= ~(mask & 0x3fffffff);
        }
    }

    /**
     * index 0x4000 + w reads record word w; below 0x4000 the live value that word w stands for
     * (2 flags, 3 direction, 7 state, 8 x, 9 y in pixels).
     */
    public short readParam(int index) {
        switch (index) {
            case 2:
                return (short) flags;
            case 3:
                return direction;
            case 7:
                return state;
            case 8:
                return (short) (posX >> 8);
            case 9:
                return (short) (posY >> 8);
            default:
                return ResourceTable.actorData[record + (index & 0x3fff)];
        }
    }

    public static void setData(int id, short index, int value) {
        ResourceTable.actorData[ResourceTable.actorOffsets[id] + index] = (short) value;
    }

    /**
     * The live actor with this id, or with force the one GameCanvas.getActor activates; null
     * otherwise.
     */
    public static Actor findActor(int id, boolean force) {
        if (id < 0 || GameCanvas.actorSlots == null || id >= GameCanvas.actorSlots.length) {
            return null;
        }
        if (GameCanvas.actorSlots[id] >= 0) {
            return GameCanvas.actors[GameCanvas.actorSlots[id]];
        }
        return force ? GameCanvas.getActor(id) : null;
    }

    public static Actor spawnAt(int kind, int x, int y, boolean force) {
        return null;
    }
}
