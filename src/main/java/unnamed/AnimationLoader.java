package unnamed;

/**
 * Loads and releases the animations each map needs.
 */
public class AnimationLoader {

    public static int[] animationsFor(int map) {
        return new int[0];
    }

    public static int[] animationsToRelease(int map) {
        return new int[0];
    }

    public static void load(String path, int[] ids, Animation[] animations, ImageSet[] imageSets) {
    }

    public static void release(int[] ids, Animation[] animations, ImageSet[] imageSets) {
    }

    public static void prepareImages(ImageSet[] imageSets) {
    }
}
