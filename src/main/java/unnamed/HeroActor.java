package unnamed;

/**
 * The player's actor, made once and kept in slot 0 across levels, played with the keys.
 */
public class HeroActor extends Actor {

    public static final int M_IDLE = 0, M_WALK = 1, M_FALL = 2, M_SHOOT = 3, M_HURT = 4, M_DIE = 5, M_JUMP = 6,
            M_CLIMB = 7, M_THROW = 8, M_LIFT = 20, M_LEVER = 21, M_LEDGE = 25, M_ROPE = 26;
    private static final int WALK = 4 << 8;
    private static final int JUMP = 16 << 8;
    private static final int SHOT_RANGE = 200;
    private static final int GRENADE_REACH = 80;
    private static final int GRENADE_FUSE = 12;
    private static final int BLAST = 48;
    private static final int GRENADE_DAMAGE = 30;
    private static final int HURT_TICKS = 20;
    private static final int CLIMB = 3 << 8;
    /** From the hand on a rope to the feet. */
    private static final int HANG = 40;
    /** What left or right adds to the rope's swing a tick. */
    private static final int SWING_PUSH = 12;
    /** Attributes a restart keeps: items 37 and 39, score 38. */
    static final int[] KEPT = {37, 38, 39};
    /** The modes whose HUD slots light up. */
    public static int[] modes = {M_SHOOT, M_THROW};
    public int[] extraStats = new int[4];
    public int cameraVelX;
    public Actor focusActor;
    public boolean atLedge;
    public int ledgeY;
    public int ledgeLeft;
    public int ledgeRight;
    public boolean atLadder;
    public int ladderTop;
    public int ladderBottom;
    public int ladderX;
    public int ladderFacing;
    public boolean grappling;
    public boolean linkActive;
    public int linkActorId = -1;
    public boolean linkFlag;
    public int linkLen;
    public int linkOffset;
    public int linkSpeed;
    public int linkX;
    public int linkY;
    private int invulnerable;
    private int fuse;
    private int blastX;
    private int blastY;
    private short[] box = new short[4];
    /** The rope's swing: the change of linkSpeed a tick, in sixteenths of its steps. */
    private int swing;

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
        focusActor = null;
        cameraVelX = 0;
        invulnerable = 0;
        fuse = 0;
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

    /** The facing for the place a map switch puts the hero in: 0 right, others left. */
    public int facingFor(int slot) {
        return slot == 0 ? 1 : -1;
    }

    /**
     * Enters the mode and plays its stage from ActorData.animTable (stage -1) or the stage
     * given; reset plays it from its first frame.
     */
    public void setAnimation(int mode, int stage, boolean reset) {
        setMode(mode);
        setStage(stage >= 0 ? stage : ActorData.animTable[mode][0]);
        if (reset && sprite != null) {
            sprite.consume(8);
        }
    }

    public boolean dispatchState() {
        if (!super.dispatchState()) {
            return false;
        }
        timer++;
        if (invulnerable > 0) {
            invulnerable--;
        }
        if (fuse > 0 && --fuse == 0) {
            explode();
        }
        if (linkActive && grappling) {
            linkActive = false;
        } else if (linkActive && mode == M_JUMP) {
            setAnimation(M_ROPE, -1, true);
            linkSpeed = 64;
            swing = -velX >> 4;
        }
        if (mode == M_DIE) {
            velX = 0;
            if (sprite == null || sprite.hasInput(MenuView.ENDED)) {
                GameCanvas.setScene(GameCanvas.SCR_DEATH);
            }
        } else if (mode == M_LEVER || mode == M_LEDGE) {
            if (sprite == null || sprite.hasInput(MenuView.ENDED)) {
                if (mode == M_LEDGE) {
                    // the pull ends on the top beyond the ledge, the way the hero faces
                    getBox(1, box);
                    posX = direction < 0 ? ledgeLeft - (box[2] << 8) : ledgeRight - (box[0] << 8);
                }
                setAnimation(M_IDLE, -1, true);
            }
        } else if (mode == M_CLIMB) {
            climb();
        } else if (mode == M_ROPE) {
            hang();
        } else if (LevelData.script >= 0 || GameCanvas.sceneEvent >= 0) {
            velX = 0;
        } else if (controlled == null && mode != M_LIFT && (mode != M_HURT || timer > 8)) {
            control();
        }
        // the ladders and ledges in reach record themselves again next tick
        atLadder = false;
        atLedge = false;
        return true;
    }

    /**
     * On a ladder: up and down climb between its top and bottom, where the hero steps off.
     */
    private void climb() {
        velX = 0;
        velY = 0;
        if (InputHandler.isDown(GameCanvas.K_UP)) {
            posY -= CLIMB;
            if (posY >> 8 <= ladderTop) {
                posY = ladderTop << 8;
                setAnimation(M_IDLE, -1, true);
            }
        } else if (InputHandler.isDown(GameCanvas.K_DOWN)) {
            posY += CLIMB;
            if (posY >> 8 >= ladderBottom) {
                posY = ladderBottom << 8;
                setAnimation(M_IDLE, -1, true);
            }
        }
    }

    /**
     * On a rope: the hand hangs linkOffset below the anchor at the angle linkSpeed (256 to the
     * turn, 64 straight down). Left and right push the swing while it goes their way, so that
     * pushing with it builds it; up and down climb; fire jumps off with the hand's speed. The
     * hero's body never swings into the ground.
     */
    private void hang() {
        int angle = linkSpeed;
        int offset = linkOffset;
        swing += 64 - linkSpeed;
        int push = InputHandler.isDown(GameCanvas.K_LEFT) ? SWING_PUSH : InputHandler.isDown(GameCanvas.K_RIGHT) ? -SWING_PUSH : 0;
        if (push * swing >= 0) {
            swing += push;
        }
        swing = swing * 63 / 64;
        linkSpeed = Math.max(24, Math.min(linkSpeed + swing / 16, 104));
        if (InputHandler.isDown(GameCanvas.K_UP)) {
            linkOffset = Math.max(16, linkOffset - 2);
        } else if (InputHandler.isDown(GameCanvas.K_DOWN)) {
            linkOffset = Math.min(linkOffset + 2, linkLen);
        }
        getBox(1, boxA);
        if (blocked(linkX + GraphicsUtil.rotateX(linkOffset << 8, linkSpeed) >> 8,
                (linkY + GraphicsUtil.rotateY(linkOffset << 8, linkSpeed) >> 8) + HANG)) {
            // the ground throws the swing back, and stops the climb down
            linkSpeed = angle;
            linkOffset = offset;
            swing = -swing;
        }
        posX = linkX + GraphicsUtil.rotateX(linkOffset << 8, linkSpeed);
        posY = linkY + GraphicsUtil.rotateY(linkOffset << 8, linkSpeed) + (HANG << 8);
        velX = 0;
        velY = 0;
        if (InputHandler.isPressed(GameCanvas.K_FIRE)) {
            linkActive = false;
            grappling = true;
            // swing / 16 steps of 2 pi / 256 a tick: the hand moves radius * swing / 652 a tick
            velX = -GraphicsUtil.rotateY(linkOffset << 8, linkSpeed) * swing / 652;
            velY = GraphicsUtil.rotateX(linkOffset << 8, linkSpeed) * swing / 652 - (10 << 8);
            setAnimation(M_JUMP, -1, true);
        }
    }

    /**
     * A rope left alone swings back to hanging straight.
     */
    public void updateTrail() {
        linkSpeed += (64 - linkSpeed) / 4;
    }

    /**
     * Walk with left and right, jump with up, fire shoots, 0 throws a grenade, * uses a medkit and
     * # starts the free look.
     */
    private void control() {
        // a jump off a rope keeps its speed until the hero stands
        velX = grappling ? velX : 0;
        if (InputHandler.isDown(GameCanvas.K_LEFT)) {
            velX = Math.min(velX, -WALK);
            setFacing(-1);
        } else if (InputHandler.isDown(GameCanvas.K_RIGHT)) {
            velX = Math.max(velX, WALK);
            setFacing(1);
        }
        boolean standing = (onGround || focusActor != null) && velY >= 0;
        if (standing) {
            grappling = false;
        }
        if (atLadder && (InputHandler.isPressed(GameCanvas.K_UP) || InputHandler.isPressed(GameCanvas.K_DOWN))) {
            posX = ladderX;
            setFacing(ladderFacing);
            setAnimation(M_CLIMB, -1, true);
            return;
        }
        if (!standing && atLedge && posX >= ledgeLeft && posX <= ledgeRight) {
            posY = ledgeY;
            velX = 0;
            velY = 0;
            setAnimation(M_LEDGE, -1, true);
            return;
        }
        if (InputHandler.isPressed(GameCanvas.K_UP) && standing) {
            velY = -JUMP;
            onGround = false;
            focusActor = null;
            setAnimation(M_JUMP, -1, true);
            return;
        }
        if (InputHandler.isPressed(GameCanvas.K_FIRE)) {
            shoot();
        } else if (InputHandler.isPressed(InputHandler.K_ZERO) && attributes[37] > 0) {
            throwGrenade();
        } else if (InputHandler.isPressed(InputHandler.K_STAR) && attributes[39] > 0) {
            attributes[39]--;
            attributes[1] = attributes[2];
        } else if (InputHandler.isPressed(InputHandler.K_POUND)) {
            startFreeLook();
        }
        int next = !standing ? (mode == M_JUMP ? M_JUMP : M_FALL) : velX != 0 ? M_WALK : M_IDLE;
        if ((mode == M_SHOOT || mode == M_THROW) && timer < 6 || next == mode) {
            return;
        }
        setAnimation(next, -1, true);
    }

    /** Enemies (class 2) and crates (class 26) that still stand. */
    private static boolean isTarget(Actor a) {
        int classId = ResourceTable.classIds[a.type];
        return (classId == 2 || classId == 26) && a.attributes[1] > 0 && a != GameCanvas.hero;
    }

    /**
     * Hits the nearest target in front at the height of the gun.
     */
    private void shoot() {
        setAnimation(M_SHOOT, -1, true);
        getBounds(1, box);
        int y = (box[1] + box[3]) / 2;
        int x = posX >> 8;
        Actor target = null;
        int nearest = SHOT_RANGE;
        for (int idx = GameCanvas.firstActor; idx >= 0; idx = GameCanvas.nextActor[idx]) {
            Actor a = GameCanvas.actors[idx];
            if (isTarget(a)) {
                a.getBounds(1, box);
                int d = direction < 0 ? x - box[2] : box[0] - x;
                if (box[1] <= y && y <= box[3] && d >= -8 && d < nearest) {
                    nearest = d;
                    target = a;
                }
            }
        }
        GameCanvas.effects.spawnEffect(SpriteData.frames[0], x + facing() * 16, y, direction < 0, (short) 2);
        if (target != null) {
            target.hurt(attributes[5]);
            GameCanvas.effects.spawnEffect(SpriteData.frames[1], target.posX >> 8, y, false, (short) 2);
        }
    }

    private void throwGrenade() {
        attributes[37]--;
        setAnimation(M_THROW, -1, true);
        fuse = GRENADE_FUSE;
        blastX = (posX >> 8) + facing() * GRENADE_REACH;
        blastY = (posY >> 8) - 8;
        GameCanvas.effects.throwItem(new short[]{17, 0}, posX >> 8, (posY >> 8) - 30,
                facing() * (GRENADE_REACH << 8) / GRENADE_FUSE, -6 << 8, GRENADE_FUSE);
    }

    /**
     * The grenade lands: it hurts every target whose body centre is near.
     */
    private void explode() {
        GameCanvas.effects.spawnEffect(SpriteData.frames[2], blastX, blastY + 8, false, (short) 2);
        for (int idx = GameCanvas.firstActor; idx >= 0; idx = GameCanvas.nextActor[idx]) {
            Actor a = GameCanvas.actors[idx];
            if (isTarget(a)) {
                a.getBounds(1, box);
                if (GraphicsUtil.distance((box[0] + box[2]) / 2 - blastX, (box[1] + box[3]) / 2 - blastY) <= BLAST) {
                    a.hurt(GRENADE_DAMAGE);
                }
            }
        }
    }

    /**
     * Hands the keys to a free-look cursor made from the level's class 33 record; the hero
     * stands still (its record flag 0x20 off) until # hands them back.
     */
    private void startFreeLook() {
        for (int id = 0; id < ResourceTable.actorCount; id++) {
            if (ResourceTable.classIds[GameCanvas.getActorType(id)] == 33) {
                Actor cursor = spawnAt(id, posX, posY - (40 << 8), true);
                if (cursor != null) {
                    clearFlag(F_PHYSICS);
                    velX = 0;
                    velY = 0;
                    controlled = cursor;
                    Camera.target = cursor;
                    InputHandler.clearKeys();
                }
                return;
            }
        }
    }

    /**
     * Takes a hit, unless just hurt: HP down (not below 0), knocked back; at 0 the death.
     */
    public void hurt(int damage) {
        if (invulnerable > 0 || mode == M_DIE) {
            return;
        }
        super.hurt(damage);
        invulnerable = HURT_TICKS;
        if (attributes[1] <= 0) {
            setAnimation(M_DIE, -1, true);
        } else {
            setAnimation(M_HURT, -1, true);
            velY = -4 << 8;
            velX = -facing() * (2 << 8);
        }
    }

    /**
     * The physics step; on a platform (focusActor) the hero stands on its top and moves with it.
     */
    public void move() {
        if (mode == M_CLIMB || mode == M_ROPE || mode == M_LEDGE || mode == M_LIFT) {
            return;
        }
        super.move();
        if (focusActor != null && velY >= 0 && focusActor.sprite != null) {
            posX += cameraVelX;
            posY = focusActor.posY + (focusActor.sprite.bounds[1] << 8);
            velY = 0;
            onGround = true;
        }
    }

    /**
     * Called by a platform each tick: it carries the hero while the hero's feet rest on its top.
     */
    public void track(Actor platform) {
        platform.getBounds(1, box);
        int feet = posY >> 8;
        int x = posX >> 8;
        if (velY >= 0 && x > box[0] && x < box[2] && feet >= box[1] - 2 && feet <= box[1] + 16) {
            focusActor = platform;
        } else if (focusActor == platform) {
            focusActor = null;
            cameraVelX = 0;
        }
    }

    public void leaveEvent() {
        setEventMode(false);
        velX = 0;
    }

    /**
     * Whether the hero, standing by the lever or lift, asks to work it with down.
     */
    public boolean isNear(Actor other) {
        return onGround && touches(other) && InputHandler.isPressed(GameCanvas.K_DOWN);
    }
}
