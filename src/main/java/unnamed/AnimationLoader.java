package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Loads and releases the animations each map needs.
 * <p>
 * animation.bin: short mapCount, then per map short n and n animation ids (the ones the map
 * uses); short imageSetCount and that many UTF image names; short animationCount, then per
 * animation short imageSet, short stageCount and per stage short frameCount and frameCount *
 * Animation.FRAME_WORDS shorts.
 */
public class AnimationLoader {

    private static int[][] mapAnimations;

    private static int[][] readMapTable(DataInputStream in) throws IOException {
        int[][] table = new int[in.readShort()][];
        for (int m = 0; m < table.length; m++) {
            table[m] = new int[in.readShort()];
            for (int i = 0; i < table[m].length; i++) {
                table[m][i] = in.readShort();
            }
        }
        return table;
    }

    public static int[] animationsFor(int map) {
        if (mapAnimations == null) {
            DataInputStream in = ResourceTable.open("animation.bin");
            try {
                mapAnimations = readMapTable(in);
                in.close();
            } catch (IOException e) {
                System.out.println(new StringBuffer().append("animationsFor() ").append(e).toString());
            }
        }
        return mapAnimations[map];
    }

    /**
     * The animations of the map that GameCanvas.currentMap, the map being loaded, does not use.
     */
    public static int[] animationsToRelease(int map) {
        int[] old = animationsFor(map);
        int[] kept = animationsFor(GameCanvas.currentMap);
        int[] result = new int[old.length];
        int n = 0;
        for (int i = 0; i < old.length; i++) {
            boolean used = false;
            for (int k = 0; k < kept.length; k++) {
                used |= kept[k] == old[i];
            }
            if (!used) {
                result[n++] = old[i];
            }
        }
        int[] trimmed = new int[n];
        System.arraycopy(result, 0, trimmed, 0, n);
        return trimmed;
    }

    /**
     * Reads the listed animations that are not loaded yet, and names the image sets they use.
     */
    public static void load(String path, int[] ids, Animation[] animations, ImageSet[] imageSets) {
        DataInputStream in = new DataInputStream(AnimationLoader.class.getResourceAsStream(path));
        try {
            readMapTable(in);
            int sets = in.readShort();
            String[] names = new String[sets];
            for (int i = 0; i < sets; i++) {
                names[i] = in.readUTF();
            }
            int count = in.readShort();
            for (int a = 0; a < count; a++) {
                int set = in.readShort();
                short[][] stages = new short[in.readShort()][];
                for (int s = 0; s < stages.length; s++) {
                    stages[s] = new short[in.readShort() * Animation.FRAME_WORDS];
                    for (int i = 0; i < stages[s].length; i++) {
                        stages[s][i] = in.readShort();
                    }
                }
                if (contains(ids, a) && animations[a] == null) {
                    Animation anim = new Animation();
                    anim.imageSet = set;
                    anim.stages = stages;
                    animations[a] = anim;
                    if (imageSets[set] == null) {
                        imageSets[set] = new ImageSet();
                        imageSets[set].name = names[set];
                    }
                }
            }
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("AnimationLoader.load() ").append(e).toString());
        }
    }

    /**
     * Releases the listed animations, then the image sets that no loaded animation uses.
     */
    public static void release(int[] ids, Animation[] animations, ImageSet[] imageSets) {
        for (int i = 0; i < ids.length; i++) {
            if (animations[ids[i]] != null) {
                animations[ids[i]].release();
                animations[ids[i]] = null;
            }
        }
        for (int s = 0; s < imageSets.length; s++) {
            boolean used = false;
            for (int a = 0; a < animations.length; a++) {
                used |= animations[a] != null && animations[a].imageSet == s;
            }
            if (!used && imageSets[s] != null) {
                imageSets[s].release();
                imageSets[s] = null;
            }
        }
    }

    /**
     * Loads the images of the named sets that have none yet.
     */
    public static void prepareImages(ImageSet[] imageSets) {
        for (int i = 0; i < imageSets.length; i++) {
            if (imageSets[i] != null && imageSets[i].image == null) {
                imageSets[i].image = GraphicsUtil.loadImage(imageSets[i].name);
            }
        }
    }

    private static boolean contains(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }
}
