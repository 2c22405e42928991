/*
 * Runs the whole game as a scene state machine on a canvas. The constructor starts a thread that
 * repaints about every 60 ms. paint first runs the update routine of the current sceneId, then
 * draws that scene only if the update did not switch to another one. setScene runs a teardown for
 * the scene being left and a setup for the scene entered, and records previousScene so menus and
 * dialogs can go back. A separate loader thread steps advanceLoad to 100 while the loading scene
 * fills a bar; finishLevel then builds the actor pool and places the hero. Actors live in 100
 * fixed slots linked into active and free lists by index arrays, are switched on and off by camera
 * visibility, and save their state per map in a Hashtable.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import game.CMIDlet;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Nearly every field and method here is static, so the instance mainly supplies paint, the key
 * callbacks, hideNotify and the frame-loop thread, while other code reaches the game state through
 * the class.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * The logical screen is fixed at 240 by 320; clearing, clipping, soft-key placement, wrapping
     * widths and the camera centre in updateCamera use these values rather than the canvas size.
     */
    private static final int ScreenWidth = 240;
    private static final int ScreenHeight = 320;

    /**
     * The clip is reset to the whole screen before the fill, so a clip left by earlier drawing
     * cannot leave part of the previous frame visible.
     */
    private static void clearScreen(Graphics g, int color) {
        g.setColor(color);
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        g.fillRect(0, 0, ScreenWidth, ScreenHeight);
    }
    /**
     * resetActors creates this object once and puts it back into slot 0 at every level start, so
     * the same hero object lasts across levels and maps.
     */
    public static HeroActor hero;
    /**
     * Size of the actor pool: actors, nextActor, prevActor and drawNext are all indexed by slot
     * from 0 to 99.
     */
    public static final short MAX_ACTORS = 100;
    /**
     * Scene ids read by paint to pick the per-frame update and draw routine, and by setScene to
     * pick the teardown of the old scene and the setup of the new one.
     */
    public static final byte SCR_LOGO = 0;
    public static final byte SCR_SPLASH = 2;
    public static final byte SCR_LOADING = 3;
    public static final byte SCR_INTRO = 4;
    public static final byte SCR_PAUSE = 7;
    public static final byte SCR_CONFIRM_EXIT = 8;
    public static final byte SCR_HELP = 9;
    public static final byte SCR_ABOUT = 10;
    public static final byte SCR_DIALOG = 15;
    public static final byte SCR_GAME = 16;
    public static final byte SCR_CAMERA_MOVE = 17;
    public static final byte SCR_SELECT = 18;
    public static final byte SCR_WORLD = 19;
    public static final byte SCR_ATTRS = 20;
    public static final byte SCR_SOUND_OPTION = 21;
    public static final byte SCR_START_SOUND = 22;
    public static final byte SCR_DEATH = 23;
    public static final byte SCR_SWITCH_LEVEL = 27;
    public static final byte SCR_WIN = 28;
    /**
     * Record store name passed to SaveStore together with record 1, both for the autosave in
     * finishLevel and for the continue option of the main menu.
     */
    static final String GAME_STORE_NAME = "EVIL_HUNTER2_GAME";
    /**
     * Lines per page on the help and about screens; drawTextLines derives the page count from it.
     */
    private static final int PAGE_LINES = 10;
    public static boolean loaded = false;
    public static GameData menuData = GameData.getInstance();
    public static ResourceTable resourceManager = ResourceTable.getInstance();
    public static MapData map;
    public static ParticleSystem effects = new ParticleSystem();
    /**
     * -1 means no scene effect is bound; refreshActors sets it from actor data, and drawScene and
     * updateAllActors only touch sceneEffects while it differs from -1.
     */
    public static short focusIndex = -1;
    /**
     * Frames left showing the death message; setDeathTimer sets it to 30, and at 0 the death
     * screen switches to its continue prompt.
     */
    public static short deathTimer = 0;
    private static Image currentImage;
    public static Image logo1;
    public static Image logo2;
    public static Image logo3;
    /**
     * Strips for the splash animation, loaded by initMainMenu; drawSplash reads their sizes, so
     * they must be loaded before the splash scene draws.
     */
    private static Image blueBackground = null;
    private static Image greenBackground = null;
    /**
     * True while the press-any-key prompt is shown; the first key press clears it and hands input
     * to the main menu.
     */
    private static boolean splashActive = true;
    /**
     * One strip moves at a time: splashY >= 0 with splashX at -1 means the blue strip slides down,
     * splashX >= 0 with splashY at -1 means the green strip slides right.
     */
    private static short splashY = 0;
    private static short splashX = -1;
    private static Image textImage = null;
    /**
     * Counts frames of the blinking prompt: the image is drawn while the count is below 8, then
     * one frame is skipped while the count resets, giving 8 frames on and 1 off.
     */
    private static short blinkCounter = 0;
    public static final String[] mainMenuItems = {"开始游戏", "继续游戏", "设置", "帮助", "关于", "退出"};
    public static final String[] pauseMenuItems = {"继续游戏", "帮助", "设置", "返回主菜单", "退出"};
    /**
     * Selection index for the pause menu and moveSelection; the window-based menus use menuCursor
     * instead.
     */
    public static int menuIndex;
    /**
     * When set, the splash screen shows the no-save message and the next key press only clears it.
     */
    public static boolean showMessage;
    public static String emptyArchiveText = "没 有 存 档。";
    /**
     * When set, the main menu is replaced by the new-game confirmation, and updateMenu reads
     * menuCursor as its two-option answer.
     */
    public static boolean confirmDialog;
    public static String newGameWarning = "新游戏将删除存档!";
    /**
     * Step of the loader thread, 0 to 100; showHelp resets it and only advanceLoad raises it.
     */
    private static int loadStep;
    /**
     * Frames spent on the loading screen, counted by updateLoading on the paint thread and drawn
     * as the bar.
     */
    private static int loadProgress;
    /**
     * updateCamera puts this value back whenever the speed is zero or less.
     */
    public static int cameraSpeed = 1280;
    public static int velX;
    public static int velY;
    public static int targetX;
    public static int targetY;
    public static int cameraX;
    public static int cameraY;
    /**
     * Frames left in a camera move; updateCameraMove counts it down and returns to previousScene
     * when it reaches 0.
     */
    public static int moveSteps;
    /**
     * Chooses how finishLevel sets up the hero after loading: 0 is set by the story before a new
     * game, 1 by continue and by retry after death, 2 by saveAndStartLevel when moving between
     * maps.
     */
    public static byte transitionMode;
    /**
     * Map actor id that initLevel activates first; since the free list starts at slot 0, this
     * activation takes the hero's slot.
     */
    private static int heroActorId = 0;
    /**
     * Tips for the loading screen; showHelp picks one at random.
     */
    public static final String[] helpTexts = {"获得医药箱后，按下'*'键可以迅速恢复体力。", "按0键可以投掷手雷，可以给敌人造成较大的伤害。"};
    /**
     * Shared buffer of wrapped lines used in turn by the loading, help, about, bonus and story
     * screens; each screen's setup or teardown replaces or clears it.
     */
    public static String[] textLines;
    /**
     * Computed by drawTextLines while drawing, so the page keys in the update routines see the
     * value from the previous frame; before the first draw it is 0, which blocks moving right.
     */
    private static int pageCount;
    public static int pageIndex = 0;
    /**
     * Sub-state of the pause screen that asks whether to return to the main menu.
     */
    public static boolean confirmExit = false;
    /**
     * Read by loadDialog when SCR_DIALOG starts: dialogType picks the window, actorId the speaking
     * actor, dialogId the text and signs, dialogSide and dialogMotion the portrait.
     */
    public static short dialogType;
    public static short actorId;
    public static short dialogSide;
    public static short dialogMotion;
    public static short dialogId;
    public static Actor dialogActor;
    public static String dialogText;
    /**
     * Sign table of the current dialog as flat triples; drawDialogLines applies them per
     * character.
     */
    private static short[] dialogSigns;
    /**
     * Colour the dialog text starts with; updateDialog copies savedColor into it when turning a
     * page, so a colour sign from the previous page stays in effect.
     */
    private static int textColor;
    /**
     * Last colour drawn by the text routines; drawDialogLines stores it once more after its loop
     * so it reflects the end of the page.
     */
    private static int savedColor;
    /**
     * Character range of the page being shown; the draw routines lower textEnd to the first
     * character that did not fit, and paging moves textStart there.
     */
    private static int textStart;
    private static int textEnd;
    /**
     * Window rectangles laid out as {0, x, y, width, height}; the drawing routines here read only
     * indices 1 to 3.
     */
    private static int[] dialogBox;
    private static int[] menuBox;
    /**
     * Frames a notice dialog (type 2) has waited; after 19 frames updateDialog adds a fire press.
     */
    private static int noticeTimer;
    public static int itemCount;
    private static int menuCursor;
    private static String[] menuOptions;
    private static String itemName;
    /**
     * Index into the ResourceTable selection tables read by initChoice; the chosen option is
     * written to selectResults at the same index.
     */
    public static byte itemIndex;
    private static short[] itemSigns;
    private static byte menuRows;
    private static byte menuSize;
    private static byte menuScroll;
    /**
     * Portrait view of the current dialog, created by createDialogView and released by
     * unloadDialog.
     */
    public static MenuView dialogView;
    /**
     * Kill count shown by the bonus overlay; drawBonus raises it by one per frame up to
     * bonusLimit.
     */
    public static int killCount = 0;
    /**
     * While true, keyPressed and keyReleased drop key events; pressKey and releaseKey still work
     * when called directly.
     */
    public static boolean inputLocked;
    /**
     * The frame loop in run continues while this is true and calls exitGame once it stops.
     */
    private static boolean running = true;
    /**
     * Animation ids the current map needs, listed at step 25 of advanceLoad and loaded at step 59.
     */
    private static int[] mapAnimations;
    private static int[] previousMapAnimations;
    /**
     * loadMap moves currentMap here before switching; -1 means no map was loaded before, so
     * advanceLoad has no old animations to release.
     */
    public static int previousMap = -1;
    public static int currentMap = 0;
    /**
     * Actor objects by slot; resetActors refills every slot and puts the hero in slot 0.
     */
    public static Actor[] actors = new Actor[MAX_ACTORS];
    // doubly linked lists of active and free actor slots
    public static int[] nextActor = new int[MAX_ACTORS];
    public static int[] prevActor = new int[MAX_ACTORS];
    /**
     * Head of the active list, -1 when empty; activateActor pushes new actors at the head.
     */
    public static int firstActor;
    /**
     * Head of the free list, -1 when all 100 slots are in use, which activateActor checks through
     * Debug.check.
     */
    public static int freeActor;
    // draw order list, sorted by depth
    public static int[] drawNext = new int[MAX_ACTORS];
    /**
     * Cursor shared by the loops over actor lists: it holds the next slot before the current actor
     * runs, so an actor that leaves the active list during its own turn does not break the walk.
     */
    public static int nextUpdate;
    /**
     * Slot of each map actor id, or -1 while that actor is inactive; unloadLevel sets the array to
     * null.
     */
    public static short[] actorSlots;
    /**
     * Block mask of each map actor's rectangle from computeVisibilityMask, built once per level by
     * initLevel.
     */
    public static long[] actorMasks;

    static {
        // Runs once when the class loads, before any map is built.
        MapData.initTables();
    }
    /**
     * Class used by createActor for an actor with a negative id; setForcedClass sets it and
     * createActor clears it after each creation.
     */
    public static int forcedClassId = -1;
    /**
     * Passed to map.update; initLevel sets it and the next world update clears it, so only the
     * first update after a level start sees true.
     */
    public static boolean cameraFresh = true;
    /**
     * Index of the running scene event, -1 when none; it selects the rows of the ResourceTable
     * event tables.
     */
    public static int sceneEvent;
    /**
     * Step reached in the current event, -1 before it starts; updateEvent calls startEvent while
     * it is negative.
     */
    public static int scriptStep;
    /**
     * Ticks of the current event: 3 per step in fast mode, and 1 per frame in slow mode, where
     * every third tick advances a step.
     */
    public static int scriptTick;
    /**
     * Map actor id and object that own the current event; startEvent, checkEvent and updateEvent
     * read its parameter 16399 as the event mode, so scriptActor must be set before an event
     * starts.
     */
    public static int scriptActorId;
    public static Actor scriptActor;

    /**
     * Until the first key press only the prompt is dismissed; afterwards updateMenu acts on
     * menuCursor before updateMenuInput moves it, so a frame that both moves and fires acts on the
     * option already highlighted.
     */
    private static void updateSplash() {
        if (splashActive) {
            if (InputHandler.anyKeyPressed()) {
                splashActive = false;
            }
        } else {
            updateMenu(menuCursor);
            updateMenuInput();
        }
    }

    /**
     * Draws the cover, then one sliding strip at 4 pixels per frame: the blue strip moves down
     * from y 0 until its bottom passes 320, then the green strip moves right from x 0 until its
     * right edge passes 240, and the cycle repeats. A blue strip 100 pixels high is drawn at y 0
     * to 224, so its phase lasts 57 frames.
     */
    private static void drawSplash(Graphics g) {
        if (currentImage != null) {
            g.drawImage(currentImage, 0, 0, g.TOP | g.LEFT);
        }
        if (splashY >= 0) {
            g.drawImage(blueBackground, 0, splashY, g.TOP | g.LEFT);
            if (splashY + blueBackground.getHeight() > ScreenHeight) {
                splashX = 0;
                splashY = -1;
            } else {
                splashY += 4;
            }
        } else if (splashX >= 0) {
            g.drawImage(greenBackground, splashX, 0, g.TOP | g.LEFT);
            if (splashX + greenBackground.getWidth() > ScreenWidth) {
                splashY = 0;
                splashX = -1;
            } else {
                splashX += 4;
            }
        }
        g.setColor(0xffffff);
        if (splashActive && blinkCounter < 8) {
            if (textImage == null) {
                textImage = GraphicsUtil.loadImage("zi");
            }
            g.drawImage(textImage, 120, 280, g.VCENTER | g.HCENTER);
            blinkCounter++;
        } else {
            blinkCounter = 0;
        }
        // After the prompt is gone, the no-save message, the new-game confirmation or the main
        // menu is drawn, in that order of precedence.
        if (!splashActive) {
            if (showMessage) {
                GraphicsUtil.drawMessage(g, emptyArchiveText, null, null, 0x808080, 0xffffff);
            } else if (confirmDialog) {
                MenuRenderer.drawWindows(g);
                // The question sits with its bottom on the grey rule at top, and the options start
                // just below it, centred on x 120.
                int top = 160 - FontSet.plain.getHeight();
                GraphicsUtil.drawText(g, newGameWarning, 120, top, g.BOTTOM | g.HCENTER, 0xffffff, -1);
                g.setColor(0x808080);
                g.drawLine(60, top, 180, top);
                drawMenuOptions(g, new int[]{0, 120, top, 60, 60}, 0xffffff, -1, g.TOP | g.HCENTER);
            } else {
                MenuRenderer.drawWindows(g);
                int top = MenuRenderer.windowRects[MenuRenderer.mainWindow][2] + 2;
                drawMenuOptions(g, new int[]{0, 120, top, 60, 200}, 0xffffff, -1, g.TOP | g.HCENTER);
            }
            MenuRenderer.drawTransition(g);
        }
    }

    /**
     * Up or left steps back and down or right steps forward, wrapping at both ends: with size 5,
     * up from 0 gives 4 and down from 4 gives 0. The result is true only for the backward step.
     */
    public static final boolean moveSelection(int size) {
        if (InputHandler.isPressed(K_UP | K_LEFT)) {
            menuIndex = menuIndex == 0 ? size - 1 : menuIndex - 1;
            return true;
        } else if (InputHandler.isPressed(K_DOWN | K_RIGHT)) {
            menuIndex = menuIndex == size - 1 ? 0 : menuIndex + 1;
        }
        return false;
    }

    /**
     * The no-save message and the new-game confirmation each take all input while shown. Otherwise
     * only a fire press acts, on menuId: 0 starts a new game, asking first when a save exists; 1
     * continues from the save; 2 opens sound settings; 3 help; 4 about; 5 the exit confirmation.
     */
    public static final void updateMenu(int menuId) {
        if (showMessage) {
            if (InputHandler.anyKeyPressed()) {
                showMessage = false;
            }
            return;
        }
        if (confirmDialog) {
            // In the confirmation, option 0 goes straight to the story scene that leads into a new
            // game; any other option closes the windows and rebuilds the main menu.
            if (InputHandler.isPressed(IK_FIRE)) {
                if (menuCursor == 0) {
                    setScene(SCR_SWITCH_LEVEL);
                    return;
                }
                MenuRenderer.closeWindows();
                initMainMenu();
                confirmDialog = false;
            }
            return;
        }
        if (!InputHandler.isPressed(IK_FIRE)) {
            return;
        }
        switch (menuId) {
            case 0:
                // setMenuRange sets the cursor to 0, so menuCursor = 1 comes last to leave the
                // second option preselected.
                if (SaveStore.hasSave()) {
                    confirmDialog = true;
                    MenuRenderer.closeWindows();
                    menuOptions = new String[]{"是", "否"};
                    setMenuRange((byte) 0x02, (byte) menuOptions.length);
                    MenuRenderer.mainWindow = MenuRenderer.createWindow(10, 120, 220, 80, 1, MenuRenderer.defaultStyle, 3);
                    MenuRenderer.setBounds(10, 120, 220, 80);
                    MenuRenderer.startAnimation((byte) 0, 0, 1000);
                    menuCursor = 1;
                } else {
                    setScene(SCR_SWITCH_LEVEL);
                }
                break;
            case 1:
                // On success the saved map is reloaded with transitionMode 1; on failure the
                // no-save message stays until a key is pressed.
                if (SaveStore.load(GAME_STORE_NAME, 1)) {
                    transitionMode = 1;
                    loadMap(currentMap);
                } else {
                    showMessage = true;
                }
                break;
            case 2:
                setScene(SCR_SOUND_OPTION);
                break;
            case 3:
                setScene(SCR_HELP);
                break;
            case 4:
                setScene(SCR_ABOUT);
                break;
            case 5:
                setScene(SCR_CONFIRM_EXIT);
                break;

            default:
                break;
        }
    }

    /**
     * Same two-option window as the new-game confirmation, with the cursor on the second option,
     * so an immediate fire press returns to the previous scene.
     */
    private static void showYesNoDialog() {
        menuOptions = new String[]{"是", "否"};
        setMenuRange((byte) 0x02, (byte) menuOptions.length);
        menuCursor = 1;
        MenuRenderer.mainWindow = MenuRenderer.createWindow(10, 120, 220, 80, 1, MenuRenderer.defaultStyle, 3);
        MenuRenderer.setBounds(10, 120, 220, 80);
        MenuRenderer.startAnimation((byte) 0, 0, 1000);
    }

    private static void resetView() {
        MenuRenderer.closeWindows();
    }

    /**
     * Option 0 exits the application, first releasing the level and all its animations when the
     * confirmation was opened from the pause menu. Any other option returns to the scene recorded
     * by setScene when this one was entered.
     */
    private static void updateConfirm() {
        updateMenuInput();
        if (InputHandler.isPressed(K_FIRE)) {
            if (menuCursor == 0) {
                if (previousScene == SCR_PAUSE) {
                    unloadLevel(true);
                }
                exitGame();
            } else {
                setScene(previousScene);
            }
        }
    }

    /**
     * The question is drawn over the window with a grey rule under it, the same layout as the
     * sound and start-sound screens.
     */
    private static void drawExitConfirm(Graphics g) {
        if (currentImage != null) {
            g.drawImage(currentImage, 0, 0, g.TOP | g.LEFT);
        }
        MenuRenderer.drawWindows(g);
        int top = 160 - FontSet.plain.getHeight();
        GraphicsUtil.drawText(g, "是否退出游戏?", 120, top, g.BOTTOM | g.HCENTER, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(60, top, 180, top);
        drawMenuOptions(g, new int[]{0, 120, top, 60, 60}, 0xffffff, -1, g.TOP | g.HCENTER);
        MenuRenderer.drawTransition(g);
    }

    /**
     * Accessor used by the loader thread to test its stop condition.
     */
    public static final int getLoadStep() {
        return loadStep;
    }

    public static final int advanceLoadStep() {
        return advanceLoad();
    }

    /**
     * The thread calls advanceLoad until loadStep reaches 100, one step per call, while
     * updateLoading on the paint thread waits for the same value. An exception is printed and ends
     * the thread.
     */
    private static void startLoadingThread() {
        new Thread() {

            public final void run() {
                try {
                    while (getLoadStep() < 100) {
                        advanceLoadStep();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Positions here carry 8 fractional bits; the camera centre is the view origin plus half the
     * screen, shifted left by 8. cameraSpeed is the speed per frame in the same format, so 1280
     * is 5 units per frame. moveSteps is the distance divided by that speed: 100 units at
     * cameraSpeed 1280 take 20 frames. targetX and targetY must be set in this format before
     * entering SCR_CAMERA_MOVE.
     */
    private static void updateCamera() {
        // Converts the view origin to the view centre in fixed point: with Camera.x 100, cameraX
        // is (100 + 120) << 8 = 56320.
        cameraX = (Camera.x + ScreenWidth / 2) << 8;
        cameraY = (Camera.y + ScreenHeight / 2) << 8;
        // The direction to the target splits cameraSpeed into the per-frame components velX and
        // velY.
        int angle = GraphicsUtil.atan2(targetX - cameraX, targetY - cameraY);
        velX = GraphicsUtil.cosScale(cameraSpeed, angle);
        velY = GraphicsUtil.sinScale(cameraSpeed, angle);
        // This reset comes after velX and velY were computed, so it only affects the step count
        // below and later moves.
        if (cameraSpeed <= 0) {
            cameraSpeed = 1280;
        }
        moveSteps = GraphicsUtil.distance(Math.abs(cameraX - targetX) >> 8, Math.abs(cameraY - targetY) >> 8) / (cameraSpeed >> 8);
    }

    /**
     * Each frame adds the fixed-point step and moves the Camera to its integer part, so fractions
     * accumulate across frames; the world keeps updating during the move.
     */
    private void updateCameraMove() {
        if (moveSteps == 0) {
            setScene(previousScene);
        } else {
            moveSteps--;
            cameraX += velX;
            cameraY += velY;
            Camera.moveTo(cameraX >> 8, cameraY >> 8);
            updateCameraAndWorld();
        }
    }

    private void paintWorld(Graphics g) {
        drawGame(g);
    }

    /**
     * The map, the actor tables and the actorSlots and actorMasks arrays of the new level must
     * exist before this runs, since the masks read map.layer. resetActors must come before
     * resetActorLinks, which writes linkedId on every slot. The free list starts at slot 0, so the
     * first activation (heroActorId, forced) lands in slot 0, which holds the hero.
     */
    public static final void initLevel() {
        resetActors();
        resetActorLinks();
        // Each map actor starts with no slot, and its block mask is precomputed from its
        // rectangle, read into the shared Actor.tempRect.
        for (int i = 0; i < ResourceTable.actorCount; i++) {
            actorSlots[i] = -1;
            getActorInfo(i, Actor.tempRect);
            actorMasks[i] = computeVisibilityMask(Actor.tempRect);
        }
        Camera.locked = false;
        MenuRenderer.reset();
        // Forced activation of the hero id, followed by onActivate as getActor does for other
        // forced activations.
        activateActor(heroActorId, true);
        hero.onActivate();
        Actor.globalCounter = 0;
        LevelData.scriptRunning = false;
        hero.updateCamera();
        Camera.update(false);
        LevelData.pendingTalks = 0;
        LevelData.pendingMoves = 0;
        cameraFresh = true;
        MenuRenderer.fadeStep = 0;
        MenuRenderer.fadeMode = 0;
        // Keys held during loading are dropped so they do not act in the first frame of the level.
        InputHandler.clearKeys();
        map.update(Camera.x, Camera.y, cameraFresh);
        // playTime now holds the start time of the level; addPlayTime later shifts it by paused
        // durations.
        playTime = System.currentTimeMillis();
        focusIndex = -1;
        // sceneEffects is emptied before refreshActors binds it again for this level.
        sceneEffects.clear();
        refreshActors();
        System.gc();
    }

    /**
     * Called by updateLoading once both loading counters reach 100. Every mode runs initLevel
     * first, then places the hero and picks the first scene; after that, type-2 level flags are
     * cleared and the level is autosaved.
     */
    public static final void finishLevel() {
        switch (transitionMode) {

            // Mode 0 (new game from the story): the hero is initialized and play starts in
            // SCR_INTRO, the scene that runs the world.
            case 0:
                initLevel();
                hero.initialize();
                setScene(SCR_INTRO);
                break;

            // Mode 1 (continue or retry): as mode 0, then the camera is centred again on the hero
            // after initialize.
            case 1:
                initLevel();
                hero.initialize();
                hero.updateCamera();
                Camera.update(false);
                setScene(SCR_INTRO);
                break;

            // Mode 2 (map change): the hero goes to the saved position and facing, and
            // updateAllActors runs once so the actors around it are active before restoreState,
            // which skips actors without a slot.
            case 2:
                initLevel();
                hero.setPosition(savedX, savedY);
                hero.setFacing(hero.facingFor(savedSlot));
                hero.setAnimation(0, -1, true);
                updateAllActors();
                restoreState(currentMap);
                hero.updateCamera();
                Camera.update(false);
                // restartFlag from saveAndStartLevel decides between SCR_GAME and SCR_INTRO.
                if (restartFlag) {
                    setScene(SCR_GAME);
                } else {
                    setScene(SCR_INTRO);
                }
                break;

            default:
                break;
        }
        // Level flags of type 2 are cleared on every level entry, whatever the mode.
        for (int i = 0; i < LevelData.flagValues.length; i++) {
            if (LevelData.flagTypes[i] == 2) {
                LevelData.flagValues[i] = 0;
            }
        }
        InputHandler.clearKeys();
        Camera.update(false);
        // Every level except map 0 is autosaved to record 1 once loaded.
        if (currentMap > 0) {
            SaveStore.save(GAME_STORE_NAME, 1);
        }
    }

    /**
     * Loading scene setup: a random tip is wrapped to 210 pixels, both counters are reset and the
     * loader thread starts.
     */
    private static void showHelp() {
        textLines = GraphicsUtil.wrapText(helpTexts[GraphicsUtil.randomInt(0, helpTexts.length - 1)], FontSet.plain, ScreenWidth - 30);
        loadStep = 0;
        loadProgress = 0;
        startLoadingThread();
    }

    /**
     * Loading scene teardown: the tip lines, windows and cover image are dropped.
     */
    private static void clearText() {
        textLines = null;
        MenuRenderer.closeWindows();
        currentImage = null;
    }

    /**
     * loadProgress rises by one per frame, so even a fast load keeps the screen up for 100 frames,
     * about 6 seconds at 60 ms per frame; finishing also needs the loader thread to reach step
     * 100.
     */
    private static void updateLoading() {
        loadProgress++;
        if (loadProgress < 100 || loadStep < 100) {
            return;
        }
        loadProgress = 0;
        finishLevel();
    }

    private static void drawLoading(Graphics g) {
        clearScreen(g, 0);
        GraphicsUtil.drawLines(textLines, 120, 120, 0xffffff, -1, g.BOTTOM | g.HCENTER);
        g.setColor(0xfb410f);
        // Bar width in pixels: loadProgress 50 gives 50 * 180 / 100 = 90 of the 180-pixel frame.
        g.fillRect(30, 298, loadProgress * 180 / 100, 12);
        g.setColor(0xffffff);
        g.drawRect(30, 298, 180, 12);
    }

    /**
     * Help shows only the first entry read by readHelpInfo, wrapped to 210 pixels.
     */
    public static final void resetTextPage() {
        pageIndex = 0;
        textLines = GraphicsUtil.wrapText(helpLines[0], FontSet.plain, ScreenWidth - 30);
    }

    public static final void clearTextLines() {
        textLines = null;
        pageIndex = 0;
    }

    /**
     * The right soft key returns to the scene that opened help; left and right move between pages
     * within 0 to pageCount - 1.
     */
    public static final void updateHelpPage() {
        if (InputHandler.isPressed(K_SOFT_RIGHT)) {
            setScene(previousScene);
        }
        if (InputHandler.isPressed(K_RIGHT)) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
            }
        } else if (InputHandler.isPressed(K_LEFT)) {
            if (pageIndex > 0) {
                pageIndex--;
            }
        }
    }

    public static final void drawHelpPage(Graphics g) {
        clearScreen(g, 0);
        drawTextLines(g);
        drawSoftKeys(g, "", FontSet.softKeyLabels[1], 0xffffff, 0);
    }

    private static void drawTextLines(Graphics g) {
        // Ceiling division: 23 lines give (23 - 1) / 10 + 1 = 3 pages, and an empty array still
        // gives 1.
        pageCount = (textLines.length - 1) / PAGE_LINES + 1;
        // An out-of-range page wraps into range, for example -1 with 3 pages becomes 2.
        if (pageIndex >= pageCount || pageIndex < 0) {
            pageIndex = (pageIndex + pageCount) % pageCount;
        }
        // First line of the page; rows are spaced lineHeight + 3 apart from y 60, each row's
        // bottom on that y.
        int n = pageIndex * PAGE_LINES;
        for (int i = 0; i < PAGE_LINES; i++) {
            if (n + i < textLines.length) {
                GraphicsUtil.drawText(g, textLines[n + i], ScreenWidth / 2, 60 + (FontSet.lineHeight + 3) * i, g.BOTTOM | g.HCENTER, 0xffffff, 0x444444);
            }
        }
        // Each arrow shows only when there is a page in its direction.
        if (pageIndex != 0) {
            GraphicsUtil.drawText(g, "<<", 105, 295, g.TOP | g.HCENTER, 0xffffff, -1);
        }
        if (pageIndex != pageCount - 1) {
            GraphicsUtil.drawText(g, ">>", 135, 295, g.TOP | g.HCENTER, 0xffffff, -1);
        }
    }

    /**
     * About uses the first entry of aboutLines, wrapped to 230 pixels, wider than the help text.
     */
    public static final void loadAboutText() {
        pageIndex = 0;
        textLines = GraphicsUtil.wrapText(aboutLines[0], FontSet.plain, 230);
    }

    public static final void clearLines() {
        textLines = null;
    }

    public static final void updateTextPaging() {
        if (InputHandler.isPressed(K_SOFT_RIGHT)) {
            setScene(previousScene);
        }
        if (InputHandler.isPressed(K_RIGHT)) {
            if (pageIndex < pageCount - 1) {
                pageIndex++;
            }
        } else if (InputHandler.isPressed(K_LEFT)) {
            if (pageIndex > 0) {
                pageIndex--;
            }
        }
    }

    public static final void drawTextPaging(Graphics g) {
        clearScreen(g, 0);
        drawTextLines(g);
        drawSoftKeys(g, "", FontSet.softKeyLabels[1], 0xffffff, 0);
    }

    public static final void markStartTime() {
        markTime = System.currentTimeMillis();
    }

    /**
     * Since initLevel stores a timestamp in playTime, adding the time spent paused moves that
     * timestamp forward by the length of the pause.
     */
    public static final void addPlayTime() {
        playTime += System.currentTimeMillis() - markTime;
    }

    /**
     * The back-to-menu confirmation takes all input: the left soft key unloads the level and opens
     * the main menu, the right soft key cancels. Otherwise the right soft key resumes play in
     * SCR_INTRO, and fire acts on the highlighted item: resume, help, sound, back to menu or exit.
     */
    public static final void updatePauseMenu() {
        if (confirmExit) {
            if (InputHandler.isPressed(K_SOFT_LEFT)) {
                unloadLevel(true);
                setScene(SCR_SPLASH);
                confirmExit = false;
            }
            if (InputHandler.isPressed(K_SOFT_RIGHT)) {
                confirmExit = false;
            }
            return;
        }
        moveSelection(pauseMenuItems.length);
        if (InputHandler.isPressed(K_SOFT_RIGHT)) {
            setScene(SCR_INTRO);
            return;
        } else if (InputHandler.isPressed(IK_FIRE)) {
            switch (menuIndex) {
                case 0:
                    setScene(SCR_INTRO);
                    break;
                case 1:
                    setScene(SCR_HELP);
                    break;
                case 2:
                    setScene(SCR_SOUND_OPTION);
                    break;
                case 3:
                    confirmExit = true;
                    break;
                case 4:
                    setScene(SCR_CONFIRM_EXIT);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The confirmation is a plain black screen; otherwise the frozen map and actors are drawn
     * under a translucent grey layer with alpha 0x60, with the highlighted item in green.
     */
    public static final void drawPauseMenu(Graphics g) {
        if (confirmExit) {
            clearScreen(g, 0);
            g.setColor(0xffffff);
            g.drawString("确定返回主菜单吗？", ScreenWidth / 2, ScreenHeight / 2, g.HCENTER | g.BOTTOM);
            drawSoftKeys(g, FontSet.softKeyLabels[0], FontSet.softKeyLabels[1], 0xffffff, 0);
        } else {
            map.draw(g, Camera.x, Camera.y);
            drawActors(g);
            GraphicsUtil.fillTranslucent(g, 0, 0, ScreenWidth, ScreenHeight, 0x60404040);
            for (int i = 0; i < pauseMenuItems.length; i++) {
                if (menuIndex == i) {
                    GraphicsUtil.drawText(g, pauseMenuItems[i], ScreenWidth / 2, 106 + (FontSet.lineHeight + 5) * i, g.TOP | g.HCENTER, 0xff00, 0xffffff);
                } else {
                    GraphicsUtil.drawText(g, pauseMenuItems[i], ScreenWidth / 2, 106 + (FontSet.lineHeight + 5) * i, g.TOP | g.HCENTER, 0x808080, 0xffffff);
                }
            }
            drawSoftKeys(g, FontSet.softKeyLabels[0], FontSet.softKeyLabels[1], 0xffffff, 0);
        }
    }

    /**
     * For the first 30 frames any key skips the message and releases the level with all its
     * animations. At the prompt, the left soft key reloads the current map in mode 1 without
     * restart, and the right soft key goes to the main menu.
     */
    private static void updateDeath() {
        if (deathTimer > 0) {
            deathTimer--;
            if (InputHandler.anyKeyPressed()) {
                deathTimer = 0;
                unloadLevel(true);
            }
        } else {
            if (InputHandler.isPressed(K_SOFT_LEFT)) {
                if (sceneEffects != null) {
                    sceneEffects.clear();
                }
                restartFlag = false;
                transitionMode = 1;
                setScene(SCR_LOADING);
            }
            if (InputHandler.isPressed(K_SOFT_RIGHT)) {
                setScene(SCR_SPLASH);
            }
        }
    }

    private static void drawDeathScreen(Graphics g) {
        clearScreen(g, 0);
        if (deathTimer > 0) {
            GraphicsUtil.drawText(g, "你已经死亡。", 120, 160, g.BOTTOM | g.HCENTER, 0xffffff, 0x808080);
        } else {
            GraphicsUtil.drawMessage(g, "是否继续游戏?", "是", "否", 0xffffff, 0x808080);
        }
    }

    /**
     * menuIndex mirrors the current setting, while the window works with menuCursor, which the
     * last line leaves at 1.
     */
    private static void initSoundChoice() {
        if (SoundManager.enabled) {
            menuIndex = 0;
        } else {
            menuIndex = 1;
        }
        menuOptions = new String[]{"是", "否"};
        setMenuRange((byte) 0x02, (byte) menuOptions.length);
        MenuRenderer.mainWindow = MenuRenderer.createWindow(10, 120, 220, 80, 1, MenuRenderer.defaultStyle, 3);
        MenuRenderer.setBounds(10, 120, 220, 80);
        MenuRenderer.startAnimation((byte) 0, 0, 1000);
        menuCursor = 1;
    }

    private static void clearView() {
        MenuRenderer.closeWindows();
    }

    /**
     * Option 0 turns music on and starts it; any other option turns it off and stops it. Either
     * choice, or the right soft key without a change, returns to previousScene; going back to
     * SCR_SPLASH reruns initMainMenu.
     */
    private static void updateSoundOption() {
        updateMenuInput();
        if (InputHandler.isPressed(IK_FIRE)) {
            if (menuCursor == 0) {
                SoundManager.enabled = true;
                SoundManager.play(0, -1);
            } else {
                SoundManager.enabled = false;
                SoundManager.stop();
            }
            setScene(previousScene);
        } else if (InputHandler.isPressed(K_SOFT_RIGHT)) {
            setScene(previousScene);
        }
    }

    private static void drawSoundOption(Graphics g) {
        if (currentImage != null) {
            g.drawImage(currentImage, 0, 0, g.TOP | g.LEFT);
        }
        MenuRenderer.drawWindows(g);
        int top = 160 - FontSet.plain.getHeight();
        GraphicsUtil.drawText(g, "是否开启音乐?", ScreenWidth / 2, top, g.BOTTOM | g.HCENTER, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(60, top, 180, top);
        drawMenuOptions(g, new int[]{0, 120, top, 60, 60}, 0xffffff, -1, g.TOP | g.HCENTER);
        MenuRenderer.drawTransition(g);
    }

    /**
     * Same window as the sound option, shown once after the logos.
     */
    private static void initStartSound() {
        menuOptions = new String[]{"是", "否"};
        setMenuRange((byte) 0x02, (byte) menuOptions.length);
        MenuRenderer.mainWindow = MenuRenderer.createWindow(10, 120, 220, 80, 1, MenuRenderer.defaultStyle, 3);
        MenuRenderer.setBounds(10, 120, 220, 80);
        MenuRenderer.startAnimation((byte) 0, 0, 1000);
        menuCursor = 1;
    }

    /**
     * The windows are closed here because setScene has no teardown for SCR_START_SOUND; the only
     * way out leads to the main menu.
     */
    private static void updateStartSound() {
        updateMenuInput();
        if (InputHandler.isPressed(IK_FIRE)) {
            if (menuCursor == 0) {
                SoundManager.enabled = true;
                SoundManager.play(0, -1);
            } else {
                SoundManager.enabled = false;
            }
            MenuRenderer.closeWindows();
            setScene(SCR_SPLASH);
        }
    }

    private static void drawStartSound(Graphics g) {
        clearScreen(g, 0);
        MenuRenderer.drawWindows(g);
        int top = 160 - FontSet.plain.getHeight();
        GraphicsUtil.drawText(g, "是否开启音乐?", ScreenWidth / 2, top, g.BOTTOM | g.HCENTER, 0xffffff, -1);
        g.setColor(0x808080);
        g.drawLine(60, top, 180, top);
        drawMenuOptions(g, new int[]{0, 120, top, 60, 60}, 0xffffff, -1, g.TOP | g.HCENTER);
        MenuRenderer.drawTransition(g);
    }

    private static void prepareAnimImages() {
        AnimationLoader.prepareImages(ResourceTable.imageSets);
    }

    /**
     * inEvent is sampled before the world update, so the skip key only applies to an event that
     * was already running at the start of the frame.
     */
    private static void updateWithCheck() {
        boolean inEvent = (sceneEvent >= 0);
        updateCameraAndWorld();
        checkEvent(inEvent);
    }

    /**
     * SCR_INTRO is the scene that runs the level: the right soft key pauses, the left soft key
     * opens the attributes screen unless an event is running, then the world advances one frame.
     */
    private static void updateIntroWait() {
        if (InputHandler.isPressed(K_SOFT_RIGHT)) {
            setScene(SCR_PAUSE);
        } else if (InputHandler.isPressed(K_SOFT_LEFT) && sceneEvent < 0) {
            setScene(SCR_ATTRS);
        }
        updateWithCheck();
    }

    private static void drawIntroWait(Graphics g) {
        drawGame(g);
    }

    /**
     * Layer order: scene (map, actors, effects, HUD), MenuRenderer effects, the transition, and
     * finally the windows, so dialog boxes cover everything else.
     */
    public static final void drawGame(Graphics g) {
        clearScreen(g, 0);
        MenuRenderer.update();
        drawScene(g);
        MenuRenderer.drawEffects(g);
        MenuRenderer.drawTransition(g);
        MenuRenderer.drawWindows(g);
    }

    /**
     * SCR_WORLD runs actors and the event but skips particles and the Camera.update calls of
     * updateCameraAndWorld; updateEvent leaves this scene by returning to previousScene when the
     * event ends.
     */
    private void updateWorld() {
        updateAllActors();
        updateEvent();
        map.update(Camera.x, Camera.y, cameraFresh);
        cameraFresh = false;
    }

    private void drawWorldOnly(Graphics g) {
        drawGame(g);
    }

    /**
     * The question text, its signs and its options come from the ResourceTable selection tables at
     * itemIndex. Three or more options get three visible rows, fewer get two. dialogBox and
     * menuBox repeat the two window rectangles for the text routines, and clearing keys keeps the
     * press that opened the choice from selecting at once.
     */
    private static void initChoice() {
        itemName = ResourceTable.selectTexts[itemIndex];
        itemSigns = ResourceTable.selectSigns[itemIndex];
        menuOptions = ResourceTable.selectOptions[itemIndex];
        textStart = 0;
        textEnd = itemName.length();
        if (menuOptions.length >= 3) {
            setMenuRange((byte) 0x03, (byte) menuOptions.length);
        } else {
            setMenuRange((byte) 0x02, (byte) menuOptions.length);
        }
        MenuRenderer.mainWindow = MenuRenderer.createWindow(10, 230, 220, 80, 6, MenuRenderer.defaultStyle, 3);
        dialogBox = new int[]{0, 10, 230, 220, 80};
        MenuRenderer.sideWindow = MenuRenderer.createWindow(50, 128, 140, 64, 6, MenuRenderer.defaultStyle, 3);
        menuBox = new int[]{0, 50, 128, 140, 64};
        InputHandler.clearKeys();
    }

    /**
     * Keys are cleared so the selecting fire press does not reach the next scene.
     */
    private static void closeChoice() {
        InputHandler.clearKeys();
        MenuRenderer.closeWindow(MenuRenderer.mainWindow);
        MenuRenderer.closeWindow(MenuRenderer.sideWindow);
    }

    /**
     * Also puts the cursor and scroll at the top, so callers that want another default must set
     * menuCursor afterwards.
     */
    private static void setMenuRange(byte rows, byte size) {
        menuRows = rows;
        menuSize = size;
        menuCursor = 0;
        menuScroll = 0;
    }

    /**
     * menuRows is the number of visible rows, menuSize the number of options, and menuScroll the
     * first visible row, from 0 to menuSize - menuRows. With 6 options and 5 rows, moving down
     * from option 4 to 5 scrolls to 1. Moving up from option 0 wraps to option 5 with scroll 1,
     * and moving down past option 5 wraps to 0 with scroll 0.
     */
    public static final void updateMenuInput() {
        // Moving up: the scroll drops back once the cursor goes above the last full window;
        // wrapping from 0 jumps to the last option with the window at the bottom.
        if (InputHandler.isPressed(K_UP) || InputHandler.isRepeated(K_UP)) {
            menuCursor--;
            if (menuCursor < menuSize - menuRows && menuScroll >= menuSize - menuRows) {
                menuScroll--;
            }
            if (menuCursor == -1) {
                menuCursor = menuOptions.length - 1;
                menuScroll = (byte) (menuSize - menuRows);
            }
            // Clearing the keys after a move makes one press or repeat move by exactly one row.
            InputHandler.clearKeys();
        } else if (InputHandler.isPressed(K_DOWN) || InputHandler.isRepeated(K_DOWN)) {
            menuCursor++;
            // Moving down: the scroll follows once the cursor passes the visible rows, but never
            // beyond menuSize - menuRows.
            if (menuCursor >= menuRows && menuCursor <= menuSize && menuScroll + menuRows < menuSize) {
                menuScroll++;
            }
            if (menuCursor == menuOptions.length) {
                menuCursor = 0;
                menuScroll = 0;
            }
            InputHandler.clearKeys();
        }
    }

    /**
     * Actors only animate while the choice is open, so game logic is frozen; input waits until the
     * windows finish opening. Navigation matches updateMenuInput, the right key pages the question
     * text, and fire stores menuCursor in selectResults at itemIndex and returns to SCR_GAME.
     */
    private static void updateMenuSelect() {
        animateActors();
        if (!MenuRenderer.windowsReady) {
            return;
        }
        if (InputHandler.isPressed(K_UP) || InputHandler.isRepeated(K_UP)) {
            menuCursor--;
            if (menuCursor < menuSize - menuRows && menuScroll >= menuSize - menuRows) {
                menuScroll--;
            }
            if (menuCursor == -1) {
                menuCursor = menuOptions.length - 1;
                menuScroll = (byte) (menuSize - menuRows);
            }
            InputHandler.clearKeys();
        } else if (InputHandler.isPressed(K_DOWN) || InputHandler.isRepeated(K_DOWN)) {
            menuCursor++;
            if (menuCursor >= menuRows && menuCursor <= menuSize && menuScroll + menuRows < menuSize) {
                menuScroll++;
            }
            if (menuCursor == menuOptions.length) {
                menuCursor = 0;
                menuScroll = 0;
            }
            InputHandler.clearKeys();
        }
        if (InputHandler.isPressed(K_RIGHT)) {
            // If the last page of the question is showing, paging starts over from the first;
            // otherwise it continues from the first character that did not fit.
            if (textEnd == itemName.length()) {
                textStart = 0;
                textEnd = itemName.length();
            } else {
                textStart = textEnd;
                textEnd = itemName.length();
            }
            InputHandler.clearKeys();
        }
        if (InputHandler.isPressed(K_FIRE)) {
            ResourceTable.selectResults[itemIndex] = menuCursor;
            setScene(SCR_GAME);
            InputHandler.clearKeys();
        }
    }

    /**
     * The question gets up to four lines in the lower box and the options go in the middle box.
     */
    private static void drawMenuItems(Graphics g) {
        drawGame(g);
        if (MenuRenderer.windowsReady) {
            drawDialogText(g, itemName, itemSigns, 4, dialogBox, 0xffff);
            drawMenuFocus(g, menuBox, 0xffff, 0xa80000);
        }
    }

    /**
     * Draws menuRows rows starting at menuScroll. The selected row gets an arrow on each side,
     * pushed out by a third of an estimated text width (character count times charWidth).
     */
    private static void drawMenuOptions(Graphics g, int[] region, int color, int shadowColor, int anchor) {
        int x = region[1];
        int y = region[2] + 3;
        int lineHeight = FontSet.lineHeight;
        for (int i = menuScroll; i < menuRows + menuScroll; i++) {
            if (menuCursor == i) {
                int ww = menuOptions[i].length() * FontSet.charWidth;
                g.drawImage(arrowImages[0], x - arrowImages[0].getWidth() - ww / 3,
                        y + lineHeight * (i - menuScroll), anchor);
                g.drawImage(arrowImages[1], x + arrowImages[1].getWidth() + ww / 3,
                        y + lineHeight * (i - menuScroll), anchor);
            }
            GraphicsUtil.drawText(g, menuOptions[i], x, y + lineHeight * (i - menuScroll), anchor, color, shadowColor);
        }
    }

    /**
     * Every visible row is fitted into a box as wide as the region and one line high; the selected
     * row gets colour 0x7e instead of color.
     */
    private static void drawMenuFocus(Graphics g, int[] region, int color, int shadowColor) {
        int x = region[1];
        int y = region[2] + 3;
        int w = region[3];
        int rectHeight = FontSet.lineHeight;
        for (int i = menuScroll; i < menuRows + menuScroll; i++) {
            if (menuCursor == i) {
                GraphicsUtil.drawTextFitted(g, menuOptions[i], x, y + rectHeight * (i - menuScroll), w, FontSet.lineHeight, 0x7e, shadowColor);
            } else {
                GraphicsUtil.drawTextFitted(g, menuOptions[i], x, y + rectHeight * (i - menuScroll), w, FontSet.lineHeight, color, shadowColor);
            }
        }
    }

    /**
     * Draws one page from textStart to textEnd, one character at a time. A line breaks on a sign
     * of type 0 or when the next character would pass the right edge; with pageLines 4, the fourth
     * break ends the page, so four lines are drawn. Setting textEnd to c ends the loop at its next
     * check and leaves textEnd at the first character of the next page.
     */
    private static void drawDialogText(Graphics g, String text, short[] signs, int pageLines, int[] regions, int shadowColor) {
        int x = regions[1];
        int y = regions[2] + 3;
        int curPageLines = 0;
        g.setColor(textColor);
        g.setFont(FontSet.plain);
        for (int c = textStart; c < textEnd; c++) {
            boolean needBreakLine = false;
            // signs are triples: character index, sign type, argument
            for (int k = 0, i2 = 0; k < signs.length / 3; i2 += 3, k++) {
                if (c != signs[i2 + 0]) {
                    continue;
                }
                switch (signs[i2 + 1]) {
                    case 0:
                        //word wrap
                        needBreakLine = true;
                        break;

                    case 1:
                        break;

                    case 2:
                        //color & font
                        int index = signs[i2 + 2];
                        g.setColor(getColor(index));
                        g.setFont(getFont(index));
                        break;

                    case 3:
                        //default
                        g.setColor(getColor(0));
                        g.setFont(getFont(0));
                        break;

                    default:
                        System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ").append(signs[i2 + 1]).toString());
                        break;
                }
                // Only the first sign found at a character is applied.
                break;
            }
            char ch = text.charAt(c);
            if (needBreakLine || x + g.getFont().charWidth(ch) > regions[1] + regions[3]) {
                curPageLines++;
                x = regions[1];
                y += FontSet.lineHeight;
                if (curPageLines >= pageLines) {
                    textEnd = c;
                    continue;
                }
            }
            // A shadow colour below 0 draws no outline; otherwise the character is drawn four
            // times, offset by one pixel, before the main colour.
            savedColor = g.getColor();
            if (shadowColor >= 0) {
                g.setColor(shadowColor);
                g.drawChar(ch, x + 1, y, g.LEFT | g.TOP);
                g.drawChar(ch, x - 1, y, g.LEFT | g.TOP);
                g.drawChar(ch, x, y + 1, g.LEFT | g.TOP);
                g.drawChar(ch, x, y - 1, g.LEFT | g.TOP);
            }
            g.setColor(savedColor);
            g.drawChar(ch, x, y, g.LEFT | g.TOP);
            x += g.getFont().charWidth(ch);
            // Reaching the final character marks the text as fully shown, which the paging code
            // tests with textEnd == length.
            if (c == text.length() - 1) {
                textEnd = text.length();
            }
        }
    }

    /**
     * motion -1 means no portrait. The view is built once per dialog and released by unloadDialog.
     * dialogSide 1 places it on the right side.
     */
    public static final void createDialogView(int motion) {
        if (motion == -1) {
            return;
        }
        short animId = ResourceTable.portraitAnim;
        int x = 50;
        if (dialogSide == 1) {
            x = 190;
        }
        // An existing view is kept, so calling this again during the same dialog does not create a
        // second one.
        if (dialogView == null) {
            dialogView = new MenuView(ResourceTable.animations[animId], x, 242, motion);
        }
    }

    /**
     * dialogActor may be null, in which case drawDialogLines skips the pause signs.
     */
    private static void loadDialog() {
        dialogActor = Actor.findActor(actorId, false);
        dialogText = LevelData.dialogs[dialogId];
        dialogSigns = LevelData.dialogSignTable[dialogId];
        createDialogView(dialogMotion);
        textStart = 0;
        textEnd = dialogText.length();
        textColor = 0xffffff;
        // Types 0, 2 and 3 use the bottom box, and type 1 uses a smaller box in the middle of the
        // screen.
        switch (dialogType) {
            case 0:
            case 2:
            case 3:
                MenuRenderer.mainWindow = MenuRenderer.createWindow(10, 242, 220, 64, 6, MenuRenderer.defaultStyle, 3);
                dialogBox = new int[]{0, 10, 242, 220, 64};
                break;
            case 1:
                MenuRenderer.mainWindow = MenuRenderer.createWindow(20, 134, 200, 53, 6, MenuRenderer.defaultStyle, 3);
                dialogBox = new int[]{0, 20, 134, 200, 53};
                break;
            default:
                break;
        }
    }

    /**
     * Teardown of SCR_DIALOG; updateDialog hides the window before switching scenes.
     */
    private static void unloadDialog() {
        dialogActor = null;
        dialogText = null;
        dialogSigns = null;
        dialogBox = null;
        if (dialogView != null) {
            dialogView.release();
            dialogView = null;
        }
    }

    /**
     * Animates every active actor without running game logic, for scenes that freeze the world
     * behind a dialog or choice.
     */
    public static final void animateActors() {
        for (int idx = firstActor; idx >= 0; idx = nextUpdate) {
            nextUpdate = nextActor[idx];
            actors[idx].animate();
        }
    }

    /**
     * Actors animate while the text waits, and input waits until the windows finish opening. Fire
     * shows the next page or, after the last page, hides the window and returns to SCR_GAME.
     */
    private static void updateDialog() {
        animateActors();
        if (!MenuRenderer.windowsReady) {
            return;
        }
        switch (dialogType) {
            case 2:
                // notices advance on their own after a while
                if (InputHandler.isPressed(K_FIRE)) {
                    noticeTimer = 0;
                } else {
                    noticeTimer++;
                    // After 19 frames without a press, the fire bit is OR'ed into
                    // InputHandler.keyState, the same bit pressKey sets for a real key.
                    if (noticeTimer > 18) {
                        noticeTimer = 0;
                        InputHandler.keyState |= K_FIRE;
                    }
                }
                break;
            default:
                break;
        }

        if (InputHandler.isPressed(K_FIRE)) {
            // textEnd equals the length only after the last character was drawn, so this holds
            // once the last page is on screen.
            if (textEnd == dialogText.length()) {
                MenuRenderer.hideWindow(MenuRenderer.mainWindow);
                setScene(SCR_GAME);
            } else {
                textStart = textEnd;
                textEnd = dialogText.length();
                textColor = savedColor;//continue draw old color;
            }
            InputHandler.clearKeys();
        }
    }

    /**
     * Types 0 and 3 draw the portrait and two lines of text; with dialogSide 1 the portrait is
     * first turned to facing -1. Type 1 has no portrait, and type 2 adds nothing to drawGame.
     */
    private static void drawDialog(Graphics g) {
        drawGame(g);
        switch (dialogType) {
            case 0:
            case 3:
                if (dialogSide == 0) {
                    if (MenuRenderer.windowsReady) {
                        drawView(g, dialogView);
                        drawDialogLines(g, 2, -1, dialogBox, 0x808080);
                    }
                } else if (MenuRenderer.windowsReady) {
                    if (dialogView != null) {
                        dialogView.facing = -1;
                    }
                    drawView(g, dialogView);
                    drawDialogLines(g, 2, -1, dialogBox, 0x808080);
                }
                break;

            case 1:
                if (MenuRenderer.windowsReady) {
                    drawDialogLines(g, 2, -1, dialogBox, 0x808080);
                }
                break;

            case 2:
                break;

            default:
                break;
        }
    }

    /**
     * Works like drawDialogText on the current dialog, starting 4 pixels inside the region, and
     * also handles sign 1, which pauses dialogActor for its argument minus one. A selectedLine
     * above 0 gets a red bar behind it.
     */
    public static final void drawDialogLines(Graphics g, int lines, int selectedLine, int[] region, int shadowColor) {
        int x = region[1] + 4;
        int y = region[2] + 4;
        int curPageLines = 0;
        if (selectedLine > 0) {
            g.setColor(0xff0000);
            g.fillRect(x, y + selectedLine * FontSet.lineHeight, region[3], FontSet.lineHeight);
        }
        g.setColor(textColor);
        g.setFont(FontSet.plain);
        for (int c = textStart; c < textEnd; c++) {
            boolean needBreakLine = false;
            // signs are triples: character index, sign type, argument
            for (int k = 0, i2 = 0; k < dialogSigns.length / 3; i2 += 3, k++) {
                if (c != dialogSigns[i2 + 0]) {
                    continue;
                }
                switch (dialogSigns[i2 + 1]) {
                    case 0:
                        //word wrap
                        needBreakLine = true;
                        break;

                    case 1:
                        //pause
                        if (dialogActor != null) {
                            dialogActor.pause(dialogSigns[i2 + 2] - 1);
                        }
                        break;

                    case 2:
                        //color & font
                        int index = dialogSigns[i2 + 2];
                        g.setColor(getColor(index));
                        g.setFont(getFont(index));
                        break;

                    case 3:
                        //default
                        g.setColor(getColor(0));
                        g.setFont(getFont(0));
                        break;

                    default:
                        System.out.println(new StringBuffer().append("matchDialogSign():no match the dialog text sign = ").append(dialogSigns[i2 + 1]).toString());
                        break;
                }
                break;
            }
            char ch = dialogText.charAt(c);
            if (needBreakLine || x + g.getFont().charWidth(ch) > region[1] + region[3]) {
                curPageLines++;
                x = region[1] + 4;
                y += FontSet.lineHeight;
                if (curPageLines >= lines) {
                    textEnd = c;
                    continue;
                }
            }
            savedColor = g.getColor();
            if (shadowColor >= 0) {
                g.setColor(shadowColor);
                g.drawChar(ch, x + 1, y, g.LEFT | g.TOP);
                g.drawChar(ch, x - 1, y, g.LEFT | g.TOP);
                g.drawChar(ch, x, y + 1, g.LEFT | g.TOP);
                g.drawChar(ch, x, y - 1, g.LEFT | g.TOP);
            }
            g.setColor(savedColor);
            g.drawChar(ch, x, y, g.LEFT | g.TOP);
            x += g.getFont().charWidth(ch);
            if (c == dialogText.length() - 1) {
                textEnd = dialogText.length();
            }
        }
        // The colour in effect at the end of the page is kept, so updateDialog can carry it to the
        // next page.
        savedColor = g.getColor();
    }

    /**
     * Column 1 of a text style picks the font: 0 plain, 1 bold, 2 large, any other value plain.
     */
    public static final Font getFont(int index) {
        switch (ResourceTable.textStyles[index][1]) {
            case 0:
                return FontSet.plain;
            case 1:
                return FontSet.bold;
            case 2:
                return FontSet.large;
            default:
                return FontSet.plain;
        }
    }

    /**
     * Column 0 of a text style is a colour index: 0 is white, others are read from FontSet.colors.
     */
    public static final int getColor(int index) {
        short color = ResourceTable.textStyles[index][0];
        switch (color) {
            case 0:
                return 0xffffff;
            default:
                return FontSet.colors[color];
        }
    }

    /**
     * Returns false when there is no view, otherwise whether the view reports input 4 after this
     * frame's update and draw.
     */
    public static final boolean playView(Graphics g, MenuView view) {
        if (view == null) {
            return false;
        }
        view.update();
        view.draw(g, null);
        return view.hasInput(4);
    }

    /**
     * Unlike playView, the view is painted before it is updated.
     */
    public static final void drawView(Graphics g, MenuView view) {
        if (view == null) {
            return;
        }
        view.paint(g);
        view.update();
    }

    /**
     * Leaving SCR_GAME stops any running level script and drops held keys.
     */
    private static void resetInput() {
        LevelData.scriptRunning = false;
        InputHandler.clearKeys();
    }

    /**
     * Outside bonus mode LevelData.update runs the level each frame. In bonus mode the first key
     * press jumps the animated count to bonusLimit, and the next one adds bonusLimit * 100 to
     * attribute 38, the number the HUD draws at the top; with bonusLimit 12 that is 1200.
     */
    private static void updateBonus() {
        if (!bonusMode) {
            LevelData.update();
        }
        if (sceneEffects != null && bonusMode && InputHandler.anyKeyPressed()) {
            // first key press finishes the count, the second one books the score
            if (killCount < bonusLimit) {
                killCount = bonusLimit;
                return;
            }
            bonusMode = false;
            hero.attributes[38] += bonusLimit * 100;
            killCount = 0;
        }
    }

    /**
     * The count advances in the draw routine, one per frame, so it climbs from 0 up to bonusLimit
     * and stays there; the text is rebuilt and wrapped every frame.
     */
    private static void drawBonus(Graphics g) {
        drawGame(g);
        if (sceneEffects != null && bonusMode) {
            String score = new StringBuffer().append("消灭敌人: ").append(killCount).append(" X 100 |")
                    .append("本关积分 : ").append(killCount * 100).toString();
            killCount++;
            if (killCount > bonusLimit) {
                killCount = bonusLimit;
            }
            MenuRenderer.drawBox(g, 0, 100, ScreenWidth, 50, -1, 0);
            textLines = GraphicsUtil.wrapText(score, FontSet.plain, ScreenWidth - 30);
            GraphicsUtil.drawLines(textLines, 10, 100, 0xff1e, 0, g.TOP | g.LEFT);
        }
    }

    /**
     * While paused only the pause screen runs: its image loads in the first paused frame and shows
     * from the next, and the right soft key resumes, restoring animation 0 for the hero in
     * SCR_GAME and the music. Otherwise each scene runs its update and draws only if sceneId did
     * not change; after a switch nothing is drawn that frame and the new scene draws in the next.
     */
    public final void paint(Graphics g) {
        if (paused) {
            clearScreen(g, 0);
            if (pauseImage == null) {
                pauseImage = GraphicsUtil.loadImage("pause");
            } else {
                g.drawImage(pauseImage, 120, 160, g.HCENTER | g.VCENTER);
                g.setColor(0x9aff);
                g.drawString("返回", ScreenWidth, ScreenHeight, g.BOTTOM | g.RIGHT);
            }
            if (InputHandler.isPressed(K_SOFT_RIGHT)) {
                InputHandler.clearKeys();
                if (hero != null && SCR_GAME == sceneId) {
                    hero.setAnimation(0, -1, true);
                }
                if (SoundManager.enabled) {
                    SoundManager.play(0, -1);
                }
                paused = false;
            }
            return;
        } else {
            // The current Graphics and its DirectGraphics are kept in static fields for the rest
            // of this frame.
            graphics = g;
            directGraphics = DirectUtils.getDirectGraphics(g);
            MenuRenderer.frame = MenuRenderer.currentFrame();
            switch (sceneId) {
                case SCR_LOGO:
                    updateLogo();
                    if (sceneId == SCR_LOGO) {
                        drawLogo(g);
                        return;
                    }
                    break;

                case SCR_SPLASH:
                    updateSplash();
                    if (sceneId == SCR_SPLASH) {
                        drawSplash(g);
                        return;
                    }
                    break;

                case SCR_LOADING:
                    updateLoading();
                    if (sceneId == SCR_LOADING) {
                        drawLoading(g);
                        return;
                    }
                    break;

                case SCR_INTRO:
                    updateIntroWait();
                    if (sceneId == SCR_INTRO) {
                        drawIntroWait(g);
                        return;
                    }
                    break;

                case SCR_PAUSE:
                    updatePauseMenu();
                    if (sceneId == SCR_PAUSE) {
                        drawPauseMenu(g);
                        return;
                    }
                    break;

                case SCR_CONFIRM_EXIT:
                    updateConfirm();
                    if (sceneId == SCR_CONFIRM_EXIT) {
                        drawExitConfirm(g);
                        return;
                    }
                    break;

                case SCR_HELP:
                    updateHelpPage();
                    if (sceneId == SCR_HELP) {
                        drawHelpPage(g);
                        return;
                    }
                    break;

                case SCR_ABOUT:
                    updateTextPaging();
                    if (sceneId == SCR_ABOUT) {
                        drawTextPaging(g);
                        return;
                    }
                    break;

                case SCR_DIALOG:
                    updateDialog();
                    if (sceneId == SCR_DIALOG) {
                        drawDialog(g);
                        return;
                    }
                    break;

                case SCR_GAME:
                    updateBonus();
                    if (sceneId == SCR_GAME) {
                        drawBonus(g);
                        return;
                    }
                    break;

                case SCR_CAMERA_MOVE:
                    updateCameraMove();
                    if (sceneId == SCR_CAMERA_MOVE) {
                        paintWorld(g);
                        return;
                    }
                    break;

                case SCR_SELECT:
                    updateMenuSelect();
                    if (sceneId == SCR_SELECT) {
                        drawMenuItems(g);
                        return;
                    }
                    break;

                case SCR_WORLD:
                    updateWorld();
                    if (sceneId == SCR_WORLD) {
                        drawWorldOnly(g);
                        return;
                    }
                    break;

                case SCR_ATTRS:
                    updateAttrs();
                    if (sceneId == SCR_ATTRS) {
                        drawAttrs(g);
                        return;
                    }
                    break;

                case SCR_SOUND_OPTION:
                    updateSoundOption();
                    if (sceneId == SCR_SOUND_OPTION) {
                        drawSoundOption(g);
                        return;
                    }
                    break;

                case SCR_START_SOUND:
                    updateStartSound();
                    if (sceneId == SCR_START_SOUND) {
                        drawStartSound(g);
                        return;
                    }
                    break;

                case SCR_DEATH:
                    updateDeath();
                    if (sceneId == SCR_DEATH) {
                        drawDeathScreen(g);
                        return;
                    }
                    break;

                case SCR_SWITCH_LEVEL:
                    updateStory();
                    if (sceneId == SCR_SWITCH_LEVEL) {
                        drawStory(g);
                        return;
                    }
                    break;

                case SCR_WIN:
                    // SCR_WIN reaches the end of the switch after drawing instead of returning,
                    // with the same outcome.
                    updateWin();
                    if (sceneId == SCR_WIN) {
                        drawWin(g);
                    }
                    break;

                default:
                    break;
            }
            return;
        }
    }

    /**
     * Hardware key codes are mapped to K_ bit masks and OR'ed into the held-key state.
     */
    public final void keyPressed(int keyCode) {
        if (inputLocked) {
            return;
        }
        pressKey(InputHandler.mapKey(keyCode));
    }

    public static final void pressKey(int keyCode) {
        InputHandler.keyState |= keyCode;
        if (Debug.logKeys) {
            System.out.print("press -----> ");
        }
        InputHandler.updateKeys(InputHandler.keyState);
    }

    public final void keyReleased(int keyCode) {
        if (inputLocked) {
            return;
        }
        releaseKey(InputHandler.mapKey(keyCode));
    }

    /**
     * Only the released key's bits are cleared, so other held keys stay set.
     */
    public static final void releaseKey(int keyCode) {
        InputHandler.keyState &= ~keyCode;
        if (Debug.logKeys) {
            System.out.print("release <----- ");
        }
        InputHandler.updateKeys(InputHandler.keyState);
    }

    /**
     * Resources are initialised before setScene(SCR_LOGO), whose setup loads the logo images;
     * music stays off until the start-sound prompt; the frame thread starts last, once texts,
     * tables, common images and help data exist.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        GameCanvas.resourceManager.init();
        GameCanvas.setScene(SCR_LOGO);
        LevelData.init();
        GameCanvas.resourceManager.loadTexts();
        GameCanvas.resourceManager.loadTables();
        SoundManager.init();
        SoundManager.enabled = false;
        loadCommonImages();
        readHelpInfo();
        new Thread(this).start();
    }

    public final void run() {
        while (running) {
            // Each frame polls input, paints synchronously through repaint and serviceRepaints,
            // then yields until 60 ms have passed since the frame began; a frame that takes longer
            // starts the next one at once.
            long dw = System.currentTimeMillis() + 60L;
            InputHandler.tick();
            repaint();
            serviceRepaints();
            while (dw > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
        exitGame();
    }

    public static final void exitGame() {
        CMIDlet.instance.destroyApp(true);
        CMIDlet.instance.notifyDestroyed();
    }

    /**
     * Only five steps do work: 1 releases the old level and, if there was one, the previous map's
     * animations; 15 reads the map; 25 lists the animations it needs; 59 loads them and prepares
     * their images; 80 loads the level data and tiles. Each call advances loadStep by one and
     * returns the new value.
     */
    private static int advanceLoad() {
        if (loadStep == 1) {
            unloadLevel(false);
            if (previousMap != -1) {
                previousMapAnimations = AnimationLoader.animationsToRelease(previousMap);
                AnimationLoader.release(previousMapAnimations, ResourceTable.animations, ResourceTable.imageSets);
            }
        } else if (loadStep == 15) {
            MapLoader loader = MapLoader.getInstance();
            loader.load(currentMap, "/bin/map.bin");
            map = new MapData(loader);
        } else if (loadStep == 25) {
            mapAnimations = AnimationLoader.animationsFor(currentMap);
        } else if (loadStep == 59) {
            AnimationLoader.load("/bin/animation.bin", mapAnimations, ResourceTable.animations, ResourceTable.imageSets);
            AnimationLoader.prepareImages(ResourceTable.imageSets);
        } else if (loadStep == 80) {
            LevelData.loadLevel(currentMap);
            resourceManager.loadLevel(currentMap);
            MapData.loadTiles(currentMap);
        }
        loadStep++;
        return loadStep;
    }

    /**
     * Drops the level's actor tables, events, scripts, dialogs and particles; with releaseAll true
     * the map layer and all animations, image sets and the map cache go too. Bonus state is reset
     * so the next level starts outside bonus mode.
     */
    public static final void unloadLevel(boolean releaseAll) {
        ResourceTable.actorData = null;
        ResourceTable.actorOffsets = null;
        actorSlots = null;
        actorMasks = null;
        if (map != null) {
            map.layer.release(releaseAll);
        }
        releaseAnimations(releaseAll);
        ResourceTable.eventLengths = null;
        ResourceTable.eventActorCounts = null;
        ResourceTable.eventActors = null;
        ResourceTable.eventData = null;
        sceneEvent = -1;
        scriptStep = -1;
        scriptActorId = -1;
        LevelData.scriptData = null;
        LevelData.scriptArgs = null;
        LevelData.dialogs = null;
        ParticleSystem.clear();
        ParticleSystem.particles = null;
        bonusLimit = 0;
        bonusMode = false;
        System.gc();
    }

    public static final void releaseAnimations(boolean releaseAll) {
        if (releaseAll) {
            for (int i = 0; i < ResourceTable.animationCount; i++) {
                if (ResourceTable.animations[i] != null) {
                    ResourceTable.animations[i].release();
                    ResourceTable.animations[i] = null;
                    System.out.println(new StringBuffer().append("DEBUG >>\u3000realse animation[").append(i)
                            .append("].").toString());
                }
            }
            for (int i = 0; i < ResourceTable.imageSets.length; i++) {
                if (ResourceTable.imageSets[i] != null) {
                    ResourceTable.imageSets[i].release();
                    ResourceTable.imageSets[i] = null;
                }
            }
            MapLoader.cache = null;
        }
    }

    /**
     * Actor data is one flat short array with a row per actor starting at actorOffsets[id]; this
     * class reads offset 0 as the type, 2 as flags, 10 to 13 as the rectangle and 15 as the focus
     * index. Negative ids have no row and give -1.
     */
    public static final short getActorType(int id) {
        if (id < 0) {
            return -1;
        }
        return ResourceTable.actorData[0 + ResourceTable.actorOffsets[id]];
    }

    /**
     * Must run before activating an actor with a negative id, since createActor uses forcedClassId
     * and then clears it.
     */
    public static final void setForcedClass(int id) {
        forcedClassId = ResourceTable.classIds[getActorType(id)];
    }

    /**
     * Takes the head of the free list. createActor may leave the slot's old object in place, and
     * attach then decides whether activation succeeds. On success the slot moves from the free
     * list to the head of the active list: with free 3 -> 4 and active 0, activating gives free 4
     * and active 3 -> 0.
     */
    public static final Actor activateActor(int id, boolean force) {
        Debug.check(freeActor >= 0, "No available actor shells!");
        Debug.check(id < 0 || actorSlots[id] < 0,
                new StringBuffer().append("actor #").append(id).append(" has been already activated.").toString());
        short slot = (short) freeActor;
        createActor(id, slot, force);
        if (slot < 0) {
            return null;
        }
        if (actors[slot].attach(slot, id, force)) {
            if (id >= 0) {
                actorSlots[id] = slot;
            }
            freeActor = nextActor[slot];
            if (freeActor >= 0) {
                prevActor[freeActor] = -1;
            }
            nextActor[slot] = firstActor;
            if (firstActor >= 0) {
                prevActor[firstActor] = slot;
            }
            firstActor = slot;
            Debug.countActivation();
            return actors[slot];
        }
        return null;
    }

    /**
     * Without force, an id is skipped when its flag bit 2 is set, and a negative id is skipped
     * entirely; a forced negative id uses forcedClassId. The class id picks the Actor subclass,
     * and unmatched ids get a plain Actor unless the slot holds the hero, which keeps its
     * HeroActor.
     */
    public static final void createActor(int id, int slot, boolean force) {
        if (id < 0 && !force) {
            return;
        }
        int classId;
        if (id >= 0) {
            short flags = ResourceTable.actorData[2 + ResourceTable.actorOffsets[id]];
            if ((flags & 2) != 0 && !force) {
                return;
            }
            short type = ResourceTable.actorData[0 + ResourceTable.actorOffsets[id]];
            classId = ResourceTable.classIds[type];
        } else {
            classId = forcedClassId;
        }
        if (classId < 0) {
            Debug.log("ClassID 不存在 ");
            return;
        }
        switch (classId) {
            case 2:
                actors[slot] = new NpcActor();
                break;
            case 3:
                actors[slot] = new LinkedActor();
                break;
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 68:
                actors[slot] = new LinkedActor();
                break;
            case 27:
            case 28:
            case 52:
            case 53:
            case 54:
            case 55:
            case 201:
                actors[slot] = new TriggerActor();
                break;
            default:
                if (actors[slot] != hero) {
                    actors[slot] = new Actor();
                }
                break;
        }
        // Every created or reused object starts with no link.
        actors[slot].linkedId = -1;
        if (forcedClassId >= 0) {
            forcedClassId = -1;
        }
    }

    /**
     * canDeactivate can refuse, returning null with both lists unchanged. Otherwise the slot is
     * unlinked from the active list and pushed on the head of the free list, so it is the next
     * slot handed out.
     */
    public static final Actor deactivateActor(int slot) {
        int id;
        Debug.check((id = actors[slot].actorId) < 0 || actorSlots[id] >= 0,
                new StringBuffer().append("actor ").append(id).append(" has not been activated yet.").toString());
        if (actors[slot].canDeactivate()) {
            if (id >= 0) {
                actorSlots[id] = -1;
            }
            if (prevActor[slot] >= 0) {
                nextActor[prevActor[slot]] = nextActor[slot];
            } else {
                firstActor = nextActor[slot];
            }
            if (nextActor[slot] >= 0) {
                prevActor[nextActor[slot]] = prevActor[slot];
            }
            prevActor[slot] = -1;
            nextActor[slot] = freeActor;
            if (freeActor >= 0) {
                prevActor[freeActor] = slot;
            }
            freeActor = slot;
            Debug.activeActors--;
            if (Debug.enabled) {
                Debug.log(new StringBuffer().append(" -- _active_actors_count ").append(Debug.activeActors).toString());
            }
            return actors[slot];
        }
        return null;
    }

    /**
     * Inactive ids are activated with force and started with onActivate before the lookup.
     */
    public static final Actor getActor(int id) {
        if (actorSlots[id] < 0) {
            activateActor(id, true).onActivate();
        }
        return actors[actorSlots[id]];
    }

    /**
     * When MenuRenderer reports the screen covered, the map and effects are skipped and only
     * actors and the HUD are drawn.
     */
    public static final void drawScene(Graphics g) {
        if (MenuRenderer.isScreenCovered()) {
            drawActors(g);
            drawHud(g);
            return;
        }
        map.draw(g, Camera.x, Camera.y);
        drawActors(g);
        if (focusIndex != -1) {
            sceneEffects.draw(g);
        }
        if (!bonusMode) {
            effects.drawBack(g);
            effects.drawFront(g);
            MenuRenderer.drawEffects(g);
        }
        drawHud(g);
    }

    /**
     * Rebuilds drawNext every frame by inserting into a list sorted by ascending depth; a new
     * actor goes before existing ones of equal depth, so depths 2, 5 plus a new 5 give 2, new 5,
     * old 5. Actors with negative depth or failing testFlag(0x80000008) are left out.
     */
    public static final void drawActors(Graphics g) {
        int head = -1;
        for (int idx = firstActor; idx >= 0; idx = nextActor[idx]) {
            int depth;
            if ((depth = actors[idx].depth) >= 0 && actors[idx].testFlag(0x80000008)) {
                // insert into the draw list sorted by depth
                int cur = head;
                int prev = -1;
                for (; cur >= 0 && actors[cur].depth < depth; cur = drawNext[cur]) {
                    prev = cur;
                }
                if (prev < 0) {
                    head = idx;
                } else {
                    drawNext[prev] = idx;
                }
                drawNext[idx] = cur;
            }
        }
        nextUpdate = head;
        while (nextUpdate >= 0) {
            short classId;
            // Class ids 52 and 201 are never rendered here, and updateAllActors also leaves them
            // out of its updates.
            if ((classId = ResourceTable.classIds[actors[nextUpdate].type]) != 52 && classId != 201) {
                actors[nextUpdate].render(g);
            }
            nextUpdate = drawNext[nextUpdate];
        }
    }

    /**
     * One world frame: actors, particles, the camera, then the map. A running event drives the
     * camera through updateEvent; a camera move calls Camera.update(false), other scenes
     * Camera.update(true).
     */
    public static final void updateCameraAndWorld() {
        updateAllActors();
        ParticleSystem.update();
        if (sceneEvent >= 0) {
            updateEvent();
        } else if (sceneId == SCR_CAMERA_MOVE) {
            Camera.update(false);
        } else {
            Camera.update(true);
        }
        map.update(Camera.x, Camera.y, cameraFresh);
        cameraFresh = false;
    }

    /**
     * Every slot gets a fresh Actor; the hero object is kept between levels with its animation
     * dropped, then put back into slot 0.
     */
    private static void resetActors() {
        for (int i = 0; i < actors.length; i++) {
            actors[i] = new Actor();
            if (actors[i].animation != null) {
                actors[i].animation.release();
                actors[i].animation = null;
            }
        }
        if (hero == null) {
            hero = new HeroActor();
        }
        hero.animation = null;
        actors[0] = hero;
    }

    /**
     * Chains all slots into the free list 0 -> 1 -> ... -> 99, with prevActor mirroring it, and
     * empties the active list.
     */
    private static void resetActorLinks() {
        if (Debug.enabled) {
            Debug.activeActors = 0;
        }
        for (int i = 0; i < MAX_ACTORS; i++) {
            nextActor[i] = i + 1;
            prevActor[i] = i - 1;
            actors[i].linkedId = -1;
        }
        prevActor[0] = -1;
        nextActor[MAX_ACTORS - 1] = -1;
        firstActor = -1;
        freeActor = 0;
    }

    /**
     * First pass, scanning ids from last to first: flag bit 4 keeps an actor active anywhere,
     * others need a block shared with the view mask and a rectangle intersecting the view; actors
     * that should be active are activated, the rest deactivated. Classes 52 and 201 are left to
     * refreshActors. Second pass: each active actor takes the first matching branch of event
     * script, pending move, pending talk, camera-move update, or the normal animate, update and
     * move.
     */
    private static void updateAllActors() {
        Actor.globalCounter++;
        long viewMask = computeVisibilityMask(Camera.viewRect);
        for (int i = ResourceTable.actorCount - 1; i >= 0; i--) {
            short flags = ResourceTable.actorData[2 + ResourceTable.actorOffsets[i]];
            boolean persistent = (flags & 4) == 4;
            boolean inMask = (actorMasks[i] & viewMask) != 0L;
            boolean visible = GraphicsUtil.intersects(Camera.viewRect, getActorInfo(i, Actor.tempRect));
            boolean shouldBeActive = persistent || (inMask && visible);
            short slot = actorSlots[i];
            short type = ResourceTable.actorData[0 + ResourceTable.actorOffsets[i]];
            short classId;
            if ((classId = ResourceTable.classIds[type]) != 52 && classId != 201) {
                if (shouldBeActive) {
                    Actor actor;
                    if (slot < 0 && (actor = activateActor(i, false)) != null) {
                        try {
                            actor.onActivate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Actor actor;
                    if (slot >= 0 && (actor = deactivateActor(slot)) != null) {
                        actor.onDeactivate();
                    }
                    // An actor leaving view with both 0x40 and 0x02 set has bit 2 cleared in its
                    // data, so createActor stops skipping it once it comes into view again.
                    if ((flags & 0x42) == 0x42) {
                        Actor.setData(i, (short) 2, flags & ~2);
                    }
                }
            }
        }
        boolean eventRunning = scriptStep >= 0 && sceneEvent >= 0;
        int idx = firstActor;
        while (idx >= 0) {
            nextUpdate = nextActor[idx];
            Actor actor = actors[idx];
            if (ResourceTable.classIds[actor.type] != 52 && ResourceTable.classIds[actor.type] != 201) {
                if (eventRunning && actor.eventIndex >= 0) {
                    actor.animate();
                    actor.runEvent();
                } else if (LevelData.pendingMoves > 0 && actor.moving && sceneId != SCR_WORLD) {
                    actor.animate();
                    actor.runMove();
                    // When the move queue is done and the current actor asks to resume, play
                    // returns to SCR_GAME and the rest of the list waits for the next frame.
                    if (!LevelData.advanceMove() && LevelData.currentActor != null && LevelData.currentActor.resumeGame) {
                        setScene(SCR_GAME);
                        return;
                    }
                } else if (LevelData.pendingTalks > 0 && actor.talking && sceneId != SCR_WORLD) {
                    actor.runTalk();
                    if (!LevelData.advanceTalk() && LevelData.currentActor != null && LevelData.currentActor.resumeGame) {
                        setScene(SCR_GAME);
                        return;
                    }
                } else if (sceneId == SCR_CAMERA_MOVE) {
                    if (actor != hero) {
                        actor.update();
                        actor.move();
                    } else if (LevelData.pendingTalks > 0 || LevelData.pendingMoves > 0) {
                        return;
                    }
                } else {
                    actor.animate();
                    actor.update();
                    actor.move();
                    // In SCR_GAME the loop ends after the first active actor that reaches this
                    // branch.
                    if (sceneId == SCR_GAME) {
                        return;
                    }
                    // The camera follows Camera.target when set, otherwise the hero when its turn
                    // comes.
                    if (Camera.target != null) {
                        Camera.target.updateCamera();
                    } else if (hero == actor) {
                        hero.updateCamera();
                    }
                }
            }
            idx = nextUpdate;
        }
        if (focusIndex != -1) {
            sceneEffects.updateScene();
        }
    }

    // one bit per map block (256 units) covered by the rectangle
    public static final long computeVisibilityMask(short[] rect) {
        long mask = 0L;
        // Blocks are numbered row by row, bit row * cols + col. Example: map width 1024 gives
        // maxCol 3 and cols 4; a rectangle from x 300 to 600 and y 0 to 100 covers columns 1 and 2
        // of row 0, giving mask 0b110. The rectangle is clamped to the map first.
        int maxCol = map.layer.width - 1 >> 8;
        int maxRow = map.layer.height - 1 >> 8;
        int right;
        if ((right = rect[2] >> 8) > maxCol) {
            right = maxCol;
        }
        int bottom;
        if ((bottom = rect[3] >> 8) > maxRow) {
            bottom = maxRow;
        }
        int top;
        if ((top = rect[1] >> 8) < 0) {
            top = 0;
        }
        int left;
        if ((left = rect[0] >> 8) < 0) {
            left = 0;
        }
        int cols = maxCol + 1;
        long rowBits = 1L << top * cols;
        for (; top <= bottom; top++) {
            for (int col = left; col <= right; col++) {
                mask |= rowBits << col;
            }
            rowBits <<= cols;
        }
        return mask;
    }

    /**
     * Copies the 4 rectangle shorts at offset 10 of the actor's row into rect, in left, top,
     * right, bottom order as computeVisibilityMask reads them; callers pass the shared
     * Actor.tempRect, so the next call overwrites the result.
     */
    public static final short[] getActorInfo(int id, short[] rect) {
        System.arraycopy(ResourceTable.actorData, ResourceTable.actorOffsets[id] + 10, rect, 0, 4);
        return rect;
    }

    /**
     * Returns the first event listing the id, or -1.
     */
    public static final int findEvent(int id) {
        for (int e = 0; e < ResourceTable.eventCount; e++) {
            for (int k = 0; k < ResourceTable.eventActorCounts[e]; k++) {
                if (ResourceTable.eventActors[e][k] == id) {
                    return e;
                }
            }
        }
        return -1;
    }

    /**
     * Called by updateEvent at the first step. Active actors first leave any event, then each
     * actor listed for sceneEvent is activated if needed, numbered by its position in the list and
     * run one step. Event mode 0 or 1 sets MenuRenderer mode 0; endEvent later sets mode 3.
     */
    public static final void startEvent() {
        for (int idx = firstActor; idx >= 0; idx = nextActor[idx]) {
            actors[idx].eventIndex = -1;
        }
        scriptStep = 0;
        scriptTick = 0;
        for (int i = 0; i < ResourceTable.eventActorCounts[sceneEvent]; i++) {
            short id = ResourceTable.eventActors[sceneEvent][i];
            Actor actor = getActor(id);
            actor.eventIndex = i;
            actor.eventStep = 0;
            actor.runEvent();
        }
        if (scriptActor.readParam(16399) == 0 || scriptActor.readParam(16399) == 1) {
            MenuRenderer.setMode(0);
        }
    }

    /**
     * Clears the event state and takes the script actor out of event mode if it is still active;
     * if the hero took part, it returns to animation 0 with its flags reduced to the bits of
     * 0x300000ff plus 0x40400000.
     */
    public static final void endEvent() {
        sceneEvent = -1;
        scriptStep = -1;
        scriptTick = -1;
        short slot;
        if ((slot = actorSlots[scriptActorId]) >= 0) {
            actors[slot].setEventMode(false);
        }
        scriptActorId = -1;
        scriptActor = null;
        MenuRenderer.setMode(3);
        if (hero.eventIndex >= 0) {
            hero.leaveEvent();
            hero.setAnimation(0, -1, true);
            hero.flags &= 0x300000ff;
            hero.setFlag(0x40400000);
        }
    }

    /**
     * Runs world updates in a loop without drawing until the event ends, so a skipped event
     * finishes within one frame.
     */
    public static final void skipEvent() {
        while (sceneEvent >= 0 && scriptStep >= 0) {
            updateCameraAndWorld();
        }
    }

    /**
     * Only events whose script actor has mode 0 can be skipped, and only with the left soft key.
     */
    public static final void checkEvent(boolean inEvent) {
        if (scriptActor != null && scriptActor.readParam(16399) == 0 && inEvent && InputHandler.isPressed(K_SOFT_LEFT)) {
            skipEvent();
        }
    }

    public static final void updateEvent() {
        if (scriptStep < 0) {
            startEvent();
            return;
        }
        // Slow mode advances one step every third frame, otherwise one step per frame; the tick
        // counts 3 per step either way.
        if (MenuRenderer.slowScript) {
            scriptTick++;
            if (scriptTick % 3 == 0) {
                scriptStep++;
            }
        } else {
            scriptTick += 3;
            scriptStep++;
        }
        // The event ends when the step count reaches its length in eventLengths; from SCR_WORLD
        // the scene also returns to previousScene.
        if (scriptStep >= ResourceTable.eventLengths[sceneEvent]) {
            endEvent();
            if (sceneId == SCR_WORLD) {
                setScene(previousScene);
                return;
            }
        } else if (scriptActor.readParam(16399) != 2 && scriptActor.readParam(16399) != 1) {
            Camera.targetX = scriptActor.posX >> 8;
            Camera.targetY = scriptActor.posY >> 8;
            if (scriptActor.eventStep == 0) {
                Camera.update(true);
                return;
            }
            Camera.update(false);
        } else {
            Camera.update(true);
            if (scriptActor.readParam(16399) == 1) {
                hero.updateCamera();
                return;
            }
        }
    }

    /**
     * Teardown of the splash scene.
     */
    public static void clearDialog() {
        MenuRenderer.closeWindows();
    }
    public static int previousScene;
    public static int sceneId;
    public static int frameCounter;
    public static Graphics graphics;
    public static DirectGraphics directGraphics;

    /**
     * Records the old scene, resets frameCounter, runs the teardown of the old scene and, after
     * sceneId changes, the setup of the new one. Calling it with the current scene runs both
     * again, and returning through previousScene reruns the setup. SCR_INTRO, SCR_CAMERA_MOVE,
     * SCR_WORLD, SCR_ATTRS, SCR_START_SOUND, SCR_DEATH and SCR_WIN have no teardown.
     */
    public static final void setScene(int sceneTo) {
        previousScene = sceneId;
        frameCounter = 0;

        switch (previousScene) {
            case SCR_LOGO:
                clearLogos();
                break;

            case SCR_SPLASH:
                clearDialog();
                break;

            case SCR_LOADING:
                clearText();
                break;

            case SCR_PAUSE:
                addPlayTime();
                break;

            case SCR_CONFIRM_EXIT:
                resetView();
                break;

            case SCR_HELP:
                clearTextLines();
                break;

            case SCR_ABOUT:
                clearLines();
                break;

            case SCR_DIALOG:
                unloadDialog();
                break;

            case SCR_GAME:
                resetInput();
                break;

            case SCR_SELECT:
                closeChoice();
                break;

            case SCR_SOUND_OPTION:
                clearView();
                break;

            case SCR_SWITCH_LEVEL:
                resetStory();
                break;

            default:
                break;
        }

        sceneId = sceneTo;
        switch (sceneTo) {
            case SCR_LOGO:
                loadLogos();
                break;

            case SCR_SPLASH:
                initMainMenu();
                break;

            case SCR_LOADING:
                showHelp();
                break;

            case SCR_INTRO:
                prepareAnimImages();
                break;

            case SCR_PAUSE:
                markStartTime();
                break;

            case SCR_CONFIRM_EXIT:
                showYesNoDialog();
                break;

            case SCR_HELP:
                resetTextPage();
                break;

            case SCR_ABOUT:
                loadAboutText();
                break;

            case SCR_DIALOG:
                loadDialog();
                break;

            case SCR_GAME:
                break;

            case SCR_CAMERA_MOVE:
                updateCamera();
                break;

            case SCR_SELECT:
                initChoice();
                break;

            case SCR_ATTRS:
                initAttrs();
                break;

            case SCR_SOUND_OPTION:
                initSoundChoice();
                break;

            case SCR_START_SOUND:
                initStartSound();
                break;

            case SCR_DEATH:
                setDeathTimer();
                break;

            case SCR_SWITCH_LEVEL:
                initStory();
                break;

            case SCR_WIN:
                break;

            default:
                break;
        }
    }

    /**
     * 30 frames, about 1.8 seconds at 60 ms per frame.
     */
    private static void setDeathTimer() {
        deathTimer = 30;
    }

    private static void loadLogos() {
        logo1 = GraphicsUtil.loadImage("logo_1");
        logo2 = GraphicsUtil.loadImage("logo_2");
        logo3 = GraphicsUtil.loadImage("logo_3");
        currentImage = logo1;
    }

    private static void clearLogos() {
        logo1 = null;
        logo2 = null;
        logo3 = null;
        currentImage = null;
    }

    /**
     * Frames 1 to 19 show the first logo, 20 to 39 the second and 40 to 59 the third, then the
     * start-sound prompt opens; a logo that failed to load lets the next condition take its
     * frames.
     */
    private static void updateLogo() {
        frameCounter++;
        if (frameCounter < 20 && logo1 != null) {
            currentImage = logo1;
        } else if (frameCounter < 40 && logo2 != null) {
            currentImage = logo2;
        } else if (frameCounter < 60 && logo3 != null) {
            currentImage = logo3;
        } else {
            setScene(SCR_START_SOUND);
        }
    }

    private static void drawLogo(Graphics g) {
        clearScreen(g, 0xffffff);
        if (currentImage != null) {
            g.drawImage(currentImage, 120, 160, g.HCENTER | g.VCENTER);
        }
    }

    /**
     * Main menu setup: five visible rows for six items, so the last item scrolls into view;
     * menuIndex is set to 1, but the window works with menuCursor, which setMenuRange leaves at 0.
     */
    private static void initMainMenu() {
        textLines = null;
        confirmDialog = false;
        blueBackground = GraphicsUtil.loadImage("blue");
        greenBackground = GraphicsUtil.loadImage("green");
        menuIndex = 1;
        currentImage = GraphicsUtil.loadImage("fengmian");
        menuOptions = mainMenuItems;
        setMenuRange((byte) 0x05, (byte) menuOptions.length);
        MenuRenderer.mainWindow = MenuRenderer.createWindow(10, 180, 220, 106, 1, MenuRenderer.defaultStyle, 3);
        MenuRenderer.setBounds(10, 180, 220, 106);
        MenuRenderer.startAnimation((byte) 0, 0, 1000);
    }

    /**
     * The story starts at STAGE_INTRO, with a scroll area as tall as the image; without the image
     * no scroll starts.
     */
    private static void initStory() {
        storyStage = STAGE_INTRO;
        currentImage = GraphicsUtil.loadImage("story");
        if (currentImage != null) {
            MenuRenderer.setScrollArea(0, 0, ScreenWidth, currentImage.getHeight(), 16, false);
            MenuRenderer.startScroll((byte) 0);
        }
    }

    private static void updateStory() {
        updateStoryPage();
    }

    /**
     * The text region starts at the image's bottom edge and is 20 pixels narrower than the image,
     * and drawPagedText adds a 4-pixel inset.
     */
    private static void drawStory(Graphics g) {
        clearScreen(g, 0);
        if (currentImage != null) {
            g.drawImage(currentImage, 0, 0, g.TOP | g.LEFT);
        }
        if (storyStage == STAGE_INTRO) {
            drawPagedText(g, STORY_TEXT_1, new int[]{0, 0, currentImage.getHeight(), currentImage.getWidth() - 20, 0}, 0);
        } else {
            drawPagedText(g, STORY_TEXT_2, new int[]{0, 0, currentImage.getHeight(), currentImage.getWidth() - 20, 0}, 0);
        }
        MenuRenderer.drawTransition(g);
    }

    /**
     * Teardown of the story scene.
     */
    private static void resetStory() {
        currentImage = null;
        clearStoryText();
    }
    /**
     * playTime is the level start timestamp set by initLevel, and markTime the start of the
     * current pause.
     */
    public static long playTime;
    public static long markTime;
    /**
     * Typing state of drawPagedText: storyChar characters are shown on line storyLine of page
     * storyPage, and storyReady is set once the last page is done.
     */
    public static int storyChar;
    public static int storyLineTotal;
    public static int storyPageTotal;
    public static int storyLine;
    public static int storyPage;
    /**
     * Counts down from STAGE_INTRO to STAGE_STORY.
     */
    public static short storyStage;
    public static boolean storyReady;

    public static final void clearStoryText() {
        storyPage = 0;
        storyLine = 0;
        storyPageTotal = 0;
        storyLineTotal = 0;
        storyChar = 0;
        textLines = null;
    }
    public static SceneEffects sceneEffects = new SceneEffects();
    /**
     * While bonusMode is true, updateBonus and drawBonus show the kill-count overlay and
     * LevelData.update is not run; unloadLevel resets both fields.
     */
    public static boolean bonusMode = false;
    public static short bonusLimit = 0;
    /**
     * Key bits held in InputHandler.keyState; IK_FIRE joins the left soft key and fire bits in one
     * mask for isPressed.
     */
    static final int K_UP = 0x01;
    static final int K_DOWN = 0x02;
    static final int K_LEFT = 0x04;
    static final int K_RIGHT = 0x08;
    static final int K_SOFT_LEFT = 0x1000;
    static final int K_SOFT_RIGHT = 0x2000;
    static final int K_FIRE = 0x4000;
    static final int IK_FIRE = K_SOFT_LEFT | K_FIRE;

    /**
     * When the first text is done and fire is pressed again, the stage drops to STAGE_STORY and
     * the second image loads, ignoring a failed load. Once the second text is done, flags,
     * counters and saved states are cleared and map 0 loads in mode 0 as a new game.
     */
    public static final void updateStoryPage() {
        if (storyStage == STAGE_INTRO && storyReady && InputHandler.isPressed(K_FIRE)) {
            storyStage--;
            storyReady = false;
            clearStoryText();
            try {
                currentImage = GraphicsUtil.loadImage("story2");
            } catch (Exception e) {
            }
        }
        if (storyStage == STAGE_STORY && storyReady) {
            clearSavedStates();
            transitionMode = 0;
            loadMap(0);
        }
    }

    // types the text out three lines per page; returns true once the last page is done
    public static final boolean drawPagedText(Graphics g, String text, int[] region, int style) {
        if (text == null) {
            System.out.println("m_showString is null");
            return false;
        }
        int x = region[1] + 4;
        int y = region[2] + 4;
        int width = region[3];
        // The text is wrapped again into textLines on every frame.
        textLines = GraphicsUtil.wrapText(text, FontSet.plain, width);
        storyLineTotal = textLines.length;
        // Ceiling of lines / 3: 7 lines give 3 pages.
        storyPageTotal = storyLineTotal % 3 == 0 ? storyLineTotal / 3 : storyLineTotal / 3 + 1;
        // The current line shows its first storyChar characters, and the earlier lines of the page
        // are drawn in full above it.
        GraphicsUtil.drawText(g, textLines[storyLine + storyPage * 3].substring(0, storyChar), x, y + storyLine * FontSet.lineHeight, g.TOP | g.LEFT, 0xffffff, 0x808080);
        if (storyLine > 0) {
            for (int i = 0; i < storyLine; i++) {
                GraphicsUtil.drawText(g, textLines[i + storyPage * 3], x, y + i * FontSet.lineHeight, g.TOP | g.LEFT, 0xffffff, 0x808080);
            }
        }
        int length = textLines[storyLine + storyPage * 3].length();
        int pageLines;
        // The last page may hold fewer lines: with 7 lines the third page has 7 % 3 = 1.
        if (storyLineTotal >= (storyPage + 1) * 3) {
            pageLines = 3;
        } else {
            pageLines = storyLineTotal % 3;
        }
        // Fire during typing completes the whole page at once.
        if (storyChar != length && InputHandler.isPressed(K_FIRE)) {
            storyLine = pageLines - 1;
            storyChar = textLines[storyLine + storyPage * 3].length();
            InputHandler.clearKeys();
            return false;
        }
        if (storyChar <= length) {
            storyChar++;
        }
        if (storyChar > length) {
            storyLine++;
            if (storyLine < pageLines) {
                storyChar = 0;
            }
            // After the page's last line the text holds until fire; fire starts the next page or,
            // past the last one, clamps back to the end of the last page, sets storyReady and
            // returns true.
            if (storyLine == pageLines && storyPage < storyPageTotal) {
                storyLine = pageLines - 1;
                storyChar = length;
                if (InputHandler.isPressed(K_FIRE)) {
                    storyLine = 0;
                    storyPage++;
                    storyChar = 0;
                    if (storyPage == storyPageTotal) {
                        storyPage = storyPageTotal - 1;
                        storyLine = pageLines - 1;
                        storyChar = length;
                        storyReady = true;
                        return true;
                    }
                    InputHandler.clearKeys();
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Tests the given bits of ResourceTable.flags.
     */
    public static final boolean hasOption(byte option) {
        return (ResourceTable.flags & option) != 0;
    }

    /**
     * Binds sceneEffects for the level and attaches trigger actors of classes 52 and 201 whose
     * targetId matches. With focusIndex already set, binding happens at once; otherwise the first
     * class-200 actor found, scanning from the last id, supplies focusIndex from offset 15 of its
     * row.
     */
    public static final void refreshActors() {
        boolean found = false;
        if (focusIndex != -1) {
            found = true;
            sceneEffects.bindTo(focusIndex);
            sceneEffects.mode = -1;
            sceneEffects.baseValue = sceneEffects.readParam(5);
            sceneEffects.initialize();
        }
        for (int i = ResourceTable.actorCount - 1; i >= 0; i--) {
            short type = ResourceTable.actorData[0 + ResourceTable.actorOffsets[i]];
            short classId;
            if ((classId = ResourceTable.classIds[type]) == 200 && !found) {
                focusIndex = ResourceTable.actorData[15 + ResourceTable.actorOffsets[i]];
                sceneEffects.bindTo(focusIndex);
                sceneEffects.mode = -1;
                sceneEffects.baseValue = sceneEffects.readParam(5);
                sceneEffects.initialize();
                // restart the scan so earlier triggers get bound too
                i = ResourceTable.actorCount;
                found = true;
            } else if ((classId == 52 || classId == 201) && found) {
                // freeActor is read before getActor, and activateActor hands out the head of the
                // free list, so slot names the slot the trigger lands in.
                int slot = freeActor;
                TriggerActor trigger;
                if (actorSlots[i] >= 0) {
                    slot = actorSlots[i];
                    trigger = (TriggerActor) actors[slot];
                } else {
                    trigger = (TriggerActor) getActor(i);
                }
                if (trigger.targetId == sceneEffects.actorId) {
                    sceneEffects.bindActor(slot);
                }
            }
        }
    }

    private static final String STORY_TEXT_1 = "通缉犯罗伊为了躲避警察的抓捕，逃到了无政府管辖的盖布兰德地区，并发展了属于个人的非法武装势力。";
    private static final String STORY_TEXT_2 = "政府为了抓捕罗伊开出巨额悬赏金，为了悬赏金，艾尔利克开始行动了！";
    /**
     * The file holds an int count followed by that many UTF strings for help, then another count
     * and its strings for about.
     */
    public static String aboutPath = "/bin/help_about.bin";
    public static String[] helpLines;
    public static String[] aboutLines;
    static final byte STAGE_INTRO = 2;
    static final byte STAGE_STORY = 1;

    /**
     * Read once by the constructor, printing each string; on an exception the message is printed
     * and the arrays keep whatever was read.
     */
    public final void readHelpInfo() {
        DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(aboutPath));
        try {
            int count = stream.readInt();
            helpLines = new String[count];
            for (int i = 0; i < count; i++) {
                helpLines[i] = stream.readUTF();
                System.out.println(helpLines[i]);
            }
            int count2 = stream.readInt();
            aboutLines = new String[count2];
            for (int i = 0; i < count2; i++) {
                aboutLines[i] = stream.readUTF();
                System.out.println(aboutLines[i]);
            }
            stream.close();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("readHelpAboutInfo() ").append(e.getMessage()).toString());
        }
    }

    /**
     * Called when the canvas is hidden: music stops except during loading, and paused makes paint
     * show only the pause screen until the right soft key is pressed.
     */
    public final void hideNotify() {
        if (SoundManager.enabled && sceneId != SCR_LOADING) {
            SoundManager.stop();
        }
        paused = true;
    }
    public static boolean paused = false;
    public static Image pauseImage = null;
    /**
     * Passed to StatusBar.drawScrolling for the scrolling tip; the last value, 76, is also the
     * offset a tip starts from and returns to.
     */
    public static final int[] attrScrollLimits = new int[]{29, 213, 176, 76};
    private static int attrIndex;
    public static int attrScroll = 0;

    private static void drawWin(Graphics g) {
        clearScreen(g, 0);
        g.setColor(0xffffff);
        g.drawString("恭喜通关!", ScreenWidth / 2, ScreenHeight / 2, g.HCENTER | g.BOTTOM);
        g.drawString("返回主菜单", ScreenWidth, ScreenHeight, g.BOTTOM | g.RIGHT);
    }

    /**
     * The win screen's only input: the right soft key goes back to the main menu.
     */
    private static void updateWin() {
        if (InputHandler.isPressed(K_SOFT_RIGHT)) {
            setScene(SCR_SPLASH);
        }
    }
    /**
     * Hero placement for transitionMode 2, read by finishLevel after loading.
     */
    private static int savedX;
    private static int savedY;
    private static int savedSlot;
    private static boolean restartFlag;

    /**
     * Stores the hero's arrival point, writes the state of active actors back into the current
     * map's data and the saved-state table, then loads mapId. Saving must come before loadMap,
     * which replaces currentMap.
     */
    public static final void saveAndStartLevel(int mapId, int x, int y,
            int heroSlot, boolean restartGame) {
        savedX = x;
        savedY = y;
        savedSlot = heroSlot;
        restartFlag = restartGame;
        saveActorStates();
        saveAllActors(currentMap);
        transitionMode = 2;
        loadMap(mapId);
    }

    private static void loadMap(int mapId) {
        previousMap = currentMap;
        currentMap = mapId;
        setScene(SCR_LOADING);
    }

    /**
     * For active actors passing testFlag(0x80000014), writes flags, position in whole units, state
     * and direction into their data rows at indices 2, 8, 9, 7 and 3, the same indices
     * restoreState mirrors into actor fields.
     */
    private static final void saveActorStates() {
        int index = firstActor;
        while (index >= 0) {
            Actor actor = actors[index];
            if (actor != null && actor.testFlag(0x80000014)) {
                Actor.setData(actor.actorId, (short) 2, actor.flags);
                Actor.setData(actor.actorId, (short) 8, actor.posX >> 8);
                Actor.setData(actor.actorId, (short) 9, actor.posY >> 8);
                Actor.setData(actor.actorId, (short) 7, actor.state);
                Actor.setData(actor.actorId, (short) 3, actor.direction);
            }
            index = nextActor[index];
        }
    }

    /**
     * getSaveProps names parameter indices in row 0 and attribute indices in row 1; their values
     * are stored in that order under the area id. Example: {{2, 8}, {5}} stores {param 2, param 8,
     * attribute 5}. Any length other than 2 only logs an error.
     */
    private static final void saveAllActors(int keepAreaId) {
        int idx = firstActor;
        while (idx >= 0) {
            Actor actor = actors[idx];
            if (actor != null && actor.testFlag(0x80000014)) {
                byte[][] saveProps = actor.getSaveProps();
                if (saveProps != null) {
                    if (saveProps.length != 2) {
                        System.out.println((new StringBuffer()).append("ERROR: ").append(actor).append(", 获得保存信息出错！约定返回为2维数组").toString());
                    } else {
                        int saveLen1 = saveProps[0] == null ? 0 : saveProps[0].length;
                        int saveLen2 = saveProps[1] == null ? 0 : saveProps[1].length;
                        short values[] = new short[saveLen1 + saveLen2];
                        int vi = 0;
                        if (saveProps[0] != null) {
                            int i = 0;
                            while (i < saveLen1) {
                                values[vi++] = actor.readParam(saveProps[0][i]);
                                i++;
                            }
                        }
                        if (saveProps[1] != null) {
                            int i = 0;
                            while (i < saveLen2) {
                                values[vi++] = actor.attributes[saveProps[1][i]];
                                i++;
                            }
                        }
                        storeState(SA_ATTR, keepAreaId, actor.actorId, values);
                    }
                }
            }
            idx = nextActor[idx];
        }
    }
    /**
     * Saved entries keyed by the decimal string of packKey, each holding a short array;
     * clearSavedStates empties it.
     */
    private static Hashtable savedStates = new Hashtable();
    public static final byte SA_ATTR = 0;
    public static final byte SA_MAP = SA_ATTR + 1;

    // key layout: 2 bits state type, 6 bits area id, 24 bits id
    public static final int packKey(int stateType, int areaId, int id) {
        return ((stateType & 0x00000003) << 30)
                | ((areaId & 0x0000003f) << 24)
                | (id & 0x00ffffff);
    }

    /**
     * A second store under the same key replaces the first.
     */
    public static final void storeState(int stateType, int saveAreaId,
            int id, short[] savedState) {
        savedStates.put(String.valueOf(packKey(stateType, saveAreaId, id)),
                savedState);
    }

    /**
     * Applies every saved entry of areaId. Attribute entries only reach actors active now, reading
     * values in the order saveAllActors wrote them and mirroring flags, position, state and
     * direction into actor fields. Map entries split the id into two 12-bit fields for setTile.
     */
    private static final void restoreState(int areaId) {
        Enumeration keys = savedStates.keys();
        while (keys.hasMoreElements()) {
            String sKey = (String) keys.nextElement();
            int key = Integer.parseInt(sKey);
            int keepAreaId = (key >> 24) & 0x0000003f;
            if (areaId != keepAreaId) {
                continue;
            }
            int stateType = (key >> 30) & 0x00000003;
            int id = key & 0x00ffffff;
            short[] savedState = (short[]) savedStates.get(sKey);
            switch (stateType) {
                case SA_ATTR: {
                    if (actorSlots[id] < 0) {
                        break;
                    }
                    Actor actor = actors[actorSlots[id]];
                    if (actor != null && actor.testFlag(0x80000014)) {
                        byte[][] saveProps = actor.getSaveProps();
                        if (saveProps != null) {
                            int vi = 0;
                            if (saveProps[0] != null) {
                                int size = saveProps[0].length;
                                for (int i = 0; i < size; i++) {
                                    short value = savedState[vi++];
                                    Actor.setData(actor.actorId, saveProps[0][i], value);
                                    if (saveProps[0][i] == 2) {
                                        actor.flags = value;
                                    } else if (saveProps[0][i] == 8) {
                                        // Positions return from whole units to the 8-bit
                                        // fixed-point fields.
                                        actor.posX = value << 8;
                                    } else if (saveProps[0][i] == 9) {
                                        actor.posY = value << 8;
                                    } else if (saveProps[0][i] == 7) {
                                        actor.state = value;
                                        actor.setState(actor.state);
                                    } else if (saveProps[0][i] == 3) {
                                        actor.direction = value;
                                        actor.setFacing(actor.direction);
                                    }
                                }
                            }
                            // Actors passing testFlag(0x80000080) keep their current attributes.
                            if (actor.testFlag(0x80000080)) {
                                continue;
                            }
                            if (saveProps[1] == null) {
                                continue;
                            }
                            int size = saveProps[1].length;
                            for (int i = 0; i < size; i++) {
                                actor.attributes[saveProps[1][i]] = savedState[vi++];
                            }
                        }
                    }
                    break;
                }
                case SA_MAP: {
                    map.layer.setTile(savedState[0], (id >> 12) & 0x00000fff, id & 0x00000fff, savedState[1]);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Each image loads only when missing, so repeated calls cost nothing once loaded. Border
     * variants and the right arrow are transforms of the first image; drawMenuOptions puts
     * arrowImages[0] left of the selection and arrowImages[1] right of it.
     */
    public static final void loadCommonImages() {
        if (faceImages == null) {
            faceImages = new Image[5];
        }
        if (faceImages[0] == null) {
            faceImages[0] = GraphicsUtil.loadImage("face");
        }
        if (faceImages[1] == null) {
            faceImages[1] = GraphicsUtil.loadImage("suzi");
        }
        if (faceImages[2] == null) {
            faceImages[2] = GraphicsUtil.loadImage("fengshu");
        }
        if (faceImages[3] == null) {
            faceImages[3] = GraphicsUtil.loadImage("ui_equip");
        }
        if (faceImages[4] == null) {
            faceImages[4] = GraphicsUtil.loadImage("ui_equip2");
        }

        if (borderImages == null) {
            borderImages = new Image[4];
        }
        if (borderImages[0] == null) {
            borderImages[0] = GraphicsUtil.loadImage("border");
            int iw = borderImages[0].getWidth();
            int ih = borderImages[0].getHeight();
            borderImages[1] = Image.createImage(borderImages[0], 0, 0, iw, ih, Sprite.TRANS_MIRROR_ROT180);
            borderImages[2] = Image.createImage(borderImages[0], 0, 0, iw, ih, Sprite.TRANS_MIRROR);
            borderImages[3] = Image.createImage(borderImages[0], 0, 0, iw, ih, Sprite.TRANS_ROT180);
        }

        if (arrowImages == null) {
            arrowImages = new Image[2];
        }
        if (arrowImages[0] == null) {
            arrowImages[0] = GraphicsUtil.loadImage("arrow");
            int iw = arrowImages[0].getWidth();
            int ih = arrowImages[0].getHeight();
            arrowImages[1] = Image.createImage(arrowImages[0], 0, 0, iw, ih, Sprite.TRANS_MIRROR);
        }

        if (numImages == null) {
            numImages = new Image[2];
        }
        if (numImages[0] == null) {
            numImages[0] = GraphicsUtil.loadImage("num1");
        }
        if (numImages[1] == null) {
            numImages[1] = GraphicsUtil.loadImage("num2");
        }
    }
    public static Image attrBackground;
    public static Image[] faceImages;
    public static Image[] borderImages;
    public static Image[] arrowImages;
    public static Image[] numImages;

    /**
     * With parameter 16402 at 1, a 96-pixel bar scales extraStats[3] and a 69-pixel bar scales
     * attributes[1], both against attributes[2]; otherwise only the 96-pixel bar shows
     * attributes[1], and only when it is positive. Example: 50 of 200 gives 96 * 50 / 200 = 24
     * pixels.
     */
    public static final void drawHud(Graphics g) {
        if (hero.readParam(16402) == 1) {
            g.setColor(0xfb410f);
            g.fillRect(39, 6, 96 * hero.extraStats[3]
                    / hero.attributes[2], 6);
            g.setColor(0xe5ff);
            g.fillRect(54, 21, 69 * hero.attributes[1] / hero.attributes[2], 5);
        } else {
            g.setColor(0xfb410f);
            if (hero.attributes[1] > 0) {
                g.fillRect(39, 6, 96 * hero.attributes[1] / hero.attributes[2], 6);
            }
        }

        g.drawImage(faceImages[0], 0, 0, g.TOP | g.LEFT);
        g.drawImage(faceImages[3], 0, ScreenHeight, g.BOTTOM | g.LEFT);

        // Attributes 37 and 39 show as numbers when positive; otherwise faceImages[4] covers their
        // slot.
        if (hero.attributes[37] > 0) {
            GraphicsUtil.drawNumber(g, faceImages[1], String.valueOf(hero.attributes[37]),
                    new int[]{0, 109, 295});
        } else {
            g.drawImage(faceImages[4], 109, 295, g.TOP | g.LEFT);
        }
        if (hero.attributes[39] > 0) {
            GraphicsUtil.drawNumber(g, faceImages[1], String.valueOf(hero.attributes[39]),
                    new int[]{0, 134, 295});
        } else {
            g.drawImage(faceImages[4], 134, 295, g.TOP | g.LEFT);
        }

        g.drawImage(faceImages[2], 180, 0, g.TOP | g.RIGHT);
        GraphicsUtil.drawNumber(g, faceImages[1], String.valueOf(hero.attributes[38]),
                new int[]{0, 181, 7});

        // faceImages[4] is drawn on every mode slot except the hero's current mode, slots 26
        // pixels apart.
        for (int i = 0; i < HeroActor.modes.length; i++) {
            if (HeroActor.modes[i] == hero.mode) {
                continue;
            }
            g.drawImage(faceImages[4], 4 + 26 * i, 295, g.TOP | g.LEFT);
        }
    }

    /**
     * Used before a new game: resets level flags and counters and forgets every saved actor and
     * map state.
     */
    public static final void clearSavedStates() {
        for (int i = 0; i < LevelData.flagValues.length; i++) {
            LevelData.flagValues[i] = 0;
        }
        for (int i = 0; i < LevelData.counters.length; i++) {
            LevelData.counters[i] = 0;
        }

        savedStates.clear();
    }

    /**
     * The attributes screen only leaves through the right soft key, back to SCR_INTRO.
     */
    private static void updateAttrs() {
        if (InputHandler.isPressed(K_SOFT_RIGHT)) {
            setScene(SCR_INTRO);
        }
    }

    private static void drawAttrs(Graphics g) {
        g.drawImage(attrBackground, 0, 0, 0);
        g.setColor(0x00000);
        g.drawString(String.valueOf(hero.attributes[19]), 141, 36, 0);
        g.drawString(new StringBuffer().append(hero.attributes[7]).append("/").append(hero.attributes[15]).toString(), 141, 59, 0);
        g.drawString(new StringBuffer().append(hero.attributes[1]).append("/").append(hero.attributes[2]).toString(), 76, 92, 0);
        g.drawString(new StringBuffer().append(hero.attributes[3]).append("/").append(hero.attributes[4]).toString(), 76, 112, 0);
        g.drawString(String.valueOf(hero.attributes[5]), 76, 134, 0);
        g.drawString(String.valueOf(hero.attributes[6]), 76, 155, 0);
        if (attrIndex >= 0) {
            // The tip scrolls up 2 pixels per frame; once scrolled past its full height it
            // restarts from 76.
            int textHeight = StatusBar.drawScrolling(g, LevelData.tips[2 * attrIndex + 1], attrScroll -= 2,
                    attrScrollLimits[0], attrScrollLimits[1],
                    attrScrollLimits[2], attrScrollLimits[3], 20);
            if (-attrScroll > textHeight) {
                attrScroll = attrScrollLimits[3];
            }
        }
    }

    /**
     * The background loads once; each visit picks a new random tip and starts its scroll at 76.
     */
    private static void initAttrs() {
        if (attrBackground == null) {
            attrBackground = GraphicsUtil.loadImage("UIshuxing");
        }
        attrIndex = LevelData.randomTipIndex();
        attrScroll = attrScrollLimits[3];
    }

    /**
     * The clip is reset first so the labels along the bottom edge are not cut; a null label is
     * skipped.
     */
    public static final void drawSoftKeys(Graphics g, String left, String right, int color, int shadow) {
        g.setClip(0, 0, ScreenWidth, ScreenHeight);
        if (left != null) {
            GraphicsUtil.drawText(g, left, 0, ScreenHeight - FontSet.lineHeight, g.TOP | g.LEFT, color, shadow);
        }
        if (right != null) {
            GraphicsUtil.drawText(g, right, ScreenWidth, ScreenHeight - FontSet.lineHeight, g.TOP | g.RIGHT, color, shadow);
        }
    }
}
