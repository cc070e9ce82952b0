package com.velrerix.seabattle;

import com.siemens.mp.game.Light;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.MediaException;
import com.siemens.mp.media.Player;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class SeaBattleMidlet extends MIDlet implements CommandListener {

	/* some flags */

	public static boolean exitingApp = false;

	public static boolean musicOn = false;

	public static boolean effectsOn = false;

	public static boolean canGoBack = false;

	/* menu item texts */

	protected static final String[] mainMenuItems = new String[5];

	protected static final String[] levelItems = new String[3];

	protected static final String[] settingsItems = new String[3];

	/* ---- buttons or commands ---- */
	protected Command exitCommand = null;

	protected Command backCommand = null;

	protected Command helpCommand = null;

	private Command yesCommand = null;

	private Command noCommand = null;

	private Command okCommand = null;

	BattleCanvas board = null;

	Image logo = null;

	/* ---- display and screens ---- */
	public static List mainMenu = null;

	private List levelMenu = null;

	public List settingsList = null;

	Form infoForm = null;

	protected Display display = null;

	public Displayable previousScreen = null;

	/* States: 1 = splash, 2 = game */

	private byte gameState = 1;

	/* records managment */

	protected RecordStore recordStore = null;

	/* players definition */
	private Player themePlayer = null;

	private Player boomPlayer = null;

	private Player splashPlayer = null;

	private Player losePlayer = null;

	private Player winPlayer = null;

	/* about description */

	String appVersion = null;

	/* font for the application */

	Font font = null;

	/** Creates a new instance of SeaBattleMidlet */
	public SeaBattleMidlet() {
		new LanguageStrings();
		initMenus();
		try {

			gameState = 1; // set splash state for the application
			display = Display.getDisplay(this);
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
					Font.SIZE_SMALL);
			/* build and append up the main menu */
			mainMenu = new List(LanguageStrings
					.getString(16), Choice.IMPLICIT,
					mainMenuItems, null);
			mainMenu.addCommand(exitCommand);
			mainMenu.setCommandListener(this);

			/* build and append the settings list */

			settingsList = new List(LanguageStrings
					.getString(1),
					Choice.MULTIPLE, settingsItems, null);
			settingsList.addCommand(this.okCommand);
			settingsList.setCommandListener(this);

			levelMenu = new List(LanguageStrings
					.getString(12),
					Choice.IMPLICIT, levelItems, null);
			levelMenu.addCommand(this.backCommand);
			levelMenu.setSelectedIndex(0, true);
			levelMenu.setCommandListener(this);

			infoForm = new Form("");
			this.clearCommands();

			infoForm.setCommandListener(this);

		} catch (SecurityException se) {

		} catch (Exception e) {
		}

	}

	/**
	 * in this method we could know the command which is pressed and we could
	 * make the appropriate actions
	 * 
	 * @param c
	 *            The command which is pressed
	 * @param dm
	 *            the displayable from which the command came
	 */
	public void commandAction(Command c, Displayable dm) {
		try {
			if (c == this.exitCommand || c == this.backCommand) {
				if (dm == mainMenu) {
					previousScreen = mainMenu;
					exitingApp = true; // the question is whether to exit the application
					showGameMenu();
				} else if (dm == this.levelMenu) {
					display.setCurrent(mainMenu);
				} else if (dm == this.infoForm) {
					display.setCurrent(previousScreen);
				}

			} else if (c == this.okCommand && dm == this.settingsList) {

				display.setCurrent(previousScreen);
			}

			else if (c == this.okCommand && dm == this.infoForm) {

				infoForm.setTitle(" ");

				display.setCurrent(previousScreen);

			}

			else if (c == List.SELECT_COMMAND && dm == mainMenu) {

				int index = mainMenu.getSelectedIndex();

				if (index == 0) {
					previousScreen = mainMenu;
					display.setCurrent(levelMenu);

				} else if (index == 1) {

					previousScreen = mainMenu;

					display.setCurrent(settingsList);
				} else if (index == 2) {

					previousScreen = mainMenu;

					while (infoForm.size() > 0) {

						infoForm.delete(infoForm.size() - 1);

					}
					// Clear commands
					this.clearCommands();
					// set title
					infoForm.setTitle(LanguageStrings
							.getString(24));
					// set body
					infoForm.append(LanguageStrings
							.getString(25)
							+ "\n\n"
							+ LanguageStrings
									.getString(43)
							+ "\n\n"
							+ LanguageStrings
									.getString(44)
							+ "\n"
							+ LanguageStrings
									.getString(45)
							+ "\n\n"
							+ LanguageStrings
									.getString(41)
							+ "\n"
							+ LanguageStrings
									.getString(42));
					infoForm.addCommand(this.okCommand);

					display.setCurrent(infoForm);

				}
				else if (index == 3) {

					previousScreen = mainMenu;

					showAbout();

				} else if (index == 4) {
					exitingApp = true;

					previousScreen = mainMenu;
					showGameMenu();

				}
			} else if (c == List.SELECT_COMMAND && dm == this.levelMenu) {
				BattleCanvas.rankImage = null;

				if (levelMenu.getSelectedIndex() == 0) {

					AiPlayer.level = '\u0001';

				}
				if (levelMenu.getSelectedIndex() == 1) {

					AiPlayer.level = '\u0002';

				}
				if (levelMenu.getSelectedIndex() == 2) {
					AiPlayer.level = '\u0003';

				}
				gameState = 2; // change to game state

				startGame();

			}

			if (c == this.exitCommand && dm == this.settingsList) {
				try {
					saveSettings();
				} catch (Exception e) {
				}
				display.setCurrent(previousScreen);

			}

			if (c == this.okCommand && dm == this.settingsList) {

				try {
					saveSettings();
				} catch (Exception e) {
				}
				display.setCurrent(previousScreen);

			}

			else if (c == yesCommand && dm == infoForm) {

				if (exitingApp) {

					exitApp();
				} else {

					newGame();

					display.setCurrent(mainMenu);
				}
			} else if (c == noCommand && dm == infoForm) {

				display.setCurrent(previousScreen);

			}

		} catch (Exception ex) {

		}

	}

	/** creates the commands and fills the menu item texts */
	public void initMenus() {
		this.exitCommand = new Command(LanguageStrings
				.getString(23), Command.BACK, 3);
		this.backCommand = new Command(LanguageStrings
				.getString(18), Command.BACK, 3);
		this.helpCommand = new Command(LanguageStrings
				.getString(2), Command.HELP, 1);

		this.noCommand = new Command(LanguageStrings
				.getString(21), Command.BACK, 2);

		this.yesCommand = new Command(LanguageStrings
				.getString(20), Command.OK, 1);

		this.okCommand = new Command(LanguageStrings
				.getString(19), Command.BACK, 2);

		/* main menu items */

		mainMenuItems[0] = LanguageStrings.getString(0);

		mainMenuItems[1] = LanguageStrings.getString(1);

		mainMenuItems[2] = LanguageStrings.getString(2);

		mainMenuItems[3] = LanguageStrings.getString(3);

		mainMenuItems[4] = LanguageStrings.getString(23);

		/* levels list menu */
		levelItems[0] = LanguageStrings.getString(4);

		levelItems[1] = LanguageStrings.getString(5);

		levelItems[2] = LanguageStrings.getString(6);
		/* settings list: music, light, sound */
		settingsItems[0] = LanguageStrings
				.getString(7);

		settingsItems[1] = LanguageStrings
				.getString(8);

		settingsItems[2] = LanguageStrings
				.getString(9);

	}

	/**
	 * opens the settings record store, creates or loads the settings and
	 * starts the theme music when music is on
	 */

	protected void initSettingsStore() {

		try {
			recordStore = RecordStore.openRecordStore("Sea", true);

		} catch (Exception e) {
		}
		try {
			if (recordStore.getNumRecords() == 0)
				saveDefaults();
			else
				loadSettings();

			if (musicOn)

				playTheme();
		} catch (Exception e) {

		}
	}

	/* this method is used to turn on or turn off the backlight */
	protected void setLight(boolean onOff) {

		if (onOff == false)
			Light.setLightOff();
		else
			Light.setLightOn();

	}

	/**
	 * This method saves the default program settings
	 * 
	 * @throws Exception
	 */
	public void saveDefaults() throws Exception {
		boolean flags[] = new boolean[settingsList.size()];
		flags[0] = true;
		flags[1] = true;
		flags[2] = true;
		byte rec[] = new byte[3];
		rec[0] = 1;
		rec[1] = 1;
		rec[2] = 1;
		if (flags[0])
			musicOn = true;
		if (flags[2])
			effectsOn = true;
		setLight(flags[1]);
		settingsList.setSelectedFlags(flags);
		recordStore.addRecord(rec, 0, rec.length);

	}

	/**
	 * This method loads settings from RMS and initializes game vars
	 * 
	 * @throws Exception
	 */
	public void loadSettings() throws Exception {
		boolean flags[] = new boolean[settingsList.size()];
		byte rec[] = new byte[3];
		recordStore.getRecord(1, rec, 0);
		if (rec[0] == 1) {
			musicOn = true;
			flags[0] = true;
		} else {
			musicOn = false;
			flags[0] = false;
		}
		if (rec[1] == 1)
			flags[1] = true;
		else
			flags[1] = false;
		if (rec[2] == 1) {
			effectsOn = true;
			flags[2] = true;
		} else {
			effectsOn = false;
			flags[2] = false;
		}

		setLight(flags[1]);
		settingsList.setSelectedFlags(flags);

	}

	/**
	 * This method saves updated game settings into the RMS
	 * 
	 * @throws Exception
	 */
	public void saveSettings() throws Exception {
		byte rec[] = new byte[3];
		boolean flags[] = new boolean[settingsList.size()];
		settingsList.getSelectedFlags(flags);
		if (flags[0]) {
			/* turn on music */
			musicOn = true;
			rec[0] = 1;

		} else {/* turn off music */
			musicOn = false;
			rec[0] = 0;
			stopSounds(); // if the music is off then turn off all sounds

		}
		if (flags[1]) {
			rec[1] = 1;
		} else {
			rec[1] = 0;

		}
		if (flags[2]) {
			effectsOn = true;
			rec[2] = 1;

		} else {
			effectsOn = false;
			rec[2] = 0;

		}

		setLight(flags[1]);
		recordStore.setRecord(1, rec, 0, rec.length);

	}

	/* -------methods for our MIDP player */

	public void playTheme() throws MediaException {

		try {
			if (themePlayer == null)
				themePlayer = Manager
						.createPlayer("/res/audio/theme.mid");

			themePlayer.start();
		} catch (Exception ex) {
		}

	}

	public void playSplash() throws MediaException {
		try {

			if (splashPlayer == null)
				splashPlayer = Manager.createPlayer("/res/audio/splash.mid");

			splashPlayer.start();

			Thread.sleep(600L);
			splashPlayer.close();
			splashPlayer = null;
		} catch (Exception e) {

		}
	}

	public void playBoom() throws MediaException {
		try {
			if (boomPlayer == null)
				boomPlayer = Manager.createPlayer("/res/audio/boom.mid");

			boomPlayer.start();
			Thread.sleep(600L);
			boomPlayer.close();
			boomPlayer = null;
		} catch (Exception e) {

		}

	}

	public void playLosing() throws Exception {

		try {

			if (losePlayer == null)
				losePlayer = Manager
						.createPlayer("/res/audio/losing.mid");

			losePlayer.start();
		} catch (Exception e) {

		}
	}

	public void playWinning() throws Exception {
		try {
			if (winPlayer == null)
				winPlayer = Manager.createPlayer("/res/audio/winning.mid");
			winPlayer.start();
		} catch (Exception e) {

		}
	}

	public void stopSounds() {
		try {

			themePlayer.close();
			themePlayer = null;
			boomPlayer.close();
			splashPlayer.close();
		} catch (Exception e) {

		}
	}

	/** shows about key */
	protected void showAbout() {

		while (infoForm.size() > 0) {

			infoForm.delete(infoForm.size() - 1);

		}

		appVersion = this.getAppProperty("MIDlet-Version");

		infoForm.setTitle(LanguageStrings.getString(3));
		infoForm.append("\n");
		StringItem copyRight = new StringItem("", "    Copyright2005\n");
		infoForm.append(copyRight);

		StringItem year = new StringItem("",
				"        Northwind                     and                  Acme Games.");
		infoForm.append(year);

		StringItem developedBy = new StringItem("", "     Developed by");
		infoForm.append(developedBy);

		developedBy = new StringItem("", "Acme Games(P)Ltd.");
		infoForm.append(developedBy);

		developedBy = new StringItem("", "www.acmegames.          example");
		infoForm.append(developedBy);
		StringItem version = new StringItem("", "    version " + appVersion
				+ "\n");
		infoForm.append(version);

		StringItem disclamer = new StringItem(
				"",
				"Northwind AG and Acme Games (P) Ltd do not bear any responsibility whatsoever for any incorrect data in this application.");

		this.clearCommands();

		infoForm.addCommand(okCommand);

		display.setCurrent(infoForm);

	}

	/** removes all commands from the info form */
	public void clearCommands() {

		infoForm.removeCommand(okCommand);
		infoForm.removeCommand(this.exitCommand);
		infoForm.removeCommand(this.yesCommand);
		infoForm.removeCommand(this.noCommand);

	}

	public boolean handleKey(int i) { // handle keys for all game areas

		if (gameState == 2) { // game state
			if (i == -4) {

				return true;
			} else if (i == -12) {

				exitingApp = false;
				showGameMenu();
				return true;

			}
		} else if (gameState == 1) { // splash state

			if (i == -4 && canGoBack) {

				display.setCurrent(mainMenu);
				return true;

			}

		}

		return false;

	}

	/* Method to show the game menu */

	public void showGameMenu() {
		this.clearCommands();
		while (infoForm.size() > 0) {

			infoForm.delete(infoForm.size() - 1);

		}
		infoForm.setTitle(LanguageStrings.getString(23));
		if (exitingApp) {
			StringItem bodyString = new StringItem(null, LanguageStrings
					.getString(14));

			infoForm.append(bodyString);

		}

		else {
			StringItem bodyString = new StringItem(null, LanguageStrings
					.getString(15));

			infoForm.append(BattleCanvas.rankImage);
			infoForm.append(bodyString);

		}

		infoForm.addCommand(this.yesCommand);
		infoForm.addCommand(this.noCommand);

		display.setCurrent(infoForm);

	}

	/* abstract methods for the midlet class */

	public abstract void startGame();

	public abstract void newGame();

	public abstract void exitApp();

}
