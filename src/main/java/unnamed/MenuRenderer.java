package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Windows (boxes that open over a few frames), the transition drawn over a region, the scroll
 * that uncovers an area, the event bars, the screen fade and the beam marks of the frame.
 * A window handle indexes windowRects, whose rows are {type, x, y, w, h} like GameCanvas's regions.
 */
public class MenuRenderer {

    private static final int MAX_WINDOWS = 4;
    private static final int TRANSITION_STEP = 250;
    private static final int BAR_HEIGHT = 40;
    private static final int FADE_STEPS = 8;
    private static final int MAX_MARKS = 64;
    public static Object defaultStyle = new int[]{0xc0102040, 0x8080c0};
    public static int[][] windowRects = new int[MAX_WINDOWS][5];
    private static int[] windowOpen = new int[MAX_WINDOWS];
    private static int[] windowSpeed = new int[MAX_WINDOWS];
    private static Object[] windowStyle = new Object[MAX_WINDOWS];
    public static int mainWindow = -1;
    public static int sideWindow = -1;
    public static boolean windowsReady = true;
    public static int frame;
    private static int frameCount;
    private static int[] bounds = new int[4];
    private static int transition = 1000;
    private static int transitionEnd = 1000;
    private static int[] scrollArea = new int[4];
    private static int scrollSpeed;
    private static boolean scrollLoop;
    private static int scrollLeft;
    public static int fadeStep;
    public static int fadeMode;
    public static boolean slowScript;
    private static int barMode = 3;
    static int barHeight;
    private static int[] marks = new int[MAX_MARKS * 5];
    private static int markCount;

    public static int createWindow(int x, int y, int w, int h, int type, Object style, int speed) {
        int handle = 0;
        for (int i = 0; i < MAX_WINDOWS; i++) {
            if (windowOpen[i] == 0) {
                handle = i;
                break;
            }
        }
        int[] rect = windowRects[handle];
        rect[0] = type;
        rect[1] = x;
        rect[2] = y;
        rect[3] = w;
        rect[4] = h;
        windowStyle[handle] = style;
        windowSpeed[handle] = speed <= 0 ? 1 : speed;
        windowOpen[handle] = 1;
        windowsReady = false;
        return handle;
    }

    public static void closeWindow(int window) {
        if (window >= 0 && window < MAX_WINDOWS) {
            windowOpen[window] = 0;
        }
    }

    public static void hideWindow(int window) {
        closeWindow(window);
    }

    public static void closeWindows() {
        for (int i = 0; i < MAX_WINDOWS; i++) {
            windowOpen[i] = 0;
        }
        windowsReady = true;
    }

    /**
     * Draws the open windows. Each grows from its middle row, speed tenths of its height a
     * frame; windowsReady tells when all have opened.
     */
    public static void drawWindows(Graphics g) {
        boolean ready = true;
        for (int i = 0; i < MAX_WINDOWS; i++) {
            if (windowOpen[i] == 0) {
                continue;
            }
            if (windowOpen[i] < 10) {
                windowOpen[i] = Math.min(10, windowOpen[i] + windowSpeed[i]);
                ready = false;
            }
            int[] rect = windowRects[i];
            int[] style = (int[]) windowStyle[i];
            int h = rect[4] * windowOpen[i] / 10;
            drawBox(g, rect[1], rect[2] + (rect[4] - h) / 2, rect[3], h, style[0], style[1]);
        }
        windowsReady = ready;
    }

    /**
     * A box filled with color (an ARGB colour blended over the screen when its alpha is not 0xff;
     * -1 is a dark translucent fill), outlined in border (none when negative), with the border
     * images at its corners.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int color, int border) {
        if (color == -1) {
            color = 0xc0000000;
        }
        if ((color >>> 24) == 0xff || (color >>> 24) == 0) {
            g.setColor(color & 0xffffff);
            g.fillRect(x, y, w, h);
        } else {
            GraphicsUtil.fillTranslucent(g, x, y, w, h, color);
        }
        if (border >= 0) {
            g.setColor(border);
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (GameCanvas.borderImages != null && GameCanvas.borderImages[0] != null && h >= 2 * GameCanvas.borderImages[0].getHeight()) {
            g.drawImage(GameCanvas.borderImages[0], x, y, Graphics.TOP | Graphics.LEFT);
            g.drawImage(GameCanvas.borderImages[2], x + w, y, Graphics.TOP | Graphics.RIGHT);
            g.drawImage(GameCanvas.borderImages[1], x, y + h, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(GameCanvas.borderImages[3], x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    public static void setBounds(int x, int y, int w, int h) {
        bounds[0] = x;
        bounds[1] = y;
        bounds[2] = w;
        bounds[3] = h;
    }

    /**
     * Starts the transition over the bounds, from and to in thousandths of the area uncovered.
     */
    public static void startAnimation(byte type, int from, int to) {
        transition = from;
        transitionEnd = to;
    }

    public static void setScrollArea(int x, int y, int w, int h, int speed, boolean loop) {
        scrollArea[0] = x;
        scrollArea[1] = y;
        scrollArea[2] = w;
        scrollArea[3] = h;
        scrollSpeed = speed;
        scrollLoop = loop;
    }

    public static void startScroll(byte type) {
        scrollLeft = scrollArea[3];
    }

    /**
     * Draws the running transition (black from the middle of the bounds outwards, shrinking) and
     * the running scroll (black over the bottom of the area, shrinking by its speed a frame).
     */
    public static void drawTransition(Graphics g) {
        g.setColor(0);
        if (transition < transitionEnd) {
            int cover = bounds[3] * (1000 - transition) / 2000;
            g.fillRect(bounds[0], bounds[1], bounds[2], cover);
            g.fillRect(bounds[0], bounds[1] + bounds[3] - cover, bounds[2], cover);
            transition += TRANSITION_STEP;
        }
        if (scrollLeft > 0) {
            g.fillRect(scrollArea[0], scrollArea[1] + scrollArea[3] - scrollLeft, scrollArea[2], scrollLeft);
            scrollLeft -= scrollSpeed;
            if (scrollLeft <= 0 && scrollLoop) {
                scrollLeft = scrollArea[3];
            }
        }
    }

    public static int currentFrame() {
        return ++frameCount;
    }

    /**
     * The event bars: mode 0 slides them in, mode 3 out.
     */
    public static void setMode(int mode) {
        barMode = mode;
    }

    /**
     * Steps the event bars and the fade, once a frame of play.
     */
    public static void update() {
        if (barMode == 0 && barHeight < BAR_HEIGHT) {
            barHeight += 8;
        } else if (barMode == 3 && barHeight > 0) {
            barHeight -= 8;
        }
        if (fadeMode != 0 && fadeStep < FADE_STEPS) {
            fadeStep++;
        }
    }

    public static boolean isScreenCovered() {
        return fadeMode != 0 && fadeStep >= FADE_STEPS;
    }

    public static void reset() {
        closeWindows();
        transition = transitionEnd;
        scrollLeft = 0;
        barMode = 3;
        barHeight = 0;
        fadeStep = 0;
        fadeMode = 0;
        slowScript = false;
        markCount = 0;
    }

    /**
     * Queues a line of the colour for this frame's drawEffects.
     */
    public static void mark(int color, int x1, int y1, int x2, int y2) {
        if (markCount < MAX_MARKS) {
            int i = markCount++ * 5;
            marks[i] = color;
            marks[i + 1] = x1;
            marks[i + 2] = y1;
            marks[i + 3] = x2;
            marks[i + 4] = y2;
        }
    }

    /**
     * Draws the queued marks (map pixels, shifted by the camera), then forgets them, and the event
     * bars.
     */
    public static void drawEffects(Graphics g) {
        for (int i = 0; i < markCount * 5; i += 5) {
            g.setColor(marks[i]);
            g.drawLine(marks[i + 1] - Camera.x, marks[i + 2] - Camera.y, marks[i + 3] - Camera.x, marks[i + 4] - Camera.y);
        }
        markCount = 0;
        if (barHeight > 0) {
            g.setColor(0);
            g.fillRect(0, 0, 240, barHeight);
            g.fillRect(0, 320 - barHeight, 240, barHeight);
        }
    }
}
