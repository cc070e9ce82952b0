/*
 * Drives Traffic from its main menu to Exit and checks the confirmation form. It declines once and
 * expects the menu back, then accepts and waits until the emulator's current MIDlet is no longer
 * this instance.
 */
import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TrafficExitTest {
    @Test
    public void exitAsksFirstAndEndsTheMidlet() throws Exception {
        Traffic traffic = (Traffic) start("Traffic");
        TrafficGameTest.skipSplash();
        awaitTitle("Traffic");
        select("Exit");
        Form confirm = (Form) awaitTitle("Exit");
        assertEquals("Are you sure?", ((StringItem) confirm.get(0)).getText());
        command("No");
        awaitTitle("Traffic");
        select("Exit");
        awaitTitle("Exit");
        command("Yes");
        await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != traffic);
    }
}
