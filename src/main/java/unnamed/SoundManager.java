/*
 * Plays one MIDI resource at a time through a single shared Player: play stops and closes any
 * previous player first, and a failure while loading or starting it is printed and leaves player
 * null. init only clears enabled, and neither play nor stop reads that flag.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music through MIDP's media API. A phone or machine without sound makes playing fail quietly.
 */
public class SoundManager {

    public static boolean enabled;
    private static Player player;

    public static void init() {
        enabled = false;
    }

    /**
     * Plays /snd/&lt;id&gt;.mid, loops times (-1 without end).
     */
    public static void play(int id, int loops) {
        stop();
        try {
            InputStream in = SoundManager.class.getResourceAsStream(new StringBuffer().append("/snd/").append(id).append(".mid").toString());
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Throwable e) {
            System.out.println(new StringBuffer().append("SoundManager.play() ").append(e).toString());
            player = null;
        }
    }

    public static void stop() {
        if (player != null) {
            try {
                player.stop();
                player.close();
            } catch (Throwable e) {
                System.out.println(new StringBuffer().append("SoundManager.stop() ").append(e).toString());
            }
            // Cleared even when stop or close throws, so the next play starts afresh.
            player = null;
        }
    }
}
