/*
 * Entry point of the MIDlet: startApp stores the running instance in a static field, builds the
 * GameCanvas once and shows it, while pause and destroy do nothing.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The start: builds the one GameCanvas and shows it.
 */
public class CMIDlet extends MIDlet {

    public static CMIDlet instance;
    private GameCanvas canvas;

    protected void startApp() {
        instance = this;
        // The null check makes a second startApp show the same canvas instead of building a new
        // one.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
