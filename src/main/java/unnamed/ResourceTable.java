package unnamed;

/**
 * The game's tables: actors of the level, their classes, animations, events and texts.
 */
public class ResourceTable {

    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] classIds = new short[0];
    public static Animation[] animations = new Animation[0];
    public static int animationCount;
    public static ImageSet[] imageSets = new ImageSet[0];
    public static int eventCount;
    public static int[] eventLengths;
    public static int[] eventActorCounts;
    public static short[][] eventActors;
    public static Object eventData;
    public static String[] selectTexts;
    public static short[][] selectSigns;
    public static String[][] selectOptions;
    public static int[] selectResults;
    public static short[][] textStyles;
    public static short portraitAnim;
    public static int flags;
    private static ResourceTable instance;

    public static ResourceTable getInstance() {
        if (instance == null) {
            instance = new ResourceTable();
        }
        return instance;
    }

    public void init() {
    }

    public void loadTexts() {
    }

    public void loadTables() {
    }

    public void loadLevel(int map) {
    }
}
