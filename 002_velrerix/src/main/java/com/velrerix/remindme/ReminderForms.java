/*
 * Builds the reminder app's forms and text box on one shared Display and dispatches their commands
 * through a numeric state value held in MainController. Show methods empty a shared screen, strip
 * its commands with clearCommands, refill items and commands, and most make it current.
 * commandAction then reads MainController.state and passes a target state to changeStateIf. The
 * reminders Vector and the index cursor are shared by the list-entry screens, saveReminder and
 * findDuplicate; index equal to reminders.size() marks a new, unsaved entry. Commands are compared
 * by reference, so a screen reacts only to the exact instances added to it.
 */
package com.velrerix.remindme;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import com.velrerix.remindme.utils.Localizer;

/**
 * Builds and switches the screens of one controller; commandAction routes each command by
 * MainController.state, so a command only acts in the states that list it and is ignored in
 * all others.
 */
public class ReminderForms implements CommandListener {

	/**
	 * Shared by the new-list, field-edit and reminder screens, each of which resets its label and
	 * text; saveReminder and states 32 and 183 read it, with input capped at 15 characters.
	 */
	public TextField nameField;

	public TextField valueField;

	public TextField numberField;

	/**
	 * Reused by the sender-name, rename and add-item forms; cases 62, 67, 87, 90 and 211 read its
	 * text.
	 */
	public TextField textField;

	/**
	 * One text box, capped at 500 characters, reused for the editor, the previews and showTextBox.
	 */
	public TextBox textBox = null;

	private Command saveCommand;

	private Command nextCommand;

	private Command addItemCommand;

	/**
	 * Static while some sibling commands are instance fields: each constructor call replaces it
	 * for every instance, so reference checks in commandAction match only the most recently
	 * created object.
	 */
	private static Command goToCommand;

	private static Command previousCommand;

	private static Command okCommand;

	private static Command selectCommand;

	/**
	 * Same label as selectCommand but a BACK type and a distinct object; only case 41 checks it.
	 */
	private static Command selectAltCommand;

	private static Command backCommand;

	private static Command showCommand;

	private static Command sendCommand;

	private static Command cancelCommand;

	/**
	 * Same label and type as cancelCommand but a separate object; case 32 reacts only to this one,
	 * so the two cannot be swapped on a screen.
	 */
	private static Command cancelNewListCommand;

	private static Command renameCommand;

	private Command noCommand;

	private Command yesCommand;

	private Command helpCommand;

	public Form settingsForm;

	public Form messageForm;

	public Form mainForm;

	private MainController controller;

	private Display display;


	/**
	 * Holds reminder names as Strings; saveReminder and case 34 refuse to grow it past 50 entries.
	 */
	public Vector reminders = new Vector();
 
	/**
	 * Cursor into reminders; saveReminder moves it and may leave it at -1 just before targeting
	 * state 236.
	 */
	public int index = 0;

	String pendingText = null;

	public ReminderForms(MainController controller) {
		this.controller = controller;
		this.display = controller.getDisplay();
		// Length limit shared by nameField, textField and numberField.
		int maxTitle = 15;
		nameField = new TextField(Localizer.getString(49), "", maxTitle, TextField.ANY);
		// Numeric field, up to 16 characters, shown by showGoToForm.
		valueField = new TextField("", "", 16, TextField.NUMERIC);
		textField = new TextField("", "", maxTitle, TextField.ANY);
		settingsForm = new Form("");
		// settingsForm, mainForm and textBox get this listener here; messageForm gets it only in
		// showMessage, so its yes and no commands are not dispatched before that call.
		settingsForm.setCommandListener(this); 
		messageForm = new Form("");
		nextCommand=new Command(Localizer.getString(85),Command.SCREEN,1);
		addItemCommand=new Command(Localizer.getString(0),Command.SCREEN,1);
		saveCommand=new Command(Localizer.getString(50),Command.SCREEN,2);
		goToCommand=new Command(Localizer.getString(3),Command.SCREEN,3);
		previousCommand=new Command(Localizer.getString(4),Command.BACK,4);
		cancelNewListCommand=new Command(Localizer.getString(75),Command.BACK,6);
		cancelCommand=new Command(Localizer.getString(75),Command.BACK,6);
		helpCommand = new Command(Localizer.getString(71),Command.SCREEN,5);
		mainForm = new Form("");
		mainForm.setCommandListener(this);  
		renameCommand=new Command(Localizer.getString(86),Command.BACK,2);
		okCommand=new Command(Localizer.getString(5),Command.SCREEN,1);
		yesCommand=new Command(Localizer.getString(67),Command.SCREEN,2);
		noCommand=new Command(Localizer.getString(68),Command.BACK,1);
		selectCommand=new Command(Localizer.getString(51),Command.SCREEN,1);
		selectAltCommand=new Command(Localizer.getString(51),Command.BACK,1);
		backCommand=new Command(Localizer.getString(47),Command.BACK,10);
		showCommand=new Command(Localizer.getString(52),Command.SCREEN,1);
		sendCommand=new Command(Localizer.getString(44),Command.OK,1);
		// Phone-number input read by isValidNumber.
		numberField = new TextField(Localizer.getString(59), "", maxTitle, TextField.PHONENUMBER);
		textBox = new TextBox("","",500,TextField.ANY);
		textBox.setCommandListener(this);
	}

	public void showNewListForm() {
		// Any exception from the calls below is swallowed and the previous screen stays shown.
		try {
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		// Starting a new list resets the cursor and drops names kept from an earlier list, so
		// state 32's cancel check starts from an empty list.
		index = 0;
		reminders.removeAllElements();
		clearCommands(mainForm);
		mainForm.setTitle(Localizer.getString(39));
		nameField.setLabel(Localizer.getString(82));
		nameField.setString("");
		mainForm.append(nameField);  
		mainForm.addCommand(saveCommand);
		mainForm.addCommand(nextCommand);
		mainForm.addCommand(cancelNewListCommand); 
		mainForm.addCommand(helpCommand);
		display.setCurrent(mainForm);
		} catch(Exception e) {}
	}

	public void showTextEditor() {
		try {
		textBox.delete(0, textBox.size());
		clearCommands(textBox);
		textBox.setTitle(Localizer.getString(1));
		textBox.addCommand(previousCommand);
		textBox.addCommand(addItemCommand);
		textBox.addCommand(saveCommand); 
		textBox.addCommand(cancelCommand); 
		display.setCurrent(textBox);
		} catch(Exception e) {}
	}

	public void showReminderAt() {
		try {
		// Unlike showReminderText, this keeps mainForm's current items and only swaps the commands
		// and the field's label and text.
		clearCommands(mainForm);
		nameField.setLabel(Localizer.getString(2));
		// One-based position over the 50-entry cap: index 2 gives "3/50".
		mainForm.setTitle((index + 1) + "/" + "50");
		nameField.setString("");
		mainForm.addCommand(saveCommand);
		mainForm.addCommand(addItemCommand);
		mainForm.addCommand(goToCommand);
		mainForm.addCommand(previousCommand);
        mainForm.addCommand(cancelCommand); 
        display.setCurrent(mainForm);
		} catch(Exception e) {}
	}

	public void showGoToForm() {
		// settingsForm is also reused by the about, help, number and rename screens, so it is
		// emptied first.
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(settingsForm);
		settingsForm.setTitle(Localizer.getString(3));
		valueField.setLabel(Localizer.getString(15));
		valueField.setString("");
		settingsForm.append(valueField);
		settingsForm.addCommand(okCommand);
		settingsForm.addCommand(backCommand);
		display.setCurrent(settingsForm);
	}

	public void showText(String text) {
		pendingText = text;
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		mainForm.setTitle(Localizer.getString(6));
		clearCommands(mainForm);
		// This and showSenderNameForm rebuild mainForm without calling setCurrent, so they take
		// effect only if mainForm is already shown or the caller shows it.
		mainForm.append(text);
		mainForm.addCommand(showCommand);
		mainForm.addCommand(backCommand);
	}

	public void showFieldEdit(String entry, String msg, String txt) {
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		clearCommands(mainForm);
		mainForm.setTitle(msg);
		nameField.setLabel(txt);
		nameField.setString(entry);
		mainForm.append(nameField);
		mainForm.addCommand(saveCommand);
		mainForm.addCommand(nextCommand);
		mainForm.addCommand(cancelNewListCommand);
		display.setCurrent(mainForm);
	}

	public void showTextEdit(String entry, String msg, String txt) {
		textBox.delete(0, textBox.size());
		clearCommands(textBox);
		textBox.setTitle(Localizer.getString(1));
		textBox.setString(entry);
		textBox.addCommand(saveCommand);
		textBox.addCommand(addItemCommand);
		textBox.addCommand(previousCommand);
		// Next appears only when at least one reminder exists, since case 34 answers it by
		// resetting index to 0 and targeting state 50.
		if(reminders.size() > 0) {
			textBox.addCommand(nextCommand);
		}
		textBox.addCommand(cancelCommand);
		display.setCurrent(textBox);
	}


	public void showReminderText(String entry) {
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		clearCommands(mainForm);
		mainForm.setTitle((index + 1) + "/" + "50");
		nameField.setLabel(Localizer.getString(2));
		nameField.setString(entry);
		mainForm.append(nameField);
		mainForm.addCommand(saveCommand);
		mainForm.addCommand(addItemCommand);
		mainForm.addCommand(goToCommand);
		mainForm.addCommand(previousCommand);
		// Next is offered unless the cursor is on the last stored entry: with 3 reminders, index 2
		// hides it, while index 3 (a new slot) still shows it.
		if(index != reminders.size() - 1) {
			mainForm.addCommand(nextCommand);
		}
		mainForm.addCommand(cancelCommand);  
		display.setCurrent(mainForm);
	}

	void updateState(){
		
	}
	
	/**
	 * Validates nameField, writes it into reminders at index, moves the cursor and passes the
	 * resulting target to changeStateIf with 36 as the expected state. Names are stored trimmed
	 * and lowercased. nextState becomes 36 on an empty or duplicate name, 179 when adding hits the
	 * 50-entry cap, and 236 when stepping back past the first entry. isNext separates the forward
	 * and backward meanings of target 50.
	 */
	public void saveReminder(short nextState, boolean isNext) {
		updateState();
		 
		// Cursor past the last entry: a non-empty, non-duplicate name is appended rather than
		// replacing an element.
		if(index == reminders.size()){
			// Checks the untrimmed text, so a name of only spaces is not treated as empty here.
			if(nameField.getString().equals("")) {
				if(isNext) {
					controller.showAlertOn(Localizer.getString(63), Localizer.getString(11), mainForm);
					nextState = 36;
				} else {
				    // Leaving an empty new slot backwards only steps the cursor; with no
				    // reminders, index drops from 0 to -1 and nextState becomes 236.
				    index--;
				    if(index == -1) {
				    	nextState = 236;
					}
				}
			} else if(findDuplicate(nameField.getString().trim().toLowerCase()) == 1) {
				controller.showAlertOn(Localizer.getString(63), Localizer.getString(40), mainForm);
				nextState = 36;
			} else if(findDuplicate(nameField.getString().trim().toLowerCase()) == 0){
				// At the cap the name is not appended, and target 35 below then becomes 179.
				if(reminders.size() != 50) {
					reminders.addElement(nameField.getString().trim().toLowerCase());
				}
				// Example: 3 reminders, index 3, field "Bread " and target 35: "bread" is
				// appended, size becomes 4 and index moves to 4, the next new slot.
				if(nextState == 35) {
					if(reminders.size() == 50) {
						nextState = 179;
					} else {
					    index = reminders.size();
					}
				} else if(nextState == 50 && !isNext) {
					index--;
				    if(index == -1) {
				    	nextState = 236;
					}
				}
			}else if(findDuplicate(nameField.getString().trim().toLowerCase()) == 2){
				if(nextState == 35) {
					index = reminders.size();
					if(reminders.size() == 50) {
						nextState = 179;
					} 
				} else if(nextState == 50 && !isNext) {
					index--;
					if(index == -1) {
				    	nextState = 236;
				    }
				}
			}
		
		} else if(index != reminders.size()) {
			if(nameField.getString().equals("")) {
				controller.showAlertOn(Localizer.getString(63), Localizer.getString(11), mainForm);
				nextState = 36;
			} else if(findDuplicate(nameField.getString().trim().toLowerCase()) == 1) {
				controller.showAlertOn(Localizer.getString(63), Localizer.getString(40), mainForm);
				nextState = 36;
			} else {
			    // The replacement is written before the direction is applied, so the edit is kept
			    // whichever way the cursor then moves.
			    reminders.setElementAt(nameField.getString().trim().toLowerCase(), index);
			    if(nextState == 50 && !isNext) {
				    index--;
				    if(index == -1) {
				    	nextState = 236;
					}
				} else if(nextState == 50 && isNext) {
					index++;
				} else if(nextState == 35) {
					if(reminders.size() != 50) {
					    reminders.setElementAt(nameField.getString().trim().toLowerCase(), index);				   
					    index = reminders.size();
					} else {
						nextState = 179;
					} 
				}
			}
			
		}
		// After failed validation the target is 36, the same value passed as the expected state,
		// and the alert is shown over mainForm.
		MainController.changeStateIf(nextState, (short) 36);
		updateState();
	}

	/**
	 * Fills textBox with the cached record's name followed by every second entry of
	 * cache.getItems(), starting at index 1 (1, 3, 5, ...), and stops once the box is within 15
	 * characters of its capacity. The final title is the selected detailList string. An insert
	 * that overflows the box throws inside the try, the empty catch ends the method, and
	 * setCurrent is not reached.
	 */
	public void showPreview(String range) {
		textBox.delete(0, textBox.size());
		try {
		textBox.setTitle(range);
		clearCommands(textBox);
		textBox.setTitle(MainController.reminderScreens.detailList.getString(MainController.reminderScreens.detailList.getSelectedIndex()));
		textBox.addCommand(selectCommand);
		textBox.addCommand(backCommand);
		textBox.setCommandListener(this);
		String tempArray[] = controller.recordDb.cache.getItems();
		textBox.insert(controller.recordDb.cache.getName() + "\n", textBox.size());
		for(int i = 1; i < tempArray.length && textBox.size() < textBox.getMaxSize()-15; i += 2) {
			textBox.insert(tempArray[i] + "\n", textBox.size());
		}
		display.setCurrent(textBox);
		} catch(Exception e) {}
	}

	/**
	 * Fills textBox with the cached record's name and then each reminderList string whose image is
	 * the selectIcon or selectMarkIcon object, compared by reference. Matches are packed at the
	 * front of tempArray, so the output loop stops at the first null slot or when the box is
	 * within 15 characters of capacity. It does not make textBox current.
	 */
	public void showMarkedItems() {
		int count = 0;
		textBox.delete(0, textBox.size());
		clearCommands(textBox);
		boolean isMarked = false;
		textBox.setTitle(MainController.reminderScreens.detailList.getString(MainController.reminderScreens.detailList.getSelectedIndex()));
		textBox.addCommand(backCommand);
		textBox.addCommand(selectCommand);
		String[] tempArray = new String[MainController.reminderScreens.reminderList.size()];
		for(int i = 0; i < MainController.reminderScreens.reminderList.size(); i++) {
			if((MainController.reminderScreens.reminderList.getImage(i) == controller.selectIcon) || (MainController.reminderScreens.reminderList.getImage(i) == controller.selectMarkIcon)
					){
				isMarked = true;
				tempArray[count] = MainController.reminderScreens.reminderList.getString(i);
				count++;
			}
		}
		textBox.insert(controller.recordDb.cache.getName() + "\n", textBox.size());
		for(int i = 0; i < tempArray.length && tempArray[i] != null && textBox.size() < textBox.getMaxSize()-15; i++) {
			textBox.insert(tempArray[i] + "\n", textBox.size());
		}
	}

	/**
	 * Also empties settingsForm's items, though only mainForm is rebuilt; case 62 then reads
	 * textField and alerts over mainForm if it is empty.
	 */
	public void showSenderNameForm() {
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(mainForm);
		mainForm.setTitle(Localizer.getString(60));
		textField.setLabel(Localizer.getString(60));
		textField.setString("");
		mainForm.append(textField);
		mainForm.addCommand(selectCommand);
		mainForm.addCommand(backCommand);
	}

	/**
	 * Rebuilds settingsForm around numberField, titled with the selected detailList entry, without
	 * making it current; case 159 handles its send and back commands.
	 */
	public void showNumberForm() {
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(settingsForm);
		settingsForm.setTitle(MainController.reminderScreens.detailList.getString(MainController.reminderScreens.detailList.getSelectedIndex()));
		numberField.setString("");
		settingsForm.append(numberField);
		settingsForm.addCommand(sendCommand);
		settingsForm.addCommand(backCommand);
	}

	/**
	 * Prefills textField with the selected mainList name; case 67's cancel compares the field
	 * against that name, trimmed and lowercased, to choose between states 11 and 189. Like the
	 * other settingsForm builders below, it does not call setCurrent.
	 */
	public void showRenameListForm() {
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(settingsForm);
		settingsForm.setTitle(Localizer.getString(86));
		textField.setLabel(Localizer.getString(82));
		textField.setString(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
		settingsForm.append(textField);
		settingsForm.addCommand(saveCommand);
		settingsForm.addCommand(cancelCommand);
	}

	/**
	 * Empties both forms and prepares settingsForm with a blank textField, without making it
	 * current.
	 */
	public void showAddItemForm() {
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(settingsForm);
		settingsForm.setTitle(Localizer.getString(49));
		textField.setLabel(Localizer.getString(2));
		textField.setString("");
		settingsForm.append(textField);
		settingsForm.addCommand(saveCommand);
		settingsForm.addCommand(cancelCommand);
	}

	/**
	 * Prefills textField with the selected reminderList entry; case 90's cancel compares both
	 * sides trimmed and lowercased.
	 */
	public void showRenameItemForm() {
		while(mainForm.size() > 0) {
			mainForm.delete(0);
		}
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(settingsForm);
		settingsForm.setTitle(Localizer.getString(86));
		textField.setLabel(Localizer.getString(82));
		textField.setString(MainController.reminderScreens.reminderList.getString(MainController.reminderScreens.reminderList.getSelectedIndex()));
		settingsForm.append(textField);
		settingsForm.addCommand(saveCommand);
		settingsForm.addCommand(cancelCommand);
	}

	/**
	 * Attaches the listener to messageForm; commandAction handles its yes and no commands in
	 * states such as 75, 82, 140 and 200.
	 */
	public void showMessage(String title, String msg) {
		while(messageForm.size() > 0) {
			messageForm.delete(0);
		}
		clearCommands(messageForm);
		messageForm.setTitle(title);
		messageForm.append(msg);
		messageForm.addCommand(yesCommand);
		messageForm.addCommand(noCommand);
		messageForm.setCommandListener(this);
		display.setCurrent(messageForm); 
	}

	public void showAbout() {
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(settingsForm);
		settingsForm.setTitle(Localizer.getString(70));
		String verNum = controller.getMidlet().getAppProperty("MIDlet-Version");
		// The version property is cut at the first 'A': "1.2A3" becomes "1.2", and a value with no
		// 'A' is shown whole.
		int pos = verNum.indexOf("A");
		if(pos != -1) {
			verNum = verNum.substring(0 , pos);
		}
		settingsForm.append("\n");
		settingsForm.append(new StringItem("", "   Copyright2006\n"));
		settingsForm.append(new StringItem("", "        Northwind                     and                  Acme Works."));
		settingsForm.append(new StringItem("", "     Developed by"));
		settingsForm.append(new StringItem("", "Acme Works(P)Ltd."));
		settingsForm.append(new StringItem("", "www.acmeworks.          example"));
		settingsForm.append(new StringItem("", "    version " + verNum + "\n"));
		settingsForm.addCommand(backCommand);
		display.setCurrent(settingsForm);
	}

	public void showHelp(byte[] lines) {
		while(settingsForm.size() > 0) {
			settingsForm.delete(0);
		}
		clearCommands(settingsForm);
		settingsForm.setTitle(Localizer.getString(71));
		// Each byte is a Localizer key, appended in order as one line; an empty array leaves only
		// the title and Back.
		int mesLength = lines.length;
		for(int i = 0; i < mesLength; i++) {
			settingsForm.append(Localizer.getString(lines[i]) + "\n");
		}
		settingsForm.addCommand(backCommand);
		display.setCurrent(settingsForm);

	}

	/**
	 * Replaces textBox content with msg under a fixed title with Cancel and Save, without making
	 * it current; under MIDP, insert throws when msg would exceed the 500-character cap.
	 */
	public void showTextBox(String msg) {
		textBox.delete(0, textBox.size());
		clearCommands(textBox);
		textBox.setTitle(Localizer.getString(38));
		textBox.insert(msg, textBox.size());
		textBox.addCommand(cancelCommand);
		textBox.addCommand(saveCommand); 
		textBox.setCommandListener(this);
	}

	// 1: duplicate of another entry, 2: matches the entry being edited, 0: not found
	public byte findDuplicate(String str) {
		// The local index shadows the field, hence ReminderForms.this.index below. It returns at
		// the first match in list order: with ["milk","eggs"] and field index 1, "milk" gives 1,
		// "eggs" gives 2 and "tea" gives 0. When the field index equals reminders.size(), no
		// position can yield 2.
		int index = -1;
		String temp;
		while(!reminders.isEmpty() && ++index < reminders.size()) {
			// Stored values are lowercased and trimmed before comparing, so callers pass str
			// already lowercased and trimmed.
			temp = reminders.elementAt(index).toString().toLowerCase().trim();
			if(index != ReminderForms.this.index) {
				if(temp.equals(str)) {
					return 1;
				}
			} else {
				if(temp.equals(str)) {
					return 2;
				}
			}
		}
		return 0;
	}

	/**
	 * Needs at least two characters, an optional leading '+', and only digits after it: "+1"
	 * passes, while "+", "12a" and "++1" fail, the second '+' not being a digit.
	 */
	public boolean isValidNumber() {
		String str = numberField.getString();
		char[] charNumbers = str.toCharArray();
		if(charNumbers.length < 2) {
			return false;
		}
		int startIndex = 0;
		if(charNumbers[0] == '+') {
			startIndex = 1;
		}
		for(int i = startIndex; i < charNumbers.length; i++) {
			if(!Character.isDigit(charNumbers[i])) {
				return false;
			}
		}
		return true;
	}

	public void commandAction(Command command, Displayable display) {

		// States at or below -99 ignore every command.
		if(MainController.state <= -99) {
			return;
		}

		// Each case compares the command by reference and calls changeStateIf with a target and
		// its own case value; a command not listed for the current state does nothing.
		switch(MainController.state) {
		case 16:
			if(command == backCommand) {
				MainController.changeStateIf((short) 11, (short) 16);
			}
			break;
		case 18:
			if(command == backCommand) {
				MainController.changeStateIf((short) 11, (short) 18);
			}
			break;
		case 20:
			if(command == yesCommand) {
				// Any command other than yes takes the else branch; the same holds in states 108,
				// 183, 188, 190, 192, 194, 207 and 213.
				MainController.midlet.exitApp();
			} else {
				MainController.changeStateIf((short) 11, (short) 20);
			}
			break;
		case 32:
			if(command == nextCommand) {
				// Checks the raw, untrimmed text, so Next with only spaces typed takes the
				// non-empty path.
				if(nameField.getString().equals("")) {
					MainController.changeStateIf((short) 172, (short) 32);
				} else {
					MainController.changeStateIf((short) 169, (short) 32);
				}
			} else if(command == cancelNewListCommand) {
				// Cancel goes straight to state 11 only when nothing was typed and no reminders
				// are held; otherwise it goes to 199.
				if(nameField.getString().equals("") && reminders.size() <= 0) {
					MainController.changeStateIf((short) 11, (short) 32);
				} else {
					MainController.changeStateIf((short) 199, (short) 32);
				}
			} else if(command == saveCommand) {
				MainController.changeStateIf((short) 198, (short) 32);
			} else if(command == helpCommand) {
				MainController.changeStateIf((short) 195, (short) 32);
			}
			break;
		case 34:
			if(command == addItemCommand || command == nextCommand) {
				// The trimmed text is stored in reminderId before each state change that leaves
				// this box, except the one for cancelCommand.
				controller.reminderId = textBox.getString().trim();
				if(command == nextCommand) {
					// Next restarts the cursor at the first stored reminder.
					index = 0;
					MainController.changeStateIf((short) 50, (short) 34);
				} else {
				    // At the 50-entry cap the alert is shown over textBox and no state change is
				    // requested.
				    if(reminders.size() == 50) {
				    	controller.showAlertOn(Localizer.getString(63), Localizer.getString(12), textBox);
					} else {
						// Setting index to reminders.size() makes saveReminder treat the field as
						// a new entry.
						index = reminders.size();
						MainController.changeStateIf((short) 35, (short) 34);
					}
				}
			} else if(command == previousCommand) {
				controller.reminderId = textBox.getString().trim();
				MainController.changeStateIf((short) 237, (short) 34);
			} else if(command == cancelCommand) {
				MainController.changeStateIf((short) 201, (short) 34);
			}else if(command == saveCommand) {
				controller.reminderId = textBox.getString().trim();
				MainController.changeStateIf((short) 43, (short) 34);
			}
			break;
			
		case 36:
			// Every command except cancel goes through saveReminder, which validates and may
			// override the target; add item passes isNext true, so an empty new slot raises an
			// alert instead of stepping back.
			if(command == addItemCommand) {
				saveReminder((short) 35, true);
			} else if(command == goToCommand) {
				saveReminder((short) 37, false);
			} else if(command == saveCommand) {
				saveReminder((short) 43, false);
			} else if(command == previousCommand) {
				saveReminder((short) 50, false);
			} else if(command == cancelCommand) {
				MainController.changeStateIf((short) 182, (short) 36);
			} else if(command == nextCommand) {
				saveReminder((short) 50, true);
			}
			break;
		case 38:
			if(command == okCommand) {
				MainController.changeStateIf((short) 39, (short) 38);
			} else if(command == backCommand) {
				MainController.changeStateIf((short) 50, (short) 38);
			}
			break;
		case 41:
			if(command == selectAltCommand) {
				MainController.changeStateIf((short) 234, (short) 41);
			}
			break;
		case 48:
			if(command == showCommand) {
				MainController.changeStateIf((short) 197, (short) 48);
			} else if(command == backCommand) {
				MainController.changeStateIf((short) 11, (short) 48);
			}
			break;
		case 62:
			if(command == selectCommand) {
				if(textField.getString().equals("")) {
					controller.showAlertOn(Localizer.getString(63), Localizer.getString(60), mainForm);
				} else {
					MainController.changeStateIf((short) 157, (short) 62);
				}
			} else if(command == backCommand) {
				MainController.changeStateIf((short) 59, (short) 62);
			}
			break;
		case 67:
			if(command == saveCommand) {
				MainController.changeStateIf((short) 176, (short) 67);
			} else if(command == cancelCommand) {
				// Compares the raw field text with the list name trimmed and lowercased, so a name
				// with capitals or surrounding spaces goes to 189 even when left unedited.
				if(textField.getString().equals(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()).trim().toLowerCase())) {
					MainController.changeStateIf((short) 11, (short) 67);
				} else {
					MainController.changeStateIf((short) 189, (short) 67);
				}
			}
			break;
		case 68:
			if(command == backCommand) {
				MainController.changeStateIf((short) 55, (short) 68);
			}
			if(command == selectCommand) {
				MainController.changeStateIf((short) 57, (short) 68);
			}
			break;
		case 75:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 52, (short) 75);
			} else if(command == noCommand) {
				MainController.changeStateIf((short) 11, (short) 75);
			}
			break;
		case 82:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 126, (short) 82);
			} else if(command == noCommand) {
				MainController.changeStateIf((short) 27, (short) 82);
			}
			break;
		case 87:
			if(command == cancelCommand) {
				if(textField.getString().equals("")) {
					MainController.changeStateIf((short) 27, (short) 87);
				} else {
					MainController.changeStateIf((short) 191, (short) 87);
				}
			} else if(command == saveCommand) {
				MainController.changeStateIf((short) 174, (short) 87);
			}
			break;
		case 90:
			if(command == saveCommand) {
				MainController.changeStateIf((short) 175, (short) 90);
			} else if(command == cancelCommand) {
				// Both sides are trimmed and lowercased, so changes only in case or spacing count
				// as unchanged and go to 27.
				if(textField.getString().trim().toLowerCase().equals(MainController.reminderScreens.reminderList.getString(MainController.reminderScreens.reminderList.getSelectedIndex()).trim().toLowerCase())) {
					MainController.changeStateIf((short) 27, (short) 90);
				} else {
					MainController.changeStateIf((short) 193, (short) 90);
				}
			}
			break;
		case 108:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 109, (short) 108);
			} else {
				MainController.changeStateIf((short) 27, (short) 108);
			}
			break;
		case 119:
			if(command == backCommand) {
				MainController.changeStateIf((short) 27, (short) 119);
			}
			break;
		case 137:
			// Any command moves this state on; state 239 behaves the same way.
			MainController.changeStateIf((short) 55, (short) 137);
			break;
		case 140:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 141, (short) 140);
			} else if(command == noCommand) {
				MainController.changeStateIf((short) 11, (short) 140);
			}
			break;
		case 156:
			if(command == backCommand) {
				MainController.changeStateIf((short) 55, (short) 156);
			} else if(command == selectCommand) {
				if(MainController.reminderScreens.detailList.getSelectedIndex() == 0) {
					MainController.changeStateIf((short) 60, (short) 156);
				} else {
					MainController.changeStateIf((short) 157, (short) 156);
				}
			}
			break;
		case 159:
			if(command == sendCommand) {
				MainController.changeStateIf((short) 208, (short) 159);
			} else if(command == backCommand) {
				if(MainController.reminderScreens.detailList.getSelectedIndex() == 0) {
					MainController.changeStateIf((short) 61, (short) 159);
				} else {
					MainController.changeStateIf((short) 59, (short) 159);
				}
			}
			break;
		case 183:
			if(command == yesCommand) {
				if(nameField.getString().equals("")) {
					controller.showAlertOn(Localizer.getString(63), Localizer.getString(11), mainForm);
					MainController.changeStateIf((short) 32, (short) 183);
				} else {
					// Appended trimmed but not lowercased, while saveReminder stores lowercased
					// names; findDuplicate lowercases stored values before comparing.
					reminders.addElement(nameField.getString().trim());
					MainController.changeStateIf((short) 43, (short) 183);
				}
			} else {
				MainController.changeStateIf((short) 11, (short) 183);
			}
			break;
		case 186:
			if(command == cancelCommand) {
				// Cancel compares the box text with the cached label; any difference leads to 206,
				// an unchanged text to 27.
				if(!controller.recordDb.cache.getLabel().equals(textBox.getString())) {
					MainController.changeStateIf((short) 206, (short) 186);
				} else {
					MainController.changeStateIf((short) 27, (short) 186);
				}
			} else if(command == saveCommand) {
				MainController.changeStateIf((short) 133, (short) 186);
			}
			break;
		case 188:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 209, (short) 188);
			} else {
				MainController.changeStateIf((short) 11, (short) 188);
			}
			break;
		case 190:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 176, (short) 190);
			} else {
				MainController.changeStateIf((short) 11, (short) 190);
			}
			break;
		case 192:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 174, (short) 192);
			} else {
				MainController.changeStateIf((short) 27, (short) 192);
			}
			break;
		case 194:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 175, (short) 194);
			} else {
				MainController.changeStateIf((short) 27, (short) 194);
			}
			break;
		case 196:
			if(command == backCommand) {
				// mainForm is made current here before the state change is requested.
				this.display.setCurrent(mainForm);
				MainController.changeStateIf((short) 32, (short) 196);
			}
			break;
		case 200:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 198, (short) 200);
			} else if(command == noCommand) {
				// Declining discards every name gathered for the unsaved list; case 202 does the
				// same.
				reminders.removeAllElements();
				MainController.changeStateIf((short) 11, (short) 200);
			}
			break;
		case 202:
			if(command == yesCommand) {
				reminders.addElement(nameField.getString().trim());
				MainController.changeStateIf((short) 43, (short) 202);
			} else if(command == noCommand) {
				reminders.removeAllElements();
				MainController.changeStateIf((short) 11, (short) 202);
			}
			break;
		case 205:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 23, (short) 205);
			} else if(command == noCommand) {
				MainController.changeStateIf((short) 11, (short) 205);
			}
			break;
		case 207:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 133, (short) 207);
			} else {
				MainController.changeStateIf((short) 27, (short) 207);
			}
			break;
		case 211:
			if(command == cancelCommand) {
				if(textField.getString().equals("")) {
					MainController.changeStateIf((short) 187, (short) 211);
				} else {
					MainController.changeStateIf((short) 212, (short) 211);
				}
			} else if(command == saveCommand) {
				MainController.changeStateIf((short) 214, (short) 211);
			}
			break;
		case 213:
			if(command == yesCommand) {
				MainController.changeStateIf((short) 214, (short) 213);
			} else {
				MainController.changeStateIf((short) 11, (short) 213);
			}
			break;
		case 235:
			if(command == selectCommand) {
				MainController.advanceIf((short) 228, (short) 235);
			}
			break;
		case 239:
			MainController.changeStateIf((short) 11, (short) 239);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes every command any show method adds, so each screen is rebuilt from no commands;
	 * under MIDP, removeCommand has no effect for a command not on the Displayable, so this can
	 * run on any screen.
	 */
	public void clearCommands(Displayable list) {
		list.removeCommand(goToCommand);
		list.removeCommand(previousCommand);
		list.removeCommand(nextCommand);
		list.removeCommand(addItemCommand);
		list.removeCommand(saveCommand);
		list.removeCommand(backCommand);
		list.removeCommand(showCommand);
		list.removeCommand(selectCommand);
		list.removeCommand(okCommand);
		list.removeCommand(sendCommand);
		list.removeCommand(yesCommand);
		list.removeCommand(noCommand);
		list.removeCommand(cancelCommand);
		list.removeCommand(helpCommand);
		list.removeCommand(cancelNewListCommand);
		list.removeCommand(selectAltCommand);
	}
}
