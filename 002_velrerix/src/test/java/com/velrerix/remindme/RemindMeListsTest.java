/*
 * Works the RemindMe main list on one shared MIDlet: opening lists past their notes, creating,
 * renaming, deleting and copying lists, and the help and about forms. A new list's name appears
 * lower case, while a renamed list keeps the case it was given.
 */
package com.velrerix.remindme;

import static com.velrerix.remindme.RemindMe.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main list's jobs; every test ends at the main list. */
public class RemindMeListsTest {
    @BeforeClass
    public static void startApp() throws Exception {
        startAtMainList();
    }

    @Test
    public void builtInListOpensWithItsNotesFirst() throws Exception {
        select("Shopping");
        // The built-in Shopping list shows its notes before its items.
        assertEquals("Weekly shopping at the market", text(settled("Notes")));
        command("Show");
        List shopping = (List) settled("Shopping");
        assertEquals(Arrays.asList("milk", "bread", "eggs", "apples", "coffee", "rice"), entries(shopping));
        command("Back");
        mainList();
    }

    @Test
    public void newListIsSavedWithNameNotesAndItems() throws Exception {
        newList("Garden", "Spring work", new String[] {"Rake leaves", "Plant tulips"});
        select("garden");
        assertEquals("Spring work", text(settled("Notes")));
        command("Show");
        assertEquals(Arrays.asList("rake leaves", "plant tulips"), entries((List) settled("garden")));
        command("Back");
        mainList();
    }

    @Test
    public void customListIsRenamedAndDeleted() throws Exception {
        newList("Trip", "", new String[] {"map"});
        // onMainEntry matches the entry text exactly, so the stored lower-case name is used.
        onMainEntry("trip", "Rename");
        assertEquals("trip", text(settled("Rename")));
        type("Rename", "Holiday");
        command("Save");
        // The rename keeps the capital H, unlike the name of a new list.
        await("the new name", () -> entries(current()).contains("Holiday"));
        assertFalse(entries(mainList()).contains("trip"));

        onMainEntry("Holiday", "Delete");
        assertEquals("Are you sure?", text(settled("Delete")));
        command("Yes");
        await("the list gone", () -> onMainList() && !entries(current()).contains("Holiday"));
        // The deleted list's record name is also gone from the record database.
        assertFalse(Arrays.asList(controller.recordDb.listRecordNames()).contains("Holiday"));
    }

    @Test
    public void builtInListsAreNotRenamedOrDeleted() throws Exception {
        onMainEntry("Travel", "Rename");
        assertEquals("The built-in lists cannot be changed.", alert());
        onMainEntry("Travel", "Delete");
        assertEquals("The built-in lists cannot be changed.", alert());
        // The three built-in lists stay first, in this order.
        assertEquals(Arrays.asList("Shopping", "Travel", "Meetings"), entries(mainList()).subList(0, 3));
    }

    @Test
    public void listIsCopiedIntoAnotherWithoutDuplicates() throws Exception {
        newList("Office", "", new String[] {"stapler", "tickets"});
        for (int copy = 0; copy < 2; copy++) {
            onMainEntry("Travel", "Copy");
            List targets = (List) settled("Copy to");
            // The list being copied is not offered as its own target.
            assertFalse(entries(targets).contains("Travel"));
            select("office");
            assertEquals("The items were copied.", alert());
        }
        List office = open("office", "office");
        // Copying skips items already present: tickets is not added, and the second copy adds
        // nothing, so the new items follow the office's own once.
        assertEquals(Arrays.asList("stapler", "tickets", "passport", "phone charger", "toothbrush", "sunglasses"),
                entries(office));
        command("Back");
        mainList();
    }

    @Test
    public void helpAndAbout() throws Exception {
        mainList();
        command("Help");
        assertTrue(text(settled("Help")).startsWith("Select a list to open it.\nNew: make a list"));
        command("Back");
        mainList();
        command("About");
        assertTrue(text(settled("About")).contains("version 1.0.0"));
        command("Back");
        mainList();
    }
}
