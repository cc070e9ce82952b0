/*
 * Works items inside RemindMe's lists on one shared MIDlet, opening lists through the helper that
 * passes their notes. Item text is stored lower case. Marks change only the icons on the open List
 * until Back asks whether to keep them. Stored results are read through the controller's record
 * database: findRecord loads a list into its cache, whose items come as flag and text pairs.
 */
package com.velrerix.remindme;

import static com.velrerix.remindme.RemindMe.*;
import static harness.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** The jobs inside a list. */
public class RemindMeItemsTest {
    @BeforeClass
    public static void startApp() throws Exception {
        startAtMainList();
    }

    @Test
    public void itemsAreMarkedDoneAddedRenamedDeletedAndKept() throws Exception {
        final List travel = open("Travel", "Travel");
        command("New");
        type("New", "Camera");
        command("Save");
        // New items are stored lower case, so Camera shows as camera.
        await("the new item", () -> entries(current()).contains("camera"));
        travel.setSelectedIndex(entries(travel).indexOf("camera"), true);
        command("Rename");
        assertEquals("camera", text(settled("Rename")));
        type("Rename", "Travel camera");
        command("Save");
        await("the new name", () -> current() == travel && entries(travel).contains("travel camera"));
        travel.setSelectedIndex(entries(travel).indexOf("toothbrush"), true);
        command("Delete");
        assertEquals("Are you sure?", text(settled("Delete")));
        command("Yes");
        await("the item gone", () -> current() == travel && !entries(travel).contains("toothbrush"));

        // marks live on the screen until Back offers to keep them
        select(0);
        // Selecting item 0 once shows the select icon, and selecting it again clears it.
        assertSame(controller.selectIcon, travel.getImage(0));
        select(0);
        assertNull(travel.getImage(0));
        travel.setSelectedIndex(1, true);
        command("Mark done");
        assertSame(controller.doneIcon, travel.getImage(1));

        command("Back");
        // Back on a list with changed marks asks under the main list's title.
        assertEquals("Save the marks?", text(settled("RemindMe")));
        command("Yes");
        List reopened = open("Travel", "Travel");
        // The renamed item, added last, stays at the end.
        assertEquals(Arrays.asList("passport", "tickets", "phone charger", "sunglasses", "travel camera"), entries(reopened));
        assertSame(controller.doneIcon, reopened.getImage(1));
        // Only the done mark is kept; item 0 was left unmarked.
        assertNull(reopened.getImage(0));
        command("Back");
        mainList();
    }

    @Test
    public void markAllAndInvertMarks() throws Exception {
        List meetings = open("Meetings", "Meetings");
        meetings.setSelectedIndex(0, true);
        command("Mark done");
        // The item already done gets the icon for done and selected; every other item gets the
        // plain select icon.
        command("Mark all");
        await("all marked", () -> meetings.getImage(1) == controller.selectIcon);
        assertSame(controller.selectMarkIcon, meetings.getImage(0));
        for (int i = 1; i < meetings.size(); i++) {
            assertSame(controller.selectIcon, meetings.getImage(i));
        }
        command("Invert marks");
        // Invert clears each selection, leaving item 0 with only its done icon; No after Back then
        // drops these marks.
        await("marks inverted", () -> meetings.getImage(1) == null);
        assertSame(controller.doneIcon, meetings.getImage(0));
        command("Back");
        command("No");
        mainList();
    }

    @Test
    public void notesAfterACopyAreTheOpenListsOwn() throws Exception {
        // The new list is opened as camping because a new list's name is stored lower case, while
        // the built-in Travel keeps its capital.
        newList("Camping", "Lake weekend", new String[] {"tent"});
        String[][] lists = {{"Travel", "Pack the day before you leave", "passport"}, {"camping", "Lake weekend", "tent"}};
        for (String[] list : lists) {
            final List open = open(list[0], list[0]);
            select(0);
            command("Copy");
            settled("Copy to");
            select("Meetings");
            // Copying from an open list returns to that list, so Notes then edits its own notes,
            // not the target's.
            assertEquals("The items were copied.", alert());
            await("the list again", () -> current() == open);
            command("Notes");
            assertEquals(list[1], text(settled("Notes")));
            write("Notes", "Copied to meetings");
            command("Save");
            settled(list[0]);
            command("Back");
            mainList();
            controller.recordDb.findRecord(list[0]);
            assertEquals("Copied to meetings", controller.recordDb.cache.getLabel());
            // getItems gives flag and text pairs, so index 1 is the first item's text.
            assertEquals(list[2], controller.recordDb.cache.getItems()[1]);
        }
        controller.recordDb.findRecord("meetings");
        assertEquals("Bring to every meeting", controller.recordDb.cache.getLabel());
        // Meetings keeps its notes and gains the two copied first items, each with a 0 flag, after
        // its own four.
        assertEquals(Arrays.asList("0", "agenda", "0", "notebook", "0", "project report", "0", "business cards", "0",
                "passport", "0", "tent"), Arrays.asList(controller.recordDb.cache.getItems()));
    }

    @Test
    public void notesAreEditedAndTheListCleared() throws Exception {
        newList("Chores", "Weekend", new String[] {"dishes", "laundry"});
        open("chores", "chores");
        command("Notes");
        assertEquals("Weekend", text(settled("Notes")));
        write("Notes", "Saturday morning");
        command("Save");
        settled("chores");
        command("Back");
        select("chores");
        assertEquals("Saturday morning", text(settled("Notes")));
        command("Show");
        settled("chores");
        command("Clear list");
        assertEquals("Are you sure?", text(settled("Clear list")));
        command("Yes");
        // An emptied list opens on a prompt to add items; No returns to the main list, and the
        // stored list holds no items.
        assertEquals("This list is empty. Add items?", text(settled("chores")));
        command("No");
        mainList();
        controller.recordDb.findRecord("chores");
        assertEquals(0, controller.recordDb.cache.getItems().length);
    }
}
