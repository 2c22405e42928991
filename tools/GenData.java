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
    }

    static final String HELP = String.join("\n",
            "【按键说明】",
            "左右方向键或4、6键：移动",
            "上方向键或2键：跳跃",
            "下方向键或8键：爬下梯子",
            "确认键或5键：开枪射击",
            "0键：投掷手雷",
            "*键：使用医药箱，恢复体力",
            "#键：自由查看地图，再按#键返回",
            "左软键：查看人物属性",
            "右软键：暂停游戏",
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
        image("face", 140, 30, 0x505050);
        image("suzi", 70, 10, 0xffe060);
        image("fengshu", 60, 20, 0x505050);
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
