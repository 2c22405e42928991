/*
 * Runs scripted level objects, with one behaviour per class id from ResourceTable.classIds. Each
 * tick dispatchState sends the actor to one per-kind handler. Several handlers read level
 * parameters into params on their ST_ENTERED branch and then step a small mode machine, driven by
 * timers and by the sprite reporting MenuView.ENDED. Most kinds act on the shared GameCanvas.hero,
 * setting its position, velocity, mode or its link, ladder and ledge fields, while trigger and
 * free-look kinds steer the camera. Beams trace a sampled line through map tiles and actors with
 * sweepPath, and ropes are drawn link by link.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scripted level object whose behaviour is chosen by its kind: moving
 * platforms, camera and scroll triggers, beams, ropes, ladders, rewards and
 * the free-look camera. Positions and velocities are 24.8 fixed point.
 */
public final class LinkedActor extends Actor {

    /**
     * Each row holds one stage number. updateCrate reads rows 0, 3 and 4, which give stages 0, 2
     * and 4.
     */
    private static final byte[][] actionTable = new byte[6][];

    static {
        actionTable[0] = new byte[1];
        actionTable[1] = new byte[1];
        actionTable[2] = new byte[1];
        actionTable[3] = new byte[1];
        actionTable[4] = new byte[1];
        actionTable[5] = new byte[1];
        actionTable[0][0] = 0;
        actionTable[1][0] = 1;
        actionTable[2][0] = 1;
        actionTable[3][0] = 2;
        actionTable[4][0] = 4;
        actionTable[5][0] = 3;
    }

    /**
     * animData[1][0] is the base stage for rewards. updateReward adds params[0] times 3 to it, so
     * params[0] of 1 gives stage 13, which the pickup switch then turns into stage 14.
     */
    public byte[][] animData = new byte[][] { new byte[0], { 10 } };

    /**
     * Starts at -1. countTicks turns any negative value into 0 before it counts, so the first
     * counted call yields 1.
     */
    public int ticks = -1;
    /**
     * Static, so setup or release on any lift changes it for every lift. It is true between the
     * hero stepping on and the stage-4 release.
     */
    private static boolean waiting;
    /**
     * When set, updateCameraInput leaves the offsets unchanged and does not add them for one tick,
     * then clears the flag.
     */
    public static boolean cameraLocked = false;
    /**
     * Free-look acceleration in 24.8 units. Each held direction moves it by 256 per tick, and it
     * stops growing at ±2304 when built up from zero.
     */
    public static int camOffsetX;
    public static int camOffsetY;
    /**
     * When 1 and no direction key is held, updateCameraInput drifts the controlled actor using the
     * wobble counters.
     */
    public static byte wanderMode;
    /**
     * Drift counters. After a wrap to -8, the values -7 to 0 give eight steps of -256 and the
     * values 1 to 9 give nine steps of +256, so each cycle creeps a net 256, one pixel.
     */
    private static short wobbleX;
    private static short wobbleY;
    /**
     * End point of the last sweepPath in 24.8: the sample that hit an actor, the sample that was
     * blocked, or the position after the last sample. castBeam adds 13568 (53 px) to traceY
     * afterwards.
     */
    public int traceX;
    public int traceY;

    /**
     * A removed actor runs cleanup and gets flag bits 0x1000001 before the shared update.
     * ST_ENTERED is cleared after the shared update on every tick.
     */
    public final void update() {
        if (this.hasFlag(ST_REMOVED)) {
            this.cleanup();
            this.flags |= 0x1000001;
        }

        super.update();
        this.clearFlag(ST_ENTERED);
    }

    /**
     * Returns false without any kind-specific work when the shared dispatch fails. Otherwise at
     * most one handler runs, and a class id not listed does nothing more but still returns true.
     */
    public final boolean dispatchState() {
        if (!super.dispatchState()) {
            return false;
        } else {
            switch (ResourceTable.classIds[this.type]) {
                case 3:
                    this.updateTrigger();
                    break;
                case 21:
                    this.movePlatform();
                    break;
                case 22:
                    this.updateCrumble();
                    break;
                case 23:
                    this.updateSpring();
                    break;
                case 24:
                    this.updateBeam();
                    break;
                case 25:
                    // checkLedge runs only while the hero is not at a ledge, so the first
                    // overlapping ledge wins. Through this call its else branch never runs.
                    if (!GameCanvas.hero.atLedge) {
                        this.checkLedge();
                    }
                    break;
                case 26:
                    this.updateCrate();
                    break;
                case 29:
                    this.updateLift();
                    break;
                case 30:
                    this.updateLever();
                    break;
                case 31:
                    this.updateLadder();
                    break;
                case 32:
                    this.updateRope();
                    break;
                case 33:
                    this.updateFreeLook();
                    break;
                case 34:
                    this.updateReward();
                    break;
                case 68:
                    this.updateDebris();
            }

            return true;
        }
    }

    /**
     * After setup, params[0] is the travel type, 1 the speed in px per tick, 2 the distance in px,
     * 3 the direction 0 to 3, 4 the wait count, 5 and 6 the two end coordinates in px, and 7 the
     * current sign. Setup reads parameters 16399 to 16403 into params[0] to params[4].
     */
    private void movePlatform() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
            this.params[0] = this.readParam(16399);
            this.params[1] = this.readParam(16400);
            this.params[2] = this.readParam(16401);
            this.params[3] = this.readParam(16402);
            this.params[4] = this.readParam(16403);
            // Directions 0 and 2 start with sign -1 and place the far end in params[6]. Directions
            // 1 and 3 start with +1 and place it in params[5]. For example, direction 1 with
            // distance 64 from 100 px gives params[6] 100 and params[5] 164. With a positive
            // distance params[5] is the larger end. Other direction values leave params[5] to
            // params[7] unchanged.
            if (this.params[3] == 0) {
                this.params[7] = -1;
                this.params[5] = this.startX >> 8;
                this.params[6] = (this.startX >> 8) + this.params[2] * this.params[7];
            } else if (this.params[3] == 1) {
                this.params[7] = 1;
                this.params[6] = this.startX >> 8;
                this.params[5] = (this.startX >> 8) + this.params[2] * this.params[7];
            } else if (this.params[3] == 2) {
                this.params[7] = -1;
                this.params[5] = this.startY >> 8;
                this.params[6] = (this.startY >> 8) + this.params[2] * this.params[7];
            } else if (this.params[3] == 3) {
                this.params[7] = 1;
                this.params[6] = this.startY >> 8;
                this.params[5] = (this.startY >> 8) + this.params[2] * this.params[7];
            }

            this.setMode(0);
        } else if (this.params[0] == 5) {
            GameCanvas.hero.track(this);
            switch (this.mode) {
                case 0:
                    if (GameCanvas.hero.focusActor == this && this.posX <= this.params[5] << 8) {
                        // The pixel speed times the sign is shifted into 24.8, so speed 2 with
                        // sign 1 gives 512.
                        this.velX = Math.abs(this.params[1]) * this.params[7] << 8;
                        this.setMode(1);
                    }
                    break;
                case 1:
                    this.advance();
                    if (this.posX >= this.params[5] << 8) {
                        this.setMode(0);
                    } else if (GameCanvas.hero.focusActor == this) {
                        // Pins the hero's posY to this platform's top sprite bound each tick while
                        // it rides.
                        GameCanvas.hero.posY = this.posY + (this.sprite.bounds[1] << 8);
                        if (this.params[3] == 2 || this.params[3] == 3) {
                            GameCanvas.hero.cameraVelX = this.velX;
                        }

                        if (this.mode == 0) {
                            GameCanvas.hero.cameraVelX = 0;
                        }
                    } else {
                        this.setMode(0);
                    }
            }
        } else {
            // Types 0 and 1 shuttle between the two ends. Both accumulate frameDelta into timer
            // every tick, whatever the mode.
            GameCanvas.hero.track(this);
            this.timer += this.frameDelta();
            switch (this.mode) {
                case 0:
                    if (this.params[0] == 1) {
                        // Comparing against params[4] times frameDelta makes params[4] a count of
                        // ticks at the current frame step. For example, 30 waits until timer
                        // exceeds 30 frames' worth.
                        if (this.timer > this.params[4] * this.frameDelta()) {
                            this.setMode(1);
                            if (this.params[3] == 1 || this.params[3] == 0) {
                                this.velY = Math.abs(this.params[1]) * this.params[7] << 8;
                            } else {
                                this.velX = Math.abs(this.params[1]) * this.params[7] << 8;
                            }
                        }
                    } else if (this.params[0] == 0 && (GameCanvas.hero.focusActor == this || this.startX != this.posX || this.startY != this.posY)) {
                        this.setMode(1);
                        if (this.params[3] == 1 || this.params[3] == 0) {
                            this.velY = Math.abs(this.params[1]) * this.params[7] << 8;
                        } else {
                            this.velX = Math.abs(this.params[1]) * this.params[7] << 8;
                        }
                    }
                    break;
                case 1:
                    this.advance();
                    // The sign picks the end to test: +1 stops at params[5] and -1 at params[6].
                    // The position is snapped onto the end before the sign flips, so overshoot
                    // from a large speed is removed.
                    if (this.params[7] == 1) {
                        if (this.params[3] == 1 || this.params[3] == 0) {
                            if (this.posY >= this.params[5] << 8) {
                                this.posY = this.params[5] << 8;
                                this.params[7] *= -1;
                                this.setMode(0);
                            }
                        } else if (this.posX >= this.params[5] << 8) {
                            this.posX = this.params[5] << 8;
                            this.params[7] *= -1;
                            this.setMode(0);
                        }
                    } else if (this.params[3] == 1 || this.params[3] == 0) {
                        if (this.posY <= this.params[6] << 8) {
                            this.posY = this.params[6] << 8;
                            this.params[7] *= -1;
                            this.setMode(0);
                        }
                    } else if (this.posX <= this.params[6] << 8) {
                        this.posX = this.params[6] << 8;
                        this.params[7] *= -1;
                        this.setMode(0);
                    }
            }

            // After moving, a carried hero follows the platform's top bound. Horizontal movers
            // hand their velX to cameraVelX, and it is reset to 0 once the platform is back in
            // mode 0.
            if (GameCanvas.hero.focusActor == this) {
                GameCanvas.hero.posY = this.posY + (this.sprite.bounds[1] << 8);
                if (this.params[3] == 2 || this.params[3] == 3) {
                    GameCanvas.hero.cameraVelX = this.velX;
                }

                if (this.mode == 0) {
                    GameCanvas.hero.cameraVelX = 0;
                }
            }
        }

    }

    /**
     * Setup marks the actor's type-1 box on the map layer with 10, and mode 2 later re-marks it
     * with -1. params[0] is the contact time limit in ticks, measured like the platform wait.
     */
    private void updateCrumble() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
            this.params[0] = this.readParam(16400);
            this.params[1] = this.readParam(16401);
            this.params[2] = 20;
            this.getBounds(1, boxB);
            GameCanvas.map.layer.markArea(boxB, 10, true);
            this.setMode(0);
        } else {
            HeroActor hero = GameCanvas.hero;
            switch (this.mode) {
                case 0:
                    // In mode 0 contact time builds only while the hero touches and is not reset
                    // on leaving, unlike mode 1.
                    if (this.touches(hero)) {
                        this.timer += this.frameDelta();
                        if (this.timer > this.params[0] * this.frameDelta()) {
                            this.setMode(1);
                            this.setStage(1);
                            return;
                        }
                    }
                    break;
                case 1:
                    // Mode 1 counts only after the first crumble stage reports ENDED. Leaving
                    // contact then resets the timer to 0.
                    if (this.sprite.hasInput(MenuView.ENDED)) {
                        if (this.touches(hero)) {
                            this.timer += this.frameDelta();
                            if (this.timer > this.params[0] * this.frameDelta()) {
                                this.setMode(2);
                                this.setStage(1);
                                this.sprite.consume(8);
                                return;
                            }
                        } else {
                            this.timer = 0;
                        }
                    }
                    break;
                case 2:
                    this.timer += this.frameDelta();
                    // Mode 2 waits 10 ticks of frameDelta, then re-marks the same box on the map
                    // layer and plays stage 2. Mode 3 only animates from then on.
                    if (this.timer > 10 * this.frameDelta()) {
                        this.getBounds(1, boxB);
                        GameCanvas.map.layer.markArea(boxB, -1, false);
                        this.setMode(3);
                        this.setStage(2);
                        return;
                    }
                    break;
                case 3:
                    this.timer += this.frameDelta();
                    this.animate();
                    if (this.sprite.hasInput(MenuView.ENDED)) {
                        this.sprite.consume(8);
                    }
            }

        }
    }

    /**
     * While the hero's focusActor is this spring and it touches, the spring plays stage 1, starts
     * hero animation 6 and sets hero.velY to -7936, which is -31 px per tick in 24.8. Mode 1 waits
     * for the hero's animation to end before resetting.
     */
    private void updateSpring() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
        } else {
            HeroActor hero = GameCanvas.hero;
            hero.track(this);
            switch (this.mode) {
                case 0:
                    // This end test comes before the contact test, so contact in the same tick can
                    // restart stage 1 before mode 1 is entered.
                    if (this.stage == 1 && this.sprite.hasInput(MenuView.ENDED)) {
                        this.setMode(1);
                    }

                    if (this.touches(hero) && hero.focusActor == this) {
                        this.setStage(1);
                        hero.setAnimation(6, -1, true);
                        hero.sprite.consume(8);
                        hero.velY = -7936;
                    }
                    break;
                case 1:
                    if (hero.sprite.hasInput(MenuView.ENDED)) {
                        this.setMode(0);
                        this.setStage(0);
                    }
            }

        }
    }

    /**
     * After setup, params[0] and params[1] enable X and Y tracking, params[2] and params[3] are
     * packed track bits, params[4] selects camera locking, params[5] enables the wait list, and
     * params[6] to params[9] hold up to four actor ids. Negative ids are skipped.
     */
    public final void updateTrigger() {
        if (this.testFlag(ST_ENTERED)) {
            this.params[0] = this.readParam(16399);
            this.params[1] = this.readParam(16400);
            this.params[2] = this.readParam(16401);
            this.params[3] = this.readParam(16402);
            this.params[4] = this.readParam(16403);
            this.params[5] = this.readParam(16404);
            this.params[6] = this.readParam(16405);
            this.params[7] = this.readParam(16406);
            this.params[8] = this.readParam(16407);
            this.params[9] = this.readParam(16408);
            this.setFlag(ST_ENTERED);
        }

        if (this.params[5] != 0) {
            boolean cleared = true;

            Actor other;
            for (int i = 0; i < 4; ++i) {
                // The trigger stays until every listed actor is gone or has attributes[1] at or below
                // zero. Then it unlocks the camera, clears trackMask and removes itself.
                if (this.params[6 + i] >= 0 && (other = findActor(this.params[6 + i], false)) != null && other.attributes[1] > 0) {
                    cleared = false;
                    break;
                }
            }

            if (cleared) {
                Camera.locked = false;
                this.remove(false);
                trackMask = 0;
                this.params[0] = 0;
                this.params[1] = 0;
                return;
            }
        }

        // In lock mode, while the trigger's box overlaps Camera.viewRect, the first lock copies
        // that box into Camera.lockBox widened by 240 px on each side. For example, x 500 to 700
        // becomes 260 to 940. Later triggers keep the existing box while locked, and this path
        // returns before the stage bits are added.
        if (this.params[4] != 0) {
            if (GraphicsUtil.intersects(Camera.viewRect, GameCanvas.getActorInfo(this.actorId, boxA))) {
                if (!Camera.locked) {
                    System.arraycopy(boxA, 0, Camera.lockBox, 0, 4);
                    Camera.lockBox[0] -= 240;
                    Camera.lockBox[2] += 240;
                }

                Camera.locked = true;
                return;
            }
        } else {
            // Otherwise the trigger acts only while the hero's type-1 box overlaps its own box
            // from getActorInfo.
            GameCanvas.getActorInfo(this.actorId, boxA);
            GameCanvas.hero.getBounds(1, boxB);
            if (!GraphicsUtil.intersects(boxA, boxB)) {
                // With tracking on and no wait list, leaving the box clears the whole trackMask,
                // including bits set by other triggers.
                if (this.params[5] == 0 && (this.params[0] != 0 || this.params[1] != 0)) {
                    trackMask = 0;
                }

                return;
            }

            if (this.params[0] == 0 && this.params[1] == 0) {
                // params[2] goes to bits 8..11 and params[3] to bits 0..3, so values 3 and 5 give
                // 0x305. The bits are ORed, so they collect across triggers until trackMask is
                // cleared.
                trackMask |= (this.params[2] & 15) << 8;
                trackMask |= this.params[3] & 15;
            } else if (this.params[0] != 0 && this.params[1] != 0) {
                trackX = this.posX >> 8;
                trackY = this.posY >> 8;
                // Bit 27 (both axes), bit 25 (X only) or bit 26 (Y only) records which of trackX
                // and trackY were set, in whole pixels.
                trackMask |= 0x08000000;
            } else if (this.params[0] != 0) {
                trackMask |= 0x02000000;
                trackX = this.posX >> 8;
            } else if (this.params[1] != 0) {
                trackMask |= 0x04000000;
                trackY = this.posY >> 8;
            }
        }

        // Reached on every path that did not return. The stage is shifted to bit 24 and up, so
        // stage 3 ORs in 0x03000000.
        trackMask |= this.stage << 24;
    }

    /**
     * After setup, params[0] is the beam type, params[1] the swing limit, params[2] the timing
     * switch, params[5] the beam count, params[7] the fixed Y direction, params[6] the angle or
     * swing step, params[8] and params[9] the stage times, and params[10] the canPush gate. Setup
     * plays stage 3. params[4], the running angle or X direction, starts from whatever it already
     * held.
     */
    public final void updateBeam() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
            this.params[0] = this.readParam(16399);
            this.params[1] = this.readParam(16400);
            this.params[2] = this.readParam(16401);
            this.params[5] = this.readParam(16402);
            this.params[7] = this.readParam(16403);
            this.params[6] = this.readParam(16404);
            this.params[8] = this.readParam(16405);
            this.params[9] = this.readParam(16406);
            this.params[10] = this.readParam(16407);
            this.setStage(3);
        } else {
            if (this.params[0] != 0 && this.params[0] != 1) {
                if (this.params[0] == 2) {
                    if (this.params[5] <= 0) {
                        return;
                    }

                    // Type 2 spreads params[5] beams around a 360-step circle. Four beams step 90,
                    // giving params[4], +90, +180 and +270. Integer division gives 7 beams a step
                    // of 51. A count of zero or less casts nothing.
                    int step = 360 / this.params[5];

                    for (int i = 0; i < this.params[5]; ++i) {
                        // Every spoke is cast with actor hits on and colour 0xffffff, and its Y
                        // component is negated.
                        this.castBeam(GraphicsUtil.trig(1, this.params[4] + step * i), -GraphicsUtil.trig(0, this.params[4] + step * i), true, 0xffffff);
                    }

                    // The rotation advances by params[6] each tick and wraps into 0 to 359. With a
                    // step of 10, 355 becomes 5. Exactly 0 becomes 360 and then drops back to 0.
                    this.params[4] += this.params[6];
                    if (this.params[4] <= 0) {
                        this.params[4] += 360;
                    }

                    if (this.params[4] >= 360) {
                        this.params[4] -= 360;
                    }
                } else if (this.params[0] == 3 || this.params[0] == 4) {
                    // When params[2] is 0, stage 1 waits params[8] ticks, stage 2 waits for its
                    // animation to end, and stage 3 fires until params[9] ticks pass. Stages 1
                    // and 2 return before any beam is cast, and the timer is not reset from stage
                    // 1 to stage 2.
                    ++this.timer;
                    if (this.params[2] == 0) {
                        if (this.stage == 1) {
                            if (this.timer > this.params[8]) {
                                this.setStage(2);
                            }

                            return;
                        }

                        if (this.stage == 2) {
                            if (this.sprite.hasInput(MenuView.ENDED)) {
                                this.timer = 0;
                                this.setStage(3);
                            }

                            return;
                        }

                        if (this.stage == 3 && this.timer > this.params[9]) {
                            this.timer = 0;
                            this.setStage(1);
                        }
                    }

                    // Types 3 and 4 cast one beam along X or along Y, with a unit of 256 that
                    // castBeam scales to its full reach.
                    int dx = 0;
                    int dy = 0;
                    if (this.params[0] == 3) {
                        if (this.testFlag(0x80000001)) {
                            dx = -256;
                        } else {
                            dx = 256;
                        }
                    } else if (this.params[0] == 4) {
                        if (this.testFlag(0x80000001)) {
                            dy = -256;
                        } else {
                            dy = 256;
                        }
                    }

                    // The colour alternates with the timer's low bit. An even timer passes -1,
                    // which castBeam does not draw, and an odd timer passes 0xff0000, so the beam
                    // shows every other tick.
                    this.castBeam(this.testFlag(0x80000001) ? -dx : dx, dy, true, (this.timer & 1) == 0 ? -1 : 0xff0000);
                }

            } else {
                // Types 0 and 1 swing params[4] between -params[1] and params[1]. Reaching the
                // positive bound sets params[3] to 1, which then subtracts params[6], and reaching
                // the negative bound sets 0, which adds it. Bounds are matched exactly, so a limit
                // of 30 with a step of 10 turns at ±30.
                if (this.params[4] == -this.params[1] || this.params[4] == this.params[1]) {
                    this.params[3] = this.params[4] > 0 ? 1 : 0;
                }

                // Hitting the hero zeroes params[10], so canPush is false for every later beam
                // this actor casts.
                if (this.castBeam(this.params[4], this.params[7], this.canPush(), 0xffffff) == GameCanvas.hero) {
                    this.params[10] -= this.params[10];
                }

                if (this.params[3] == 1) {
                    this.params[4] -= this.params[6];
                } else {
                    this.params[4] += this.params[6];
                }

            }
        }
    }

    /**
     * True only while params[10] is positive and the hero's stage is not 9.
     */
    public final boolean canPush() {
        return this.params[10] > 0 && GameCanvas.hero.stage != 9;
    }

    /**
     * Returns true once every limit calls and restarts the count. A limit of 15 is true on the
     * 15th call, then the 30th. A limit of 1 or less is true on every call. Debris relies on the
     * reset so that stage 77 counts its own 10 ticks.
     */
    public final boolean countTicks(int limit) {
        if (this.ticks < 0) {
            this.ticks = 0;
        }

        ++this.ticks;
        if (this.ticks < limit) {
            return false;
        } else {
            this.ticks = 0;
            return true;
        }
    }

    /**
     * Starts from the centre of the type-1 box: (left + right) << 7 is half the sum in 24.8, so a
     * box from 100 to 140 gives 30720, or 120 px. The start is then raised by 13568, 53 px. A zero
     * direction returns null before any sweep.
     */
    public final Actor castBeam(int dx, int dy, boolean hitActors, int color) {
        if (dx == 0 && dy == 0) {
            return null;
        } else {
            getBounds(1, boxA);
            int originX = boxA[0] + boxA[2] << 7;
            int originY = boxA[1] + boxA[3] << 7;
            originY -= 13568;
            int length = GraphicsUtil.distance(dx, dy);
            // The direction is divided by GraphicsUtil.distance and then shifted. For dx 256, dy 0
            // and a distance of 256, stepX is 131072, a reach of 512 px.
            int stepX = (dx << 8) / length << 9;
            int stepY = (dy << 8) / length << 9;
            int hitId = this.sweepPath(originX, originY, originX + stepX, originY + stepY, hitActors);
            this.traceY += 13568;
            // A result of -2 means the sweep hit nothing, so nothing is drawn. A blocked sweep
            // (-1) or an actor hit is drawn when the colour is not negative, as five lines fanned
            // up to 2 px at the far end plus one offset copy.
            if (hitId != -2 && color >= 0) {
                MenuRenderer.mark(color, originX >> 8, originY >> 8, this.traceX >> 8, this.traceY >> 8);
                MenuRenderer.mark(color, originX >> 8, originY >> 8, (this.traceX >> 8) - 1, (this.traceY >> 8) - 1);
                MenuRenderer.mark(color, originX >> 8, originY >> 8, (this.traceX >> 8) + 1, (this.traceY >> 8) + 1);
                MenuRenderer.mark(color, originX >> 8, originY >> 8, (this.traceX >> 8) - 2, (this.traceY >> 8) - 2);
                MenuRenderer.mark(color, originX >> 8, originY >> 8, (this.traceX >> 8) + 2, (this.traceY >> 8) + 2);
                if (stepX == 0) {
                    MenuRenderer.mark(color, originX - 1 >> 8, originY >> 8, this.traceX - 1 >> 8, this.traceY >> 8);
                } else if (stepY == 0) {
                    MenuRenderer.mark(color, originX >> 8, originY - 1 >> 8, this.traceX >> 8, this.traceY - 1 >> 8);
                } else {
                    MenuRenderer.mark(color, originX - 1 >> 8, originY - 1 >> 8, this.traceX - 1 >> 8, this.traceY - 1 >> 8);
                }
            }

            // A non-negative id is mapped through actorSlots to the actor array. Results -1 and -2
            // give null.
            return hitId >= 0 ? GameCanvas.actors[GameCanvas.actorSlots[hitId]] : null;
        }
    }

    /**
     * The number of samples is the longer axis span in px divided by 2, so a 512 px reach takes
     * 256 samples 2 px apart. It returns -1 when blocked, an actor id on a hit, or -2 when every
     * sample passes. A span under 2 px takes no samples and leaves traceX and traceY at the start.
     */
    public final int sweepPath(int fromX, int fromY, int toX, int toY, boolean hitActors) {
        int stepX = 0;
        int stepY = 0;
        int lastTileX = -1;
        int lastTileY = -1;
        int result = -2;
        int steps = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) / 2 >> 8;
        if (steps > 0) {
            stepX = (toX - fromX) / steps;
            stepY = (toY - fromY) / steps;
        }

        for (int step = 0; step < steps; ++step) {
            int tileX = (fromX >> 8) / 16;
            int tileY = (fromY >> 8) / 16;
            // Tiles are 16 px, so the map and view tests run only when the sample enters a new
            // tile. The view is 240 by 320 px from Camera.x and Camera.y, and touching its
            // edge counts as blocked.
            if (tileX != lastTileX || tileY != lastTileY) {
                if (GameCanvas.map.layer.tileAt(tileX, tileY) >= 10 || fromX >> 8 <= Camera.x || fromX >> 8 >= Camera.x + Camera.WIDTH || fromY >> 8 <= Camera.y || fromY >> 8 >= Camera.y + Camera.HEIGHT) {
                    result = -1;
                    break;
                }

                lastTileX = tileX;
                lastTileY = tileY;
            }

            if (hitActors) {
                // Actors are tested at every sample, not only on a new tile, in list order from
                // firstActor. The first whose sprite box contains the sample wins, with the bottom
                // edge widened by one pixel. Actors without a sprite and this actor are skipped.
                for (int slot = GameCanvas.firstActor; slot >= 0; slot = GameCanvas.nextActor[slot]) {
                    Actor other;
                    if ((other = GameCanvas.actors[slot]).sprite != null && other != this && fromX >= other.posX + (other.sprite.bounds[0] << 8) && fromX <= other.posX + (other.sprite.bounds[2] << 8) && fromY >= other.posY + (other.sprite.bounds[1] << 8) && fromY <= other.posY + (other.sprite.bounds[3] + 1 << 8)) {
                        result = other.actorId;
                        this.traceX = fromX;
                        this.traceY = fromY;
                        return result;
                    }
                }
            }

            fromX += stepX;
            fromY += stepY;
        }

        this.traceX = fromX;
        this.traceY = fromY;
        return result;
    }

    /**
     * When the hero's type-1 box overlaps this actor's box, the hero takes ledgeY from posY and
     * ledgeLeft and ledgeRight from the box edges, shifted into 24.8.
     */
    public final void checkLedge() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
        }

        HeroActor hero = GameCanvas.hero;
        GameCanvas.getActorInfo(this.actorId, boxA);
        hero.getBounds(1, boxB);
        if (GraphicsUtil.intersects(boxA, boxB)) {
            hero.atLedge = true;
            hero.ledgeY = this.posY;
            hero.ledgeLeft = boxA[0] << 8;
            hero.ledgeRight = boxA[2] << 8;
        } else {
            hero.atLedge = false;
        }

    }

    /**
     * Setup takes the type-1 box height as the link length in params[3] and the full height
     * divided by it as the link count in params[1], then sets the swing angle params[0] to 64. A
     * 96 px rope with 16 px links gives 6 links. The type-1 box must have a nonzero height,
     * because params[3] is a divisor here and in drawRope.
     */
    public final void updateRope() {
        if (this.testFlag(ST_ENTERED)) {
            this.getBounds(1, boxA);
            this.params[3] = boxA[3] - boxA[1];
            GameCanvas.getActorInfo(this.actorId, boxA);
            int height = boxA[3] - boxA[1];
            this.params[1] = height / this.params[3];
            this.params[0] = 64;
            this.setFlag(ST_ENTERED);
        }

        HeroActor hero = GameCanvas.hero;
        // Flag 0x80000100 follows whether the hero is grappling while not in rope mode.
        if (hero.mode != HeroActor.M_ROPE && hero.grappling) {
            this.setFlag(0x80000100);
        } else {
            this.clearFlag(0x80000100);
        }

        // The hero attaches only with no active link, while touching this rope and in jump mode.
        // linkLen is the link count times the link length, 96 in the example above.
        if (!hero.linkActive && this.touches(hero) && hero.mode == HeroActor.M_JUMP) {
            hero.linkActive = true;
            hero.linkActorId = this.actorId;
            hero.linkFlag = this.readParam(16399) == 1;
            hero.linkLen = this.params[1] * this.params[3];
            hero.linkX = this.posX;
            hero.linkY = this.posY;
            // A re-grab less than 15 hero timer ticks after leaving rope mode keeps the previous
            // linkOffset.
            if (hero.mode != HeroActor.M_ROPE && (hero.prevMode != HeroActor.M_ROPE || hero.timer >= 15)) {
                // Parameter 16399 of 0 grabs at the full length. Otherwise the hero's top is
                // snapped down to a whole link: 40 px below posY with 16 px links gives params[2]
                // 2 and a linkOffset of 32.
                if (this.readParam(16399) == 0) {
                    hero.linkOffset = hero.linkLen;
                    return;
                }

                hero.getBounds(1, boxA);
                int offset = boxA[1] - (this.posY >> 8);
                this.params[2] = offset / this.params[3];
                hero.linkOffset = this.params[2] * this.params[3];
            }
        }

    }

    /**
     * Setup centres posX on the getActorInfo box, so 32 to 48 gives 40 px, or 10240. ladderTop and
     * ladderBottom are stored in pixels while ladderX is in 24.8.
     */
    public final void updateLadder() {
        if (this.testFlag(ST_ENTERED)) {
            GameCanvas.getActorInfo(this.actorId, boxA);
            this.posX = (boxA[2] + boxA[0]) / 2 << 8;
            this.setFlag(ST_ENTERED);
        }

        HeroActor hero = GameCanvas.hero;
        hero.getBounds(1, boxA);
        GameCanvas.getActorInfo(this.actorId, boxB);
        // A set atLadder means an earlier ladder already recorded, so the first overlapping
        // ladder wins.
        if (!hero.atLadder && GraphicsUtil.intersects(boxA, boxB)) {
            hero.atLadder = true;
            hero.ladderTop = boxB[1];
            hero.ladderBottom = boxB[3];
            hero.ladderX = this.posX;
            hero.ladderFacing = this.facing();
        }

    }

    /**
     * Setup reads the spawn settings: params[2] is the kind to spawn in mode 4, and params[4] and
     * params[3] are its values. Parameter 16400 of 1 sets both params[0], remove after the mode-4
     * animation, and params[1], call fireRing.
     */
    private void updateCrate() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
            // attributes[1] and attributes[2] both start from parameter 16399.
            this.attributes[2] = this.attributes[1] = this.readParam(16399);
            this.attributes[5] = this.readParam(16401);
            this.params[2] = this.readParam(16403);
            this.params[3] = this.readParam(16404);
            this.params[4] = this.readParam(16405);
            if (this.readParam(16400) == 1) {
                this.params[0] = 1;
            }

            if (this.readParam(16400) == 1) {
                this.params[1] = 1;
            }

            // A removed crate that enters setup again is snapped back to its start.
            if (this.hasFlag(ST_REMOVED)) {
                this.snapToStart();
            }

            this.setMode(0);
        } else {
            if (this.testFlag(ST_HIT)) {
                // A hit while attributes[1] is positive plays the hit stage, and is ignored while that
                // stage is already playing. At zero or below the actor enters mode 4.
                if (this.stage != actionTable[3][0] && this.attributes[1] > 0) {
                    this.setMode(3);
                    this.setStage(actionTable[3][0]);
                } else if (this.attributes[1] <= 0) {
                    this.setMode(4);
                    this.setStage(actionTable[4][0]);
                }

                this.setFlag(ST_HIT);
            }

            switch (this.mode) {
                case 3:
                    if (this.sprite.hasInput(MenuView.ENDED)) {
                        this.setMode(0);
                        this.setStage(actionTable[0][0]);
                    }
                    break;
                case 4:
                    // While the mode-4 stage is still playing, each tick spawns effect frame
                    // getStageSpan() + 16 through drawEffect.
                    if (this.stage == actionTable[4][0] && !this.sprite.hasInput(MenuView.ENDED)) {
                        this.drawEffect(this.getStageSpan() + 16);
                    }

                    // With params[0] of 1 the crate removes itself when the animation ends and
                    // returns before animate. Otherwise it stays in mode 4 and the ENDED input is
                    // consumed each tick.
                    if (this.params[0] == 1) {
                        if (this.sprite.hasInput(MenuView.ENDED)) {
                            this.remove(false);
                            return;
                        }
                    } else {
                        this.sprite.consume(8);
                    }

                    this.animateSpawn();
                    if (this.params[1] == 1) {
                        this.fireRing();
                    }

                    // The spawn happens once, because params[2] becomes -1 and fails the > 0 test
                    // from then on.
                    if (this.params[2] > 0) {
                        this.spawnActor(this.params[2], this.params[4], this.params[3]);
                        this.params[2] = -1;
                    }
            }
        }

        this.animate();
    }

    /**
     * Box 2 serves as an anchor. Nothing spawns when it is a single point. Otherwise the effect
     * appears at posX and posY in px plus the box's right and bottom values, with whether flag
     * 0x80000001 is set passed along.
     */
    public final void drawEffect(int effectId) {
        getBox(2, boxA);
        if (boxA[0] != boxA[2] || boxA[1] != boxA[3]) {
            GameCanvas.effects.spawnEffect(SpriteData.frames[effectId], (this.posX >> 8) + boxA[2], (this.posY >> 8) + boxA[3], this.testFlag(0x80000001), (short)2);
        }
    }

    /**
     * Spawns 1280 above this actor, 5 px in 24.8, and puts arg0 in the new actor's params[0] and
     * arg1 in its params[1]. From updateCrate, params[4] therefore becomes the new actor's
     * params[0]. Returns null when spawnAt does.
     */
    private Actor spawnActor(int kind, int arg0, int arg1) {
        Actor spawned;
        if ((spawned = Actor.spawnAt(kind, this.posX, this.posY - 1280, false)) != null) {
            spawned.params[1] = arg1;
            spawned.params[0] = arg0;
            spawned.setMode(1);
        }

        return spawned;
    }

    /**
     * Mode 0 waits for the first animation to end, then plays stage 10 + 3 × params[0], where
     * params[0] is set by spawnActor. Mode 1 pays out on overlap, but only when parameter 16399
     * was -1. Mode 2 removes the actor when its stage ends.
     */
    private void updateReward() {
        if (this.testFlag(ST_ENTERED)) {
            this.params[2] = this.readParam(16399);
            this.setFlag(ST_ENTERED);
        } else {
            switch (this.mode) {
                case 0:
                    if (this.sprite.hasInput(MenuView.ENDED)) {
                        this.setMode(1);
                        this.setStage(this.animData[1][0] + this.params[0] * 3);
                    }
                    break;
                case 1:
                    if (this.overlaps(GameCanvas.hero) && this.params[2] == -1) {
                        switch (this.stage) {
                            case 10:
                                GameCanvas.hero.attributes[38] += 500;
                                this.setStage(11);
                                break;
                            case 13:
                                GameCanvas.hero.attributes[37] += 10;
                                this.setStage(14);
                                break;
                            case 16:
                                ++GameCanvas.hero.attributes[39];
                                this.setStage(17);
                                break;
                            case 19:
                                GameCanvas.hero.attributes[38] += 1000;
                                this.setStage(20);
                                break;
                            case 22:
                                GameCanvas.hero.attributes[38] += 2000;
                                this.setStage(23);
                        }

                        // A stage outside the five cases still reaches mode 2 with no payout and
                        // no stage change, so mode 2 then waits for that stage to end.
                        this.setMode(2);
                    }
                    break;
                case 2:
                    if (this.sprite.hasInput(MenuView.ENDED)) {
                        this.remove(false);
                    }
            }

        }
    }

    /**
     * Setup picks the facing from the stage: stage 0 gives -1 and stage 2 gives +1, both with
     * animTable row entry 1, while stages 4 and 6 give 0 with entry 0. On use, the hero snaps to
     * posX and plays the lever stage, and the lever steps to stage + 1 and back when its animation
     * ends.
     */
    private void updateLever() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
            if (this.stage == 0) {
                this.params[0] = ActorData.animTable[HeroActor.M_LEVER][1];
                this.params[1] = -1;
            } else if (this.stage == 2) {
                this.params[0] = ActorData.animTable[HeroActor.M_LEVER][1];
                this.params[1] = 1;
            } else if (this.stage == 4 || this.stage == 6) {
                this.params[0] = ActorData.animTable[HeroActor.M_LEVER][0];
                this.params[1] = 0;
            }

            this.setMode(0);
        } else {
            HeroActor hero = GameCanvas.hero;
            switch (this.mode) {
                case 0:
                    if (hero.isNear(this)) {
                        hero.posX = this.posX;
                        hero.setFacing(this.params[1]);
                        // Facing 0 passes through setFacing unless flag 0x80000001 is set, which
                        // replaces it with -1.
                        if (this.params[1] == 0 && this.testFlag(0x80000001)) {
                            hero.setFacing(-1);
                        }

                        hero.setMode(HeroActor.M_LEVER);
                        hero.sprite.consume(8);
                        hero.setStage(ActorData.animTable[HeroActor.M_LEVER][3]);
                        this.setStage(this.stage + 1);
                        this.setMode(1);
                    }
                    break;
                case 1:
                    if (this.sprite.hasInput(MenuView.ENDED)) {
                        this.setStage(this.stage - 1);
                        this.setMode(0);
                    }
            }

        }
    }

    /**
     * Setup reads the linked actor id into params[0] and clears the shared waiting flag. Mode 0
     * places the linked actor at the centre of box 2, on its bottom edge when facing is -1 and its
     * top edge otherwise, then enters mode 1. A missing linked actor stops the tick after
     * Debug.check.
     */
    private void updateLift() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
            this.params[0] = this.readParam(16399);
            waiting = false;
            this.setMode(0);
        } else {
            HeroActor hero = GameCanvas.hero;
            Actor linked;
            switch (this.mode) {
                case 0:
                    if (this.stage == 0) {
                        if ((linked = findActor(this.params[0], false)) == null) {
                            Debug.check(false, "linkerActor is null");
                            return;
                        }

                        this.getBounds(2, boxA);
                        linked.posX = boxA[2] + boxA[0] << 7;
                        linked.posY = (this.facing() == -1 ? boxA[3] : boxA[1]) << 8;
                        waiting = false;
                    }

                    this.setMode(1);
                    break;
                case 1:
                    // timerCount rises every tick in mode 1 and times stage 2 below.
                    ++this.sprite.timerCount;
                    if (waiting) {
                        // Release happens when stage 4 ends: the lift returns to stage 0 and the
                        // hero is put into jump mode.
                        if (this.sprite.hasInput(MenuView.ENDED) && this.stage == 4) {
                            waiting = false;
                            this.setStage(0);
                            hero.setMode(HeroActor.M_JUMP);
                            hero.setStage(ActorData.animTable[HeroActor.M_JUMP][3]);
                            hero.sprite.consume(8);
                        }
                    } else if (hero.isNear(this)) {
                        this.getBounds(1, boxA);
                        hero.posX = (boxA[0] + boxA[2]) / 2 << 8;
                        this.sprite.consume(8);
                        this.setStage(0);
                        hero.setMode(HeroActor.M_LIFT);
                        hero.setStage(ActorData.animTable[HeroActor.M_LIFT][0]);
                        waiting = true;
                    }

                    if (waiting) {
                        // Stages other than 2 advance when their animation ends. Stage 2 advances
                        // once timerCount passes 5. Stages 2 and 3 switch the hero to animTable
                        // rows 1 and 2.
                        if (this.sprite.hasInput(MenuView.ENDED) && this.stage != 2 || this.stage == 2 && this.sprite.timerCount > 5) {
                            this.sprite.consume(8);
                            this.setStage(this.stage + 1);
                            if (this.stage == 2) {
                                hero.setStage(ActorData.animTable[HeroActor.M_LIFT][1]);
                            } else if (this.stage == 3) {
                                hero.setStage(ActorData.animTable[HeroActor.M_LIFT][2]);
                            }
                        }

                        // While riding, the hero is held one pixel above the lift's top bound with
                        // both velocities zeroed on every tick.
                        hero.posY = this.posY + (this.sprite.bounds[1] - 1 << 8);
                        hero.velX = 0;
                        hero.velY = 0;
                        if ((linked = findActor(this.params[0], false)) == null) {
                            Debug.check(false, "linkerActor is null");
                            return;
                        }

                        this.getBounds(2, boxA);
                        if (this.stage == 2 && this.sprite.timerCount > 2) {
                            // In stage 2, once timerCount passes 2, the linked actor moves by
                            // (timerCount - 7) × 10 px per tick. Values 3, 4 and 5 give -40, -30
                            // and -20 px. anchorY follows each move.
                            linked.posY += (this.sprite.timerCount - 7) * 10 << 8;
                            linked.sprite.anchorY = linked.posY >> 8;
                        } else {
                            linked.posY = (this.facing() == -1 ? boxA[3] : boxA[1]) << 8;
                            linked.sprite.anchorY = linked.posY >> 8;
                        }
                    }
                default:
            }
        }
    }

    /**
     * The angle is chosen first. While the hero swings on this rope, it copies linkSpeed and
     * derives the number of swinging links from linkOffset. After the hero lets go of this rope,
     * updateTrail runs and linkSpeed is still copied. When the hero is grappling or roping another
     * actor, the angle resets to 64.
     */
    private void drawRope(Graphics graphics) {
        if (this.sprite != null) {
            if (GameCanvas.hero.mode == HeroActor.M_ROPE && GameCanvas.hero.linkActorId == this.actorId) {
                this.params[0] = GameCanvas.hero.linkSpeed;
                this.params[2] = GameCanvas.hero.linkOffset / this.params[3];
            } else if (!GameCanvas.hero.grappling && GameCanvas.hero.mode != HeroActor.M_ROPE) {
                if (GameCanvas.hero.linkActorId == this.actorId) {
                    GameCanvas.hero.updateTrail();
                    this.params[0] = GameCanvas.hero.linkSpeed;
                }
            } else {
                this.params[0] = 64;
            }

            graphics.setColor(0x00ff00);
            int x = this.posX;
            int y = this.posY;
            int nextX = 0;
            int nextY = 0;

            // One sprite per link: links up to params[2] swing with angle params[0], the rest hang straight down.
            for (int link = 0; link <= this.params[1]; ++link) {
                if (link == 0) {
                    nextX = x;
                    nextY = y;
                } else if (link <= this.params[2]) {
                    nextX = x + GraphicsUtil.rotateX(this.params[3] << 8, this.params[0]);
                    nextY = y + GraphicsUtil.rotateY(this.params[3] << 8, this.params[0]);
                } else {
                    nextX = x;
                    nextY = y + (this.params[3] << 8);
                }

                this.sprite.setPos(nextX >> 8, nextY >> 8);
                this.sprite.draw(graphics, null);
                x = nextX;
                y = nextY;
            }

        }
    }

    /**
     * In stage 76, landing damps the fall and halves velX. A falling slide with sideways speed
     * reverses velY, divided by 3 or 4 at random, so 900 becomes -300 or -225. After 15 ticks it
     * switches to stage 77, which removes the actor 10 ticks later.
     */
    private void updateDebris() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
        } else {
            if (this.stage == 76) {
                if (this.onGround) {
                    this.dampFall();
                    this.velX /= 2;
                }

                if (this.velY > 0 && this.sliding && this.velX != 0) {
                    if (GraphicsUtil.randomInt(0, 1) == 1) {
                        this.velY /= -3;
                        this.velX /= 2;
                    } else {
                        this.velY /= -4;
                        this.velX /= 2;
                    }
                }

                if (this.countTicks(15)) {
                    this.setStage(77);
                }

                this.animate();
            } else if (this.stage == 77 && this.countTicks(10)) {
                this.remove(false);
            }

        }
    }

    /**
     * Each tick stores in Actor.nearby the actor found at this position, moves Actor.controlled
     * from the keys, advances this actor, and centres the camera on the controlled actor while it
     * is still set.
     */
    private void updateFreeLook() {
        if (this.testFlag(ST_ENTERED)) {
            this.setFlag(ST_ENTERED);
        } else {
            Actor.nearby = this.findNearbyActor();
            updateCameraInput();
            this.advance();
            if (Actor.controlled != null) {
                Camera.moveTo(Actor.controlled.posX >> 8, Actor.controlled.posY >> 8);
            }

        }
    }

    /**
     * Returns the first actor in list order, other than this one and the hero, that has flag 1 and
     * passes testFlag(0x80000008), and whose type-1 box contains this actor's pixel position.
     * Returns null if there is none.
     */
    public final Actor findNearbyActor() {
        for (int slot = GameCanvas.firstActor; slot >= 0; slot = GameCanvas.nextActor[slot]) {
            Actor other;
            if ((other = GameCanvas.actors[slot]).hasFlag(1) && other != this && other != GameCanvas.hero && other.testFlag(0x80000008)) {
                other.getBounds(1, boxB);
                if (GraphicsUtil.contains(boxB, this.posX >> 8, this.posY >> 8)) {
                    return other;
                }
            }
        }

        return null;
    }

    public static final void updateCameraInput() {
        // Each held key sets a 1280 step, 5 px. With opposite keys both held, right and down win
        // for the step while both still adjust the offset, which then cancels.
        boolean left = InputHandler.isDown(GameCanvas.K_LEFT);
        boolean right = InputHandler.isDown(GameCanvas.K_RIGHT);
        boolean up = InputHandler.isDown(GameCanvas.K_UP);
        boolean down = InputHandler.isDown(GameCanvas.K_DOWN);
        int moveX = 0;
        int moveY = 0;
        if (left) {
            moveX = -1280;
            if (camOffsetX > -2304) {
                camOffsetX -= 256;
            }
        }

        if (right) {
            moveX = 1280;
            if (camOffsetX < 2304) {
                camOffsetX += 256;
            }
        }

        if (up) {
            moveY = -1280;
            if (camOffsetY > -2304) {
                camOffsetY -= 256;
            }
        }

        if (down) {
            moveY = 1280;
            if (camOffsetY < 2304) {
                camOffsetY += 256;
            }
        }

        // Unless locked, a released axis drops its offset to zero and a held axis adds it. Holding
        // right moves 6 px on the first tick and 14 px from the ninth on.
        if (!cameraLocked) {
            if (moveX == 0) {
                camOffsetX = 0;
            } else {
                moveX += camOffsetX;
            }

            if (moveY == 0) {
                camOffsetY = 0;
            } else {
                moveY += camOffsetY;
            }
        } else {
            cameraLocked = false;
        }

        // Both steps are zero here only when no direction key is held, so the drift never mixes
        // with key movement.
        if (moveX == 0 && moveY == 0 && wanderMode == 1) {
            if (++wobbleX <= 0) {
                moveX = -256;
            } else {
                moveX = 256;
                if (wobbleX > 8) {
                    wobbleX = -8;
                }
            }

            if (++wobbleY <= 0) {
                moveY = -256;
            } else {
                moveY = 256;
                if (wobbleY > 8) {
                    wobbleY = -8;
                }
            }
        }

        Actor.controlled.posX += moveX;
        Actor.controlled.posY += moveY;
        // The position is clamped to the map layer in px. Reaching the width or height sets
        // exactly that edge, and negatives become 0.
        if (Actor.controlled.posX >> 8 >= GameCanvas.map.layer.width) {
            Actor.controlled.posX = GameCanvas.map.layer.width << 8;
        }

        if (Actor.controlled.posX >> 8 < 0) {
            Actor.controlled.posX = 0;
        }

        if (Actor.controlled.posY >> 8 >= GameCanvas.map.layer.height) {
            Actor.controlled.posY = GameCanvas.map.layer.height << 8;
        }

        if (Actor.controlled.posY >> 8 < 0) {
            Actor.controlled.posY = 0;
        }

        // Key 2048 hands control back to the hero and removes the controlled actor. The null check
        // in updateFreeLook covers this tick.
        if (InputHandler.isPressed(InputHandler.K_POUND)) {
            GameCanvas.hero.setAnimation(0, -1, true);
            GameCanvas.hero.setFlag(F_PHYSICS);
            Camera.target = null;
            InputHandler.clearKeys();
            Actor.controlled.remove(false);
            Actor.controlled = null;
        }

    }

    public final void render(Graphics graphics) {
        // Kind 32, the rope handled by updateRope, is drawn link by link instead of as one
        // sprite.
        if (ResourceTable.classIds[this.type] == 32) {
            this.drawRope(graphics);
        } else {
            super.render(graphics);
        }

    }

    /**
     * Returns savedWords as the first entry and an empty array as the second.
     */
    public final byte[][] getSaveProps() {
        return new byte[][] { savedWords, new byte[0] };
    }
}
