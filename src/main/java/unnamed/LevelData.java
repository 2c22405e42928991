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
 * <p>
 * A script is a list of commands, each an opcode and its arguments (word indices for jumps):
 * END; DIALOG actor, dialog, type, portrait motion (-1 none), side; CHOICE item; BRANCH item,
 * answer, to; GOTO to; CAMERA x, y; EVENT event, actor, wait; MOVE actor, x; TALK actor, stage,
 * ticks; WAIT (for the moves and talks); FLAG index, value; IF_FLAG index, value, to (when it
 * differs); COUNTER index, delta; TALLY; SWITCH map, x, y, facing slot; WIN.
 */
public class LevelData {

    public static final int END = 0, DIALOG = 1, CHOICE = 2, BRANCH = 3, GOTO = 4, CAMERA = 5, EVENT = 6, MOVE = 7,
            TALK = 8, WAIT = 9, FLAG = 10, IF_FLAG = 11, COUNTER = 12, TALLY = 13, SWITCH = 14, WIN = 15;
    /** The script in progress (-1 none) and its next command. */
    public static int script = -1;
    private static int pc;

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
            script = -1;
            in.close();
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("LevelData.loadLevel() ").append(e).toString());
        }
    }

    /**
     * Starts the level's script: the script scene steps it from the next frame.
     */
    public static void start(int index) {
        script = index;
        pc = 0;
        currentActor = null;
        GameCanvas.setScene(GameCanvas.SCR_GAME);
    }

    /**
     * Runs the script's commands until one hands over to another scene or the script ends.
     */
    public static void update() {
        if (script < 0) {
            GameCanvas.setScene(GameCanvas.SCR_INTRO);
            return;
        }
        scriptRunning = true;
        short[] code = ((short[][]) scriptData)[script];
        while (GameCanvas.sceneId == GameCanvas.SCR_GAME && script >= 0 && !GameCanvas.bonusMode) {
            int op = code[pc];
            int a = pc + 1 < code.length ? code[pc + 1] : 0;
            int b = pc + 2 < code.length ? code[pc + 2] : 0;
            int c = pc + 3 < code.length ? code[pc + 3] : 0;
            pc += 1 + ARGUMENTS[op];
            switch (op) {
                case DIALOG:
                    GameCanvas.actorId = (short) a;
                    GameCanvas.dialogId = (short) b;
                    GameCanvas.dialogType = (short) c;
                    GameCanvas.dialogMotion = code[pc - 2];
                    GameCanvas.dialogSide = code[pc - 1];
                    GameCanvas.setScene(GameCanvas.SCR_DIALOG);
                    break;
                case CHOICE:
                    GameCanvas.itemIndex = (byte) a;
                    GameCanvas.setScene(GameCanvas.SCR_SELECT);
                    break;
                case BRANCH:
                    if (ResourceTable.selectResults[a] == b) {
                        pc = c;
                    }
                    break;
                case GOTO:
                    pc = a;
                    break;
                case CAMERA:
                    GameCanvas.targetX = a << 8;
                    GameCanvas.targetY = b << 8;
                    GameCanvas.setScene(GameCanvas.SCR_CAMERA_MOVE);
                    break;
                case EVENT:
                    GameCanvas.sceneEvent = a;
                    GameCanvas.scriptActorId = b;
                    GameCanvas.scriptActor = Actor.findActor(b, true);
                    if (c != 0) {
                        GameCanvas.setScene(GameCanvas.SCR_WORLD);
                    }
                    break;
                case MOVE:
                    currentActor = Actor.findActor(a, true);
                    currentActor.moveTo(b);
                    break;
                case TALK:
                    currentActor = Actor.findActor(a, true);
                    currentActor.talk(b, c);
                    break;
                case WAIT:
                    if (pendingMoves > 0 || pendingTalks > 0) {
                        currentActor.resumeGame = true;
                        pc--;
                        GameCanvas.setScene(GameCanvas.SCR_INTRO);
                    }
                    break;
                case FLAG:
                    flagValues[a] = b;
                    break;
                case IF_FLAG:
                    if (flagValues[a] != b) {
                        pc = c;
                    }
                    break;
                case COUNTER:
                    counters[a] += b;
                    break;
                case TALLY:
                    GameCanvas.bonusMode = true;
                    GameCanvas.killCount = 0;
                    break;
                case SWITCH:
                    script = -1;
                    GameCanvas.saveAndStartLevel(a, b, c, code[pc - 1], false);
                    break;
                case WIN:
                    script = -1;
                    GameCanvas.setScene(GameCanvas.SCR_WIN);
                    break;
                default:
                    script = -1;
                    GameCanvas.setScene(GameCanvas.SCR_INTRO);
                    break;
            }
        }
    }

    /** The number of arguments of each command. */
    private static final int[] ARGUMENTS = {0, 5, 1, 3, 1, 2, 3, 2, 3, 0, 2, 3, 2, 0, 4, 0};

    /** Whether scripted moves are still under way. */
    public static boolean advanceMove() {
        return pendingMoves > 0;
    }

    /** Whether scripted talks are still under way. */
    public static boolean advanceTalk() {
        return pendingTalks > 0;
    }

    /** A tip, by its index among the title and text pairs of tips. */
    public static int randomTipIndex() {
        return GraphicsUtil.randomInt(0, tips.length / 2 - 1);
    }
}
