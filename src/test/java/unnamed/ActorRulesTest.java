/*
 * Unit tests that load the first map's tables, map and animations straight into the static game
 * state, without the emulator. They check actor slot bookkeeping, falling and wall contact, tick
 * counting, event timing and the saved-state round trip. level runs before each test and rebuilds
 * that state; two tests call it again themselves to start over from the shipped records. Private
 * GameCanvas methods are reached by reflection through invoke.
 */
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
        GameCanvas.resourceManager.loadTexts();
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
        // Activates three ids and deactivates the first, then walks the active list from
        // firstActor and the free list from freeActor. Every slot must appear in exactly one list,
        // each prevActor link must point back, and actorSlots must map each active actor's id to
        // its slot.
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
        // Positions are fixed point with 8 fractional bits: 400 << 8 is pixel 400, and >> 8 reads
        // the pixel back.
        a.posY = 400 << 8;
        for (int i = 0; i < 40 && !a.onGround; i++) {
            a.move();
        }
        assertTrue(a.onGround);
        assertEquals("on the ground's top", 576, a.posY >> 8);
        assertEquals(0, a.velY);
        a.posX = 30 << 8;
        for (int i = 0; i < 10; i++) {
            // Speed is set again before every move, so each of the 10 steps asks for 4 px to the
            // left; from x 30 that would reach -10 without the wall, and the test expects the
            // actor held at 28.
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
    public void countTicksIsTrueOnEveryLimitthCall() {
        LinkedActor a = new LinkedActor();
        boolean[] seen = new boolean[6];
        for (int i = 0; i < 6; i++) {
            seen[i] = a.countTicks(3);
        }
        // With limit 3 the result is true on the 3rd and 6th calls; with limits 1 and 0 it is true
        // on the very next call.
        assertArrayEquals(new boolean[]{false, false, true, false, false, true}, seen);
        assertTrue(a.countTicks(1));
        assertTrue(a.countTicks(0));
    }

    @Test
    public void anEventTakesItsLengthInStepsOrThreeTimesThatWithSlowScript() {
        GameCanvas.sceneId = GameCanvas.SCR_INTRO;
        GameCanvas.unloadLevel(false);
        level();
        for (int slow = 0; slow < 2; slow++) {
            MenuRenderer.slowScript = slow == 1;
            GameCanvas.sceneEvent = 0;
            GameCanvas.scriptActorId = 2;
            GameCanvas.scriptActor = Actor.findActor(2, true);
            int calls = 0;
            // updateEvent is called until sceneEvent goes negative, capped at 500 calls. The
            // expected count is one call to start the event plus 30 steps, or 90 with slowScript.
            while (GameCanvas.sceneEvent >= 0 && calls < 500) {
                GameCanvas.updateEvent();
                calls++;
            }
            assertEquals("a start and 30 steps", slow == 1 ? 1 + 90 : 1 + 30, calls);
            assertEquals(-1, GameCanvas.actors[GameCanvas.actorSlots[2]].eventIndex);
        }
        MenuRenderer.slowScript = false;
    }

    /**
     * Every argument is taken as an int parameter, since getDeclaredMethod needs the exact
     * parameter types.
     */
    private static void invoke(String name, Object... args) throws Exception {
        Class[] types = new Class[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = int.class;
        }
        java.lang.reflect.Method m = GameCanvas.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        m.invoke(null, args);
    }

    @Test
    public void savedStatesRoundTripThroughPackKeyAndRestoreState() throws Exception {
        // packKey puts the kind in the top 2 bits, a 6-bit index in bits 24 to 29 and a 24-bit
        // value in the low bits; SA_MAP, 5 and 0x123456 read back through those masks.
        int key = GameCanvas.packKey(GameCanvas.SA_MAP, 5, 0x123456);
        assertEquals(GameCanvas.SA_MAP, key >> 30 & 3);
        assertEquals(5, key >> 24 & 0x3f);
        assertEquals(0x123456, key & 0xffffff);
        Actor enemy = GameCanvas.activateActor(30, true);
        enemy.posX = 1234 << 8;
        enemy.attributes[1] = 7;
        enemy.setFacing(-1);
        // The changed enemy is saved, then level() reloads everything, so a freshly activated
        // enemy 30 starts from its shipped record until restoreState applies the saved values.
        invoke("saveActorStates");
        invoke("saveAllActors", 0);
        level();
        Actor again = GameCanvas.activateActor(30, true);
        assertEquals("the record as shipped", 2420, again.posX >> 8);
        GameCanvas.storeState(GameCanvas.SA_ATTR, 0, 4, new short[0]);
        invoke("restoreState", 0);
        assertEquals("an inactive actor's state stops no other", 1234, again.posX >> 8);
        assertEquals(1234, again.readParam(0x4000 + 8));
        assertEquals(-1, again.facing());
        assertEquals("its attribute too", 7, again.attributes[1]);
    }
}
