/*
 * Checks level loading, camera clamping, the actor visibility mask and animation release directly
 * on the game's static state, without booting it. tables() loads the texts and tables once for the
 * class. Each test that needs a level calls loadMap first, so the tests do not depend on each
 * other's order. Shared fields such as GameCanvas.currentMap and Camera.locked are set before use,
 * and currentMap is put back afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The loaders on the committed data, the camera's limits, the visibility mask and the release of
 * a map's animations, without the emulator.
 */
public class LevelRulesTest {

    @BeforeClass
    public static void tables() {
        GameCanvas.resourceManager.init();
        GameCanvas.resourceManager.loadTexts();
        GameCanvas.resourceManager.loadTables();
        LevelData.init();
    }

    /**
     * Loads map m in order: the loader reads the layout from the map file, MapData wraps that
     * loader as the current map, then the level's resources and LevelData are loaded for the same
     * number.
     */
    static void loadMap(int m) {
        MapLoader.getInstance().load(m, "/bin/map.bin");
        GameCanvas.map = new MapData(MapLoader.getInstance());
        GameCanvas.resourceManager.loadLevel(m);
        LevelData.loadLevel(m);
    }

    @Test
    public void theLoadersReadTheCommittedData() {
        assertEquals(0, LevelData.tips.length % 2);
        for (int m = 0; m < 2; m++) {
            loadMap(m);
            assertEquals("solid ground", 10, GameCanvas.map.layer.tileAt(5, 36));
            assertEquals(0, GameCanvas.map.layer.tileAt(5, 35));
            assertEquals(ResourceTable.actorCount, GameCanvas.actorSlots.length);
            assertEquals("actor 0 is the hero", 0, GameCanvas.getActorType(0));
            assertEquals(40, ResourceTable.actorData[ResourceTable.actorOffsets[0] + 8]);
            assertNotNull(LevelData.dialogs);
        }
        // Map 1 is still loaded after the loop, so these checks read actor 5 of map 1; map 0 is
        // then reloaded to find the pit at column 60.
        assertEquals("the boss's record names the boss", 200, ResourceTable.classIds[GameCanvas.getActorType(5)]);
        assertEquals(4, ResourceTable.actorData[ResourceTable.actorOffsets[5] + 15]);
        loadMap(0);
        assertEquals("a pit", 0, GameCanvas.map.layer.tileAt(60, 36));
    }

    @Test
    public void theCameraStaysInTheMapAndInTheLockBox() {
        loadMap(0);
        Camera.locked = false;
        Camera.moveTo(10, 10);
        assertEquals(0, Camera.x);
        assertEquals(0, Camera.y);
        // The far corner clamps to the map less the view: 180 tiles of 16 pixels give 2880, minus
        // the 240-wide view is 2640; 640 high minus the 320-high view is 320.
        Camera.moveTo(100000, 100000);
        assertEquals(180 * 16 - 240, Camera.x);
        assertEquals(640 - 320, Camera.y);
        assertEquals(Camera.x + 240, Camera.viewRect[2]);
        // With the lock box spanning x 400 to 1000, x is kept between 400 and 1000 - 240 = 760.
        Camera.lockBox[0] = 400;
        Camera.lockBox[1] = 0;
        Camera.lockBox[2] = 1000;
        Camera.lockBox[3] = 640;
        Camera.locked = true;
        Camera.moveTo(100, 300);
        assertEquals(400, Camera.x);
        Camera.moveTo(2000, 300);
        assertEquals(1000 - 240, Camera.x);
        Camera.locked = false;
        Camera.targetX = 2000;
        Camera.update(true);
        assertTrue("a smooth step moves part of the way", Camera.x > 760 && Camera.x < 2000 - 120);
    }

    @Test
    public void anActorsRectangleMarksTheBlocksItCovers() {
        loadMap(0);
        // 2880 x 640 pixels: 12 blocks a row, 3 rows
        assertEquals(1L << 0, GameCanvas.computeVisibilityMask(new short[]{10, 10, 20, 20}));
        // The rectangle is x1, y1, x2, y2 and bits run row by row over 240-pixel columns: x 300 to
        // 600 covers columns 1 and 2 of row 1, bits 13 and 14, since + binds before <<.
        assertEquals(3L << 12 + 1, GameCanvas.computeVisibilityMask(new short[]{300, 300, 600, 400}));
        assertEquals("clamped to the map", 1L << 35, GameCanvas.computeVisibilityMask(new short[]{2870, 630, 3000, 700}));
    }

    @Test
    public void releasingAMapKeepsWhatTheNextMapUses() {
        Animation[] animations = new Animation[ResourceTable.animationCount];
        ImageSet[] sets = new ImageSet[ResourceTable.imageSets.length];
        int[] map0 = AnimationLoader.animationsFor(0);
        AnimationLoader.load("/bin/animation.bin", map0, animations, sets);
        // With currentMap at 1, animationsToRelease(0) weighs map 0's animations against map 1's:
        // each must survive exactly when map 1 lists it too.
        GameCanvas.currentMap = 1;
        int[] released = AnimationLoader.animationsToRelease(0);
        AnimationLoader.release(released, animations, sets);
        int[] map1 = AnimationLoader.animationsFor(1);
        for (int i = 0; i < map0.length; i++) {
            boolean inMap1 = false;
            for (int k = 0; k < map1.length; k++) {
                inMap1 |= map1[k] == map0[i];
            }
            assertEquals("animation " + map0[i], inMap1, animations[map0[i]] != null);
            assertEquals("its image set", inMap1, sets[animations[map0[i]] == null ? map0[i] : animations[map0[i]].imageSet] != null);
        }
        GameCanvas.currentMap = 0;
    }
}
