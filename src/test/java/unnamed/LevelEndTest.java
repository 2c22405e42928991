/*
 * Emulator tests run in name order against one booted game, each continuing from where the last
 * left the hero. They clear the first map and its tally, go back and find its actors as left, use
 * the second map's free look and view-holding trigger, beat the boss and win, then continue from
 * the save after a restart. A failing step leaves later tests starting from the wrong place.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import game.CMIDlet;

/**
 * The map switches, their kept states, the boss, the win and the save, through game.CMIDlet in
 * order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelEndTest {

    static final int CRATE = 17, CARRIER = 20, ENEMY2 = 30, ENEMY3 = 31, BOSS = 4;

    static HeroActor hero() {
        return GameCanvas.hero;
    }

    static void waitFor(String what, Emu.Condition c) {
        Emu.waitFor(what, 10000, c);
    }

    @BeforeClass
    public static void start() {
        Emu.bootToPlay();
    }

    /**
     * Presses FIRE up to 40 times while the actor is still found, then waits up to 10 s for it to
     * be gone; the caller places the hero first.
     */
    static void fireAt(final int id) {
        for (int i = 0; i < 40 && Emu.actor(id) != null; i++) {
            Emu.key(Emu.FIRE);
        }
        waitFor("actor " + id + " beaten", new Emu.Condition() {
            public boolean holds() {
                return Emu.actor(id) == null;
            }
        });
    }

    /**
     * Places the hero and presses the key, then releases it once sceneId is SCR_GAME and that
     * frame has finished. Callers then wait for the scenes the exit starts.
     */
    static void walkInto(int x, int key) {
        Emu.placeHero(x);
        Emu.press(key);
        Emu.waitScene(GameCanvas.SCR_GAME, 5000);
        Emu.release(key);
    }

    @Test
    public void a_theExitTalliesTheKillsThenLoadsTheSecondMap() {
        Emu.placeHero(CRATE_X - 40);
        fireAt(CRATE);
        // The carrier is ridden to its end at 1112, so test b can check it is still there after
        // the map switch.
        Emu.placeHero(984, 560);
        waitFor("the carrier at its end", new Emu.Condition() {
            public boolean holds() {
                return Emu.actor(CARRIER).posX >> 8 >= 1112;
            }
        });
        Emu.placeHero(2380);
        fireAt(ENEMY2);
        fireAt(ENEMY3);
        // bonusLimit is 2 after the two enemies, and the tally's first key brings killCount to it.
        assertEquals(2, GameCanvas.bonusLimit);
        // A known score of 100 makes the booking visible: 2 kills x 100 added gives 300.
        hero().attributes[38] = 100;
        walkInto(2780, Emu.RIGHT);
        waitFor("the tally", new Emu.Condition() {
            public boolean holds() {
                return GameCanvas.bonusMode;
            }
        });
        Emu.key(Emu.FIRE);
        assertEquals("the first key completes the count", 2, GameCanvas.killCount);
        assertEquals(100, hero().attributes[38]);
        Emu.key(Emu.FIRE);
        assertEquals("the second books kills x 100", 300, hero().attributes[38]);
        Emu.waitScene(GameCanvas.SCR_LOADING, 3000);
        Emu.waitScene(GameCanvas.SCR_INTRO, 20000);
        assertEquals(1, GameCanvas.currentMap);
        assertEquals("where the script puts the hero", 60, hero().posX >> 8);
        assertTrue(SaveStore.hasSave());
    }

    static final int CRATE_X = 740;

    @Test
    public void b_backOnTheFirstMapItsActorsAreAsLeft() {
        walkInto(60, Emu.LEFT);
        Emu.waitScene(GameCanvas.SCR_INTRO, 20000);
        assertEquals(0, GameCanvas.currentMap);
        assertEquals(2760, hero().posX >> 8);
        assertEquals("facing left", -1, hero().facing());
        assertNull("beaten enemies stay beaten", Emu.actor(ENEMY2));
        assertNull(Emu.actor(ENEMY3));
        assertNull("the broken crate stays broken", Emu.actor(CRATE));
        assertEquals("the carrier where it was left", 1112, Emu.actor(CARRIER).posX >> 8, 2);
        assertEquals("flags of type 2 are cleared on load", 0, LevelData.flagValues[4]);
    }

    @Test
    public void c_onTheSecondMapFreeLookWorksAndTheTrackingTriggerHoldsTheView() {
        walkInto(2780, Emu.RIGHT);
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_INTRO, 20000);
        assertEquals(1, GameCanvas.currentMap);
        // '#' turns free look on, giving Actor.controlled a cursor, and pressing it again gives
        // control back.
        Emu.key('#');
        assertNotNull("the cursor", Actor.controlled);
        Emu.key('#');
        assertNull(Actor.controlled);
        Emu.placeHero(760);
        Emu.press(Emu.RIGHT);
        waitFor("the hero in the box", new Emu.Condition() {
            public boolean holds() {
                return hero().posX >> 8 >= 850;
            }
        });
        // While the hero is in the trigger's box, the view's left edge is held at the trigger's x
        // 880 minus half the 240 px screen width, which is 760.
        assertEquals("the view centred on the trigger's x", 880 - 120, Camera.x);
        waitFor("the hero at its far side", new Emu.Condition() {
            public boolean holds() {
                return hero().posX >> 8 >= 940;
            }
        });
        assertEquals("held", 880 - 120, Camera.x);
        waitFor("the view following him again", new Emu.Condition() {
            public boolean holds() {
                return Camera.x > 880 - 120;
            }
        });
        Emu.release(Emu.RIGHT);
    }

    @Test
    public void d_theBossShowsItsHealthAndBeatingItWins() {
        // The boss is focusIndex after the second map loads. Standing at 1120 puts it in view, so
        // SceneEffects draws its red bar; the pixel at 45,38 lies inside that fill, which starts
        // at 40,36 and is 5 px high.
        assertEquals(BOSS, GameCanvas.focusIndex);
        Emu.placeHero(1120);
        Emu.pause(300);
        assertEquals("the boss's health bar", 0xff0000, Emu.pixel(45, 38));
        fireAt(BOSS);
        waitFor("the tally", new Emu.Condition() {
            public boolean holds() {
                return GameCanvas.bonusMode;
            }
        });
        Emu.key(Emu.FIRE);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_WIN, 3000);
        Emu.key(Emu.SOFT_RIGHT);
        Emu.waitScene(GameCanvas.SCR_SPLASH, 2000);
    }

    @Test
    public void e_continueAfterARestartLoadsTheSavedMapScoreAndItems() {
        // UP then FIRE on the title menu leads to SCR_CONFIRM_EXIT, and UP then FIRE again ends
        // the MIDlet.
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_CONFIRM_EXIT, 2000);
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        waitFor("the MIDlet to end", new Emu.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof CMIDlet);
            }
        });
        // GameCanvas.hero is static and still set, so its score and grenades are zeroed to show
        // the continue loads them from the save.
        hero().attributes[38] = 0;
        hero().attributes[37] = 0;
        Emu.restartToTitle();
        // If the splash is still up, a key dismisses it before the menu is used.
        if (((Boolean) Emu.get("splashActive")).booleanValue()) {
            Emu.key('1');
        }
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_INTRO, 20000);
        assertEquals(1, GameCanvas.currentMap);
        assertEquals("the hero at the map's start", 40, hero().posX >> 8);
        assertEquals("the score as saved", 300, hero().attributes[38]);
        assertEquals("the grenades as saved", 3, hero().attributes[37]);
    }
}
