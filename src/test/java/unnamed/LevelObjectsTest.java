/*
 * Emulator tests that meet the first map's level objects one by one, in name order, on one booted
 * game. Each places the hero with Emu.placeHero and drives keys, then mostly waits for an object's
 * stage or mode or for the hero's position. Phases are timed in ticks of Actor.globalCounter
 * rather than wall time, and waits give up after 8 s. The ids are the objects' actor ids in that
 * map, and state carries over from one test to the next.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Each kind of level object of the first map, met by the hero, through game.CMIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelObjectsTest {

    static final int TIMED_PLATFORM = 12, CRATE1 = 13, CRATE_DEBRIS = 14, CRATE2 = 15, CRATE3 = 16, CRATE4 = 17,
            SPRING = 18, CRATE5 = 19, CARRIER = 20, CRUMBLE = 21, SWEEP = 22, FIXED_BEAM = 23, ROPE = 26, LEVER = 27,
            LIFT = 29, ENEMY2 = 30, ENEMY3 = 31, CAMLOCK = 32;

    static HeroActor hero() {
        return GameCanvas.hero;
    }

    static void waitFor(String what, Emu.Condition c) {
        Emu.waitFor(what, 8000, c);
    }

    /** The tick of play (Actor.globalCounter) at which the condition is seen to hold. */
    static int tickWhen(String what, Emu.Condition c) {
        waitFor(what, c);
        return Actor.globalCounter;
    }

    static Emu.Condition inMode(final Actor actor, final int mode) {
        return new Emu.Condition() {
            public boolean holds() {
                return actor.mode == mode;
            }
        };
    }

    @BeforeClass
    public static void start() {
        Emu.bootToPlay();
    }

    @Test
    public void a_theTimedPlatformCarriesTheHeroUpAndDown() {
        // Placed at 396, 300, the hero is waited for until his focusActor is the platform.
        Emu.placeHero(396, 300);
        final Actor platform = Emu.actor(TIMED_PLATFORM);
        waitFor("the hero on the platform", new Emu.Condition() {
            public boolean holds() {
                return hero().focusActor == platform;
            }
        });
        final int y = platform.posY;
        waitFor("the platform to move", new Emu.Condition() {
            public boolean holds() {
                return platform.posY != y;
            }
        });
        Emu.pause(200);
        assertSame(platform, hero().focusActor);
        assertEquals("the hero rides its top", (platform.posY >> 8) - 12, hero().posY >> 8, 4);
        // Mode 0 marks the stop at a bound and mode 1 the next leg. The lower bound is 164 below
        // 396, so y 560, and the wait between is 20 ticks.
        int stop = tickWhen("the platform at its bound", inMode(platform, 0));
        assertEquals("its lower bound, 164 below", 396 + 164, platform.posY >> 8);
        assertEquals("it waits 20 ticks there", 20, tickWhen("the next leg", inMode(platform, 1)) - stop, 2);
    }

    @Test
    public void b_theCarrierMovesOnlyWhileStoodOn() {
        final Actor carrier = Emu.actor(CARRIER);
        // Half a second without the hero on it shows the carrier has not moved from 984.
        Emu.pause(500);
        assertEquals(984, carrier.posX >> 8);
        Emu.placeHero(984, 560);
        waitFor("the carrier to reach its end", new Emu.Condition() {
            public boolean holds() {
                return carrier.posX >> 8 >= 1112;
            }
        });
        assertEquals("the hero goes with it", carrier.posX >> 8, hero().posX >> 8, 4);
    }

    @Test
    public void c_theCrumblingFloorHoldsThenBreaksAndOpens() {
        assertEquals(10, GameCanvas.map.layer.tileAt(79, 36));
        Emu.placeHero(1230);
        Emu.press(Emu.RIGHT);
        // The touch tick is when the hero reaches x 1244 walking right from 1230. The floor must
        // switch to mode 1 about 15 ticks later, while he is still at y 576.
        int touch = tickWhen("the hero at its edge", new Emu.Condition() {
            public boolean holds() {
                return hero().posX >> 8 >= 1244;
            }
        });
        Emu.pause(300);
        Emu.release(Emu.RIGHT);
        Actor floor = Emu.actor(CRUMBLE);
        assertEquals("it holds for 15 ticks", 15, tickWhen("it gives", inMode(floor, 1)) - touch, 2);
        assertEquals("it holds", 576, hero().posY >> 8);
        waitFor("the floor to break", new Emu.Condition() {
            public boolean holds() {
                return GameCanvas.map.layer.tileAt(79, 36) == 0;
            }
        });
        Emu.pause(600);
        // After the tile at 79, 36 turns from 10 to 0 he drops into the pit, to y 624.
        assertEquals("the hero fell into the pit", 624, hero().posY >> 8);
    }

    @Test
    public void d_theSpringLaunchesTheHeroOntoItsFloor() {
        Emu.placeHero(740);
        Emu.press(Emu.RIGHT);
        waitFor("the launch", new Emu.Condition() {
            public boolean holds() {
                // y under 450 after walking right from 740 means the spring has launched him, and
                // its stage is 1 then.
                return hero().posY >> 8 < 450;
            }
        });
        assertEquals(1, Emu.actor(SPRING).stage);
        waitFor("the landing", new Emu.Condition() {
            public boolean holds() {
                return hero().onGround;
            }
        });
        Emu.release(Emu.RIGHT);
        Emu.pause(300);
        assertEquals("standing on the floor above", 384, hero().posY >> 8);
        assertTrue(hero().posX >> 8 > 800);
    }

    @Test
    public void e_theBeamsStopAtWallsAndTheFixedOneFlickersWhileOn() {
        Emu.placeHero(1450);
        // The fixed beam's stage 1 is off and 3 is on; the on tick and the next off tick give the
        // length of the on phase.
        final Actor beam = Emu.actor(FIXED_BEAM);
        waitFor("the beam off", new Emu.Condition() {
            public boolean holds() {
                return beam.stage == 1;
            }
        });
        int on = tickWhen("the beam on", new Emu.Condition() {
            public boolean holds() {
                return beam.stage == 3;
            }
        });
        // ticks of the on phase in which it shows red 20 px from its start, and in which it does not
        final int[] seen = {0, 0, on};
        int off = tickWhen("the beam off again", new Emu.Condition() {
            public boolean holds() {
                int tick = Actor.globalCounter;
                // Each new tick of the on phase is sampled once, with seen[2] holding the last
                // tick checked. A red pixel in rows 520 to 535 at x 1520, turned to screen
                // coordinates by subtracting Camera.x and Camera.y, counts that tick in seen[0],
                // otherwise it counts in seen[1].
                if (beam.stage == 3 && tick != seen[2]) {
                    seen[2] = tick;
                    boolean red = false;
                    for (int y = 520; y < 536; y++) {
                        red |= Emu.pixel(1520 - Camera.x, y - Camera.y) == 0xff0000;
                    }
                    seen[red ? 0 : 1]++;
                }
                return beam.stage == 1;
            }
        });
        assertEquals("on for 30 ticks", 30, off - on, 2);
        // At least 8 of each in about 30 on ticks shows the beam is drawn on alternate ticks,
        // neither always nor never.
        assertTrue("drawn on alternate ticks: " + seen[0] + " on, " + seen[1] + " off", seen[0] >= 8 && seen[1] >= 8);
        waitFor("the fixed beam to reach the wall at 1600", new Emu.Condition() {
            public boolean holds() {
                // traceX is in the same fixed point, so >> 8 gives the pixel where the beam ends,
                // which must be within 40 px before 1600.
                int end = ((LinkedActor) Emu.actor(FIXED_BEAM)).traceX >> 8;
                return end > 1560 && end <= 1600;
            }
        });
        LinkedActor sweep = (LinkedActor) Emu.actor(SWEEP);
        // 53 is subtracted from the sweeping beam's traceY before comparing it with the ground,
        // and the result must fall in the 16 px from 576.
        int sweepEnd = (sweep.traceY >> 8) - 53;
        assertTrue("stopped by the ground: " + sweepEnd, sweepEnd >= 576 && sweepEnd < 592);
        assertEquals("the hero in its path stopped it once, which ends its hit test", 0, sweep.params[10]);
    }

    @Test
    public void f_aJumpToTheLedgePullsTheHeroOntoTheWall() {
        Emu.placeHero(1550);
        Emu.press(Emu.RIGHT);
        waitFor("the wall", new Emu.Condition() {
            public boolean holds() {
                // At x 1586 the hero is against the wall. UP starts the ledge pull, M_LEDGE, and
                // RIGHT stays held so that he walks on along the wall's top at 448.
                return hero().posX >> 8 >= 1586;
            }
        });
        Emu.key(Emu.UP);
        waitFor("the pull", inMode(hero(), HeroActor.M_LEDGE));
        waitFor("its end", new Emu.Condition() {
            public boolean holds() {
                return hero().mode != HeroActor.M_LEDGE;
            }
        });
        Emu.pause(300);
        Emu.release(Emu.RIGHT);
        Emu.pause(300);
        assertEquals("on the wall's top", 448, hero().posY >> 8);
        assertTrue("and walked on along it", hero().posX >> 8 > 1612);
    }

    /**
     * Counts active actors whose actorId is negative and whose type maps to classId through
     * ResourceTable.classIds; test g uses 34 for rewards and test h uses 68 for debris.
     */
    static int spawned(int classId) {
        int n = 0;
        for (int i = GameCanvas.firstActor; i >= 0; i = GameCanvas.nextActor[i]) {
            Actor a = GameCanvas.actors[i];
            n += a.actorId < 0 && ResourceTable.classIds[a.type] == classId ? 1 : 0;
        }
        return n;
    }

    @Test
    public void g_cratesBreakAndEachRewardCountsOnce() {
        // Each row holds the crate id, its x and y, the hero attribute its reward adds to, and the
        // amount: for CRATE1, 500 is added to attribute 38.
        int[][] crates = {{CRATE1, 500, 384, 38, 500}, {CRATE2, 660, 576, 37, 10}, {CRATE3, 700, 576, 39, 1},
                {CRATE4, 740, 576, 38, 1000}, {CRATE5, 900, 384, 38, 2000}};
        for (int i = 0; i < crates.length; i++) {
            final int[] c = crates[i];
            int before = hero().attributes[c[3]];
            // The hero stands 30 px to the crate's left. The first FIRE hits it to stage 2, and
            // the second breaks it and leaves one reward.
            Emu.placeHero(c[1] - 30, c[2]);
            Emu.key(Emu.FIRE);
            assertEquals("a hit", 2, Emu.actor(c[0]).stage);
            Emu.key(Emu.FIRE);
            waitFor("the crate to break", new Emu.Condition() {
                public boolean holds() {
                    return Emu.actor(c[0]) == null;
                }
            });
            assertEquals("its reward", 1, spawned(34));
            // Standing on the crate's spot for 1.2 s collects the reward: the attribute grows by
            // exactly the amount, once, and no reward remains.
            Emu.placeHero(c[1], c[2]);
            Emu.pause(1200);
            assertEquals(before + c[4], hero().attributes[c[3]]);
            assertEquals("gone", 0, spawned(34));
        }
    }

    @Test
    public void h_debrisFallsAndGoes() {
        // Two FIREs from x 590 lead to one debris actor of class 68, which later goes away.
        Emu.placeHero(590);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        waitFor("the debris", new Emu.Condition() {
            public boolean holds() {
                return spawned(68) == 1;
            }
        });
        waitFor("the debris to go", new Emu.Condition() {
            public boolean holds() {
                return spawned(68) == 0;
            }
        });
    }

    @Test
    public void i_theLadderIsClimbedUpAndDown() {
        Emu.placeHero(1728);
        Emu.press(Emu.UP);
        waitFor("the top", new Emu.Condition() {
            public boolean holds() {
                // The top counts as reached at y 384 or above once the hero has left M_CLIMB; the
                // way down ends at y 576 in M_IDLE.
                return hero().posY >> 8 <= 384 && hero().mode != HeroActor.M_CLIMB;
            }
        });
        Emu.pause(300);
        assertEquals("on the floor above", 384, hero().posY >> 8);
        Emu.release(Emu.UP);
        Emu.press(Emu.DOWN);
        waitFor("the bottom", new Emu.Condition() {
            public boolean holds() {
                return hero().posY >> 8 == 576 && hero().mode == HeroActor.M_IDLE;
            }
        });
        Emu.release(Emu.DOWN);
    }

    @Test
    public void j_theRopeIsClimbedAndSwungAcrossThePit() {
        Emu.placeHero(1965);
        Emu.press(Emu.RIGHT);
        Emu.key(Emu.UP);
        waitFor("the grab", new Emu.Condition() {
            public boolean holds() {
                return hero().mode == HeroActor.M_ROPE;
            }
        });
        Emu.release(Emu.RIGHT);
        int offset = hero().linkOffset;
        Emu.hold(Emu.UP, 400);
        assertTrue("climbed up", hero().linkOffset < offset);
        offset = hero().linkOffset;
        Emu.hold(Emu.DOWN, 500);
        assertTrue("and down", hero().linkOffset > offset);
        Emu.press(Emu.RIGHT);
        // The waits follow linkSpeed as the test reads it: at 28 or below the swing is at its
        // right end, above 64 it is back on the left, and a value falling to 52 or below means it
        // swings up to the right, when FIRE lets go.
        waitFor("the swing to build to its right end", new Emu.Condition() {
            public boolean holds() {
                return hero().linkSpeed <= 28;
            }
        });
        waitFor("the swing back on the left", new Emu.Condition() {
            public boolean holds() {
                return hero().linkSpeed > 64;
            }
        });
        final int[] last = {hero().linkSpeed};
        waitFor("the swing going up to the right", new Emu.Condition() {
            public boolean holds() {
                boolean right = hero().linkSpeed < last[0];
                last[0] = hero().linkSpeed;
                return right && last[0] <= 52;
            }
        });
        Emu.key(Emu.FIRE);
        // FIRE sets grappling, which clears on landing, on the ground at 576 past x 2144.
        assertTrue(hero().grappling);
        waitFor("the landing", new Emu.Condition() {
            public boolean holds() {
                return !hero().grappling;
            }
        });
        Emu.release(Emu.RIGHT);
        assertEquals("on the ground", 576, hero().posY >> 8);
        assertTrue("past the pit's far edge: " + (hero().posX >> 8), hero().posX >> 8 > 2144);
    }

    @Test
    public void j_theRopeLetsTheHeroGoFreeAtThePitsLeftWall() {
        Emu.placeHero(1965);
        Emu.press(Emu.RIGHT);
        Emu.key(Emu.UP);
        waitFor("the grab", inMode(hero(), HeroActor.M_ROPE));
        Emu.release(Emu.RIGHT);
        Emu.press(Emu.LEFT);
        Emu.pause(3000);
        // After 3 s of pushing left, waits for linkSpeed to rise, which the test takes as moving
        // left, with the hero at x 2013 or less by the pit's left wall.
        final int[] last = {hero().linkSpeed};
        waitFor("the swing going left near the pit's left wall", new Emu.Condition() {
            public boolean holds() {
                boolean left = hero().linkSpeed > last[0];
                last[0] = hero().linkSpeed;
                return left && hero().posX >> 8 <= 2013;
            }
        });
        Emu.key(Emu.FIRE);
        Emu.release(Emu.LEFT);
        waitFor("the landing", new Emu.Condition() {
            public boolean holds() {
                return !hero().grappling;
            }
        });
        // Walking more than 16 px right after landing shows the hero is free, not caught at the
        // wall.
        final int x = hero().posX >> 8;
        Emu.press(Emu.RIGHT);
        waitFor("the hero to walk", new Emu.Condition() {
            public boolean holds() {
                return hero().posX >> 8 > x + 16;
            }
        });
        Emu.release(Emu.RIGHT);
    }

    @Test
    public void k_theLeverPlaysAndReturns() {
        Emu.placeHero(2190);
        // DOWN at the lever puts the hero in M_LEVER and the lever at stage 1; both then return,
        // to stage 0 and M_IDLE.
        Emu.key(Emu.DOWN);
        assertEquals(HeroActor.M_LEVER, hero().mode);
        assertEquals(1, Emu.actor(LEVER).stage);
        waitFor("the lever back", new Emu.Condition() {
            public boolean holds() {
                return Emu.actor(LEVER).stage == 0 && hero().mode == HeroActor.M_IDLE;
            }
        });
    }

    @Test
    public void l_theLiftCarriesTheHeroThroughItsStagesAndReleasesIt() {
        Emu.placeHero(2270);
        // DOWN at the lift puts the hero in M_LIFT; the lift runs to stage 3, lets him go and is
        // back at stage 0.
        Emu.key(Emu.DOWN);
        assertEquals(HeroActor.M_LIFT, hero().mode);
        waitFor("stage 3", new Emu.Condition() {
            public boolean holds() {
                return Emu.actor(LIFT).stage == 3;
            }
        });
        waitFor("the release", new Emu.Condition() {
            public boolean holds() {
                return hero().mode != HeroActor.M_LIFT;
            }
        });
        assertEquals(0, Emu.actor(LIFT).stage);
    }

    @Test
    public void m_theCameraLockHoldsUntilItsEnemiesAreBeaten() {
        Emu.placeHero(2380);
        waitFor("the lock", new Emu.Condition() {
            public boolean holds() {
                return Camera.locked;
            }
        });
        // Even with the hero at 3000, the view's left edge stays at or below 2820 - 240, so its
        // right edge stays within 2820.
        Emu.placeHero(3000);
        assertTrue("the camera stays in the box", Camera.x <= 2820 - 240);
        Emu.placeHero(2380);
        // Fires until ENEMY2's HP in attributes[1] is 0. The lock must hold while ENEMY3 stands,
        // and it ends only once ENEMY3 and the lock actor CAMLOCK are both gone.
        for (int i = 0; i < 40 && Emu.actor(ENEMY2).attributes[1] > 0; i++) {
            Emu.key(Emu.FIRE);
        }
        assertTrue("the second still stands: " + Emu.actor(ENEMY3).attributes[1], Camera.locked);
        for (int i = 0; i < 40 && Emu.actor(ENEMY3) != null; i++) {
            Emu.key(Emu.FIRE);
        }
        waitFor("the unlock", new Emu.Condition() {
            public boolean holds() {
                return !Camera.locked && Emu.actor(CAMLOCK) == null;
            }
        });
    }

    @Test
    public void n_theFreeLookMovesWithTheArrowsUntilHash() {
        Emu.placeHero(900);
        int x = hero().posX;
        // '#' makes a cursor that is both Actor.controlled and the camera's target, and RIGHT then
        // moves the cursor while the hero keeps his x. A second '#' clears both and turns the
        // hero's F_PHYSICS back on, so RIGHT walks him again.
        Emu.key('#');
        final Actor cursor = Actor.controlled;
        assertNotNull(cursor);
        assertSame(cursor, Camera.target);
        int cursorX = cursor.posX;
        Emu.hold(Emu.RIGHT, 500);
        assertTrue(cursor.posX > cursorX);
        assertEquals("the hero stands", x, hero().posX);
        Emu.key('#');
        assertNull(Actor.controlled);
        assertNull(Camera.target);
        assertTrue("the hero falls again", hero().testFlag(Actor.F_PHYSICS));
        Emu.hold(Emu.RIGHT, 300);
        assertTrue(hero().posX > x);
    }
}
