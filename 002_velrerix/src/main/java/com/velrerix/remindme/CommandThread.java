/*
 * Runs one background thread that polls the shared MainController.state code and carries out the
 * data operation that code names: loading settings and resources, saving preferences, adding,
 * showing, renaming, deleting, marking and merging reminder records, sending reminders and
 * restoring received data. Each command case first claims the state with changeState((byte) 1),
 * then works through store.cache, the record that the last findRecord or loadRecord left behind,
 * together with the screen objects held statically by MainController. A case ends with
 * advanceState or publishResult. Later steps in a case rely on the cache and cursor left by its
 * lookup, and the field pending carries items from case 77 to case 145.
 */
package com.velrerix.remindme;

import com.velrerix.framework.StateThread;
import com.velrerix.remindme.utils.Localizer;

/**
 * The controller thread for managing all data operations in
 * the application.
 */
public class CommandThread extends StateThread {
	
	/**
	 * Controller that supplies preferences, resources, the record store, icons and the send
	 * operations; it is set once by the constructor.
	 */
	private MainController app=null;
	/**
	 * Created lazily by getInstance, so the controller passed on the first call is the one kept
	 * and later arguments are ignored.
	 */
	private static CommandThread instance; //singleton reference
	/**
	 * Stays null until the third loading step in initialize; a command run before that throws
	 * NullPointerException, which the RuntimeException handler in run publishes as 110.
	 */
	private RecordDb store;
	/**
	 * Filled by case 77 from loadStoredData and read by case 145, which sets it back to null after
	 * a successful merge; case 153 fills it itself from getSelectedItems.
	 */
	String[] pending=null; //for category reminder moves
	public int retries=0;
	/**
	 * Holds the result of the most recent findRecord; case 145 resets it to false before claiming
	 * its state.
	 */
	boolean found; //flag to mark if a record was found during search
	public static byte mode=0;	
	
	
	/**
	 * Private, so getInstance is the only way in; start() begins the polling loop in run as soon
	 * as the single instance exists.
	 */
	private CommandThread(MainController app){
		this.app=app;
		start();//autostart
	}

	/** Interface for access to application thread */
	public static synchronized CommandThread getInstance(MainController app){
		if(instance==null){
			instance=new CommandThread(app);
		}
		return instance;
	}
	
	/** Runs the loading sequence, stopping as soon as a step leaves the thread not ready. */
	private void initialize(){
		// Settings are loaded before the localizer, and neither call is followed by a readiness
		// check until both have run.
		app.getPreferences().loadSettings(this);
		
		Localizer.getInstance().load(this);
		
		// Each isReady check stops the sequence after a failed step, so advanceState is reached
		// only when every step kept the thread ready.
		if(!this.isReady()){return;}
		
		app.loadResources(this);
	  
		if(!this.isReady()){return;}
		
		// The record store is fetched only after resources have loaded, and every command case
		// depends on this field.
		store=app.getRecordDb();
	
		if(!this.isReady()){return;}

		
		advanceState();
		
	}
	
	
	
	/**
	 * Polls MainController.state every 100 ms until it drops to -99 or below. Each case acts only
	 * when changeState((byte) 1) returns true. The case then ends with advanceState on success or
	 * publishResult with a code on failure. An exception that escapes a case publishes 110, and
	 * the loop goes on serving commands.
	 */
	public void run(){
		
		// The outer try ends the loop, and so the thread, silently on any checked exception, such
		// as an InterruptedException during the sleep.
		try{
			// The loop stops once the state reaches -99 or lower; -98 still keeps it polling.
			while(MainController.state > -99){
				Thread.sleep(100L);
				awaitStart();
				try{
				// The static state is read afresh on each pass, so at most one case runs per 100
				// ms poll.
				switch(MainController.state){
				
					// All three of these start codes run the same loading sequence.
					case 2:
					case 4:
					case 6:
						if(changeState((byte) 1)){
							initialize();
						}
						break;
						
					case 24:
						if(this.changeState((byte) 1)){
							// The preference code is read only when saveSettings returns 111. A
							// stored code of 111 counts as success, and any other code is
							// published as the result.
							if (MainController.reminderScreens.saveSettings() == 111) {
								byte settingsResult = app.getPreferences()
										.saveSettings(this);
								if (settingsResult == 111) {
									advanceState();
								} else {
									publishResult(settingsResult);									
								}
							} else {
								publishResult(110);								
							}
						}						
						break;
					case 40:
						if(this.changeState((byte) 1)){
							try {
								// The value field holds a 1-based record number: typing "3" shows
								// element 2 and sets index to 2. Text that is not a number, or a
								// number out of range, throws and is published locally as 110.
								int recordNumber = Integer
										.parseInt(MainController.formScreens.valueField
												.getString().trim());
								String itemText = (String) MainController.formScreens.reminders
										.elementAt(recordNumber - 1);
								MainController.formScreens.index = recordNumber - 1;
								MainController.formScreens
										.showReminderText(itemText);
								advanceState();
								
							} catch (Exception ex) {
								publishResult(110);
							}
						}
						break;
					case 44:
						if(this.changeState((byte) 1)){
							// The vector becomes name first, then the id when one exists, then the
							// reminder items, and the branches below read it in that layout.
							MainController.formScreens.reminders.insertElementAt(
									app.reminderName, 0);
							if (app.reminderId != null) {
								MainController.formScreens.reminders.insertElementAt(
										app.reminderId, 1);
							}
							if (MainController.formScreens.reminders != null) {
								// One element gives a record with no items and an empty label, two
								// give the second element as label, and more turn each further
								// element into the pair {"0", text}. For example, 5 elements
								// allocate (5-2)*2 = 6 slots filled at positions 0, 2 and 4.
								int reminderCount = MainController.formScreens.reminders
										.size();
								// with 0 or 1 items
								if (reminderCount == 1) {
									store.cache.allocateItems(0);
									store.cache.setName((String) MainController.formScreens.reminders
											.elementAt(0));
									store.cache.setKind((byte) 1);
									store.cache.setLabel("");
								} else if (reminderCount == 2) {
									store.cache.allocateItems(0);
									store.cache.setName((String) MainController.formScreens.reminders
											.elementAt(0));
									store.cache.setKind((byte) 1);
									store.cache.setLabel((String) MainController.formScreens.reminders
											.elementAt(1));
								} else {
									// with multiple items
									store.cache.allocateItems((reminderCount - 2) * 2);
									store.cache.setName((String) MainController.formScreens.reminders
											.elementAt(0));
									store.cache.setKind((byte) 1);
									store.cache.setLabel((String) MainController.formScreens.reminders
											.elementAt(1));
									int itemNumber = 0;
									for (int m = 2; m < reminderCount; m++) {
										store.cache.setPair(
												"0",
												(String) MainController.formScreens.reminders
														.elementAt(m), itemNumber);
										itemNumber = itemNumber + 2;
									}
								}
							}
							// The vector is emptied in both branches, so the next add starts
							// clean, but the main list gains the new name only when the append
							// succeeded and the thread is still ready.
							boolean recorded = store.appendRecord();
							if (recorded && this.isReady()) {
								MainController.reminderScreens.mainList.append(
										(String) MainController.formScreens.reminders
												.firstElement(), app.customIcon);
								MainController.formScreens.reminders.removeAllElements();
								advanceState();
							} else {
								MainController.formScreens.reminders.removeAllElements();
							}
						}
						
						break;
					case 47:
						// The record's label is shown as its notes; on a failed lookup the case
						// neither advances nor publishes a result.
						if(this.changeState((byte) 1)){
							if(!MainController.reminderScreens.selectedIsCategory){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								if(found&&this.isReady()){
									String notes=store.cache.getLabel();
									MainController.formScreens.showText(notes);
									advanceState();
								}
							}else{
								boolean loaded= store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								if(loaded&&this.isReady()){
									String notes=store.cache.getLabel();
									MainController.formScreens.showText(notes);
									advanceState();
								}
							}
						}
						break;
					case 53:
						// The && chain claims the state first and then deletes by the lowercased,
						// trimmed visible name; the visible row is removed only when the deletion
						// succeeds and the thread is ready.
						if(this.changeState((byte) 1)
								&& store.deleteRecordNamed(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()).toLowerCase().trim())
								&& this.isReady()){
							MainController.reminderScreens.mainList.delete(MainController.reminderScreens.mainList.getSelectedIndex());
							advanceState();
						}
						break;
					case 58:
						// Looks the selection up to fill the cache before showing the preview; a
						// failed lookup publishes 110.
						if(this.changeState((byte) 1)){
							if(MainController.reminderScreens.selectedIsCategory){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								if(found){
									MainController.formScreens.showPreview(Localizer.getString(69));
									advanceState();
								}else{
									publishResult(110);
								}
							}else{
								boolean loaded=store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								if(loaded){
									MainController.formScreens.showPreview(Localizer.getString(69));
									advanceState();
								}else{
									publishResult(110);
								}
							}
						}
						break;
					case 70:
						// The record is found by its current visible name, then saved under the
						// trimmed text field value, and the visible row is given the same trimmed
						// text.
						if(this.changeState((byte) 1)){
							found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
							if(found){
								if(store.saveCurrentRecord(MainController.formScreens.textField.getString().trim())){
									MainController.reminderScreens.mainList.set(MainController.reminderScreens.mainList.getSelectedIndex(),
									MainController.formScreens.textField.getString().trim(),app.customIcon);
									advanceState();
								}else{
									publishResult(110);
								}
							}else{
								publishResult(110);
							}
						}
						break;
					case 77:
						if(this.changeState((byte) 1)){
							// Rows 0 to 2 are loaded by position and later rows by name; the
							// lookup results are not checked, and pending takes whatever
							// loadStoredData returns for case 145.
							if(MainController.reminderScreens.mainList.getSelectedIndex()>2){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								pending=MainController.reminderScreens.loadStoredData();
							}else{
								store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								pending=MainController.reminderScreens.loadStoredData();
							}
							MainController.reminderScreens.showCopyTargets(MainController.reminderScreens.mainList.getSelectedIndex());
							advanceState();
						}
						break;
					case 110:
						if(this.changeState((byte) 1)){
							// A name lookup uses the cache cursor as the record index, while a
							// positional lookup passes the selected row plus one: row 0 loads with
							// loadRecord(0) and is marked with markRecordDone(1).
							if(!MainController.reminderScreens.selectedIsCategory){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								// The cursor is read before found is tested but is used only when
								// the record was found.
								int index=store.cache.getCursor();
								if(found){
									store.markRecordDone(index);
									advanceState();
								}else{
									publishResult(110);
								}
							}else{
								boolean loaded=store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								if(loaded){
									store.markRecordDone(MainController.reminderScreens.mainList.getSelectedIndex()+1);
									advanceState();
								}else{
									publishResult(110);
								}
							}
						}
						break;
					case 246:
						if(this.changeState((byte) 1)){
							MainController.reminderScreens.invertMarks();
							advanceState();
						}						
						break;
					case 113:
						if(this.changeState((byte) 1)){
							MainController.reminderScreens.markAll();
							advanceState();
						}						
						break;
					case 121:
						// Replaces the selected item's text with the trimmed, lowercased text
						// field. The visible row keeps its image and changes only when
						// updateRecord reports success. In the name branch advanceState runs
						// either way, while the positional branch publishes 110 when either the
						// load or the update fails.
						if(this.changeState((byte) 1)){
							if(!MainController.reminderScreens.selectedIsCategory){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								int index=store.cache.getCursor();
								if(found){
									boolean updated=store.updateRecord
									(MainController.reminderScreens.reminderList.getString(MainController.reminderScreens.reminderList.getSelectedIndex())
									,MainController.formScreens.textField.getString().trim().toLowerCase(),index);
									if(updated){
										//update visible list if successful
										MainController.reminderScreens.reminderList.set(MainController.reminderScreens.reminderList.getSelectedIndex(),
										MainController.formScreens.textField.getString().trim().toLowerCase()
										,MainController.reminderScreens.reminderList.getImage(MainController.reminderScreens.reminderList.getSelectedIndex()));
									}
									advanceState();
								}else{
									publishResult(110);
								}
							}else{
								boolean loaded=store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								boolean updated=loaded&&store.updateRecord
								(MainController.reminderScreens.reminderList.getString(MainController.reminderScreens.reminderList.getSelectedIndex())
								,MainController.formScreens.textField.getString().trim().toLowerCase()
								,MainController.reminderScreens.mainList.getSelectedIndex()+1);
								if(updated){
									//update visible list if successful
									MainController.reminderScreens.reminderList.set(MainController.reminderScreens.reminderList.getSelectedIndex(),
									MainController.formScreens.textField.getString().trim().toLowerCase()
									,MainController.reminderScreens.reminderList.getImage(MainController.reminderScreens.reminderList.getSelectedIndex()));
									advanceState();
								}else{
									publishResult(110);
								}
							}
						}
						
						
						break;
					case 124:
						// Writes the trimmed, lowercased text field through updateFirstField,
						// indexed by cursor after a name lookup or by selected row plus one after
						// a positional load.
						if(this.changeState((byte) 1)){
							if(!MainController.reminderScreens.selectedIsCategory){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								int index=store.cache.getCursor();
								if(found){
									store.updateFirstField(
									MainController.formScreens.textField.getString().trim().toLowerCase()
									,index);
									advanceState();
								}else{
									publishResult(110);
								}
							}else{
								//make actual changes only after successful load
								boolean loaded=store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								if(loaded){
									store.updateFirstField(
											MainController.formScreens.textField.getString().trim().toLowerCase()
											,MainController.reminderScreens.mainList.getSelectedIndex()+1);
									advanceState();
								}else{
									publishResult(110);
								}
							}
						}
						break;
					case 127:
						// Passes the selected item to updateSecondField, then deletes that row
						// from the visible list; on a failed name lookup the case neither advances
						// nor publishes.
						if(this.changeState((byte) 1)){
							if(!MainController.reminderScreens.selectedIsCategory){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								int index=store.cache.getCursor();
								if(found){
									store.updateSecondField(
											MainController.reminderScreens.reminderList.getString(MainController.reminderScreens.reminderList.getSelectedIndex())
									,index);
									MainController.reminderScreens.reminderList.delete(MainController.reminderScreens.reminderList.getSelectedIndex());						
									advanceState();
								}
							}else{
								//make actual changes only after successful load
								boolean loaded=store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								if(loaded){
									store.updateSecondField(
													MainController.reminderScreens.reminderList.getString(MainController.reminderScreens.reminderList.getSelectedIndex())
											,MainController.reminderScreens.mainList.getSelectedIndex()+1);
									MainController.reminderScreens.reminderList.delete(MainController.reminderScreens.reminderList.getSelectedIndex());						
									advanceState();
								}else{
									publishResult(110);
								}
							}
						}						
						
						break;
					case 134:
						// No lookup runs here; the new label goes into whatever record the cache
						// already holds, so an earlier case must have filled it. The name branch
						// writes at the cached cursor.
						if(this.changeState((byte) 1)){
							if(!MainController.reminderScreens.selectedIsCategory){
								store.cache.setLabel(MainController.formScreens.textBox.getString());
								int index=store.cache.getCursor();
								store.overwriteRecord(index);
								advanceState();
							}else{
								store.cache.setLabel(MainController.formScreens.textBox.getString());
								boolean updated=store.overwriteRecord(MainController.reminderScreens.mainList.getSelectedIndex()+1);
								if(updated){
									advanceState();
								}else{
									publishResult(110);
								}
							}
						}
						break;
					case 142:
						// saveReminders runs after the lookup and before overwriteRecord, so the
						// record written is the cache with the saved reminder list in it.
						if(this.changeState((byte) 1)){
							if(!MainController.reminderScreens.selectedIsCategory){
								found=store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
								int index=store.cache.getCursor();
								MainController.reminderScreens.saveReminders();
								if(found){
									store.overwriteRecord(index);
									advanceState();
								}else{
									publishResult(110);
								}
							}else{
								//make actual changes only after successful load
								boolean loaded=store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
								if(loaded){
									MainController.reminderScreens.saveReminders();
									store.overwriteRecord(MainController.reminderScreens.mainList.getSelectedIndex()+1);
									advanceState();
								}else{
									publishResult(110);
								}
							}
						}
						break;
					case 145:
						// Reset before the claim, so even a pass that fails to claim leaves found
						// false.
						found=false;
						if(this.changeState((byte) 1)){
								// The target list is chosen by the identity (==) of the selected
								// row's image: shopping loads 0 and writes 1, travel loads 1 and
								// writes 2, meeting loads 2 and writes 3, and any other row is
								// found by name. An empty pending, or more than 100 combined items
								// (60 pending plus 41 stored gives 101), publishes -3, while 60
								// plus 40 merges. A failed load breaks out with no result
								// published.
								if(MainController.reminderScreens.detailList.getImage
								(MainController.reminderScreens.detailList.getSelectedIndex())==app.shoppingIcon){
									if(!store.loadRecord(0)) break;
									String[] storedItems=MainController.reminderScreens.getStoredData();
									if(pending.length==0){
										publishResult(-3);
									}else{
										if((pending.length+storedItems.length)>100){
											publishResult(-3);
										}else if((pending.length+storedItems.length)<=100){
											MainController.reminderScreens.mergeReminders(pending,storedItems);
											store.overwriteRecord(1);//shopping list
											pending=null;
											storedItems=null;
											advanceState();
										}
									}
								}else if(MainController.reminderScreens.detailList.getImage
								(MainController.reminderScreens.detailList.getSelectedIndex())==app.travelIcon){
									if(!store.loadRecord(1)) break;
									String[] storedItems=MainController.reminderScreens.getStoredData();
									if(pending.length==0){
										publishResult(-3);
									}else{
										if((pending.length+storedItems.length)>100){
											publishResult(-3);
										}else if((pending.length+storedItems.length)<=100){
											MainController.reminderScreens.mergeReminders(pending,storedItems);
											store.overwriteRecord(2);//travel list
											pending=null;
											storedItems=null;
											advanceState();
										}
									}
								}else if(MainController.reminderScreens.detailList.getImage
								(MainController.reminderScreens.detailList.getSelectedIndex())==app.meetingIcon){
									//merge with stored for current selected
									if(!store.loadRecord(2)) break;
									String[] storedItems=MainController.reminderScreens.getStoredData();
									if(pending.length==0){
										publishResult(-3);
									}else{
										if((pending.length+storedItems.length)>100){
											publishResult(-3);
										}else if((pending.length+storedItems.length)<=100){
											MainController.reminderScreens.mergeReminders(pending,storedItems);
											store.overwriteRecord(3);//meetings list
											pending=null;
											storedItems=null;
											advanceState();
										}
									}
								}else{
									found=store.findRecord(MainController.reminderScreens.detailList.getString(MainController.reminderScreens.detailList.getSelectedIndex()));
									if(found){
										//merge with stored for current selected
										String[] storedItems=MainController.reminderScreens.getStoredData();
										if(pending.length==0){
											publishResult(-3);
										}else{
											if((pending.length+storedItems.length)>100){
												publishResult(-3);
											}else if((pending.length+storedItems.length)<=100){
												MainController.reminderScreens.mergeReminders(pending,storedItems);
												int index=store.cache.getCursor();
												store.overwriteRecord(index);
												pending=null;
												storedItems=null;
												advanceState();
											}
										}
									}
								}
							}
						
						break;
					case 153:
						if(this.changeState((byte) 1)){
							// Uses the same targets and the 100-item limit as case 145, but takes
							// pending from the current selection and has no empty check. Every
							// branch that does not break reaches the reload and advanceState
							// below, including one that published -3.
							if(MainController.reminderScreens.detailList.getImage
							(MainController.reminderScreens.detailList.getSelectedIndex())==app.shoppingIcon){
								//merge with stored for current selected
								if(!store.loadRecord(0)) break;
								String[] storedItems=MainController.reminderScreens.getStoredData();
								pending=MainController.reminderScreens.getSelectedItems();
								if((pending.length+storedItems.length)>100){
									publishResult(-3);
								}else if((pending.length+storedItems.length)<=100){
									MainController.reminderScreens.mergeReminders(pending,storedItems);
									store.overwriteRecord(1);//shopping list
									pending=null;
									storedItems=null;
								}
							}else if(MainController.reminderScreens.detailList.getImage
							(MainController.reminderScreens.detailList.getSelectedIndex())==app.travelIcon){
								//merge with stored for current selected
								if(!store.loadRecord(1)) break;
								String[] storedItems=MainController.reminderScreens.getStoredData();
								pending=MainController.reminderScreens.getSelectedItems();
								if((pending.length+storedItems.length)>100){
									publishResult(-3);
								}else if((pending.length+storedItems.length)<=100){
									MainController.reminderScreens.mergeReminders(pending,storedItems);
									store.overwriteRecord(2);//travel list
									pending=null;
									storedItems=null;
								}
							}else if(MainController.reminderScreens.detailList.getImage
							(MainController.reminderScreens.detailList.getSelectedIndex())==app.meetingIcon){
								//merge with stored for current selected
								if(!store.loadRecord(2)) break;
								String[] storedItems=MainController.reminderScreens.getStoredData();
								pending=MainController.reminderScreens.getSelectedItems();
								if((pending.length+storedItems.length)>100){
									publishResult(-3);
								}else if((pending.length+storedItems.length)<=100){
									MainController.reminderScreens.mergeReminders(pending,storedItems);
									store.overwriteRecord(3);//meeting list
									pending=null;
									storedItems=null;
								}
							}else{
								found=store.findRecord(MainController.reminderScreens.detailList.getString(MainController.reminderScreens.detailList.getSelectedIndex()));
								if(found){
									//merge with stored for current selected
									pending=MainController.reminderScreens.getSelectedItems();
									String[] storedItems=MainController.reminderScreens.getStoredData();
									if((pending.length+storedItems.length)>100){
										publishResult(-3);
									}else if((pending.length+storedItems.length)<=100){
										MainController.reminderScreens.mergeReminders(pending,storedItems);
										int index=store.cache.getCursor();
										store.overwriteRecord(index);
										pending=null;
										storedItems=null;
									}
								}
							}
							// The open list goes back into the cache, for its Notes and Send.
							if(!MainController.reminderScreens.selectedIsCategory){
								store.findRecord(MainController.reminderScreens.mainList.getString(MainController.reminderScreens.mainList.getSelectedIndex()));
							}else{
								store.loadRecord(MainController.reminderScreens.mainList.getSelectedIndex());
							}
							advanceState();
						}
						break;
					case 161:
						if(this.changeState((byte) 1)){
							// The send cases (161, 216 and 225) advance whatever the send call
							// did, because none of them has a return value checked here.
							app.sendDirectSms();
								advanceState();
						}
						break;
					case 216:
						if(this.changeState((byte) 1)){
							app.sendReminder();
							advanceState();
						}
						break;
					case 225:
						if(this.changeState((byte) 1)){								
								app.sendStoredReminder();
								advanceState();
						}
						break;
					case 230:
						if(this.changeState((byte) 1)){		
							try{									
								// The decoded name is trimmed, lowercased and made unique before
								// the data is rewritten under that title and restored, so an
								// import cannot reuse an existing name. Any failure on the way
								// publishes 110.
								String name = store.decodeName(app.receivedData);
								String uniqueName=MainController.reminderScreens.makeUniqueName(name.trim().toLowerCase());
								app.receivedData=store.rewriteWithTitle(app.receivedData, uniqueName);
								store.restoreRecord(app.receivedData);							
								MainController.reminderScreens.rebuildMainMenu();
								advanceState();
							}catch(Exception ex){
								publishResult(110);					
							}	
						}
						break;
					default:
						break;
				}
				}catch(RuntimeException caseFailed){
					publishResult(110);
				}
			}
		}catch(Exception allOthers){
		}
	}
	
}
