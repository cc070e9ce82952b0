package com.velrerix.SurvivalDictionary;

import static harness.Phone.*;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** Starts the dictionary and reads its screens, for the tests of this part. */
class Dictionary {
    static final String TITLE = "Survival Dictionary";

    static SurvivalDictionary startAtMainList() throws Exception {
        SurvivalDictionary midlet = (SurvivalDictionary) start("com.velrerix.SurvivalDictionary.SurvivalDictionary");
        mainList();
        return midlet;
    }

    static List mainList() throws Exception {
        return list(TITLE);
    }

    /**
     * Matches on both type and title, because one title can name both a list and a form. The
     * phrasebook shows a List when it has entries and a Form when it is empty.
     */
    static List list(final String title) throws Exception {
        await("the list " + title, () -> current() instanceof List && title.equals(current().getTitle()));
        return (List) current();
    }

    static Form form(final String title) throws Exception {
        await("the form " + title, () -> current() instanceof Form && title.equals(current().getTitle()));
        return (Form) current();
    }

    /** Waits for a form with the title that shows just the message. */
    static void message(final String title, final String message) throws Exception {
        // Trimmed, because text() ends every item with a newline.
        await("the message " + message, () -> current() instanceof Form && title.equals(current().getTitle())
                && message.equals(text(current()).trim()));
    }

    /** Selects an entry of the list with the title by position, and fires the command. */
    static void onEntry(String title, int index, String command) throws Exception {
        list(title).setSelectedIndex(index, true);
        command(command);
    }

    /** The texts of a form, each label before its text, one item a line; blank spacers left out. */
    static String text(Displayable screen) {
        StringBuffer text = new StringBuffer();
        Form form = (Form) screen;
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i).getLabel() != null) {
                text.append(form.get(i).getLabel().trim()).append(": ");
            }
            if (form.get(i) instanceof StringItem && ((StringItem) form.get(i)).getText().trim().length() > 0) {
                text.append(((StringItem) form.get(i)).getText().trim()).append('\n');
            } else if (form.get(i) instanceof TextField) {
                text.append(((TextField) form.get(i)).getString()).append('\n');
            }
        }
        return text.toString();
    }

    /** Fills, in order, the six language fields of the phrase form with the title. */
    static void fill(final String title, String... values) throws Exception {
        // Requires six items with a TextField first, so a message form with the same title is not
        // taken for the phrase form. Fewer values leave the later fields as they are; more than
        // six fail.
        await("the fields of " + title, () -> current() instanceof Form && title.equals(current().getTitle())
                && ((Form) current()).size() == 6 && ((Form) current()).get(0) instanceof TextField);
        Form form = (Form) current();
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
    }
}
