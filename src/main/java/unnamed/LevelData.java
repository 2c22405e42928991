package unnamed;

/**
 * The level's scripts, dialogs, flags, counters and tips.
 */
public class LevelData {

    public static int[] flagValues = new int[0];
    public static int[] flagTypes = new int[0];
    public static int[] counters = new int[0];
    public static String[] dialogs;
    public static short[][] dialogSignTable;
    public static String[] tips;
    public static Object scriptData;
    public static Object scriptArgs;
    public static boolean scriptRunning;
    public static Actor currentActor;
    public static int pendingMoves;
    public static int pendingTalks;

    public static void init() {
    }

    public static void loadLevel(int map) {
    }

    public static void update() {
    }

    public static boolean advanceMove() {
        return false;
    }

    public static boolean advanceTalk() {
        return false;
    }

    public static int randomTipIndex() {
        return -1;
    }
}
