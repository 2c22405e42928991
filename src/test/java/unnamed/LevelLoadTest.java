/*
 * Emulator tests run in name order from the title. A new game goes through both story stages into
 * the first map; then a direct switch to map 1 checks which animations and image sets are released
 * or kept, and that a save is written. MAP0_ONLY, SHARED and BOSS are animation indexes, grouped
 * as these assertions expect them for the two maps.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * New game and a map switch, played through game.CMIDlet in that order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelLoadTest {

    static final int[] MAP0_ONLY = {3, 4, 5, 6, 7, 8, 9, 11, 15, 18};
    static final int[] SHARED = {0, 1, 2, 10, 12, 13, 16, 17};
    static final int BOSS = 14;

    @BeforeClass
    public static void start() {
        Emu.bootToTitle();
        // A key at the title before the tests start; test a's first FIRE then leads to
        // SCR_SWITCH_LEVEL.
        Emu.key(Emu.FIRE);
    }

    static void waitForPlay() {
        Emu.waitScene(GameCanvas.SCR_LOADING, 3000);
        assertNotNull("a tip shows while loading", GameCanvas.textLines);
        Emu.waitScene(GameCanvas.SCR_INTRO, 20000);
    }

    @Test
    public void a_newGameTellsTheStoryThenLoadsTheFirstMap() {
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_SWITCH_LEVEL, 2000);
        assertEquals(GameCanvas.STAGE_INTRO, GameCanvas.storyStage);
        // FIRE is pressed until the first story stage ends, at most 60 times, then until the scene
        // leaves SCR_SWITCH_LEVEL.
        for (int i = 0; i < 60 && GameCanvas.storyStage == GameCanvas.STAGE_INTRO; i++) {
            Emu.key(Emu.FIRE);
        }
        assertEquals("the second story", GameCanvas.STAGE_STORY, GameCanvas.storyStage);
        for (int i = 0; i < 60 && GameCanvas.sceneId == GameCanvas.SCR_SWITCH_LEVEL; i++) {
            Emu.key(Emu.FIRE);
        }
        waitForPlay();
        assertEquals(0, GameCanvas.currentMap);
        assertSame(GameCanvas.hero, GameCanvas.actors[0]);
        assertEquals("the hero at its start", 40, GameCanvas.hero.posX >> 8);
        assertEquals(576, GameCanvas.hero.posY >> 8);
        assertEquals(100, GameCanvas.hero.attributes[1]);
        // With the hero at x 40 on a map whose bottom is 640, the camera's centring is clamped: x
        // to 0 at the left edge and y to 640 - 320 for the 320 px screen.
        assertEquals("the camera on the hero, held at the map's left edge", 0, Camera.x);
        assertEquals("and at its bottom", 640 - 320, Camera.y);
        for (int i = 0; i < MAP0_ONLY.length; i++) {
            assertNotNull(ResourceTable.animations[MAP0_ONLY[i]]);
        }
        assertNull(ResourceTable.animations[BOSS]);
        assertNotNull(ResourceTable.imageSets[0].image);
        assertFalse(SaveStore.hasSave());
    }

    @Test
    public void b_loadingAnotherMapReleasesOnlyThePreviousMapsOwnAnimations() {
        // saveAndStartLevel runs on the display's serial queue, between frames; waitForPlay then
        // waits through loading to the intro.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                GameCanvas.saveAndStartLevel(1, 60, 576, 1, false);
            }
        });
        waitForPlay();
        assertEquals(1, GameCanvas.currentMap);
        assertEquals(60, GameCanvas.hero.posX >> 8);
        for (int i = 0; i < MAP0_ONLY.length; i++) {
            assertNull(ResourceTable.animations[MAP0_ONLY[i]]);
            assertNull(ResourceTable.imageSets[MAP0_ONLY[i]]);
        }
        for (int i = 0; i < SHARED.length; i++) {
            assertNotNull(ResourceTable.animations[SHARED[i]]);
        }
        assertNotNull(ResourceTable.animations[BOSS]);
        assertNotNull(ResourceTable.imageSets[BOSS].image);
        assertTrue("a map other than map 0 is saved", SaveStore.hasSave());
    }

}
