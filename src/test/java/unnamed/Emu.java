package unnamed;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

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

    static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static MIDlet boot() {
        Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                "--resizableDevice", "240", "320", CMIDlet.class.getName()});
        waitFor("the game canvas", 10000, new Condition() {
            public boolean holds() {
                return current() instanceof GameCanvas;
            }
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Boots and plays a new game into the first map. */
    static void bootToPlay() {
        bootToTitle();
        key(FIRE);
        key(FIRE);
        waitScene(GameCanvas.SCR_SWITCH_LEVEL, 2000);
        for (int i = 0; i < 100 && GameCanvas.sceneId == GameCanvas.SCR_SWITCH_LEVEL; i++) {
            key(FIRE);
        }
        waitScene(GameCanvas.SCR_INTRO, 20000);
    }

    /** Boots and answers the music question no, leaving the title screen waiting for a key. */
    static void bootToTitle() {
        boot();
        waitScene(GameCanvas.SCR_START_SOUND, 10000);
        key(FIRE);
        waitScene(GameCanvas.SCR_SPLASH, 2000);
    }

    static void key(int code) {
        press(code);
        release(code);
        pause(200);
    }

    static void press(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void release(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** Runs the code on the game's event thread, between two frames, and waits for it. */
    static void run(final Runnable code) {
        final boolean[] done = {false};
        javax.microedition.lcdui.Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                code.run();
                done[0] = true;
            }
        });
        waitFor("the event thread", 2000, new Condition() {
            public boolean holds() {
                return done[0];
            }
        });
    }

    /** Puts the hero at x on the ground of the first map, facing right. */
    static void placeHero(int x) {
        placeHero(x, 576);
    }

    static void placeHero(final int x, final int y) {
        run(new Runnable() {
            public void run() {
                GameCanvas.hero.velY = 0;
                GameCanvas.hero.linkActive = false;
                GameCanvas.hero.setAnimation(HeroActor.M_IDLE, -1, true);
                GameCanvas.hero.setPosition(x, y);
                GameCanvas.hero.setFacing(1);
                GameCanvas.hero.updateCamera();
                Camera.update(false);
            }
        });
        pause(400);
    }

    /** Holds the key for that long. */
    static void hold(int code, long ms) {
        press(code);
        pause(ms);
        release(code);
        pause(100);
    }

    /** The live actor with this id, or null (also when removed). */
    static Actor actor(int id) {
        return Actor.findActor(id, false);
    }

    /** The colour of a pixel of the last frame on the device's screen. */
    static int pixel(int x, int y) {
        try {
            Object screen = org.microemu.device.impl.DeviceImpl.getEmulatorContext().getDisplayComponent();
            Object image = screen.getClass().getMethod("getDisplayImage").invoke(screen);
            java.awt.image.BufferedImage frame = (java.awt.image.BufferedImage) image.getClass().getMethod("getImage").invoke(image);
            return frame.getRGB(x, y) & 0xffffff;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the MIDlet again in the same emulator, with its record stores, at the title. */
    static void restartToTitle() {
        ((org.microemu.app.Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the game canvas", 10000, new Condition() {
            public boolean holds() {
                return current() instanceof GameCanvas;
            }
        });
        if (GameCanvas.paused) {
            // the end of the last run was an interruption: its pause screen waits for the right soft key
            key(SOFT_RIGHT);
        }
        waitScene(GameCanvas.SCR_START_SOUND, 10000);
        key(FIRE);
        waitScene(GameCanvas.SCR_SPLASH, 2000);
    }

    static void waitScene(final int scene, long ms) {
        waitFor("scene " + scene, ms, new Condition() {
            public boolean holds() {
                return GameCanvas.sceneId == scene;
            }
        });
        // setScene sets the scene before its entry work: let that frame finish first
        run(new Runnable() {
            public void run() {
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
