/*
 * Drives the RemindMe main list through its Send menu with the phone helpers, and both tests share
 * one app started once in startApp. sendVia walks the same screens for either way: it opens Send
 * on Meetings, checks the list text shown before sending, and asks for a sender name only on the
 * reminder way. The reminder test expects each send to come back to this phone as a new list. The
 * SMS test checks the record that the SMS class keeps of each sent message.
 */
package com.velrerix.remindme;

import static com.velrerix.remindme.RemindMe.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.siemens.mp.gsm.SMS;

/** Sending a list, as a reminder that this phone receives back, or as a text message. */
public class RemindMeSendTest {
    @BeforeClass
    public static void startApp() throws Exception {
        startAtMainList();
    }

    static void sendVia(String way, String number) throws Exception {
        onMainEntry("Meetings", "Send");
        settled("Send via");
        select(way);
        // The screen titled with the chosen way shows the list's name followed by each entry, each
        // line ending in a newline.
        assertEquals("meetings\nagenda\nnotebook\nproject report\nbusiness cards\n", text(settled(way)));
        command("Select");
        // Only a reminder carries a sender name, and it becomes part of the received list's name,
        // as in "meetingsann".
        if (way.equals("As reminder")) {
            type("Your name", "Ann");
            command("Select");
        }
        type(way, number);
        command("Send");
    }

    @Test
    public void reminderIsSentAndReceivedUnderAUniqueName() throws Exception {
        // The second send arrives while the first copy is already there, so it is kept under the
        // name with "~1" added.
        for (int send = 0; send < 2; send++) {
            sendVia("As reminder", "+4915112345");
            assertEquals("The message was sent.", alert());
            await("the reminder back", () -> alertShows("A reminder was received."));
        }
        List main = mainList();
        await("both received lists", () -> entries(main).containsAll(Arrays.asList("meetingsann", "meetingsann~1")));
        assertEquals("Bring to every meeting", text(openNotes("meetingsann~1")));
        command("Show");
        assertEquals(Arrays.asList("agenda", "notebook", "project report", "business cards"),
                entries(settled("meetingsann~1")));
        command("Back");
        mainList();
    }

    static javax.microedition.lcdui.Displayable openNotes(String entry) throws Exception {
        select(entry);
        return settled("Notes");
    }

    @Test
    public void listIsSentAsTextMessage() throws Exception {
        // Counts the messages before sending, so the test holds whatever earlier sends left in
        // SMS.sent.
        int sent = SMS.sent.size();
        sendVia("As SMS", "0301234567");
        assertEquals("The message was sent.", alert());
        assertEquals(sent + 1, SMS.sent.size());
        // Each sent element is a pair of number and text, and the text matches the preview that
        // sendVia checked.
        assertArrayEquals(new String[] {"0301234567", "meetings\nagenda\nnotebook\nproject report\nbusiness cards\n"},
                (String[]) SMS.sent.lastElement());
        mainList();
    }
}
