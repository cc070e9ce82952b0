/*
 * Checks that Exit on the RemindMe main list asks first, that No returns to the list, and that Yes
 * ends the MIDlet, seen when the current MIDlet is no longer a RemindMeMIDlet.
 */
package com.velrerix.remindme;

import static com.velrerix.remindme.RemindMe.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RemindMeExitTest {
    @Test
    public void exitAsksFirst() throws Exception {
        startAtMainList();
        command("Exit");
        assertEquals("Exit the application?", text(settled("Exit")));
        command("No");
        mainList();
        command("Exit");
        settled("Exit");
        command("Yes");
        await("the MIDlet ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof RemindMeMIDlet));
    }
}
