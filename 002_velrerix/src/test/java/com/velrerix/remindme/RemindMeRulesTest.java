/*
 * Checks RemindMe's limits and stored layout on one shared MIDlet by writing records straight into
 * STORE and reopening the screens that read them. The helper's record() builds the layout the app
 * writes, so a stored list can be compared byte for byte or replaced with crafted items.
 */
package com.velrerix.remindme;

import static com.velrerix.remindme.RemindMe.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: names, limits, numbers, marks and the stored layout. */
public class RemindMeRulesTest {
    static final String STORE = "RemindMeDB_en";

    @BeforeClass
    public static void startApp() throws Exception {
        startAtMainList();
    }

    @Test
    public void newListNeedsANameNotTakenByAnotherList() throws Exception {
        command("New");
        type("New list", "");
        command("Next");
        assertEquals("The field is empty.", alert());
        // A name padded with spaces still matches the built-in Travel.
        type("New list", " Travel ");
        command("Next");
        assertEquals("This name is already taken.", alert());
        type("New list", "Passport");
        // Save on the name form makes the list at once, skipping the notes step.
        command("Save");
        await("the new list", () -> entries(current()).contains("passport"));
        assertFalse(entries(mainList()).contains("travel"));
    }

    @Test
    public void aListHoldsFiftyItemsAndTheStoreFiftyThreeLists() throws Exception {
        // Fifty items make 100 strings, a flag then a text for each; record 1 holds the Shopping
        // list.
        String[] fifty = new String[100];
        for (int i = 0; i < 100; i += 2) {
            fifty[i] = "0";
            fifty[i + 1] = "item " + i / 2;
        }
        setRecord(STORE, 1, record("shopping", "", fifty));
        assertEquals(50, open("Shopping", "Shopping").size());
        command("New");
        assertEquals("The limit is reached.", alert());
        command("Back");

        // Records are added straight to the store until it holds 53, the count at which New is
        // refused.
        int lists = controller.recordDb.countRecords();
        for (int i = lists; i < 53; i++) {
            addRecord(record("list " + i, "", new String[0]));
        }
        mainList();
        command("New");
        assertEquals("The limit is reached.", alert());
        mainList();
    }

    static void addRecord(byte[] data) throws Exception {
        // Opened without create, so the store must already exist; it is closed after each add.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(STORE, false);
        store.addRecord(data, 0, data.length);
        store.closeRecordStore();
    }

    @Test
    public void phoneNumberMustBeDigitsWithAnOptionalPlus() throws Exception {
        onMainEntry("Travel", "Send");
        settled("Send via");
        select("As SMS");
        settled("As SMS");
        command("Select");
        // A lone plus, a hyphen and a space each make the number invalid; an empty number gets a
        // prompt alert instead.
        for (String number : new String[] {"+", "12-34", "+49 30"}) {
            type("As SMS", number);
            command("Send");
            assertEquals(number, "The phone number is not valid.", alert());
        }
        type("As SMS", "");
        command("Send");
        assertEquals("Phone number", alert());
        type("As SMS", "");
        command("Back");
        write("As SMS", "");
        command("Back");
        settled("Send via");
        command("Back");
        mainList();
    }

    @Test
    public void copyAndSendNeedMarkedItems() throws Exception {
        final List meetings = open("Meetings", "Meetings");
        command("Copy");
        // Both commands need at least one marked item; select(1) then marks notebook.
        assertEquals("No items are marked.", alert());
        command("Send");
        assertEquals("No items are marked.", alert());
        await("the list again", () -> current() == meetings);
        select(1);
        command("Copy");
        settled("Copy to");
        select("Travel");
        assertEquals("The items were copied.", alert());
        command("Back");
        // The copied item is added after Travel's own items.
        assertEquals("notebook", entries(open("Travel", "Travel")).lastElement());
        command("Back");
        mainList();
    }

    @Test
    public void listsAreStoredAsNameKindNotesAndFlaggedItems() throws Exception {
        newList("Tools", "For the shed", new String[] {"Hammer", "Saw"});
        // The new list's record id is taken as the record count.
        int id = controller.recordDb.countRecords();
        // The int written after the notes counts strings, not items, so two items give 4.
        assertArrayEquals(record("tools", "For the shed", new String[] {"0", "hammer", "0", "saw"}), record(STORE, id));

        setRecord(STORE, id, record("tools", "For the shed", new String[] {"0", "hammer", "1", "saw", "0", "drill"}));
        List tools = open("tools", "tools");
        assertEquals(Arrays.asList("hammer", "saw", "drill"), entries(tools));
        // Flag 0 shows no icon, and flag 1 shows the done icon.
        assertNull(tools.getImage(0));
        assertSame(controller.doneIcon, tools.getImage(1));
        command("Back");
        mainList();
    }

    @Test
    public void deletingAnItemListedTwiceRemovesOnlyThatOne() throws Exception {
        newList("Errands", "", new String[] {"Bread"});
        int id = controller.recordDb.countRecords();
        setRecord(STORE, id, record("errands", "", new String[] {"0", "bread", "0", "milk", "1", "bread"}));
        List errands = open("errands", "errands");
        // No item is picked by hand, so Delete acts on the list's current selection, the first
        // bread.
        command("Delete");
        settled("Delete");
        command("Yes");
        await("one item gone", () -> current() == errands && errands.size() == 2);
        // Only that bread goes; the done bread with the same text stays in the record.
        assertArrayEquals(record("errands", "", new String[] {"0", "milk", "1", "bread"}), record(STORE, id));
        command("Back");
        mainList();
    }
}
