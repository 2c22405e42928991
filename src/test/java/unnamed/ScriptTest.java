/*
 * Plays the first map's trigger script through Emu in name order, a_ to h_, each test picking up
 * where the last left the dialog, choice, camera or event. enterTrigger walks the hero right from
 * x 80 until a dialog opens. pageToTheEnd presses FIRE at most ten times while a dialog shows.
 * Each wait allows 8 seconds.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The first map's trigger script, played through game.CMIDlet in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScriptTest {

    /**
     * Indices of the two actors the script talks through and moves.
     */
    static final int VILLAGER1 = 2, VILLAGER2 = 3;

    @BeforeClass
    public static void start() {
        Emu.bootToPlay();
    }

    static void waitFor(String what, Emu.Condition c) {
        Emu.waitFor(what, 8000, c);
    }

    static void waitScene(int scene) {
        Emu.waitScene(scene, 8000);
    }

    static void enterTrigger() {
        Emu.placeHero(80);
        Emu.press(Emu.RIGHT);
        waitScene(GameCanvas.SCR_DIALOG);
        Emu.release(Emu.RIGHT);
    }

    static void pageToTheEnd() {
        for (int i = 0; i < 10 && GameCanvas.sceneId == GameCanvas.SCR_DIALOG; i++) {
            Emu.key(Emu.FIRE);
        }
    }

    @Test
    public void a_theTriggerShowsDialogsWithTheirSignsPagesAndBoxes() {
        enterTrigger();
        assertEquals(0, GameCanvas.dialogType);
        assertNotNull("the speaker's portrait", GameCanvas.dialogView);
        assertSame(Emu.actor(VILLAGER1), GameCanvas.dialogActor);
        Emu.pause(300);
        assertTrue("the pause sign holds the speaker", Emu.actor(VILLAGER1).pauseTicks > 0);
        int pages = 0;
        for (; GameCanvas.dialogType == 0 && pages < 10; pages++) {
            // Each FIRE on a speech dialog (type 0) must start the next page where the last one
            // ended; the count of 10 bounds the loop.
            int end = Emu.getInt("textEnd");
            Emu.key(Emu.FIRE);
            if (GameCanvas.dialogType == 0) {
                assertEquals("fire turns the page", end, Emu.getInt("textStart"));
            }
        }
        assertTrue(pages >= 1 && pages < 10);
        // After the speech comes a notice (type 2), which turns to type 1 with no key pressed;
        // dialogBox[2] is 134 for the middle box.
        assertEquals("a notice", 2, GameCanvas.dialogType);
        waitFor("the notice to move on by itself", new Emu.Condition() {
            public boolean holds() {
                return GameCanvas.dialogType == 1;
            }
        });
        assertEquals("in the middle box", 134, ((int[]) Emu.get("dialogBox"))[2]);
        pageToTheEnd();
    }

    @Test
    public void b_theChoiceWrapsPagesAndBranches() {
        waitScene(GameCanvas.SCR_SELECT);
        Emu.pause(300);
        // Three options with the cursor at 0: UP wraps to 2, DOWN returns to 0, RIGHT pages the
        // question, and FIRE stores answer 0 in selectResults[0] and leads to dialog 3.
        assertEquals(0, Emu.getInt("menuCursor"));
        Emu.key(Emu.UP);
        assertEquals("wraps to the last option", 2, Emu.getInt("menuCursor"));
        Emu.key(Emu.DOWN);
        assertEquals(0, Emu.getInt("menuCursor"));
        Emu.key(Emu.RIGHT);
        assertTrue("the question's next page", Emu.getInt("textStart") > 0);
        Emu.key(Emu.FIRE);
        assertEquals(0, ResourceTable.selectResults[0]);
        waitScene(GameCanvas.SCR_DIALOG);
        assertEquals("the first answer's dialog", 3, GameCanvas.dialogId);
        pageToTheEnd();
    }

    @Test
    public void c_theCameraMovesToAPointAndBackToTheScript() {
        waitScene(GameCanvas.SCR_CAMERA_MOVE);
        waitScene(GameCanvas.SCR_WORLD);
        // The camera's target ends within 8 pixels of 320.
        assertEquals(320, Camera.targetX, 8);
    }

    @Test
    public void d_anEventMovesItsActorsBetweenBars() {
        final Actor villager = Emu.actor(VILLAGER1);
        waitFor("the bars", new Emu.Condition() {
            public boolean holds() {
                // Waits for the bars and for VILLAGER1 past x 200; when play resumes it stands
                // within 2 pixels of 260.
                return MenuRenderer.barHeight > 0 && (villager.posX >> 8) > 200;
            }
        });
        assertTrue(Emu.actor(VILLAGER2).eventIndex >= 0);
        waitScene(GameCanvas.SCR_INTRO);
        assertEquals("the event's last key", 260, villager.posX >> 8, 2);
    }

    @Test
    public void e_theScriptWaitsForItsMovesAndTalks() {
        // The script is still running, with one move pending and VILLAGER1 at stage 2; once moves
        // and talks reach zero, VILLAGER2 stands at 330.
        assertTrue(LevelData.script >= 0);
        assertEquals(1, LevelData.pendingMoves);
        assertEquals(2, Emu.actor(VILLAGER1).stage);
        waitFor("the moves and talks", new Emu.Condition() {
            public boolean holds() {
                return LevelData.pendingMoves == 0 && LevelData.pendingTalks == 0;
            }
        });
        assertEquals(330, Emu.actor(VILLAGER2).posX >> 8);
    }

    @Test
    public void f_theLeftSoftKeySkipsTheEventAndTheScriptEnds() {
        waitFor("the last event", new Emu.Condition() {
            public boolean holds() {
                return GameCanvas.scriptStep > 0;
            }
        });
        assertEquals(-1, LevelData.script);
        // The left soft key jumps the running event to its end: sceneEvent becomes -1, VILLAGER2
        // lands at its last position 380, and the play scene returns.
        Emu.key(Emu.SOFT_LEFT);
        assertEquals("skipped to its end", -1, GameCanvas.sceneEvent);
        assertEquals(380, Emu.actor(VILLAGER2).posX >> 8, 2);
        assertEquals(GameCanvas.SCR_INTRO, GameCanvas.sceneId);
        Emu.pause(600);
        assertEquals("the bars are gone", 0, MenuRenderer.barHeight);
        // Flag 0 keeps the trigger from firing again; g_ clears it to replay the script.
        Emu.placeHero(80);
        Emu.hold(Emu.RIGHT, 600);
        assertEquals("the trigger does not fire again", GameCanvas.SCR_INTRO, GameCanvas.sceneId);
    }

    @Test
    public void g_theOtherAnswerLeadsToTheOtherDialog() {
        Emu.run(new Runnable() {
            public void run() {
                // With flag 0 cleared, two pagings and the notice lead back to the choice, where
                // DOWN then FIRE pick the second answer and dialog 4.
                LevelData.flagValues[0] = 0;
            }
        });
        enterTrigger();
        pageToTheEnd();
        pageToTheEnd();
        Emu.waitFor("the notice", 3000, new Emu.Condition() {
            public boolean holds() {
                return GameCanvas.dialogType == 1;
            }
        });
        pageToTheEnd();
        waitScene(GameCanvas.SCR_SELECT);
        Emu.pause(300);
        Emu.key(Emu.DOWN);
        Emu.key(Emu.FIRE);
        waitScene(GameCanvas.SCR_DIALOG);
        assertEquals(4, GameCanvas.dialogId);
    }

    @Test
    public void h_aDialogOnTheRightWithoutAPortraitShowsItsText() {
        pageToTheEnd();
        Emu.run(new Runnable() {
            public void run() {
                // Forces a speech dialog with no actor on side 1, then counts 0x808080 pixels over
                // x 14 to 225 and y 246 to 305, a 212 by 60 area; any count above zero shows the
                // shadow.
                GameCanvas.actorId = -1;
                GameCanvas.dialogId = 1;
                GameCanvas.dialogType = 0;
                GameCanvas.dialogMotion = -1;
                GameCanvas.dialogSide = 1;
                GameCanvas.setScene(GameCanvas.SCR_DIALOG);
            }
        });
        Emu.pause(300);
        int shadow = 0;
        for (int y = 246; y < 306; y++) {
            for (int x = 14; x < 226; x++) {
                shadow += Emu.pixel(x, y) == 0x808080 ? 1 : 0;
            }
        }
        assertTrue("the text's shadow is drawn", shadow > 0);
    }
}
