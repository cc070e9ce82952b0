/*
 * Runs a reminder application's screen flow as a numbered state machine on its own thread, and
 * sends and receives reminders over SMS. The constructor wires the display, main canvas, settings
 * and command thread, moves to state 1 and starts the loop. loadResources, given a StateThread
 * worker, builds the record store, screens, icons and a listening connection. Each tick of run
 * executes the case for the current state, which shows a screen or checks input and then moves on
 * through compare-and-set transitions, so a state set meanwhile by another thread is not
 * overwritten. Longer work goes through a commandThread session: advanceIf starts it, and
 * routeOnResult picks the next state from its result.
 */
package com.velrerix.remindme;

import com.siemens.mp.NotAllowedException;
import com.siemens.mp.gsm.SMS;
import com.siemens.mp.io.Connection;
import com.siemens.mp.io.ConnectionListener;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import com.velrerix.framework.StateThread;
import com.velrerix.remindme.utils.Localizer;
import com.velrerix.remindme.utils.Settings;

/**
 * Runnable supplies the state loop run by the thread started in the constructor;
 * ConnectionListener lets the connection opened in loadResources hand incoming payloads to
 * receiveData.
 */
public class MainController implements Runnable, ConnectionListener  {
	
	/**
	 * The icons stay null until loadResources creates them, and an exception there leaves any
	 * later ones null.
	 */
	Image shoppingIcon;
	Image travelIcon;
	Image meetingIcon;
	Image doneIcon;
	Image selectIcon;
	Image selectMarkIcon;
	Image customIcon,memoIcon;
	Image smsIcon =null;
	
	/**
	 * One Alert is created in the constructor and reused by showAlert and showAlertOn, so each
	 * call overwrites the title and text of the previous alert.
	 */
	private Alert alert=null;
	/**
	 * loadResources sets this to the listening connection; sendReminder and sendStoredReminder
	 * replace it with a connection addressed to the entered number.
	 */
	public Connection connection = null;
	 /**
	  * The same port appears both in the listening address "SMS::" + port and in the sending
	  * address "SMS:" + number + ":" + port.
	  */
	 private String port = "007";
	
	/**
	 * Holds the last payload passed to receiveData.
	 */
	byte[] receivedData =null;
	String lastNumber =null;
	
	/**
	 * Set from the name field, trimmed and lower-cased, in states 169 and 198. State 31 clears it
	 * to null, which is how state 169 tells a new list from a rename.
	 */
	public String reminderName;
	public String reminderId;

	/**
	 * Shared by every thread through the static field. The initial -9999 is replaced by 1 in the
	 * constructor; the loop runs while the value is above -99, so -99 or lower ends it.
	 */
	public static short  state = -9999;
	/**
	 * Milliseconds slept after each tick, and on each pass while paused.
	 */
	public static int sleepInterval = 100;
	public static RemindMeMIDlet  midlet;
	
	public static ReminderScreens reminderScreens; 
	public static ReminderForms formScreens; 
	
	private static Display display; 
	
	public Thread thread = null;
	public static CommandThread commandThread  = null;
	
	public static MainCanvas mainMenu; 
	public static Settings preferences;
	public RecordDb recordDb;
	
	public static Image logo = null;
	/**
	 * Reset by markTime on each state change, so elapsedSinceMark gives the time spent in the
	 * current state.
	 */
	private static long startTime;
	  
	/**
	 * While true, run sleeps without executing a case, so the state is kept and resumes unchanged.
	 */
	private boolean paused = false;
   
    /**
     * Runs in a fixed order: every field that run reads is assigned before the thread starts on
     * the last line, so the first tick cannot see a null commandThread or alert.
     */
    public MainController(RemindMeMIDlet applet)
    throws Exception
    {
    	this.midlet = applet;
    	
    	display = Display.getDisplay(midlet);
      	 
        mainMenu = new MainCanvas(this); 
              
        preferences = new Settings();
        
        // The expected value is the current state itself, so this normally succeeds; for example
        // -9999 becomes 1 and the first tick runs case 1.
        changeStateIf((short) 1,state);
        
        commandThread = CommandThread. getInstance(this);
        // The canvas gets the same command thread that the transitions use.
        mainMenu.flow=commandThread;
       
       
        alert = new  Alert("");
    	
        thread = new Thread(this);
        thread.start();         
    }  

    public void setPaused(boolean paused){
    	this.paused=paused;
    }   
    
    /**
     * Builds the record store, both screen sets, the icons, the listening connection, the canvas
     * commands and the main menu, in that order. Any exception stops the remaining steps, leaving
     * their fields null, and reports 110 to the worker, so an icon that fails to load also
     * prevents the connection from opening.
     */
    public void loadResources(StateThread worker){
    	 
    	try {  
    	  // The record store is built before the screens and is handed the shared command thread.
    	  recordDb = new RecordDb(commandThread);
    	 
          reminderScreens = new ReminderScreens(this);
          formScreens  = new ReminderForms(this);
           
          shoppingIcon = Image.createImage("/res/shopping.png");
  		
          travelIcon = Image.createImage("/res/travel.png");
  
          meetingIcon= Image.createImage("/res/meeting.png");
          
          doneIcon= Image.createImage("/res/Done.png");
          selectIcon= Image.createImage("/res/Select.png");
          selectMarkIcon= Image.createImage("/res/select_Mark.png");
          
          customIcon= Image.createImage("/res/custom.png");
          
          memoIcon= Image.createImage("/res/memo.png");
          smsIcon= Image.createImage("/res/sms.png");    
          
          // The address has no number part, only the port, and this object is registered as
          // listener, so incoming data arrives through receiveData.
          connection = new Connection("SMS::" + port);
          connection.setListener( this );
          
          mainMenu.initCommand();
          reminderScreens.buildMainMenu();
          
        } catch (Exception e) {
        	// State 42 tests commandThread's result against this same value 110.
        	worker.publishResult(110);
		}
        
    }
    
    /**
     * Returns the static settings shared by all instances.
     */
    public Settings getPreferences(){
    	return preferences;
    }
    
    public RecordDb getRecordDb(){
    	return recordDb;
    }
    
    public Display getDisplay(){
    	return display;
    }
    
    public   RemindMeMIDlet getMidlet(){
    	return midlet;
    } 
    
    // state machine loop; each state does its work and moves on to the next one
    public void run(){ 
        
        // An InterruptedException from sleep or join lands in the outer catch and ends run.
        try {
		
		// The loop ends only when some thread has set the state to -99 or lower; routeOnResult
		// never writes -99, because it treats that value as "no transition".
		while(state>-99) {
			
			  // The pause check comes before the switch, so a paused controller neither executes a
			  // case nor changes state.
			  if( paused){
				  Thread.sleep(sleepInterval);
				  continue;  
			  }
			  
		      // Catching inside the loop keeps one failing state from ending the loop; the state
		      // is left as it was, so the same case runs again on the next tick.
		      try {
		      // Three patterns repeat. A case that calls changeStateIf with its own number as the
		      // expected state runs once and moves on. States without a case, such as 12, 14 or
		      // 28, fall to default and idle until another thread changes the state. A pair that
		      // calls advanceIf and then routeOnResult starts a command session and then polls it
		      // on each tick.
		      switch (state) {   
		       
		      // Cases 1 to 7 make no transition here, so each one repeats every tick until the
		      // state is changed elsewhere.
		      case 1: 
		    	  mainMenu.showCanvas();  
		    	  break;
		    
		      case 2:
		    	  mainMenu.handleSiemensLogo();
		          break;
		    	  
		      case 3:
		    	  mainMenu.checkSplash();
		          break;
	       	  
		      case 4:
		    	  mainMenu.handleSoftexLogo();
		          break;
	         	  
		      case 5:
		    	  mainMenu.handleTimeout();
		    	  break;
		    	  
		      case 6:
		          mainMenu.handleRemindMeLogo();
		          break;
		    	  
		      case 7:
		    	  mainMenu.handleRemindMeTimeout();
		          break;
		      
		      case 8:
		    	  // The exit call follows at once, with no wait for the alert's timeout.
		    	  showAlertOn(Localizer.getString(63),"Application could not be loaded",null); 
		    	  midlet.exitApp();
		          break; 
		      
		      // Shows the main list and then idles in 12, which is where most alerts for the main
		      // list return.
		      case 11:
		          display.setCurrent(reminderScreens.mainList);  
		          changeStateIf((short) 12,(short) 11);
		          break;
		        
		      case 13:
		    	  reminderScreens.showSettings();    
		    	  changeStateIf((short) 14,(short) 13);
		          break; 
		        
		      case 15: {
		    	  // The numbers are passed to showHelp exactly as given; states 118, 136 and 195
		    	  // pass their own sets.
		    	  byte[] lines = {18, 19, 20, 21};    
		          formScreens.showHelp(lines);
		          changeStateIf((short) 16,(short) 15);
		          break;
		      }
		        
		      case 17:
		    	  formScreens.showAbout();
		    	  changeStateIf((short) 18,(short) 17);
		          break;
		        
		      case 19:
		    	  formScreens.showMessage(Localizer.getString(48),Localizer.getString(36));
		    	  changeStateIf((short) 20,(short) 19);
		          break; 
		    	 
		      case 23:
		    	  // The state leaves 23 only after tryBegin succeeds; then 24 routes result 4 to
		    	  // 11, 5 to 242 and 3 to 13.
		    	  advanceIf((short) 24,(short) 23);
		    	  break; 
		    	  
		      case 24:
		    	  routeOnResult((short) 24,(short) 11,(short) 242,(short) 13);
		      	  break; 
		      	  
		      case 26:
		    	  // Loads the reminders first, so that state 27 can show a filled reminderList
		    	  // before idling in 28.
		    	  reminderScreens.loadReminders();
		    	  changeStateIf((short) 27,(short) 26);
		      	  break;
		      	
		      case 27:
		    	  display.setCurrent(reminderScreens.reminderList); 
		    	  changeStateIf((short) 28,(short) 27);
		      	  break; 
		    	  
		      case 31:
		    	  // Clearing both fields marks the next name as new: in state 169 a null
		    	  // reminderName leads to the text editor, 33, instead of the rename path, 236.
		    	  reminderName=null;
		    	  reminderId=null;
		    	  formScreens.showNewListForm();
		    	  changeStateIf((short) 32,(short) 31);
		      	  break;
		      	  
		      case 33:
		    	  formScreens.showTextEditor();
		    	  changeStateIf((short) 34,(short) 33);
		    	  break;
		        	  
		      case 35:
		    	  formScreens.showReminderAt();
		    	  changeStateIf((short) 36,(short) 35);
		    	  break;
			        
		      case 37:
		    	  formScreens.showGoToForm();
		    	  changeStateIf((short) 38,(short) 37);
		    	  break;
		        	 
		      case 39:
		    	  advanceIf((short) 40,(short) 39);
		    	  break;
				        
		      case 40:	
		    	  // Result 3 has no transition here, so the state stays 40 and endRun is polled
		    	  // again on the next tick.
		    	  routeOnResult((short) 40,(short) 36,(short) 42,(short) -99); 
		    	  break; 
				      
		      case 42:
		    	  // On result 110 an alert appears over settingsForm; either way the state moves
		    	  // to 38.
		    	  if(commandThread.getResult()==110){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(88),formScreens.settingsForm);
		    	  }
		    	  changeStateIf((short) 38,(short) 42);
		    	  break; 	 
		        	
		      case 43:
		    	  // Each pair like 43 and 44 first shows mainMenu, then starts a session; 44
		    	  // repaints on every tick while it waits.
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 44,(short) 43);
		    	  break;
			        
		      case 44:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 44,(short) 11,(short) 45,(short) -99);
		    	  break; 
					
		      case 45:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 45);
		    	  break;
					
		      case 46:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 47,(short) 46);
		    	  break;
			        
		      case 47:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 47,(short) 48,(short) 49,(short) -99);
		    	  break; 
					
		      case 48:
		    	  // Three outcomes. If setting 2 is 1 and the cached label is non-empty, mainForm
		    	  // is shown and the state stays 48, so this runs again each tick. Otherwise an
		    	  // empty item list goes to 187, and anything else goes to 26; for example,
		    	  // setting 2 equal to 0 with three items leads to 26.
		    	  if(preferences.values[2]==1 && recordDb.cache.getLabel().length()>0){
		    		  display.setCurrent(formScreens.mainForm);    
		    		  break;
		    	  }
		    	  if(recordDb.cache.getItems().length<=0){
		    		  changeStateIf((short) 187,(short) 48);
		    		  break;
		    	  }
		    	  changeStateIf((short) 26,(short) 48);
		    	  break;
				
		      case 49:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 49);
		    	  break;
				
		      case 50:
		    	  // The index must lie within reminders; an out-of-range value throws, is caught
		    	  // below and leaves the state at 50, so the case is retried on each tick.
		    	  formScreens.showReminderText((String)formScreens.reminders.
		    			  elementAt(formScreens.index));  
		    	  display.setCurrent(formScreens.mainForm); 
		    	  changeStateIf((short) 36,(short) 50);
		    	  break;
	    	  
		      case 52:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 53,(short) 52);
		    	  break;
					
		      case 53:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 53,(short) 11,(short) 54,(short) -99);
		    	  break;
				
		      case 54:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 54);
		    	  break;
				
		      case 55:
		    	  display.setCurrent(reminderScreens.detailList);
		    	  changeStateIf((short) 56,(short) 55);
		    	  break;
				
		      case 57:
		    	  // Outside the reminder list, a session is started and state 58 routes result 4
		    	  // to 59 and result 5 to 240; inside it, the marked items are shown and the state
		    	  // goes straight to 59.
		    	  if(!reminderScreens.inReminderList) {
		    		  display.setCurrent(mainMenu);
		    		  advanceIf((short) 58,(short) 57);
		    		  break;
		    	  }
		    	  formScreens.showMarkedItems();
		    	  changeStateIf((short) 59,(short) 57);
		    	  break; 
				      
		      case 58:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 58,(short) 59,(short) 240,(short) -99);
		    	  break;
					
		      case 59:
		    	  // Shows the text box and idles in 156 until another thread moves on.
		    	  display.setCurrent(  formScreens.textBox); 
		    	  changeStateIf((short) 156,(short) 59);
		    	  break;
					
		      case 60:
		    	  formScreens.showSenderNameForm();
		    	  changeStateIf((short) 61,(short) 60);
		    	  break;
					
		      case 61:
		    	  display.setCurrent(formScreens.mainForm);
		    	  changeStateIf((short) 62,(short) 61);
		    	  break;
					
		      case 65:
		    	  formScreens.showRenameListForm();
		    	  changeStateIf((short) 66,(short) 65);
		    	  break;
					
		      case 66:
		    	  display.setCurrent(formScreens.settingsForm);
		    	  changeStateIf((short) 67,(short) 66);
		    	  break;
				
		      case 69:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 70,(short) 69);
		    	  break;
					
		      case 70:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 70,(short) 11,(short) 243,(short) -99);
		    	  break;
								
		      case 72:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(10),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 72);
		    	  break;
		        	
		      case 73:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(10),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 73);
		    	  break;
		        	 
		      case 74:
		    	  formScreens.showMessage(Localizer.getString(46),Localizer. getString(66));
		    	  changeStateIf((short) 75,(short) 74);
		    	  break;
					
		      case 76:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 77,(short) 76);
		    	  break;
					
		      case 77: 
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 77,(short) 78,(short) 244,(short) -99);
		    	  break;
				    	
		      case 78:
		    	  display.setCurrent(reminderScreens.detailList);
		    	  changeStateIf((short) 148,(short) 78);
		    	  break;
		        	
		      case 79:
		    	  // The alert returns to mainList, with idle state 12, or to reminderList, with
		    	  // idle state 28, depending on where the user came from.
		    	  if(!reminderScreens.inReminderList){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(65),reminderScreens.mainList); 
		    		  changeStateIf((short) 12,(short) 79);
		    		  break;
		    	  }
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(65),reminderScreens.reminderList); 
		    	  changeStateIf((short) 28,(short) 79);
		    	  break;
		        	
		      case 80:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(73),reminderScreens.reminderList); 
		    	  changeStateIf((short) 28,(short) 80);
		    	  break;
			     
		      case 81:
		    	  formScreens.showMessage(Localizer.getString(46),Localizer. getString(66));  
		    	  changeStateIf((short) 82,(short) 81);
		    	  break;
				
		      case 85:
		    	  formScreens.showAddItemForm();
		    	  changeStateIf((short) 86,(short) 85);
		    	  break;
					
		      case 86:
		    	  display.setCurrent(formScreens.settingsForm);
		    	  changeStateIf((short) 87,(short) 86);
		    	  break;
			    	
		      case 88:
		    	  formScreens.showRenameItemForm();
		    	  changeStateIf((short) 89,(short) 88);
		    	  break;
				
		      case 89:
		    	  display.setCurrent(formScreens.settingsForm); 
		    	  changeStateIf((short) 90,(short) 89);
		    	  break;
					
		      case 107:
		    	  formScreens.showMessage(Localizer.getString(13),Localizer. getString(66));
		    	  changeStateIf((short) 108,(short) 107);
		    	  break;
		        	
		      case 109:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 110,(short) 109);
		    	  break;
					
		      case 110:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 110,(short) 187,(short) 111,(short) -99);
		    	  break;
					
		      case 111:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.reminderList); 
		    	  changeStateIf((short) 28,(short) 111);
		    	  break;
					
		      case 112:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 113,(short) 112);
		    	  break;
					
		      case 113:
		    	  mainMenu.requestRepaint();
		    	  // Only result 4 leads anywhere, to 245; results 3 and 5 leave the state at 113,
		    	  // and it is polled again.
		    	  routeOnResult((short) 113,(short) 245,(short) -99,(short) -99);
		    	  break;
					
		      case 115:
		    	  display.setCurrent(mainMenu);
		    	  // Unlike the other pairs, this one jumps to 246 rather than 116, and 246 does
		    	  // the polling.
		    	  advanceIf((short) 246,(short) 115);
		    	  break;
		        	
		      case 118: {
		    	  byte[] lines = {27, 28, 29, 30, 31, 32};
		    	  formScreens.showHelp(lines);
		    	  changeStateIf((short) 119,(short) 118);
		    	  break;
		      }
		        	
		      case 120:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 121,(short) 120);
		    	  break;
	                
		      case 121: 
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 121,(short) 27,(short) 122,(short) -99);
		    	  break;
	       
		      case 122: 
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 122);
		    	  break;
	        	
		      case 123:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 124,(short) 123);
		    	  break;
		        	
		      case 124:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 124,(short) 26,(short) 125,(short) -99);
		    	  break;
		        
		      case 125:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 125);
		    	  break;
		        	
		      case 126:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 127,(short) 126);
		    	  break;
		        	
		      case 127:
		    	  // The list size is checked again on every tick while the session is pending; an
		    	  // empty list sends result 4 to 187, a non-empty one sends it to 27.
		    	  if(reminderScreens.reminderList.size()<1){
		    		  mainMenu.requestRepaint();
		    		  routeOnResult((short) 127,(short) 187,(short) 128,(short) -99);
		    		  break;
		    	  }
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 127,(short) 27,(short) 128,(short) -99);
		    	  break;
		        	
		      case 128:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 128);
		    	  break;
		        	
		      case 133:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 134,(short) 133);
		    	  break;
				      
		      case 134:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 134,(short) 27,(short) -99,(short) -99);
		    	  break;
			        
		      case 136: {
		    	  byte[] lines = {33};
		    	  formScreens.showHelp(lines);
		    	  changeStateIf((short) 137,(short) 136);
		    	  break;
		      }
		        	 
		      case 138:
		    	  // Moves on to 55, which shows detailList, so the send options are presumably
		    	  // filled into that list.
		    	  reminderScreens.showSendOptions();
		    	  changeStateIf((short) 55,(short) 138);
		    	  break;
		            
		      case 139:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(77));  
		    	  changeStateIf((short) 140,(short) 139);
		    	  break;
		        	 
		      case 141:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 142,(short) 141);
		    	  break;
		            	
		      case 142:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 142,(short) 11,(short) 143,(short) -99);
		    	  break;
		            	
		      case 143:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 143);
		    	  break;
		            	 
		      case 144:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 145,(short) 144);
		    	  break;
		            
		      case 145:
		    	  mainMenu.requestRepaint();
		    	  // Results 5 and 3 both lead to the same alert state, 147.
		    	  routeOnResult((short) 145,(short) 146,(short) 147,(short) 147);
		    	  break;
		            	
		      case 146:
		    	  showAlertOn(Localizer.getString(45),Localizer. getString(14),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 146);
		    	  break;
			            	
		      case 147:
		    	  showAlertOn(Localizer.getString(45),Localizer. getString(35),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 147);
		    	  break;
			            	
		      case 149:
		    	  // Copy targets are built for the entry selected in mainList before detailList is
		    	  // shown in state 150.
		    	  reminderScreens.showCopyTargets(reminderScreens.mainList.getSelectedIndex());
		    	  changeStateIf((short) 150,(short) 149);
		    	  break;
				            	
		      case 150:
		    	  display.setCurrent(reminderScreens.detailList);
		    	  changeStateIf((short) 151,(short) 150);
		    	  break;
							            
		      case 152:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 153,(short) 152);
		    	  break;
			                
		      case 153:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 153,(short) 154,(short) 155,(short) -99);
		    	  break;
			             
		      case 154: 
		    	  showAlertOn(Localizer.getString(45),Localizer. getString(14),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 154);
		    	  break;
			            	
		      case 155:
		    	  showAlertOn(Localizer.getString(45),Localizer. getString(35),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 155);
		    	  break;
			            	
		      case 157:
		    	  formScreens.showNumberForm();
		    	  changeStateIf((short) 158,(short) 157);
		    	  break;
			            	
		      case 158:
		    	  display.setCurrent(formScreens.settingsForm);
		    	  changeStateIf((short) 159,(short) 158);
		    	  break;
			            	
		      case 161:
		    	  mainMenu.requestRepaint();
		    	  // State 161 is reached from 223 through advanceIf; result 4 goes to 164, and
		    	  // results 5 and 3 both go to 163.
		    	  routeOnResult((short) 161,(short) 164,(short) 163,(short) 163);
		    	  break;
						        
		      case 163:
		    	  // The state moves on, to 159, only when the result is -4, the value the send
		    	  // methods publish on failure; any other result leaves the state at 163 with
		    	  // nothing shown.
		    	  if(commandThread.result==-4){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(64),formScreens.settingsForm);
		    		  changeStateIf((short) 159,(short) 163);
		    	  }
		    	  break;
					        
		      case 164:
		    	  if(reminderScreens.inReminderList){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(65),reminderScreens.reminderList);
		    		  changeStateIf((short) 28,(short) 164);
		    		  break;
		    	  }
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(65),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 164);
		    	  break;
			            	
		      case 169: {
		    	  // The name is trimmed and lower-cased before any check, so "Groceries " and
		    	  // "groceries" count as the same entry.
		    	  String name = formScreens.nameField.getString().trim().toLowerCase();
		    	  if(reminderScreens.hasMainItem(name)){
		    		  changeStateIf((short) 170,(short) 169);
		    		  break;
		    	  }
		    	  // A null reminderName means state 31 started a new list, which goes to the text
		    	  // editor; otherwise the name is replaced and the rename path, 236, follows.
		    	  if(reminderName==null){
		    		  reminderName=name;
		    		  changeStateIf((short) 33,(short) 169);
		    		  break;
		    	  }
		    	  reminderName=name;
		    	  changeStateIf((short) 236,(short) 169);
		    	  break;
		      }
	            	
		      case 170:
		    	  showAlertOn(Localizer.getString(63) ,Localizer. getString(40),formScreens.mainForm);
		    	  changeStateIf((short) 32,(short) 170);
		    	  break;
			        	
		      case 172:
		    	  showAlertOn(Localizer.getString(63) ,Localizer. getString(11),formScreens.mainForm);
		    	  changeStateIf((short) 32,(short) 172);
		    	  break;
			            	
		      case 174: {
		    	  boolean invalid = false;
		    	  // Only an exactly empty field counts as empty here. A field of spaces passes
		    	  // this check and is trimmed to an empty name for the duplicate check.
		    	  if(formScreens.textField.getString().equals("")){
		    		  invalid = true;
		    		  showAlertOn(Localizer.getString(63) ,Localizer. getString(11),formScreens.settingsForm);
		    		  // Errors return to 87, the idle state that follows the add-item form of
		    		  // state 85; valid input starts the session at 123.
		    		  changeStateIf((short) 87,(short) 174);
		    		  break;
		    	  }
		    	  if(reminderScreens.hasReminderName(formScreens.textField.getString().trim().toLowerCase())){
		    		  invalid = true;
		    		  showAlertOn(Localizer.getString(63) ,Localizer. getString(40),formScreens.settingsForm);
		    		  changeStateIf((short) 87,(short) 174);
		    		  break;
		    	  }
		    	  if(!invalid){
		    		  changeStateIf((short) 123,(short) 174);
		    	  }
		    	  break;
		      }
			            	
		      case 175: {
		    	  boolean invalid = false;
		    	  if(formScreens.textField.getString().equals("")){
		    		  invalid = true;
		    		  showAlertOn(Localizer.getString(63) ,Localizer. getString(11),formScreens.settingsForm);
		    		  changeStateIf((short) 90,(short) 175);
		    		  break;
		    	  }
		    	  // The selected index is passed along with the name, so the duplicate check knows
		    	  // which entry is being renamed; errors return to 90, valid input goes to 120.
		    	  if(reminderScreens.isDuplicateReminder( 
		    			  formScreens.textField.getString().trim().toLowerCase(),
		    			  reminderScreens.reminderList.getSelectedIndex())){
		    		  invalid = true;
		    		  showAlertOn(Localizer.getString(63) ,Localizer. getString(40),formScreens.settingsForm);
		    		  changeStateIf((short) 90,(short) 175);
		    		  break;
		    	  }
		    	  if(!invalid){
		    		  changeStateIf((short) 120,(short) 175);
		    	  }
		    	  break;
		      }
			            	
		      case 176: {
		    	  boolean invalid = false;
		    	  if(formScreens.textField.getString().equals("")){
		    		  invalid = true;
		    		  showAlertOn(Localizer.getString(63) ,Localizer. getString(11),formScreens.settingsForm);
		    		  changeStateIf((short) 67,(short) 176);
		    		  break;
		    	  }
		    	  // The same checks as state 175, but against mainList, returning to 67 on error
		    	  // and going on to 69 otherwise.
		    	  if(reminderScreens.isDuplicateMainItem(
		    			  formScreens.textField.getString().trim().toLowerCase(),
		    			  reminderScreens.mainList.getSelectedIndex())){
		    		  invalid = true;
		    		  showAlertOn(Localizer.getString(63) ,Localizer. getString(40),formScreens.settingsForm);
		    		  changeStateIf((short) 67,(short) 176);
		    		  break;
		    	  }
		    	  if(!invalid){
		    		  changeStateIf((short) 69,(short) 176);
		    	  }
		    	  break;
		      }
		        	
		      case 177:
		    	  showAlertOn(Localizer.getString(63) ,Localizer. getString(12),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 177);
		    	  break;
		        
		      case 178:
		    	  showAlertOn(Localizer.getString(63) ,Localizer. getString(12),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 178);
		    	  break;
		        	
		      case 179:
		    	  showAlertOn(Localizer.getString(63) ,Localizer.getString(12),formScreens.mainForm);
		    	  changeStateIf((short) 36,(short) 179);
		    	  break;
		        	
		      case 182:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 183,(short) 182);
		    	  break;
		        	
		      case 184: {
		    	  // The cached label is loaded into the text box before state 185 shows it.
		    	  String label = recordDb.cache.getLabel();
		    	  formScreens.showTextBox(label);
		    	  changeStateIf((short) 185,(short) 184);
		    	  break;
		      }
		        	
		      case 185:
		    	  display.setCurrent(formScreens.textBox);
		    	  changeStateIf((short) 186,(short) 185);
		    	  break;
		        	
		      case 187:
		    	  // The message title is the text of the entry selected in mainList.
		    	  formScreens.showMessage(reminderScreens.mainList.getString(reminderScreens.mainList.getSelectedIndex()),
		    			  Localizer. getString(34)); 
		    	  changeStateIf((short) 188,(short) 187);
		    	  break;
		        	
		      case 189:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 190,(short) 189);
		    	  break;
		        	
		      case 191:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 192,(short) 191);
		    	  break;
		        	
		      case 193:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 194,(short) 193);
		    	  break;
		        	
		      case 195: {
		    	  byte[] lines = {22, 23, 24, 25, 26};
		    	  formScreens.showHelp(lines);
		    	  changeStateIf((short) 196,(short) 195);
		    	  break;
		      }
		        	
		      case 197:
		    	  // The same empty-items test as the end of state 48, without the settings check.
		    	  if(recordDb.cache.getItems().length<=0){
		    		  changeStateIf((short) 187,(short) 197);
		    		  break;
		    	  }
		    	  changeStateIf((short) 26,(short) 197);
		    	  break;
		        	
		      case 198:
		    	  // Unlike 169, this path rejects an empty name first, going to 172; an existing
		    	  // name goes to 170, and a new one is stored and starts the session at 43.
		    	  if(formScreens.nameField.getString().equals("")){
		    		  changeStateIf((short) 172,(short) 198);
		    		  break;
		    	  }
		    	  if(reminderScreens.hasMainItem(formScreens.nameField.getString().trim().toLowerCase())){
		    		  changeStateIf((short) 170,(short) 198);
		    		  break;
		    	  }
		    	  reminderName=formScreens.nameField.getString().trim().toLowerCase();
		    	  changeStateIf((short) 43,(short) 198);
		    	  break;
		        	
		      case 199:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 200,(short) 199);
		    	  break;
		        	
		      case 201:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 202,(short) 201);
		    	  break;
		        	
		      case 204:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 205,(short) 204);
		    	  break;
		        	
		      case 206:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 207,(short) 206);
		    	  break;
		        	
		      case 208:
		    	  // Checks run in order: empty number, then an invalid number, both back to 159.
		    	  // Then the selected detailList row picks the path: row 0 goes to 215 or 224
		    	  // depending on inReminderList, and row 1 goes to 223. Any other row leaves the
		    	  // state at 208, and the checks repeat on the next tick.
		    	  if(formScreens.numberField.getString().equals("")){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(59),formScreens.settingsForm); 
		    		  changeStateIf((short) 159,(short) 208);
		    		  break;
		    	  }
		    	  if(!formScreens.isValidNumber()){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(61) ,formScreens.settingsForm);  
		    		  changeStateIf((short) 159,(short) 208);
		    		  break;
		    	  }
		    	  if(reminderScreens.detailList.getSelectedIndex()==0 && !reminderScreens.inReminderList){
		    		  changeStateIf((short) 215,(short) 208);
		    		  break;
		    	  }
		    	  if(reminderScreens.detailList.getSelectedIndex()==0 && reminderScreens.inReminderList){
		    		  changeStateIf((short) 224,(short) 208);
		    		  break;
		    	  }
		    	  if(reminderScreens.detailList.getSelectedIndex()==1){
		    		  changeStateIf((short) 223,(short) 208);
		    	  }
		    	  break;
		        	 
		      case 209:
		    	  formScreens.showAddItemForm();
		    	  changeStateIf((short) 210,(short) 209);
		    	  break;
		            	
		      case 210:
		    	  display.setCurrent(formScreens.settingsForm);
		    	  changeStateIf((short) 211,(short) 210);
		    	  break;
		            	
		      case 212:
		    	  formScreens.showMessage(Localizer.getString(63),Localizer. getString(81));
		    	  changeStateIf((short) 213,(short) 212);
		    	  break;
		            	
		      case 214:
		    	  // Only emptiness is checked here, not duplicates; valid text goes to the session
		    	  // at 123.
		    	  if(formScreens.textField.getString().equals("")){
		    		  showAlertOn(Localizer.getString(63) ,Localizer.getString(11),formScreens.settingsForm);
		    		  changeStateIf((short) 211,(short) 214);
		    		  break;
		    	  }
		    	  changeStateIf((short) 123,(short) 214);
		    	  break;
		            
		      case 215:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 216,(short) 215);
		    	  break;
		            	
		      case 216:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 216,(short) 217,(short) 218,(short) -99);
		    	  break;
		            	
		      case 217:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(65),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 217);
		    	  break;
		            	
		      case 218:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(64),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 218);
		    	  break;
		            	
		      case 223:
		    	  display.setCurrent(mainMenu);
		    	  // Starts the session and moves to 161, which does the polling.
		    	  advanceIf((short) 161,(short) 223);
		    	  break;
		            	
		      case 224:
		    	  display.setCurrent(mainMenu);
		    	  advanceIf((short) 225,(short) 224);
		    	  break;
		            	
		      case 225:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 225,(short) 226,(short) 227,(short) -99);
		    	  break;
		            	
		      case 226:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(65),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 226);
		    	  break;
		            	
		      case 227:
		    	  // The alert over reminderList appears only for result -4; in both cases the
		    	  // state returns to 28.
		    	  if(commandThread.getResult()==-4){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(64),reminderScreens.reminderList);
		    	  }
		    	  changeStateIf((short) 28,(short) 227);
		    	  break;
		            	
		      case 228:
		    	  display.setCurrent(mainMenu);
		    	  // The state skips from 228 to 230, where the session is polled.
		    	  advanceIf((short) 230,(short) 228);
		    	  break;
		            	
		      case 230:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 230,(short) 231,(short) 232,(short) -99);
		    	  break;
		            	
		      case 231:
		    	  // Result 4 leads here and simply goes back to 11, which shows the main list.
		    	  changeStateIf((short) 11,(short) 231);
		    	  break;
		            	
		      case 232:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 232);
		    	  break;
		            	
		      case 233:
		    	  // Reached after receiveData. Because setState marked the time on arrival, the
		    	  // wait inside showAlert lasts until about 2 s after the data came in, and this
		    	  // thread shows no other screen meanwhile.
		    	  showAlert(Localizer.getString(63),Localizer. getString(76));
		    	  changeStateIf((short) 235,(short) 233);
		    	  break;
		            	
		      case 234: {
		    	  if(formScreens.textField.getString().equals("")){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(11),formScreens.mainForm);
		    		  changeStateIf((short) 41,(short) 234);
		    		  break;
		    	  }
		    	  // The index field holds a zero-based entry number, and the stored list is offset
		    	  // by one. For example, an entered 2 updates element 3.
		    	  // The value comes from the index field as typed, trimmed before parsing. A number that
		    	  // is not one, or points past the list, gets the invalid number alert.
		    	  try {
		    	  int position = Integer.parseInt(formScreens.valueField.getString().trim()) + 1;
		    	  formScreens.reminders.setElementAt(formScreens.textField.getString().trim().toLowerCase(), position);
		    	  } catch (RuntimeException notAnItem) {
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(88),formScreens.mainForm);
		    		  changeStateIf((short) 41,(short) 234);
		    		  break;
		    	  }
		    	  // Reached only when parsing and setElementAt both succeed; the state then moves
		    	  // to 35.
		    	  formScreens.showReminderText(lastNumber);
		    	  changeStateIf((short) 35,(short) 234);
		    	  break;
		      }
		            	
		      case 235:
		    	  // With 53 or more entries in mainList, the alert state 238 follows; otherwise a
		    	  // session starts at 228.
		    	  if(reminderScreens.mainList.size()>=53){
		    		  changeStateIf((short) 238,(short) 235);
		    		  break;
		    	  }
		    	  changeStateIf((short) 228,(short) 235);
		    	  break;
		            	
		      case 236:
		    	  // The rename path: the text editor opens on reminderId and idles in 34.
		    	  formScreens.showTextEdit(reminderId,Localizer.getString(6),Localizer.getString(1));
		    	  changeStateIf((short) 34,(short) 236);
		    	  break;
		            	
		      case 237:
		    	  formScreens.showFieldEdit(reminderName,Localizer.getString(39),Localizer.getString(82));
		    	  changeStateIf((short) 32,(short) 237);
		    	  break;
		            	
		      case 238:
		    	  showAlertOn(Localizer.getString(63) ,Localizer. getString(12),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 238);
		    	  break;
		            	
		      case 240:
		    	  if(reminderScreens.inReminderList){
		    		  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.detailList);
		    		  changeStateIf((short) 56,(short) 240);
		    		  break;
		    	  }
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.detailList);
		    	  changeStateIf((short) 56,(short) 240);
		    	  break;
		            	
		      case 241:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 241);
		    	  break;
		            	
		      case 242:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.settingsList);
		    	  changeStateIf((short) 14,(short) 242);
		    	  break;
		            	
		      case 243:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 243);
		    	  break;
		            	
		      case 244:
		    	  showAlertOn(Localizer.getString(63),Localizer. getString(83),reminderScreens.mainList);
		    	  changeStateIf((short) 12,(short) 244);
		    	  break;
		            	
		      case 245:
		    	  display.setCurrent(reminderScreens.reminderList);
		    	  changeStateIf((short) 28,(short) 245);
		    	  break;
		            	
		      case 246:
		    	  mainMenu.requestRepaint();
		    	  routeOnResult((short) 246,(short) 245,(short) -99,(short) -99);
		    	  break;
		            	
		      default:
		    	  break;
		        }
		      } catch (RuntimeException stateFailed) {
		    	  // A failed state is reported and the loop goes on with the next tick.
		    	  stateFailed.printStackTrace();
		      }
       // The sleep runs after every tick, including one whose case threw, so the loop polls at a
       // steady rate.
       Thread.sleep(sleepInterval);
		}  
		    
	         // After the loop ends, one more tryBegin is issued and run waits for commandThread to
	         // terminate before returning.
	         commandThread.tryBegin(); 
	          commandThread.join();
 
} catch (Exception e) {
	e.printStackTrace();
}
}
	
	 /**
	  * Called on every state change, so all timing is relative to the latest transition.
	  */
	 public static void markTime(){
		  
		startTime = System.currentTimeMillis();
	  }
	
	  public static long elapsedSinceMark(){
		  
	     return System.currentTimeMillis() - startTime;
	}
	  
	 /**
	  * Compare-and-set on the shared state. It moves to newState only if the state still equals
	  * expectedState, and returns false otherwise. This stops a transition from overwriting a
	  * state that another thread set in the meantime, for example receiveData moving to 233. It is
	  * synchronized on the class, together with setState and advanceIf.
	  */
	 static synchronized boolean changeStateIf(short newState,short expectedState){
		  
		                    if(expectedState==state){
		  
		                    	state=newState;
		                    	// A failed compare leaves both the state and the time mark
		                    	// untouched.
		                    	markTime();
		                    	return true;
		                    }
		 return false;
	  }
	  
	 /**
	  * Writes the state without a compare, so it overrides whatever state the loop was in;
	  * receiveData uses this.
	  */
	 static synchronized void setState(short newState){
		  
		                	state=newState;
		                	markTime();
	                    
		    }
	   

	 /**
	  * Moves on only if the state still matches and commandThread.tryBegin() succeeds. If tryBegin
	  * fails, the state is unchanged, so the same case runs again on the next tick and retries.
	  */
	 public static synchronized boolean advanceIf(short newState,short expectedState){
			  
		// On a mismatch, false is returned without calling tryBegin, so no session starts for a
		// state that has already moved on.
		if(expectedState==state)
		if(commandThread.tryBegin()){
		   // The lock on the class is re-entrant and is already held, so the state cannot change
		   // between the check above and this call, and the transition succeeds.
		   changeStateIf(newState,expectedState);
		   return true;
		}
		
		return false;
	 }

	 // moves on according to the session result; -99 means no transition for that result
	 public static void routeOnResult(short currentState, short proc_result,
			 short error_result,short network_result){
		  
		byte currentResult;
		
		// endRun is called on each poll. Negative values and any result other than 4, 5 or 3 leave
		// the state as it is, so the calling case runs again on the next tick.
		currentResult=commandThread.endRun();
		
		if(currentResult>-1){
		
		// Result 4 is not checked against -99. For example, routeOnResult(44, 11, 45, -99) goes to
		// 11 on 4 and to 45 on 5, and stays at 44 on 3.
		if(currentResult== 4)
			changeStateIf(proc_result,currentState);
		else
		if((currentResult ==5) && error_result!=-99)
			changeStateIf(error_result,currentState);
	
		else
		if((currentResult ==3) && network_result!=-99)
			changeStateIf(network_result,currentState);	
		}
		
	}
	  

	/**
	 * Shows the shared alert with whatever timeout it last had, which is 3000 ms once showAlertOn
	 * has run. It then spins until 2000 ms have passed since the last state change, blocking the
	 * calling thread, and it returns at once if that mark is already older.
	 */
	public void showAlert(String title, String text) {
	    alert.setString(text);
	    alert.setTitle(title);
	   
	    // With no next screen given, MIDP returns to the screen that was current before the alert.
	    display.setCurrent(alert);
		
		while(elapsedSinceMark()< 2000) ;
   
	}	
	
	/**
	 * Returns at once, so the state loop keeps running while the alert is on screen.
	 */
	public void showAlertOn(String title, String text, Displayable next){
	       
		alert.setString(text);
		alert.setTitle( title  );
		// The alert stays for 3000 ms and then the display switches to next.
		alert.setTimeout(3000);
	    display.setCurrent(alert,next);
	}
	
	
	/**
	 * The reminder is encoded from the selected main entry, the cache's label and items, and the
	 * text field. Any failure in encoding, opening the connection or sending publishes -4, which
	 * states 163 and 227 test.
	 */
	public void sendReminder(){  
		
	        // The field is cleared first, so if encoding fails it stays null rather than pointing
	        // at the listening connection.
	        connection=null;   
		    
            // The name and the trimmed text are joined with no separator; for example "shopping"
            // and "milk" become "shoppingmilk".
            String name = reminderScreens.mainList.getString(reminderScreens.mainList.getSelectedIndex());
			String label = recordDb.cache.getLabel();
			// The count is taken from the same items array that is passed below.
			int count = recordDb.cache.getItems().length;
			
			String items[] =recordDb.cache. getItems();
			
			byte[] reminder ;
			
			try {
				reminder = recordDb.encodeRecord(name + formScreens.textField.getString().trim(), label, count, items);
	    
	        // The number is trimmed and placed between "SMS:" and the port.
	        connection = new Connection("SMS:" + 
	        				formScreens.numberField.getString().trim() + ":"+port);
	        connection.setListener( this );
	        
				try {
					connection.send(reminder);
					
				} catch (Exception e1) {
					commandThread.publishResult(-4);
				}
			    
				} catch (Exception e1) {
					commandThread.publishResult(-4);
				} 	          
}
	
	
	/**
	 * Like sendReminder, but the items and their count come from the marked entries in
	 * reminderScreens, and the label is empty. The field is not cleared first, so a failed
	 * encoding leaves the previous connection in place.
	 */
	public void sendStoredReminder(){
	       
		   int count = reminderScreens.countSelected();
			
			String items[] =reminderScreens.getSelectedPairs();
			String label ="" ;
			byte[] reminder ;
		try {
			reminder = recordDb.encodeRecord(reminderScreens.mainList.
									getString(reminderScreens.mainList.getSelectedIndex())
									+ formScreens.textField.getString().trim()
									,label, count, items);
	    
	        connection = new Connection("SMS:" +
	        		    formScreens.numberField.getString().trim() + ":"+port); 
	        connection.setListener( this );
	        
	        try {
				connection.send(reminder);
				
			} catch (Exception e1) {
				
				commandThread.publishResult(-4);
			}

		
		} catch (Exception e1) {
			commandThread.publishResult(-4);
		} 	          
}
	
	 /**
	  * Called through ConnectionListener on the connection's own thread. The payload is kept, and
	  * the state is forced to 233 whatever it was, so the loop shows the arrival alert on its next
	  * tick.
	  */
	 public void receiveData(byte[] data) { 
		 
	 		    this.receivedData=data;
	 		    setState((short) 233);
	 
	 }
			
	 /**
	  * Sends the text box contents as a plain SMS to the number field, which is not trimmed here
	  * as it is in the other send methods. Both declared failure types publish -4.
	  */
	 public void sendDirectSms() {
		 
		 String sms = formScreens.textBox.getString();
	     
	     String number = formScreens.numberField.getString();
	     
	     try { 
	       SMS.send(number, sms );
	       
	    } catch (IOException ex) {
	    	
	    	 commandThread.publishResult(-4);
	     
	    } catch (NotAllowedException ex) {
	    	commandThread.publishResult(-4);
	    }
	 }
}
