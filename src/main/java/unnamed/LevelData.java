package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The level's scripts, dialogs, flags, counters and tips.
 * <p>
 * level.bin (init): short flagCount and that many flag types (2: cleared on each load); short
 * counterCount; short tipCount and that many UTF strings, a title and a text per tip.
 * <p>
 * script&lt;map&gt;.bin (loadLevel): short dialogCount, per dialog its UTF text, short n and n
 * shorts of sign triples (character index, sign type, argument); short scriptCount, per script
 * short n and its n command words.
 */
public class LevelData {

    public static int[] flagValues;
    public static int[] flagTypes;
    public static int[] counters;
    public static String[] dialogs;
    public static short[][] dialogSignTable;
    public static String[] tips;
    /** The level's scripts, short[script][word]. */
    public static Object scriptData;
    public static Object scriptArgs;
    public static boolean scriptRunning;
    public static Actor currentActor;
    public static int pendingMoves;
    public static int pendingTalks;

    public static void init() {
        try {
            DataInputStream in = ResourceTable.open("level.bin");
            short[] types = ResourceTable.readShorts(in);
            flagTypes = new int[types.length];
            for (int i = 0; i < types.length; i++) {
                flagTypes[i] = types[i];
            }
            flagValues = new int[types.length];
            counters = new int[in.readShort()];
            tips = new String[in.readShort()];
            for (int i = 0; i < tips.length; i++) {
                tips[i] = in.readUTF();
            }
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("LevelData.init() ").append(e).toString());
        }
    }

    public static void loadLevel(int map) {
        try {
            DataInputStream in = ResourceTable.open(new StringBuffer().append("script").append(map).append(".bin").toString());
            dialogs = new String[in.readShort()];
            dialogSignTable = new short[dialogs.length][];
            for (int i = 0; i < dialogs.length; i++) {
                dialogs[i] = in.readUTF();
                dialogSignTable[i] = ResourceTable.readShorts(in);
            }
            short[][] scripts = new short[in.readShort()][];
            for (int i = 0; i < scripts.length; i++) {
                scripts[i] = ResourceTable.readShorts(in);
            }
            scriptData = scripts;
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("LevelData.loadLevel() ").append(e).toString());
        }
    }

    public static void update() {
    }

    public static boolean advanceMove() {
        return false;
    }

    public static boolean advanceTalk() {
        return false;
    }

    /** A tip, by its index among the title and text pairs of tips. */
    public static int randomTipIndex() {
        return GraphicsUtil.randomInt(0, tips.length / 2 - 1);
    }
}
