import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art into src/main/resources.
 * Run from the project folder: java tools/GenData.java
 */
public class GenData {

    static final File RES = new File("src/main/resources");

    public static void main(String[] args) throws IOException {
        writeHelpAbout();
        writeImages();
        writeMusic();
        writeAnimations();
        writeTables();
        writeMaps();
        writeLevels();
    }

    // ---- animations: animation.bin, the sprite sheets, table.bin ----

    /** Sprite sheets: name, width, height, colour. A frame draws the whole sheet. */
    static final Object[][] SHEETS = {
            {"hero", 24, 40, 0xd04040}, {"enemy", 24, 36, 0x40a040}, {"platform", 48, 12, 0xa08040},
            {"crumble", 48, 16, 0x907060}, {"spring", 24, 12, 0x40c0c0}, {"emitter", 16, 16, 0xc040c0},
            {"crate", 24, 24, 0xa06020}, {"lift", 40, 12, 0x808080}, {"lever", 12, 24, 0xc0c040},
            {"rope", 4, 16, 0xc0a060}, {"reward", 16, 16, 0xffd040}, {"debris", 8, 8, 0x806040},
            {"portrait", 48, 48, 0x6080c0}, {"spark", 16, 16, 0xffffa0}, {"boss", 40, 56, 0x800000},
            {"block", 32, 16, 0x606080}, {"cursor", 16, 16, 0x00ffff}, {"grenade", 8, 8, 0x305030},
            {"npc", 24, 40, 0x4060d0}};

    /** Per animation: its sheet and the frame count of each stage (0: an empty stage). */
    static final int[][] ANIMATIONS = {
            {0, 1, 2, 1, 1, 1, 2, 3, 2, 1, 1, 3, 2, 1}, // 0 hero
            {1, 1, 2, 2, 3}, // 1 enemy
            {2, 1}, // 2 platform
            {3, 1, 2, 3}, // 3 crumbling floor
            {4, 1, 3}, // 4 spring
            {5, 1, 1, 3, 1}, // 5 beam emitter
            {6, 1, 1, 2, 1, 3}, // 6 crate
            {7, 1, 1, 1, 2, 2}, // 7 lift
            {8, 1, 3, 1, 3, 1, 3, 1, 3}, // 8 lever
            {9, 1}, // 9 rope link
            {10, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 0, 2, 2, 0, 2, 2, 0, 2, 2, 0, 2, 2, 0}, // 10 reward
            {11}, // 11 debris: stages 76 and 77, filled below
            {12, 2, 2, 2, 2}, // 12 portrait
            {13, 2, 3, 4}, // 13 effects
            {14, 1, 2, 2, 3}, // 14 boss
            {15, 1}, // 15 block
            {16, 1}, // 16 free-look cursor
            {17, 1}, // 17 grenade
            {18, 1, 2, 2}}; // 18 villager

    /** The animations each map uses. */
    static final int[][] MAP_ANIMATIONS = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18},
            {0, 1, 2, 10, 12, 13, 14, 16, 17}};

    static void writeAnimations() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(MAP_ANIMATIONS.length);
        for (int[] list : MAP_ANIMATIONS) {
            shorts(out, list);
        }
        out.writeShort(SHEETS.length);
        for (Object[] sheet : SHEETS) {
            out.writeUTF((String) sheet[0]);
            image((String) sheet[0], (Integer) sheet[1], (Integer) sheet[2], (Integer) sheet[3]);
        }
        out.writeShort(ANIMATIONS.length);
        for (int a = 0; a < ANIMATIONS.length; a++) {
            int[] anim = ANIMATIONS[a];
            int[] frames = a == 11 ? new int[78] : java.util.Arrays.copyOfRange(anim, 1, anim.length);
            if (a == 11) {
                frames[76] = 1;
                frames[77] = 1;
            }
            Object[] sheet = SHEETS[anim[0]];
            int w = (Integer) sheet[1];
            int h = (Integer) sheet[2];
            out.writeShort(anim[0]);
            out.writeShort(frames.length);
            for (int stage = 0; stage < frames.length; stage++) {
                out.writeShort(frames[stage]);
                for (int f = 0; f < frames[stage]; f++) {
                    // source rect, offset from the anchor (bottom centre), duration, body box, effect box
                    for (int v : new int[]{0, 0, w, h, -w / 2, -h, 3, -w / 2, -h, w / 2, 0, -w / 4, -h * 3 / 4, w / 4, -h / 4}) {
                        out.writeShort(v);
                    }
                }
            }
        }
        write("bin/animation.bin", bytes.toByteArray());
    }

    /** The hero's modes and the stages each plays (ActorData.animTable), and the effect frames. */
    static void writeTables() throws IOException {
        int[][] modes = new int[27][];
        java.util.Arrays.fill(modes, new int[]{0, 0, 0, 0});
        int[] stageOf = {0, 1, 3, 4, 5, 6, 2, 7, 12};
        for (int m = 0; m < stageOf.length; m++) {
            modes[m] = new int[]{stageOf[m], stageOf[m], stageOf[m], stageOf[m]};
        }
        modes[20] = new int[]{9, 9, 9, 9};
        modes[21] = new int[]{10, 10, 10, 10};
        modes[25] = new int[]{11, 11, 11, 11};
        modes[26] = new int[]{8, 8, 8, 8};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(modes.length);
        for (int[] m : modes) {
            shorts(out, m);
        }
        out.writeShort(20);
        for (int i = 0; i < 20; i++) {
            out.writeShort(13);
            out.writeShort(i == 0 ? 0 : i < 16 ? 1 : 2);
        }
        write("bin/table.bin", bytes.toByteArray());
    }

    static void shorts(DataOutputStream out, int[] values) throws IOException {
        out.writeShort(values.length);
        for (int v : values) {
            out.writeShort(v);
        }
    }

    // ---- maps: map.bin and the tile sets ----

    static final int TILE = 16;
    static final int[][] MAP_SIZES = {{180, 40}, {100, 40}};
    static final int GROUND = 36;
    static final int Y = GROUND * TILE;

    static void writeMaps() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(MAP_SIZES.length);
        for (int m = 0; m < MAP_SIZES.length; m++) {
            int cols = MAP_SIZES[m][0];
            int rows = MAP_SIZES[m][1];
            byte[] tiles = new byte[cols * rows];
            for (int r = GROUND; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    tiles[r * cols + c] = 1;
                }
            }
            for (int[] box : m == 0 ? MAP0_SOLIDS : MAP1_SOLIDS) {
                for (int r = box[1]; r < box[3]; r++) {
                    for (int c = box[0]; c < box[2]; c++) {
                        tiles[r * cols + c] = (byte) box[4];
                    }
                }
            }
            byte[] collision = new byte[cols * rows];
            for (int i = 0; i < tiles.length; i++) {
                collision[i] = (byte) (tiles[i] == 0 ? 0 : 10);
            }
            out.writeShort(cols);
            out.writeShort(rows);
            out.write(tiles);
            out.write(collision);
            image("tiles" + m, 8 * TILE, 2 * TILE, m == 0 ? 0x705030 : 0x505070);
        }
        write("bin/map.bin", bytes.toByteArray());
    }

    /** Tile boxes {col, row, col end, row end, tile}: 0 cuts, 1 and 2 build. Pits keep a floor. */
    static final int[][] MAP0_SOLIDS = {
            {0, 0, 1, 36, 2}, // the left wall
            {27, 24, 35, 25, 2}, // the floor the timed platform lifts to
            {52, 24, 59, 25, 2}, // the floor the spring reaches
            {60, 36, 70, 39, 0}, // pit under the carrying platform
            {78, 36, 82, 39, 0}, // pit under the crumbling floor
            {100, 28, 104, 36, 2}, // the wall with the ledge
            {108, 24, 118, 25, 2}, // the floor the ladder leads to
            {124, 36, 134, 39, 0}, // pit under the rope
            {179, 0, 180, 36, 2}}; // the right wall
    static final int[][] MAP1_SOLIDS = {
            {0, 0, 1, 34, 2}, {99, 0, 100, 36, 2}, {40, 30, 46, 31, 2}};

    // ---- levels: res.bin, text.bin, level.bin, actor<map>.bin, script<map>.bin ----

    /** Actor types and their classes. */
    static final int T_HERO = 0, T_ENEMY = 1, T_CAMLOCK = 2, T_PLATFORM = 3, T_CRUMBLE = 4, T_SPRING = 5, T_BEAM = 6,
            T_LEDGE = 7, T_CRATE = 8, T_TRIGGER = 9, T_LIFT = 10, T_LEVER = 11, T_LADDER = 12, T_ROPE = 13,
            T_FREELOOK = 14, T_REWARD = 15, T_DEBRIS = 16, T_BOSS_RECORD = 17, T_BOSS_TRIGGER = 18,
            T_BOSS_TRIGGER2 = 19, T_BLOCK = 20, T_BOSS = 21, T_VILLAGER = 22;
    static final int[] CLASS_IDS = {1, 2, 3, 21, 22, 23, 24, 25, 26, 27, 29, 30, 31, 32, 33, 34, 68, 200, 52, 201, 0, 2, 0};

    /** Record flags: 4 always active, 8 drawn, 0x10 saved with 4, 2 not made unless forced, 0x20 falls. */
    static final int F_KEEP = 4, F_DRAW = 8, F_SAVE = 0x10, F_HIDDEN = 2, F_FALL = 0x20;

    static void writeLevels() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        shorts(out, CLASS_IDS);
        out.writeShort(ANIMATIONS.length);
        out.writeShort(SHEETS.length);
        out.writeShort(12);
        out.writeInt(0);
        write("bin/res.bin", bytes.toByteArray());

        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        int[][] styles = {{0, 0}, {1, 0}, {3, 1}, {2, 2}};
        out.writeShort(styles.length);
        for (int[] st : styles) {
            out.writeShort(st[0]);
            out.writeShort(st[1]);
        }
        out.writeShort(CHOICES.length);
        for (String[] choice : CHOICES) {
            out.writeUTF(choice[0]);
            shorts(out, new int[]{4, 2, 1, 6, 3, 0});
            out.writeShort(choice.length - 1);
            for (int i = 1; i < choice.length; i++) {
                out.writeUTF(choice[i]);
            }
        }
        write("bin/text.bin", bytes.toByteArray());

        bytes = new ByteArrayOutputStream();
        out = new DataOutputStream(bytes);
        shorts(out, FLAG_TYPES);
        out.writeShort(4);
        out.writeShort(TIPS.length);
        for (String tip : TIPS) {
            out.writeUTF(tip);
        }
        write("bin/level.bin", bytes.toByteArray());

        for (int m = 0; m < 2; m++) {
            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            int[][] actors = m == 0 ? map0Actors() : map1Actors();
            out.writeShort(actors.length);
            for (int[] record : actors) {
                shorts(out, record);
            }
            int[][][] events = m == 0 ? EVENTS0 : new int[0][][];
            out.writeShort(events.length);
            for (int[][] event : events) {
                out.writeShort(event[0][0]);
                out.writeShort(event.length - 1);
                for (int k = 1; k < event.length; k++) {
                    out.writeShort(event[k][0]);
                    out.writeShort((event[k].length - 1) / 5);
                    for (int w = 1; w < event[k].length; w++) {
                        out.writeShort(event[k][w]);
                    }
                }
            }
            write("bin/actor" + m + ".bin", bytes.toByteArray());

            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            Object[][] dialogs = m == 0 ? DIALOGS0 : new Object[0][];
            out.writeShort(dialogs.length);
            for (Object[] dialog : dialogs) {
                out.writeUTF((String) dialog[0]);
                shorts(out, (int[]) dialog[1]);
            }
            Object[][] scripts = m == 0 ? SCRIPTS0 : SCRIPTS1;
            out.writeShort(scripts.length);
            for (Object[] script : scripts) {
                shorts(out, assemble(script));
            }
            write("bin/script" + m + ".bin", bytes.toByteArray());
        }
    }

    static final int[] FLAG_TYPES = {0, 0, 0, 0, 2, 2, 0, 0};

    /** Events: {length}, then per actor {id, keys of step, x, y, stage, facing}. */
    static final int[][][] EVENTS0 = {
            {{30}, {2, 0, 200, Y, 1, 1, 30, 260, Y, 0, -1}, {3, 0, 260, Y, 1, -1, 30, 230, Y, 0, 1}},
            {{30}, {2, 0, 260, Y, 1, -1, 30, 200, Y, 0, 1}, {3, 0, 330, Y, 1, 1, 30, 380, Y, 0, -1}}};

    /** Dialogs and their sign triples: character index, type (0 break, 1 pause, 2 style, 3 default), argument. */
    static final Object[][] DIALOGS0 = {
            {"你终于来了！罗伊的手下就在前面。小心，他们都带着枪。", new int[]{0, 1, 10, 6, 2, 1, 8, 3, 0, 16, 0, 0}},
            {"前方发现敌人！", new int[0]},
            {"据说罗伊藏在第二张地图的尽头。", new int[]{2, 2, 2, 4, 3, 0}},
            {"好，那就直接冲进去吧！", new int[0]},
            {"那就先绕到后面看看。", new int[0]}};

    static final int END = 0, DIALOG = 1, CHOICE = 2, BRANCH = 3, GOTO = 4, CAMERA = 5, EVENT = 6, MOVE = 7,
            TALK = 8, WAIT = 9, FLAG = 10, IF_FLAG = 11, COUNTER = 12, TALLY = 13, SWITCH = 14, WIN = 15;

    /** Scripts: command words, ":name" marks a place, "@name" jumps to it. */
    static final Object[][] SCRIPTS0 = {
            {DIALOG, 2, 0, 0, 0, 0, DIALOG, -1, 1, 2, -1, 0, DIALOG, 3, 2, 1, -1, 0,
                    CHOICE, 0, BRANCH, 0, 0, "@attack", DIALOG, 2, 4, 0, 1, 1, GOTO, "@camera",
                    ":attack", DIALOG, 2, 3, 0, 1, 0,
                    ":camera", CAMERA, 320, 480, EVENT, 0, 2, 1, MOVE, 3, 330, TALK, 2, 2, 20, WAIT,
                    EVENT, 1, 2, 0, END},
            {TALLY, SWITCH, 1, 60, Y, 0, END}};
    static final Object[][] SCRIPTS1 = {
            {SWITCH, 0, 2760, Y, 1, END},
            {TALLY, WIN}};

    static int[] assemble(Object[] script) {
        java.util.Map<String, Integer> places = new java.util.HashMap<>();
        java.util.List<Object> words = new java.util.ArrayList<>();
        for (Object part : script) {
            if (part instanceof String && ((String) part).startsWith(":")) {
                places.put(((String) part).substring(1), words.size());
            } else {
                words.add(part);
            }
        }
        int[] code = new int[words.size()];
        for (int i = 0; i < code.length; i++) {
            Object w = words.get(i);
            code[i] = w instanceof String ? places.get(((String) w).substring(1)) : (Integer) w;
        }
        return code;
    }
    static final String[] TIPS = {
            "提示", "获得医药箱后，按下*键可以迅速恢复体力。",
            "提示", "按0键投掷手雷，可以给敌人造成较大的伤害。",
            "提示", "站在会塌陷的地板上不要停留太久。"};
    static final String[][] CHOICES = {
            {"前方就是罗伊的据点，守卫森严。据点外围布满了岗哨和巡逻的士兵，围墙上还架着探照灯。正面强攻会惊动所有敌人，他们会从四面八方围过来；绕路潜行则要穿过危险的机关区，那里有会塌陷的地板、来回扫射的激光和深不见底的陷坑。无论选哪条路，都要做好万全的准备。你打算怎么做？", "正面强攻", "绕路潜行", "先观察一下"}};

    /**
     * A record: 0 type, 1 animation, 2 flags, 3 direction, 4 stage, 5 HP, 6 depth, 7 state, 8 x,
     * 9 y (the anchor, bottom centre, in pixels), 10-13 the rectangle, 14 unused, 15 on the
     * parameters.
     */
    static int[] rec(int type, int anim, int flags, int x, int y, int w, int h, int hp, int... params) {
        return rect(type, anim, flags, x, y, new int[]{x - w / 2, y - h, x + w / 2, y}, hp, params);
    }

    static int[] rect(int type, int anim, int flags, int x, int y, int[] box, int hp, int... params) {
        int[] r = new int[15 + params.length];
        int[] head = {type, anim, flags, 1, 0, hp, type == T_HERO ? 10 : 5, 0, x, y, box[0], box[1], box[2], box[3], 0};
        System.arraycopy(head, 0, r, 0, 15);
        System.arraycopy(params, 0, r, 15, params.length);
        return r;
    }

    static final int F_SHOWN = F_DRAW | F_KEEP | F_SAVE;
    static final int[] OFF_MAP = {-100, -100, -90, -90};

    /** The hero: grenades, medkits, attack, HUD mode, defence, level, ammunition, experience. */
    static int[] hero() {
        return rec(T_HERO, 0, F_KEEP | F_DRAW | F_FALL, 40, Y, 24, 40, 100, 3, 1, 10, 0, 5, 1, 99, 100);
    }

    /** An area that runs a script once per flag: script, flag, target. */
    static int[] trigger(int type, int left, int right, int script, int flag, int target) {
        return rect(type, -1, F_KEEP, left, Y, new int[]{left, Y - 80, right, Y}, 1, script, flag, target);
    }

    /** Enemies: speed, damage. */
    static int[] enemy(int flags, int x, int hp) {
        return rec(T_ENEMY, 1, flags | F_FALL, x, Y, 24, 36, hp, 2, 10);
    }

    /** A crate: HP, remove and ring, armour, -, the record it spawns from. */
    static int[] crate(int x, int y, int spawn) {
        return rec(T_CRATE, 6, F_SHOWN, x, y, 24, 24, 1, 20, 1, 0, 0, spawn, 0, 0);
    }

    /** A hidden record that spawnAt copies: its stage is where the spawned actor starts. */
    static int[] template(int type, int anim, int flags, int stage, int... params) {
        int[] r = rect(type, anim, flags | F_HIDDEN, 0, 0, OFF_MAP, 1, params);
        r[4] = stage;
        return r;
    }

    /** Ids of the first map's actors, in record order. */
    static final int A_REWARDS = 5, A_DEBRIS = 10, A_BLOCK = 28, A_ENEMY2 = 30, A_ENEMY3 = 31;

    static int[][] map0Actors() {
        return new int[][]{
                hero(),
                trigger(T_TRIGGER, 100, 140, 0, 0, -1),
                // villagers: event skip allowed (0)
                rec(T_VILLAGER, 18, F_DRAW | F_KEEP, 200, Y, 24, 40, 10, 0),
                rec(T_VILLAGER, 18, F_DRAW | F_KEEP, 260, Y, 24, 40, 10, 0),
                enemy(F_DRAW, 320, 30),
                // what crates spawn: the five rewards (+500, 10 grenades, a medkit, +1000, +2000),
                // collectable (-1), and debris; and the free look's cursor
                template(T_REWARD, 10, F_DRAW, 10, -1),
                template(T_REWARD, 10, F_DRAW, 13, -1),
                template(T_REWARD, 10, F_DRAW, 16, -1),
                template(T_REWARD, 10, F_DRAW, 19, -1),
                template(T_REWARD, 10, F_DRAW, 22, -1),
                template(T_DEBRIS, 11, F_DRAW | F_FALL, 76),
                template(T_FREELOOK, 16, F_DRAW, 0),
                // behaviour 1 (timed), speed 2, distance 164, direction 1 (down and up), wait 20:
                // its bounds come from its x, so it stands where x equals y
                rec(T_PLATFORM, 2, F_SHOWN, 396, 396, 48, 12, 1, 1, 2, 164, 1, 20),
                crate(500, 384, A_REWARDS),
                crate(620, Y, A_DEBRIS),
                crate(660, Y, A_REWARDS + 1),
                crate(700, Y, A_REWARDS + 2),
                crate(740, Y, A_REWARDS + 3),
                rec(T_SPRING, 4, F_SHOWN, 780, Y, 24, 12, 1),
                crate(900, 384, A_REWARDS + 4),
                // behaviour 5 (carries while stood on), speed 2, to x 576 + 536, direction 3
                rec(T_PLATFORM, 2, F_SHOWN, 984, Y, 48, 12, 1, 5, 2, 536, 3, 0),
                // touch time 15; it stands in the pit's top row
                rec(T_CRUMBLE, 3, F_SHOWN, 1280, Y + 16, 48, 16, 1, 0, 15, 0),
                // style 0 (sweep): reach 128, -, 0, y 200, step 8, -, -, hit test 1
                rec(T_BEAM, 5, F_SHOWN, 1400, Y - 160, 16, 16, 1, 0, 128, 0, 0, 200, 8, 0, 0, 1),
                // style 3 (fixed, horizontal): -, timed, -, -, -, off 30, on 30, hit test 1
                rec(T_BEAM, 5, F_SHOWN, 1500, Y, 16, 16, 1, 3, 0, 0, 0, 0, 0, 30, 30, 1),
                rect(T_LEDGE, -1, F_KEEP, 1588, 448, new int[]{1576, 440, 1600, 520}, 1),
                rect(T_LADDER, -1, F_KEEP, 1728, Y, new int[]{1712, 380, 1744, Y}, 1),
                rect(T_ROPE, 9, F_SHOWN, 2000, 500, new int[]{1992, 500, 2008, 564}, 1, 0),
                rec(T_LEVER, 8, F_SHOWN, 2200, Y, 12, 24, 1),
                rec(T_BLOCK, 15, F_DRAW | F_KEEP, 2280, Y - 12, 32, 16, 1),
                rec(T_LIFT, 7, F_SHOWN, 2280, Y, 40, 12, 1, A_BLOCK),
                enemy(F_SHOWN, 2420, 30),
                enemy(F_SHOWN, 2500, 30),
                // locks the camera in view of its box until both enemies are beaten
                rect(T_CAMLOCK, -1, F_KEEP, 2460, Y, new int[]{2340, 300, 2580, Y}, 1,
                        0, 0, 0, 0, 1, 1, A_ENEMY2, A_ENEMY3, -1, -1),
                trigger(T_TRIGGER, 2800, 2860, 1, 5, -1),
        };
    }

    /** Ids of the second map's actors. */
    static final int B_BOSS = 4;

    static int[][] map1Actors() {
        return new int[][]{
                hero(),
                trigger(T_TRIGGER, 0, 20, 0, 4, -1),
                enemy(F_DRAW, 400, 30),
                enemy(F_SHOWN, 600, 30),
                rec(T_BOSS, 14, F_SHOWN | F_FALL, 1200, Y, 40, 56, 100, 1, 20),
                rect(T_BOSS_RECORD, -1, F_KEEP, 0, 0, OFF_MAP, 1, B_BOSS),
                trigger(T_BOSS_TRIGGER, 1000, 1400, 1, 3, B_BOSS),
                trigger(T_BOSS_TRIGGER2, 1000, 1400, 1, 3, B_BOSS),
                template(T_FREELOOK, 16, F_DRAW, 0),
                // holds the camera's x at its own x (880) while the hero is in its box
                rect(T_CAMLOCK, -1, F_KEEP, 880, Y, new int[]{800, 300, 960, Y}, 1,
                        1, 0, 0, 0, 0, 0, -1, -1, -1, -1),
        };
    }

    static final String HELP = String.join("\n",
            "【按键说明】",
            "左右方向键或4、6键：移动",
            "上方向键或2键：跳跃",
            "下方向键或8键：爬下梯子，使用拉杆和升降台",
            "确认键或5键：开枪射击",
            "0键：投掷手雷",
            "*键：使用医药箱，恢复体力",
            "#键：自由查看地图，再按#键返回",
            "左软键：查看人物属性",
            "右软键：暂停游戏",
            "在绳索上：上下键攀爬，左右键摆动，确认键跳离",
            "【游戏玩法】",
            "消灭沿途的敌人可以获得积分，",
            "每关结束时按消灭的敌人数结算。",
            "拾取道具可以补充手雷和医药箱。",
            "借助平台、弹簧、绳索和梯子前进，",
            "小心激光和会塌陷的地板。",
            "体力耗尽时可以选择继续游戏，",
            "从本关开始处重新出发。",
            "完成第一关后游戏会自动存档。");

    static final String ABOUT = String.join("\n",
            "【关于】",
            "一款横版动作射击游戏。",
            "通缉犯罗伊逃到了盖布兰德地区，",
            "赏金猎人艾尔利克为了悬赏金，",
            "独自踏上了追捕之路。",
            "穿过两张地图，击败沿途的敌人，",
            "最后打倒罗伊即可通关。",
            "适用机型：240x320",
            "MIDP 2.0 手机",
            "版本：1.0",
            "感谢您的游玩！",
            "祝您游戏愉快！");

    /** help_about.bin: int count, count UTF strings of help; the same for about. */
    static void writeHelpAbout() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeUTF(HELP);
        out.writeInt(1);
        out.writeUTF(ABOUT);
        write("bin/help_about.bin", bytes.toByteArray());
    }

    static void writeImages() throws IOException {
        image("logo_1", 120, 60, 0x3060c0);
        image("logo_2", 120, 60, 0xc03030);
        image("logo_3", 120, 60, 0x30a040);
        image("blue", 240, 80, 0x2040a0);
        image("green", 240, 80, 0x20a040);
        image("fengmian", 240, 320, 0x402820);
        image("zi", 120, 16, 0xe0e0e0);
        image("story", 240, 160, 0x303048);
        image("story2", 240, 160, 0x483030);
        image("pause", 120, 60, 0x606060);
        image("face", 36, 30, 0x505050);
        image("suzi", 70, 10, 0xffe060);
        image("fengshu", 40, 20, 0x505050);
        image("ui_equip", 240, 26, 0x404040);
        image("ui_equip2", 22, 22, 0x808080);
        image("border", 6, 6, 0xa0a0ff);
        image("arrow", 8, 8, 0xffff00);
        image("num1", 70, 10, 0xffffff);
        image("num2", 70, 10, 0xff8080);
        image("UIshuxing", 240, 320, 0xc0b090);
    }

    /** A tiny MIDI file: one track, a few notes on a piano. */
    static void writeMusic() throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        int[] notes = {60, 64, 67, 72, 67, 64};
        for (int n : notes) {
            track.write(new byte[]{0, (byte) 0x90, (byte) n, 96});
            track.write(new byte[]{(byte) 0x83, 0x60, (byte) 0x80, (byte) n, 0});
        }
        track.write(new byte[]{0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("MThd");
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(480);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        out.write(track.toByteArray());
        write("snd/0.mid", bytes.toByteArray());
    }

    /** A blank placeholder: one colour. */
    static void image(String name, int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        File f = new File(RES, "img/" + name + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    static void write(String path, byte[] data) throws IOException {
        File f = new File(RES, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
