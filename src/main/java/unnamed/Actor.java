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
    /** Status bit of a removed actor. */
    public static final int ST_REMOVED = 8;
    /** Record flag of an actor that falls and collides with the map. */
    public static final int F_PHYSICS = 0x80000020;
    public static final int GRAVITY = 512;
    public static final int MAX_FALL = 16 << 8;
    /** The record unnamed actors made by spawnAt are copied from. */
    private static int template = -1;
    public static short[] boxA = new short[4];
    public static short[] boxB = new short[4];
    public static short[] tempRect = new short[4];
    public static int trackMask;
    public static int trackX;
    public static int trackY;
    /** The ticks of play since the level started. */
    public static int globalCounter;
    public static Actor controlled;
    public static Actor nearby;
    /** The record words that getSaveProps lists for saving. */
    public static byte[] savedWords = {2, 8, 9, 7, 3};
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
    /** The x a scripted move walks to, in pixels; the ticks a talk or a pause has left. */
    private int moveX;
    private int talkTicks;
    int pauseTicks;
    public int[] params = new int[11];
    public short[] attributes = new short[40];
    public Animation animation;
    public MenuView sprite;

    /**
     * Takes the slot for the actor with this id and places it as its record says. It refuses,
     * unless forced, an actor whose record flag 2 is set.
     */
    public boolean attach(int slot, int id, boolean force) {
        record = ResourceTable.actorOffsets[id < 0 ? template : id];
        short[] data = ResourceTable.actorData;
        if ((data[record + 2] & 2) != 0 && !force) {
            return false;
        }
        this.slot = slot;
        actorId = id;
        type = data[record];
        flags = data[record + 2] & 0xffff & ~(id < 0 ? 2 : 0);
        direction = data[record + 3];
        depth = data[record + 6];
        state = data[record + 7];
        posX = startX = data[record + 8] << 8;
        posY = startY = data[record + 9] << 8;
        velX = 0;
        velY = 0;
        attributes[1] = attributes[2] = data[record + 5];
        status = 0;
        mode = 0;
        stage = data[record + 4];
        int anim = data[record + 1];
        animation = anim >= 0 ? ResourceTable.animations[anim] : null;
        sprite = animation != null ? new MenuView(animation, posX >> 8, posY >> 8, stage) : null;
        return true;
    }

    public void onActivate() {
        status |= ST_ENTERED;
    }

    public void onDeactivate() {
        if (Camera.target == this) {
            Camera.target = null;
        }
    }

    public boolean canDeactivate() {
        return this != controlled;
    }

    /**
     * The actor's tick: its behaviour, then the one-tick status bits are cleared.
     */
    public void update() {
        dispatchState();
        clearFlag(ST_ENTERED | ST_HIT);
    }

    /**
     * The behaviour of the tick; false when the actor is removed, so that a subclass stops too.
     */
    public boolean dispatchState() {
        return !hasFlag(ST_REMOVED) && (flags & 2) == 0;
    }

    /**
     * Plays the sprite one tick on.
     */
    public void animate() {
        if (pauseTicks > 0) {
            pauseTicks--;
        } else if (sprite != null) {
            sprite.facing = direction < 0 ? -1 : 1;
            sprite.update();
        }
    }

    /**
     * The physics step of actors whose record flag 0x20 lets them fall: gravity, then the body
     * box moved pixel by pixel until a solid tile (10 and up) stops it. onGround tells that it
     * stands; sliding that it has just landed with sideways speed, which keeps its fall speed for
     * that one tick.
     */
    public void move() {
        if (!testFlag(F_PHYSICS)) {
            return;
        }
        getBox(1, boxA);
        velY = Math.min(velY + GRAVITY, MAX_FALL);
        int px = posX >> 8;
        int py = posY >> 8;
        int dx = (posX + velX >> 8) - px;
        boolean wall = false;
        for (int step = dx > 0 ? 1 : -1; dx != 0 && !wall; dx -= step) {
            wall = blocked(px + step, py);
            px += wall ? 0 : step;
        }
        posX = wall ? px << 8 : posX + velX;
        int dy = (posY + velY >> 8) - py;
        boolean stopped = false;
        for (int step = dy > 0 ? 1 : -1; dy != 0 && !stopped; dy -= step) {
            stopped = blocked(px, py + step);
            py += stopped ? 0 : step;
        }
        boolean landed = stopped && velY > 0;
        sliding = landed && !onGround && velX != 0;
        onGround = landed || velY >= 0 && blocked(px, py + 1);
        if (stopped) {
            posY = py << 8;
            if (!sliding) {
                velY = 0;
            }
        } else {
            posY += velY;
        }
        if (wall) {
            velX = 0;
        }
    }

    /**
     * Whether the body box (boxA) with its anchor at x, y (pixels) meets a solid tile.
     */
    boolean blocked(int x, int y) {
        MapLayer layer = GameCanvas.map.layer;
        int right = x + boxA[2] - 1;
        int bottom = y + boxA[3] - 1;
        for (int ty = y + boxA[1]; ; ty += MapLayer.TILE) {
            ty = Math.min(ty, bottom);
            for (int tx = x + boxA[0]; ; tx += MapLayer.TILE) {
                tx = Math.min(tx, right);
                if (layer.tileAt(tx >> 4, ty >> 4) >= 10) {
                    return true;
                }
                if (tx == right) {
                    break;
                }
            }
            if (ty == bottom) {
                return false;
            }
        }
    }

    /**
     * A plain step by the velocity, without the map.
     */
    public void advance() {
        posX += velX;
        posY += velY;
    }

    /**
     * Halves the fall of a landed actor.
     */
    public void dampFall() {
        velY /= 2;
    }

    /**
     * Shakes a breaking actor about its start.
     */
    public void animateSpawn() {
        posX = startX + ((globalCounter & 2) == 0 ? 256 : -256);
    }

    /**
     * Sends out a ring of hit effects, one an eighth of a turn on each tick.
     */
    public void fireRing() {
        GameCanvas.effects.spawnEffect(SpriteData.frames[1], (posX >> 8) + GraphicsUtil.cosScale(24, globalCounter * 45),
                (posY >> 8) - 12 + GraphicsUtil.sinScale(24, globalCounter * 45), false, (short) 2);
    }

    /**
     * Takes the actor off the active list while it still holds its slot, unless its record keeps
     * and saves it (flags 4 and 0x10): such an actor stays on the list, so that its map's saved
     * states keep it.
     */
    public void cleanup() {
        if (!testFlag(0x80000014) && slot >= 0 && GameCanvas.actors[slot] == this && (actorId < 0 || GameCanvas.actorSlots[actorId] == slot)) {
            GameCanvas.deactivateActor(slot);
            onDeactivate();
        }
    }

    /**
     * Removes the actor from the level. Unless keep, its record flag 2 is set, so that it is not
     * made again (record flag 0x40 lets it come back once it is out of view).
     */
    public void remove(boolean keep) {
        if (!keep && actorId >= 0) {
            flags = flags & ~8 | 2;
            setData(actorId, (short) 2, readParam(0x4000 + 2) | 2);
        }
        status |= ST_REMOVED;
        cleanup();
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

    /**
     * Asks the camera to centre on the actor.
     */
    public void updateCamera() {
        Camera.targetX = posX >> 8;
        Camera.targetY = posY >> 8;
    }

    /**
     * Follows the actor's keys in the running event (step, x, y, stage, facing): the place
     * between the two keys around GameCanvas.scriptStep, the stage and facing of the last one
     * reached, whose index is eventStep.
     */
    public void runEvent() {
        short[] keys = ((short[][][]) ResourceTable.eventData)[GameCanvas.sceneEvent][eventIndex];
        int w = ResourceTable.EVENT_KEY_WORDS;
        int k = 0;
        while ((k + 1) * w < keys.length && keys[(k + 1) * w] <= GameCanvas.scriptStep) {
            k++;
        }
        int at = k * w;
        int x = keys[at + 1] << 8;
        int y = keys[at + 2] << 8;
        if (at + w < keys.length) {
            int span = keys[at + w] - keys[at];
            int t = GameCanvas.scriptStep - keys[at];
            x += ((keys[at + w + 1] << 8) - x) / span * t;
            y += ((keys[at + w + 2] << 8) - y) / span * t;
        }
        posX = x;
        posY = y;
        eventStep = k;
        if (stage != keys[at + 3]) {
            setStage(keys[at + 3]);
        }
        setFacing(keys[at + 4]);
    }

    /**
     * Starts a scripted walk to x (pixels).
     */
    public void moveTo(int x) {
        moveX = x;
        moving = true;
        resumeGame = false;
        LevelData.pendingMoves++;
        setStage(1);
    }

    /**
     * Walks two pixels a tick towards the scripted target; there the move is done.
     */
    public void runMove() {
        int dx = moveX - (posX >> 8);
        setFacing(dx < 0 ? -1 : 1);
        if (Math.abs(dx) <= 2) {
            posX = moveX << 8;
            moving = false;
            LevelData.pendingMoves--;
            setStage(0);
        } else {
            posX += dx < 0 ? -512 : 512;
        }
    }

    /**
     * Starts a scripted talk: the stage plays for that many ticks.
     */
    public void talk(int stage, int ticks) {
        talkTicks = ticks;
        talking = true;
        resumeGame = false;
        LevelData.pendingTalks++;
        setStage(stage);
    }

    public void runTalk() {
        animate();
        if (--talkTicks <= 0) {
            talking = false;
            LevelData.pendingTalks--;
            setStage(0);
        }
    }

    /**
     * Takes the actor out of the event (on false), where it stays.
     */
    public void setEventMode(boolean on) {
        if (!on) {
            eventIndex = -1;
        }
    }

    /**
     * Holds the actor's animation for that many ticks.
     */
    public void pause(int ticks) {
        pauseTicks = ticks;
    }

    public void snapToStart() {
        posX = startX;
        posY = startY;
    }

    /** The ticks a frame of the game stands for. */
    public int frameDelta() {
        return 1;
    }

    /** The number of frames of the current stage. */
    public int getStageSpan() {
        return sprite == null ? 0 : sprite.frameCount();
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

    /**
     * Whether the body boxes meet, edges included (a foot on a top counts).
     */
    public boolean touches(Actor other) {
        getBounds(1, boxA);
        other.getBounds(1, boxB);
        return boxA[0] <= boxB[2] && boxB[0] <= boxA[2] && boxA[1] <= boxB[3] && boxB[1] <= boxA[3];
    }

    /**
     * Whether the body boxes overlap.
     */
    public boolean overlaps(Actor other) {
        getBounds(1, boxA);
        other.getBounds(1, boxB);
        return GraphicsUtil.intersects(boxA, boxB);
    }

    /**
     * Takes a hit: lowers attributes[1], not below 0, and sets the 'was hit' status.
     */
    public void hurt(int damage) {
        attributes[1] = (short) Math.max(0, attributes[1] - damage);
        setFlag(ST_HIT);
    }

    public byte[][] getSaveProps() {
        return null;
    }

    /**
     * Plain bits of the status word (8: removed).
     */
    public boolean hasFlag(int bits) {
        return (status & bits) == bits;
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
     * The live actor with this id (a removed one is gone), or with force the one
     * GameCanvas.getActor activates; null otherwise.
     */
    public static Actor findActor(int id, boolean force) {
        if (id < 0) {
            return null;
        }
        if (GameCanvas.actorSlots[id] >= 0) {
            Actor actor = GameCanvas.actors[GameCanvas.actorSlots[id]];
            return (actor.flags & 2) != 0 ? null : actor;
        }
        return force ? GameCanvas.getActor(id) : null;
    }

    /**
     * Makes an unnamed actor from the record of actor kind (a template in the level) at x, y in
     * 24.8.
     */
    public static Actor spawnAt(int kind, int x, int y, boolean force) {
        GameCanvas.setForcedClass(kind);
        template = kind;
        Actor actor = GameCanvas.activateActor(-1, true);
        template = -1;
        if (actor != null) {
            actor.posX = actor.startX = x;
            actor.posY = actor.startY = y;
            actor.onActivate();
        }
        return actor;
    }
}
