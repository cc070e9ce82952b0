/*
 * Tests the personal phrasebook, the last entry of the main list, by driving its screens through
 * the Dictionary helpers and comparing what the list shows with DictionaryStore's record count.
 * Each test begins with emptyBook, so no test depends on the order of the tests or on phrases
 * another test left, and each test ends at the main list. The book shows a list of phrases, or a
 * form with a message when it is empty. emptyBook uses that difference to decide whether there is
 * anything to delete. The tests cover adding, showing, editing and deleting, the required source
 * text, a store that cannot be opened, the limit of twenty phrases and the prompt to save on
 * Cancel.
 */
package com.velrerix.SurvivalDictionary;

import static com.velrerix.SurvivalDictionary.Dictionary.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The personal phrasebook: its jobs, and the rules its entries keep. */
public class DictionaryPhrasebookTest {
    static final String BOOK = "Personal phrasebook";

    @BeforeClass
    public static void startApp() throws Exception {
        startAtMainList();
    }

    /**
     * Copies the list's strings in order, so indexOf gives the position that onEntry selects.
     */
    static Vector entries() throws Exception {
        List book = list(BOOK);
        Vector entries = new Vector();
        for (int i = 0; i < book.size(); i++) {
            entries.addElement(book.getString(i));
        }
        return entries;
    }

    /** Opens the phrasebook from the main list and adds a phrase; the list shows afterwards. */
    static void add(String... values) throws Exception {
        // Add is fired on whatever phrasebook screen is current, the list or the empty form.
        command("Add");
        fill("New phrase", values);
        command("Save");
    }

    static void openBook() throws Exception {
        mainList();
        // Index 10 is the last main entry, which DictionaryPhrasesTest asserts is "Personal
        // phrasebook".
        select(10);
        await("the phrasebook", () -> BOOK.equals(current().getTitle()));
    }

    static void emptyBook() throws Exception {
        openBook();
        // An empty book shows a form rather than a list, and that form has no Delete all to fire.
        if (current() instanceof List) {
            command("Delete all");
            command("Yes");
        }
        message(BOOK, "Your phrasebook is empty. Choose Add to keep your first phrase.");
    }

    @Test
    public void phrasesAreAddedShownEditedAndDeleted() throws Exception {
        emptyBook();
        add("Where is the beach?", "Wo ist der Strand?", "Où est la plage ?");
        add("Two coffees, please.", "Zwei Kaffee, bitte.");
        Vector entries = entries();
        assertEquals(2, entries.size());
        // The order of the entries is not fixed here, so later steps look positions up by text.
        assertTrue(entries.containsAll(Arrays.asList("Where is the beach?", "Two coffees, please.")));

        onEntry(BOOK, entries.indexOf("Where is the beach?"), "Select");
        assertEquals("English: Where is the beach?\nGerman: Wo ist der Strand?\nFrench: Où est la plage ?\n", text(form(BOOK)));
        command("Edit");
        // fill sets only the first two fields, so the French text from before is kept.
        fill("Edit phrase", "Where is the nearest beach?", "Wo ist der nächste Strand?");
        command("Save");
        assertEquals("English: Where is the nearest beach?\nGerman: Wo ist der nächste Strand?\nFrench: Où est la plage ?\n",
                text(form(BOOK)));
        command("Back");

        entries = entries();
        onEntry(BOOK, entries.indexOf("Two coffees, please."), "Delete");
        message(BOOK, "Delete this phrase?");
        command("Yes");
        await("one phrase left", () -> current() instanceof List && ((List) current()).size() == 1);
        assertEquals(Arrays.asList("Where is the nearest beach?"), entries());
        // The store holds one record per phrase, so its count follows the list.
        assertEquals(1, new DictionaryStore().getRecordCount());

        command("Delete all");
        message(BOOK, "Delete all phrases?");
        command("Yes");
        message(BOOK, "Your phrasebook is empty. Choose Add to keep your first phrase.");
        assertEquals(0, new DictionaryStore().getRecordCount());
        command("Back");
        mainList();
    }

    @Test
    public void phraseNeedsItsSourceLanguageText() throws Exception {
        emptyBook();
        command("Add");
        // The first field is left empty while the second has text, and the save is refused with
        // the source-language message.
        fill("New phrase", "", "Guten Tag");
        command("Save");
        message("New phrase", "Please fill in the field of your source language.");
        // Back returns to the same form with the second field still filled, so only the first is
        // set here.
        command("Back");
        fill("New phrase", "Good day");
        command("Save");
        assertEquals(Arrays.asList("Good day"), entries());
        command("Home");
        mainList();
    }

    @Test
    public void aPhraseThatCannotBeStoredIsToldOf() throws Exception {
        emptyBook();
        command("Add");
        fill("New phrase", "Good night");
        // Deleting the store between filling and saving makes the save fail; it is made again,
        // empty, before OK, so the book then shows as empty.
        RecordStore.deleteRecordStore("SurvivalDictionaryRS2");
        command("Save");
        await("the alert", () -> current() instanceof Alert);
        assertEquals("The phrasebook could not be opened.", ((Alert) current()).getString());
        RecordStore.openRecordStore("SurvivalDictionaryRS2", true).closeRecordStore();
        command("OK");
        message(BOOK, "Your phrasebook is empty. Choose Add to keep your first phrase.");
        command("Back");
        mainList();
    }

    @Test
    public void phrasebookHoldsTwentyPhrases() throws Exception {
        emptyBook();
        for (int i = 1; i <= 20; i++) {
            add("phrase " + i);
            // Waits for the list to come back before the next Add is fired.
            list(BOOK);
        }
        command("Add");
        // The twenty-first Add is refused with a message before any phrase form opens.
        message("Phrasebook full", "The phrasebook holds at most 20 phrases.");
        command("Back");
        assertEquals(20, entries().size());
        command("Home");
        mainList();
    }

    @Test
    public void leavingAChangedPhraseAsksToSaveIt() throws Exception {
        emptyBook();
        add("Good luck!", "Viel Glück!");
        onEntry(BOOK, 0, "Edit");
        // With no values fill only waits for the form, so Cancel leaves an unchanged phrase
        // without asking.
        fill("Edit phrase");
        command("Cancel");
        assertEquals(Arrays.asList("Good luck!"), entries());

        onEntry(BOOK, 0, "Edit");
        fill("Edit phrase", "Good luck to you!");
        command("Cancel");
        message(BOOK, "Save the changes?");
        command("No");
        assertEquals(Arrays.asList("Good luck!"), entries());

        onEntry(BOOK, 0, "Edit");
        fill("Edit phrase", "Good luck to you!");
        command("Cancel");
        // Waits for the save prompt before answering Yes.
        form(BOOK);
        command("Yes");
        assertEquals(Arrays.asList("Good luck to you!"), entries());
        command("Home");
        mainList();
    }
}
