/*
 * Runs a six-language phrasebook MIDlet. Files under /res/lang supply 50 interface strings each,
 * and a DictionaryStore object supplies settings, category phrases and a personal list of saved
 * entries that the add handler caps at 20. Setup work is spread over four methods: loadResources
 * (settings, startup sound, interface strings, first four commands), startApp (widgets and
 * remaining commands, after waiting for uiStrings), buildMenus, and loadAssets, which fills the
 * other language arrays and images and then sets imagesLoaded. Each screen is a numbered state:
 * showScreen(n) stores n in screenState, clears and refills one of a few shared Displayables and
 * makes it current. commandAction is the single listener; it picks the next state from the
 * command's identity plus screenState, while returnState and editReturnState remember where the
 * add and edit forms were opened.
 */
package com.velrerix.SurvivalDictionary;

import com.siemens.mp.game.Light;
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Both the MIDlet and the CommandListener for every Displayable it creates. Much of its state is
 * static, including the widgets, the string tables and the shared loop counter, so every method
 * and the thread started in startApp see the same copies.
 */
public class SurvivalDictionary extends MIDlet implements CommandListener {
    /**
     * Number of the screen now shown, set by each showScreen case and read by commandAction to
     * decide what a command means; -1 until the first showScreen call.
     */
    public byte screenState = -1;

    private static Display display;
    /**
     * Row of phraseList to highlight when screen 14 is rebuilt. It must stay below the record
     * count, which is why the delete handler moves it up one row.
     */
    private static byte entryIndex = 0;

    private Image aboutBuffer;
    private static Image aboutImage;
    /**
     * True until loadAssets has composed aboutImage; while it is true, showScreen(4) composes the
     * image itself.
     */
    private static boolean aboutNeedsRender = true;
    Graphics aboutGraphics;

    /**
     * Language indexes 0 to 5 in the order English, German, French, Italian, Spanish, Russian.
     * That order matches the choice-group rows, the six text fields, entry value slots and
     * getLabel. The defaults are replaced by setting slots 2 and 3 on the first loadResources
     * call.
     */
    private byte sourceLanguage = 0;
    private byte targetLanguage = 1;
    /**
     * Row picked in mainList: 0 to 9 are phrase categories and 10 is the personal phrasebook,
     * which never reaches screen 5.
     */
    private byte categoryIndex = 0;
    /**
     * Row inside the open category; reset to 0 when a new category is picked, so screen 5
     * highlights the first phrase.
     */
    private byte phraseIndex = 0;
    /**
     * Number of rows screen 5 appends, chosen per category; currentPhrases must hold at least this
     * many strings.
     */
    private byte phraseLimit;
    /**
     * Screen to return to after the options form, and also the marker telling the confirm and save
     * handlers whether the entry form came from add (13) or edit (17).
     */
    private byte returnState = -1;

    private static Form mainForm;
    private static Form infoForm;
    private static Alert alert;
    private Image[] categoryImages;
    /**
     * Eleven colour swatches; screen 11 shows swatch i-1 in front of phrase line i.
     */
    private Image[] colourImages;
    private Image greyLineImage = null;
    private static StringItem sourceLanguageItem;
    private static StringItem targetLanguageItem;

    private static ChoiceGroup sourceChoice;
    private static ChoiceGroup targetChoice;

    /**
     * Reused for the whole run: mainList is the category menu, categoryList the phrases of one
     * category, settingsList the two check rows, phraseList the saved entries.
     */
    private static List mainList, categoryList, settingsList, phraseList;
    /**
     * uiStrings holds the 50 strings of the device locale and labels the commands; activeStrings
     * points at the array of the chosen source language and labels the phrasebook screens.
     */
    private static String[] uiStrings, activeStrings, phraseLines;

    /**
     * Category row highlighted when screen 1 is redrawn, so the menu reopens on the last category
     * chosen.
     */
    private static byte selectedCategory = 0;

    private static String[] targetPhrases;

    /**
     * Raw text of an edit that left the form without being saved. When pendingEntryEdit is true,
     * screen 17 refills the fields from pendingValues instead of the stored record, then clears
     * the flag.
     */
    private static String[] pendingValues;
    private static boolean pendingEntryEdit = false;

    /**
     * Read-only rows of screen 15, one per language; only rows whose stored value is non-empty are
     * appended.
     */
    private static StringItem firstItem;
    private static StringItem secondItem;
    private static StringItem thirdItem;
    private static StringItem fourthItem;
    private static StringItem fifthItem;
    private static StringItem sixthItem;

    /**
     * Inputs shared by the add form (13) and the edit form (17), each up to 50 characters. Field i
     * always carries language i, so inputValues[sourceLanguage] is the field the save rules test.
     */
    private TextField englishField;
    private TextField germanField;
    private TextField frenchField;
    private TextField italianField;
    private TextField spanishField;
    TextField russianField;

    /**
     * 1 means on, 0 off. They are read from setting slots 0 and 1 at startup and written back when
     * the settings screen is left with Back.
     */
    private byte soundEnabled = 0;
    private byte lightEnabled = 0;
    /**
     * Shared counter for the fixed-count loops in several methods; each of those loops stops at 50
     * or less, so a byte is wide enough.
     */
    private static byte loopIndex = -1;
    /**
     * Where the edit form was opened from, 14 (list) or 15 (entry view); every exit from screen 17
     * returns to that screen.
     */
    private byte editReturnState = -1;

    /**
     * One 50-string table per language, read from its .lng file. The table whose language matches
     * the device locale is the uiStrings array itself.
     */
    private static String[] englishStrings;
    private static String[] germanStrings;
    private static String[] spanishStrings;
    private static String[] frenchStrings;
    private static String[] italianStrings;
    private static String[] russianStrings;
    private static String[] categoryNames;
    /**
     * Phrases of the open category in the source language. Screens 10 and 11 take their titles
     * from indexes 16 and 17, which are only reached from category 0.
     */
    private static String[] currentPhrases;

    /**
     * entryDetails holds one label per saved entry, in record order, and is rebuilt from
     * storage.loadHistory after each change; entryValues holds the six language values of the
     * entry being viewed or edited.
     */
    private static String[] entryDetails;
    private static String[] entryValues;
    private static int entryCount;

    DataInputStream englishStream = null;
    DataInputStream germanStream = null;
    DataInputStream frenchStream = null;
    DataInputStream italianStream = null;
    DataInputStream spanishStream = null;
    DataInputStream russianStream = null;
    /**
     * Created once, on the first loadResources call. Setting slots used here: 0 sound, 1 light, 2
     * source language, 3 target language.
     */
    private static DictionaryStore storage;
    /**
     * MIDlet-Version text up to its first space, drawn onto the about image.
     */
    private static String appVersion = null;
    /**
     * Set by loadAssets once the colour images have been attempted; screen 11, the phrasebook
     * entry and the options save wait in sleep loops until it is true.
     */
    public static boolean imagesLoaded = false;

    public Thread splashThread;
    /**
     * Set with SplashCanvas.stage when the user answers No on screens 22, 23 or 24.
     */
    public static boolean exitRequested = false;
    /**
     * Created only when sound is on; destroyApp closes it if present.
     */
    private static Player startupPlayer;

    /**
     * Trims the version at the first space, so "1.2 beta" becomes "1.2". The descriptor must
     * define MIDlet-Version, because indexOf is called directly on the returned value.
     */
    public SurvivalDictionary() {

        appVersion = getAppProperty("MIDlet-Version");
        int splitPoint = appVersion.indexOf(" ");
        if (splitPoint != -1) {
            appVersion = appVersion.substring(0, splitPoint);
        }
    }

    /**
     * Reads settings, starts the startup sound, loads the locale's interface strings and, when the
     * stored source language differs, that language's table too. It must finish filling uiStrings
     * before startApp can continue, and buildMenus relies on storage and homeCommand created here.
     * Example: with locale "de" and source 0, uiStrings comes from de.lng and becomes
     * germanStrings, and en.lng is read into englishStrings.
     */
    public void loadResources() {
        // Each interface table has 50 slots because each .lng file is read as exactly 50 UTF
        // strings in a row.
        uiStrings = new String[50];
        activeStrings = new String[50];
        phraseLines = new String[30];
        targetPhrases = new String[12];
        categoryImages = new Image[11];
        pendingValues = new String[6];
        englishStrings = new String[50];
        germanStrings = new String[50];
        spanishStrings = new String[50];
        frenchStrings = new String[50];
        italianStrings = new String[50];
        russianStrings = new String[50];
        categoryNames = new String[10];
        currentPhrases = new String[27];
        entryDetails = new String[20];
        entryValues = new String[6];

        // Load settings and start the startup audio

        DataInputStream dis = null;

        try {
            // Settings are read only when storage is first created, so a later call keeps the
            // values already held in memory. If any step throws, the fields keep their defaults
            // (sound and light off, English to German).
            if (storage == null) {
                storage = new DictionaryStore();
                soundEnabled = storage.readSetting((byte) 0);
                lightEnabled = storage.readSetting((byte) 1);
                sourceLanguage = storage.readSetting((byte) 2);
                targetLanguage = storage.readSetting((byte) 3);
            }
        } catch (Exception e) {
            showErrorAlert((byte) 26);
        }

        try {
            // Any failure creating or starting the player is swallowed, so a missing or unplayable
            // sound never stops startup.
            if (soundEnabled == 1) {
                startupPlayer = Manager.createPlayer("/res/audio/startup.mid");
                startupPlayer.start();
            }
        } catch (Exception e) {

        }

        DataInputStream langStream;

        byte sourceIndex = -1;

        // Only the exact values "de", "fr", "it", "es" and "ru" pick their own file; a value such
        // as "de-DE" falls through to en.lng.
        String lang = System.getProperty("microedition.locale");

        try {

            // Replacing null with "en" keeps the lang.equals tests below from throwing.
            if (lang == null) {
                lang = "en";
                langStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/en.lng"));
            } else if (lang.equals("de")) {
                langStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/de.lng"));

            } else if (lang.equals("fr")) {
                langStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/fr.lng"));

            } else if (lang.equals("it")) {
                langStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/it.lng"));

            } else if (lang.equals("es")) {
                langStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/es.lng"));

            } else if (lang.equals("ru")) {
                langStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/ru.lng"));

            } else {
                // default to English
                langStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/en.lng"));

            }


            // Strings are read in file order, so index n in every .lng file must carry the same
            // message.
            for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                uiStrings[loopIndex] = langStream.readUTF();
            }
            langStream.close();


            // Applies the stored backlight choice as soon as it is known.
            if (lightEnabled == 1) {
                Light.setLightOn();
            } else {
                Light.setLightOff();
            }

            // The table for the locale's language becomes the uiStrings array itself, so it needs
            // no second read. sourceIndex is set only when the source language is a different one
            // and its table still has to be loaded.
            if (lang.equals("en")) {
                englishStrings = uiStrings;
                if (sourceLanguage != 0) {
                    sourceIndex = sourceLanguage;
                }
            } else if (lang.equals("de")) {
                germanStrings = uiStrings;
                if (sourceLanguage != 1) {
                    sourceIndex = sourceLanguage;
                }
            } else if (lang.equals("fr")) {
                frenchStrings = uiStrings;
                if (sourceLanguage != 2) {
                    sourceIndex = sourceLanguage;
                }
            } else if (lang.equals("it")) {
                italianStrings = uiStrings;
                if (sourceLanguage != 3) {
                    sourceIndex = sourceLanguage;
                }
            } else if (lang.equals("es")) {
                spanishStrings = uiStrings;
                if (sourceLanguage != 4) {
                    sourceIndex = sourceLanguage;
                }
            } else if (lang.equals("ru")) {
                russianStrings = uiStrings;
                if (sourceLanguage != 5) {
                    sourceIndex = sourceLanguage;
                }
            } else {
                // Unmatched locale: English interface strings, and the source table is always
                // read. With source 0 this reads en.lng again into the same array as uiStrings.
                englishStrings = uiStrings;
                sourceIndex = sourceLanguage;
            }

            dis = null;
            // -1 means the source language equals the locale language and its table is already
            // filled.
            if (sourceIndex != -1) {
                switch (sourceIndex) {
                    case 0:
                        dis = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/en.lng"));
                        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                            englishStrings[loopIndex] = dis.readUTF();
                        }
                        break;
                    case 1:
                        dis = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/de.lng"));
                        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                            germanStrings[loopIndex] = dis.readUTF();
                        }
                        break;
                    case 2:
                        dis = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/fr.lng"));
                        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                            frenchStrings[loopIndex] = dis.readUTF();
                        }
                        break;
                    case 3:
                        dis = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/it.lng"));
                        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                            italianStrings[loopIndex] = dis.readUTF();
                        }
                        break;
                    case 4:
                        dis = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/es.lng"));
                        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                            spanishStrings[loopIndex] = dis.readUTF();
                        }
                        break;
                    case 5:
                        dis = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/ru.lng"));
                        for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                            russianStrings[loopIndex] = dis.readUTF();
                        }
                        break;
                }

                dis.close();

            }
        } catch (IOException e) {

            // An IOException leaves the remaining slots null. If uiStrings[49] stays null,
            // startApp's wait loop keeps polling.
            showErrorAlert((byte) 25);
        }


        // Created here because their labels need uiStrings and buildMenus adds homeCommand to
        // mainForm. yesCommand and noCommand serve every confirm screen; commandAction tells the
        // screens apart by screenState.
        homeCommand = new Command(uiStrings[45], Command.BACK, 3);
        exitCommand = new Command(uiStrings[12], Command.BACK, 1);
        noCommand = new Command(uiStrings[18], Command.BACK, 3);
        yesCommand = new Command(uiStrings[17], Command.OK, 1);

    }

    /**
     * Asks storage for the current source and target pair, then points activeStrings at the source
     * language's table.
     */
    public void saveAndReload() {
        storage.loadLanguages(sourceLanguage, targetLanguage);
        selectStrings();
    }

    /**
     * Finishes the heavy loading: per-language tables not yet read, the colour swatches, then
     * imagesLoaded, then the about image. A table counts as unread while its slot 49 is null. The
     * locale table and any source table read in loadResources are therefore skipped.
     */
    public void loadAssets() {
        storage.loadAllLanguages();

        // Slot 49 is the last written, so a read that failed partway leaves it null and the whole
        // file is read again.
        if (englishStrings[49] == null) {
            englishStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/en.lng"));
            try {
                for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                    englishStrings[loopIndex] = englishStream.readUTF();
                }

                englishStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        if (germanStrings[49] == null) {
            germanStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/de.lng"));
            try {

                for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                    germanStrings[loopIndex] = germanStream.readUTF();
                }
                germanStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        if (frenchStrings[49] == null) {
            frenchStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/fr.lng"));
            try {

                for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                    frenchStrings[loopIndex] = frenchStream.readUTF();
                }
                frenchStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        if (italianStrings[49] == null) {
            italianStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/it.lng"));
            try {
                for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                    italianStrings[loopIndex] = italianStream.readUTF();
                }
                italianStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        if (spanishStrings[49] == null) {
            spanishStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/es.lng"));
            try {
                for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                    spanishStrings[loopIndex] = spanishStream.readUTF();
                }
                spanishStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        if (russianStrings[49] == null) {
            russianStream = new DataInputStream(this.getClass().getResourceAsStream("/res/lang/ru.lng"));
            try {
                for (loopIndex = 0; loopIndex < 50; loopIndex++) {
                    russianStrings[loopIndex] = russianStream.readUTF();
                }
                russianStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        // The array is created before any image is read, so a failing createImage leaves later
        // slots null and the ones before it set.
        try {
            colourImages = new Image[11];
            colourImages[0] = Image.createImage("/res/images/blue.png");
            colourImages[1] = Image.createImage("/res/images/green.png");
            colourImages[2] = Image.createImage("/res/images/orange.png");
            colourImages[3] = Image.createImage("/res/images/red.png");
            colourImages[4] = Image.createImage("/res/images/yellow.png");
            colourImages[5] = Image.createImage("/res/images/black.png");
            colourImages[6] = Image.createImage("/res/images/purple.png");
            colourImages[7] = Image.createImage("/res/images/pink.png");
            colourImages[8] = Image.createImage("/res/images/white.png");
            colourImages[9] = Image.createImage("/res/images/brown.png");
            colourImages[10] = Image.createImage("/res/images/grey.png");
        } catch (IOException e) {

            e.printStackTrace();
            showErrorAlert((byte) 25);
        }
        // Set even if an image failed to load; the loops that wait on this flag would otherwise
        // spin forever, and they then read colourImages with holes in it.
        imagesLoaded = true;

        try {
            // Draws the picture into a mutable buffer of the same size and writes the version text
            // on its bottom edge. The x position is width/2 - width/4, a quarter of the width; a
            // 128-pixel image gives x = 32. BOTTOM anchoring at y = height puts the text's
            // baseline area on the last row.
            aboutImage = Image.createImage("/res/images/AboutUs.png");
            aboutBuffer = Image.createImage(aboutImage.getWidth(), aboutImage.getHeight());
            aboutGraphics = aboutBuffer.getGraphics();

            aboutGraphics.drawImage(aboutImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            aboutGraphics.setColor(0, 0, 255);
            aboutGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
            aboutGraphics.drawString("Ver. " + appVersion, (aboutImage.getWidth() / 2) - (aboutImage.getWidth() / 4), aboutImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
            // Form.append(Image) needs an immutable image, so the finished buffer is copied into
            // one before screen 4 appends it.
            aboutImage = Image.createImage(aboutBuffer);

        } catch (IOException e) {

            e.printStackTrace();
            showTimedAlert((byte) 25, (byte) 1);
        }

        // Cleared even after a failure, so screen 4 stops trying to compose the image.
        aboutNeedsRender = false;


    }

    /**
     * Runs at launch and again on resume; each call starts a new splash thread and replaces every
     * shared widget and command.
     */
    public void startApp() {

        // Set up splash screen canvas and thread
        if (display == null) {
            display = Display.getDisplay(this);
        }

        // The splash thread runs alongside the rest of this method, which is why the wait below is
        // needed before any uiStrings label is used.
        SplashCanvas splashCanvas = new SplashCanvas(this);
        splashThread = new Thread(splashCanvas);
        splashThread.start();

        // Set up UI components
        mainForm = new Form(null);
        infoForm = new Form(null);
        alert = new Alert(null);

        sourceLanguageItem = new StringItem(null, null);
        targetLanguageItem = new StringItem(null, null);

        sourceChoice = new ChoiceGroup("", Choice.EXCLUSIVE);
        targetChoice = new ChoiceGroup("", Choice.EXCLUSIVE);

        mainList = new List(null, Choice.IMPLICIT);
        categoryList = new List(null, Choice.IMPLICIT);
        // MULTIPLE list, so rows act as check boxes: row 0 is sound and row 1 is light, as read
        // back by the settings Back handler.
        settingsList = new List(null, Choice.MULTIPLE);
        phraseList = new List(null, Choice.IMPLICIT);

        firstItem = new StringItem(null, null);
        secondItem = new StringItem(null, null);
        thirdItem = new StringItem(null, null);
        fourthItem = new StringItem(null, null);
        fifthItem = new StringItem(null, null);
        sixthItem = new StringItem(null, null);

        // Busy-waits until loadResources on the splash thread has made uiStrings and filled in the
        // last of its 50 strings, because every command label below reads from uiStrings; if
        // index 49 is never written, this loop never ends.
        while (uiStrings == null || uiStrings[49] == null) {
            try {
                Thread.sleep(20); // give it time to catch up with load resources
            } catch (Exception e) {
            }
        }

        // commandAction compares commands by identity. editCommand and modifyCommand share label
        // 34 but sit on different screens (15 and 14). saveSettingsCommand and saveEntryCommand
        // share label 15 and are told apart the same way.
        backCommand = new Command(uiStrings[7], Command.BACK, 1);
        cancelCommand = new Command(uiStrings[47], Command.BACK, 3);
        settingsCommand = new Command(uiStrings[10], Command.SCREEN, 1);
        infoCommand = new Command(uiStrings[9], Command.SCREEN, 1);
        aboutCommand = new Command(uiStrings[11], Command.SCREEN, 1);
        optionsCommand = new Command(uiStrings[13], Command.SCREEN, 1);
        detailCommand = new Command(uiStrings[14], Command.SCREEN, 1);
        saveSettingsCommand = new Command(uiStrings[15], Command.SCREEN, 1);
        selectCommand = new Command(uiStrings[33], Command.SCREEN, 1);
        addCommand = new Command(uiStrings[32], Command.SCREEN, 1);
        editCommand = new Command(uiStrings[34], Command.SCREEN, 4);
        modifyCommand = new Command(uiStrings[34], Command.SCREEN, 1);
        deleteCommand = new Command(uiStrings[35], Command.SCREEN, 1);
        deleteAllCommand = new Command(uiStrings[48], Command.SCREEN, 1);
        saveEntryCommand = new Command(uiStrings[15], Command.SCREEN, 1);
        helpInfoCommand = new Command(uiStrings[9], Command.SCREEN, 1);

        // Fields are created empty; the add handler blanks them again before each new entry.
        englishField = new TextField(null, "", 50, TextField.ANY);
        germanField = new TextField(null, "", 50, TextField.ANY);
        frenchField = new TextField(null, "", 50, TextField.ANY);
        italianField = new TextField(null, "", 50, TextField.ANY);
        spanishField = new TextField(null, "", 50, TextField.ANY);
        russianField = new TextField(null, "", 50, TextField.ANY);
    }

    /**
     * Loads the eleven menu icons, fills both language choice groups in index order 0 to 5, and
     * prepares the shared alert and the category names. It needs storage and homeCommand from
     * loadResources and the widgets from startApp. The appends are unguarded, so each call adds
     * six more rows to each choice group.
     */
    public void buildMenus() {
        try {
            categoryImages[0] = Image.createImage("/res/images/Oftenheardandsaid.png");
            categoryImages[1] = Image.createImage("/res/images/introducingyourself.png");
            categoryImages[2] = Image.createImage("/res/images/DateandTime.png");
            categoryImages[3] = Image.createImage("/res/images/Ontheway.png");
            categoryImages[4] = Image.createImage("/res/images/Hotel.png");
            categoryImages[5] = Image.createImage("/res/images/restaurant.png");
            categoryImages[6] = Image.createImage("/res/images/Places-of-interest.png");
            categoryImages[7] = Image.createImage("/res/images/Shoppingmoney.png");
            categoryImages[8] = Image.createImage("/res/images/Officecommunication.png");
            categoryImages[9] = Image.createImage("/res/images/General-assistance.png");
            categoryImages[10] = Image.createImage("/res/images/personalphrasebook.png");

        } catch (Exception e) {

            // Icons after a failing one stay null; the menu then shows those rows without an
            // image.
            showErrorAlert((byte) 25);
        }

        sourceChoice.setLabel(uiStrings[21]);
        sourceChoice.append(uiStrings[1], null);
        sourceChoice.append(uiStrings[2], null);
        sourceChoice.append(uiStrings[3], null);
        sourceChoice.append(uiStrings[4], null);
        sourceChoice.append(uiStrings[5], null);
        sourceChoice.append(uiStrings[6], null);

        targetChoice.setLabel(uiStrings[22]);
        targetChoice.append(uiStrings[1], null);
        targetChoice.append(uiStrings[2], null);
        targetChoice.append(uiStrings[3], null);
        targetChoice.append(uiStrings[4], null);
        targetChoice.append(uiStrings[5], null);
        targetChoice.append(uiStrings[6], null);

        messageItem = new StringItem(null, null);
        mainForm.addCommand(homeCommand);
        mainForm.setCommandListener(this);

        // The shared alert shown while images load; with a FOREVER timeout it stays up until
        // another setCurrent replaces it.
        alert.setTitle(uiStrings[0]);
        alert.setString(uiStrings[46]);
        alert.setTimeout(Alert.FOREVER);

        // Category names in the source language; refreshCategoryList uses a fresh copy when the
        // source language changes.
        categoryNames = storage.getMenuItems(sourceLanguage);
    }

    public void pauseApp() {
    }

    /**
     * The startup player is the only resource released here.
     */
    public void destroyApp(boolean unconditional) {
        if (startupPlayer != null) {
            startupPlayer.close();
        }
    }


    /**
     * Builds screen number state on a shared Displayable and makes it current. Callers run
     * clearScreenCommands first, because forms and lists keep their commands between states and
     * addCommand only adds. An unknown number changes nothing, not even screenState.
     */
    public void showScreen(int state) {
        switch (state) {
            case 1:
                screenState = 1;
                // Add menu items

                if (mainList.size() == 0) {
                    // The menu is filled only while empty; after a language change
                    // refreshCategoryList rebuilds it. The eleventh row uses activeStrings[30], so
                    // selectStrings must already have run.
                    for (loopIndex = 0; loopIndex < 10; loopIndex++) {

                        mainList.append(categoryNames[loopIndex], categoryImages[loopIndex]);

                    }
                    mainList.append(activeStrings[30], categoryImages[10]);
                }
                mainList.addCommand(optionsCommand);
                mainList.addCommand(settingsCommand);
                mainList.addCommand(infoCommand);
                mainList.addCommand(aboutCommand);
                mainList.addCommand(exitCommand);
                mainList.setCommandListener(this);
                mainList.setTitle(uiStrings[0]);

                mainList.setSelectedIndex(selectedCategory, true);

                display.setCurrent(mainList);
                break;
            case 2:
                screenState = 2;
                // Rebuilt on each visit so the check marks reflect the current soundEnabled and
                // lightEnabled values.
                while (settingsList.size() != 0) {
                    settingsList.delete(0);
                }
                settingsList.setTitle(uiStrings[10]);
                display.setCurrent(settingsList);
                settingsList.append(uiStrings[19], null);

                if (soundEnabled == 1) {
                    settingsList.setSelectedIndex(0, true);
                }
                settingsList.append(uiStrings[20], null);

                if (lightEnabled == 1) {
                    settingsList.setSelectedIndex(1, true);
                }
                settingsList.addCommand(backCommand);
                settingsList.setCommandListener(this);
                break;

            case 3:
                screenState = 3;
                // Info screen: one text item, uiStrings[23], with Back in place of Home.
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.setTitle(uiStrings[9]);
                mainForm.append(uiStrings[23]);
                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(backCommand);

                mainForm.setCommandListener(this);
                display.setCurrent(mainForm);
                break;
            case 4:
                if (aboutNeedsRender) {
                    // Composes the about image here only if loadAssets has not done it yet, using
                    // the same steps.
                    try {

                        aboutImage = Image.createImage("/res/images/AboutUs.png");
                        aboutBuffer = Image.createImage(aboutImage.getWidth(), aboutImage.getHeight());
                        aboutGraphics = aboutBuffer.getGraphics();

                        aboutGraphics.drawImage(aboutImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        aboutGraphics.setColor(0, 0, 255);
                        aboutGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        aboutGraphics.drawString("Ver. " + appVersion, (aboutImage.getWidth() / 2) - (aboutImage.getWidth() / 4), aboutImage.getHeight(), Graphics.BOTTOM | Graphics.LEFT);

                        aboutImage = Image.createImage(aboutBuffer);
                    } catch (IOException e) {

                        e.printStackTrace();
                        showTimedAlert((byte) 25, (byte) 1);
                    }
                }

                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.setTitle(uiStrings[11]);

                mainForm.append(aboutImage);
                screenState = 4;
                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(backCommand);
                mainForm.setCommandListener(this);
                display.setCurrent(mainForm);
                break;

            case 5:
                screenState = 5;
                // Screen 5 lists one category. returnState becomes 5 so the options form opened
                // from here returns to this list.
                while (categoryList.size() != 0) {
                    categoryList.delete(0);
                }
                returnState = 5;
                currentPhrases = null;

                // Picks the title and row count per category. For example category 9 gives 27
                // rows, the full size of the currentPhrases array created in loadResources. A
                // categoryIndex outside 0 to 9 keeps the previous phraseLimit.
                switch (categoryIndex) {
                    case 0:
                        categoryList.setTitle(categoryNames[0]);
                        phraseLimit = 18;
                        break;
                    case 1:
                        categoryList.setTitle(categoryNames[1]);
                        phraseLimit = 11;
                        break;
                    case 2:
                        categoryList.setTitle(categoryNames[2]);
                        phraseLimit = 15;
                        break;
                    case 3:
                        categoryList.setTitle(categoryNames[3]);
                        phraseLimit = 11;
                        break;
                    case 4:
                        categoryList.setTitle(categoryNames[4]);
                        phraseLimit = 11;
                        break;
                    case 5:
                        categoryList.setTitle(categoryNames[5]);
                        phraseLimit = 17;
                        break;
                    case 6:
                        categoryList.setTitle(categoryNames[6]);
                        phraseLimit = 12;
                        break;
                    case 7:
                        categoryList.setTitle(categoryNames[7]);
                        phraseLimit = 15;
                        break;
                    case 8:
                        categoryList.setTitle(categoryNames[8]);
                        phraseLimit = 7;
                        break;
                    case 9:
                        categoryList.setTitle(categoryNames[9]);
                        phraseLimit = 27;
                        break;
                }
                // storage.getCategoryWords replaces the array each visit, so it must return at
                // least phraseLimit strings.
                currentPhrases = storage.getCategoryWords(categoryIndex, sourceLanguage);
                for (loopIndex = 0; loopIndex < phraseLimit; loopIndex++) {
                    categoryList.append(currentPhrases[loopIndex], null);
                }
                // The default select command is taken off the list and detailCommand added;
                // commandAction routes detailCommand the same way as a state-5 selection (rows 16
                // and 17 of category 0 to screens 10 and 11).
                categoryList.removeCommand(List.SELECT_COMMAND);
                categoryList.addCommand(detailCommand);

                categoryList.addCommand(optionsCommand);
                categoryList.addCommand(homeCommand);
                categoryList.setCommandListener(this);
                // Restores the last opened phrase row; phraseIndex is 0 for a newly picked
                // category.
                categoryList.setSelectedIndex(phraseIndex, true);

                display.setCurrent(categoryList);

                break;
            case 6:
                screenState = 6;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.setTitle(uiStrings[13]);
                // The choice groups were preselected by the options handler with the current
                // languages; Save reads them back.
                mainForm.append(sourceChoice);
                mainForm.append(targetChoice);
                mainForm.addCommand(saveSettingsCommand);
                mainForm.addCommand(cancelCommand);
                mainForm.setCommandListener(this);
                display.setCurrent(mainForm);
                break;
            case 7:
                screenState = 7;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }

                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(backCommand);
                mainForm.setCommandListener(this);

                // Title is the category name for categories 0 to 9; any other value leaves the
                // previous title.
                switch (categoryIndex) {
                    case 0:
                        mainForm.setTitle(categoryNames[0]);
                        break;
                    case 1:
                        mainForm.setTitle(categoryNames[1]);
                        break;
                    case 2:
                        mainForm.setTitle(categoryNames[2]);
                        break;
                    case 3:
                        mainForm.setTitle(categoryNames[3]);
                        break;
                    case 4:
                        mainForm.setTitle(categoryNames[4]);
                        break;
                    case 5:
                        mainForm.setTitle(categoryNames[5]);
                        break;
                    case 6:
                        mainForm.setTitle(categoryNames[6]);

                        break;
                    case 7:
                        mainForm.setTitle(categoryNames[7]);
                        break;
                    case 8:
                        mainForm.setTitle(categoryNames[8]);
                        break;
                    case 9:
                        mainForm.setTitle(categoryNames[9]);
                        break;

                }

                // getLabel turns a language index into its name, so the source text is headed by
                // the source language name and the translation by the target language name.
                sourceLanguageItem.setLabel(getLabel(sourceLanguage) + "\n");

                targetLanguageItem.setLabel(getLabel(targetLanguage) + "\n");

                // Both texts come from the same category and phrase row, one per language, each
                // ending in a newline.
                sourceLanguageItem.setText(storage.getWord(categoryIndex, sourceLanguage, phraseIndex) + "\n");
                targetLanguageItem.setText(storage.getWord(categoryIndex, targetLanguage, phraseIndex) + "\n");

                mainForm.append(sourceLanguageItem);
                // Short source texts get a run of spaces after them. The length counts the added
                // newline, so "Hello\n" (6 characters) is padded and a 12-character text is not.
                if (sourceLanguageItem.getText().length() <= 11) {
                    mainForm.append("           ");
                }

                mainForm.append("\n");

                mainForm.append(targetLanguageItem);

                display.setCurrent(mainForm);
                break;

            case 9:
                screenState = 9;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(yesCommand);
                mainForm.addCommand(noCommand);
                mainForm.setCommandListener(this);
                mainForm.setTitle(uiStrings[12]);
                // Leading spaces push the message down on the form; the same layout is used by
                // screens 22, 23 and 24, which differ only in what No does.
                mainForm.append("                ");
                mainForm.append(uiStrings[24]);
                display.setCurrent(mainForm);
                break;

            case 10:
                // Check if resource needs to be loaded
                if (greyLineImage == null) {
                    // The separator image is loaded on first use and kept; a failure leaves it
                    // null and shows an alert.
                    try {
                        greyLineImage = Image.createImage("/res/images/greyline.png");
                    } catch (IOException e) {
                        showTimedAlert((byte) 25, (byte) 5);
                    }
                }

                screenState = 10;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }

                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(backCommand);
                mainForm.setCommandListener(this);

                // Reached only from row 16 of category 0, so the title is that row's text.
                mainForm.setTitle(currentPhrases[16]);

                targetLanguageItem.setLabel(getLabel(targetLanguage));

                // storage.getLongPhrases returns the lines for the target language. The first line
                // goes into the labelled item and every later line is a plain string; each is
                // followed by a separator.
                phraseLines = storage.getLongPhrases(targetLanguage);

                targetLanguageItem.setText(phraseLines[0]);
                mainForm.append(targetLanguageItem);
                mainForm.append(greyLineImage);

                for (int i = 1; i < phraseLines.length; i++) {
                    mainForm.append(phraseLines[i]);
                    mainForm.append(greyLineImage);
                }
                display.setCurrent(mainForm);


                break;

            case 11:
                // Check if images are loaded
                if (!imagesLoaded) {
                    // The alert uses message 46, the same text as the shared loading alert.
                    // screenState and returnState are set early so they already hold 11 and 5
                    // while the wait below runs.
                    showTimedAlert((byte) 46, (byte) 5);
                    screenState = 11;
                    returnState = 5;

                }
                // Waits because colourImages is used below; this blocks the event thread until
                // loadAssets finishes.
                while (!imagesLoaded) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }

                // Check if resource needs to be loaded
                if (greyLineImage == null) {
                    // Same lazy load of the separator as screen 10.
                    try {
                        greyLineImage = Image.createImage("/res/images/greyline.png");
                    } catch (IOException e) {
                        showTimedAlert((byte) 25, (byte) 5);
                    }
                }

                screenState = 11;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }

                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(backCommand);
                mainForm.setCommandListener(this);

                // Reached only from row 17 of category 0, so the title is that row's text.
                mainForm.setTitle(currentPhrases[17]);


                targetLanguageItem.setLabel(getLabel(targetLanguage));

                targetPhrases = storage.getShortPhrases(targetLanguage);

                targetLanguageItem.setText(targetPhrases[0]);
                mainForm.append(targetLanguageItem);
                mainForm.append(greyLineImage);

                // Line i is shown with colour i-1, so getShortPhrases must return at most 12
                // elements to stay inside the 11 colours.
                for (int i = 1; i < targetPhrases.length; i++) {
                    mainForm.append(colourImages[i - 1]);
                    mainForm.append(targetPhrases[i]);
                    mainForm.append(greyLineImage);
                }
                display.setCurrent(mainForm);
                break;

            case 12:
                // Shown when the phrasebook holds no entries: message activeStrings[31] with Add
                // and Back.
                screenState = 12;
                while (infoForm.size() != 0) {
                    infoForm.delete(0);
                }

                infoForm.addCommand(addCommand);
                infoForm.addCommand(backCommand);
                infoForm.setCommandListener(this);
                infoForm.setTitle(activeStrings[30]);

                messageItem.setText("\n\n" + activeStrings[31]);

                infoForm.append(messageItem);
                display.setCurrent(infoForm);

                break;
            case 13:

                // Add form: returnState 13 tells the confirm and save handlers to append a new
                // record. Field text is not reset here, so returning from the blank-source warning
                // keeps what was typed.
                screenState = 13;
                returnState = 13;

                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.setTitle(activeStrings[43]);

                // Labels come from activeStrings, so they appear in the source language rather
                // than the device locale.
                englishField.setLabel(activeStrings[1]);
                germanField.setLabel(activeStrings[2]);
                frenchField.setLabel(activeStrings[3]);
                italianField.setLabel(activeStrings[4]);
                spanishField.setLabel(activeStrings[5]);
                russianField.setLabel(activeStrings[6]);

                mainForm.append(englishField);
                mainForm.append(germanField);
                mainForm.append(frenchField);
                mainForm.append(italianField);
                mainForm.append(spanishField);
                mainForm.append(russianField);

                mainForm.addCommand(saveEntryCommand);
                mainForm.addCommand(cancelCommand);
                mainForm.setCommandListener(this);
                display.setCurrent(mainForm);
                break;
            case 14:
                // Entry list: both returnState and editReturnState become 14, so an edit started
                // here comes back here.
                screenState = 14;
                returnState = 14;
                editReturnState = 14;


                while (phraseList.size() != 0) {
                    phraseList.delete(0);
                }
                phraseList.addCommand(selectCommand);
                phraseList.addCommand(addCommand);
                phraseList.addCommand(modifyCommand);
                phraseList.addCommand(deleteCommand);
                phraseList.addCommand(deleteAllCommand);
                phraseList.addCommand(helpInfoCommand);
                phraseList.addCommand(homeCommand);
                phraseList.removeCommand(List.SELECT_COMMAND);
                phraseList.setCommandListener(this);
                phraseList.setTitle(activeStrings[30]);
                // Load entryDetails array if not yet loaded
                try {
                    // History is loaded only while slot 0 is empty; later changes reload
                    // entryDetails in the handlers that make them. A failing load shows message 29
                    // and keeps the old array.
                    if (entryDetails[0] == null) {
                        entryDetails = storage.loadHistory(categoryIndex, sourceLanguage);
                    }
                } catch (Exception e) {
                    showTimedAlert((byte) 29, (byte) 1);
                }

                // The row count comes from storage, so entryDetails must hold at least that many
                // labels.
                int recordCount = storage.getRecordCount();

                // Populate phraseList with loaded phrase history
                if (recordCount > 0) {
                    for (loopIndex = 0; loopIndex < recordCount; loopIndex++) {
                        // An empty label is shown as activeStrings[39], so no row appears blank.
                        if (entryDetails[loopIndex].equals("")) {
                            phraseList.append(activeStrings[39], null);
                        } else {
                            phraseList.append(entryDetails[loopIndex], null);
                        }

                    }
                    // entryIndex must be a valid row here; handlers that change the record count
                    // adjust it first.
                    phraseList.setSelectedIndex(entryIndex, true);
                    display.setCurrent(phraseList);
                } else {
                    // With no records the list is never shown: its commands are removed from the
                    // current Displayable and screen 12 is built instead.
                    previousScreen = display.getCurrent();
                    clearScreenCommands(previousScreen);
                    showScreen(12);
                }

                break;
            case 15:
                // editReturnState 15 makes an edit opened from this view return to it.
                screenState = 15;
                editReturnState = 15;
                try {
                    // selectedEntry is the phraseList row, used as the record index. If the read
                    // throws, entryValues keeps the previous entry's values.
                    entryValues = storage.readEntry(selectedEntry);
                } catch (Exception e) {
                    showErrorAlert((byte) 29);
                }
                // Trailing spaces are appended to each value before display.
                String space = "                              ";
                firstItem.setLabel(activeStrings[1]);
                secondItem.setLabel(activeStrings[2]);
                thirdItem.setLabel(activeStrings[3]);
                fourthItem.setLabel(activeStrings[4]);
                fifthItem.setLabel(activeStrings[5]);
                sixthItem.setLabel(activeStrings[6]);

                firstItem.setText(entryValues[0] + space);
                secondItem.setText(entryValues[1] + space);
                thirdItem.setText(entryValues[2] + space);
                fourthItem.setText(entryValues[3] + space);
                fifthItem.setText(entryValues[4] + space);
                sixthItem.setText(entryValues[5] + space);

                while (infoForm.size() != 0) {
                    infoForm.delete(0);
                }

                infoForm.removeCommand(homeCommand);
                infoForm.addCommand(backCommand);
                infoForm.addCommand(editCommand);
                infoForm.setCommandListener(this);
                infoForm.setTitle(activeStrings[30]);

                // Only languages with a stored value get a row, so an entry filled in two
                // languages shows two rows.
                if (entryValues[0].length() > 0) {
                    infoForm.append(firstItem);
                }
                if (entryValues[1].length() > 0) {
                    infoForm.append(secondItem);
                }
                if (entryValues[2].length() > 0) {
                    infoForm.append(thirdItem);
                }
                if (entryValues[3].length() > 0) {
                    infoForm.append(fourthItem);
                }
                if (entryValues[4].length() > 0) {
                    infoForm.append(fifthItem);
                }
                if (entryValues[5].length() > 0) {
                    infoForm.append(sixthItem);
                }

                display.setCurrent(infoForm);
                break;

            case 16:
                // Blank-source warning, message activeStrings[42]; Back returns to whichever form
                // returnState names.
                screenState = 16;
                while (infoForm.size() != 0) {
                    infoForm.delete(0);
                }
                infoForm.append("\n\n" + activeStrings[42]);
                infoForm.removeCommand(homeCommand);
                infoForm.addCommand(backCommand);
                infoForm.setCommandListener(this);
                infoForm.setTitle(activeStrings[43]);
                display.setCurrent(infoForm);
                break;
            case 17:
                // Edit form: returnState 17 makes the confirm and save handlers update
                // selectedEntry instead of appending.
                screenState = 17;
                returnState = 17;


                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.addCommand(cancelCommand);
                mainForm.addCommand(saveEntryCommand);
                mainForm.setCommandListener(this);
                mainForm.setTitle(activeStrings[44]);

                try {
                    // The stored values are read on every visit even when pending text will be
                    // shown instead.
                    entryValues = storage.readEntry(selectedEntry);
                } catch (Exception e) {
                    showErrorAlert((byte) 29);
                }

                englishField.setLabel(activeStrings[1]);
                germanField.setLabel(activeStrings[2]);
                frenchField.setLabel(activeStrings[3]);
                italianField.setLabel(activeStrings[4]);
                spanishField.setLabel(activeStrings[5]);
                russianField.setLabel(activeStrings[6]);

                // pendingValues wins when an unsaved edit is being resumed (back from the warning,
                // or after choosing No on the save prompt). Otherwise the fields show the stored
                // record.
                if (pendingEntryEdit) {
                    englishField.setString(pendingValues[0]);
                    germanField.setString(pendingValues[1]);
                    frenchField.setString(pendingValues[2]);
                    italianField.setString(pendingValues[3]);
                    spanishField.setString(pendingValues[4]);
                    russianField.setString(pendingValues[5]);
                } else {
                    englishField.setString(entryValues[0]);
                    germanField.setString(entryValues[1]);
                    frenchField.setString(entryValues[2]);
                    italianField.setString(entryValues[3]);
                    spanishField.setString(entryValues[4]);
                    russianField.setString(entryValues[5]);
                }

                // Cleared right after use so the next visit starts from the stored record unless a
                // handler sets it again.
                pendingEntryEdit = false;

                mainForm.append(englishField);
                mainForm.append(germanField);
                mainForm.append(frenchField);
                mainForm.append(italianField);
                mainForm.append(spanishField);
                mainForm.append(russianField);

                display.setCurrent(mainForm);
                break;
            case 18:
                // Shown when Add is pressed with 20 or more records; Back returns to the list.
                screenState = 18;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.setTitle(uiStrings[36]);
                mainForm.append("\n" + activeStrings[38]);
                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(backCommand);

                display.setCurrent(mainForm);
                break;
            case 19:
                // Save-changes prompt: Yes saves according to returnState, No discards and goes
                // back.
                screenState = 19;
                while (infoForm.size() != 0) {
                    infoForm.delete(0);
                }

                infoForm.append("\n\n" + activeStrings[37]);

                infoForm.setTitle(activeStrings[30]);
                infoForm.addCommand(yesCommand);
                infoForm.addCommand(noCommand);
                infoForm.setCommandListener(this);
                display.setCurrent(infoForm);
                break;

            case 20:
                // Confirms deleting the single entry captured in selectedEntry when Delete was
                // pressed.
                screenState = 20;
                while (infoForm.size() != 0) {
                    infoForm.delete(0);
                }

                infoForm.setTitle(activeStrings[30]);
                infoForm.append("\n\n" + activeStrings[40]);
                infoForm.addCommand(yesCommand);
                infoForm.addCommand(noCommand);
                infoForm.setCommandListener(this);
                display.setCurrent(infoForm);

                break;
            case 21:
                // Help text for the phrasebook; Back returns to the list.
                screenState = 21;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }

                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(backCommand);
                mainForm.setCommandListener(this);

                mainForm.setTitle(activeStrings[9]);
                mainForm.append(activeStrings[41]);
                display.setCurrent(mainForm);
                break;

            case 22:
                // Same confirm layout as screen 9, but No sets SplashCanvas.stage to 4 and
                // exitRequested instead of leaving the screen.
                screenState = 22;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }
                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(yesCommand);
                mainForm.addCommand(noCommand);
                mainForm.setCommandListener(this);
                mainForm.setTitle(uiStrings[12]);
                mainForm.append("                ");
                mainForm.append(uiStrings[24]);
                display.setCurrent(mainForm);
                break;

            case 23:
                // Same as screen 22, with stage 5 on No.
                screenState = 23;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }

                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(yesCommand);
                mainForm.addCommand(noCommand);
                mainForm.setCommandListener(this);
                mainForm.setTitle(uiStrings[12]);
                mainForm.append("                ");
                mainForm.append(uiStrings[24]);
                display.setCurrent(mainForm);
                break;

            case 24:
                // Same as screen 22, with stage 1 on No.
                screenState = 24;
                while (mainForm.size() != 0) {
                    mainForm.delete(0);
                }


                mainForm.removeCommand(homeCommand);
                mainForm.addCommand(yesCommand);
                mainForm.addCommand(noCommand);
                mainForm.setCommandListener(this);
                mainForm.setTitle(uiStrings[12]);
                mainForm.append("                ");
                mainForm.append(uiStrings[24]);
                display.setCurrent(mainForm);
                break;
            case 25:
                screenState = 25;
                // Warning Screen before deletion of all saved phrases
                while (infoForm.size() != 0) {
                    infoForm.delete(0);
                }

                infoForm.setTitle(activeStrings[30]);
                infoForm.append("\n\n" + activeStrings[49]);
                infoForm.removeCommand(homeCommand);
                infoForm.addCommand(yesCommand);
                infoForm.addCommand(noCommand);
                infoForm.setCommandListener(this);
                display.setCurrent(infoForm);
                break;
        }
    }


    /**
     * Shows message stringIndex of the locale strings in a new Alert titled uiStrings[0], with no
     * alert type and the device's default timeout. Display.setCurrent(Alert) returns to the screen
     * that was current once the alert closes. display and uiStrings must already exist.
     */
    public void showErrorAlert(byte stringIndex) {
        Alert errorAlert = new Alert(uiStrings[0]);
        errorAlert.setString(uiStrings[stringIndex]);
        errorAlert.setType(null);
        display.setCurrent(errorAlert);
    }

    /**
     * Same as showErrorAlert except the alert stays until the user dismisses it.
     */
    public void showTimedAlert(byte stringIndex, byte state) {
        Alert errorAlert = new Alert(uiStrings[0]);
        errorAlert.setString(uiStrings[stringIndex]);
        errorAlert.setType(null);
        errorAlert.setTimeout(Alert.FOREVER);
        display.setCurrent(errorAlert);
    }

    private static Command yesCommand, addCommand, selectCommand, modifyCommand, homeCommand,
            backCommand, exitCommand, settingsCommand, infoCommand, aboutCommand, saveSettingsCommand,
            detailCommand, optionsCommand, helpInfoCommand, saveEntryCommand, deleteAllCommand;
    private static Command deleteCommand, editCommand, noCommand, cancelCommand;

    /**
     * Set only by screen 14 just before it switches to screen 12.
     */
    private static Displayable previousScreen;
    private static StringItem messageItem;
    /**
     * Row of phraseList used as the record index for read, update and delete; phraseList rows are
     * built in record order, so the two match.
     */
    private static int selectedEntry;

    /**
     * Handles every command of every screen. It branches first on which command fired, then on
     * screenState; most branches remove the old commands and call showScreen with the next state.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == List.SELECT_COMMAND) {
            if (screenState == 1) {
                // The row becomes both the category and the menu highlight, and the phrase row
                // resets so screen 5 opens at the top.
                categoryIndex = (byte) mainList.getSelectedIndex();
                selectedCategory = categoryIndex;
                phraseIndex = 0;
                // Index 10 is the personal phrasebook; it needs colourImages, so it waits until
                // loadAssets has set imagesLoaded.
                if (categoryIndex == 10) {

                    // Check if images have loaded (used for personal phrase book)
                    if (!imagesLoaded) {
                        // Shows the loading alert before the wait; screenState and returnState are
                        // pinned to 1 meanwhile.
                        display.setCurrent(alert);
                        screenState = 1;
                        returnState = 1;

                    }
                    while (!imagesLoaded) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                            e.printStackTrace();
                        }
                    }

                    try {
                        // If the count cannot be read, entryCount keeps its previous value.
                        entryCount = storage.getRecordCount();
                    } catch (Exception e) {
                    }
                    // Records present go to the list (14), none to the empty-phrasebook screen
                    // (12).
                    if (entryCount > 0) {
                        clearScreenCommands(s);
                        showScreen(14);
                    } else {
                        clearScreenCommands(s);
                        showScreen(12);
                    }
                } else {
                    clearScreenCommands(s);
                    showScreen(5);
                }
            } else if (screenState == 5) {
                phraseIndex = (byte) categoryList.getSelectedIndex();
                // Rows 16 and 17 of category 0 open the two long-text screens; every other row
                // opens the single-phrase view.
                if(categoryIndex == 0 && phraseIndex == 16) {
                    clearScreenCommands(s);
                    showScreen(10);
                } else if(categoryIndex == 0 && phraseIndex == 17) {
                    clearScreenCommands(s);
                    showScreen(11);
            } else {
                    clearScreenCommands(s);
                    showScreen(7);
                }

            } else if (screenState == 14) {
                // Remembers the row both as the record to read and as the highlight for the next
                // list visit.
                clearScreenCommands(s);
                selectedEntry = phraseList.getSelectedIndex();
                entryIndex = (byte) selectedEntry;
                showScreen(15);
            }
        } else if (c == homeCommand) {
            // Home is bound only on screens 1, 5, 12 and 14; on the menu it opens the exit
            // confirmation.
            switch (screenState) {
                case 1:
                    clearScreenCommands(s);
                    showScreen(9);
                    break;
                case 5:
                    clearScreenCommands(s);
                    showScreen(1);
                    break;
                case 12:
                    clearScreenCommands(s);
                    showScreen(1);
                    break;
                case 14:
                    // Resetting entryIndex makes the next list visit highlight the first entry.
                    entryIndex = 0;
                    clearScreenCommands(s);
                    showScreen(1);
                    break;
            }
        } else if (c == cancelCommand) {
            // Cancel on the options form returns to the screen the options handler saved in
            // returnState; the two forms below decide whether to ask about saving.
            switch (screenState) {
                case 6:
                    clearScreenCommands(s);
                    showScreen(returnState);
                    break;
                case 13:
                    clearScreenCommands(s);
                    // returnState is 13 here, which tells a later Yes on screen 19 to append.
                    returnState = screenState;

                    // Fields are trimmed, so whitespace-only text counts as empty and leaves
                    // without a prompt.
                    if (englishField.getString().trim().equals("") &&
                            germanField.getString().trim().equals("") &&
                            frenchField.getString().trim().equals("") &&
                            italianField.getString().trim().equals("") &&
                            spanishField.getString().trim().equals("") &&
                            russianField.getString().trim().equals("")) {

                        // No changes are being made, so return to the phrase history list
                        if (storage.getRecordCount() > 0) {
                            // The record count decides between the list and the empty-phrasebook
                            // screen, the same rule used on entering the phrasebook.
                            showScreen(14);
                        } else {
                            showScreen(12);
                        }

                    } else {
                        // Prompt user to save changes
                        showScreen(19);
                    }


                    break;
                case 17:
                    clearScreenCommands(s);
                    returnState = screenState;
                    // Starts as 1 and drops to 0 at the first field whose untrimmed text differs
                    // from the stored value.
                    int unchanged = 1;
                    // The current field text is also kept in pendingValues with pendingEntryEdit
                    // set, so a later return to screen 17 shows it again.
                    String[] entryFields = storage.readRecord((byte) selectedEntry);
                    pendingEntryEdit = true;

                    pendingValues[0] = englishField.getString();
                    pendingValues[1] = germanField.getString();
                    pendingValues[2] = frenchField.getString();
                    pendingValues[3] = italianField.getString();
                    pendingValues[4] = spanishField.getString();
                    pendingValues[5] = russianField.getString();

                    for (int i = 0; i < 6; i++) {
                        if (!entryFields[i].equals(pendingValues[i])) {
                            unchanged = 0;
                            break;
                        }
                    }

                    // Any difference prompts on screen 19; with none, the edit ends where it
                    // began.
                    if (unchanged == 0) {
                        // Prompt user to save changes
                        showScreen(19);
                    } else {
                        // No changes are being made, so go back to where the edit was started
                        if (editReturnState == 14) {
                            showScreen(14);
                        } else {
                            showScreen(15);
                        }

                    }
                    break;
            }

        } else if (c == backCommand) {
            // Back on most screens just returns to the parent screen; the settings list also saves
            // and applies its choices.
            switch (screenState) {
                case 12:
                    clearScreenCommands(s);
                    showScreen(1);
                    break;
                case 10:
                    clearScreenCommands(s);
                    showScreen(5);
                    break;
                case 11:
                    clearScreenCommands(s);
                    showScreen(5);
                    break;
                case 4:
                    clearScreenCommands(s);
                    showScreen(1);
                    break;
                case 3:
                    clearScreenCommands(s);
                    showScreen(1);
                    break;
                case 2:
                    // Row 0 is sound and row 1 light, as built by screen 2. Both are written to
                    // storage and the light setting is applied at once.
                    soundEnabled = settingsList.isSelected(0) ? (byte) 1 : (byte) 0;
                    lightEnabled = settingsList.isSelected(1) ? (byte) 1 : (byte) 0;
                    // Store newly saved settings
                    try {
                        storage.writeSetting((byte) 0, soundEnabled);
                        storage.writeSetting((byte) 1, lightEnabled);
                    } catch (Exception e) {

                        showErrorAlert((byte) 27);
                    }

                    if (lightEnabled == 1) {
                        Light.setLightOn();
                    } else {
                        Light.setLightOff();
                    }
                    clearScreenCommands(s);
                    showScreen(1);
                    break;
                case 7:
                    clearScreenCommands(s);
                    showScreen(5);
                    break;
                case 15:
                    clearScreenCommands(s);
                    showScreen(14);
                    break;
                case 16:
                    clearScreenCommands(s);
                    // Returns to the form that raised the warning. For the edit form
                    // pendingEntryEdit is set so the fields are refilled from pendingValues, which
                    // the save handler filled. The add form kept its own field text.
                    if (returnState == 13) {
                        showScreen(13);
                    } else if (returnState == 17) {
                        pendingEntryEdit = true;
                        showScreen(17);
                    }
                    break;
                case 18:
                    clearScreenCommands(s);
                    showScreen(14);
                    break;
                case 21:
                    clearScreenCommands(s);
                    showScreen(14);
                    break;
            }
        } else if (c == noCommand) {
            // No on the exit confirm returns to the menu; No on screens 22 to 24 sets the splash
            // stage and exitRequested and leaves the current screen as it is.
            if (screenState == 9) {
                clearScreenCommands(s);
                showScreen(1);
            } else if (screenState == 22) {
                SplashCanvas.stage = 4;
                exitRequested = true;
            } else if (screenState == 23) {
                SplashCanvas.stage = 5;
                exitRequested = true;
            } else if (screenState == 24) {
                SplashCanvas.stage = 1;
                exitRequested = true;
            } else if (screenState == 19) {
                // Discards the prompt and goes back to where the add or edit began;
                // pendingEntryEdit is set so the kept text can reappear in the edit form.
                clearScreenCommands(s);
                pendingEntryEdit = true;

                if (returnState == 13) {
                    if (storage.getRecordCount() > 0) {
                        showScreen(14);
                    } else {
                        showScreen(12);
                    }

                } else if (returnState == 17) {
                    if (editReturnState == 14) {
                        showScreen(14);
                    } else {
                        showScreen(15);
                    }

                }

            } else if (screenState == 20) {
                // No on either delete confirm returns to the list with the row that was selected
                // still highlighted.
                entryIndex = (byte) phraseList.getSelectedIndex();
                clearScreenCommands(s);

                showScreen(14);

            } else if (screenState == 25) {
                entryIndex = (byte) phraseList.getSelectedIndex();
                clearScreenCommands(s);
                showScreen(14);
            }
        } else if (c == detailCommand) {
            // Same routing as a selection on screen 5.
            clearScreenCommands(s);
            phraseIndex = (byte) categoryList.getSelectedIndex();
            if(categoryIndex == 0 && phraseIndex == 16) {
            	showScreen(10);
            } else if(categoryIndex == 0 && phraseIndex == 17) {
            	showScreen(11);
            } else {
            	showScreen(7);
            }
        } else if (c == optionsCommand) {
            // returnState takes the current screen (1 or 5) so Save and Cancel on the options form
            // return there; the choice groups start on the current languages.
            clearScreenCommands(s);
            returnState = screenState;
            // LANGUAGES
            sourceChoice.setSelectedIndex(sourceLanguage, true);
            targetChoice.setSelectedIndex(targetLanguage, true);
            showScreen(6);
        } else if (c == settingsCommand) {
            clearScreenCommands(s);
            showScreen(2);
        } else if (c == infoCommand) {
            clearScreenCommands(s);
            showScreen(3);
        } else if (c == aboutCommand) {
            clearScreenCommands(s);
            showScreen(4);
        } else if (c == exitCommand) {
            clearScreenCommands(s);
            showScreen(9);
        } else if (c == yesCommand) {
            // Yes on the save prompt saves the form text.
            if (screenState == 19 || screenState == 16) {
                clearScreenCommands(s);
                String[] inputValues = new String[6];


                // Values are trimmed before saving. The field of the source language must not be
                // empty, so with source 2 an entry with no French text is sent to the warning
                // screen.
                inputValues[0] = englishField.getString().trim();
                inputValues[1] = germanField.getString().trim();
                inputValues[2] = frenchField.getString().trim();
                inputValues[3] = italianField.getString().trim();
                inputValues[4] = spanishField.getString().trim();
                inputValues[5] = russianField.getString().trim();

                // Don't allow saving to be blank
                if (inputValues[sourceLanguage].equals("")) {
                    showScreen(16);
                } else {

                    try {


                        // 13 appends a new record, 17 rewrites selectedEntry; after either,
                        // entryDetails is reloaded so the list shows the change.
                        if (returnState == 13) {

                            pendingEntryEdit = false; // assume that if we're coming from here there are no pending changes

                            // The first record created is highlighted as row 0.
                            if (storage.getRecordCount() == 0) {
                                entryIndex = 0; // highlight the first item if this is the first record being created
                            }
                            storage.appendRecord(inputValues);
                            entryDetails = storage.loadHistory(categoryIndex, sourceLanguage);

                            showScreen(14);
                        } else if (returnState == 17) {

                            pendingEntryEdit = false; // assume that if we're coming from here there are no pending changes

                            storage.updateRecord(inputValues, (byte) selectedEntry);
                            entryDetails = storage.loadHistory(categoryIndex, sourceLanguage);
                            // then go back
                            if (editReturnState == 14) {
                                showScreen(14);
                            } else {
                                showScreen(15);
                            }


                        }

                    } catch (Exception e) {
                        pendingEntryEdit = false; // make sure it's not set if we've hit an error
                        showTimedAlert((byte) 29, (byte) 1);
                    }
                }
            } else if (screenState == 20) {
                // Delete the selected phrase and return user
                // to phrase history list.

                selectedEntry = phraseList.getSelectedIndex();
                // The highlight moves up one row so it stays inside the shorter list: deleting row
                // 3 highlights row 2, and deleting row 0 keeps row 0.
                if (selectedEntry != 0) {
                    entryIndex = (byte) (selectedEntry - 1);
                } else {
                    entryIndex = 0;
                }

                storage.deleteRecord((byte) selectedEntry);
                clearScreenCommands(s);

                try {

                    // With no records left the empty-phrasebook screen is shown; otherwise the
                    // labels are reloaded before the list is rebuilt.
                    if (storage.getRecordCount() == 0) {

                        showScreen(12);
                    } else {
                        // Refresh entryDetails array

                        entryDetails = storage.loadHistory(categoryIndex, sourceLanguage);
                        showScreen(14);
                    }
                } catch (Exception e) {
                    showTimedAlert((byte) 29, (byte) 1);
                }
            } else if (screenState == 25) {

                clearScreenCommands(s);
                // All records are removed, so the empty-phrasebook screen follows.
                storage.deleteAllRecords();
                showScreen(12); // Advise the user that there are no entry records

            } else if (screenState == 9) {

                // Exit program
                destroyApp(true);
                // The same exit path is used for screens 9, 22, 23 and 24: release the player,
                // then tell the platform the MIDlet has ended.
                notifyDestroyed();

            } else if (screenState == 22) {

                // Exit program
                destroyApp(true);
                notifyDestroyed();

            } else if (screenState == 23) {

                // Exit program
                destroyApp(true);
                notifyDestroyed();

            } else if (screenState == 24) {

                // Exit program
                destroyApp(true);
                notifyDestroyed();

            }

        } else if (c == addCommand) {
            // Add is offered on screens 12 and 14. With records present the current list row
            // becomes the highlight for the return trip.
            clearScreenCommands(s);
            try {
                if (storage.getRecordCount() > 0) {
                    entryIndex = (byte) phraseList.getSelectedIndex();
                } else if (storage.getRecordCount() == 0) {
                    entryIndex = 0;
                }

                // Check if less than 20 records exist
                if (storage.getRecordCount() < 20) {
                    // Prepare mainForm for text inputs
                    englishField.setString("");
                    // The limit of 20 records matches the 20 label slots entryDetails starts with.
                    // Fields are blanked so the add form opens empty.
                    germanField.setString("");
                    frenchField.setString("");
                    italianField.setString("");
                    spanishField.setString("");
                    russianField.setString("");
                    showScreen(13);

                } else {
                    // Display status message on mainForm to notify user that max entries have been reached.
                    showScreen(18);
                }
            } catch (Exception e) {
            }
        } else if (c == saveEntryCommand) {
            // Save on the add or edit form uses the same blank-source rule as the save prompt.
            clearScreenCommands(s);
            String[] inputValues = new String[6];

            inputValues[0] = englishField.getString().trim();
            inputValues[1] = germanField.getString().trim();
            inputValues[2] = frenchField.getString().trim();
            inputValues[3] = italianField.getString().trim();
            inputValues[4] = spanishField.getString().trim();
            inputValues[5] = russianField.getString().trim();


            // Don't allow saving to be blank
            if (inputValues[sourceLanguage].equals("")) {

                // For the edit form the raw field text is kept in pendingValues so the form shows
                // it again after the warning; the add form keeps its text in the fields
                // themselves.
                if (screenState == 17) {
                    pendingEntryEdit = true;
                    pendingValues[0] = englishField.getString();
                    pendingValues[1] = germanField.getString();
                    pendingValues[2] = frenchField.getString();
                    pendingValues[3] = italianField.getString();
                    pendingValues[4] = spanishField.getString();
                    pendingValues[5] = russianField.getString();
                }
                showScreen(16);
            } else {
                // On success the labels are reloaded and the list shown. On failure the list is
                // shown first, then the alert, and the method returns.
                if (screenState == 13) {
                    pendingEntryEdit = false; // assume that if we're coming from here changes have been saved
                    try {
                        storage.appendRecord(inputValues);

                        entryDetails = storage.loadHistory(categoryIndex, sourceLanguage);

                    } catch (Exception e) {
                        // The list comes first, so the alert that tells of the failure stays in
                        // front of it.
                        showScreen(14);
                        showTimedAlert((byte) 29, (byte) 1);
                        return;
                    }
                    showScreen(14);
                } else if (screenState == 17) {
                    // Updates the record at selectedEntry and reloads the labels; the edit then
                    // returns to the screen named by editReturnState.
                    try {
                        pendingEntryEdit = false; // assume that if we're coming from here changes have been saved

                        storage.updateRecord(inputValues, (byte) selectedEntry);
                        entryDetails = storage.loadHistory(categoryIndex, sourceLanguage);
                    } catch (Exception e) {
                        // The list comes first, so the alert that tells of the failure stays in
                        // front of it.
                        showScreen(14);
                        showTimedAlert((byte) 29, (byte) 1);
                        return;
                    }
                    if (editReturnState == 14) {
                        showScreen(14);
                    } else {
                        showScreen(15);
                    }

                }
            }
        } else if (c == selectCommand) {
            // Open on the list: the selected row becomes both the record to read and the next
            // highlight.
            clearScreenCommands(s);
            selectedEntry = phraseList.getSelectedIndex();
            entryIndex = (byte) selectedEntry;

            showScreen(15);
        } else if (c == editCommand) {
            // Edit on the entry view: phraseList has not been rebuilt since the entry was opened,
            // so its selection still names the same record. pendingEntryEdit is cleared so the
            // form shows the stored values.
            pendingEntryEdit = false;
            clearScreenCommands(s);
            selectedEntry = phraseList.getSelectedIndex();
            entryIndex = (byte) selectedEntry;
            showScreen(17);

        } else if (c == modifyCommand) {
            // Modify on the list does the same as Edit, starting from the list row.
            pendingEntryEdit = false;
            clearScreenCommands(s);
            selectedEntry = phraseList.getSelectedIndex();
            entryIndex = (byte) selectedEntry;
            showScreen(17);

        } else if (c == deleteCommand) {
            // The row is captured before the confirm screen, because Yes deletes selectedEntry.
            clearScreenCommands(s);
            selectedEntry = phraseList.getSelectedIndex();
            showScreen(20);
        } else if (c == deleteAllCommand) {

            // Delete all also records the current row before its confirm screen, which deletes
            // every record on Yes.
            clearScreenCommands(s);
            selectedEntry = phraseList.getSelectedIndex();
            showScreen(25);
        } else if (c == helpInfoCommand) {
            // Help opens screen 21; Back there returns to the list.
            clearScreenCommands(s);
            showScreen(21);
        } else {

            // Save on the options form waits for the images, as the phrasebook entry does; while
            // waiting returnState is 1.
            if (c == saveSettingsCommand & screenState == 6) {
                // Check if images have loaded
                if (!imagesLoaded) {
                    showTimedAlert((byte) 46, (byte) 1);
                    screenState = 6;
                    returnState = 1;

                }
                while (!imagesLoaded) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }

                // The old source language is kept so the reloads below run only when it actually
                // changed.
                byte oldSourceLanguage = sourceLanguage;

                sourceLanguage = (byte) sourceChoice.getSelectedIndex();
                targetLanguage = (byte) targetChoice.getSelectedIndex();
                try {
                    storage.writeSetting((byte) 2, sourceLanguage);
                    storage.writeSetting((byte) 3, targetLanguage);

                    // A new source language needs new category names, interface tables, entry
                    // labels and a rebuilt menu; a target change needs none of these, since target
                    // text is fetched each time a screen is built.
                    if (oldSourceLanguage != sourceLanguage) {
                        categoryNames = storage.getMenuItems(sourceLanguage);
                        selectStrings(); // Set applied strings to the new selected language
                        entryDetails = storage.loadHistory(categoryIndex, sourceLanguage); // refresh phrase history
                        refreshCategoryList(); // Refresh the category list
                    }

                } catch (Exception e) {
                    showTimedAlert((byte) 29, (byte) 1);
                }

                // Returns to the screen saved in returnState, normally the one Options was pressed
                // on.
                clearScreenCommands(s);
                showScreen(returnState);
            }
        }
    }

    /**
     * Maps a language index 0 to 5 to its name in uiStrings[1] to [6]. Any other value gives null,
     * which string concatenation in screen 7 turns into "null".
     */
    private String getLabel(int id) {
        switch (id) {
            case 0:
                return uiStrings[1];
            case 1:
                return uiStrings[2];
            case 2:
                return uiStrings[3];
            case 3:
                return uiStrings[4];
            case 4:
                return uiStrings[5];
            case 5:
                return uiStrings[6];
            default:
                return null;
        }
    }

    /**
     * Removes every command the screens add, from s and from the shared forms, plus Home from
     * mainList. MIDP ignores removeCommand for a command a Displayable does not hold, so extra
     * removals are harmless. Without this, commands from an earlier state would stay on a reused
     * form and fire under the wrong screenState.
     */
    private void clearScreenCommands(Displayable s) {
        mainForm.removeCommand(yesCommand);
        mainForm.removeCommand(noCommand);
        mainForm.removeCommand(homeCommand);
        infoForm.removeCommand(yesCommand);
        infoForm.removeCommand(homeCommand);
        infoForm.removeCommand(noCommand);
        s.removeCommand(yesCommand);
        s.removeCommand(selectCommand);
        s.removeCommand(editCommand);
        s.removeCommand(modifyCommand);
        s.removeCommand(deleteCommand);
        s.removeCommand(helpInfoCommand);
        s.removeCommand(homeCommand);

        s.removeCommand(backCommand);
        s.removeCommand(addCommand);

        s.removeCommand(settingsCommand);
        s.removeCommand(infoCommand);
        s.removeCommand(aboutCommand);
        s.removeCommand(exitCommand);
        s.removeCommand(detailCommand);
        s.removeCommand(optionsCommand);
        s.removeCommand(saveSettingsCommand);
        s.removeCommand(saveEntryCommand);
        s.removeCommand(deleteAllCommand);
        mainList.removeCommand(homeCommand);
        s.removeCommand(cancelCommand);
    }

    /**
     * Rebuilds the menu rows in the current source language. Screen 1 fills mainList only while it
     * is empty, so this is how new names reach the menu.
     */
    private void refreshCategoryList() {
        // Clear  mainList
        while (mainList.size() != 0) {
            mainList.delete(0);
        }

        for (loopIndex = 0; loopIndex < 10; loopIndex++) {
            mainList.append(categoryNames[loopIndex], categoryImages[loopIndex]);
        }

        mainList.append(activeStrings[30], categoryImages[10]);
    }

    /**
     * Chooses the interface table for the source language. For the device locale's language the
     * chosen array is uiStrings itself; tables not yet filled by loadResources or loadAssets still
     * hold nulls.
     */
    private void selectStrings() {
        if (sourceLanguage == 0) {
            activeStrings = englishStrings;
        } else if (sourceLanguage == 1) {
            activeStrings = germanStrings;
        } else if (sourceLanguage == 2) {
            activeStrings = frenchStrings;
        } else if (sourceLanguage == 3) {
            activeStrings = italianStrings;
        } else if (sourceLanguage == 4) {
            activeStrings = spanishStrings;
        } else if (sourceLanguage == 5) {
            activeStrings = russianStrings;
        } else {
            // Defaults to English for any other language index
            activeStrings = englishStrings;
        }
    }
}
