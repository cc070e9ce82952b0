/*
 * Builds four LCDUI lists (category menu, reminders of one category, settings checkboxes and a
 * detail list for send and copy targets) and registers itself as their command listener.
 * commandAction turns each command into a MainController.changeStateIf request chosen by the
 * current MainController.state. Each reminder's state lives only in its icon: null is plain,
 * doneIcon is done, selectIcon is selected and selectMarkIcon is selected and done. Reminders move
 * to and from the record cache as flat arrays of flag and text pairs, where the flag "1" means
 * done.
 */
package com.velrerix.remindme;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

import com.velrerix.remindme.utils.Localizer;

/**
 * Load, save, edit and delete functions for our list of reminders.
 *
 * @see javax.microedition.lcdui.List
 */

public class ReminderScreens implements CommandListener {

    private MainController controller = null;
    private Display display;
    /**
     * Taken from MainController.commandThread, so that must be set before this object is built. It
     * receives error codes through publishResult and has its pending field cleared.
     */
    private CommandThread navigator;
    /**
     * The commands are static but reassigned by every constructor call. Identity checks in
     * commandAction compare against whichever instance was built last.
     */
    private static Command cmdSend;
    private static Command cmdCopy;
    private static Command cmdRename;
    private static Command cmdDelete;
    private static Command cmdBack;
    private static Command cmdNew;
    private static Command cmdSettings;
    private static Command cmdSelect;
    private static Command cmdExit;
    private static Command cmdMarkDone;
    private static Command cmdHelp;
    private static Command cmdAbout;
    private static Command cmdClearList;
    boolean dirty = false;
    private static Command cmdMarkAll;
    private static Command cmdNotes;
    private static Command cmdInvertMarks;
    private static Command cmdSave;
    /**
     * Set by commandAction for category selection and for send. The two paths use opposite index
     * tests.
     */
    public boolean selectedIsCategory;
    /**
     * True once a command arrives from the reminder list (state 28) and false after one from the
     * main menu (state 12). Back on the detail list uses it to pick a return state.
     */
    public boolean inReminderList;
    /**
     * Set by cmdMarkDone and cleared when a category is opened. It decides whether Back from the
     * reminder list requests 139 or 11.
     */
    private boolean marksChanged;

    public List mainList;
    public List reminderList;
    public List settingsList;
    public List detailList;
    /**
     * Position i here is written to and read from preference key i in saveSettings, showSettings
     * and the settings Back check.
     */
    String[] settingsOptions = new String[]{Localizer.getString(54), Localizer.getString(55), Localizer.getString(7)};

    /**
     * All four lists share this object as listener. loadReminders and showSettings register it
     * again on their own lists.
     */
    public ReminderScreens(MainController controller) {

        this.controller = controller;
        display = controller.getDisplay();
        navigator = MainController.commandThread;

        mainList = new List(Localizer.getString(87), List.IMPLICIT);
        reminderList = new List("", List.IMPLICIT);
        cmdMarkDone = new Command(Localizer.getString(9), Command.SCREEN, 1);
        cmdNew = new Command(Localizer.getString(49), Command.SCREEN, 2);
        cmdRename = new Command(Localizer.getString(86), Command.SCREEN, 3);
        cmdNotes = new Command(Localizer.getString(38), Command.SCREEN, 4);
        cmdDelete = new Command(Localizer.getString(46), Command.SCREEN, 5);
        cmdClearList = new Command(Localizer.getString(13), Command.SCREEN, 6);
        cmdSend = new Command(Localizer.getString(44), Command.SCREEN, 8);
        cmdCopy = new Command(Localizer.getString(45), Command.SCREEN, 9);
        cmdSettings = new Command(Localizer.getString(53), Command.SCREEN, 10);
        cmdHelp = new Command(Localizer.getString(71), Command.SCREEN, 11);
        cmdAbout = new Command(Localizer.getString(70), Command.SCREEN, 12);
        cmdExit = new Command(Localizer.getString(48), Command.BACK, 13);
        cmdBack = new Command(Localizer.getString(47), Command.BACK, 20);
        cmdSelect = new Command(Localizer.getString(51), Command.SCREEN, 6);
        cmdMarkAll = new Command(Localizer.getString(16), Command.SCREEN, 6);
        cmdInvertMarks = new Command(Localizer.getString(37), Command.SCREEN, 7);
        cmdSave = new Command(Localizer.getString(50), Command.SCREEN, 6);
        settingsList = new List(Localizer.getString(53), List.MULTIPLE, settingsOptions, null);
        detailList = new List("", List.IMPLICIT);
        mainList.setCommandListener(this);
        detailList.setCommandListener(this);
        reminderList.setCommandListener(this);
        settingsList.setCommandListener(this);

    }

    /**
     * Builds the main menu.
     */
    public void buildMainMenu() {
        try {
            // The three fixed categories always occupy indexes 0 to 2, so any index above 2 in
            // commandAction means a custom category.
            mainList.append(Localizer.getString(78), controller.shoppingIcon);
            mainList.append(Localizer.getString(79), controller.travelIcon);
            mainList.append(Localizer.getString(80), controller.meetingIcon);
            mainList.addCommand(cmdSend);
            mainList.addCommand(cmdCopy);
            mainList.addCommand(cmdNew);
            mainList.addCommand(cmdRename);
            mainList.addCommand(cmdDelete);
            mainList.addCommand(cmdSettings);
            mainList.addCommand(cmdHelp);
            mainList.addCommand(cmdAbout);
            mainList.addCommand(cmdExit);

            // custom categories, skipping the last three record names
            String[] records = controller.recordDb.listRecordNames();
            // Starts four below the end and walks down. With 6 names, i runs 2, 1, 0, so the menu
            // shows names 2, 1, 0 in that order. With three names or fewer, nothing is appended.
            for (int i = records.length - 1 - 3; i >= 0; i--) {
                mainList.append(records[i], controller.customIcon);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Writes every reminder back to the cache as a (done flag, text) pair.
     */
    public void saveReminders() {

        // Item i is written to slots 2i and 2i+1. For example, the third reminder goes to slots 4
        // and 5.
        int index = 0;
        controller.recordDb.cache.getItems();

        for (int i = 0; i < reminderList.size(); i++) {
            // Only the done part of the icon is stored: a selected-and-done item is saved as "1"
            // and a merely selected one as "0". Selection marks are therefore gone after a reload.
            if (reminderList.getImage(i) == controller.doneIcon || reminderList.getImage(i) == controller.selectMarkIcon) {
                controller.recordDb.cache.setPair("1", reminderList.getString(i), index);
                index += 2;
            } else {
                controller.recordDb.cache.setPair("0", reminderList.getString(i), index);
                index += 2;
            }
        }
    }

    public void loadReminders() {

        try {
            // Old items are removed first so a category switch does not mix lists.
            while (reminderList.size() > 0)
                reminderList.delete(0);

            // The title comes from the main menu's current selection, so this must run while the
            // chosen category is still selected there.
            reminderList.setTitle(mainList.getString(mainList.getSelectedIndex()));

            String[] pairs = controller.recordDb.cache.getItems();
            int smsLen = pairs.length;

            // Even slots hold flags and odd slots hold texts. For example, {"1","Milk","0","Eggs"}
            // gives Milk with doneIcon and Eggs plain. An odd-length array throws at the last
            // pair, the catch swallows it, and the commands below are then not added.
            for (int i = 0; i < smsLen; i += 2) {
                if (pairs[i].equals("1"))
                    reminderList.append(pairs[i + 1], controller.doneIcon);
                else
                    reminderList.append(pairs[i + 1], null);
            }
            reminderList.addCommand(cmdSend);
            reminderList.addCommand(cmdCopy);
            reminderList.addCommand(cmdRename);
            reminderList.addCommand(cmdDelete);
            reminderList.addCommand(cmdBack);
            reminderList.addCommand(cmdMarkDone);
            reminderList.addCommand(cmdClearList);
            reminderList.addCommand(cmdNew);
            reminderList.addCommand(cmdMarkAll);
            reminderList.addCommand(cmdNotes);
            reminderList.addCommand(cmdInvertMarks);
            reminderList.addCommand(cmdHelp);
            reminderList.setCommandListener(this);
        } catch (Exception e) {
        }

    }

    /**
     * Each checkbox i is written as preference i with value 1 or 0. The method returns 111 when
     * all three writes succeed and 112 if any write throws; writes made before the failure remain.
     */
    public byte saveSettings() {
        byte command = 111;

        try {
            if (settingsList.isSelected(0)) {
                controller.getPreferences().setValue((byte) 0, (byte) 1);
            } else {
                controller.getPreferences().setValue((byte) 0, (byte) 0);
            }
            if (settingsList.isSelected(1)) {
                controller.getPreferences().setValue((byte) 1, (byte) 1);
            } else {
                controller.getPreferences().setValue((byte) 1, (byte) 0);
            }
            if (settingsList.isSelected(2)) {
                controller.getPreferences().setValue((byte) 2, (byte) 1);
            } else {
                controller.getPreferences().setValue((byte) 2, (byte) 0);
            }
        } catch (Exception e) {
            command = 112;
        }

        return command;
    }

    public void showSettings() {
        // If a preference read throws, the remaining checkboxes keep whatever state they had, and
        // the screen is still shown below.
        try {
            if (controller.getPreferences().getValue((byte) 0)) {
                settingsList.setSelectedIndex(0, true);
            } else {
                settingsList.setSelectedIndex(0, false);
            }
            if (controller.getPreferences().getValue((byte) 1)) {
                settingsList.setSelectedIndex(1, true);
            } else {
                settingsList.setSelectedIndex(1, false);
            }
            if (controller.getPreferences().getValue((byte) 2)) {
                settingsList.setSelectedIndex(2, true);
            } else {
                settingsList.setSelectedIndex(2, false);
            }
        } catch (Exception e) {

        }

        settingsList.addCommand(cmdBack);
        settingsList.addCommand(cmdSave);
        settingsList.setCommandListener(this);
        display.setCurrent(settingsList);
    }

    /**
     * Index 0 is the memo target and index 1 the SMS target. Unlike showSettings, this does not
     * make the list current.
     */
    public void showSendOptions() {
        while (detailList.size() > 0)
            detailList.delete(0);

        detailList.setTitle(Localizer.getString(58));

        detailList.addCommand(cmdBack);
        detailList.addCommand(cmdHelp);
        detailList.append(Localizer.getString(56), controller.memoIcon);
        detailList.append(Localizer.getString(57), controller.smsIcon);
    }

    /**
     * Skipping currentIndex shifts later entries down by one. With currentIndex 1, detail entry 0
     * is main entry 0 and detail entry 1 is main entry 2.
     */
    public void showCopyTargets(int currentIndex) {
        while (detailList.size() > 0)
            detailList.delete(0);

        int len = mainList.size();

        detailList.setTitle(Localizer.getString(72));
        for (int i = 0; i < len; i++) {
            if (i != currentIndex)
                detailList.append(mainList.getString(i), mainList.getImage(i));
        }
        detailList.addCommand(cmdBack);
    }

    /**
     * Adds the selection mark while keeping the done state. Items that are already selected are
     * left unchanged.
     */
    public void markAll() {
        for (int i = 0; i < reminderList.size(); i++) {
            if (reminderList.getImage(i) == controller.doneIcon) {
                reminderList.set(i, reminderList.getString(i), controller.selectMarkIcon);
            } else if (reminderList.getImage(i) == null) {
                reminderList.set(i, reminderList.getString(i), controller.selectIcon);
            }
        }
    }

    /**
     * Flips only the selection per item: null and selectIcon swap, and doneIcon and selectMarkIcon
     * swap. The else-if chain ensures that each item changes once.
     */
    public void invertMarks() {
        for (int i = 0; i < reminderList.size(); i++) {
            if (reminderList.getImage(i) == controller.selectIcon) {
                reminderList.set(i, reminderList.getString(i), null);
            } else if (reminderList.getImage(i) == controller.selectMarkIcon) {
                reminderList.set(i, reminderList.getString(i), controller.doneIcon);
            } else if (reminderList.getImage(i) == null) {
                reminderList.set(i, reminderList.getString(i), controller.selectIcon);
            } else if (reminderList.getImage(i) == controller.doneIcon) {
                reminderList.set(i, reminderList.getString(i), controller.selectMarkIcon);
            }
        }
    }

    public String[] loadStoredData() {
        return controller.recordDb.cache.getItems();
    }

    public String[] getStoredData() {
        return controller.recordDb.cache.getItems();
    }

    /**
     * Exported pairs always carry the flag "0", even for done items. The buffer is trimmed to the
     * pairs actually filled, so with 3 items and only the second selected the result is {"0",
     * text}.
     */
    public String[] getSelectedItems() {
        int index = 0;
        // Room for a pair for every item of the list, selected or not.
        String[] pairs = new String[reminderList.size() * 2];

        for (int i = 0, smsLen = reminderList.size(); i < smsLen; i++) {
            if ((reminderList.getImage(i) == controller.selectIcon) ||
                    (reminderList.getImage(i) == controller.selectMarkIcon)) {
                pairs[index] = "0";
                pairs[index + 1] = reminderList.getString(i);
                index += 2;
            }
        }

        String[] backup = new String[index];
        System.arraycopy(pairs, 0, backup, 0, index);

        return backup;
    }

    /**
     * Appends the copied items that the stored list does not hold yet and stores the result.
     */
    public void mergeReminders(String[] copiedSet, String[] storedSet) {
        int index = 0;
        // Each stored item may match only one copied item, so a text that appears twice in the
        // copied set against one in the stored set keeps one copy.
        Vector duplicates = new Vector();
        int storedLength = storedSet.length;
        int copiedLength = copiedSet.length;
        // Sized for the worst case of no matches; for example, 4 stored plus 6 copied entries gives
        // 10 slots, and it is trimmed afterwards.
        String[] merged = new String[storedLength + copiedLength];
        // Stored pairs keep their order at the front. New items are only appended after them.
        System.arraycopy(storedSet, 0, merged, 0, storedLength);
        index = storedLength;

        boolean flag = false;

        // i walks the texts at odd slots, and i - 1 is that text's flag. Texts are compared
        // exactly, without the trim and lowercase used by the name checks. For example, stored
        // {"0","A","1","B"} and copied {"1","A","0","C"} give {"0","A","1","B","0","C"}.
        for (int i = 1; i < copiedLength; i += 2) {
            flag = false;

            for (int j = 1; j < storedLength; j += 2) {
                if (!duplicates.contains(new Integer(j)) && (copiedSet[i].equals(storedSet[j]))) {
                    duplicates.addElement(new Integer(j));
                    flag = true;
                    break;
                }
            }

            if (!flag) {
                // The copied item's own done flag is kept for the items that are added.
                merged[index] = copiedSet[i - 1];
                merged[index + 1] = copiedSet[i];
                index += 2;
            }
        }

        String[] backup = new String[index];
        System.arraycopy(merged, 0, backup, 0, index);

        // The trimmed result replaces the cache contents as a whole.
        controller.recordDb.cache.setItems(backup);
    }

    /**
     * Handles most commands for the interface.
     */
    public void commandAction(Command c, Displayable d) {
        // destroyApp sets -99, after which commands are ignored while the application shuts down.
        if (MainController.state <= -99)
            return;

        // Each case handles one screen and passes that screen's state as the second argument, so a
        // command is matched to the screen that produced it.
        switch (MainController.state) {
            case 12:
                inReminderList = false;

                if (c == List.SELECT_COMMAND) {
                    marksChanged = false;
                    // Both branches request 46. Only selectedIsCategory differs, being true for
                    // the three fixed categories.
                    if (mainList.getSelectedIndex() <= 2) {
                        selectedIsCategory = true;
                        MainController.changeStateIf((short) 46, (short) 12);
                    } else {
                        selectedIsCategory = false;
                        MainController.changeStateIf((short) 46, (short) 12);
                    }
                } else if (c == cmdRename) {
                    // Custom categories request 65 and fixed ones 73. Delete below splits on the
                    // same test into 74 and 72.
                    if (mainList.getSelectedIndex() > 2)
                        MainController.changeStateIf((short) 65, (short) 12);
                    else
                        MainController.changeStateIf((short) 73, (short) 12);
                } else if (c == cmdNew) {
                    // Below 53 stored records, a new category may be created (31). Otherwise 177
                    // is requested.
                    if (controller.recordDb.countRecords() < 53)
                        MainController.changeStateIf((short) 31, (short) 12);
                    else
                        MainController.changeStateIf((short) 177, (short) 12);
                } else if (c == cmdDelete) {
                    if (mainList.getSelectedIndex() > 2)
                        MainController.changeStateIf((short) 74, (short) 12);
                    else
                        MainController.changeStateIf((short) 72, (short) 12);
                } else if (c == cmdSend) {
                    // Note that the cmdSend test uses the opposite polarity to SELECT_COMMAND, so
                    // here custom entries (index above 2) set selectedIsCategory.
                    if (mainList.getSelectedIndex() > 2) {
                        selectedIsCategory = true;
                        MainController.changeStateIf((short) 138, (short) 12);
                    } else {
                        selectedIsCategory = false;
                        MainController.changeStateIf((short) 138, (short) 12);
                    }
                } else if (c == cmdCopy) {
                    MainController.changeStateIf((short) 76, (short) 12);
                } else if (c == cmdAbout) {
                    MainController.changeStateIf((short) 17, (short) 12);
                } else if (c == cmdHelp) {
                    MainController.changeStateIf((short) 15, (short) 12);
                } else if (c == cmdSettings) {
                    MainController.changeStateIf((short) 13, (short) 12);
                } else if (c == cmdExit) {
                    MainController.changeStateIf((short) 19, (short) 12);
                }
                break;

            case 14:
                if (c == cmdSave) {
                    MainController.changeStateIf((short) 23, (short) 14);
                } else if (c == cmdBack) {
                    try {
                        // Back compares every stored preference with its checkbox. No change
                        // returns to 11, while any difference requests 204. A read failure is
                        // reported to the navigator as 110.
                        if ((controller.getPreferences().getValue((byte) 0) == settingsList.isSelected(0)) &&
                                (controller.getPreferences().getValue((byte) 1) == settingsList.isSelected(1)) &&
                                (controller.getPreferences().getValue((byte) 2) == settingsList.isSelected(2))
                                )
                            MainController.changeStateIf((short) 11, (short) 14);
                        else
                            MainController.changeStateIf((short) 204, (short) 14);
                    } catch (Exception e) {
                        navigator.publishResult(110);
                    }
                }
                break;

            case 28:
                inReminderList = true;

                if (c == cmdBack) {
                    if (marksChanged)
                        MainController.changeStateIf((short) 139, (short) 28);
                    else
                        MainController.changeStateIf((short) 11, (short) 28);
                } else if (c == List.SELECT_COMMAND) {
                    // Selecting only toggles the selection mark and does not set marksChanged, so
                    // a Back afterwards does not request 139.
                    toggleSelected();
                } else if (c == cmdMarkDone) {
                    marksChanged = true;
                    toggleDone();
                } else if (c == cmdCopy) {
                    // Copy needs at least one selected reminder; with none, 80 is requested. Send
                    // below follows the same rule.
                    if (hasSelection())
                        MainController.changeStateIf((short) 149, (short) 28);
                    else
                        MainController.changeStateIf((short) 80, (short) 28);
                } else if (c == cmdDelete) {
                    MainController.changeStateIf((short) 81, (short) 28);
                } else if (c == cmdNew) {
                    // This caps a category at 50 reminders.
                    if (reminderList.size() >= 50)
                        MainController.changeStateIf((short) 178, (short) 28);
                    else
                        MainController.changeStateIf((short) 85, (short) 28);
                } else if (c == cmdRename) {
                    MainController.changeStateIf((short) 88, (short) 28);
                } else if (c == cmdSend) {
                    if (hasSelection())
                        MainController.changeStateIf((short) 138, (short) 28);
                    else
                        MainController.changeStateIf((short) 80, (short) 28);
                } else if (c == cmdMarkAll) {
                    MainController.changeStateIf((short) 112, (short) 28);
                } else if (c == cmdHelp) {
                    MainController.changeStateIf((short) 118, (short) 28);
                } else if (c == cmdClearList) {
                    MainController.changeStateIf((short) 107, (short) 28);
                } else if (c == cmdNotes) {
                    MainController.changeStateIf((short) 184, (short) 28);
                } else if (c == cmdInvertMarks) {
                    MainController.changeStateIf((short) 115, (short) 28);
                }

                break;

            case 56:
                if (c == cmdBack) {
                    // The return target depends on which list opened the detail list: 11 for the
                    // main menu and 27 for a reminder list.
                    if (!inReminderList)
                        MainController.changeStateIf((short) 11, (short) 56);
                    else
                        MainController.changeStateIf((short) 27, (short) 56);
                } else if (c == List.SELECT_COMMAND) {
                    // Both targets request 57, so the chosen index must be read from detailList
                    // later.
                    if (detailList.getSelectedIndex() == 0)
                        MainController.changeStateIf((short) 57, (short) 56);
                    else
                        MainController.changeStateIf((short) 57, (short) 56);
                } else if (c == cmdHelp) {
                    MainController.changeStateIf((short) 136, (short) 56);
                }

                break;

            case 148:
                if (c == List.SELECT_COMMAND) {
                    MainController.changeStateIf((short) 144, (short) 148);
                } else
                if (c == cmdBack) {
                    // The state change is requested before the navigator's pending value is
                    // dropped.
                    MainController.changeStateIf((short) 11, (short) 148);
                    navigator.pending = null;
                }
                break;

            case 151:
                if (c == List.SELECT_COMMAND) {
                    MainController.changeStateIf((short) 152, (short) 151);
                } else if (c == cmdBack) {
                    // Back from this list returns to the reminder list (27) instead of the main
                    // menu.
                    MainController.changeStateIf((short) 27, (short) 151);
                }
                break;

            default:
                break;
        }

    }

    /**
     * Toggles the selection mark of the current reminder, keeping its done state.
     */
    public void toggleSelected() {
        // On an empty list, getSelectedIndex gives -1 and getImage then throws. Each branch maps
        // one icon to its partner with the selection flipped.
        int currentPos = reminderList.getSelectedIndex();
        if (reminderList.getImage(currentPos) == null) {
            reminderList.set(currentPos, reminderList.getString(currentPos), controller.selectIcon);
        } else if (reminderList.getImage(currentPos) == controller.selectIcon) {
            reminderList.set(currentPos, reminderList.getString(currentPos), null);
        } else if (reminderList.getImage(currentPos) == controller.doneIcon) {
            reminderList.set(currentPos, reminderList.getString(currentPos), controller.selectMarkIcon);
        } else if (reminderList.getImage(currentPos) == controller.selectMarkIcon) {
            reminderList.set(currentPos, reminderList.getString(currentPos), controller.doneIcon);
        }
    }

    /**
     * Toggles the done mark of the current reminder, keeping its selection state.
     */
    public void toggleDone() {
        // null and doneIcon swap, and selectIcon and selectMarkIcon swap, so only the done state
        // flips.
        int currentPos = reminderList.getSelectedIndex();
        if (reminderList.getImage(currentPos) == null) {
            reminderList.set(currentPos, reminderList.getString(currentPos), controller.doneIcon);
        } else if (reminderList.getImage(currentPos) == controller.doneIcon) {
            reminderList.set(currentPos, reminderList.getString(currentPos), null);
        } else if (reminderList.getImage(currentPos) == controller.selectIcon) {
            reminderList.set(currentPos, reminderList.getString(currentPos), controller.selectMarkIcon);
        } else if (reminderList.getImage(currentPos) == controller.selectMarkIcon) {
            reminderList.set(currentPos, reminderList.getString(currentPos), controller.selectIcon);
        }
    }

    public boolean hasMainItem(String name) {
        int len = mainList.size();
        boolean found = false;

        for (int i = 0; i < len; i++) {

            // Only the list entry is trimmed and lowercased, so the caller must pass a lowercase
            // name. " Shopping " matches "shopping" but not "Shopping".
            if (mainList.getString(i).trim().toLowerCase().equals(name)) {
                found = true;
                break;
            }
        }

        return found;
    }

    public String makeUniqueName(String name) throws Exception {
        boolean found = false;
        int len = mainList.size();
        // The scan restarts after every rename until a full pass finds no match. With "list" and
        // "list~1" in the menu, "list" becomes "list~1" and then "list~2". Because entries are
        // lowercased, the name should be lowercase too.
        do {
            found = false;
            for (int i = 0; i < len; i++) {

                if (mainList.getString(i).trim().toLowerCase().equals(name)) {
                    found = true;
                    name = nextNameVariant(name);
                    break;
                }
            }
        } while (found);

        return name;
    }

    /**
     * Appends "~1" to the name, or increments the number after its last '~'.
     */
    public String nextNameVariant(String name) throws Exception {
        if (name == null || name.length() == 0)
            throw new Exception("Reminder name is null");

        String objname = null;
        short fnum = 0;

        // Examples: "trip~4" gives "trip~5", and "a~b" gives "a~1" because parsing fails. A
        // trailing "~" parses an empty string and gives "~1". "x~32767" wraps through the short
        // cast to "x~-32768".
        int idx = name.lastIndexOf('~');
        if (idx == -1) {
            objname = new StringBuffer().append(name).append('~').append(fnum + 1).toString();
        } else {
            try {
                if (name.length() > idx)
                    fnum = (short) (Short.parseShort(name.substring(idx + 1)) + 1);
                else
                    fnum += 1;
            } catch (NumberFormatException e) {
                fnum += 1;
            }

            objname = new StringBuffer().append(name.substring(0, idx)).append('~').append(fnum).toString();
        }

        return objname;
    }


    boolean hasReminderName(String itemName) {
        boolean found = false;

        for (int i = 0, len = reminderList.size(); i < len; i++) {

            // Uses the same lowercase rule as hasMainItem, applied to the reminders of the open
            // category.
            if (reminderList.getString(i).trim().toLowerCase().equals(itemName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    public boolean isDuplicateReminder(String itemName, int index) {

        boolean found = false;

        for (int i = 0, len = reminderList.size(); i < len; i++) {
            // Skipping index lets an item being renamed keep its own text. For example, renaming
            // item 2 to its current name returns false.
            if (i == index) continue;
            if (reminderList.getString(i).trim().toLowerCase().equals(itemName)) {
                found = true;
                break;
            }
        }

        return found;
    }

    public boolean isDuplicateMainItem(String name, int index) {
        boolean found = false;
        int len = mainList.size();

        for (int i = 0; i < len; i++) {
            // Skipping index excludes the category being renamed, as in isDuplicateReminder.
            if (i == index) continue;
            if (mainList.getString(i).trim().toLowerCase().equals(name)) {
                found = true;
                break;
            }
        }

        return found;
    }

    public void rebuildMainMenu() {
        try {
            // Clearing first lets the menu be rebuilt after categories are added or removed. The
            // fixed entries return to indexes 0 to 2.
            while (mainList.size() > 0)
                mainList.delete(0);

            mainList.append(Localizer.getString(78), controller.shoppingIcon);
            mainList.append(Localizer.getString(79), controller.travelIcon);
            mainList.append(Localizer.getString(80), controller.meetingIcon);
            mainList.addCommand(cmdSend);
            mainList.addCommand(cmdCopy);
            mainList.addCommand(cmdNew);
            mainList.addCommand(cmdRename);
            mainList.addCommand(cmdDelete);
            mainList.addCommand(cmdSettings);
            mainList.addCommand(cmdHelp);
            mainList.addCommand(cmdAbout);
            mainList.addCommand(cmdExit);

            String[] records = controller.recordDb.listRecordNames();
            for (int i = records.length - 1 - 3; i >= 0; i--) {
                mainList.append(records[i], controller.customIcon);
            }
        } catch (Exception ex) {

        }

    }

    public int countSelected() {
        int count = 0;

        for (int i = 0; i < reminderList.size(); i++) {
            if ((reminderList.getImage(i) == controller.selectIcon) ||
                    (reminderList.getImage(i) == controller.selectMarkIcon)) {
                count += 1;
            }
        }

        // The result is a slot count for a pair array, not an item count. Three selected reminders
        // give 6.
        return count * 2;
    }

    public String[] getSelectedPairs() {
        int len = 0;
        int index = 0;
        String[] selectedItems;

        // The buffer is sized by the cache's entry count, so the cache must hold at least two
        // slots per selected reminder, as it does after saveReminders stores the whole list.
        len = controller.recordDb.cache.getItems().length;
        selectedItems = new String[len];

        for (int i = 0; i < reminderList.size(); i++) {
            if ((reminderList.getImage(i) == controller.selectIcon) ||
                    (reminderList.getImage(i) == controller.selectMarkIcon)) {
                selectedItems[index] = "0";
                selectedItems[index + 1] = reminderList.getString(i);
                index += 2;
            }
        }

        String[] backup = new String[index];
        System.arraycopy(selectedItems, 0, backup, 0, index);

        return backup;
    }

    public boolean hasSelection() {
        boolean foundSelect = false;

        // Stops at the first selected reminder, using the same icon test as countSelected.
        for (int i = 0; i < reminderList.size(); i++) {
            if ((reminderList.getImage(i) == controller.selectIcon) ||
                    (reminderList.getImage(i) == controller.selectMarkIcon)) {
                foundSelect = true;
                break;
            }
        }

        return foundSelect;
    }

}
