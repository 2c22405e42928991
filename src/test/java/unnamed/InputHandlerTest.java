/*
 * Unit tests of the key state that GameCanvas.pressKey and releaseKey feed and InputHandler.tick
 * turns into per-frame state. A press shows as pressed for one tick only, a held key stays down
 * and repeats after a delay, and a key bit set straight into keyState counts only until clearKeys
 * or the next tick.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class InputHandlerTest {

    @Test
    public void aPressIsSeenInExactlyOneFrameEvenWhenReleasedBefore() {
        // Press and release both come before the tick, yet the press is still seen in the next
        // frame.
        GameCanvas.pressKey(InputHandler.mapKey(-5));
        GameCanvas.releaseKey(InputHandler.mapKey(-5));
        assertFalse(InputHandler.isPressed(GameCanvas.K_FIRE));
        InputHandler.tick();
        assertTrue(InputHandler.isPressed(GameCanvas.K_FIRE));
        assertTrue(InputHandler.anyKeyPressed());
        InputHandler.tick();
        assertFalse(InputHandler.isPressed(GameCanvas.K_FIRE));
    }

    @Test
    public void aHeldKeyIsDownAndRepeatsAfterADelay() {
        GameCanvas.pressKey(InputHandler.mapKey('8'));
        InputHandler.tick();
        assertTrue(InputHandler.isPressed(GameCanvas.K_DOWN));
        int repeats = 0;
        for (int i = 0; i < 12; i++) {
            InputHandler.tick();
            assertFalse(InputHandler.isPressed(GameCanvas.K_DOWN));
            assertTrue(InputHandler.isDown(GameCanvas.K_DOWN));
            if (InputHandler.isRepeated(GameCanvas.K_DOWN)) {
                repeats++;
            }
        }
        // Repeats start after a delay, so within 12 held ticks some report repeated but not all.
        assertTrue(repeats > 0 && repeats < 12);
        GameCanvas.releaseKey(InputHandler.mapKey('8'));
        InputHandler.tick();
        assertFalse(InputHandler.isDown(GameCanvas.K_DOWN));
    }

    @Test
    public void theSyntheticFireOfUpdateDialogCountsInItsFrameOnly() {
        InputHandler.tick();
        // Setting the bit directly makes isPressed true before any tick.
        InputHandler.keyState |= GameCanvas.K_FIRE;
        assertTrue(InputHandler.isPressed(GameCanvas.K_FIRE));
        InputHandler.clearKeys();
        assertFalse(InputHandler.isPressed(GameCanvas.K_FIRE));
        InputHandler.keyState |= GameCanvas.K_FIRE;
        InputHandler.tick();
        assertFalse("it is not held into the next frame", InputHandler.isPressed(GameCanvas.K_FIRE));
        GameCanvas.pressKey(GameCanvas.K_FIRE);
        InputHandler.tick();
        assertTrue("a real press after it still counts", InputHandler.isPressed(GameCanvas.K_FIRE));
        GameCanvas.releaseKey(GameCanvas.K_FIRE);
    }
}
