package harness;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a part's MIDlet headless in MicroEmulator on the Siemens device, with the record stores in
 * memory, and works it as a user would: keys, commands, list selections.
 */
public final class Phone {
    private Phone() {
    }

    /** Starts the MIDlet as the README's start command does, without the window. */
    public static MIDlet start(String midletClass) {
        Headless.main(new String[] {"--usesystemclassloader", "--device", "org/microemu/device/default/siemens.xml",
                "--propertiesjad", "target/classes/META-INF/MANIFEST.MF", midletClass});
        return MIDletBridge.getCurrentMIDlet();
    }

    /**
     * Ends the running MIDlet and starts it again as a phone does: its classes loaded anew from
     * target/classes, so their static fields start afresh, over the same record stores.
     */
    public static MIDlet restart() throws Exception {
        MIDlet old = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.getMIDletAccess(old).destroyApp(true);
        final URL classes = new File("target/classes").toURI().toURL();
        ClassLoader fresh = new URLClassLoader(new URL[] {classes}, Phone.class.getClassLoader()) {
            protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
                Class loaded = findLoadedClass(name);
                if (loaded == null && findResource(name.replace('.', '/') + ".class") != null) {
                    loaded = findClass(name);
                }
                return loaded != null ? loaded : super.loadClass(name, resolve);
            }
        };
        Method start = org.microemu.app.Common.class.getDeclaredMethod("startMidlet", Class.class,
                org.microemu.MIDletAccess.class);
        start.setAccessible(true);
        start.invoke(MIDletBridge.getMicroEmulator(), fresh.loadClass(old.getClass().getName()), null);
        return MIDletBridge.getCurrentMIDlet();
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key on the current screen, and waits until the screen has had both. */
    public static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        awaitEvents();
    }

    /** Waits until the events queued so far, such as the last screen's hideNotify, are delivered. */
    private static void awaitEvents() {
        final Object done = new Object();
        synchronized (done) {
            display().getDisplay().callSerially(() -> {
                synchronized (done) {
                    done.notify();
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Command find(Displayable screen, String label) throws Exception {
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            if (label.equals(((Command) commands.elementAt(i)).getLabel())) {
                return (Command) commands.elementAt(i);
            }
        }
        return null;
    }

    /** Waits for a screen with the command whose label is given, and fires it. */
    public static void command(final String label) throws Exception {
        await("command " + label, () -> {
            try {
                return current() != null && find(current(), label) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        awaitEvents();
        Displayable screen = current();
        display().commandAction(find(screen, label), screen);
    }

    /** Selects an entry of the current list and fires its select command. */
    public static void select(int index) {
        awaitEvents();
        List list = (List) current();
        list.setSelectedIndex(index, true);
        display().commandAction(List.SELECT_COMMAND, list);
    }

    /** Waits for a list with an entry of the given text, and selects that entry. */
    public static void select(final String text) throws Exception {
        await("an entry " + text, () -> current() instanceof List && index((List) current(), text) >= 0);
        select(index((List) current(), text));
    }

    private static int index(List list, String text) {
        for (int i = 0; i < list.size(); i++) {
            if (text.equals(list.getString(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits up to fifteen seconds for the condition; fails with what is on screen then, and the threads. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            if (condition.getAsBoolean()) {
                return;
            }
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            System.err.println(thread.getKey());
            for (int i = 0; i < thread.getValue().length && i < 12; i++) {
                System.err.println("    at " + thread.getValue()[i]);
            }
        }
        throw new AssertionError("Waited for " + what + ", screen is " + describe(current()));
    }

    /** Waits for a screen with the given title. */
    public static Displayable awaitTitle(final String title) throws InterruptedException {
        await("title " + title, () -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    /** The bytes of a record, or null where the store or the record is missing. */
    public static byte[] record(String store, int id) {
        try {
            RecordStore records = RecordStore.openRecordStore(store, false);
            byte[] data = records.getRecord(id);
            records.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a record, creating the store and the records before it as needed. */
    public static void setRecord(String store, int id, byte[] data) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, true);
        while (records.getNextRecordID() <= id) {
            records.addRecord(data, 0, data.length);
        }
        records.setRecord(id, data, 0, data.length);
        records.closeRecordStore();
    }

    public static String describe(Displayable screen) {
        if (screen == null) {
            return "none";
        }
        StringBuffer text = new StringBuffer(screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        if (screen instanceof List) {
            for (int i = 0; i < ((List) screen).size(); i++) {
                text.append(i == 0 ? ": " : ", ").append(((List) screen).getString(i));
            }
        }
        return text.toString();
    }
}
