import com.siemens.mp.color_game.Sprite;
import com.siemens.mp.color_game.TiledLayer;
import com.siemens.mp.game.Light;
import com.siemens.mp.game.Vibrator;
import com.siemens.mp.io.File;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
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
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Traffic extends MIDlet
  implements CommandListener
{
  // Packed screen table: pairs of (item spec, owner screen id with flags).
  private int[] screenData = { 49152032, 1025, 49152048, 1026, 49152064, 1027, 1298, 4, -16742939, 4, -16694587, 1028, -16677867, 1028, -16661867, 1028, -16646139, 1028, -15989691, 1028, 17564739, 1028, 24082, 14, -16596619, 14, -16579115, 14, 16843299, 1038, 23826, 15, 17056291, 15, 705, 5, 33718595, 1029, 16843779, 1029, 321, 10, -16777115, 10, 33671027, 10, 16860099, 1034, 16690, 6, -16775755, 6, -16777083, 6, -16776363, 6, -16775355, 6, 16843779, 1030, 657, 7, 16843779, 1031, 1, 8, 50398211, 1032, 0, 4107, 1089, 12, -16777115, 12, 33687411, 12, 16991171, 12, 1089, 48, -16777115, 48, 33572723, 48, 16843715, 1072, 625, 17, -16776571, 17, 33818483, 17, 16843715, 1041, 0, 4109 };

  /**
   * Allocated in the constructor. Layer 0 holds base road tiles and layers 1 and 2 overlays; -1
   * means empty, and -2 marks a layer-1 cell that computeTurnOption and trySpawnCar route into
   * lane 0. roadLayers show each value as value + 1, with 0 for empty.
   */
  int[][][] tileGrid = null;
  /**
   * Car animation frames indexed [direction][step], where the step is car[15] in 0 to 2;
   * drawCarSprites uses the direction belonging to whichever cell the car is drawn in.
   */
  byte[][] frameIndexes = { { 0, 1, 2 }, { 0, 3, 4 }, { 0, 2, 1 }, { 0, 4, 3 } };
  /**
   * One row per sprite: [0] image number loaded as /images/N.png, [1] the screen id whose entry
   * makes prepareSprites load it, [3] and [4] frame columns and rows, [5] and [6] position, where
   * -1 centres the image on the 128x127 screen.
   */
  private short[][] spriteSpecs = {
    { 0, 2, 0, 1, 1, -1, -1 }, 
    { 1, 3, 0, 1, 1, 0, 0 }, 
    { 2, 11, 1, 8, 4, 0, 0 }, 
    { 3, 11, 1, 13, 1, 0, 0 }, 
    { 4, 11, 1, 1, 5, 0, 0 }, 
    { 5, 11, 1, 1, 5, 0, 0 }, 
    { 6, 11, 1, 1, 5, 0, 0 }, 
    { 7, 11, 1, 1, 1, 95, 115 }, 
    { 8, 11, 1, 1, 1, 0, 0 }, 
    { 9, 11, 1, 1, 1, 0, 0 }, 
    { 10, 11, 1, 1, 1, 6, 2 }, 
    { 11, 11, 1, 1, 1, 6, 113 }, 
    { 12, 11, 1, 1, 1, 43, 43 }, 
    { 13, 11, 1, 1, 1, 43, 43 }, 
    { 14, 11, 1, 1, 1, 43, 43 }, 
    { 15, 11, 1, 1, 3, 0, 0 }, 
    { 16, 4, 1, 1, 1, 0, 0 }, 
    { 17, 4, 1, 1, 1, 0, 0 }, 
    { 18, 11, 1, 1, 10, 0, 0 }, 
    { 19, 11, 1, 1, 1, 0, 0 }, 
    { 20, 11, 1, 1, 1, 5, 16 }, 
    { 21, 11, 1, 1, 1, 0, 0 }, 
    { 22, 39, 1, 1, 4, 0, 0 }, 
    { 23, 1, 0, 1, 1, -1, -1 }, 
    { 23, 1, 0, 1, 1, -1, -1 } };

  /**
   * Set while frameImage is being rebuilt. drawScreen skips the board in substate 18 and shows the
   * loading text in substates 27 to 33 while it is set, and substate 17 uses it as a one-update
   * gate before reading a level.
   */
  private boolean rendering = false;
  boolean blocked = true;
  /**
   * Ticks allowed for the level, read from the level file as (b + 1) * 10 * 3 / 4; a stored 39
   * gives 300.
   */
  int timeLimit;
  /**
   * Width in pixels, 0 to 90, of the remaining-time bar last computed by drawHud.
   */
  int timeBarWidth;
  /**
   * Signal key waiting to be applied: 0 for none, 1 to 9 for signals 0 to 8. handleKey only
   * records it and the synchronized updateGame applies it, so junction state changes between
   * frames rather than during painting.
   */
  byte pendingDigit = 0;
  /**
   * Bonus needed to win the level, set by the level loader.
   */
  int bonusMax;
  /**
   * Up to 17 cars of 18 bytes: [0],[1] cell being left (x, y); [2],[3] cell being entered; [4]
   * current and [5] next direction (0 up, 1 right, 2 down, 3 left); [6],[7] lanes in those two
   * cells; [8] step 0 to 2 within a cell; [9] target 0 to 2; [13] index + 1 of the car it waits
   * for; [14] crash counter; [15] animation frame; [17] moving flag.
   */
  byte[][] carData = new byte[17][18];
  /**
   * Row 0 marks car slots in use; trySpawnCar takes the first clear slot and freeCar clears it
   * again. Row 1 is set for every slot at level load and changed by moveCars as cars change lanes.
   */
  boolean[][] carActive = new boolean[2][17];
  Random random = new Random(System.currentTimeMillis());
  /**
   * [0] marks spawn cells and [1] exit cells, indexed [row][column], filled by the level loader.
   */
  boolean[][][] roadFlags = new boolean[2][7][9];
  /**
   * Per-cell data [row][column][field]: for spawns [0] spawn frequency (higher means sooner), [1]
   * variance and [2] to [4] target weights; for exits [2] to [4] are 1 where that target is
   * accepted; [5] is the direction new cars leave a spawn in, [6] the lane kind written by
   * findDirection. spawnPoints[0] lists spawn cells and [1] exit cells as (x, y), at most 20 of
   * each.
   */
  byte[][][] cellInfo = new byte[7][9][7]; byte[][][] spawnPoints = new byte[2][20][2];
  byte spawnCount = 0;
  byte exitCount = 0;
  /**
   * Tick at which each spawn point next tries to add a car.
   */
  int[] nextSpawnTick = new int[20];
  /**
   * Scratch value for the level tally in enterSubState, cleared again around it.
   */
  int points = 0;
  /**
   * totalScore is the current run's sum, bestScore the best stored, level the 0-based level index
   * (0 to 44 are played) and bonus the current meter value.
   */
  int totalScore = 0; int bestScore = 0; int level = 0; int bonus = 0;
  /**
   * stage counts the countdown lights 0 to 3; timer counts updates within a substate and wraps as
   * a byte; savedLevel is the level a continued run resumes at (record 4).
   */
  byte stage = 0; byte timer = 0; int savedLevel = 0;
  /**
   * Nine junctions, index 3 * row + column over the junction cells at columns 1, 4, 7 and rows 1,
   * 3, 5. [0] is the type (0 none, 1 and 3 two-phase, 2 four-phase), [1] a base tile for type 3,
   * [2] the current phase, [3] the direction of the car inside, with 4 for none.
   */
  byte[][] signalData = new byte[4][9];
  /**
   * [0] a car occupies the junction; [1] a switch was pressed while an unmatched car was inside
   * and waits until it leaves; [2] the junction switched under a matching car, whose next
   * direction moveCars then re-reads.
   */
  boolean[][] signalFlags = new boolean[3][9];
  /**
   * Routing per cell: two bits per arriving direction, read by getTurnTarget. Loaded through
   * colorTable and rewritten by refreshSignalCell when a junction switches.
   */
  byte[][] laneMask = new byte[7][9];
  /**
   * occupancy[lane][row][column] holds car index + 1, or 0 when free, for lanes 0, 1 and 2.
   * turnDirs are the pixel offsets laneOffset picks by step.
   */
  byte[][][] occupancy = new byte[3][7][9]; byte[] turnDirs = new byte[3];
  public boolean firstRun = true;

  /**
   * Game ticks since the level started; advanced only by advanceTick.
   */
  int tick = 0;
  /**
   * Maps a raw overlay code from the level file to its laneMask routing byte.
   */
  byte[] colorTable;
  /**
   * Offscreen copy of the static board (background, frame, road layers, exit markers) that
   * drawScreen blits under the moving parts.
   */
  Image frameImage;
  public int screenId;
  /**
   * Item spec of the last canvas, form or list built; leaveScreen uses its low 4 bits to know
   * which container to tear down and bits 4 to 7 to spot implicit lists.
   */
  private int lastScreenSpec;
  /**
   * Text field contents kept between visits, one per slot 0 to 3.
   */
  private String[] textFieldValues;
  /**
   * Remembered list selections as Integers packing screenId << 8 | index.
   */
  private Vector savedSelections;
  /**
   * Stack of screen ids used by back navigation.
   */
  private Vector screenHistory;
  /**
   * Language resource bytes after the two-byte length header, read by getText.
   */
  public static byte[] langData;
  /**
   * Set by pauseApp; play turns it into the pause substate 25, and command 13 uses it to restart
   * sound 12.
   */
  public boolean appPaused;
  private Vector textFieldIndices;
  private GameScreen gameScreen;
  private Graphics graphics;
  private String alertTitle;
  private String alertText;
  private boolean showLoading;
  /**
   * Screen a loading sequence leads to while loading screen 13 is shown.
   */
  private int pendingScreen;
  /**
   * Game phase on screen 11; updateGame, drawScreen and handleKey all branch on it.
   */
  public int subState;
  /**
   * [0] gates sound effects, [1] gates sound 12, [2] the backlight and [3] vibration.
   */
  public static boolean[] settings;
  public static SoundManager audio;
  /**
   * Displayable last put on the display; commandAction ignores commands from any other.
   */
  private Displayable lastDisplayable = null;
  private List choiceList;
  private Vector choiceIds;
  private Form form;
  /**
   * Three 9x7 TiledLayers of 13-pixel cells mirroring tileGrid layers 0 to 2, created on the first
   * entry to screen 11.
   */
  private TiledLayer[] roadLayers = null;
  /**
   * Indexed like spriteSpecs; an entry stays null until loadSprite succeeds for it.
   */
  private Image[] images = new Image[spriteSpecs.length];
  private Sprite[] sprites = new Sprite[spriteSpecs.length];

  /**
   * Screen shown before the latest setScreen; command 17 returns to it.
   */
  int previousScreen = 0;

  /**
   * Sets up language text, settings, audio and the offscreen frame. Any exception is swallowed,
   * which leaves the remaining setup steps undone.
   */
  public Traffic()
  {
    try
    {
      // Deletes a file named hg.dat when it can be opened; if opening fails the exception skips
      // the delete.
      try {
        File fileHandle = new File();
        fileHandle.close(fileHandle.open("hg.dat"));

        File.delete("hg.dat");
      }
      catch (Exception e)
      {
      }

      // Tries the device locale, then en, then en-us; with no language data at all the app is
      // destroyed, since getText indexes langData directly.
      loadLanguage(System.getProperty("microedition.locale"));

      if (langData == null) {
        loadLanguage("en");

        if (langData == null) {
          loadLanguage("en-us");

          if (langData == null)
            destroyApp(true);
        }
      }
      // -1 means nothing shown yet, which startApp tests.
      screenId = -1;
      subState = 16;
      screenHistory = new Vector();
      savedSelections = new Vector();
      textFieldValues = new String[4];
      // A missing settings record loads as all true (see loadBooleanRecord).
      settings = loadBooleanRecord(1, 4);

      if (settings[2])
        Light.setLightOn();
      else Light.setLightOff();

      audio = new SoundManager();
      // Offscreen board image at full screen size.
      frameImage = Image.createImage(128, 127);

      signalData[2][0] = 3;

      // Grids are [layer][row][column] over 7 rows of 9 columns.
      tileGrid = new int[3][7][9];
      colorTable = new byte[23];
      colorTable[0] = -28; colorTable[1] = 39; colorTable[2] = -31; colorTable[3] = -40; colorTable[4] = -76; colorTable[5] = -58; colorTable[6] = 108; colorTable[7] = 78; colorTable[8] = 78; colorTable[9] = 78; colorTable[10] = 78; colorTable[11] = 39; colorTable[12] = -31; colorTable[13] = -40; colorTable[14] = -76; colorTable[15] = -58; colorTable[16] = 108; colorTable[17] = 78; colorTable[18] = 78; colorTable[19] = 108; colorTable[20] = 108; colorTable[21] = -58; colorTable[22] = -58;

      // Offsets laneOffset picks for steps 0, 1 and 2.
      turnDirs[0] = 0; turnDirs[1] = 2; turnDirs[2] = 5;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Shows screen 1 only on the first start; after a pause the current screen stays.
   */
  public void startApp() {
    if (screenId == -1)
      setScreen(1);
  }

  public void pauseApp()
  {
    appPaused = true;
  }

  protected void destroyApp(boolean unconditional) {
    // Stops audio before telling the platform the MIDlet has finished.
    audio.stopAll();
    notifyDestroyed();
  }

  /**
   * Ignores commands from screens that are no longer current. Non-list commands carry their id
   * packed into the priority, and the shifts and masks here must stay in step with the packing in
   * createScreen case 3. The result keeps 14 bits: the 10-bit target plus the flags 0x400 and
   * 0x800 that handleCommand tests.
   */
  public void commandAction(Command command, Displayable source) {
    if (source != lastDisplayable) {
      return;
    }
    // A list entry's id comes from choiceIds, filled in step with the entries; -1 means nothing
    // selected and does nothing.
    if (command == List.SELECT_COMMAND) {
      if (choiceList.getSelectedIndex() != -1)
        handleCommand(((Integer)choiceIds.elementAt(choiceList.getSelectedIndex())).intValue() & 0x3FFF, false);
    }
    else
    {
      // The command id is packed into the priority
      handleCommand((command.getPriority() & 0x7F | (command.getPriority() & 0xFFFFFC0) << 3) & 0x3FFF, command.getCommandType() == Command.BACK);
    }
  }

  /**
   * Builds the displayable for one screen id by scanning every pair in screenData in table order
   * and applying each whose owner word matches. Kinds 0, 1, 2 and 6 replace the result; commands,
   * text fields and entries attach to a container built earlier in the scan or still held in form
   * and choiceList. Returns null if no pair matches.
   */
  private Displayable createScreen(int screenId)
  {
    Displayable screen = null;

    for (int i = 0; i < this.screenData.length; i += 2) {
      int screenSpec = this.screenData[i];
      int properties = this.screenData[(i + 1)];

      if (screenId == (properties & 0x3FF)) {
        switch (screenSpec & 0xF)
        {
        case 0:
          screen = new GameScreen(this, screenSpec >>> 14, properties & 0x3C00 | screenSpec >> 4 & 0x3FF);

          screen.setCommandListener(this);
          this.lastScreenSpec = screenSpec;
          break;

        case 1:
          // The title is a text id from bits 4 to 13; 1023 gives an empty title (see getText).
          this.form = new Form(getText(screenSpec >> 4 & 0x3FF));

          this.form.setCommandListener(this);
          screen = this.form;

          this.textFieldIndices = new Vector();
          this.lastScreenSpec = screenSpec;
          break;

        case 2:
          int listType = 0;
          // Bits 4 to 7 select the list type and bits 8 to 17 the title text; applyScreen and
          // leaveScreen later test the same bits for 1 (implicit).
          switch (screenSpec >> 4 & 0xF) {
          case 1:
            listType = List.IMPLICIT; break;
          case 2:
            listType = List.EXCLUSIVE; break;
          case 3:
            listType = List.MULTIPLE;
          }

          this.choiceList = new List(getText(screenSpec >> 8 & 0x3FF), listType);

          this.choiceList.setCommandListener(this);
          screen = this.choiceList;

          this.choiceIds = new Vector();
          this.lastScreenSpec = screenSpec; break;
        case 3:
          // Bit 24 makes it a BACK command; the packed priority carries the command id back to
          // commandAction.
          screen.addCommand(new Command(getText(screenSpec >> 4 & 0x3FF), (screenSpec >> 24 & 0x1) == 1 ? Command.BACK : Command.SCREEN, screenSpec >>> 25 << 13 | properties & 0x3C00 | screenSpec >> 14 & 0x3FF & 0x7F | (screenSpec >>> 25 << 13 | properties & 0x3C00 | screenSpec >> 14 & 0x3FF & 0xFFFFFC0) >> 3));

          break;
        case 4:
          // Bits 22 and up choose the input constraint; 0 or an unlisted value leaves
          // TextField.ANY.
          int constraints = 0;
          switch (screenSpec >>> 22) {
          case 1:
            constraints = TextField.EMAILADDR; break;
          case 2:
            constraints = TextField.NUMERIC; break;
          case 3:
            constraints = TextField.PASSWORD; break;
          case 4:
            constraints = TextField.PHONENUMBER; break;
          case 5:
            constraints = TextField.URL;
          }
          // Stores the field's form index in the low 8 bits and its value slot (owner word bits 10
          // and up) above them, so the text can be copied back on leaving.
          this.textFieldIndices.addElement(new Integer(this.form.size() | properties >>> 10 << 8));

          // Maximum size comes from bits 14 to 21; initial text is the slot's saved value.
          this.form.append(new TextField(getText(screenSpec >> 4 & 0x3FF), this.textFieldValues[(properties >>> 10)], screenSpec >> 14 & 0xFF, constraints));

          break;
        case 5:
          // Entries go to the open form, otherwise to the open list together with their command
          // id; leaveScreen nulls form, so a list built afterwards takes the second branch.
          if (this.form != null)
          {
            this.form.append(getText(screenSpec >> 4 & 0x3FF));
          } else {
            if (this.choiceList == null)
              break;
            this.choiceList.append(getText(screenSpec >> 4 & 0x3FF), null);

            this.choiceIds.addElement(new Integer(screenSpec >> 14 & 0x3FF | properties & 0x3C00));
          }

          break;
        case 6:
          Alert alert = new Alert(getText(screenSpec >> 4 & 0x3FF));
          // Screen 8 appends the MIDlet-Version property to its text.
          if (screenId == 8)
            alert.setString(getText(screenSpec >> 14 & 0x3FF) + "\n" + getAppProperty("MIDlet-Version"));
          else
            alert.setString(getText(screenSpec >> 14 & 0x3FF));
          // Timeout counts in 50 ms units from bits 24 and up: 40 gives 2000 ms, and 0 waits until
          // dismissed.
          int timeout = (screenSpec >>> 24) * 50;
          alert.setTimeout(timeout == 0 ? Alert.FOREVER : timeout);
          screen = alert;
        }

      }

    }

    return screen;
  }

  /**
   * Replaces the display without leaveScreen or applyScreen, so screen id, history and saved form
   * values stay as they were.
   */
  private void showScreen(int screenId)
  {
    Display.getDisplay(this).setCurrent(createScreen(screenId));
  }

  /**
   * Returns record 1 of store ByteStorage<id>; on any failure, including a missing store, returns
   * the one-byte array {0}, which callers' length checks treat as 0.
   */
  byte[] loadByteRecord(int recordId)
  {
    byte[] result;
    try {
      RecordStore store = RecordStore.openRecordStore("ByteStorage" + recordId, false);

      result = store.getRecord(1);
      store.closeRecordStore();
    } catch (Exception e) {
      result = new byte[1];
      result[0] = 0;
    }

    return result;
  }

  /**
   * Creates the store if needed and overwrites record 1; an empty store first gets a one-byte
   * record so setRecord has something to replace. Failures are ignored.
   */
  private void saveByteRecord(byte[] data, int recordId) {
    try {
      RecordStore store = RecordStore.openRecordStore("ByteStorage" + recordId, true);

      if (store.getNumRecords() < 1)
        store.addRecord(data, 0, 1);

      store.setRecord(1, data, 0, data.length);
      store.closeRecordStore();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Stored bytes are inverted, 0 meaning true. If the store cannot be read every flag comes back
   * true, so a first run starts with all settings on.
   */
  private boolean[] loadBooleanRecord(int recordId, int count)
  {
    boolean[] result = new boolean[count];
    try {
      RecordStore store = RecordStore.openRecordStore("BooleanStorage" + recordId, false);
      byte[] raw = store.getRecord(recordId);
      for (int i = 0; i < count; i++)
        if (raw[i] == 0) {
          result[i] = true;
        }
      store.closeRecordStore();
      return result;
    }
    catch (Exception e) {
      for (int i = 0; i < count; i++)
        result[i] = true;
    }return result;
  }

  /**
   * Writes 0 for true and 1 for false, the mapping loadBooleanRecord expects.
   */
  private void saveBooleanRecord(boolean[] settings, int recordId)
  {
    byte[] raw = new byte[settings.length];

    for (int i = 0; i < settings.length; i++) {
      raw[i] = (byte)(settings[i] ? 0 : 1);
    }
    try
    {
      RecordStore store = RecordStore.openRecordStore("BooleanStorage" + recordId, true);

      // An empty store gets a one-byte placeholder so setRecord has a record to replace.
      while (store.getNumRecords() < 1) {
        store.addRecord(raw, 0, 1);
      }

      store.setRecord(recordId, raw, 0, raw.length);
      store.closeRecordStore();
    }
    catch (Exception e) {
    }
  }

  /**
   * Loads every sprite tagged with this screen id in spriteSpecs, or all of them for -1, keeping
   * any already loaded. Entering screen 11 also builds the three road layers once: 9 columns by 7
   * rows of 13-pixel tiles at (5, 18) cover 117x91 pixels, the board area renderPlayfield fills.
   */
  public void prepareSprites(int screenId) {
    try {
      int numSprites = spriteSpecs.length;
      for (int i = 0; i < numSprites; i++) {
        if (((this.spriteSpecs[i][1] == screenId) || (screenId == -1)) && (this.sprites[i] == null)) {
          loadSprite(i);
        }
      }
      if ((screenId == 11) && (this.roadLayers == null)) {
        this.roadLayers = new TiledLayer[3];
        this.roadLayers[0] = new TiledLayer(9, 7, this.images[2], 13, 13);
        this.roadLayers[1] = new TiledLayer(9, 7, this.images[3], 13, 13);
        this.roadLayers[2] = new TiledLayer(9, 7, this.images[3], 13, 13);

        this.roadLayers[0].setPosition(5, 18);
        this.roadLayers[1].setPosition(5, 18);
        this.roadLayers[2].setPosition(5, 18);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Frame size is the image size divided by the frame grid; -1 coordinates centre the image, so a
   * 100-pixel-wide image sits at x = (128 - 100) / 2 = 14. On failure the sprite stays null and is
   * tried again on the next call.
   */
  public final void loadSprite(int spriteIndex) {
    if (this.sprites[spriteIndex] == null)
      try {
        this.images[spriteIndex] = Image.createImage("/images/" + this.spriteSpecs[spriteIndex][0] + ".png");
        this.sprites[spriteIndex] = new Sprite(this.images[spriteIndex], this.images[spriteIndex].getWidth() / this.spriteSpecs[spriteIndex][3], this.images[spriteIndex].getHeight() / this.spriteSpecs[spriteIndex][4]);

        this.sprites[spriteIndex].setPosition(this.spriteSpecs[spriteIndex][5] == -1 ? (128 - this.images[spriteIndex].getWidth()) / 2 : this.spriteSpecs[spriteIndex][5], this.spriteSpecs[spriteIndex][6] == -1 ? (127 - this.images[spriteIndex].getHeight()) / 2 : this.spriteSpecs[spriteIndex][6]);
      }
      catch (Exception e)
      {
      }
  }

  public void pushScreen(int id) {
    this.screenHistory.addElement(new Integer(id));
  }

  /**
   * Needs a non-empty history: Vector.lastElement throws otherwise, and handleCommand swallows
   * that.
   */
  private int popScreen() {
    int lastScreenId = ((Integer)this.screenHistory.lastElement()).intValue();
    this.screenHistory.removeElementAt(this.screenHistory.size() - 1);
    return lastScreenId;
  }

  /**
   * Matches on the bits above the low 8, where saveSelection puts the screen id.
   */
  private int findSelectionIndex(int screenId) {
    for (int i = 0; i < this.savedSelections.size(); i++) {
      if (((Integer)this.savedSelections.elementAt(i)).intValue() >>> 8 == screenId)
        return i;
    }
    return -1;
  }

  /**
   * Replaces any earlier entry for the screen, so each screen keeps one. The selection must fit in
   * 8 bits to decode back unchanged.
   */
  private void saveSelection(int screenId, int selection) {
    int selectionData = selection | screenId << 8;

    int index = findSelectionIndex(screenId);

    if (index == -1)
      this.savedSelections.addElement(new Integer(selectionData));
    else
      this.savedSelections.setElementAt(new Integer(selectionData), index);
  }

  /**
   * Returns 0 when the screen has no remembered selection.
   */
  private int getSavedSelection(int screenId)
  {
    int index = findSelectionIndex(screenId);

    if (index == -1) {
      return 0;
    }
    return ((Integer)this.savedSelections.elementAt(index)).intValue() & 0xFF;
  }

  /**
   * Records the old id for command 17 and lets leaveScreen save the old screen's state while
   * screenId still names it; only then does it switch and build the new one. In the reverse order
   * leaveScreen would act on the new screen.
   */
  public void setScreen(int screenId) {
    try {
      this.previousScreen = this.screenId;
      leaveScreen();
      this.screenId = screenId;
      applyScreen();
    }
    catch (Exception e) {
    }
  }

  /**
   * With showAlert true, applyScreen shows loading screen 13 and starts a StartupThread while
   * pendingScreen keeps nextScreenId; with title and text set, an alert comes first and leads to
   * the new screen. Title and text are cleared afterwards so later screens get no alert, but
   * showLoading stays as set until setShowLoading changes it.
   */
  public void showAlertScreen(int nextScreenId, String title, String text, boolean showAlert) {
    leaveScreen();
    this.alertTitle = title;
    this.alertText = text;
    this.showLoading = showAlert;
    this.screenId = (this.pendingScreen = nextScreenId);
    applyScreen();
    this.alertTitle = (this.alertText = null);
  }

  int getPendingScreen() {
    return this.pendingScreen;
  }

  void setPendingScreen(int pendingScreen) {
    this.pendingScreen = pendingScreen;
  }

  void setShowLoading(boolean showLoading) {
    this.showLoading = showLoading;
  }

  /**
   * Runs exitSubState for the old value and enterSubState for the new one; places that assign
   * subState directly skip both hooks.
   */
  public void setSubState(int subState) {
    exitSubState();
    this.subState = subState;
    enterSubState();
  }

  /**
   * Keeps the data only when the full length was read; a missing resource throws inside the try
   * and leaves langData unchanged.
   */
  private void loadLanguage(String language) {
    try {
      InputStream is = getClass().getResourceAsStream("lang/" + language + ".lng");

      // The first two bytes hold the file length, little-endian
      byte[] header = new byte[2];
      is.read(header, 0, 2);
      // (b + 256) % 256 turns each signed byte into 0..255. Header bytes 0x10 and 0x02 give 0x0210
      // = 528, so 526 data bytes follow.
      int headerValue = ((header[1] + 256) % 256 << 8 | (header[0] + 256) % 256) - 2;
      byte[] data = new byte[headerValue];
      if (is.read(data) == headerValue)
        langData = data;
      is.close();
    }
    catch (Exception e) {
    }
  }

  /**
   * Returns the text for an id, with 1023 (all ten id bits set) as the empty text. Id 0 takes its
   * start from bytes 3 and 4 and its end from bytes 5 and 6, so each entry ends where the next
   * begins.
   */
  public static String getText(int textId) {
    if (textId == 1023) {
      return "";
    }
    textId++;

    // Byte 0 is the encoding, followed by a table of little-endian offsets
    int indexOffset = textId * 2;
    int endOffset = (langData[(indexOffset + 4)] + 256) % 256 << 8 | (langData[(indexOffset + 3)] + 256) % 256;
    int startOffset = (langData[(indexOffset + 2)] + 256) % 256 << 8 | (langData[(indexOffset + 1)] + 256) % 256;

    byte[] textBytes = new byte[endOffset - startOffset];
    System.arraycopy(langData, startOffset, textBytes, 0, textBytes.length);

    // Encoding 0 decodes with the platform default charset, 1 as 16-bit little-endian units, 2 as
    // modified UTF-8 through readUTF after prefixing the two-byte length it expects. Any other
    // encoding, or a readUTF failure, returns null; carriage returns become line feeds in all
    // three decoders.
    switch (langData[0])
    {
    case 0:
      return new String(textBytes, 0, textBytes.length).replace('\r', '\n');

    case 1:
      StringBuffer sb = new StringBuffer(textBytes.length / 2);

      // An odd trailing byte is dropped.
      for (int i = 0; i < textBytes.length - 1; i += 2) {
        sb.append((char)((textBytes[(i + 1)] + 256) % 256 << 8 | (textBytes[i] + 256) % 256));
      }

      return sb.toString().replace('\r', '\n');
    case 2:
      byte[] utfBytes = new byte[textBytes.length + 2];
      utfBytes[0] = (byte)(textBytes.length >>> 8);
      utfBytes[1] = (byte)textBytes.length;
      System.arraycopy(textBytes, 0, utfBytes, 2, textBytes.length);

      try {
        return new DataInputStream(new ByteArrayInputStream(utfBytes)).readUTF().replace('\r', '\n');
      }
      catch (Exception e)
      {
      }
    }

    return null;
  }

  /**
   * For each exit, splits the 13-pixel cell edge evenly among the targets it accepts and draws a
   * 3-pixel bar per target in target order; with two accepted targets each bar is 13 / 2 = 6
   * pixels. getLaneAt chooses the edge: 0 top, 1 right (x + 10), 2 bottom (y + 10), 3 left, and
   * any other value draws nothing. getLaneAt also rewrites cellInfo[6] through findDirection on
   * every call.
   */
  public void drawExitMarkers(Graphics graphics)
  {
    try {
      for (int exit = 0; exit < this.exitCount; exit++) {
        byte[] exitCell = this.spawnPoints[1][exit];
        int acceptCount = 0;

        for (int target = 0; target < 3; target++) {
          if (this.cellInfo[exitCell[1]][exitCell[0]][(2 + target)] == 1)
            acceptCount++;
        }
        if (acceptCount > 0) {
          int segmentWidth = 13 / acceptCount;
          int segment = 0;
          int side = getLaneAt(exitCell[0], exitCell[1]);

          switch (side)
          {
          case 0:
            if (this.cellInfo[exitCell[1]][exitCell[0]][2] == 1) {
              graphics.setColor(16646144);
              graphics.fillRect(exitCell[0] * 13 + 5, exitCell[1] * 13 + 18, segmentWidth, 3);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][3] == 1) {
              graphics.setColor(15531520);
              graphics.fillRect(exitCell[0] * 13 + segmentWidth * segment + 5, exitCell[1] * 13 + 18, segmentWidth, 3);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][4] == 1) {
              graphics.setColor(1114366);
              graphics.fillRect(exitCell[0] * 13 + segmentWidth * segment + 5, exitCell[1] * 13 + 18, segmentWidth, 3);
              segment++;
            }
            break;
          case 1:
            if (this.cellInfo[exitCell[1]][exitCell[0]][2] == 1) {
              graphics.setColor(16711680);
              graphics.fillRect(exitCell[0] * 13 + 10 + 5, exitCell[1] * 13 + 18, 3, segmentWidth);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][3] == 1) {
              graphics.setColor(16776960);
              graphics.fillRect(exitCell[0] * 13 + 10 + 5, exitCell[1] * 13 + segmentWidth * segment + 18, 3, segmentWidth);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][4] == 1) {
              graphics.setColor(255);
              graphics.fillRect(exitCell[0] * 13 + 10 + 5, exitCell[1] * 13 + segmentWidth * segment + 18, 3, segmentWidth);
              segment++;
            }

            break;
          case 2:
            if (this.cellInfo[exitCell[1]][exitCell[0]][2] == 1) {
              graphics.setColor(16711680);
              graphics.fillRect(exitCell[0] * 13 + 5, exitCell[1] * 13 + 10 + 18, segmentWidth, 3);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][3] == 1) {
              graphics.setColor(16776960);
              graphics.fillRect(exitCell[0] * 13 + segmentWidth * segment + 5, exitCell[1] * 13 + 10 + 18, segmentWidth, 3);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][4] == 1) {
              graphics.setColor(255);
              graphics.fillRect(exitCell[0] * 13 + segmentWidth * segment + 5, exitCell[1] * 13 + 10 + 18, segmentWidth, 3);
              segment++;
            }

            break;
          case 3:
            if (this.cellInfo[exitCell[1]][exitCell[0]][2] == 1) {
              graphics.setColor(16711680);
              graphics.fillRect(exitCell[0] * 13 + 5, exitCell[1] * 13 + 18, 3, segmentWidth);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][3] == 1) {
              graphics.setColor(16776960);
              graphics.fillRect(exitCell[0] * 13 + 5, exitCell[1] * 13 + segmentWidth * segment + 18, 3, segmentWidth);
              segment++;
            }

            if (this.cellInfo[exitCell[1]][exitCell[0]][4] == 1) {
              graphics.setColor(255);
              graphics.fillRect(exitCell[0] * 13 + 5, exitCell[1] * 13 + segmentWidth * segment + 18, 3, segmentWidth);
              segment++;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Builds and shows the screen for screenId. With showLoading set it substitutes loading screen
   * 13 and starts the StartupThread only after the display is set. Screen 11 is not built here by
   * createScreen; one GameScreen is kept across visits so a left game can be resumed. Exceptions
   * are swallowed.
   */
  private void applyScreen()
  {
    try {
      Displayable screen = null;
      Thread startupThread = null;

      if (this.showLoading) {
        startupThread = new StartupThread(this);
        this.screenId = 13;
        screen = createScreen(this.screenId);
        ((GameScreen)screen).startLoop(false, true);
      } else {
        prepareSprites(this.screenId);

        if (this.screenId != 11) {
          screen = createScreen(this.screenId);
        }
      }
      switch (this.screenId)
      {
      case 1:
        ((GameScreen)screen).startLoop(true, true);
        break;

      case 2:
        ((GameScreen)screen).startLoop(true, true);
        break;

      case 3:
        // Screen 3 starts sound 0 if either sound setting is on.
        if ((settings[0]) || (settings[1])) {
          audio.play(0);
        }

        ((GameScreen)screen).startLoop(true, true);
        break;
      case 4:
        // The main menu clears level and points; subState returns to 16 unless a game is running
        // or paused (18 or 25).
        this.level = (this.points = 0);
        if ((this.subState != 18) && (this.subState != 25))
          this.subState = 16; break;
      case 5:
        // Screen 5 shows the best score (record 1) and the highest level (record 3); a negative
        // score shows as 0, and the level is clamped to 44 and shown 1-based.
        byte[] raw = loadByteRecord(1);
        int newBestScore;
        int newLevel;
        if (raw.length >= 3)
          newBestScore = (raw[3] + 256) % 256 << 24 | (raw[2] + 256) % 256 << 16 | (raw[1] + 256) % 256 << 8 | (raw[0] + 256) % 256;
        else {
          newBestScore = 0;
        }
        byte[] rawLevel = loadByteRecord(3);

        if (rawLevel.length >= 3)
          newLevel = (rawLevel[3] + 256) % 256 << 24 | (rawLevel[2] + 256) % 256 << 16 | (rawLevel[1] + 256) % 256 << 8 | (rawLevel[0] + 256) % 256;
        else {
          newLevel = 0;
        }

        if (newBestScore < 1)
          newBestScore = 0;
        if (newLevel > 44)
          newLevel = 44;
        this.bestScore = newBestScore;
        ((Form)screen).append("\n " + getText(44) + ":\n  " + newBestScore + "\n " + getText(43) + ":\n  " + (newLevel + 1));

        break;
      case 6:
        // Screen 6 ticks its entries from settings in order.
        this.choiceList.setSelectedFlags(settings);
        break;
      case 7:
        this.form.append(getText(42) + "\n\n" + getText(24) + "\n" + getText(97) + ": " + getText(114) + "\n" + getText(112) + ": " + getText(68));

        break;
      case 8:
        // Each placeholder is three characters, hence three deletions at the same index before the
        // insert.
        StringBuffer sb = new StringBuffer(getText(115) + "\n" + getText(5));
        int index = sb.toString().indexOf("%1%");
        if (index != -1) {
          sb.deleteCharAt(index);
          sb.deleteCharAt(index);
          sb.deleteCharAt(index);
          sb.insert(index, getAppProperty("MIDlet-Version") + " " + "LG91");
        }
        index = sb.toString().indexOf("%2%");
        if (index != -1) {
          sb.deleteCharAt(index);
          sb.deleteCharAt(index);
          sb.deleteCharAt(index);
          sb.insert(index, "2005 - 09 - 21");
        }
        this.form.append(sb.toString());

        break;
      case 11:
        // Clearing appPaused here keeps a return to the game from triggering the pause substate.
        this.appPaused = false; if (this.gameScreen == null) {
          this.gameScreen = (GameScreen)createScreen(this.screenId);
          this.gameScreen.startLoop(true, true);
        } else {
          this.gameScreen.visible = true;
        }

        screen = this.gameScreen;
        break;
      case 15:
        // Screen 15 lists levels up to level + 1 (at most 45), each with command id 600 + index;
        // level 2 gives entries with ids 600, 601 and 602.
        int maxLevel = this.level;
        if (maxLevel > 44) {
          maxLevel = 44;
        }
        for (int i = 0; i <= maxLevel; i++)
        {
          this.choiceList.append(getText(52) + " " + (i + 1), null);

          this.choiceIds.addElement(new Integer(600 + i));
        }
      }

      if (screen != null) {
        if ((screen instanceof List)) {
          // Implicit lists get their remembered selection back, clamped to the last entry.
          if ((this.lastScreenSpec >> 4 & 0xF) == 1) {
            if (((List)screen).size() > 0) {
              int index = getSavedSelection(this.screenId);

              if (index >= ((List)screen).size()) {
                index = ((List)screen).size() - 1;
              }

              try
              {
                ((List)screen).setSelectedIndex(index, true);
              }
              catch (Exception e)
              {
              }
            }
          }
        }

        if ((this.alertTitle != null) && (this.alertText != null)) {
          Alert alert = new Alert(this.alertTitle);
          alert.setString(this.alertText);
          alert.setTimeout(Alert.FOREVER);
          Display.getDisplay(this).setCurrent(alert, screen);
        } else {
          Display.getDisplay(this).setCurrent(screen);
        }

        // Stored so commandAction accepts only this screen's commands.
        this.lastDisplayable = screen;
      }

      if (startupThread != null)
        startupThread.start(); 
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Saves the state of the screen being left while screenId still names it. Settings screen 6
   * reads back its flags, applies light and audio at once and stores them; game screen 11 stops
   * sound 12 and hides the canvas; screen 16 discards the game. The container named by
   * lastScreenSpec is then torn down: form text goes back to textFieldValues and implicit-list
   * selections are remembered.
   */
  private void leaveScreen()
  {
    try {
      switch (this.screenId)
      {
      case 6:
        this.choiceList.getSelectedFlags(settings);
        if (settings[2])
          Light.setLightOn();
        else Light.setLightOff();

        if (!settings[0]) {
          audio.stopAll();
        }
        if (!settings[1]) {
          audio.stopSound(12);
        }
        saveBooleanRecord(settings, 1);
        break;
      case 11:
        if ((settings[1]) || (settings[0])) {
          audio.stopSound(12);
        }

        this.gameScreen.repaint();
        this.gameScreen.visible = false;
        break;
      case 16:
        this.gameScreen.visible = false;
        this.gameScreen.running = false;
        this.gameScreen = null;
      }

      switch (this.lastScreenSpec & 0xF)
      {
      case 1:
        for (byte i = 0; i < this.textFieldIndices.size(); i = (byte)(i + 1)) {
          byte tfIndex = (byte)((Integer)this.textFieldIndices.elementAt(i)).intValue();
          this.textFieldValues[(tfIndex >> 8)] = ((TextField)this.form.get(tfIndex & 0xFF)).getString();
        }

        this.textFieldIndices = null;
        this.form = null;
        break;

      case 2:
        if ((this.lastScreenSpec >> 4 & 0xF) == 1)
          saveSelection(this.screenId, this.choiceList.getSelectedIndex());
        this.choiceList = null; this.choiceIds = null; break;
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Dispatches a 14-bit command id. Flag 0x400 pushes the current screen and opens the target,
   * 0x800 shows the target without leaving the current screen, and a back command with id 6
   * returns to the previous screen. Other ids run the cases below, and ids 600 to 799 start level
   * id - 600. Exceptions are swallowed.
   */
  public void handleCommand(int command, boolean backKey) {
    try {
      if ((command & 0x400) != 0) {
        pushScreen(this.screenId);
        setScreen(command & 0x3FF);
        return;
      }if ((command & 0x800) != 0) {
        showScreen(command & 0x3FF);
        return;
      }if ((backKey) && (command == 6)) {
        saveSelection(this.screenId, 0);
        // -241 clears bits 4 to 7, so leaveScreen no longer sees an implicit list and keeps the
        // selection just reset to 0.
        this.lastScreenSpec &= -241;

        setScreen(popScreen());
        return;
      }switch (command & 0x3FF) {
      case 1:
        destroyApp(true);
        break;

      case 2:
        // resume is 1 when a game is running or paused (substates 18 or 25).
        int resume = (this.subState != 18) && (this.subState != 25) ? 0 : 1;

        this.level = 0;
        this.bestScore = 0;
        this.points = 0;
        this.totalScore = 0;

        // Record 3 holds the highest level reached; with none and no game to resume, a new game
        // starts at level 0.
        byte[] levelData = loadByteRecord(3);

        if (levelData.length >= 3)
          this.level = ((levelData[3] + 256) % 256 << 24 | (levelData[2] + 256) % 256 << 16 | (levelData[1] + 256) % 256 << 8 | (levelData[0] + 256) % 256);
        else {
          this.level = 0;
        }
        if ((this.level <= 0) && (resume == 0)) {
          this.firstRun = true;

          showAlertScreen(11, null, null, true);
        } else {
          // Record 4 holds the level to continue from; without one the level list 15 opens,
          // otherwise screen 14.
          byte[] scoreData = loadByteRecord(4);

          if (scoreData.length >= 3)
            this.savedLevel = ((scoreData[3] + 256) % 256 << 24 | (scoreData[2] + 256) % 256 << 16 | (scoreData[1] + 256) % 256 << 8 | (scoreData[0] + 256) % 256);
          else {
            this.savedLevel = 0;
          }
          if (this.savedLevel < 0)
            this.savedLevel = 0;

          if ((this.savedLevel <= 0) && (resume == 0)) {
            this.points = 0;

            setScreen(15);
          }
          else
          {
            setScreen(14);
          }

        }

        break;

      case 12:
        setScreen(15);
        break;
      case 16:
        // Starts the current level through the 600 + level range handled below.
        handleCommand(600 + this.level, false);
        break;

      case 17:
        setScreen(this.previousScreen);
        break;

      case 8:
        // Discards the game canvas; a missing one throws and is ignored.
        try {
          this.gameScreen.visible = false;
          this.gameScreen.running = false;
          this.gameScreen = null;
        }
        catch (Exception e)
        {
        }

        setScreen(4);
        break;

      case 7:
        // Resets best score, highest level and continue level to 0 in memory and storage, then
        // shows the scores screen.
        this.bestScore = (this.points = this.level = 0);

        byte[] data = new byte[4];
        data[0] = 0;
        data[1] = 0;
        data[2] = 0;
        data[3] = 0;
        saveByteRecord(data, 1);

        data = new byte[4];
        data[0] = 0;
        data[1] = 0;
        data[2] = 0;
        data[3] = 0;
        saveByteRecord(data, 3);

        data = new byte[4];
        data[0] = 0;
        data[1] = 0;
        data[2] = 0;
        data[3] = 0;
        saveByteRecord(data, 4);

        this.subState = 16;
        setScreen(5);
        break;

      case 13:
        // Restarts sound 12 when coming back from an app pause with that setting on.
        if ((this.appPaused) && (settings[1])) {
          audio.play(12);
        }
        setScreen(11);
        break;

      case 11:
        // Continues a run: restores its total from record 2 and its level from savedLevel (read by
        // command 2), then loads the level unless a game is running or paused, which resumes
        // through command 13 instead.
        byte[] scoreRecord = loadByteRecord(2);

        if (scoreRecord.length >= 3)
          this.totalScore = ((scoreRecord[3] + 256) % 256 << 24 | (scoreRecord[2] + 256) % 256 << 16 | (scoreRecord[1] + 256) % 256 << 8 | (scoreRecord[0] + 256) % 256);
        else {
          this.totalScore = 0;
        }
        this.level = this.savedLevel;
        this.firstRun = true;
        if ((this.subState != 18) && (this.subState != 25)) {
          showAlertScreen(11, null, null, true);
          break;
        }
        handleCommand(13, false);
        break;
      }

      // Ids 600..799 start the level (id - 600)
      if ((command & 0x3FF) >= 600)
        if ((command & 0x3FF) < 800) {
          // Starting at a chosen level clears the run total in record 2 and stores the level as
          // the continue point in record 4; id 603 gives level 3.
          this.points = 0;

          byte[] data = new byte[4];
          data[0] = 0;
          data[1] = 0;
          data[2] = 0;
          data[3] = 0;
          saveByteRecord(data, 2);

          this.level = ((command & 0x3FF) - 600);
          data = new byte[4];
          // Stored little-endian, the layout the loaders read back.
          data[0] = (byte)(this.level & 0xFF);
          data[1] = (byte)(this.level >>> 8 & 0xFF);
          data[2] = (byte)(this.level >>> 16 & 0xFF);
          data[3] = (byte)(this.level >>> 24 & 0xFF);
          saveByteRecord(data, 4);

          this.firstRun = true;

          showAlertScreen(11, null, null, true);
        }
    } catch (Exception e) {
    }
  }

  /**
   * Entry actions for the new subState. 20, 21 and 24 reset timer and start their sound; 21 also
   * vibrates and clears the run total and continue level, so a lost run cannot be continued. 26
   * renders the board and schedules the first spawns; 33 adds the level score to totalScore and
   * raises bestScore.
   */
  private void enterSubState()
  {
    this.frameImage.getGraphics();

    switch (this.subState) {
    case 18:
      if (settings[1])
        audio.play(12);
      break;
    case 20:
      this.timer = 0;
      if (settings[0])
        audio.play(3);
      break;
    case 21:
      this.timer = 0;
      if (settings[0]) {
        audio.play(10);
      }
      if (settings[3]) {
        Vibrator.triggerVibrator(700);
      }

      this.points = 0;

      byte[] data = new byte[4];
      data[0] = 0;
      data[1] = 0;
      data[2] = 0;
      data[3] = 0;
      saveByteRecord(data, 2);

      this.savedLevel = 0;

      data = new byte[4];
      data[0] = 0;
      data[1] = 0;
      data[2] = 0;
      data[3] = 0;
      saveByteRecord(data, 4);
      break;
    case 24:
      this.timer = 0;
      if (settings[0]) {
        audio.play(4);
      }
      break;
    case 26:
      this.rendering = true;
      renderPlayfield(false);

      // tick was reset to 0 at load, so computeSchedules places the earliest spawn at tick 5.
      this.stage = 0;
      this.timer = 0;
      computeSchedules();

      this.rendering = false;
      break;
    case 27:
      this.timer = 0;
      break;
    case 29:
      this.timer = 0;
      break;
    case 31:
      this.timer = 0;
      break;
    case 33:
      // Level score: 50 per level index, plus 1 per tick left, plus 2 per bonus point. For
      // example, level 3 with 100 ticks left and 10 points gives 150 + 100 + 20 = 270.
      this.points = (50 * this.level);

      this.points = (this.points + (this.timeLimit - this.tick));
      this.points += this.bonus * 2;
      this.totalScore += this.points;

      this.bonus = 0;
      // tick = timeLimit empties the time bar for the tally display, since (timeLimit - tick) * 90
      // / timeLimit is 0.
      this.tick = this.timeLimit;
      this.timer = 0;

      if (this.totalScore > this.bestScore) {
        if (settings[0])
          audio.play(11);
        this.bestScore = this.totalScore;
      }

      this.points = 0;
    }
  }

  /**
   * Leaving play stops sound 12; leaving the tally clears points.
   */
  private void exitSubState()
  {
    switch (this.subState) {
    case 18:
      if ((settings[1]) || (settings[0]))
        audio.stopSound(12);
      break;
    case 33:
      this.points = 0;
    }
  }

  /**
   * Redraws the static board into frameImage: background, frame, road layers 0 and 1 and exit
   * markers, plus with showHud the bar frames and sprites 10 and 11. Layer 2 and the cars are
   * drawn each frame by drawTraffic, since junction tiles change during play.
   */
  private void renderPlayfield(boolean showHud)
  {
    this.rendering = true;
    Graphics g = this.frameImage.getGraphics();
    g.setColor(1190194);
    g.fillRect(0, 0, 128, 127);

    g.setColor(15007771);
    g.fillRect(3, 16, 121, 95);
    g.setColor(15007771);
    g.drawRect(4, 17, 119, 93);
    g.setColor(11449271);
    g.fillRect(5, 18, 117, 91);

    this.roadLayers[0].paint(g);
    this.roadLayers[1].paint(g);

    g.setClip(0, 0, 128, 127);
    drawExitMarkers(g);

    if (showHud) {
      drawHud(g, true, false);
      this.sprites[10].paint(g);
      this.sprites[11].paint(g);
    }
    this.rendering = false;
  }

  /**
   * Synchronized with paintScreen, so a frame never shows a half-updated car or signal state.
   */
  public synchronized void updateGame() {
    // Advances screen 11 by one update according to subState; other screens do nothing here.
    // Exceptions are swallowed.
    try {
      switch (this.screenId) {
      case 11:
        switch (this.subState)
        {
        case 17:
          // The first pass only raises rendering, so one update passes before the level is read on
          // the next.
          if (!this.rendering) {
            this.rendering = true;
            break;
          }

          // Before loading, the run total is stored in record 2 and, when it beats the best, in
          // record 1.
          if (this.totalScore > this.bestScore) {
            this.bestScore = this.totalScore;

            byte[] data = new byte[4];
            data[0] = (byte)(this.bestScore & 0xFF);
            data[1] = (byte)(this.bestScore >>> 8 & 0xFF);
            data[2] = (byte)(this.bestScore >>> 16 & 0xFF);
            data[3] = (byte)(this.bestScore >>> 24 & 0xFF);
            saveByteRecord(data, 1);
          }
          if (this.totalScore > 0)
          {
            byte[] data = new byte[4];
            data[0] = (byte)(this.totalScore & 0xFF);
            data[1] = (byte)(this.totalScore >>> 8 & 0xFF);
            data[2] = (byte)(this.totalScore >>> 16 & 0xFF);
            data[3] = (byte)(this.totalScore >>> 24 & 0xFF);
            saveByteRecord(data, 2);
          }

          // Level file layout: 63 base tile bytes, 63 overlay codes, 63 cell kinds with their
          // extra bytes, 9 junction pairs, then a time byte and a bonus byte; each grid is stored
          // column by column. A missing file or more than 20 spawns or exits throws and takes the
          // error path below.
          InputStream is = getClass().getResourceAsStream("/data/" + this.level + ".ted");

          int cellTile = 0;
          try
          {
            this.spawnCount = 0;
            this.exitCount = 0;
            this.tick = (this.bonus = 0);

            // Empties all car slots for the new level.
            for (int i = 0; i < 17; i++) {
              this.carActive[0][i] = false;
              this.carActive[1][i] = true;
            }
            for (int i = 0; i < 20; i++) {
              this.spawnPoints[0][i][0] = (this.spawnPoints[0][i][1] = 0);
              this.spawnPoints[1][i][0] = (this.spawnPoints[1][i][1] = 0);
            }
            for (int column = 0; column < 9; column++) {
              for (int row = 0; row < 7; row++) {
                this.roadFlags[0][row][column] = (this.roadFlags[0][1][column] = false);
                this.roadFlags[1][row][column] = (this.roadFlags[1][row][column] = false);

                this.occupancy[0][row][column] = (this.occupancy[1][row][column] = this.occupancy[2][row][column] = 0);

                this.tileGrid[2][row][column] = (this.tileGrid[1][row][column] = -1);
                cellTile = is.read();
                // Base tiles are stored offset by 22, so a stored 22 becomes tile 0.
                this.tileGrid[0][row][column] = (cellTile - 22);
              }
            }
            for (int column = 0; column < 9; column++) {
              for (int row = 0; row < 7; row++) {
                cellTile = is.read();
                // The raw code sets the routing byte through colorTable; decremented by one it
                // picks overlay tiles. Codes above 17 pair layer-1 tile 5 (below 20) or 4 with
                // layer-2 tile code - 12, codes 6 to 9 set crossing pairs, 10 to 17 mark layer 1
                // as -2, and others are the layer-1 tile. Raw 21 becomes 20, giving tiles 4 and 8.
                this.laneMask[row][column] = this.colorTable[cellTile];
                cellTile--;

                if (cellTile > 17) {
                  if (cellTile < 20)
                    this.tileGrid[1][row][column] = 5;
                  else
                    this.tileGrid[1][row][column] = 4;
                  this.tileGrid[2][row][column] = (cellTile - 12);
                } else {
                  this.tileGrid[1][row][column] = cellTile;
                }

                if (cellTile == 6) {
                  this.tileGrid[1][row][column] = 4;
                  this.tileGrid[2][row][column] = 5;
                }
                if (cellTile == 7) {
                  this.tileGrid[1][row][column] = 5;
                  this.tileGrid[2][row][column] = 4;
                }
                if (cellTile == 8) {
                  this.tileGrid[2][row][column] = 5;
                  this.tileGrid[1][row][column] = -2;
                }
                if (cellTile == 9) {
                  this.tileGrid[2][row][column] = 4;
                  this.tileGrid[1][row][column] = -2;
                }
                if ((cellTile > 9) && (cellTile < 18)) {
                  this.tileGrid[1][row][column] = -2;
                  this.tileGrid[2][row][column] = -1;
                }
              }
            }
            for (int column = 0; column < 9; column++) {
              for (int row = 0; row < 7; row++) {
                cellTile = is.read();
                // Kind 1 is a spawn followed by frequency, variance and three target weights; kind
                // 2 an exit followed by three accept flags; other kinds carry no extra bytes.
                switch (cellTile)
                {
                case 1:
                  this.roadFlags[0][row][column] = true;
                  this.cellInfo[row][column][0] = (byte)is.read();
                  this.cellInfo[row][column][1] = (byte)is.read();
                  this.cellInfo[row][column][2] = (byte)is.read();
                  this.cellInfo[row][column][3] = (byte)is.read();
                  this.cellInfo[row][column][4] = (byte)is.read();
                  this.spawnPoints[0][this.spawnCount][0] = (byte)column;
                  this.spawnPoints[0][this.spawnCount][1] = (byte)row;
                  this.spawnCount = (byte)(this.spawnCount + 1);
                  break;
                case 2:
                  this.roadFlags[1][row][column] = true;
                  this.cellInfo[row][column][2] = (byte)is.read();
                  this.cellInfo[row][column][3] = (byte)is.read();
                  this.cellInfo[row][column][4] = (byte)is.read();
                  this.spawnPoints[1][this.exitCount][0] = (byte)column;
                  this.spawnPoints[1][this.exitCount][1] = (byte)row;
                  this.exitCount = (byte)(this.exitCount + 1);
                }

              }

            }

            int x = 0;
            int y = 0;
            for (int sy = 0; sy < 3; sy++) {
              for (int sx = 0; sx < 3; sx++) {
                x = is.read();
                y = is.read();

                // Each junction pair is (type, base). Types 1 and 3 start in a random phase 0 or
                // 1, type 2 in 0 to 3, and none holds a car (4). A present junction puts layer-1
                // tile 10 at column 3sx + 1, row 2sy + 1, so signal 4 sits at (4, 3).
                this.signalData[0][(3 * sy + sx)] = (byte)x;
                this.signalData[1][(3 * sy + sx)] = (byte)y;

                this.signalFlags[0][(3 * sy + sx)] = false;
                this.signalFlags[1][(3 * sy + sx)] = false;
                this.signalFlags[2][(3 * sy + sx)] = false;
                switch (this.signalData[0][(3 * sy + sx)]) {
                case 0:
                  this.signalData[2][(3 * sy + sx)] = 0;
                  break;
                case 1:
                  this.signalData[2][(3 * sy + sx)] = randomBit();
                  break;
                case 2:
                  this.signalData[2][(3 * sy + sx)] = (byte)(randomBit() * 2 + randomBit());
                  break;
                case 3:
                  this.signalData[2][(3 * sy + sx)] = randomBit();
                }

                this.signalData[3][(3 * sy + sx)] = 4;

                if (x > 0)
                  this.tileGrid[1][(sy * 2 + 1)][(sx * 3 + 1)] = 10;
                else
                  this.tileGrid[1][(sy * 2 + 1)][(sx * 3 + 1)] = -1;
                // Sets the junction's overlay tile and routing byte for its starting phase.
                refreshSignalCell(3 * sy + sx);
              }
            }

            // Each spawn gets its start direction from findDirection; -1 keeps the previous value.
            for (int sx = 0; sx < this.spawnCount; sx++) {
              x = findDirection(this.spawnPoints[0][sx][0], this.spawnPoints[0][sx][1]);
              if (x > -1) this.cellInfo[this.spawnPoints[0][sx][1]][this.spawnPoints[0][sx][0]][5] = (byte)x;
            }

            // A time byte of 39 gives (39 + 1) * 10 * 3 / 4 = 300 ticks; any byte from 0 up gives
            // at least 7.
            this.timeLimit = ((is.read() + 1) * 10 * 3 / 4);
            // A stored byte b gives a goal of 2b + 2 on the bonus meter, so it is never 0.
            // drawHud divides by this value.
            this.bonusMax = (is.read() * 2 + 2);

            is.close();
          }
          catch (Exception e)
          {
            // On a load error the game moves to substate 22, which opens screen 17 after 20
            // updates, and an alert shows the exception text.
            setSubState(22);

            showAlertScreen(11, getText(5), e.toString(), false);

            try
            {
              is.close();
            }
            catch (Exception closeFailed)
            {
            }
            return;
          }

          try
          {
            is.close();
          }
          catch (Exception e)
          {
          }

          try
          {
            // Copies the grids into the TiledLayers as tile + 1, using 0 for empty and -2 cells.
            int row = 0; for (int column = 0; row < 7; row++)
            {
              column = 0;
              for (;; 
                column++) { if (column >= 9)
                  break;
                this.roadLayers[0].setCell(column, row, this.tileGrid[0][row][column] >= 0 ? this.tileGrid[0][row][column] + 1 : 0);

                this.roadLayers[1].setCell(column, row, this.tileGrid[1][row][column] >= 0 ? this.tileGrid[1][row][column] + 1 : 0);

                this.roadLayers[2].setCell(column, row, this.tileGrid[2][row][column] >= 0 ? this.tileGrid[2][row][column] + 1 : 0);
              }

            }

          }
          catch (Exception e)
          {
          }

          // Prepares sound 12 before the countdown starts.
          int musicIndex = audio.indexOf(12);
          audio.preparePlayer(musicIndex);

          setSubState(26);
          break;
        case 18:
          // An app pause during play becomes the in-game pause 25.
          if (this.appPaused) {
            this.subState = 25;
            this.appPaused = false; return;
          }

          // Nothing moves while the canvas is hidden; a pending signal key is applied before cars
          // move on this tick.
          if (this.gameScreen.visible) {
            if (this.pendingDigit > 0) {
              toggleSignal(this.pendingDigit - 1);
              this.pendingDigit = 0;
            }

            advanceTick();
            moveCars();
          }

          break;
        case 19:
          // Substate 19 holds the win picture for 20 updates, then tallies.
          this.timer = ((byte)(this.timer + 1));
          if (this.timer >= 20)
            setSubState(33);
          break;
        case 20:
          this.timer = ((byte)(this.timer + 1));
          if (this.timer == 3) {
            // This is the same sum as the level-end tally in substate 33 (50 per level, counted up
            // below, plus remaining ticks, plus 2 per bonus point). It is saved early so that
            // progress survives leaving during the result display.
            int scoreGain = 50 * (this.level + 1) + (this.timeLimit - this.tick) + this.bonus * 2;

            int newTotal = this.totalScore + scoreGain;
            if (newTotal > this.bestScore) {
              byte[] data = new byte[4];
              data[0] = (byte)(newTotal & 0xFF);
              data[1] = (byte)(newTotal >>> 8 & 0xFF);
              data[2] = (byte)(newTotal >>> 16 & 0xFF);
              data[3] = (byte)(newTotal >>> 24 & 0xFF);
              saveByteRecord(data, 1);
            }

            byte[] data = new byte[4];
            data[0] = (byte)(newTotal & 0xFF);
            data[1] = (byte)(newTotal >>> 8 & 0xFF);
            data[2] = (byte)(newTotal >>> 16 & 0xFF);
            data[3] = (byte)(newTotal >>> 24 & 0xFF);
            saveByteRecord(data, 2);

            // Level 44 is the last: winning it sets level to 45 and clears the continue point, and
            // the tally then leads to 24; otherwise the new level becomes the continue point and
            // raises record 3 if higher. With level already past 44, record 3 is set to 45.
            if (this.level <= 44) {
              this.level += 1;

              if (this.level > 44) {
                this.savedLevel = 0;
                data = new byte[4];
                data[0] = (byte)(this.savedLevel & 0xFF);
                data[1] = (byte)(this.savedLevel >>> 8 & 0xFF);
                data[2] = (byte)(this.savedLevel >>> 16 & 0xFF);
                data[3] = (byte)(this.savedLevel >>> 24 & 0xFF);
                saveByteRecord(data, 4);
              }
              else {
                data = new byte[4];
                data[0] = (byte)(this.level & 0xFF);
                data[1] = (byte)(this.level >>> 8 & 0xFF);
                data[2] = (byte)(this.level >>> 16 & 0xFF);
                data[3] = (byte)(this.level >>> 24 & 0xFF);
                saveByteRecord(data, 4);
              }

              byte[] rawLevel = loadByteRecord(3);

              int maxLevel = 0;
              if (rawLevel.length >= 3) {
                maxLevel = (rawLevel[3] + 256) % 256 << 24 | (rawLevel[2] + 256) % 256 << 16 | (rawLevel[1] + 256) % 256 << 8 | (rawLevel[0] + 256) % 256;
              }

              if (this.level > maxLevel) {
                data = new byte[4];
                data[0] = (byte)(this.level & 0xFF);
                data[1] = (byte)(this.level >>> 8 & 0xFF);
                data[2] = (byte)(this.level >>> 16 & 0xFF);
                data[3] = (byte)(this.level >>> 24 & 0xFF);
                saveByteRecord(data, 3);
              }
            } else {
              data = new byte[4];
              data[0] = 45;
              data[1] = 0;
              data[2] = 0;
              data[3] = 0;
              saveByteRecord(data, 3);
            }
          }
          if (this.timer == 5) {
            this.timer = 0;
            setSubState(19);
          }
          break;
        case 21:
          this.timer = ((byte)(this.timer + 1));
          // The loss shows for 5 updates before substate 22.
          if (this.timer == 5) {
            this.timer = 0;
            setSubState(22);
          }

          break;
        case 22:
          this.timer = ((byte)(this.timer + 1));
          // After 20 more updates screen 17 opens.
          if (this.timer >= 20)
            setScreen(17);
          break;
        case 24:
          this.timer = ((byte)(this.timer + 1));
          // After the last level, 20 updates lead to the final substate 23.
          if (this.timer == 20) {
            this.timer = 0;
            setSubState(23);
          }

          break;
        case 26:
          // Cars only start once the countdown reaches stage 3.
          advanceStageTimer();
          if (this.stage == 3) {
            advanceTick();
            moveCars();
          }
          break;
        case 33:
          this.timer = ((byte)(this.timer + 1));
          // After 20 updates the tally moves on: the next level loads through 17, or past level 44
          // the end sequence 24 begins.
          if (this.timer > 20) {
            if (this.level <= 44)
              setSubState(17);
            else
              setSubState(24);
          }
          break;
        }
        break;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Returns the opposite direction (0 and 2, 1 and 3); any other input gives -1.
   */
  public int mapDirection(int direction) {
    switch (direction) {
    case 0:
      return 2;
    case 1:
      return 3;
    case 2:
      return 0;
    case 3:
      return 1;
    }
    return -1;
  }

  /**
   * Places a new car on a spawn cell if its lane there is free and a slot is open, returning
   * whether it did. The lane is 2 for a cell of lane kind 2, else 0 over a negative layer-1 tile
   * and 1 otherwise. The car starts with both cells on the spawn, step 1, the spawn's start
   * direction as both directions, and holds the lane's occupancy entry.
   */
  public boolean trySpawnCar(int spawnIndex)
  {
    boolean flagSuccess = false;

    int lane = (cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][6] == 2 ? 2 : tileGrid[1][this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]] < 0 ? 0 : 1);

    if (occupancy[lane][this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]] == 0) {
      // Takes the first free slot; setting i to 17 ends the scan. With all 17 slots busy nothing
      // spawns, and advanceTick retries on the next tick.
      for (int i = 0; i < 17; i++) {
        if (!carActive[0][i]) {
          carActive[0][i] = true;

          flagSuccess = true;
          int carIndex = i;
          i = 17;

          carData[carIndex][4] = this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][5];

          carData[carIndex][5] = this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][5];

          carData[carIndex][2] = this.spawnPoints[0][spawnIndex][0];
          carData[carIndex][3] = this.spawnPoints[0][spawnIndex][1];
          carData[carIndex][0] = this.spawnPoints[0][spawnIndex][0];
          carData[carIndex][1] = this.spawnPoints[0][spawnIndex][1];
          carData[carIndex][13] = (carData[carIndex][14] = 0);
          carData[carIndex][8] = 1;
          carData[carIndex][17] = 1;

          int sum = this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][2] + this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][3] + this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][4];

          int dir0 = 0; int dir1 = 0; int dir2 = 0;

          // Weights scale to shares of 1023: weights 1, 1 and 2 give 255, 255 and 511.
          if (sum > 0) {
            dir0 = this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][2] * 1023 / sum;

            dir1 = this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][3] * 1023 / sum;

            dir2 = this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][4] * 1023 / sum;
          }

          // Pick the car's target by weighted random choice
          int target = 0;
          // nextInt() / 2^22 lies in -512..511, so rand is 0..1023 and then at least 1. Weights
          // are subtracted in turn and the target moves on while something remains: with the
          // shares above, rand 600 leaves 345 then 90, giving target 2, and rand 200 gives target
          // 0.
          int rand = random.nextInt() / 4194304 + 512;
          if (rand < 1) {
            rand = 1;
          }
          rand -= dir0;
          if ((rand > 0) && 
            (dir1 > 0)) {
            target = 1;
          }
          rand -= dir1;
          if ((rand > 0) && 
            (dir2 > 0)) {
            target = 2;
          }

          carData[carIndex][9] = (byte)target;
          carData[carIndex][7] = (carData[carIndex][6] = (byte)lane);

          // Marks the spawn cell taken so no second car spawns onto it.
          occupancy[lane][carData[carIndex][1]][carData[carIndex][0]] = (byte)(carIndex + 1);
        }
      }

    }
    else
    {
      return flagSuccess;
    }
    return flagSuccess;
  }

  /**
   * Returns 1 for a positive nextInt(), otherwise 0.
   */
  public byte randomBit() {
    if (this.random.nextInt() > 0) {
      return 1;
    }
    return 0;
  }

  /**
   * Clears each occupancy entry only if it still names this car, so a cell another car has claimed
   * is left alone; then clears the junction-occupied flag of both cells and frees the slot.
   */
  public void freeCar(int carIndex) {
    byte[] carData = this.carData[carIndex];

    if (occupancy[carData[6]][carData[1]][carData[0]] == carIndex + 1) {
      occupancy[carData[6]][carData[1]][carData[0]] = 0;
    }
    if (occupancy[carData[7]][carData[3]][carData[2]] == carIndex + 1) {
      occupancy[carData[7]][carData[3]][carData[2]] = 0;
    }
    if (isJunction(carData[0], carData[1]))
    {
      signalFlags[0][signalIndexAt(carData[0], carData[1])] = false;
    }
    if (isJunction(carData[2], carData[3])) {
      signalFlags[0][signalIndexAt(carData[2], carData[3])] = false;
    }
    carActive[0][carIndex] = false;
    carData[14] = 0;
  }

  /**
   * Where travel in direction continues from cell (x, y): the two bits at position 2 *
   * opposite(direction) of the cell's laneMask give the outgoing direction, and a value equal to
   * that position means no way on (-1). Bits 4 and 5 holding 3 send a car moving up (0) on to the
   * left (3).
   */
  public int getTurnTarget(int x, int y, int direction)
  {
    int target = mapDirection(direction);
    int result = -1;
    if ((x > -1) && 
      (x > -1)) {
      result = this.laneMask[y][x] >> (target << 1) & 0x3;
    }

    if ((result == target) || (result <= -1)) {
      return -1;
    }
    return result;
  }

  /**
   * The base delay is (100 - frequency) * 2, and a variance v below 100 adds a random part of
   * about ±(100 - v) * base / 200; the sum is scaled by 3/4. Frequency 60 and variance 80 give
   * base 80, an offset within ±8 and a delay of 54 to 66 ticks. A result before the current tick
   * becomes 6 ticks ahead.
   */
  public void scheduleCar(int spawnIndex)
  {
    int randomOffset = 0;
    int variance = this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][1];
    int baseDelay = 100 - this.cellInfo[this.spawnPoints[0][spawnIndex][1]][this.spawnPoints[0][spawnIndex][0]][0] << 1;

    if (variance < 100) {
      randomOffset = this.random.nextInt() / (Integer.MAX_VALUE / (100 - variance)) * baseDelay / 200;
    }

    this.nextSpawnTick[spawnIndex] = (this.tick + ((baseDelay + randomOffset) * 3 >> 2));

    if (this.nextSpawnTick[spawnIndex] < this.tick)
      this.nextSpawnTick[spawnIndex] = (this.tick + 6);
  }

  /**
   * Schedules every spawn, then shifts all so the earliest becomes tick 5: raw times 40 and 55
   * become 5 and 20. With no spawn points nothing changes.
   */
  public void computeSchedules() {
    int minTick = 1000000;
    for (int i = 0; i < this.spawnCount; i++) {
      scheduleCar(i);
      if (this.nextSpawnTick[i] < minTick) {
        minTick = this.nextSpawnTick[i];
      }
    }
    for (int i = 0; i < this.spawnCount; i++)
      this.nextSpawnTick[i] -= (minTick - 5);
  }

  /**
   * Spawn points whose time has come try to add a car and are rescheduled only when one is added,
   * so a blocked spawn retries every tick.
   */
  public void advanceTick()
  {
    this.tick += 1;

    for (int i = 0; i < this.spawnCount; i++) {
      if ((this.tick >= this.nextSpawnTick[i]) && 
        (trySpawnCar(i))) {
        scheduleCar(i);
      }
    }
    // Running past the time limit loses the level (21). Filling the bonus meter to bonusMax wins
    // it (20). If both happen on one tick, the win is the one that takes effect.
    if (this.tick > this.timeLimit) {
      setSubState(21);
    }
    // Bakes the board with cars and bars into frameImage so the win screens, which draw
    // frameImage, show the last position; this.graphics then points at frameImage until
    // paintScreen sets it again.
    if (this.bonus >= this.bonusMax) {
      this.bonus = this.bonusMax;

      Graphics graphics = this.frameImage.getGraphics();
      this.graphics = graphics;
      drawScreen();
      graphics.setClip(0, 0, 128, 127);
      this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);

      setSubState(20);
    }
  }

  /**
   * Countdown: updates 10, 20 and 30 light stages 1 to 3 with their sounds, and at 37 the board is
   * redrawn with the HUD and play begins.
   */
  public void advanceStageTimer() {
    this.timer = ((byte)(this.timer + 1));
    switch (this.timer)
    {
    case 10:
      this.stage = 1;
      if (settings[0]) {
        audio.play(1);
      }
      break;
    case 20:
      this.stage = 2;
      if (settings[0]) {
        audio.play(1);
      }
      break;
    case 30:
      this.stage = 3;
      if (settings[0]) {
        audio.play(2);
      }
      break;
    case 37:
      renderPlayfield(true);
      setSubState(18);
    }
  }

  /**
   * True only for the nine junction cells (columns 1, 4, 7 and rows 1, 3, 5) with a non-zero type;
   * (4, 3) maps to signal 4. Column 0 fails because -1 % 3 is -1 in Java.
   */
  public boolean isJunction(int x, int y)
  {
    if (((x - 1) % 3 == 0) && ((y - 1) % 2 == 0)) {
      return this.signalData[0][((y - 1) / 2 * 3 + (x - 1) / 3)] > 0;
    }
    return false;
  }

  /**
   * The outgoing side for the cell's found direction, which drawExitMarkers uses to pick an edge;
   * findDirection may write cellInfo[y][x][6] on the way.
   */
  public int getLaneAt(int x, int y)
  {
    return getTurnTarget(x, y, mapDirection(findDirection(x, y)));
  }

  /**
   * Returns the first direction 0 to 3 that passes the checks below, or -1, and records the lane
   * kind of (x, y) in cellInfo[6]: 2 when the cell's laneMask is 78 and its layer-2 tile is 4 with
   * a vertical direction or 5 with a horizontal one, else 1.
   */
  public int findDirection(int x, int y)
  {
    int direction = 0;
    for (int pass = 0; pass < 2; pass++) {
      for (; direction < 4; direction++) {
        int[] nextCell = neighbourCell(x, y, direction);
        if (nextCell[0] > -1) {
          int turnTarget = getTurnTarget(x, y, mapDirection(direction));

          // A direction is kept only if the cell routes the opposite travel somewhere, the cell
          // reached that way routes nowhere onward (an off-grid cell counts as nowhere), and the
          // neighbour in this direction either routes onward or is a junction.
          if (turnTarget <= -1) continue;
          int[] turnCell = neighbourCell(x, y, getTurnTarget(x, y, mapDirection(direction)));

          turnTarget = getTurnTarget(turnCell[0], turnCell[1], getTurnTarget(x, y, mapDirection(direction)));

          if ((turnTarget != -1) || (
            (getTurnTarget(nextCell[0], nextCell[1], direction) <= -1) && (!isJunction(nextCell[0], nextCell[1])))) {
            continue;
          }

          if (this.laneMask[y][x] == 78) {
            if ((this.tileGrid[2][y][x] == 4) && (
              (direction == 0) || (direction == 2))) {
              this.cellInfo[y][x][6] = 2;
              return direction;
            }if ((this.tileGrid[2][y][x] == 5) && (
              (direction == 3) || (direction == 1))) {
              this.cellInfo[y][x][6] = 2;
              return direction;
            }
            this.cellInfo[y][x][6] = 1;
            return direction;
          }

          this.cellInfo[y][x][6] = 1;
          return direction;
        }
      }
    }
    return -1;
  }

  /**
   * Signal index of a junction cell, or -1 for any other cell.
   */
  public int signalIndexAt(int x, int y)
  {
    if (isJunction(x, y)) {
      return (x - 1) / 3 + (y - 1) / 2 * 3;
    }
    return -1;
  }

  /**
   * Advances every active car by one step. A crashed car counts up its crash frames and is freed
   * after the third. A moving car runs through steps 1, 2, 0 in each cell: at step 0 it has left
   * the old cell, which is released with any junction it held; at step 2 it picks the next cell
   * and claims it, waits, crashes or hits a dead end.
   */
  public void moveCars()
  {
    for (int i = 0; i < 17; i++) {
      if (carActive[0][i]) {
        byte[] car = carData[i];

        // Crash counter 1 to 3 selects the crash overlay frame; past 3 the car is removed.
        if (car[14] > 0) {
          car[14] = (byte)(car[14] + 1);

          if (car[14] > 3) {
            freeCar(i);
          } else {
            // Pins the target to the current cell so the crashed car is drawn in place.
            car[2] = car[0];
            car[3] = car[1];
            car[8] = 1;

            car[8] = 3;
          }

        }
        else
        {
          // Advance the animation frame while the car is moving
          if (car[17] == 1) {
            car[15]++;
            car[15] %= 3;
          }

          car[8] = (byte)((car[8] + 1) % 3);

          // The old cell is free again; a switch pressed while this car held the junction is
          // applied now.
          if (car[8] == 0) {
            occupancy[car[6]][car[1]][car[0]] = 0;
            int signalIndex = signalIndexAt(car[0], car[1]);

            if (signalIndex > -1) {
              signalFlags[0][signalIndex] = false;
              signalData[3][signalIndex] = 4;

              if (signalFlags[1][signalIndex]) {
                cycleSignal(signalIndex);
                signalFlags[1][signalIndex] = false;
              }
            }

            // If the junction being entered switched under this car (flag 2), its next direction
            // is read again from the new routing.
            int targetSignal = signalIndexAt(car[2], car[3]);
            if (targetSignal > -1) {
              signalData[3][targetSignal] = 4;

              if (signalFlags[2][targetSignal]) {
                car[5] = (byte)getTurnTarget(car[2], car[3], car[4]);
                signalFlags[2][targetSignal] = false;
              }
            }
          }

          // The target cell becomes the current one, and the car looks one cell further in its
          // next direction.
          if (car[8] == 2) {
            car[17] = 0;
            if ((car[6] == 2) && (car[7] == 1)) {
              carActive[1][i] = true;
            }

            int[] nextCell = neighbourCell(car[2], car[3], car[5]);

            int newLane = getTurnTarget(nextCell[0], nextCell[1], car[5]);

            car[6] = car[7];
            car[4] = car[5];
            car[0] = car[2];
            car[1] = car[3];

            if (nextCell[0] > -1)
            {
              if (newLane > -1) {
                car[2] = (byte)nextCell[0];
                car[3] = (byte)nextCell[1];

                // The lane in the next cell comes from computeTurnOption; when free, the car
                // claims it, and at a junction sets the occupied flag and records its direction
                // for signalMatches.
                int nextTurnLane = computeTurnOption(i);

                if (occupancy[nextTurnLane][nextCell[1]][nextCell[0]] == 0) {
                  if ((car[4] != car[5]) && (car[15] == 0)) {
                    car[16] = car[5];
                  }

                  car[17] = 1;

                  car[13] = 0;
                  occupancy[nextTurnLane][nextCell[1]][nextCell[0]] = (byte)(i + 1);

                  car[7] = (byte)nextTurnLane;
                  car[5] = (byte)newLane;
                  if ((car[7] == 1) && (tileGrid[2][car[3]][car[2]] > -1)) {
                    carActive[1][i] = false;
                  }
                  int signalIndex = signalIndexAt(nextCell[0], nextCell[1]);

                  if (signalIndex > -1) {
                    signalFlags[0][signalIndex] = true;
                    signalData[3][signalIndex] = car[4];
                  }
                }
                else if (occupancy[nextTurnLane][nextCell[1]][nextCell[0]] - 1 != i)
                {
                  // Another car holds the cell, so car[13] records it; unless that car waits on
                  // this one, this car re-claims its current cell and returns to step 1 to retry.
                  this.blocked = false;
                  car[13] = occupancy[nextTurnLane][nextCell[1]][nextCell[0]];

                  // Two cars waiting on each other collide
                  if (carData[(occupancy[nextTurnLane][nextCell[1]][nextCell[0]] - 1)][13] == i + 1) {
                    if (settings[3]) {
                      Vibrator.triggerVibrator(700);
                    }

                    if (car[14] == 0) {
                      car[14] = 1;
                    }

                    if (carData[(occupancy[nextTurnLane][nextCell[1]][nextCell[0]] - 1)][14] == 0)
                      carData[(occupancy[nextTurnLane][nextCell[1]][nextCell[0]] - 1)][14] = 1;
                  } else {
                    car[2] = car[0];
                    car[3] = car[1];
                    occupancy[car[6]][car[1]][car[0]] = (byte)(i + 1);
                    car[8] = 1;

                    signalIndexAt(car[0], car[1]);
                  }
                }

              }
              else
              {
                // The next cell offers no onward route; handleBlocked decides the car's fate.
                handleBlocked(i);
              }
            }
            else
            {
              // The next cell is off the grid; handleBlocked decides the car's fate.
              handleBlocked(i);
            }
          }
        }
      }
    }
    if (this.blocked) {
    }
    this.blocked = true;
  }

  /**
   * On an exit cell the car scores +2 if the exit accepts its target and -1 otherwise, and is
   * removed. On a spawn cell facing away from the spawn's start direction it costs 2 and is
   * removed; anywhere else it returns to step 1 and tries again.
   */
  public void handleBlocked(int carIndex) {
    byte[] car = this.carData[carIndex];
    if (!roadFlags[1][car[1]][car[0]]) {
      if (roadFlags[0][car[1]][car[0]]) {
        if (cellInfo[car[1]][car[0]][5] != car[4]) {
          addBonus(-2);

          if (settings[3]) {
            Vibrator.triggerVibrator(500);
          }

          freeCar(carIndex);
        }
        else {
          car[8] = 1;
        }
      }
      else {
        car[8] = 1;
      }
    } else {
      if (cellInfo[car[1]][car[0]][(2 + car[9])] == 1) {
        addBonus(2);
      } else {
        addBonus(-1);

        if (settings[3]) {
          Vibrator.triggerVibrator(300);
        }

      }

      freeCar(carIndex);
    }
  }

  /**
   * drawTimerBar paints the two bar frames (sprite 19) at top and bottom; drawBonusBar clears both
   * 90-pixel bars and fills the time left at the bottom and the bonus at the top. timeLimit 300 at
   * tick 100 gives 60 pixels; bonus 5 of 20 gives 22.
   */
  public void drawHud(Graphics graphics, boolean drawTimerBar, boolean drawBonusBar)
  {
    if (drawTimerBar) {
      this.sprites[19].setPosition(27, 4); this.sprites[19].paint(graphics);
      this.sprites[19].setPosition(27, 115); this.sprites[19].paint(graphics);
    }

    if (drawBonusBar) {
      graphics.setColor(1190194);
      graphics.fillRect(29, 116, 90, 6);
      graphics.fillRect(29, 5, 90, 6);

      this.timeBarWidth = ((this.timeLimit - this.tick) * 90 / this.timeLimit);
      if (this.timeBarWidth > 90) {
        this.timeBarWidth = 90;
      }
      int bonusWidth = this.bonus * 90 / this.bonusMax;

      if (bonusWidth > 90)
        bonusWidth = 90;
      if (this.timeBarWidth > 0) {
        graphics.setColor(15204352);
        graphics.fillRect(29, 116, this.timeBarWidth, 6);
      }

      if (bonusWidth > 0) {
        graphics.setColor(36378);
        graphics.fillRect(29, 5, bonusWidth, 6);
      }
    }
  }

  /**
   * Floors the bonus at 0; the cap at bonusMax is applied in advanceTick.
   */
  public void addBonus(int i) {
    this.bonus += i;
    if (this.bonus < 0)
      this.bonus = 0;
  }

  /**
   * Steps from (x, y) one cell up (0), right (1), down (2) or left (3); any other direction leaves
   * the cell unchanged. Off the 9x7 grid it returns {-1, -1}, which callers test on element 0.
   */
  public int[] neighbourCell(int x, int y, int direction)
  {
    switch (direction) {
    case 0:
      y--;
      break;
    case 1:
      x++;
      break;
    case 2:
      y++;
      break;
    case 3:
      x--;
    }

    if ((x < 0) || (x >= 9) || (y < 0) || (y >= 7)) {
      return new int[] { -1, -1 };
    }

    int[] result = { x, y };
    return result;
  }

  /**
   * Brings a junction's layer-2 tile and routing byte in line with its phase, then updates
   * roadLayers[2], so the drawn tile and car routing change together. Type 1 alternates tiles 4
   * and 5, type 2 shows its phase 0 to 3 as the tile, and type 3 shows base + phase with 4
   * wrapping to 0 (base 3, phase 1 gives tile 0). Type 0 only rewrites the layer cell.
   */
  public void refreshSignalCell(int signalIndex)
  {
    int mapY = 2 * (signalIndex / 3) + 1;
    int mapX = 3 * (signalIndex % 3) + 1;
    switch (this.signalData[0][signalIndex])
    {
    case 1:
      if (this.signalData[2][signalIndex] == 0) {
        this.tileGrid[2][mapY][mapX] = 4;
        this.laneMask[mapY][mapX] = -58;
      }
      else {
        this.tileGrid[2][mapY][mapX] = 5;
        this.laneMask[mapY][mapX] = 108;
      }

      break;
    case 2:
      this.tileGrid[2][mapY][mapX] = this.signalData[2][signalIndex];

      this.laneMask[mapY][mapX] = this.colorTable[(this.signalData[2][signalIndex] + 1)];
      break;
    case 3:
      this.tileGrid[2][mapY][mapX] = (this.signalData[1][signalIndex] + this.signalData[2][signalIndex]);

      if (this.tileGrid[2][mapY][mapX] == 4)
        this.tileGrid[2][mapY][mapX] = 0;
      this.laneMask[mapY][mapX] = this.colorTable[(this.tileGrid[2][mapY][mapX] + 1)];
      break;
    }

    this.roadLayers[2].setCell(mapX, mapY, this.tileGrid[2][mapY][mapX] + 1);
  }

  /**
   * Compares the opposite of the car's recorded direction with the phase (type 2) or the base
   * (type 3). An empty junction holds 4, whose opposite is -1, so it never matches; types 0 and 1
   * never match.
   */
  public boolean signalMatches(int signalIndex)
  {
    boolean match = false;
    switch (this.signalData[0][signalIndex]) {
    case 2:
      if (this.signalData[2][signalIndex] == mapDirection(this.signalData[3][signalIndex])) {
        match = true;
      }
      break;
    case 3:
      if (this.signalData[1][signalIndex] == mapDirection(this.signalData[3][signalIndex])) {
        match = true;
      }

      break;
    }

    return match;
  }

  /**
   * A press on an empty junction switches at once. With a car inside, a matching junction switches
   * and flags the car to re-read its turn; otherwise the switch waits in flag 1 until moveCars
   * sees the car leave.
   */
  public void toggleSignal(int signalIndex) {
    if (!this.signalFlags[0][signalIndex])
      cycleSignal(signalIndex);
    else if (signalMatches(signalIndex)) {
      cycleSignal(signalIndex);
      this.signalFlags[2][signalIndex] = true;
    } else {
      this.signalFlags[1][signalIndex] = true;
    }
  }

  /**
   * Types 1 and 3 flip between phases 0 and 1, type 2 steps 0, 1, 2, 3 and back to 0; type 0 does
   * nothing.
   */
  public void cycleSignal(int signalIndex) {
    if (this.signalData[0][signalIndex] > 0) {
      switch (this.signalData[0][signalIndex])
      {
      case 1:
        if (this.signalData[2][signalIndex] == 0)
          this.signalData[2][signalIndex] = 1;
        else
          this.signalData[2][signalIndex] = 0;
        break;
      case 2:
        this.signalData[2][signalIndex]++;
        if (this.signalData[2][signalIndex] == 4)
          this.signalData[2][signalIndex] = 0;
        break;
      case 3:
        if (this.signalData[2][signalIndex] == 0)
          this.signalData[2][signalIndex] = 1;
        else
          this.signalData[2][signalIndex] = 0;
        break;
      }

      refreshSignalCell(signalIndex);
    }
  }

  /**
   * Reacts only on game screen 11. During play keys are only recorded; in other substates a key
   * moves on: 19 and 27 to 32 to the tally, 22 to screen 17, 23 to screen 4, 25 back to play.
   */
  public void handleKey(int keyCode) {
    if (this.screenId != 11) {
      return;
    }
    switch (this.subState)
    {
    case 18:
      switch (keyCode)
      {
      // -4 and -12 are treated as the soft keys that leave to menu 12. '0' pauses and '1'..'9'
      // select signals 0..8.
      case -4:
      case -12:
        try {
          this.gameScreen.visible = false;
        }
        catch (Exception e)
        {
        }

        if ((settings[1]) || (settings[0])) {
          audio.stopSound(12);
        }
        setScreen(12);

        return;
      case Canvas.KEY_NUM0:
        if ((settings[1]) || (settings[0])) {
          audio.stopSound(12);
        }
        this.subState = 25;

        break;
      case Canvas.KEY_NUM1:
        this.pendingDigit = 1;
        break;
      case Canvas.KEY_NUM2:
        this.pendingDigit = 2;
        break;
      case Canvas.KEY_NUM3:
        this.pendingDigit = 3;
        break;
      case Canvas.KEY_NUM4:
        this.pendingDigit = 4;
        break;
      case Canvas.KEY_NUM5:
        this.pendingDigit = 5;
        break;
      case Canvas.KEY_NUM6:
        this.pendingDigit = 6;
        break;
      case Canvas.KEY_NUM7:
        this.pendingDigit = 7;
        break;
      case Canvas.KEY_NUM8:
        this.pendingDigit = 8;
        break;
      case Canvas.KEY_NUM9:
        this.pendingDigit = 9;
      }

      break;
    case 19:
      setSubState(33);

      break;
    case 22:
      setScreen(17);
      break;
    case 23:
      setScreen(4);

      break;
    case 25:
      switch (keyCode)
      {
      case -4:
      case -12:
        try {
          this.gameScreen.visible = false;
        }
        catch (Exception e)
        {
        }

        if ((settings[1]) || (settings[0])) {
          audio.stopSound(12);
        }
        setScreen(12);
        break;
      default:
        setSubState(18); break;
      }
      break;
    case 26:
      switch (keyCode)
      {
      case -4:
      case -12:
        // While the board is rendering the soft keys fall through to the countdown skip below
        // instead of leaving.
        if (!this.rendering) {
          if (this.gameScreen != null) {
            this.gameScreen.visible = false;
          }
          if ((settings[1]) || (settings[0])) {
            audio.stopSound(12);
          }
          setScreen(12);

          return;
        }
      }

      // Any key jumps the countdown to stage 3 with its sound; the board appears at timer 37, 7
      // updates later.
      if (this.timer < 30) {
        this.timer = 30;
        this.stage = 3;

        if (settings[0])
          audio.play(2); 
      }
      break;
    case 27:
    case 28:
    case 29:
    case 30:
    case 31:
    case 32:
      switch (keyCode) {
      case -4:
      case -12:
        try {
          this.gameScreen.visible = false;
        }
        catch (Exception e)
        {
        }

        if ((settings[1]) || (settings[0])) {
          audio.stopSound(12);
        }
        setScreen(12);

        return;
      }

      setSubState(33);

      break;
    case 33:
      // Keys are ignored for the first 15 updates of the tally.
      if (this.timer < 15)
        return;
      switch (keyCode)
      {
      case -4:
      case -12:
        try {
          this.gameScreen.visible = false;
        }
        catch (Exception e)
        {
        }

        if ((settings[1]) || (settings[0])) {
          audio.stopSound(12);
        }
        setScreen(12);

        return;
      }

      if (this.level <= 44)
        setSubState(17);
      else {
        setSubState(24);
      }
      break;
    }
  }

  public void onKeyReleased(int keyCode)
  {
  }

  /**
   * Returns 100 when the tile cannot place a car, which makes drawCarSprites skip it. Tiles 0 to 3
   * give 2, 1 or 0 for steps 0, 1 and 2, negated for the one direction each tile treats as
   * reverse; tiles 4 and up give 0; a step outside 0 to 2 on tiles 0 to 3 keeps 100.
   */
  private int signalScore(int tileType, int phase, int direction)
  {
    int result = 100; int sign = 1;

    if (tileType > -1) {
      switch (tileType)
      {
      case 0:
        if (direction == 3) {
          sign = -1;
        }
        break;
      case 1:
        if (direction == 0) {
          sign = -1;
        }
        break;
      case 2:
        if (direction == 1) {
          sign = -1;
        }
        break;
      case 3:
        if (direction == 2) {
          sign = -1;
        }
        break;
      }

      if (tileType < 4)
        switch (phase)
        {
        case 0:
          result = 2 * sign;
          break;
        case 2:
          result = 0;
          break;
        case 1:
          result = sign;
        }
      else {
        result = 0;
      }

    }

    return result;
  }

  /**
   * Pixel offset of a car within its cell at step phase, or (100, 100) for an empty cell or other
   * tile. Tiles 0 to 3 take x and y from turnDirs, mirroring the step for the reverse direction,
   * so tile 2 at step 1 gives (2, 2). Tiles 4 and 5 move along one axis by 4 * phase - 3: -3, 1, 5
   * for steps 0, 1, 2.
   */
  private int[] laneOffset(int tileType, int phase, int direction)
  {
    int[] result = new int[2];
    result[0] = 100; result[1] = 100;

    if (tileType > -1) {
      switch (tileType)
      {
      case 0:
        if (direction == 3) {
          phase = 2 - phase;
        }
        result[0] = (-this.turnDirs[(2 - phase)]);
        result[1] = (-this.turnDirs[phase]);
        break;
      case 2:
        if (direction == 1) {
          phase = 2 - phase;
        }
        result[0] = this.turnDirs[(2 - phase)];
        result[1] = this.turnDirs[phase];
        break;
      case 1:
        if (direction == 1) {
          phase = 2 - phase;
        }
        result[0] = this.turnDirs[(2 - phase)];
        result[1] = (-this.turnDirs[phase]);
        break;
      case 3:
        if (direction == 3) {
          phase = 2 - phase;
        }
        result[0] = (-this.turnDirs[(2 - phase)]);
        result[1] = this.turnDirs[phase];
        break;
      case 4:
        if (direction == 0) {
          phase = 2 - phase;
        }
        result[0] = 0;
        result[1] = (4 * phase - 3);
        break;
      case 5:
        if (direction == 3) {
          phase = 2 - phase;
        }
        result[0] = (4 * phase - 3);
        result[1] = 0;
      }

    }

    return result;
  }

  /**
   * Lane the car takes in the cell it is entering: 2 on layer-2 tile 4 entered vertically, on tile
   * 5 entered horizontally, or on a junction; 0 where layer 1 holds -2; 1 otherwise.
   */
  private int computeTurnOption(int carIndex) {
    int result = 1;
    if ((tileGrid[2][this.carData[carIndex][3]][this.carData[carIndex][2]] == 4) && ((this.carData[carIndex][5] == 0) || (this.carData[carIndex][5] == 2)))
    {
      result = 2;
    }
    if ((result == 1) && (tileGrid[2][this.carData[carIndex][3]][this.carData[carIndex][2]] == 5) && ((this.carData[carIndex][5] == 3) || (this.carData[carIndex][5] == 1)))
    {
      result = 2;
    }
    if ((result == 1) && (isJunction(this.carData[carIndex][2], this.carData[carIndex][3]))) {
      result = 2;
    }
    if ((result == 1) && (tileGrid[1][this.carData[carIndex][3]][this.carData[carIndex][2]] == -2)) {
      result = 0;
    }
    return result;
  }

  /**
   * Draws the game frame for subState into this.graphics, which paintScreen sets and advanceTick
   * may point at frameImage. Most views start from the frameImage copy of the board; play and
   * pause add the bars and traffic, pause and countdown label each present junction with its key
   * text, and the tally shows totalScore in a box.
   */
  private void drawScreen() {
    try {
      if (this.graphics == null) {
        return;
      }
      this.graphics.setClip(0, 0, 128, 127);

      String text = "";

      switch (this.subState) {
      case 17:
        text = getText(67);
        this.graphics.setColor(0);
        this.graphics.fillRect(0, 0, 128, 127);
        this.graphics.setColor(16777215);

        this.graphics.drawString(text, 64 - Font.getDefaultFont().stringWidth(text) / 2, 63 - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        break;
      case 18:
        // Skipped while rendering rebuilds frameImage, so a half-drawn board is not shown.
        if (!this.rendering) {
          this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          drawHud(this.graphics, false, true);
          drawTraffic();

          this.graphics.setClip(0, 0, 128, 127);
          this.graphics.setColor(16777215);
        }

        break;
      case 19:
        this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.sprites[12].setPosition(43, 43); this.sprites[12].paint(this.graphics);
        break;
      case 20:
        this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.sprites[12].setPosition(43, 43); this.sprites[12].paint(this.graphics);
        break;
      case 21:
        this.sprites[13].setPosition(43, 43); this.sprites[13].paint(this.graphics);
        break;
      case 22:
        this.sprites[13].setPosition(43, 43); this.sprites[13].paint(this.graphics);
        break;
      case 23:
        this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        // Clears both bars, leaving only their frames.
        this.graphics.setColor(1190194);
        this.graphics.fillRect(29, 116, 90, 6);
        this.graphics.setColor(1190194);
        this.graphics.fillRect(29, 5, 90, 6);

        this.sprites[14].setPosition(43, 43); this.sprites[14].paint(this.graphics);
        break;
      case 24:
        this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.graphics.setColor(1190194);
        this.graphics.fillRect(29, 116, 90, 6);
        this.graphics.setColor(1190194);
        this.graphics.fillRect(29, 5, 90, 6);

        this.sprites[14].setPosition(43, 43); this.sprites[14].paint(this.graphics);
        break;
      case 25:
        this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        drawHud(this.graphics, false, true);

        drawTraffic();

        this.graphics.setClip(0, 0, 128, 127);
        this.graphics.setColor(16777215);

        this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

        // Labels sit on a 3x3 pattern in signal index order, with a 1-pixel black shadow, and only
        // for junctions present.
        if (this.signalData[0][0] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(98), 22, 46, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(98), 21, 45, 0);
        }

        if (this.signalData[0][1] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(99), 61, 46, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(99), 60, 45, 0);
        }

        if (this.signalData[0][2] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(100), 100, 46, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(100), 99, 45, 0);
        }

        if (this.signalData[0][3] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(101), 22, 72, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(101), 21, 71, 0);
        }

        if (this.signalData[0][4] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(102), 61, 72, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(102), 60, 71, 0);
        }

        if (this.signalData[0][5] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(103), 100, 72, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(103), 99, 71, 0);
        }

        if (this.signalData[0][6] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(104), 22, 98, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(104), 21, 97, 0);
        }

        if (this.signalData[0][7] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(105), 61, 98, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(105), 60, 97, 0);
        }

        if (this.signalData[0][8] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(106), 100, 98, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(106), 99, 97, 0);
        }

        this.graphics.setFont(Font.getDefaultFont());

        break;
      case 26:
        this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        this.sprites[7].setPosition(95, 115);
        this.sprites[7].paint(this.graphics);

        // Countdown lights: one lamp at stage 1, two at stage 2, a different sprite at stage 3.
        switch (this.stage)
        {
        case 1:
          this.sprites[8].setPosition(96, 115);
          this.sprites[8].paint(this.graphics); break;
        case 2:
          this.sprites[8].setPosition(96, 115);
          this.sprites[8].paint(this.graphics);
          this.sprites[8].setPosition(106, 115);
          this.sprites[8].paint(this.graphics); break;
        case 3:
          this.sprites[9].setPosition(116, 115);
          this.sprites[9].paint(this.graphics);
        }

        drawTraffic();

        this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));

        if (this.signalData[0][0] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(98), 22, 46, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(98), 21, 45, 0);
        }

        if (this.signalData[0][1] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(99), 61, 46, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(99), 60, 45, 0);
        }

        if (this.signalData[0][2] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(100), 100, 46, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(100), 99, 45, 0);
        }

        if (this.signalData[0][3] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(101), 22, 72, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(101), 21, 71, 0);
        }

        if (this.signalData[0][4] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(102), 61, 72, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(102), 60, 71, 0);
        }

        if (this.signalData[0][5] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(103), 100, 72, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(103), 99, 71, 0);
        }

        if (this.signalData[0][6] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(104), 22, 98, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(104), 21, 97, 0);
        }

        if (this.signalData[0][7] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(105), 61, 98, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(105), 60, 97, 0);
        }

        if (this.signalData[0][8] > 0) {
          this.graphics.setColor(0); this.graphics.drawString(getText(106), 100, 98, 0);
          this.graphics.setColor(16777160); this.graphics.drawString(getText(106), 99, 97, 0);
        }

        this.graphics.setFont(Font.getDefaultFont());

        break;
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
        // While rendering is set the loading text covers everything.
        if (this.rendering) {
          text = getText(67);
          this.graphics.setColor(0);
          this.graphics.fillRect(0, 0, 128, 127);
          this.graphics.setColor(16777215);

          this.graphics.drawString(text, 64 - Font.getDefaultFont().stringWidth(text) / 2, 63 - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
          this.graphics.drawImage(this.frameImage, 0, 0, Graphics.TOP | Graphics.LEFT);
          drawHud(this.graphics, false, true);
          this.graphics.setColor(1190194);
          this.graphics.fillRect(33, 40, 60, 46);
          this.graphics.setColor(16711714);
          this.graphics.drawRect(33, 40, 60, 46);

          Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
          this.graphics.setFont(font);
          text = "" + this.totalScore;
          this.graphics.setColor(16777215);

          this.graphics.drawString(text, 63 - font.stringWidth(text) / 2, 63 - font.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        }
        break;
      }
    } catch (Exception e) {
    }
  }

  /**
   * Paints the moving layer over the board in depth order: layer-2 tiles, cars in lane 1, overlay
   * tiles again over each car cell not in lane 2 so those cars pass under them, then cars in lane
   * 2 on top, then the exit markers.
   */
  public void drawTraffic() {
    try {
      this.roadLayers[2].paint(this.graphics);

      drawCarSprites(1);

      for (int i = 0; i < 17; i++) {
        byte[] carData = this.carData[i];

        if (this.carActive[0][i]) {
          for (int j = 0; j < 2; j++) {
            if ((carData[(6 + j)] == 2) || (this.tileGrid[2][carData[(1 + j * 2)]][carData[(0 + j * 2)]] <= -1))
              continue;
            int tileIndex = this.tileGrid[2][carData[(1 + j * 2)]][carData[(0 + j * 2)]];

            // Layer-2 tiles 4 and 5 use frames 11 and 12 of sprite 3.
            if ((tileIndex == 4) || (tileIndex == 5)) {
              tileIndex += 7;
            }
            this.sprites[3].setFrame(tileIndex);

            this.sprites[3].setPosition(carData[(0 + j * 2)] * 13 + 5, carData[(1 + j * 2)] * 13 + 18);

            this.sprites[3].paint(this.graphics);
          }

          // Redraw the tiles over cars passing between layers
          if ((carData[6] == 0) && (carData[7] > 0) || (carData[7] == 0) && (carData[6] > 0)) {
            for (int j = 0; j < 2; j++) {
              // Only the lane-0 end is covered, with the tiles of all three layers.
              if (carData[(6 + j)] != 0) continue;
              for (int k = 0; k < 3; k++) {
                int tileIndex = this.tileGrid[k][carData[(1 + j * 2)]][carData[(0 + j * 2)]];
                if (tileIndex <= -1) continue;
                this.sprites[(k == 0 ? 2 : 3)].setFrame(tileIndex);

                this.sprites[(k == 0 ? 2 : 3)].setPosition(carData[(0 + j * 2)] * 13 + 5, carData[(1 + j * 2)] * 13 + 18);

                this.sprites[(k == 0 ? 2 : 3)].paint(this.graphics);
              }
            }
          }

        }

      }

      drawCarSprites(2);

      this.graphics.setClip(0, 0, 128, 127);
      drawExitMarkers(this.graphics);
    } catch (Exception e) {
    }
  }

  /**
   * Draws the cars whose lane at the drawn cell equals type. A car is drawn at the cell it is
   * entering during steps 0 and 1 and at the cell it is leaving at step 2, offset by laneOffset
   * plus (2, 3) from the cell corner, using its target's sprite and the frame for its direction
   * and animation step. Cars going from a non-zero lane to lane 0 vanish at step 2, and cars
   * leaving lane 0 are hidden at step 0; a crash draws sprite 15 over the car.
   */
  public void drawCarSprites(int type) {
    try {
      Sprite[] spriteArray = { this.sprites[4], this.sprites[5], this.sprites[6] };

      for (int i = 0; i < 17; i++) {
        if (this.carActive[0][i]) {
          byte[] carInfo = carData[i];

          int edgeIndex = 0;

          if (carInfo[8] < 2) {
            edgeIndex = 1;
          }
          if (carInfo[(6 + edgeIndex)] != type) continue;
          int tileType = this.tileGrid[carInfo[(6 + edgeIndex)]][carInfo[(1 + 2 * edgeIndex)]][carInfo[(0 + 2 * edgeIndex)]];

          int[] offset = laneOffset(tileType, carInfo[8], carInfo[(4 + edgeIndex)]);

          if (offset[0] == 100) continue;
          int scoreResult = signalScore(tileType, carInfo[8], carInfo[(4 + edgeIndex)]);

          if (scoreResult == 100) continue;
          Sprite carSprite = spriteArray[carInfo[9]];

          int edge0 = carInfo[6];
          int edge1 = carInfo[7];

          int edgeType = 0;

          if ((edge0 != 0) && (edge1 == 0))
            edgeType = 1;
          else if ((edge0 == 0) && (edge1 != 0)) {
            edgeType = 2;
          }
          if ((edgeType == 1) && (carInfo[8] >= 2)) {
            continue;
          }

          if ((edgeType != 2) || (carInfo[8] >= 1))
          {
            carSprite.setFrame(this.frameIndexes[carInfo[(4 + edgeIndex)]][carInfo[15]]);

            carSprite.setPosition(carInfo[(0 + 2 * edgeIndex)] * 13 + 5 + offset[0] + 2, carInfo[(1 + 2 * edgeIndex)] * 13 + 18 + offset[1] + 3);

            carSprite.paint(this.graphics);

            if (carInfo[14] > 0) {
              this.sprites[15].setFrame(carInfo[14] - 1);

              this.sprites[15].setPosition(carInfo[(0 + 2 * edgeIndex)] * 13 + 5 + offset[0], carInfo[(1 + 2 * edgeIndex)] * 13 + 18 + offset[1]);

              this.sprites[15].paint(this.graphics);
            }
          }
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Draws the current screen, synchronized with updateGame. Screens 1 to 3 show a centred picture
   * on white or black, 13 the loading text and 11 the game through drawScreen; other ids only
   * reset the clip.
   */
  public synchronized void paintScreen(Graphics graphics) {
    try {
      graphics.setClip(0, 0, 128, 127);
      String text = "";

      switch (this.screenId)
      {
      case 1:
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 127);
        this.sprites[23].paint(graphics);
        break;
      case 2:
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 127);
        this.sprites[0].paint(graphics);
        break;
      case 3:
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 127);
        this.sprites[1].paint(graphics);
        break;
      case 13:
        text = getText(67);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 127);
        graphics.setColor(16777215);

        graphics.drawString(text, 64 - Font.getDefaultFont().stringWidth(text) / 2, 63 - Font.getDefaultFont().getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        break;
      case 11:
        this.graphics = graphics;
        drawScreen();
        break;
      }
    } catch (Exception e) {
    }
  }
}
