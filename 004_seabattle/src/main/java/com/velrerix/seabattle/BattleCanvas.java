/*
 * Runs the sea battle game screen: the splash logos, the ship placement phase and the turn-based
 * battle against the computer, plus the menus and message forms reached from it. keyPressed stores
 * the key and sets threadState to a request. The thread started in the constructor (run) picks up
 * that request, calls handlePlacementKey or handleBattleKey, and repaints through setState. paint
 * chooses what to draw from the state byte: placement views come from BoardSetup.playerShips, and
 * battle views from BoardSetup.playerGrid and computerGrid. Game progress is shared through static
 * flags here and in BoardSetup, SeaBattle and AiPlayer; a player's miss hands control to
 * resolveShot, which plays the CPU turn on the game thread while keys are blocked.
 */
package com.velrerix.seabattle;

import com.siemens.mp.game.Vibrator;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

public class BattleCanvas extends Canvas implements Runnable, CommandListener {

	//this is the screen where the game takes place
	//everything shown here will be on the canvas
	//any menu or popup will be implemented using forms


	// AVAILABLE SHIPS
	boolean ship1Available = true, ship2Available = true, ship3Available = true, ship4Available = true;

	// MARKER
	private static boolean playerTurnReady = false;
	/**
	 * Turn flags read by key 3 in battle. enableFiring (called from paintBattleScreen) sets
	 * playerTurnReady, and disableFiring (called from paintBattle) sets cpuTurnReady, so key 3
	 * always picks the other view. After state 8 is painted, cpuTurnReady holds and key 3 selects
	 * state 7; after state 7 is painted, playerTurnReady holds and key 3 selects state 8.
	 */
	private static boolean cpuTurnReady = false;

	// IS THE SCREEN IS BEING DISPLAYED WHEN THEY ARE CHECKED; volatile, as the game thread polls
	// it while other threads set it
	public static volatile boolean isShown = false;

	// FLAG WHETHER THE GAME ENDED OR NOT
	public static boolean gameEnded = false;

	// MARKER TO INDICATE PLACEMENT OR BATTLE
	public static boolean battleMode = false;

	// MARKER TO INDICATE THAT THE CPU HAS THE TURN
	public static boolean shotHit = false;

	// FLAG TO RETURN TO THE SHIP MENU
	public static boolean readyToPlace = true;

	// FLAG WHETHER A SHIP IS PLACED
	public static boolean shipPlaced = false;

	// FLAG TO START THE BATTLE ONCE ALL SHIPS ARE PLACED
	public static boolean startBattle = false;

	/**
	 * Cleared at the start of paint and set again at its end. setState repaints only while this is
	 * true, so the setState(6) that paintShipMenu issues during a paint only records the state
	 * instead of starting a nested repaint.
	 */
	public static boolean idle = true;

	/**
	 * Set when key -12 hands the canvas to the midlet, and cleared each time state 8 has been
	 * drawn.
	 */
	private static boolean fireRequested = false;

	/**
	 * Values for threadState. run has a case for 1 (stateStart) but none for 0, so an idle pass
	 * does nothing except the periodic repaint. While threadState is 1, keyPressed skips the busy
	 * filter, the popup menu and the -12 hand-over.
	 */
	private final byte stateIdle = 0;
	private final byte stateStart = 1;

	/**
	 * Starts at 99, which no paint case matches, so until a game state is set paint shows the back
	 * buffer that the logo methods draw into. setState treats 100 as a repaint-only request and
	 * never stores it here.
	 */
	private byte state = 99;
	private byte previousState = 99;

	/**
	 * Counts down from 10 each time a hit on the computer grid makes cpuPlayer.markSunkShip(0)
	 * return true. At 0, handleBattleKey calls showGameOver(1), the winning branch; the banner
	 * prints it at playerCountX.
	 */
	private byte playerCellsLeft = 10;

	// VOLATILE DRAWING COORDINATES
	private final byte cpuTitleX = 48;
	private final byte topIconY = 5;
	private final byte turnIconX = 88;
	private final byte bannerY = 5;
	/**
	 * x of the two-digit counter drawn by drawCpuShipCount; playerCountX below is the x that
	 * drawUserShipCount uses, and both counters are drawn at y 0.
	 */
	private final byte cpuCountX = 68;
	private final byte countY = 5;
	private final byte playerCountX = 108;
	private final byte labelY = 5;

	// FLAGS TO INDICATE STATES
	public static byte[] shipCounts = new byte[6];
	/**
	 * Work request for run: keyPressed sets 5 during placement and 6 in battle. run resets it to
	 * stateIdle before calling the handler, so a key pressed while a handler is still running
	 * leaves a new request for the next pass instead of being erased.
	 */
	private byte threadState = 1;
	/**
	 * Ship type 1 to 4, which is also the ship's length in cells. The cursor limits and drawCursor
	 * size a ship by it, so a horizontal type 3 spans three columns and gets a 37-pixel-wide
	 * outline. paintShipMenu sets it as menuCursorY / 13.
	 */
	private byte selectedShipType = 1;
	/**
	 * 0 is horizontal, 1 vertical. It is reset to 0 after each placement, so the next ship starts
	 * horizontal, matching state 6, which always draws the new ship horizontally.
	 */
	private byte orientation = 0;
	/**
	 * Number of rows of BoardSetup.playerShips filled so far, and so the index of the next row to
	 * write. It is static and cleared by resetGame, and reaching 10 ends placement in
	 * handlePlacementKey.
	 */
	private static byte placedShipCount = 0;
	/**
	 * Grid cursor shared by placement and battle. The grid has 9 rows (0-8) and 10 columns (0-9),
	 * as the loops in paintBattle show, and 3,4 is the starting cell. At the end of placement it
	 * is parked at -3,-3, and run puts it back to 3,4 before the first battle screen.
	 */
	public static byte cursorRow = 3;
	public static byte cursorCol = 4;

	private short screenWidth = 0;
	private short screenHeight = 0;
	private int gridSize = 10;

	// POSITION OF THE MENU POINTER FOR PLACING SHIPS
	private int menuOffset = 0, menuCursorY = 13, menuCursorHeight = 12;

	// INPUT KEY
	private int lastKey;

	// PLACEMENT AND BATTLE MODE CELL GRAPHICS
	private Image gridImage = null;
	private Image pointerImage = null;
	private Image missImage = null;
	private Image boomImage = null;
	private Image ship1Image = null;
	private Image ship2Image = null;
	private Image ship3Image = null;
	private Image ship4Image = null;
	private Image ship1DamagedImage = null;
	private Image ship2DamagedImage = null;
	private Image ship3DamagedImage = null;
	private Image ship4DamagedImage = null;
	private Image ship1VerticalImage = null;
	private Image ship2VerticalImage = null;
	private Image ship3VerticalImage = null;
	private Image ship4VerticalImage = null;
	private Image ship1DamagedVerticalImage = null;
	private Image ship2DamagedVerticalImage = null;
	private Image ship3DamagedVerticalImage = null;
	private Image ship4DamagedVerticalImage = null;

	// CAPTAIN/COMMODORE/ADMIRAL RANK ICON
	public static Image rankImage = null;

	// GAME MODE BANNER GRAPHICS
	private Image triangleImage = null;
	private Image bannerImage = null;
	private Image userTurnImage = null;
	private Image cpuTurnImage = null;
	private Image offImage = null;
	/**
	 * Loaded by LoadingThread and set to null once showCompanyLogo has drawn it into the back
	 * buffer; appLogoImage and vendorLogoImage follow the same pattern with their own show
	 * methods.
	 */
	Image companyLogoImage = null;
	Image appLogoImage = null;
	Image vendorLogoImage = null;


	// MAIN GAME MENU OBJECT
	public static List mainMenu = null;

	// COMMAND OBJECTS
	private Command quitCommand = new Command(LanguageStrings.getString(21),
			Command.BACK, 3);
	/**
	 * Several commands share a label: quit, resume, return and decline all use string 21, and
	 * exit, newGame, restart and confirm all use string 20. commandAction tells them apart only by
	 * object identity, so each must stay a separate instance.
	 */
	private Command resumeCommand = new Command(LanguageStrings.getString(21),
			Command.BACK, 2);
	private Command cancelCommand = new Command(LanguageStrings.getString(18),
			Command.BACK, 3);
	private Command menuCommand = new Command(LanguageStrings.getString(19),
			Command.BACK, 2);
	private Command backToMenuCommand = new Command(
			LanguageStrings.getString(19), Command.BACK, 2);
	private Command exitCommand = new Command(LanguageStrings.getString(20),
			Command.OK, 1);
	private Command newGameCommand = new Command(LanguageStrings.getString(20),
			Command.OK, 1);
	private Command restartCommand = new Command(LanguageStrings.getString(20),
			Command.OK, 1);
	private Command returnCommand = new Command(LanguageStrings.getString(21),
			Command.BACK, 3);
	private Command confirmCommand = new Command(LanguageStrings.getString(20),
			Command.OK, 1);
	private Command declineCommand = new Command(LanguageStrings.getString(21),
			Command.BACK, 3);

	/**
	 * One form reused for every message and question. Each use empties its items and, through
	 * clearCommands, its commands before new ones are added, so commands from an earlier message
	 * do not carry over.
	 */
	public Form messageForm;

	/**
	 * Rebuilt by keyPressed and populateInGameMenu with a layout that depends on the game phase.
	 * The index switches in commandAction rely on the exact item order each layout appends.
	 */
	public static List inGameMenu = null;

	/**
	 * run keeps looping while this reference is non-null; startThread sets it.
	 */
	private Thread gameThread = null;
	public Display display = null;
	public SeaBattle midlet = null;
	/**
	 * Static and replaced by resetGame, so each new game starts with a fresh AiPlayer.
	 */
	public static AiPlayer cpuPlayer = null;
	public BoardSetup board = null;

	/**
	 * Offscreen image the size of the canvas. The logo methods draw into it through backGraphics,
	 * and the default branch of paint copies it to the screen.
	 */
	private Image backBuffer = null;
	private Graphics backGraphics = null;

	/**
	 * Loads the logos and game images while the vendor logo is on screen; run waits for it with
	 * join.
	 */
	BattleCanvas.LoadingThread loadingThread = null;

	/**
	 * True until the first logo sequence in run has created and joined the LoadingThread, so that
	 * loading happens only once.
	 */
	boolean firstLoad = true;
	/**
	 * Shown when the player tries to place a ship where overlapsShip reports a ship; it closes by
	 * itself after its timeout.
	 */
	Alert confirmAlert = null;

	// SET WHILE THE CPU TURN IS BEING RESOLVED
	private boolean busy = false;


	/**
	 * INITIALIZES NEW GAME
	 */            
	public BattleCanvas(SeaBattle midlet, BoardSetup board, Display display) throws Exception {

		// Everything up to startThread sits in one try, so an exception there is only printed and
		// construction still finishes; cpuPlayer is created after the block in either case.
		try {
			this.screenWidth = (short) this.getWidth();
			this.screenHeight = (short) this.getHeight();

			if (backBuffer == null) {
				backBuffer = Image.createImage(screenWidth, screenHeight);
			}

			backGraphics = backBuffer.getGraphics();

			this.display = display;

			if (vendorLogoImage == null)
				vendorLogoImage = Image.createImage("/res/images/logoSiemens.png");

			this.board = board;

			this.enableFiring();

			this.setCommandListener(this);

			messageForm = new Form(LanguageStrings.getString(2));
			messageForm.setCommandListener(this);

			inGameMenu = new List(LanguageStrings.getString(46), List.IMPLICIT);
			inGameMenu.addCommand(cancelCommand);
			inGameMenu.setCommandListener(this);

			mainMenu = new List(LanguageStrings.getString(46), List.IMPLICIT);
			mainMenu.addCommand(cancelCommand);
			mainMenu.setCommandListener(this);

			//STORES THE MIDLET
			this.midlet = midlet;

			// The settings store is set up before the game thread starts below.
			midlet.initSettingsStore();

			confirmAlert = new Alert(LanguageStrings.getString(54), 
					LanguageStrings.getString(55), null, AlertType.CONFIRMATION);
			// Alert timeout in milliseconds: two seconds.
			confirmAlert.setTimeout(2000);

			// The thread starts last, after the forms and menus it uses exist. It acts on no key
			// request until showNotify sets isShown.
			startThread();

		} catch (Exception e) {
			System.out.println("exception createimage" + e);
		}

		//CREATES THE AI PLAYER
		cpuPlayer = new AiPlayer();
	}

	/**
	 * Each image is created only while its field is still null, so calling this again costs
	 * nothing for images already loaded. A single try covers all the loads, so the first resource
	 * that fails stops every later one from loading, and the failure is swallowed without output.
	 */
	void loadImages() {

		try {
			if (boomImage == null)
				boomImage = Image.createImage("/res/images/boom.png");

			if (missImage == null)
				missImage = Image.createImage("/res/images/splash.png");

			if (ship1Image == null)
				ship1Image = Image.createImage("/res/images/ship1.png");

			if (ship1DamagedImage == null)
				ship1DamagedImage = Image.createImage("/res/images/ship1D.png");

			if (ship1VerticalImage == null)
				ship1VerticalImage = Image.createImage("/res/images/ship1V.png");

			if (ship2VerticalImage == null)
				ship2VerticalImage = Image.createImage("/res/images/ship2V.png");

			if (ship3VerticalImage == null)
				ship3VerticalImage = Image.createImage("/res/images/ship3V.png");

			if (ship4VerticalImage == null)
				ship4VerticalImage = Image.createImage("/res/images/ship4V.png");

			if (ship1DamagedVerticalImage == null)
				ship1DamagedVerticalImage = Image.createImage("/res/images/ship1DV.png");

			if (ship2Image == null)
				ship2Image = Image.createImage("/res/images/ship2.png");

			if (ship2DamagedImage == null)
				ship2DamagedImage = Image.createImage("/res/images/ship2D.png");

			if (ship2DamagedVerticalImage == null)
				ship2DamagedVerticalImage = Image.createImage("/res/images/ship2DV.png");

			if (ship3Image == null)
				ship3Image = Image.createImage("/res/images/ship3.png");

			if (ship3DamagedImage == null)
				ship3DamagedImage = Image.createImage("/res/images/ship3D.png");

			if (ship3DamagedVerticalImage == null)
				ship3DamagedVerticalImage = Image.createImage("/res/images/ship3DV.png");

			if (ship4Image == null)
				ship4Image = Image.createImage("/res/images/ship4.png");

			if (ship4DamagedImage == null)
				ship4DamagedImage = Image.createImage("/res/images/ship4D.png");

			if (ship4DamagedVerticalImage == null)
				ship4DamagedVerticalImage = Image.createImage("/res/images/ship4DV.png");

			if (pointerImage == null)
				pointerImage = Image.createImage("/res/images/pointer.png");

			if (cpuTurnImage == null)
				cpuTurnImage = Image.createImage("/res/images/cpu_turn.png");

			if (userTurnImage == null)
				userTurnImage = Image.createImage("/res/images/user_turn.png");

			if (offImage == null)
				offImage = Image.createImage("/res/images/off.png");

			if(triangleImage == null)
				triangleImage = Image.createImage("/res/images/triangle.png");

			if(bannerImage == null)
				bannerImage = Image.createImage("/res/images/banner.png");

			if(gridImage == null)
				gridImage = Image.createImage("/res/images/grid.png");

		} catch (Exception e) {

		}
	}

	/**
	 * ENABLES FIRING IN BATTLE MODE.
	 */      
	public void enableFiring() {
		// These fields are static; assigning them through this still changes the single copy that
		// every instance shares.
		this.playerTurnReady = true;
		this.cpuTurnReady = false;
	}

	/**
	 * DISABLES FIRING IN BATTLE MODE.
	 */      
	public void disableFiring() {
		this.playerTurnReady = false;
		this.cpuTurnReady = true;
	}

	/**
	 * PAINTS THE BATTLE SCREEN depending on state attribute
	 */      
	public synchronized void paint(Graphics g) {

		idle = false;	

		// The state byte selects the view: 2 is the ship menu, 3 the placement grid with the ship
		// under the cursor, 6 a ship just chosen from the menu, 7 the player's board during the
		// CPU's turn, and 8 the computer grid with the fire pointer. Any other value, such as the
		// initial 99, shows the back buffer.
		switch (this.state) {

		// DRAW THE PLACEMENT MODE
		case 2:

			// Clearing shipPlaced here lets keyPressed accept keys again once the ship menu is
			// back on screen.
			shipPlaced = false;
			this.paintShipMenu(g);
			// paintShipMenu acts on lastKey, so it is zeroed after use. Without this, the next
			// repaint would move or select in the menu a second time for the same key press.
			this.lastKey = 0;
			break;

			//DRAW THE SHIP BEING PLACED
		case 3:

			this.paintFleetMenu(g);
			this.drawShip(cursorRow, cursorCol, this.orientation, this.selectedShipType, g);

			// Right after a placement shipPlaced is true, so the red outline is left off and the
			// ship shows as fixed.
			if(!shipPlaced)
				this.drawCursor(cursorRow, cursorCol, this.orientation, this.selectedShipType, g);

			break;

		case 6:

			// A ship just picked from the menu is always shown horizontal at the cursor, matching
			// orientation being reset to 0 after each placement.
			this.paintFleetMenu(g);
			this.drawShip(cursorRow, cursorCol, 0, selectedShipType, g);
			this.drawCursor(cursorRow, cursorCol, 0, selectedShipType, g);
			break;

		case 7:

			this.paintBattleScreen(g);

			// shotHit true means the CPU holds the turn, so its banner is drawn instead of the
			// user's.
			if (!shotHit)
				this.paintUserTurnBanner(g);
			else
				this.paintCpuTurnBanner(g);

			break;

		case 8:

			this.paintBattle(g);
			this.drawPointer(cursorCol, cursorRow, g);

			if (!shotHit)
				this.paintUserTurnBanner(g);
			else
				this.paintCpuTurnBanner(g);

			fireRequested = false;
			break;

			//DRAW THE BUFFER TO THE SCREEN
		default:

			try {
				// Centered on the screen, so a buffer the size of the canvas fills it exactly.
				g.drawImage(backBuffer, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(255, 0, 0);
			} catch (Exception e) {
				System.out.println("Error in paint:" + e);
			}

			break;
		}

		//MARKED AS IDLE SO setState MAY REPAINT AGAIN
		idle = true;
	}

	/**
	 * COMMAND EVENT LISTENER
	 */      
	public void commandAction(Command cmd, Displayable disp) {

		// Main menu choices are acted on only while SeaBattle.battleStarted is true. Index 0
		// resumes, 1 asks about a new game, 2 opens settings, 3 shows strings 41 and 42, and 4
		// asks before exiting.
		if (cmd == List.SELECT_COMMAND && disp == mainMenu) {

			byte selectedIndex = (byte)mainMenu.getSelectedIndex();

			//THE GAME IS ONGOING
			if (SeaBattle.battleStarted) {

				switch (selectedIndex) {

				// RESUME
				case 0:
					display.setCurrent(this);
					break;					

					// NEW GAME
				case 1:

					//ASK THE USER IF HE WANTS A NEW GAME OR TO RESUME GAME
					clearCommands();

					// Deleting from the end keeps each index valid while the form is emptied.
					while (messageForm.size() > 0) {
						messageForm.delete(messageForm.size() - 1);
					}

					messageForm.setTitle(LanguageStrings.getString(40));
					messageForm.append(LanguageStrings.getString(22));
					clearCommands();
					messageForm.addCommand(restartCommand);
					messageForm.addCommand(returnCommand);
					display.setCurrent(messageForm);
					break;

					// SETTINGS
				case 2:

					// SHOW THE SETTINGS SCREEN
					midlet.previousScreen = this;
					// previousScreen tells the settings screen where to return: this canvas here,
					// while the in-game menu path below stores inGameMenu.
					display.setCurrent(midlet.settingsList);
					break;					

				case 3:

					clearCommands();

					while (messageForm.size() > 0) {
						messageForm.delete(messageForm.size() - 1);
					}

					messageForm.setTitle(LanguageStrings.getString(2));
					messageForm.append(LanguageStrings.getString(41) + "\n"
							+ LanguageStrings.getString(42));
					messageForm.addCommand(backToMenuCommand);

					display.setCurrent(messageForm);
					break;

					// EXIT GAME
				case 4:

					showForm(LanguageStrings.getString(23),
							LanguageStrings.getString(15));
					messageForm.addCommand(exitCommand);
					messageForm.addCommand(resumeCommand);
					display.setCurrent(messageForm);
					break;
				}
			}

		} else if (cmd == List.SELECT_COMMAND && disp == inGameMenu) {

			byte selectedIndex = (byte) inGameMenu.getSelectedIndex();
			
			// These three blocks match the three layouts keyPressed builds: five items on the ship
			// menu (state 2), four items elsewhere in placement, and five items in battle. The
			// first two layouts differ only by the leading ship-menu item, which is why the same
			// actions sit one index lower in the second block.
			if (!BoardSetup.setupComplete && BoardSetup.active && state == 2) {
				
				switch (selectedIndex) {

				case 0:

					// This acts as if the player had picked the highlighted ship from the list.
					lastKey = KEY_NUM3;
					// Faking KEY_NUM3 makes paintShipMenu, drawn here into the back buffer, run
					// its selection branch: it takes the highlighted type, decrements its count
					// and sets state 6.
					paintShipMenu(backGraphics);
					display.setCurrent(this);

					break;

					// RANDOM PLACEMENT
				case 1:

					// Clearing the flag first makes the loop call placePlayerShips until
					// BoardSetup reports success. It is cleared again afterwards, so the next
					// random placement starts the same way.
					board.placementFinished = false;

					while (!board.placementFinished) {

						board.placePlayerShips();
					}

					board.placementFinished = false;

					break;

					// NEW GAME
				case 2:

					clearCommands();
					showForm(LanguageStrings.getString(52), 
							LanguageStrings.getString(53));
					// Confirm restarts the placement through resetGame and decline returns to the
					// canvas; both are handled after the menu switches.
					messageForm.addCommand(confirmCommand);
					messageForm.addCommand(declineCommand);
					display.setCurrent(messageForm);

					break;

					// HELP
				case 3:

					clearCommands();

					while (messageForm.size() > 0) {
						messageForm.delete(messageForm.size() - 1);
					}

					messageForm.setTitle(LanguageStrings.getString(2));
					messageForm.append(LanguageStrings.getString(43) + "\n\n"
							+ LanguageStrings.getString(44) + "\n"
							+ LanguageStrings.getString(45));
					messageForm.addCommand(backToMenuCommand);
					display.setCurrent(messageForm);

					break;

					// EXIT GAME
				case 4:

					showForm(LanguageStrings.getString(23),
							LanguageStrings.getString(15));
					clearCommands();
					messageForm.removeCommand(cancelCommand);
					messageForm.addCommand(exitCommand);
					messageForm.addCommand(resumeCommand);
					display.setCurrent(messageForm);

					break;
				}

			} else if (!BoardSetup.setupComplete && BoardSetup.active) {

				switch (selectedIndex) {

					// RANDOM PLACEMENT
				case 0:

					board.placementFinished = false;

					while (!board.placementFinished) {

						board.placePlayerShips();
					}

					board.placementFinished = false;

					break;

					// NEW GAME
				case 1:

					clearCommands();
					showForm(LanguageStrings.getString(52), 
							LanguageStrings.getString(53));
					messageForm.addCommand(confirmCommand);
					messageForm.addCommand(declineCommand);
					display.setCurrent(messageForm);

					break;

					// HELP
				case 2:

					clearCommands();

					while (messageForm.size() > 0)
						messageForm.delete(messageForm.size() - 1);

					messageForm.setTitle(LanguageStrings.getString(2));
					messageForm.append(LanguageStrings.getString(43) + "\n\n"
							+ LanguageStrings.getString(44) + "\n"
							+ LanguageStrings.getString(45));
					messageForm.addCommand(backToMenuCommand);
					display.setCurrent(messageForm);

					break;

					// EXIT GAME
				case 3:

					showForm(LanguageStrings.getString(23),
							LanguageStrings.getString(15));
					clearCommands();
					messageForm.removeCommand(cancelCommand);
					messageForm.addCommand(exitCommand);
					messageForm.addCommand(resumeCommand);
					display.setCurrent(messageForm);

					break;
				}

			} else if (SeaBattle.battleStarted) {

				// Battle layout, indexed in the order keyPressed appends strings 39, 40, 1, 38 and
				// 23.
				switch (selectedIndex) {

					// RESUME
				case 0:
					display.setCurrent(this);
					break;

					// NEW GAME
				case 1:

					// showForm already empties the form and removes its commands; clearCommands is
					// repeated before the new pair is added.
					showForm(LanguageStrings.getString(40),
							LanguageStrings.getString(22));
					clearCommands();
					messageForm.addCommand(restartCommand);
					messageForm.addCommand(returnCommand);
					display.setCurrent(messageForm);
					break;

					// SETTINGS
				case 2:

					clearCommands();

					// SHOW THE SETTINGS SCREEN
					midlet.previousScreen = inGameMenu;
					// Settings return to the in-game menu from this path.
					display.setCurrent(midlet.settingsList);

					break;					

				case 3:

					clearCommands();

					while (messageForm.size() > 0) {
						messageForm.delete(messageForm.size() - 1);
					}

					messageForm.setTitle(LanguageStrings.getString(2));

					messageForm.append(LanguageStrings.getString(41) + "\n"
							+ LanguageStrings.getString(42));
					messageForm.addCommand(backToMenuCommand);


					display.setCurrent(messageForm);
					break;

					// EXIT GAME
				case 4:

					showForm(LanguageStrings.getString(23),
							LanguageStrings.getString(15));
					clearCommands();
					messageForm.removeCommand(cancelCommand);
					messageForm.addCommand(exitCommand);
					messageForm.addCommand(resumeCommand);
					display.setCurrent(messageForm);
					break;

				}
			}
		}

		// Confirm and decline come from the new-game question asked during placement.
		if (disp == messageForm && cmd == declineCommand) {

			display.setCurrent(this);

		} else if (disp == messageForm && cmd == confirmCommand) {

			// Starts a fresh placement round: all four types become selectable again, the menu
			// highlight returns to the first entry, and setup is marked active and incomplete.
			// resetGame then refills the counts and clears the grids; its exceptions are ignored.
			ship1Available = true;
			ship2Available = true;
			ship3Available = true;
			ship4Available = true;

			menuOffset = 0;
			menuCursorY = 13; 

			BoardSetup.active = true;
			BoardSetup.setupComplete = false;
			
			try {
				resetGame();
			} catch (Exception e) {
			}

			display.setCurrent(this);
		}

		// CANCEL BUTTON
		if (disp == messageForm && cmd == cancelCommand) {

			clearCommands();

			display.setCurrent(this);
		}

		// BACK TO THE MENU
		if (cmd == menuCommand) {

			clearCommands();
			isShown = true;
			display.setCurrent(inGameMenu);
		}

		// RETURN TO MENU
		if (cmd == backToMenuCommand) {

			clearCommands();

			display.setCurrent(this.inGameMenu);
		}

		// Exit and quit both end in midlet.newGame, while the newGame and restart commands below
		// set SeaBattle.gameOver and call midlet.restartGame.
		if (cmd == exitCommand) {

			clearCommands();
			midlet.newGame();

		}

		// RESUME
		if (cmd == resumeCommand) {

			clearCommands();
			display.setCurrent(this);
		}

		if (cmd == quitCommand) {

			clearCommands();
			midlet.newGame();

		}

		if (cmd == newGameCommand) {

			clearCommands();
			SeaBattle.gameOver = true;
			midlet.restartGame();
		}

		// Because of this else-if chain, return and the cancel cases are checked only when the
		// command was not restart. Cancel on the message form is also handled by the separate if
		// above, which removes the form's commands first.
		if (cmd == restartCommand) {

			clearCommands();
			SeaBattle.gameOver = true;
			midlet.restartGame();
		} else if (cmd == returnCommand) {

			display.setCurrent(this);
		} else if(disp == this.inGameMenu && cmd == cancelCommand) {
			display.setCurrent(this);	
		} else if(disp == this.messageForm && cmd == cancelCommand) {
			display.setCurrent(this);
		} else if(disp == this.mainMenu && cmd == cancelCommand) {
			display.setCurrent(this);
		}
	}

	/**
	 * isShown follows the canvas's visibility through these two callbacks. run handles requests
	 * only while it is true, and resolveShot waits on it, so the CPU turn pauses while another
	 * screen is up.
	 */
	public void showNotify() {
		isShown = true;
	}

	public void hideNotify() {
		isShown = false;
	}

	public void run () {

		// While the canvas is shown, each pass handles one threadState request, asks for a repaint
		// with setState(100) unless the state is 11, and sleeps 35 ms. The startBattle sequence
		// below is checked on every pass, whether the canvas is shown or not.
		while (gameThread != null) {

			try {

				if (isShown) {

					// SWITCHES THE THREAD STATE
					switch (this.threadState) {

					// SHOWS THE LOGOS AND THE MAIN MENU
					case stateStart:

						// On the first pass only, LoadingThread loads the remaining images while
						// the vendor logo is drawn, and join waits until it has finished before
						// the other logos are shown.
						if (firstLoad) {

							loadingThread = new LoadingThread();

							loadingThread.start();

							showVendorLogo();

							// The other logos are drawn only once they are loaded.
							loadingThread.join();

							firstLoad = false;
						}

						showCompanyLogo();

						try {
							Thread.sleep(1);							
						} catch (Exception e) {
						}

						showAppLogo();

						// After the logos, the midlet's main menu replaces the canvas.
						display.setCurrent(SeaBattleMidlet.mainMenu);


						break;

					case 2:

						// Reset to idle first, so a key request made while this work runs is kept
						// for the next pass.
						this.setThreadState(this.stateIdle);

						// The rank icon and a fresh ship menu are chosen from AiPlayer.level,
						// which takes the values 1, 2 or 3.
						switch (AiPlayer.level) {

						case 1:

							rankImage = Image
							.createImage("/res/images/captain.png");

							ship1Available = true;
							ship2Available = true;
							ship3Available = true;
							ship4Available = true;


							menuOffset = 0;
							menuCursorY = 13; 

							break;

						case 2:

							rankImage = Image
							.createImage("/res/images/commodore.png");

							ship1Available = true;
							ship2Available = true;
							ship3Available = true;
							ship4Available = true;


							menuOffset = 0;
							menuCursorY = 13; 

							break;

						case 3:

							rankImage = Image
							.createImage("/res/images/admiral.png");

							ship1Available = true;
							ship2Available = true;
							ship3Available = true;
							ship4Available = true;


							menuOffset = 0;
							menuCursorY = 13; 

							break;
						}

						// Runs only for a fresh game, when neither placement nor battle is under
						// way. It shows two timed messages, prepares the placement menu, has
						// BoardSetup generate a computer layout for AiPlayer.level, and calls
						// resetGame, which enters state 2 before the canvas is shown.
						if (!BoardSetup.active && !SeaBattle.battleStarted) {

							showForm(LanguageStrings.getString(16),
									LanguageStrings.getString(26));
							clearCommands();
							display.setCurrent(messageForm);

							Thread.sleep(1000);

							showForm(LanguageStrings.getString(16),
									LanguageStrings.getString(31));
							clearCommands();
							BattleCanvas.populateInGameMenu();

							try {
								Thread.sleep(1000);
							} catch (Exception e) {

							}

							board.generateLayout(AiPlayer.level);

							try {
								this.resetGame();
							} catch (Exception e) {
							}

							display.setCurrent(this);
						}

						break;

					case 5:

						this.setThreadState(this.stateIdle);

						try {
							this.handlePlacementKey(this.lastKey);
						} catch (Exception e) {
						}

						break;

					case 6:

						this.setThreadState(this.stateIdle);

						try {
							this.handleBattleKey(lastKey);
						} catch (Exception e) {
						}

						break;

					}

					// 100 leaves the state unchanged and only repaints; state 11 is excluded from
					// this periodic repaint.
					if (this.state != 11)
						this.setState((byte) 100);


					//THREAD WAITING DELAY
					try {
						Thread.sleep(35);
					} catch (Exception e) {
					}
				}

			} catch (Exception e) {
			}

			// Set by handlePlacementKey after the tenth ship. The sequence shows a message for a
			// second, then shows the player's board (state 7) and waits until the canvas is really
			// visible so that repaint reaches the screen. After another second it switches to the
			// computer grid (state 8) for the first shot.
			if (startBattle) {

				showForm(LanguageStrings.getString(16), "\n"
						+ LanguageStrings.getString(32));
				display.setCurrent(messageForm);

				startBattle = false;

				try {
					Thread.sleep(1000);							
				} catch (Exception e) {

				}

				cursorRow = 3;
				cursorCol = 4;
				this.setState((byte) 7);
				display.setCurrent(this);

				while (!isShown)
					Thread.yield();

				this.repaint();
				this.serviceRepaints();

				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				this.setState((byte) 8);
				this.repaint();
				this.serviceRepaints();
			}

		}

		return;
	}

	/**
	 * KEY EVENT HANDLER
	 */      
	public void keyPressed(int keyCode) {

		// lastKey is what run passes to the placement or battle handler and what paintShipMenu
		// reads. 127 replaces it when input is filtered, a code for which none of the key switches
		// has a case.
		this.lastKey = keyCode;

		//IF THE CPU TURN IS BEING RESOLVED THEN FILTER INPUT
		if (this.threadState != stateStart && busy) {

			// While resolveShot plays the CPU turn, every key is dropped, except during the start
			// phase.
			this.lastKey = 127;
			return;			
		}

		//IF SHIP IS PLACED THEN DO NOT PROCESS ANY KEYS UNTIL PLACED
		if (shipPlaced) {

			// After a ship is placed, keys are dropped until state 2 paints and clears shipPlaced.
			this.lastKey = 127;
			return;
		}

		// CALL POPUP MENU
		if (this.threadState != stateStart && lastKey == -4) {

			// Key -4 opens the in-game menu, with items chosen by phase in the order commandAction
			// indexes them. The return below keeps the key from reaching the midlet or the
			// handlers.
			isShown = false;

			if (!BoardSetup.setupComplete && this.state == 2) {

				while (inGameMenu.size() > 0)
					inGameMenu.delete(inGameMenu.size() - 1);

				// Dots in string 34 are blanked, matching the ship menu title.
				inGameMenu.append(LanguageStrings.getString(34).replace('.', ' '), null);
				inGameMenu.append(LanguageStrings.getString(36), null);
				inGameMenu.append(LanguageStrings.getString(37), null);
				inGameMenu.append(LanguageStrings.getString(38), null);
				inGameMenu.append(LanguageStrings.getString(23), null);

				display.setCurrent(inGameMenu);

			} else if (!BoardSetup.setupComplete) {

				while (inGameMenu.size() > 0)
					inGameMenu.delete(inGameMenu.size() - 1);

				inGameMenu.append(LanguageStrings.getString(36), null);
				inGameMenu.append(LanguageStrings.getString(37), null);
				inGameMenu.append(LanguageStrings.getString(38), null);
				inGameMenu.append(LanguageStrings.getString(23), null);

				display.setCurrent(inGameMenu);

			} else if (BoardSetup.setupComplete) {

				while (inGameMenu.size() > 0)
					inGameMenu.delete(inGameMenu.size() - 1);

				inGameMenu.append(LanguageStrings.getString(39), null);
				inGameMenu.append(LanguageStrings.getString(40), null);
				inGameMenu.append(LanguageStrings.getString(1), null);
				inGameMenu.append(LanguageStrings.getString(38), null);
				inGameMenu.append(LanguageStrings.getString(23), null);

				display.setCurrent(inGameMenu);
			}

			return;
		}

		// HAND THE CANVAS OVER TO THE MIDLET
		if (this.threadState != stateStart && lastKey == -12) {

			// Key -12 puts the midlet's next screen in front of the canvas. Unlike -4 it does not
			// return, so the key still goes on to midlet.handleKey.
			isShown = false;
			fireRequested = true;
			midlet.setNextDisplayable(this);
		}

		// The midlet sees the key first; a key it consumes sets no request.
		if (midlet.handleKey(this.lastKey))
			return;

		// Otherwise the key becomes a request for run: 5 while placing ships, 6 during the battle.
		if (!BoardSetup.setupComplete && BoardSetup.active)
			this.setThreadState((byte) 5);
		else if (SeaBattle.battleStarted)
			this.setThreadState((byte) 6);

	}

	/**
	 * EXTRACTS THE OTHER REPAINT CALLS
	 */      
	public void repaintIfShown() {

		// serviceRepaints blocks until paint finishes, so the game thread sees the screen drawn
		// before it continues, for example before the timed pauses in resolveShot.
		if (isShown) {

			this.repaint();
			this.serviceRepaints();

		}
	}

	/** 
	 * Used to set the screen state
	 * STATE CHANGE SHOULD ONLY BE ALLOWED FROM HANDLEKEY AND
	 * RUNNING THREAD OPERATIONS. ANYTHING ELSE SHOULD IMMEDIATELY REPAINT
	 */ 
	public void setState(byte state) {

		// 100 requests a repaint without a state change; any other value is stored, and
		// previousState keeps the one it replaces.
		if (state != 100) {

			this.previousState = this.state;
			this.state = state;
		}

		// Skipped while paint is running, since paintShipMenu calls setState from inside paint.
		if (idle)
			repaintIfShown();
	}

	public void startThread() {

		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * SETUP A GENERIC FORM FOR DISPLAYING MESSAGES
	 */       
	public void showForm(String formTitle, String message) {

		// Both branches empty the form. A title equal to string 2 gets only the message, and any
		// other title gets the rank icon above the message.
		clearCommands();

		if (!formTitle.equals((LanguageStrings.getString(2)))) {

			while (messageForm.size() > 0) {
				messageForm.delete(messageForm.size() - 1);
			}

			messageForm.setTitle(formTitle);
			messageForm.append(BattleCanvas.rankImage);
			messageForm.append(message);

		}

		if (formTitle.equals(LanguageStrings.getString(2))) {

			while (messageForm.size() > 0) {
				messageForm.delete(messageForm.size() - 1);
			}

			messageForm.setTitle(formTitle);
			messageForm.append(message);

		}
	}

	public void clearCommands() {

		// In MIDP, removeCommand does nothing for a command the form does not hold, so all eleven
		// can be removed unconditionally before new ones are added.
		messageForm.removeCommand(cancelCommand);
		messageForm.removeCommand(backToMenuCommand);
		messageForm.removeCommand(menuCommand);
		messageForm.removeCommand(exitCommand);
		messageForm.removeCommand(resumeCommand);
		messageForm.removeCommand(newGameCommand);
		messageForm.removeCommand(quitCommand);
		messageForm.removeCommand(restartCommand);
		messageForm.removeCommand(returnCommand);
		messageForm.removeCommand(confirmCommand);
		messageForm.removeCommand(declineCommand);

	}

	/**
	 * PAINTS THE AVAILABLE SHIPS SIDE MENU
	 */      
	public void paintShipMenu(Graphics g) {

		// Layout: a header strip with the banner and title, the grid, then four rows at y 13, 43,
		// 73 and 102, each with a ship image, its name and its remaining count from
		// shipCounts[1..4] at x 120.
		g.setColor(1, 50, 86);
		g.fillRect(0, -5, 128, 20);
		g.drawImage(bannerImage, 2, 1, Graphics.TOP | Graphics.LEFT);

		g.setColor(0, 100, 225);
		g.fillRect(0, 11, 128, 117);

		g.drawImage(gridImage, -2, 11, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.drawString(LanguageStrings.getString(34).replace('.', ' '), 48, 0, Graphics.TOP | Graphics.LEFT);

		g.drawImage(ship1Image, 1, 13, Graphics.TOP | Graphics.LEFT);
		g.drawString(LanguageStrings.getString(47), 58, 15, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + shipCounts[1], 120, 15, Graphics.TOP | Graphics.LEFT);

		g.drawImage(ship2Image, 2, 43, Graphics.TOP | Graphics.LEFT);
		g.drawString(LanguageStrings.getString(48), 58, 43, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + shipCounts[2], 120, 43, Graphics.TOP | Graphics.LEFT);

		g.drawImage(ship3Image, 2, 73, Graphics.TOP | Graphics.LEFT);
		g.drawString(LanguageStrings.getString(49), 58, 73, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + shipCounts[3], 120, 73, Graphics.TOP | Graphics.LEFT);

		g.drawImage(ship4Image, 2, 102, Graphics.TOP | Graphics.LEFT);
		g.drawString(LanguageStrings.getString(50), 58, 102, Graphics.TOP | Graphics.LEFT);
		g.drawString("" + shipCounts[4], 120, 102, Graphics.TOP | Graphics.LEFT);

		g.drawImage(triangleImage, 119 ,123, Graphics.TOP | Graphics.LEFT);

		// menuOffset steps through 0, 30, 60, 90 for ship types 1 to 4, and menuCursorY steps
		// through 13, 26, 39, 52 with it. So menuCursorY / 13 is the type, and the highlight
		// rectangle, whose width is menuCursorY, widens with ship length. Example: offset 60 goes
		// with cursor 39, a 39-pixel box around the type-3 row, and selecting there picks type 3.
		switch (lastKey) {

		case KEY_NUM8:
		case -60:	

			// -60 is stored as KEY_NUM8, so both codes take the same path.
			lastKey = KEY_NUM8;

			// Moves down one entry unless already on the last; the chain below draws the highlight
			// and jumps over types that are used up.
			if (menuOffset < 90) {

				menuOffset += 30;
				menuCursorY += 13;
			}

			if (ship1Available && menuOffset == 0) {

				if (ship1Available)
					g.drawRect(1, 13, 13, menuCursorHeight);

				menuOffset = 0;
				menuCursorY = 13;

			} else if (ship2Available && menuOffset == 30) {

				if (ship2Available) {

					g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);
					menuOffset = 30;
				}

				else if (!ship2Available)
					g.drawRect(1, 73, 39, menuCursorHeight);

				else if (!ship3Available)
					g.drawRect(1, 103, 52, menuCursorHeight);
				else if (ship4Available)
					g.drawRect(1, 103, 52, menuCursorHeight);

			} else if (!ship2Available && menuOffset == 30) {

				// Example: with types 2 and 3 both used up, a step down to offset 30 jumps on to
				// type 4 (offset 90, cursor 52).
				if (!ship3Available) {

					if (ship4Available)
						g.drawRect(1, 103, 52, menuCursorHeight);

					menuOffset = 90;
					menuCursorY = 52;
				}

			} else if (ship3Available && menuOffset == 60) {

				g.drawRect(1, 73, 39, menuCursorHeight);

			} else if (ship4Available && menuOffset == 90) {

				g.drawRect(1, 103, 52, menuCursorHeight);

			} else if (!ship4Available && menuOffset == 90) {

				if (ship1Available)
					g.drawRect(1, 13, 13, menuCursorHeight);
				else if (ship2Available)
					g.drawRect(1, 43, 26, menuCursorHeight);
				else if (ship3Available) {

					g.drawRect(1, 73, 39, menuCursorHeight);
					menuOffset = 60;
					menuCursorY = 39;
				}
			}

			break;

		case KEY_NUM2:
		case -59:

			lastKey = KEY_NUM2;

			// Moves up one entry, then skips entries 3 and 2 when they are used up. Example: at
			// offset 90 with type 3 gone, 90 becomes 60 and then 30.
			if (menuOffset > 0) {

				menuOffset -= 30;
				menuCursorY -= 13;

				if (menuOffset == 60 && !ship3Available) {

					menuOffset -= 30;
					menuCursorY -= 13;
				}

				if (menuOffset == 30 && !ship2Available) {

					menuOffset -= 30;
					menuCursorY -= 13;
				}
			}

			if (ship1Available && menuOffset == 0) {

				g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);
				menuOffset = 0;
				menuCursorY = 13;

			} else if (ship2Available && menuOffset == 30) {

				g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

			} else if (ship3Available && menuOffset == 60) {

				g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

			} else if (ship4Available && menuOffset == 90) {

				g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

			}    


			break;

		case KEY_NUM3:

			lastKey = KEY_NUM3;
			cursorRow = 3;
			cursorCol = 4;


			// Example: menuCursorY 26 selects type 2.
			selectedShipType = (byte) (menuCursorY/13);

			// A type with ships left is drawn at the start cell 3,4, state 6 is set and its count
			// decremented. With none left, only the highlight is redrawn.
			if (shipCounts[selectedShipType] - 1 >= 0) {

				readyToPlace = false;

				this.paintFleetMenu(g);
				this.drawShip(cursorRow, cursorCol, 0, selectedShipType, g);
				this.drawCursor(cursorRow, cursorCol, 0, selectedShipType, g);
				this.setState((byte) 6);
				shipCounts[selectedShipType]--;

			} else if (shipCounts[selectedShipType] == 0) {

				g.setColor(255, 0, 0);

				g.setColor(0xFFFFFF);


				if (ship1Available && menuOffset == 0) {

					g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

				} else if (ship2Available && menuOffset == 30) {

					g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

				} else if (ship3Available && menuOffset == 60) {

					g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

				} else if (ship4Available && menuOffset == 90) {

					g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

				}
			}

			break;

		default:
			// With no key to apply, the highlight is moved off a used-up entry. Each check in turn
			// forwards an unavailable entry to the next available one. Example: offset 0 with type
			// 1 gone moves to 30/26 if type 2 remains, otherwise to 60/39.
			if (menuOffset == 0 && !ship1Available) {

				if (ship2Available) {

					menuOffset = 30;
					menuCursorY = 26;
				} else if (!ship2Available) {

					menuOffset = 60;
					menuCursorY = 39;
				}
			}

			if (menuOffset == 30 && !ship2Available) {

				if (ship3Available) {

					menuOffset = 60;
					menuCursorY = 39;
				} else if (!ship3Available) {

					menuOffset = 0;
					menuCursorY = 13;
				}
			}

			if (menuOffset == 60 && !ship3Available) {

				if (ship4Available) {

					menuOffset = 90;
					menuCursorY = 52;
				} else if (!ship4Available) {

					menuOffset = 0;
					menuCursorY = 13;
				}
			}

			if (menuOffset == 90 && !ship4Available) {

				if (ship1Available) {

					menuOffset = 0;
					menuCursorY = 13;
				}

			}

			if (ship1Available && menuOffset == 0) {

				if (ship1Available) {

					g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);
					menuOffset = 0;
					menuCursorY = 13;
				}


			} else if (ship2Available && menuOffset == 30) {

				if (ship2Available) {

					g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);
					menuOffset = 30;
				}

				else if (!ship2Available)
					g.drawRect(1, 73, 39, menuCursorHeight);

				else if (!ship3Available)
					g.drawRect(1, 103, 52, menuCursorHeight);
				else if (ship4Available)
					g.drawRect(1, 103, 52, menuCursorHeight);

			} else if (!ship2Available && menuOffset == 30) {

				if (!ship3Available) {

					if (ship4Available)
						g.drawRect(1, 103, 52, menuCursorHeight);

					menuOffset = 90;
					menuCursorY = 52;
				}

			} else if (ship3Available && menuOffset == 60) {

				g.drawRect(1, 73, 39, menuCursorHeight);

			} else if (ship4Available && menuOffset == 90) {

				g.drawRect(1, menuOffset + 13, menuCursorY, menuCursorHeight);

			} else if (!ship4Available && menuOffset == 90) {

				if (ship1Available)
					g.drawRect(1, 13, 13, menuCursorHeight);
				else if (ship2Available) {

					g.drawRect(1, 43, 26, menuCursorHeight);
					menuOffset = 30;
					menuCursorY = 26;

				} else if (ship3Available)
					g.drawRect(1, 73, 39, menuCursorHeight);

			}

			break;
		}

	}

	/**
	 * HANDLES THE USER INPUT WHILE IN PLACEMENT MODE
	 * 
	 * @param keyCode
	 * @throws Exception
	 */
	public void handlePlacementKey(int keyCode) throws Exception {

		//BACK TO THE SHIP MENU
		if (readyToPlace) {

			// While readyToPlace is set, any key only brings back the ship menu; it is false while
			// a chosen ship is being positioned.
			this.setState((byte)2);
			return;
		}

		//SHOWS THE PLACEMENT GRID
		if (!SeaBattle.battleStarted)
			this.setState((byte) 3);

		// Once ten ships are placed, keys change nothing here.
		if (placedShipCount < 10) {

			switch (keyCode) {

			case -62:
			case KEY_NUM6: // RIGHT

				// A horizontal ship keeps cursorCol + type below 10. Example: a type-3 ship moves
				// from column 6 to 7, and 7 + 3 = 10 stops further moves, so it covers columns 7
				// to 9. A vertical ship may reach column 9.
				if ((cursorCol + selectedShipType < 10)
						|| (cursorCol + 1 < 10 && orientation == 1))
					cursorCol += 1;

				break;

			case -61:
			case KEY_NUM4: // LEFT

				if ((cursorCol - 1) >= 0)
					cursorCol -= 1;

				break;

			case -60:
			case KEY_NUM8: // DOWN

				// The same rule against 9 rows: a vertical type-3 ship stops at row 6 and covers
				// rows 6 to 8, while a horizontal ship may reach row 8.
				if ((cursorRow + selectedShipType < 9)
						|| (cursorRow + 1 < 9 && orientation == 0))
					cursorRow += 1;

				break;

			case -59:
			case KEY_NUM2: // UP 

				if ((cursorRow - 1) >= 0)
					cursorRow -= 1;

				break;

			case KEY_NUM3: // PLACE

				// A ship that does not fit is not placed; the cursor is pulled back one cell along
				// the ship's direction, and the player must press again.
				if (board.isOutOfBounds(cursorRow, cursorCol, orientation,
						selectedShipType)) {

					if (cursorCol + selectedShipType > 10
							&& orientation == 0)
						cursorCol -= 1;
					if (cursorRow + selectedShipType > 9 && orientation == 1)
						cursorRow -= 1;

				} else {
					// IF ALREADY OCCUPIED THEN POPUP WINDOW
					if (!board.overlapsShip(cursorRow, cursorCol,
							orientation, selectedShipType, 1)) {

						// markShip records the ship with the same arguments overlapsShip has just
						// checked, and the ship's row in playerShips is filled below.
						board.markShip(cursorRow, cursorCol,
								orientation, selectedShipType, 1);

						// Each row of playerShips holds the row, the column, the orientation (0
						// horizontal, 1 vertical), the ship type and a damage flag, where 1 draws
						// the ship as damaged. Both drawFleet and drawFleetStatus read the rows in
						// this order.
						BoardSetup.playerShips[placedShipCount][0] = cursorRow;
						BoardSetup.playerShips[placedShipCount][1] = cursorCol;
						BoardSetup.playerShips[placedShipCount][2] = orientation;
						BoardSetup.playerShips[placedShipCount][3] = selectedShipType;
						BoardSetup.playerShips[placedShipCount][4] = 0;

						placedShipCount++;
						shipPlaced = true;

						// State 3 first shows the placed ship. Unless this was the tenth, the
						// flags below then send the player back to the ship menu.
						if (placedShipCount != 10)
							this.setState((byte) 3);
						orientation = 0;

						if (placedShipCount != 10) {

							// A type whose count has reached 0 is no longer selectable in the
							// menu.
							if (shipCounts[1] == 0)
								ship1Available = false;

							if (shipCounts[2] == 0)
								ship2Available = false;

							if (shipCounts[3] == 0)
								ship3Available = false;

							if (shipCounts[4] == 0)
								ship4Available = false;

							readyToPlace = true;
							menuCursorHeight = 12;
							lastKey = 0;
							this.setState((byte)2);
						}
					} else {
						display.setCurrent(confirmAlert);
					}
				}

				break;

			case KEY_NUM5: // ROTATE SHIP IN YOUR PLACING MODE

				// The rotation is undone when the ship would no longer fit. Example: a vertical
				// type-4 ship at column 8 turned horizontal would need 8 + 4 = 12 columns, so it
				// stays vertical.
				orientation = orientation == 0 ? (byte) 1
						: (byte) 0;

				if (cursorCol + selectedShipType > 10
						&& orientation == 0) {

					orientation = 1;

				} else if (cursorRow + selectedShipType > 9
						&& orientation == 1) {

					orientation = 0;

				}

				break;
			}

			// After the tenth ship, setup is marked complete and startBattle is set for run, which
			// shows the battle screens; the cursor is parked at -3,-3 and the battle is marked as
			// started.
			if (!readyToPlace && placedShipCount != 10)
				this.setState((byte)3);
			else if (placedShipCount == 10) {

				readyToPlace = false;
				shipPlaced = false;
				cursorRow = 3;
				cursorCol = 4;
				battleMode = true;
				BoardSetup.setupComplete = true;
				startBattle = true;

				if (BoardSetup.setupComplete) {
					cursorRow = -3;
					cursorCol = -3;
					SeaBattle.battleStarted = true;
				}
			}
		}
	}

	/**
	 * HANDLES THE USER INPUT WHILE IN BATTLE MODE
	 * 
	 * @param keyCode
	 * @throws Exception
	 */
	public void handleBattleKey(int keyCode) throws Exception {

		// KEY 3 REDRAWS THE SCREEN OF THE CURRENT TURN
		if (keyCode == KEY_NUM3 && !gameEnded) {

			// The view key 3 selects depends on which turn flag the last painted view set, so
			// repeated presses alternate between the computer grid and the player's board.
			if (playerTurnReady)
				this.setState((byte) 8);

			else if (cpuTurnReady) {

				this.setState((byte) 7);

				// IF THE SCREEN IS NOT DISPLAYED THEN SET IT
				isShown = true;
			}
		}

		// HANDLES SHOT REQUESTS(FIRE BUTTON)
		else if (battleMode && !gameEnded && SeaBattle.gameStarted) {

			// Moving and firing work only while battleMode is true, which paintBattle sets and
			// paintBattleScreen clears. While the player's board (state 7) is the last view
			// painted, these keys do nothing until key 3 brings back the computer grid.
			switch (keyCode) {

			case -62:
			case KEY_NUM6: // RIGHT

				if (cursorCol + 1 < 10)
					cursorCol += 1;

				break;

			case -61:
			case KEY_NUM4: // LEFT

				if ((cursorCol - 1) >= 0)
					cursorCol -= 1;

				break;

			case -60:
			case KEY_NUM8: // DOWN

				if ((cursorRow + 1 < 9))
					cursorRow += 1;

				break;

			case -59:
			case KEY_NUM2: // UP 

				if ((cursorRow - 1) >= 0)
					cursorRow -= 1;

				break;

			case KEY_NUM5: // FIRE

				// computerGrid cells hold 0 for open water, 1 for an unhit ship, 2 for a miss and
				// 3 for a hit, as the cases below and paintBattle's images show. A cell already
				// fired on leaves the key switch at once, so no turn is spent and no CPU turn
				// follows.
				if (BoardSetup.computerGrid[cursorRow][cursorCol] != 0
						&& BoardSetup.computerGrid[cursorRow][cursorCol] != 1) {

					shotHit = false;
					break;
				}

				switch (BoardSetup.computerGrid[cursorRow][cursorCol]) {

				// SHOT MISSES
				case 0:

					// A miss passes the turn: shotHit true makes resolveShot run below.
					BoardSetup.computerGrid[cursorRow][cursorCol] = 2;

					if (SeaBattleMidlet.musicOn)
						try {
							this.midlet.playSplash();
						} catch (Exception e) {
						}

					setState((byte)8);
					shotHit = true;

					break;

					// SHOT HITS A SHIP
				case 1:

					// A hit keeps the turn, with shotHit false. sunkIndex is reset before
					// markSunkShip(0) checks the computer fleet, and a true result counts down
					// playerCellsLeft.
					BoardSetup.computerGrid[cursorRow][cursorCol] = 3;
					AiPlayer.sunkIndex = -1;

					if (SeaBattleMidlet.musicOn)
						try {
							this.midlet.playBoom();
						} catch (Exception e) {
						}

					// With effects on, a hit also vibrates the phone for 700 ms.
					if (SeaBattleMidlet.effectsOn)
						Vibrator.triggerVibrator(700);

					if (cpuPlayer.markSunkShip((byte) 0))
						playerCellsLeft--;

					if (!gameEnded)
						setState((byte)8);
					shotHit = false;

					break;
				}

				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}

				// The win check comes before the CPU moves, so a final hit ends the game without a
				// CPU turn.
				if (playerCellsLeft == 0) {
					showGameOver(1);
				}

				if (shotHit && !gameEnded) {
					resolveShot();
				}

				break;
			}

			// After the player's shot, and after the whole CPU turn when resolveShot ran, the flag
			// is cleared and the computer grid is shown for the next shot.
			if (!gameEnded) {
				shotHit = false;
				this.setState((byte)8);
			}
		}
	}

	public static void populateInGameMenu() {

		// Builds the four-item placement layout that keyPressed also builds outside the ship menu,
		// which the second block of commandAction indexes.
		while (inGameMenu.size() > 0)
			inGameMenu.delete(inGameMenu.size() - 1);

		inGameMenu.append(LanguageStrings.getString(36), null);
		inGameMenu.append(LanguageStrings.getString(37), null);
		inGameMenu.append(LanguageStrings.getString(38), null);
		inGameMenu.append(LanguageStrings.getString(23), null);
	}

	public void resolveShot() throws Exception {

		// busy makes keyPressed drop every key for the whole CPU turn.
		busy = true;

		int counter = 0;
		// This local shadows the static shotHit, which is written only further down, so the
		// banners keep the earlier value until then.
		boolean shotHit = false;

		// The player's board is shown for a second before the CPU fires.
		this.setState((byte) 7);

		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}


		//IF THE PANEL NOT SHOWN
		if (isShown)
			shotHit = cpuPlayer.takeTurn();
		else {

			// The CPU fires only while the canvas is visible. Otherwise this polls every two
			// seconds until it is, and the same wait is repeated before each later step so sounds
			// and repaints happen on screen.
			while (!isShown) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}

			shotHit = cpuPlayer.takeTurn();
		}

		if (!isShown) {
			while (!isShown) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}
		}

		if (shotHit) {

			if (SeaBattleMidlet.musicOn)
				this.midlet.playBoom();

			if (SeaBattleMidlet.effectsOn)
				Vibrator.triggerVibrator(700);

		} else {

			if (SeaBattleMidlet.musicOn)
				this.midlet.playSplash();

		}

		if (!isShown) {
			while (!isShown) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}
		}
		this.setState((byte) 7);
		// Publishing the result here chooses the banner for the next paint: the CPU banner after a
		// CPU hit.
		BattleCanvas.shotHit = shotHit;

		try {
			Thread.sleep(900);
		} catch (Exception e) {
		}

		if (!isShown) {
			while (!isShown) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}
		}

		// When the CPU has sunk every player ship, the game ends through showGameOver(0), the
		// losing branch.
		if (AiPlayer.shipsRemaining == 0) {
			showGameOver(0);
		}

		// A CPU hit gives the CPU another shot by calling this method again, so each consecutive
		// hit nests one more call. Example: hit, hit, miss runs three nested calls before control
		// returns to handleBattleKey.
		if (BattleCanvas.shotHit && !gameEnded) {
			if (isShown)
				resolveShot();
			else {
				while (!isShown) {
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}

				resolveShot();
			}
		}

		// Cleared once the turn, including any repeat shots, is over, so keys are accepted again.
		busy = false;
	}

	public void setThreadState(byte state) {

		threadState = state;

		// Requesting 7 also marks the canvas as shown, which lets run's loop and the waits in
		// resolveShot proceed.
		if (state == 7) {
			isShown = true;
		}
	}

	//RESETS THE GAME. NEW PLAY
	public void resetGame() throws Exception {

		// shipCounts gets a fresh copy of BoardSetup.shipSizes, indexed by ship type, with each
		// value the number of ships of that type still to place. paintShipMenu decrements the
		// copy, so the table in BoardSetup is left intact.
		System.arraycopy(BoardSetup.shipSizes, 0, shipCounts, 0, BoardSetup.shipSizes.length);

		cursorRow = 3;
		cursorCol = 4;
		playerCellsLeft = 10;
		// Both sides start each game with 10 ships, and the phone hunts no ship of the last game.
		AiPlayer.shipsRemaining = 10;
		cpuPlayer = new AiPlayer();
		selectedShipType = 1;
		orientation = 0;
		placedShipCount = 0;
		shipPlaced = false;
		readyToPlace = true;

		menuOffset = 0;
		menuCursorY = 13;
		menuCursorHeight = 12;

		// The player's grid and ship table are cleared before the new placement starts.
		board.clearGrids(BoardSetup.playerGrid, BoardSetup.playerShips);

		lastKey = 0;
		// idle is set first, so setState(2) really repaints and the ship menu appears.
		idle = true;
		this.setState((byte) 2);
	}

	public void drawFleet(Graphics g) {

		byte currentColumn;
		byte currentRow;
		byte currentOrientation;
		byte currentShipType;

		// During placement only the first placedShipCount rows are filled. Each row is read as
		// row, column, orientation and type and is drawn with the intact images.
		for (int i = 0; i  < placedShipCount; i++) {

			currentColumn = BoardSetup.playerShips[i][1];
			currentRow = BoardSetup.playerShips[i][0];
			currentOrientation = BoardSetup.playerShips[i][2];
			currentShipType = BoardSetup.playerShips[i][3];

			switch (currentOrientation) {

			case 0:

				switch (currentShipType) {
				case 1:

					this.drawCellImage(currentRow, currentColumn, ship1Image, g);
					break;

				case 2:

					this.drawCellImage(currentRow, currentColumn, ship2Image, g);
					break;

				case 3:

					this.drawCellImage(currentRow, currentColumn, ship3Image, g);
					break;

				case 4:

					this.drawCellImage(currentRow, currentColumn, ship4Image, g);
					break;

				}

				break;

			case 1:

				switch (currentShipType) {

				case 1:

					this.drawCellImage(currentRow, currentColumn, ship1VerticalImage, g);
					break;

				case 2:

					this.drawCellImage(currentRow, currentColumn, ship2VerticalImage, g);
					break;

				case 3:

					this.drawCellImage(currentRow, currentColumn, ship3VerticalImage, g);
					break;

				case 4:

					this.drawCellImage(currentRow, currentColumn, ship4VerticalImage, g);
					break;

				}
				break;
			}
		}
	}

	public void drawShip(int row, int column, int orientation, int type, Graphics g) {

		// An orientation other than 0 or 1, or a type outside 1 to 4, draws nothing.
		switch (orientation) {

		case 0:

			switch (type) {

			case 1:
				this.drawCellImage(row, column, ship1Image, g);
				break;

			case 2:
				this.drawCellImage(row, column, ship2Image, g);
				break;

			case 3:
				this.drawCellImage(row, column, ship3Image, g);
				break;

			case 4:
				this.drawCellImage(row, column, ship4Image, g);
				break;
			}

			break;

		case 1:

			switch (type) {

			case 1:
				this.drawCellImage(row, column, ship1VerticalImage, g);
				break;

			case 2:
				this.drawCellImage(row, column, ship2VerticalImage, g);
				break;

			case 3:
				this.drawCellImage(row, column, ship3VerticalImage, g);
				break;

			case 4:
				this.drawCellImage(row, column, ship4VerticalImage, g);
				break;
			}

			break;
		}

	}

	public void drawCellImage(int row, int col, Image img, Graphics g) {

		// Cells are 13 pixels square, and the grid starts 11 pixels down, below the banner; the y
		// offsets -2 and +2 cancel. Example: row 2, column 3 draws at (37, 37).
		g.drawImage(img, col * 13 - 2, row * 13 + 11 - 2 + 2, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * DRAWS THE RED RECTANGLE AROUND THE SHIP BEING PLACED
	 * @param g
	 */      
	public void drawCursor(int row, int col, int orientation, int type,
			Graphics g) {

		int rectWidth = 0;
		int rectHeight = 0;
		// The outline starts one pixel left of the cell and spans type cells less 2 pixels.
		// Example: a horizontal type-2 ship at row 1, column 0 gets a 24 by 11 rectangle at (-1,
		// 24).
		int rectCol = (col * 13) - 1;
		int rectRow = (row * 13) + 11;

		switch (orientation) {
		case 0:
			rectWidth = type * 13 - 2;
			rectHeight = 11;
			break;
		case 1:
			rectWidth = 11;
			rectHeight = type * 13 - 2;
			break;
		}

		g.setColor(255, 0, 0);
		g.drawRect(rectCol, rectRow, rectWidth, rectHeight);

	}

	/**
	 * CALLED ON COMPUTER MODE TO PAINT THE COMPUTER BATTLE GRID WHERE YOU
	 * CAN HIT ITS SHIPS
	 * @param g
	 */      
	public void paintBattle(Graphics g) {


		// Painting this view turns battle mode on and calls disableFiring, which enables moving
		// and firing in handleBattleKey and makes key 3 choose the player's board next.
		battleMode = true;
		disableFiring();

		g.setColor(1, 50, 86);
		g.fillRect(0, -5, 128, 20);
		g.drawImage(bannerImage, 2, 1, Graphics.TOP | Graphics.LEFT);

		g.setColor(0, 100, 225);
		g.fillRect(0, 11, 128, 117);

		g.drawImage(gridImage, -2, 10, Graphics.TOP | Graphics.LEFT);

		for (int row = 0; row < 9; row++) {

			for (int col = 0; col < 10; col++) {

				int x = col * 13;
				int y = row * 13 + 11;

				// Only misses (2) and hits (3) get an image, so unhit computer ships (1) stay
				// hidden.
				switch (BoardSetup.computerGrid[row][col]) {
				case 2:
					g.drawImage(missImage, x - 1, y, Graphics.TOP | Graphics.LEFT);
					break;

				case 3:
					g.drawImage(boomImage, x, y + 1, Graphics.TOP | Graphics.LEFT);
					break;
				}
			}
		}

		// Sunk computer ships are drawn from BoardSetup.computerShips over the marks.
		drawSunkShips(g);

		//DRAW THE REMAINING SHIPS
		drawUserShipCount(playerCellsLeft, g);
		drawCpuShipCount(AiPlayer.shipsRemaining, g);
		g.drawImage(triangleImage, 120 ,123, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * CALLED WHEN PLACING SHIPS ON THE GRID
	 */      
	public void paintFleetMenu(Graphics g) {


		g.setColor(1, 50, 86);
		g.fillRect(0, -5, 128, 20);
		g.drawImage(bannerImage, 2, 1, Graphics.TOP | Graphics.LEFT);

		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// Placement view title: string 35 with its dots blanked.
		g.drawString(LanguageStrings.getString(35).replace('.', ' '), 48, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(0, 100, 225);
		g.fillRect(0, 11, 128, 117);

		g.drawImage(gridImage, -2, 10, Graphics.TOP | Graphics.LEFT);

		// DRAW THE PLACED SHIPS
		drawFleet(g);

		g.drawImage(triangleImage, 120 ,123, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * CALLED WHILE IN BATTLE MODE TO PAINT THE MAIN BATTLE SCREEN
	 * @param g
	 */        
	public void paintBattleScreen(Graphics g) {

		// The reverse of paintBattle: battle mode is turned off and enableFiring is called, so key
		// 3 next selects state 8 and moving or firing is ignored.
		battleMode = false;
		enableFiring();

		g.setColor(1, 50, 86);
		g.fillRect(0, -5, 128, 20);
		g.drawImage(bannerImage, 2, 1, Graphics.TOP | Graphics.LEFT);

		g.setColor(0, 100, 225);
		g.fillRect(0, 11, 128, 117);

		g.drawImage(gridImage, -2, 10, Graphics.TOP | Graphics.LEFT);

		// DRAW YOUR EXISTING SHIPS
		drawFleet(g);

		// DRAW THE SHIPS AS DAMAGED OR INTACT
		drawFleetStatus(g);

		// DRAWS ALL FIRE MAPS
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 10; col++) {

				int x = col * 13;
				int y = row * 13 + 11;

				// Marks on playerGrid come from the CPU's shots, with the same codes and images as
				// the computer grid.
				switch (BoardSetup.playerGrid[row][col]) {
				case 2:
					g.drawImage(missImage, x - 1, y, Graphics.TOP | Graphics.LEFT);
					break;

				case 3:
					g.drawImage(boomImage, x, y + 1, Graphics.TOP | Graphics.LEFT);
					break;
				}
			}
		}

		// The counters appear only once the battle has started.
		if (SeaBattle.battleStarted) {

			// DRAW REMAINING SHIPS
			drawUserShipCount(playerCellsLeft, g);
			drawCpuShipCount(AiPlayer.shipsRemaining, g);

		}
		g.drawImage(triangleImage, 120 ,123, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * DRAW USER TURN
	 * @param g
	 */      
	public void paintUserTurnBanner(Graphics g) {

		// The user-turn image sits at x 48 and the off image at 88; paintCpuTurnBanner swaps them,
		// so the lit image marks whose turn it is.
		g.drawImage(userTurnImage, 48, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(offImage, 88, 0, Graphics.TOP | Graphics.LEFT);

		// Each counter is drawn in the colour set just before it.
		g.setColor(204, 204, 204);
		drawUserShipCount(playerCellsLeft, g);

		g.setColor(0, 255, 0);
		drawCpuShipCount(AiPlayer.shipsRemaining, g);
	}

	/**
	 * DRAW CPU TURN
	 * @param g
	 */      
	public void paintCpuTurnBanner(Graphics g) {

		g.drawImage(cpuTurnImage, 88, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(offImage, 48, 0, Graphics.TOP | Graphics.LEFT);

		g.setColor(255, 0, 0);
		drawUserShipCount(playerCellsLeft, g);

		g.setColor(204, 204, 204);
		drawCpuShipCount(AiPlayer.shipsRemaining, g);
	}

	/**
	 * POINTS TO THE ACTIVE FIRE CELL
	 * @param g
	 */      
	public void drawPointer(int col, int row, Graphics g) {

		// The pointer is drawn one pixel below the top of the cell at col, row.
		g.drawImage(pointerImage, col * 13, row * 13 + 11 + 1, Graphics.TOP | Graphics.LEFT);
	}

	public void drawSunkShips(Graphics g) {

		byte currentColumn;
		byte currentRow;
		byte currentOrientation;
		byte currentShipType;

		// Walks all ten computer ships. Entry 0 is passed as drawShipSprite's row and entry 1 as
		// its column, the same order as playerShips, and only ships flagged 1 in entry 4 are
		// drawn, as damaged.
		for (int row = 0; row < 10; row++) {

			currentColumn = BoardSetup.computerShips[row][0];
			currentRow = BoardSetup.computerShips[row][1];
			currentOrientation = BoardSetup.computerShips[row][2];
			currentShipType = BoardSetup.computerShips[row][3];

			if (BoardSetup.computerShips[row][4] == 1)
				drawShipSprite(currentColumn, currentRow,
						currentOrientation, currentShipType, g);

		}
	}

	public void drawFleetStatus(Graphics g) {

		// Walks all ten rows of playerShips, drawing ships flagged 1 with damaged images and ships
		// flagged 0 intact, over what drawFleet has already drawn.
		for (int i = 0; i < 10; i++) {

			if (BoardSetup.playerShips[i][4] == 1) {

				drawShipSprite(BoardSetup.playerShips[i][0],
						BoardSetup.playerShips[i][1],
						BoardSetup.playerShips[i][2],
						BoardSetup.playerShips[i][3], g);

			} else if (BoardSetup.playerShips[i][4] == 0) {

				drawShip(BoardSetup.playerShips[i][0],
						BoardSetup.playerShips[i][1],
						BoardSetup.playerShips[i][2],
						BoardSetup.playerShips[i][3], g);
			}
		}
	}

	public void drawShipSprite(int row, int column, int orientation, int type,
			Graphics g) {


		// Same layout choice as drawShip, but with the damaged images.
		switch (orientation) {

		case 0:

			switch (type) {

			case 1:

				this.drawCellImage(row, column, ship1DamagedImage, g);
				break;

			case 2:

				this.drawCellImage(row, column, ship2DamagedImage, g);
				break;

			case 3:

				this.drawCellImage(row, column, ship3DamagedImage, g);
				break;

			case 4:

				this.drawCellImage(row, column, ship4DamagedImage, g);
				break;
			}

			break;

		case 1:

			switch (type) {

			case 1:

				this.drawCellImage(row, column, ship1DamagedVerticalImage, g);
				break;

			case 2:

				this.drawCellImage(row, column, ship2DamagedVerticalImage, g);
				break;

			case 3:

				this.drawCellImage(row, column, ship3DamagedVerticalImage, g);
				break;

			case 4:

				this.drawCellImage(row, column, ship4DamagedVerticalImage, g);
				break;
			}

			break;
		}
	}

	public void drawUserShipCount(int count, Graphics g) {

		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		// Pads to two digits: 7 prints "07", 10 prints "10".
		if (playerCellsLeft <= 9)
			g.drawString("0" + playerCellsLeft, playerCountX, 0, Graphics.TOP | Graphics.LEFT);
		else
			g.drawString("" + playerCellsLeft, playerCountX, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void drawCpuShipCount(int count, Graphics g) {

		g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));

		// Same two-digit padding, for AiPlayer.shipsRemaining at cpuCountX.
		if (AiPlayer.shipsRemaining <= 9)
			g.drawString("0" + AiPlayer.shipsRemaining, cpuCountX, 0, Graphics.TOP | Graphics.LEFT);
		else
			g.drawString("" + AiPlayer.shipsRemaining, cpuCountX, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * SHOWS TO THE USER IF THE GAME IS OVER
	 * @param endCode
	 */      
	public void showGameOver(int endCode) {


		// gameEnded stops handleBattleKey and resolveShot from going on with the battle.
		gameEnded = true;

		// 0 is a loss and 1 a win; both fill the shared form with the result text followed by
		// string 30.
		switch (endCode) {

		// YOU LOSE
		case 0:

			if (SeaBattleMidlet.musicOn)
				try {
					midlet.playLosing();
				} catch (Exception e) {
				}

			clearCommands();

			while (messageForm.size() > 0) {
				messageForm.delete(messageForm.size() - 1);
			}

			messageForm.setTitle(LanguageStrings.getString(16));
			messageForm.append(LanguageStrings.getString(29));
			messageForm.append(LanguageStrings.getString(30));

			break;

			// YOU WIN
		case 1:

			if (SeaBattleMidlet.musicOn)
				try {
					midlet.playWinning();
				} catch (Exception e) {
				}

			clearCommands();

			while (messageForm.size() > 0) {
				messageForm.delete(messageForm.size() - 1);
			}

			messageForm.setTitle(LanguageStrings.getString(16));
			messageForm.append(LanguageStrings.getString(28));
			messageForm.append(LanguageStrings.getString(30));

			break;
		}

		// Both outcomes offer new game and quit, which commandAction handles.
		messageForm.addCommand(newGameCommand);
		messageForm.addCommand(quitCommand);
		display.setCurrent(messageForm);
	}

	class LoadingThread extends Thread { 

		public void run()
		{
			try {
				// Yields before and between loads, so other threads, such as the game thread
				// drawing the vendor logo, get to run.
				Thread.yield();

				if (companyLogoImage == null)
					companyLogoImage = Image.createImage("/res/images/logoCompany.png");


				if (appLogoImage == null) {
					appLogoImage = Image.createImage("/res/images/logoApp.png");
				}

				// The triangle is loaded here as well; loadImages then skips it, since it only
				// loads null fields.
				if (triangleImage == null) {
					triangleImage = Image.createImage("/res/images/triangle.png");
				}

				Thread.yield();
				loadImages();

			} catch (Exception e) {
				System.out.println("LT:" + e.getMessage());
			}
		}
	} 

	void showCompanyLogo() throws Exception {

		// The logo is drawn into the back buffer, which the default paint branch copies while
		// state is still 99; the reference is then dropped.
		backGraphics.drawImage(companyLogoImage, 4, 18, Graphics.TOP | Graphics.LEFT);
		this.repaint();
		this.serviceRepaints();
		companyLogoImage = null;
	}

	void showAppLogo() throws Exception {

		// canGoBack is set once the app logo is shown.
		SeaBattleMidlet.canGoBack = true;
		Graphics g = backGraphics;
		g.drawImage(appLogoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		appLogoImage = null;
		this.repaint();
		this.serviceRepaints();
		appLogoImage = null;
	}

	void showVendorLogo() throws Exception {


		Graphics g = backGraphics;			 
		// The first splash: drawn into the back buffer and painted at once, before LoadingThread
		// has finished.
		g.drawImage(vendorLogoImage, 18, 54, Graphics.TOP | Graphics.LEFT);
		this.repaint();
		this.serviceRepaints();
		vendorLogoImage = null;
	}
}
