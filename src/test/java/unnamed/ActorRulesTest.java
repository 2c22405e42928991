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

    @Test
    public void aBeamSweepStopsAtASolidTileAndAtAnActor() {
        LinkedActor beam = (LinkedActor) GameCanvas.activateActor(23, true);
        Camera.moveTo(1560, 480);
        assertEquals(-1, beam.sweepPath(1500 << 8, 560 << 8, 2012 << 8, 560 << 8, true));
        assertEquals("at the wall's first column", 1600, beam.traceX >> 8, 2);
        Actor enemy = GameCanvas.activateActor(4, true);
        enemy.posX = 1550 << 8;
        assertEquals(4, beam.sweepPath(1500 << 8, 560 << 8, 2012 << 8, 560 << 8, true));
        assertEquals("at the enemy's left side", 1538, beam.traceX >> 8, 2);
        assertEquals("actors are passed without the hit test", -1, beam.sweepPath(1500 << 8, 560 << 8, 2012 << 8, 560 << 8, false));
    }

    @Test
    public void countTicksIsTrueOnEveryLimitthCall() {
        LinkedActor a = new LinkedActor();
        boolean[] seen = new boolean[6];
        for (int i = 0; i < 6; i++) {
            seen[i] = a.countTicks(3);
        }
        assertArrayEquals(new boolean[]{false, false, true, false, false, true}, seen);
        assertTrue(a.countTicks(1));
        assertTrue(a.countTicks(0));
    }

    @Test
    public void theTimedPlatformTurnsAtItsBounds() {
        Actor platform = GameCanvas.activateActor(12, true);
        platform.onActivate();
        int lowest = platform.posY;
        boolean turned = false;
        for (int i = 0; i < 300 && !(turned && platform.posY == 396 << 8); i++) {
            platform.update();
            lowest = Math.max(lowest, platform.posY);
            turned |= platform.params[7] == -1;
        }
        assertEquals("params 6 and 5 from its x", 396, platform.params[6]);
        assertEquals(396 + 164, platform.params[5]);
        assertEquals("it stops at the lower bound", 560 << 8, lowest);
        assertTrue(turned);
        assertEquals("and comes back to the upper", 396 << 8, platform.posY);
    }

    @Test
    public void theCameraLockWaitsForEachListedActor() {
        Actor lock = GameCanvas.activateActor(32, true);
        lock.onActivate();
        Actor first = GameCanvas.activateActor(30, true);
        Actor second = GameCanvas.activateActor(31, true);
        Camera.locked = false;
        Camera.moveTo(2460, 480);
        lock.update();
        assertTrue(Camera.locked);
        assertEquals("widened by 240", 2340 - 240, Camera.lockBox[0]);
        first.attributes[1] = 0;
        lock.update();
        assertTrue("the second still stands", Camera.locked);
        second.remove(false);
        lock.update();
        assertFalse(Camera.locked);
        assertEquals("the lock removes itself", -1, GameCanvas.actorSlots[32]);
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
            while (GameCanvas.sceneEvent >= 0 && calls < 500) {
                GameCanvas.updateEvent();
                calls++;
            }
            assertEquals("a start and 30 steps", slow == 1 ? 1 + 90 : 1 + 30, calls);
            assertEquals(-1, GameCanvas.actors[GameCanvas.actorSlots[2]].eventIndex);
        }
        MenuRenderer.slowScript = false;
    }

    @Test
    public void theScriptBranchesOnTheStoredAnswer() {
        for (int answer = 0; answer < 2; answer++) {
            ResourceTable.selectResults[0] = answer;
            LevelData.start(0);
            for (int i = 0; i < 5; i++) {
                LevelData.update();
                GameCanvas.setScene(GameCanvas.SCR_GAME);
            }
            assertEquals(3 + answer, GameCanvas.dialogId);
        }
    }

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
        int key = GameCanvas.packKey(GameCanvas.SA_MAP, 5, 0x123456);
        assertEquals(GameCanvas.SA_MAP, key >> 30 & 3);
        assertEquals(5, key >> 24 & 0x3f);
        assertEquals(0x123456, key & 0xffffff);
        Actor enemy = GameCanvas.activateActor(30, true);
        enemy.posX = 1234 << 8;
        enemy.attributes[1] = 7;
        enemy.setFacing(-1);
        invoke("saveActorStates");
        invoke("saveAllActors", 0);
        level();
        Actor again = GameCanvas.activateActor(30, true);
        assertEquals("the record as shipped", 2420, again.posX >> 8);
        invoke("restoreState", 0);
        assertEquals(1234, again.posX >> 8);
        assertEquals(1234, again.readParam(0x4000 + 8));
        assertEquals(-1, again.facing());
        assertEquals("its attribute too", 7, again.attributes[1]);
    }
}
