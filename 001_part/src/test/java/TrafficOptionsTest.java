/*
 * Checks that the four Options toggles start on, that clearing two is stored inverted and turns
 * the backlight off, and that a restarted MIDlet reads the same flags back.
 */
import static harness.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class TrafficOptionsTest {
    @Test
    public void optionsAreSavedAndReadBackAfterARestart() throws Exception {
        start("Traffic");
        TrafficGameTest.skipSplash();
        awaitTitle("Traffic");
        select("Options");
        List options = (List) awaitTitle("Options");
        assertEquals("Options: Sound effects, Music, Backlight, Vibration", describe(options).replaceFirst("List ", "").replace("\"", ""));
        boolean[] flags = new boolean[4];
        options.getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {true, true, true, true}, flags);
        // By the entry order asserted above, index 1 is Music and index 2 is Backlight.
        options.setSelectedIndex(1, false);
        options.setSelectedIndex(2, false);
        command("Back");
        awaitTitle("Traffic");
        // stored inverted: 0 is on
        assertArrayEquals(new byte[] {0, 1, 1, 0}, record("BooleanStorage1", 1));
        // Clearing Backlight leaves the Light class's on flag false.
        assertFalse(com.siemens.mp.game.Light.on);

        // After the restart, the options can come only from the stored record.
        restart();
        TrafficGameTest.skipSplash();
        awaitTitle("Traffic");
        select("Options");
        options = (List) awaitTitle("Options");
        options.getSelectedFlags(flags);
        assertArrayEquals(new boolean[] {true, false, false, true}, flags);
        command("Back");
    }
}
