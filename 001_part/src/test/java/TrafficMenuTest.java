/*
 * Works the Traffic main menu on one MIDlet per class. Startup passes through two splash screens
 * on its own, and each test first checks the six menu entries. Tests plant little-endian records
 * and read them back through the High score, Play and level screens.
 */
import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's jobs; every test starts and ends at the main menu. */
public class TrafficMenuTest {
    static Traffic traffic;

    @BeforeClass
    public static void startAtSplash() throws Exception {
        traffic = (Traffic) start("Traffic");
        assertEquals(1, traffic.screenId);
        // No key is pressed here: screen ids 1, 2 and 3 follow one another on their own.
        await("the second splash screen", () -> traffic.screenId == 2);
        await("the title screen", () -> traffic.screenId == 3);
        awaitTitle("Traffic");
    }

    @Before
    public void atMainMenu() throws Exception {
        List menu = (List) awaitTitle("Traffic");
        // describe gives 'List "Traffic": entries', so the prefix up to the first ": " is cut.
        assertEquals("Play, High score, Options, Help, About, Exit", describe(menu).replaceFirst(".*: ", ""));
    }

    static String text(Form form) {
        // Joins the items' texts with nothing between them; an item that is not a StringItem fails
        // the cast.
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            text.append(((StringItem) form.get(i)).getText());
        }
        return text.toString();
    }

    @Test
    public void highScoreIsReadAsLittleEndianAndReset() throws Exception {
        setRecord("ByteStorage1", 1, TrafficGameTest.littleEndian(70000));
        setRecord("ByteStorage3", 1, TrafficGameTest.littleEndian(2));
        select("High score");
        Form scores = (Form) awaitTitle("High score");
        // The stored level 2 shows as Level 3, so the screen adds one.
        assertTrue(text(scores), text(scores).matches("(?s).*High score:\\s+70000.*Level:\\s+3.*"));

        command("Reset");
        assertEquals("Are you sure?", text((Form) awaitTitle("Reset")));
        command("Yes");
        // Waits for the redrawn form, where a zeroed value reads as a colon, a line break, two
        // spaces and 0.
        await("the scores cleared", () -> "High score".equals(current().getTitle()) && text((Form) current()).contains(":\n  0\n"));
        // Reset leaves each of the three records as four zero bytes.
        assertArrayEquals(new byte[4], record("ByteStorage1", 1));
        assertArrayEquals(new byte[4], record("ByteStorage3", 1));
        assertArrayEquals(new byte[4], record("ByteStorage4", 1));
        command("Back");
    }

    @Test
    public void helpAndAbout() throws Exception {
        select("Help");
        String help = text((Form) awaitTitle("Help"));
        assertTrue(help, help.startsWith("Cars of three colours"));
        assertTrue(help, help.contains("Controls:\n1-9: switch the junction"));
        command("Back");
        awaitTitle("Traffic");
        select("About");
        String about = text((Form) awaitTitle("About"));
        assertEquals("Version 1.0.0 LG91\nDate 2005 - 09 - 21\nTraffic", about);
        command("Back");
    }

    @Test
    public void continueAndSelectLevel() throws Exception {
        setRecord("ByteStorage2", 1, TrafficGameTest.littleEndian(150));
        setRecord("ByteStorage3", 1, TrafficGameTest.littleEndian(2));
        setRecord("ByteStorage4", 1, TrafficGameTest.littleEndian(2));
        setRecord("ByteStorage1", 1, TrafficGameTest.littleEndian(500));
        select("Play");
        // With progress stored, Play offers a choice instead of starting level 1.
        assertEquals("List \"Play\": Continue, Select level", describe(awaitTitle("Play")));
        select("Continue");
        TrafficGameTest.awaitCountdown(traffic);
        // Continue resumes at the level in ByteStorage4 and restores the total from ByteStorage2
        // and the best from ByteStorage1.
        assertEquals(2, traffic.level);
        assertEquals(150, traffic.totalScore);
        assertEquals(500, traffic.bestScore);
        key(-4);
        awaitTitle("Exit");
        command("Yes");
        awaitTitle("Traffic");

        select("Play");
        awaitTitle("Play");
        select("Select level");
        assertEquals("List \"Select level\": Level 1, Level 2, Level 3", describe(awaitTitle("Select level")));
        select("Level 2");
        TrafficGameTest.awaitCountdown(traffic);
        // Level 2 in the menu is level index 1; choosing it stores that index for Continue and
        // resets the stored total to 0.
        assertEquals(1, traffic.level);
        assertArrayEquals(TrafficGameTest.littleEndian(1), record("ByteStorage4", 1));
        assertArrayEquals(TrafficGameTest.littleEndian(0), record("ByteStorage2", 1));
        key(-4);
        awaitTitle("Exit");
        command("Yes");
    }
}
