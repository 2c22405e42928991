package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The actor tables, physics and records of the first map, without the emulator.
 */
public class ActorRulesTest {

    @Before
    public void level() {
        GameCanvas.resourceManager.init();
        GameCanvas.resourceManager.loadTables();
        LevelData.init();
        MapLoader.getInstance().load(0, "/bin/map.bin");
        GameCanvas.map = new MapData(MapLoader.getInstance());
        AnimationLoader.load("/bin/animation.bin", AnimationLoader.animationsFor(0), ResourceTable.animations, ResourceTable.imageSets);
        GameCanvas.resourceManager.loadLevel(0);
        LevelData.loadLevel(0);
        GameCanvas.initLevel();
        GameCanvas.hero.initialize();
    }

    @Test
    public void activationKeepsTheActiveAndFreeListsWhole() {
        Actor a = GameCanvas.activateActor(4, true);
        GameCanvas.activateActor(8, true);
        GameCanvas.activateActor(9, true);
        assertNotNull(GameCanvas.deactivateActor(a.slot));
        assertNull("a refused activation takes no slot", GameCanvas.activateActor(5, false));
        boolean[] seen = new boolean[GameCanvas.MAX_ACTORS];
        int active = 0;
        for (int i = GameCanvas.firstActor, prev = -1; i >= 0; prev = i, i = GameCanvas.nextActor[i]) {
            assertEquals(prev, GameCanvas.prevActor[i]);
            assertFalse(seen[i]);
            seen[i] = true;
            active++;
            Actor actor = GameCanvas.actors[i];
            assertEquals(i, GameCanvas.actorSlots[actor.actorId]);
        }
        int free = 0;
        for (int i = GameCanvas.freeActor, prev = -1; i >= 0; prev = i, i = GameCanvas.nextActor[i]) {
            assertEquals(prev, GameCanvas.prevActor[i]);
            assertFalse(seen[i]);
            seen[i] = true;
            free++;
        }
        assertEquals(GameCanvas.MAX_ACTORS, active + free);
        assertEquals(-1, GameCanvas.actorSlots[4]);
        assertTrue(GameCanvas.actorSlots[8] >= 0 && GameCanvas.actorSlots[9] >= 0);
    }

    @Test
    public void aFallingActorLandsOnSolidTilesAndWallsStopIt() {
        Actor a = GameCanvas.activateActor(4, true);
        a.posY = 400 << 8;
        for (int i = 0; i < 40 && !a.onGround; i++) {
            a.move();
        }
        assertTrue(a.onGround);
        assertEquals("on the ground's top", 576, a.posY >> 8);
        assertEquals(0, a.velY);
        a.posX = 30 << 8;
        for (int i = 0; i < 10; i++) {
            a.velX = -4 << 8;
            a.move();
        }
        assertEquals("against the left wall", 16 + 12, a.posX >> 8);
        Actor platform = GameCanvas.activateActor(8, true);
        int y = platform.posY;
        platform.move();
        assertEquals("without record flag 0x20 nothing falls", y, platform.posY);
    }

    @Test
    public void recordWordsRoundTripThroughSetDataAndReadParam() {
        Actor a = GameCanvas.activateActor(4, true);
        Actor.setData(4, (short) 8, 321);
        assertEquals(321, a.readParam(0x4000 + 8));
        a.posX = 77 << 8;
        a.state = 5;
        assertEquals("the live value", 77, a.readParam(8));
        assertEquals(5, a.readParam(7));
        assertEquals(a.flags, a.readParam(2));
        assertEquals("parameter 0 is word 15", 2, a.readParam(16399));
    }

    @Test
    public void hpAndItemsDoNotGoBelowZero() {
        HeroActor hero = GameCanvas.hero;
        hero.attributes[37] = 0;
        hero.attributes[39] = 0;
        hero.attributes[1] = 40;
        GameCanvas.pressKey(InputHandler.K_ZERO | InputHandler.K_STAR);
        InputHandler.tick();
        hero.update();
        assertEquals(0, hero.attributes[37]);
        assertEquals(0, hero.attributes[39]);
        assertEquals(40, hero.attributes[1]);
        hero.hurt(1000);
        assertEquals(0, hero.attributes[1]);
        assertEquals(HeroActor.M_DIE, hero.mode);
    }
}
