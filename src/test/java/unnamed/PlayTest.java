/*
 * Plays the first map through Emu's key presses and waits, asserting on the game's static fields.
 * The methods run in name order, a_ to j_, and each starts from what the one before left: the
 * hero's place, the beaten enemy, the open scene. start() brings the game to play once for the
 * whole class. Hero positions are fixed point with 8 fraction bits, hence the >> 8.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playing the first map through game.CMIDlet, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Indices into map 0's actors, used with GameCanvas.actorSlots, where a negative slot means
     * the actor is asleep.
     */
    static final int ENEMY1 = 4, ENEMY2 = 30;
    static final HeroActor hero() {
        return GameCanvas.hero;
    }

    @BeforeClass
    public static void start() {
        Emu.bootToPlay();
    }

    @Test
    public void a_theHeroWalksAndJumpsAndTheCameraFollows() {
        int x = hero().posX;
        Emu.press(Emu.RIGHT);
        Emu.pause(500);
        assertEquals(HeroActor.M_WALK, hero().mode);
        Emu.release(Emu.RIGHT);
        assertTrue(hero().posX > x);
        Emu.key(Emu.UP);
        // Ground level is 576 pixels; just after UP the hero is above 570.
        assertTrue("in the air", hero().posY >> 8 < 570);
        Emu.pause(1000);
        assertEquals("back on the ground", 576, hero().posY >> 8);
        Emu.placeHero(700);
        Emu.key(Emu.RIGHT);
        Emu.pause(1000);
        // Once the walk settles, the camera sits 120 pixels, half the 240-wide view, left of the
        // hero.
        assertEquals("the camera follows the hero", (hero().posX >> 8) - 120, Camera.x);
    }

    @Test
    public void b_actorsWakeInViewAndSleepOutOfIt() {
        // At x 40, ENEMY1 is out of view and sleeps, while ENEMY2 stays awake because of its flag
        // 4.
        Emu.placeHero(40);
        assertTrue("out of view", GameCanvas.actorSlots[ENEMY1] < 0);
        assertTrue("flag 4 keeps it awake", GameCanvas.actorSlots[ENEMY2] >= 0);
        Emu.placeHero(200);
        assertTrue("in view", GameCanvas.actorSlots[ENEMY1] >= 0);
        assertTrue(GameCanvas.actors[GameCanvas.actorSlots[ENEMY1]] instanceof NpcActor);
        Emu.placeHero(40);
        Emu.pause(600);
        assertTrue("asleep again", GameCanvas.actorSlots[ENEMY1] < 0);
    }

    @Test
    public void c_shotsBeatAnEnemy() {
        Emu.placeHero(200);
        final Actor enemy = GameCanvas.actors[GameCanvas.actorSlots[ENEMY1]];
        // attributes[1] is the enemy's HP; one shot takes off the hero's attributes[5].
        int hp = enemy.attributes[1];
        Emu.key(Emu.FIRE);
        assertEquals(hp - hero().attributes[5], enemy.attributes[1]);
        // Up to ten more shots, stopping once the slot empties, then a wait lets the defeat
        // finish.
        for (int i = 0; i < 10 && GameCanvas.actorSlots[ENEMY1] >= 0; i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.pause(500);
        assertEquals("beaten and gone", -1, GameCanvas.actorSlots[ENEMY1]);
        assertEquals("counted for the tally", 1, GameCanvas.bonusLimit);
        // Leaving and coming back would wake a sleeping actor, so a slot still at -1 shows the
        // beaten enemy stays gone.
        Emu.placeHero(40);
        Emu.placeHero(200);
        assertEquals("it does not come back", -1, GameCanvas.actorSlots[ENEMY1]);
    }

    @Test
    public void d_grenadesAndMedkitsAreUsedWhileThereAreAny() {
        Emu.run(new Runnable() {
            public void run() {
                // One grenade in attributes[37], one medkit in attributes[39], and HP 50, below
                // the maximum in attributes[2].
                hero().attributes[37] = 1;
                hero().attributes[39] = 1;
                hero().attributes[1] = 50;
            }
        });
        Emu.key('0');
        assertEquals(0, hero().attributes[37]);
        // A second '0' with no grenades left must leave the count at zero.
        Emu.key('0');
        assertEquals("none left", 0, hero().attributes[37]);
        Emu.key('*');
        assertEquals(hero().attributes[2], hero().attributes[1]);
        assertEquals(0, hero().attributes[39]);
        Emu.run(new Runnable() {
            public void run() {
                hero().attributes[1] = 50;
            }
        });
        Emu.key('*');
        assertEquals("no medkit, no healing", 50, hero().attributes[1]);
    }

    @Test
    public void e_theAttributesScreenOpensWithTheLeftSoftKey() {
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitScene(GameCanvas.SCR_ATTRS, 1000);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScene(GameCanvas.SCR_INTRO, 1000);
    }

    /**
     * Opens the pause menu, presses DOWN until menuIndex reaches item, then fires it.
     */
    private static void pauseMenu(int item) {
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScene(GameCanvas.SCR_PAUSE, 1000);
        while (GameCanvas.menuIndex != item) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
    }

    @Test
    public void f_thePauseMenuKeepsPausedTimeOutOfPlay() {
        final int x = hero().posX;
        // playTime is read before a second of pausing; after resuming it must have grown by at
        // least that second.
        long start = GameCanvas.playTime;
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScene(GameCanvas.SCR_PAUSE, 1000);
        Emu.press(Emu.LEFT);
        Emu.pause(1000);
        Emu.release(Emu.LEFT);
        assertEquals("the map stands still", x, hero().posX);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScene(GameCanvas.SCR_INTRO, 1000);
        assertTrue("the paused time is added", GameCanvas.playTime - start >= 1000);
        // Pause items 1, 2, 4 and 0 lead to help, sound options, exit confirmation and resume;
        // FIRE on the confirmation returns to the pause menu.
        pauseMenu(1);
        Emu.waitScene(GameCanvas.SCR_HELP, 1000);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScene(GameCanvas.SCR_PAUSE, 1000);
        Emu.key(Emu.SOFT_RIGHT);
        pauseMenu(2);
        Emu.waitScene(GameCanvas.SCR_SOUND_OPTION, 1000);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_PAUSE, 1000);
        while (GameCanvas.menuIndex != 4) {
            Emu.key(Emu.DOWN);
        }
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_CONFIRM_EXIT, 1000);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_PAUSE, 1000);
        while (GameCanvas.menuIndex != 0) {
            Emu.key(Emu.UP);
        }
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_INTRO, 1000);
    }

    @Test
    public void g_anInterruptionPausesUntilTheRightSoftKey() {
        Emu.run(new Runnable() {
            public void run() {
                // hideNotify with sound on pauses play; after resuming, SoundManager.enabled is
                // still true.
                SoundManager.enabled = true;
                ((GameCanvas) Emu.current()).hideNotify();
            }
        });
        assertTrue(GameCanvas.paused);
        int x = hero().posX;
        Emu.press(Emu.RIGHT);
        Emu.pause(300);
        Emu.release(Emu.RIGHT);
        assertEquals("nothing moves", x, hero().posX);
        // FIRE leaves play paused; only the right soft key resumes it, and that may take some
        // frames, hence the wait.
        Emu.key(Emu.FIRE);
        assertTrue(GameCanvas.paused);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitFor("play to resume", 5000, new Emu.Condition() {
            public boolean holds() {
                return !GameCanvas.paused;
            }
        });
        assertTrue(SoundManager.enabled);
        Emu.press(Emu.RIGHT);
        Emu.pause(300);
        Emu.release(Emu.RIGHT);
        assertTrue("play goes on", hero().posX > x);
    }

    @Test
    public void h_enemiesHurtTheHeroToDeathAndYesPlaysOn() {
        Emu.run(new Runnable() {
            public void run() {
                // Score 700 in attributes[38] and HP 15; at x 2440 the enemies bring HP to 0.
                hero().attributes[38] = 700;
                hero().attributes[1] = 15;
            }
        });
        Emu.placeHero(2440);
        Emu.waitScene(GameCanvas.SCR_DEATH, 10000);
        assertEquals(0, hero().attributes[1]);
        assertTrue("你已经死亡。", GameCanvas.deathTimer > 0);
        // The first FIRE ends the death message timer and shows the question; the left soft key
        // answers yes and reloads map 0 with full HP and the score kept.
        Emu.key(Emu.FIRE);
        assertEquals("then the question", 0, GameCanvas.deathTimer);
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitScene(GameCanvas.SCR_INTRO, 20000);
        assertEquals(0, GameCanvas.currentMap);
        assertEquals("full HP", hero().attributes[2], hero().attributes[1]);
        assertEquals("the score is kept", 700, hero().attributes[38]);
    }

    @Test
    public void i_noAfterDeathReturnsToTheTitle() {
        Emu.run(new Runnable() {
            public void run() {
                hero().hurt(1000);
            }
        });
        Emu.waitScene(GameCanvas.SCR_DEATH, 5000);
        Emu.key(Emu.FIRE);
        // FIRE skips the message, then the right soft key answers no and returns to the title
        // menu.
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScene(GameCanvas.SCR_SPLASH, 1000);
    }

    @Test
    public void j_returnToTheMainMenuDropsTheLevel() {
        // FIRE on the title menu's current item starts a level, and FIRE is pressed while the
        // switch-level scene lasts, at most 100 times.
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_SWITCH_LEVEL, 1000);
        for (int i = 0; i < 100 && GameCanvas.sceneId == GameCanvas.SCR_SWITCH_LEVEL; i++) {
            Emu.key(Emu.FIRE);
        }
        Emu.waitScene(GameCanvas.SCR_INTRO, 20000);
        // Pause item 3 raises the exit question; the right soft key cancels it back to the pause
        // menu. Then FIRE and the left soft key leave to the title, where actorData is null
        // because the level was dropped.
        pauseMenu(3);
        assertTrue(GameCanvas.confirmExit);
        Emu.key(Emu.SOFT_RIGHT);
        assertFalse("soft right cancels", GameCanvas.confirmExit);
        assertEquals(GameCanvas.SCR_PAUSE, GameCanvas.sceneId);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.SOFT_LEFT);
        Emu.waitScene(GameCanvas.SCR_SPLASH, 1000);
        assertNull(ResourceTable.actorData);
    }
}
