package com.velrerix.remindme;

import static harness.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/** Starts RemindMe and works its screens, for the tests of this part. */
class RemindMe {
    /**
     * Set by startAtMainList; the tests read its icons and recordDb to check what the screens and
     * the store hold.
     */
    static MainController controller;

    static void startAtMainList() throws Exception {
        // Reflection reads the started MIDlet's controller field even when it is not public, then
        // waits so every caller begins on the main list.
        MIDlet midlet = start("com.velrerix.remindme.RemindMeMIDlet");
        Field field = RemindMeMIDlet.class.getDeclaredField("controller");
        field.setAccessible(true);
        controller = (MainController) field.get(midlet);
        mainList();
    }

    static boolean onMainList() {
        // The title tells the main list apart from the opened lists, which are also Lists but
        // carry the list's own name.
        return current() instanceof List && "RemindMe".equals(current().getTitle());
    }

    static List mainList() throws Exception {
        await("the main list", () -> onMainList());
        return (List) current();
    }

    /**
     * Waits until the state machine rests: a screen can show before the state that takes its
     * commands is reached, and a command given then is dropped.
     */
    static void settle() throws Exception {
        for (int still = 0; still < 3; still++) {
            short state = MainController.state;
            Thread.sleep(100);
            if (state != MainController.state) {
                // Set to -1 so the loop's increment brings it to 0: any change needs three
                // unchanged 100 ms reads in a row again, at least 300 ms.
                still = -1;
            }
        }
    }

    /** Waits for the screen with the title, and for the state that takes its commands. */
    static Displayable settled(String title) throws Exception {
        Displayable screen = awaitTitle(title);
        settle();
        return screen;
    }

    /** Types into the last field of the form with the title. */
    static void type(final String title, String text) throws Exception {
        await("the form " + title, () -> current() instanceof Form && title.equals(current().getTitle()));
        settle();
        // The text goes into the form's last item only; a form ending in anything but a TextField
        // throws ClassCastException.
        Form form = (Form) current();
        ((TextField) form.get(form.size() - 1)).setString(text);
    }

    /** Writes the text into the text box with the title. */
    static void write(final String title, String text) throws Exception {
        await("the text box " + title, () -> current() instanceof TextBox && title.equals(current().getTitle()));
        settle();
        ((TextBox) current()).setString(text);
    }

    /**
     * A TextBox gives its string; any other screen is taken as a Form whose StringItems and
     * TextFields are joined with nothing between.
     */
    static String text(Displayable screen) {
        if (screen instanceof TextBox) {
            return ((TextBox) screen).getString();
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < ((Form) screen).size(); i++) {
            Object item = ((Form) screen).get(i);
            text.append(item instanceof StringItem ? ((StringItem) item).getText() : ((TextField) item).getString());
        }
        return text.toString();
    }

    /** The entries of a list; none for another screen. */
    static Vector entries(Displayable screen) {
        Vector entries = new Vector();
        // The instanceof test sits in the loop condition, so a screen that is not a List gives an
        // empty Vector.
        for (int i = 0; screen instanceof List && i < ((List) screen).size(); i++) {
            entries.addElement(((List) screen).getString(i));
        }
        return entries;
    }

    static boolean alertShows(String text) {
        return current() instanceof javax.microedition.lcdui.Alert
                && text.equals(((javax.microedition.lcdui.Alert) current()).getString());
    }

    /** Waits for the alert that tells the result of the last step, and returns its text. */
    static String alert() throws Exception {
        await("an alert", () -> current() instanceof javax.microedition.lcdui.Alert);
        return ((javax.microedition.lcdui.Alert) current()).getString();
    }

    /** Selects an entry of the main list and fires a command on it. */
    static void onMainEntry(String entry, String command) throws Exception {
        List list = mainList();
        // An entry not on the list gives index -1, which List.setSelectedIndex rejects with
        // IndexOutOfBoundsException.
        list.setSelectedIndex(entries(list).indexOf(entry), true);
        command(command);
    }

    /** Opens a list from the main list, past its notes when they are shown. */
    static List open(String entry, String title) throws Exception {
        select(entry);
        // Some lists first show a Notes screen whose Show leads on to the list; others open
        // straight on it.
        await("the list or its notes", () -> title.equals(current().getTitle()) || "Notes".equals(current().getTitle()));
        if ("Notes".equals(current().getTitle())) {
            command("Show");
        }
        return (List) settled(title);
    }

    static void newList(String name, String notes, String[] items) throws Exception {
        mainList();
        command("New");
        type("New list", name);
        command("Next");
        write("Notes", notes);
        for (int i = 0; i < items.length; i++) {
            command("Add item");
            // Each item form is titled by its place out of 50, so the third item is typed on
            // "3/50".
            type((i + 1) + "/50", items[i]);
        }
        command("Save");
        // The main list shows a new list's name in lower case, so "Garden" is awaited as "garden".
        final String stored = name.toLowerCase();
        await("the new list", () -> entries(current()).contains(stored));
    }

    /** A record as RemindMe stores a list: name, kind 1, notes, then (done flag, text) pairs. */
    static byte[] record(String name, String notes, String[] pairs) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeByte(1);
        out.writeUTF(notes);
        // The count is of strings, two per item, so three items write 6.
        out.writeInt(pairs.length);
        for (int i = 0; i < pairs.length; i++) {
            // Done flags are written as "0" or "1" strings, each with writeUTF's two-byte length
            // prefix.
            out.writeUTF(pairs[i]);
        }
        return bytes.toByteArray();
    }
}
