/*
 * Checks that Quit Game, item 4 of the Options list at the logo, ends the MIDlet. The test starts
 * its own MIDlet, selects the item, waits until MIDletBridge no longer reports that MIDlet as
 * current, and expects Centipede's state to be STATE_EXIT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void quitGameEndsTheMidlet() {
        Centipede midlet = MidletHost.start();
        MidletHost.key(MidletHost.LEFT_SOFT);
        List options = (List) MidletHost.waitForScreen(Centipede.MainMenu.class);
        options.setSelectedIndex(4, true);
        MidletHost.command(Labels.selectLabel);
        // The MIDlet ends off the test thread, so the current MIDlet is polled until it changes.
        MidletHost.waitFor("the MIDlet to end", 5000, new MidletHost.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != midlet;
            }
        });
        assertEquals(Centipede.STATE_EXIT, Centipede.state);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
