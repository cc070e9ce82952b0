/*
 * Runs a screen on its own thread in one of two modes, chosen by flag bit 4096. With the bit set,
 * keys go to Traffic and the thread updates and paints the game until running is cleared. Without
 * it, the thread paints once, waits up to delay ms or until a key is released, then passes flags
 * to Traffic.handleCommand. startLoop must be called to begin either mode.
 */
import com.siemens.mp.color_game.GameCanvas;

import javax.microedition.lcdui.Graphics;

public class GameScreen extends GameCanvas implements Runnable {
    private Traffic traffic;
    private int delay;
    private int flags;
    private boolean released;
    public boolean running;
    public boolean visible;
    private long lastFrameTime;

    public GameScreen(Traffic traffic, int delay, int flags) {
        super(false);
        this.traffic = traffic;
        this.delay = delay;
        this.flags = flags;
    }

    /**
     * running is checked only at the end of each frame, so clearing it stops the loop after the
     * current frame. visible false keeps the pacing but skips update and paint.
     */
    public void startLoop(boolean running, boolean visible) {
        this.running = running;
        this.visible = visible;
        new Thread(this).start();
    }

    public void paint(Graphics graphics) {
        super.paint(graphics);
    }

    protected void keyPressed(int keyCode) {
        if ((flags & 4096) != 0) {
            traffic.handleKey(keyCode);
        }
    }

    protected void keyRepeated(int keyCode) {
        if ((flags & 4096) != 0) {
            traffic.handleKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        if ((flags & 4096) != 0) {
            traffic.onKeyReleased(keyCode);
        } else {
            // Any key ends the timed screen early
            flags = 1028;
            synchronized (this) {
                released = true;
                notifyAll();
            }
        }
    }

    public void run() {
        try {
            if ((flags & 4096) != 0) {
                // Game loop: one frame about every 230 ms
                Graphics graphics = getGraphics();
                do {
                    if (visible) {
                        traffic.updateGame();
                        traffic.paintScreen(graphics);
                        flushGraphics();
                    }

                    // lastFrameTime starts at 0, so the first frame never sleeps. If update and
                    // paint took 80 ms, the thread sleeps 150 ms, so frames start about 230 ms
                    // apart. Slower frames get no sleep.
                    long elapsed = System.currentTimeMillis() - lastFrameTime;
                    if (elapsed < 230L) {
                        try {
                            Thread.sleep(230L - elapsed);
                        } catch (Exception e) {
                        }
                    }
                    lastFrameTime = System.currentTimeMillis();
                } while (running);
            } else {
                // Static screen: show it until the delay passes or a key is released
                synchronized (this) {
                    // A key released before this point has already ended the wait.
                    traffic.paintScreen(getGraphics());
                    flushGraphics();
                    try {
                        if (!released) wait(delay);
                    } catch (Exception e) {
                    }
                }
                // Reached after the wait ends by timeout or notify, or when it is skipped because
                // a key was already released.
                traffic.handleCommand(flags, false);
            }
        } catch (Exception e) {
        }
    }

    public void hideNotify() {
        // In any other sub state hiding does nothing. In these states the first hide only clears
        // firstRun, and each later hide marks the app paused.
        if (traffic.subState == 18 || traffic.subState == 17 || traffic.subState == 26) {
            if (traffic.firstRun) {
                traffic.firstRun = false;
            } else {
                traffic.appPaused = true;
                if (Traffic.settings[1] || Traffic.settings[0]) {
                    Traffic.audio.stopSound(12);
                }
            }
        }
    }

    public void showNotify() {
    }
}
