package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The game's tables. Every file is read with DataInputStream, big-endian.
 * <p>
 * res.bin (init): short typeCount and that many class ids, one per actor type; short
 * animationCount; short imageSetCount; short portraitAnim; int flags.
 * <p>
 * text.bin (loadTexts): short styleCount, per style short colour and short font; short
 * selectCount, per choice its UTF question, short n and n shorts of sign triples, short
 * optionCount and that many UTF options.
 * <p>
 * table.bin (loadTables): short modeCount, per mode short n and n stages (ActorData.animTable);
 * short effectCount, per effect short animation and short stage (SpriteData.frames).
 * <p>
 * actor&lt;map&gt;.bin (loadLevel): short actorCount, per actor short n and its n record words;
 * short eventCount, per event short length and short actorCount, per event actor short id,
 * short keyCount and keyCount keys of EVENT_KEY_WORDS shorts (step, x, y, stage, facing).
 */
public class ResourceTable {

    public static final int EVENT_KEY_WORDS = 5;
    public static int actorCount;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static short[] classIds;
    public static Animation[] animations;
    public static int animationCount;
    public static ImageSet[] imageSets;
    public static int eventCount;
    public static int[] eventLengths;
    public static int[] eventActorCounts;
    public static short[][] eventActors;
    /** Per event and event actor, its keys. */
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

    static DataInputStream open(String name) {
        return new DataInputStream(ResourceTable.class.getResourceAsStream(new StringBuffer().append("/bin/").append(name).toString()));
    }

    static short[] readShorts(DataInputStream in) throws IOException {
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }

    public void init() {
        try {
            DataInputStream in = open("res.bin");
            classIds = readShorts(in);
            animationCount = in.readShort();
            animations = new Animation[animationCount];
            imageSets = new ImageSet[in.readShort()];
            portraitAnim = in.readShort();
            flags = in.readInt();
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("ResourceTable.init() ").append(e).toString());
        }
    }

    public void loadTexts() {
        try {
            DataInputStream in = open("text.bin");
            textStyles = new short[in.readShort()][2];
            for (int i = 0; i < textStyles.length; i++) {
                textStyles[i][0] = in.readShort();
                textStyles[i][1] = in.readShort();
            }
            int count = in.readShort();
            selectTexts = new String[count];
            selectSigns = new short[count][];
            selectOptions = new String[count][];
            selectResults = new int[count];
            for (int i = 0; i < count; i++) {
                selectTexts[i] = in.readUTF();
                selectSigns[i] = readShorts(in);
                selectOptions[i] = new String[in.readShort()];
                for (int k = 0; k < selectOptions[i].length; k++) {
                    selectOptions[i][k] = in.readUTF();
                }
            }
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("ResourceTable.loadTexts() ").append(e).toString());
        }
    }

    public void loadTables() {
        try {
            DataInputStream in = open("table.bin");
            int[][] table = new int[in.readShort()][];
            for (int m = 0; m < table.length; m++) {
                short[] stages = readShorts(in);
                table[m] = new int[stages.length];
                for (int i = 0; i < stages.length; i++) {
                    table[m][i] = stages[i];
                }
            }
            ActorData.animTable = table;
            SpriteData.frames = new Object[in.readShort()];
            for (int i = 0; i < SpriteData.frames.length; i++) {
                SpriteData.frames[i] = new short[]{in.readShort(), in.readShort()};
            }
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("ResourceTable.loadTables() ").append(e).toString());
        }
    }

    /**
     * Reads the level's actor records and events, and makes GameCanvas's tables for its actors.
     */
    public void loadLevel(int map) {
        try {
            DataInputStream in = open(new StringBuffer().append("actor").append(map).append(".bin").toString());
            actorCount = in.readShort();
            short[][] records = new short[actorCount][];
            int total = 0;
            for (int i = 0; i < actorCount; i++) {
                records[i] = readShorts(in);
                total += records[i].length;
            }
            actorData = new short[total];
            actorOffsets = new int[actorCount];
            for (int i = 0, at = 0; i < actorCount; at += records[i].length, i++) {
                actorOffsets[i] = at;
                System.arraycopy(records[i], 0, actorData, at, records[i].length);
            }
            GameCanvas.actorSlots = new short[actorCount];
            GameCanvas.actorMasks = new long[actorCount];
            eventCount = in.readShort();
            eventLengths = new int[eventCount];
            eventActorCounts = new int[eventCount];
            eventActors = new short[eventCount][];
            short[][][] keys = new short[eventCount][][];
            for (int e = 0; e < eventCount; e++) {
                eventLengths[e] = in.readShort();
                eventActorCounts[e] = in.readShort();
                eventActors[e] = new short[eventActorCounts[e]];
                keys[e] = new short[eventActorCounts[e]][];
                for (int k = 0; k < eventActorCounts[e]; k++) {
                    eventActors[e][k] = in.readShort();
                    keys[e][k] = new short[in.readShort() * EVENT_KEY_WORDS];
                    for (int w = 0; w < keys[e][k].length; w++) {
                        keys[e][k][w] = in.readShort();
                    }
                }
            }
            eventData = keys;
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("ResourceTable.loadLevel() ").append(e).toString());
        }
    }
}
