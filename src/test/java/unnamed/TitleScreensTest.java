/*
 * Boots the game once, passes the opening screens, then checks each title menu entry; every test
 * starts and ends at the title menu, which atMenu checks. start() waits out the logos, answers the
 * music question with its default of no and dismisses the splash prompt with a key. moveTo and
 * choose press DOWN until the cursor reaches an item, relying on the cursor wrapping. The last
 * test checks text wrapping alone.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title screens, played through game.CMIDlet on the emulator: one boot, every test starting
 * from the title menu and returning to it.
 */
public class TitleScreensTest {

    @BeforeClass
    public static void start() {
        Emu.boot();
        assertEquals(GameCanvas.SCR_LOGO, GameCanvas.sceneId);
        Emu.waitFor("the three logos", 10000, new Emu.Condition() {
            public boolean holds() {
                // The logos count as passed after 40 frames or as soon as the scene changes.
                return GameCanvas.frameCounter >= 40 || GameCanvas.sceneId != GameCanvas.SCR_LOGO;
            }
        });
        Emu.waitScene(GameCanvas.SCR_START_SOUND, 5000);
        assertEquals("the music question starts on no", 1, Emu.getInt("menuCursor"));
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_SPLASH, 2000);
        assertFalse(SoundManager.enabled);
        assertTrue("the prompt waits for a key", ((Boolean) Emu.get("splashActive")).booleanValue());
        Emu.key('1');
        assertFalse(((Boolean) Emu.get("splashActive")).booleanValue());
    }

    @Before
    public void atMenu() {
        assertEquals(GameCanvas.SCR_SPLASH, GameCanvas.sceneId);
        assertSame(GameCanvas.mainMenuItems, Emu.get("menuOptions"));
    }

    private static void moveTo(int item) {
        while (Emu.getInt("menuCursor") != item) {
            Emu.key(Emu.DOWN);
        }
    }

    private static void choose(int item) {
        moveTo(item);
        Emu.key(Emu.FIRE);
    }

    @Test
    public void menuCursorWrapsAndScrollsFiveRows() {
        moveTo(0);
        Emu.key(Emu.UP);
        assertEquals("up from the first wraps to the last", 5, Emu.getInt("menuCursor"));
        assertEquals(1, Emu.getInt("menuScroll"));
        Emu.key('8');
        assertEquals("down from the last wraps to the first", 0, Emu.getInt("menuCursor"));
        assertEquals(0, Emu.getInt("menuScroll"));
        for (int i = 0; i < 4; i++) {
            Emu.key(Emu.DOWN);
        }
        assertEquals(0, Emu.getInt("menuScroll"));
        Emu.key(Emu.DOWN);
        assertEquals(5, Emu.getInt("menuCursor"));
        assertEquals("the sixth row scrolls the five visible", 1, Emu.getInt("menuScroll"));
        Emu.key('2');
        assertEquals(4, Emu.getInt("menuCursor"));
    }

    @Test
    public void settingsTurnsTheMusicOnAndOff() {
        choose(2);
        Emu.waitScene(GameCanvas.SCR_SOUND_OPTION, 2000);
        // UP moves from no to yes and turns music on; reopened, the cursor is on 1 again and FIRE
        // turns it off, leaving sound off for the other tests.
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_SPLASH, 2000);
        assertTrue(SoundManager.enabled);
        choose(2);
        Emu.waitScene(GameCanvas.SCR_SOUND_OPTION, 2000);
        assertEquals(1, Emu.getInt("menuCursor"));
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_SPLASH, 2000);
        assertFalse(SoundManager.enabled);
    }

    @Test
    public void helpAndAboutTurnTheirPages() {
        for (int item = 3; item <= 4; item++) {
            choose(item);
            Emu.waitScene(item == 3 ? GameCanvas.SCR_HELP : GameCanvas.SCR_ABOUT, 2000);
            String[] lines = GameCanvas.textLines;
            // Ten lines make a page, so the last page is (lines - 1) / 10: 25 lines give pages 0
            // to 2. LEFT on page 0 stays there, and RIGHT stops at the last page.
            assertTrue("more than one page", lines.length > 10);
            Emu.key(Emu.LEFT);
            assertEquals(0, GameCanvas.pageIndex);
            Emu.key(Emu.RIGHT);
            assertEquals(1, GameCanvas.pageIndex);
            for (int i = 0; i < 3; i++) {
                Emu.key(Emu.RIGHT);
            }
            assertEquals("stops at the last page", (lines.length - 1) / 10, GameCanvas.pageIndex);
            Emu.key(Emu.SOFT_RIGHT);
            Emu.waitScene(GameCanvas.SCR_SPLASH, 2000);
        }
    }

    @Test
    public void exitAnsweredNoReturnsToTheMenu() {
        choose(5);
        Emu.waitScene(GameCanvas.SCR_CONFIRM_EXIT, 2000);
        assertEquals(1, Emu.getInt("menuCursor"));
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_SPLASH, 2000);
    }

    @Test
    public void continueWithoutASaveShowsTheMessageUntilAKey() throws Exception {
        assertFalse(SaveStore.hasSave());
        choose(1);
        assertTrue(GameCanvas.showMessage);
        Emu.key(Emu.LEFT);
        assertFalse(GameCanvas.showMessage);
    }

    @Test
    public void newGameOverASaveWarnsWithTheCursorOnNo() throws Exception {
        // An empty record store under the game's name is enough for a save to count as present;
        // deleting it in finally leaves no save for the continue test, whatever the order.
        RecordStore rs = RecordStore.openRecordStore(GameCanvas.GAME_STORE_NAME, true);
        rs.closeRecordStore();
        try {
            choose(0);
            assertTrue(GameCanvas.confirmDialog);
            assertEquals(1, Emu.getInt("menuCursor"));
            Emu.key(Emu.FIRE);
            assertFalse(GameCanvas.confirmDialog);
            assertEquals(GameCanvas.SCR_SPLASH, GameCanvas.sceneId);
        } finally {
            RecordStore.deleteRecordStore(GameCanvas.GAME_STORE_NAME);
        }
    }

    @Test
    public void textWrapsToTheWidth() {
        String text = "通缉犯罗伊为了躲避警察的抓捕，逃到了无政府管辖的盖布兰德地区。";
        // The width is five full-width characters: each line must fit, and the lines joined must
        // give back the text unchanged. A newline forces a break even where the whole text fits in
        // 200 pixels.
        int width = FontSet.plain.charWidth('\u4e2d') * 5;
        String[] lines = GraphicsUtil.wrapText(text, FontSet.plain, width);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(FontSet.plain.stringWidth(lines[i]) <= width);
            joined.append(lines[i]);
        }
        assertEquals(text, joined.toString());
        assertEquals(2, GraphicsUtil.wrapText("一\n二", FontSet.plain, 200).length);
    }
}
