package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.CMIDlet;

/**
 * Boots MicroEmulator's headless 240x320 device with game.CMIDlet, as a player starts it, and
 * sends keys through the device's display like its keypad.
 */
final class Emu {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static MIDlet boot() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", CMIDlet.class.getName()});
        waitFor("the game canvas", 10000, new Condition() {
            public boolean holds() {
                DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
                return da.getCurrent() instanceof GameCanvas;
            }
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Boots and answers the music question no, leaving the title screen waiting for a key. */
    static void bootToTitle() {
        boot();
        waitScene(GameCanvas.SCR_SOUND_OPTION1, 10000);
        key(FIRE);
        waitScene(GameCanvas.SCR_SPLASH, 2000);
    }

    static void key(int code) {
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        da.keyPressed(code);
        da.keyReleased(code);
        pause(200);
    }

    static void waitScene(final int scene, long ms) {
        waitFor("scene " + scene, ms, new Condition() {
            public boolean holds() {
                return GameCanvas.sceneId == scene;
            }
        });
    }

    static void waitFor(String what, long ms, Condition c) {
        long end = System.currentTimeMillis() + ms;
        try {
            while (!c.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** A private static field of GameCanvas. */
    static Object get(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int getInt(String name) {
        return ((Number) get(name)).intValue();
    }
}
