package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.CMIDlet;

public class ExitTest {

    @Test
    public void exitAnsweredYesEndsTheMidlet() {
        Emu.bootToTitle();
        Emu.key(Emu.FIRE);
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        Emu.waitScene(GameCanvas.SCR_CONFIRM_EXIT, 2000);
        Emu.key(Emu.UP);
        Emu.key(Emu.FIRE);
        Emu.waitFor("the MIDlet to end", 3000, new Emu.Condition() {
            public boolean holds() {
                return !(MIDletBridge.getCurrentMIDlet() instanceof CMIDlet);
            }
        });
    }
}
