/*
 * Draws the start-up logo screens and a busy indicator, and feeds key events to the state logic.
 * MainController.state picks what paint draws. The handle and check methods read the result of the
 * CommandThread run, compare elapsed time against the three timeouts, move the state forward and
 * swap currentImage between logos. Key callbacks write into a 15-slot ring buffer, and the handle
 * methods drain it one event per call. The constructor leaves flow null, so it must be set before
 * showCanvas or any handle method runs.
 */
package com.velrerix.remindme;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.velrerix.remindme.utils.Localizer;

public class MainCanvas extends Canvas implements CommandListener {

    // State-transition delays
    static short timeoutA = 2000;
    static short timeoutB = 2000;
    static short timeoutC = 2000;
    /**
     * Elapsed value taken when a logo handler last ran; the following timeout check adds a fresh
     * elapsedSinceMark() to it.
     */
    long lastTick;
    private MainController app;
    public CommandThread flow;
    Display display;
    private Command cancelCommand;
    Image currentImage; //Main canvas image
    Image arrowImage;
    private Image siemensImage = null;
    private int counter = 1;
    boolean repaintPending = true;
    /**
     * Ring buffer of key events: keyCodes and keyTypes share an index, writeIndex is the next slot
     * to fill and readIndex the next to read, and equal indices mean empty. One slot always stays
     * free, so at most 14 events wait.
     */
    int[] keyCodes = new int[15];
    byte[] keyTypes = new byte[15];
    byte readIndex;
    byte writeIndex;
    /**
     * Stays -99 until a key is dequeued; after that it holds the code of the last dequeued event
     * of any type.
     */
    int lastKeyCode;
    /**
     * When true, enqueueKey and dequeueKey do nothing, so events are neither stored nor consumed.
     */
    boolean keyInputBlocked = false;
    boolean enqueuing = false;
    boolean dequeuing = false;
    int action;
    /**
     * Right edge of the progress squares in drawMessage; it steps by 10 from 22 and is reset on
     * reaching 112.
     */
    int progressX;
    Font font;
    Font smallFont;
    int screenWidth;
    int screenHeight;
    int barY;
    int pendingCode;
    boolean shown = false;

    int backgroundColor;
    int barColor;

    public MainCanvas(MainController owner) throws Exception {
        app = owner;
        display = owner.getDisplay();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        screenWidth = getWidth();
        screenHeight = getHeight();
        progressX = 22;
        barY = 80;
        lastKeyCode = -99;
        pendingCode = -99;
        // Image.createImage throws if a resource is missing, which makes the constructor fail.
        currentImage = Image.createImage("/res/siemens.png");
        siemensImage = Image.createImage("/res/siemens.png");
        arrowImage = Image.createImage("/res/arrow.png");
    }

    public void initCommand() {
        cancelCommand = new Command(Localizer.getString(75), Command.CANCEL, 2);
    }

    /**
     * The flag is cleared here and set again only in paint's finally block, so further requests
     * are ignored until the pending paint has run. serviceRepaints waits until that paint
     * completes.
     */
    void requestRepaint() {
        if (repaintPending) {
            repaintPending = false;
            this.repaint();
            this.serviceRepaints();
        }
    }

    void showCanvas() {
        display.setCurrent(this);
        // The state moves from 1 to 2 only when flow.tryBegin() succeeds; the canvas is shown and
        // repainted either way.
        if (flow.tryBegin()) {
            MainController.changeStateIf((short) 2, (short) 1);
        }
        requestRepaint();
    }

    void handleSiemensLogo() {
        byte result = flow.endRun();
        lastTick = MainController.elapsedSinceMark();

        if (result == 4) {
            MainController.changeStateIf((short) 3, (short) 2);
        } else if (result == 5) {
            MainController.changeStateIf((short) 8, (short) 2);
        } else if (lastTick > timeoutA) {
            // The softex logo is loaded only if the state change succeeded. A load failure is
            // swallowed and currentImage keeps the previous logo.
            if (MainController.changeStateIf((short) 4, (short) 2)) {
                try {
                    currentImage = Image.createImage("/res/softex.png");
                } catch (Exception e) {
                }
            }
        }
        requestRepaint();
    }

    void checkSplash() {
        // Example: a lastTick of 1500 plus a new elapsed value of 600 gives 2100, above timeoutA
        // 2000, so the state moves from 3 to 4.
        if (MainController.elapsedSinceMark() + lastTick > timeoutA) {
            if (MainController.changeStateIf((short) 4, (short) 3)) {
                try {
                    currentImage = Image.createImage("/res/softex.png");
                } catch (Exception e) {
                }
            }
        }
        requestRepaint();
    }

    void handleSoftexLogo() {
        byte result = flow.endRun();
        lastTick = MainController.elapsedSinceMark();
        // An idle flow advances to state 5 just as a result of 4 does.
        if ((result == 4) || flow.isIdle()) {
            MainController.changeStateIf((short) 5, (short) 4);
        } else if (result == 5) {
            MainController.changeStateIf((short) 8, (short) 4);
        } else if (lastTick > timeoutB) {
            if (MainController.changeStateIf((short) 6, (short) 4)) {
                try {
                    currentImage = Image.createImage("/res/remindMe.png");
                } catch (Exception e) {
                }
            }
        }
        requestRepaint();
    }

    void handleTimeout() {
        if (MainController.elapsedSinceMark() + lastTick > timeoutB) {
            if (MainController.changeStateIf((short) 6, (short) 5)) {
                try {
                    currentImage = Image.createImage("/res/remindMe.png");
                } catch (Exception e) {
                }
            }
        } else {
            // Only one event is consumed per call, and only a pressed event (type 0) acts.
            // Released, repeated and empty results (1, 2, 3) are dropped. The second argument is
            // the current state itself, so these changes are not tied to state 5.
            action = dequeueKey();
            // 0: key pressed
            if (action == 0) {
                switch (lastKeyCode) {
                    case -12:
                        MainController.changeStateIf((short) 19, MainController.state);
                        break;
                    case -4:
                        MainController.changeStateIf((short) 11, MainController.state);
                        break;
                }
            }
        }
        requestRepaint();
    }

    void handleRemindMeLogo() {
        byte result = flow.endRun();
        // Results below -1 skip both branches, so the state stays at 6 and only the repaint runs.
        if (result >= -1) {
            if ((result == 4) || flow.isIdle()) {
                // lastTick is recorded only on the move to 7, and handleRemindMeTimeout measures
                // timeoutC from it.
                lastTick = MainController.elapsedSinceMark();
                MainController.changeStateIf((short) 7, (short) 6);
            } else if (result == 5) {
                MainController.changeStateIf((short) 8, (short) 6);
            }
        }
        requestRepaint();
    }

    void handleRemindMeTimeout() {
        if (MainController.elapsedSinceMark() + lastTick > timeoutC) {
            MainController.changeStateIf((short) 11, (short) 7);
        } else {
            // Same key handling as handleTimeout, here while the timeoutC window is still open.
            action = dequeueKey();
            // 0: key pressed
            if (action == 0) {
                switch (lastKeyCode) {
                    case -12:
                        MainController.changeStateIf((short) 19, MainController.state);
                        break;
                    case -4:
                        MainController.changeStateIf((short) 11, MainController.state);
                        break;
                }
            }
        }
        requestRepaint();
    }

    public void drawMessage(Graphics g, String message, boolean showButtons) {
        // Trace: at 22 one square is drawn and progressX becomes 32. At 102 nine squares are drawn
        // at x 22 to 102 and it becomes 112, which the next call resets to 22. The count therefore
        // cycles from 1 to 9.
        if (progressX == 112) {
            progressX = 22;
        }
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
        g.setFont(font);

        // Show dots to pass the time
        g.setColor(barColor);
        g.fillRect(20, (screenHeight / 2) - 9, 92, 10);
        g.setColor(0, 0, 0);
        g.setColor(255, 255, 255);
        g.drawString(message, 30, (screenHeight / 2) - 20, Graphics.LEFT | Graphics.TOP);

        // Squares alternate red and grey starting with red, each 8 pixels wide on a 10 pixel
        // pitch, drawn at height barY.
        boolean toggle = true;
        for (int i = 22; i < (progressX + 10); i += 10) {
            if (toggle) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0xC0C0C0);
            }
            toggle = !toggle;
            g.fillRect(i, barY, 8, 8);
        }

        progressX += 10;
    }

    public void paint(Graphics g) {
        try {
            // A state of -99 or lower suppresses all drawing.
            if (MainController.state <= -99) {
                return;
            }
            if (!isShown()) {
                return;
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            g.setFont(font);
            // States not listed below leave the screen as it was.
            switch (MainController.state) {
                // Draw image on plain background
                case 1:
                case 2:
                case 4:
                case 6:
                    if (currentImage != null) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        g.drawImage(currentImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    break;

                // Draw image with arrow at bottom right
                case 5:
                // States 5 and 7 are the ones whose handlers accept keys, and they also show the
                // arrow near the bottom-right corner.
                case 7:
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.drawImage(currentImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(arrowImage, screenWidth - 8, screenHeight - 7, Graphics.HCENTER | Graphics.VCENTER);
                    break;

                // Busy states show the progress message
                case 44:
                case 47:
                case 53:
                case 58:
                case 70:
                case 77:
                case 110:
                case 113:
                case 121:
                case 124:
                case 127:
                case 134:
                case 142:
                case 145:
                case 153:
                case 161:
                case 216:
                case 225:
                case 230:
                case 246:
                    drawMessage(g, Localizer.getString(84), false);
                    break;

                default:
                    break;
            }

        } catch (Exception x) {
        } finally {
            // Runs even after an early return or a swallowed exception, so any paint call reopens
            // requestRepaint.
            repaintPending = true;
        }

    }

    /**
     * Queues incoming key events with their type
     * (0 pressed, 1 released, 2 repeated). Events are dropped
     * when the queue is full or key input is blocked.
     */
    public void keyPressed(int keyCode) {
        if (!enqueueKey(keyCode, (byte) 0)) {
            // Enqueueing failed
        }
    }

    public void keyRepeated(int keyCode) {
        if (!enqueueKey(keyCode, (byte) 2)) {
            // Enqueueing failed
        }
    }

    public void keyReleased(int keyCode) {
        if (!enqueueKey(keyCode, (byte) 1)) {
            // Enqueueing failed
        }
    }

    /**
     * Process and store key codes into an internal queue.
     */
    private boolean enqueueKey(int keyCode, byte type) {
        enqueuing = true;
        boolean success = false;
        if (!keyInputBlocked) {
            // Calculate next write location
            byte nextIndex = (byte) ((writeIndex + 1) % 15);
            if (nextIndex != readIndex) { // Enqueue
                keyCodes[writeIndex] = keyCode;
                keyTypes[writeIndex] = type;
                writeIndex = nextIndex;
                success = true;
            }
        }
        enqueuing = false;
        return success;
    }

    /**
     * Retrieve key code state information from internal buffer.
     * Returns 3 when nothing is queued or input is blocked.
     */
    public byte dequeueKey() {
        dequeuing = true;
        byte type = 3;
        if (!keyInputBlocked) {
            // Equal indices mean the queue is empty, so type stays 3 and lastKeyCode keeps its old
            // value.
            if (readIndex != writeIndex) {
                // Assign values from queue
                lastKeyCode = keyCodes[readIndex];
                type = keyTypes[readIndex];
                // Increment reading pointer
                readIndex = (byte) ((readIndex + 1) % 15);
            }
        }
        dequeuing = false;
        return type;
    }

    /**
     * Commands are not handled.
     */
    public void commandAction(Command c, Displayable d) {
    }
}
