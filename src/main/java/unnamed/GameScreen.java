/*
 * Runs a single-threaded game loop on a MIDP GameCanvas and forwards key events to a midlet and
 * its current scene. run() initializes the midlet, then repeatedly swaps scenes when switchPending
 * is set, ticks the midlet and scene with the elapsed milliseconds, and draws and flushes each
 * frame. All loop state lives in static fields shared with GMidlet, which flips switchPending and
 * nextScene and polls sceneSwitching. setKeyState turns raw key codes into slots of keyStates,
 * which keyPressed and keyReleased pass on with the same slot numbers.
 */
package unnamed;

import com.micazook.terrix.Application.GMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen
extends GameCanvas
implements Runnable 
{
    public static Thread gameThread = null;
    public static Graphics graphics = null;
    public static boolean initialized = false;
    public static boolean paused = false;
    public static boolean switchPending = false;
    public static boolean exiting = false;
    /**
     * Minimum milliseconds between frames; the loop spins without work until this much time has
     * passed.
     */
    public static int frameInterval = 25;
    public static long lastFrameTime = 0L;
    /**
     * Set to a nonzero time by busyWait; while nonzero, the stall check is skipped for one frame,
     * after which the loop clears it.
     */
    public static long waitStart;
    public static int totalElapsed = 0;
    /**
     * Elapsed milliseconds plus one, so 24 ms of real time already reaches the default interval of
     * 25.
     */
    public static int frameDelta = 0;
    public static int screenWidth = 0; 
    public static boolean stallCheckDisabled;
    /**
     * A negative value turns the splash overlay off; 0 to 3 choose which text is drawn.
     */
    public static int splashStage;
    public static GMidlet midlet;
    /**
     * Fifty pressed flags: digits at 10 to 19, star 20, pound 21, directions 24 to 27, fire 32,
     * GAME_A to GAME_D 40 to 43, soft keys 48 and 49.
     */
    public static boolean[] keyStates;
    /**
     * Slots from the latest key event, read by keyPressed and keyReleased right after setKeyState;
     * zero means no slot.
     */
    private int keyIndex;
    private int gameKey;

    public static void releaseKeys() {
        keyStates = null;
    }

    /**
     * Statics outlive any single instance, so each new screen resets them; super(false) keeps key
     * events arriving in keyPressed and keyReleased.
     */
    public GameScreen(GMidlet midlet) {
        super(false);
        gameThread = null;
        graphics = null;
        initialized = false;
        paused = false;
        switchPending = false;
        exiting = false;
        lastFrameTime = 0L;
        totalElapsed = 0;
        frameDelta = 0;
        screenWidth = 0;
        keyStates = new boolean[50];
        GameScreen.midlet = midlet;
    }

    public final void run() {
        sizeChanged(getWidth(), getHeight());
        try {
            initialized = midlet.lInitapp(this);
        } catch (Throwable ex) {
            initialized = false;
            String errorMsg = "Initialization Failed:\n" + ex;
        }
        // If initialization failed, initialized stays false and the first loop pass destroys the
        // app.
        if (!initialized) {
            midlet.error("SYSTEM::Initialization failed.");
        } else {
            System.gc();
            busyWait(200);
            lastFrameTime = System.currentTimeMillis();
        }
        waitStart = 0L;
        do {
            if (!initialized || exiting) {
                initialized = false;
                midlet.destroyApp(true);
                return;
            }
            // Paused or early frames jump to the always-true loop condition, so the thread spins
            // without sleeping.
            if (paused) continue;
            try {
                long currentTime = System.currentTimeMillis();
                frameDelta = (int)(currentTime - lastFrameTime) + 1;
                if (frameDelta < frameInterval) continue;
                lastFrameTime = currentTime;
                // Swaps scenes between frames: unload the loaded current scene, load the next
                // scene if needed, and promote it only when loading succeeded, otherwise leaving
                // no current scene.
                if (switchPending) {
                    GMidlet.sceneSwitching = true;
                    if (GMidlet.currentScene != null) {
                        if (((GameScene) (GMidlet.currentScene)).loaded) {
                            GMidlet.currentScene.unload();
                            ((GameScene) (GMidlet.currentScene)).loaded = false;
                        }
                        GMidlet.currentScene = null;
                    }
                    if (GMidlet.nextScene != null) {
                        if (!((GameScene) (GMidlet.nextScene)).loaded) {
                            ((GameScene) (GMidlet.nextScene)).loaded = GMidlet.nextScene.load();
                            System.gc();
                        }
                        if (((GameScene) (GMidlet.nextScene)).loaded) {
                            midlet.killKeys();
                            GMidlet.currentScene = GMidlet.nextScene;
                        }
                    }
                    GMidlet.nextScene = null;
                    switchPending = false;
                    // Restarting the frame clock keeps scene loading time out of frameDelta, so a
                    // slow load neither trips the stall check nor reaches update.
                    lastFrameTime = System.currentTimeMillis();
                    frameDelta = 0;
                    GMidlet.sceneSwitching = false;
                }
                // A frame that took over three seconds restarts the app through pause and resume
                if (!stallCheckDisabled && frameDelta > 3000 && waitStart == 0L) {
                	hideNotify();
                    showNotify();
                    lastFrameTime = System.currentTimeMillis();
                    frameDelta = 0;
                    continue;
                }
                // Clearing here means a busyWait excuses only the first frame that follows it.
                waitStart = 0L;
                totalElapsed += frameDelta;
                midlet.lSuperUpdate(frameDelta);
                if (GMidlet.currentScene != null && ((GameScene) (GMidlet.currentScene)).loaded) {
                    GMidlet.currentScene.update(frameDelta);
                    // The splash is painted over a white fill after update but before the scene
                    // draws, so the scene's own drawing lands on top.
                    if (splashStage >= 0) {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, getWidth(), getHeight());
                        String text = "";
                        switch (splashStage) {
                            case 0: 
                            case 1: {
                                text = "Pixelgrove";
                                break;
                            }
                            case 2: {
                                text = "Pixelgrove Mobile";
                                break;
                            }
                            case 3: {
                                text = "Hidden Lane";
                            }
                        }
                        graphics.setColor(0);
                        graphics.drawString(text, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.TOP);
                    }
                    GMidlet.currentScene.draw(graphics);
                }
                midlet.lSuperDraw(graphics);
                flushGraphics();
                Thread.sleep(0L);
            } catch (Throwable t) {
                GMidlet.sceneSwitching = false;
            }
        } while (true);
    }

    /**
     * Spins rather than sleeping, and records its start in waitStart so the run loop can skip its
     * stall check.
     */
    public static void busyWait(int millis) {
        waitStart = System.currentTimeMillis();
        while (System.currentTimeMillis() - waitStart < millis); 
    }

    /**
     * Forwards to the midlet only after initialization and before exit; the stall check also calls
     * this and hideNotify directly.
     */
    public final void showNotify() {
        if (!initialized || exiting) return;
        midlet.startApp();
    }

    public final void hideNotify() {
        if (!initialized || exiting) return;
        midlet.pauseApp();
    }

    /**
     * Refreshes the shared Graphics, clears the screen to black, flushes it and records the new
     * width.
     */
    public final void sizeChanged(int width, int height) {
        graphics = getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        int fontHeight = graphics.getFont().getHeight();
        graphics.setColor(65535);
        flushGraphics();
        screenWidth = getWidth();
        height = getHeight();
    }

    /**
     * Fills keyIndex for digit, star and pound keys and gameKey for soft keys and directions, then
     * writes the pressed flag into each slot found.
     */
    private void setKeyState(int keyCode, boolean pressed) {
        int index;
        this.keyIndex = 0;
        this.gameKey = 0;
        // Soft key codes are taken as one and two above the fire key's code: a fire code of -5
        // gives soft keys 6 and 7, so key -6 sets slot 48.
        int fireKeyCode = Math.abs(getKeyCode(Canvas.FIRE));
        if (fireKeyCode == Canvas.KEY_NUM5) fireKeyCode = 5;
        int leftSoftKeyCode = fireKeyCode + 1;
        int rightSoftKeyCode = fireKeyCode + 2;
        if (fireKeyCode == 14) {
            leftSoftKeyCode = 20;
            rightSoftKeyCode = 21;
        }
        // Soft keys return early, so they never also map to a game action.
        if (Math.abs(keyCode) == leftSoftKeyCode) {
            this.gameKey = 48;
            keyStates[this.gameKey] = pressed;
            return;
        }
        if (Math.abs(keyCode) == rightSoftKeyCode) {
            this.gameKey = 49;
            keyStates[this.gameKey] = pressed;
            return;
        }
        if (keyCode < Canvas.KEY_NUM0 || keyCode > Canvas.KEY_NUM9) {
            if (keyCode == Canvas.KEY_STAR) {
                this.keyIndex = 20;
                keyStates[this.keyIndex] = pressed;
            }
            if (keyCode == Canvas.KEY_POUND) {
                this.keyIndex = 21;
                keyStates[this.keyIndex] = pressed;
            }
        } else {
            // KEY_NUM0 is 48, so key code 55 for '7' gives slot 17.
            index = 10;
            index += keyCode - Canvas.KEY_NUM0;
            this.keyIndex = index;
            keyStates[this.keyIndex] = pressed;
        }
        // A key can fill both slots; a '5' that the device maps to FIRE sets slot 15 and slot 32.
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.UP: {
                this.gameKey = 26;
                break;
            }
            case Canvas.DOWN: {
                this.gameKey = 27;
                break;
            }
            case Canvas.RIGHT: {
                this.gameKey = 25;
                break;
            }
            case Canvas.LEFT: {
                this.gameKey = 24;
                break;
            }
            case Canvas.GAME_A: {
                this.gameKey = 40;
                break;
            }
            case Canvas.GAME_B: {
                this.gameKey = 41;
                break;
            }
            case Canvas.GAME_C: {
                this.gameKey = 42;
                break;
            }
            case Canvas.GAME_D: {
                this.gameKey = 43;
                break;
            }
            case Canvas.FIRE: {
                this.gameKey = 32;
            }
        }
        // Keys 2, 4, 6 and 8 fall back to directions only when getGameAction gave no mapped
        // action.
        index = keyCode;
        switch (index) {
            case Canvas.KEY_NUM2: {
                if (this.gameKey != 0) break;
                this.gameKey = 26;
                break;
            }
            case Canvas.KEY_NUM4: {
                if (this.gameKey != 0) break;
                this.gameKey = 24;
                break;
            }
            case Canvas.KEY_NUM6: {
                if (this.gameKey != 0) break;
                this.gameKey = 25;
                break;
            }
            case Canvas.KEY_NUM8: {
                if (this.gameKey != 0) break;
                this.gameKey = 27;
            }
        }
        if (this.gameKey == 0) return;
        keyStates[this.gameKey] = pressed;
    }

    public final void keyPressed(int keyCode) {
        try {
            this.setKeyState(keyCode, true);
            // A true result from the midlet consumes the event, so the scene does not see it.
            if (midlet.lSuperKeypress(this.keyIndex, this.gameKey)) return;
            if (GMidlet.currentScene != null) {
                GMidlet.currentScene.keyPressed(this.keyIndex, this.gameKey);
            }
        } catch (Throwable throwable) {
            // empty catch block
        }
    }

    /**
     * Only the game slot reaches the scene on release, while the midlet gets both.
     */
    public final void keyReleased(int keyCode) {
        try {
            this.setKeyState(keyCode, false);
            if (midlet.lSuperKeyrelease(this.keyIndex, this.gameKey)) return;
            if (GMidlet.currentScene != null) {
                GMidlet.currentScene.keyReleased(this.gameKey);
            }
        } catch (Throwable throwable) {
            // empty catch block
        }
    }

    /**
     * Draws a message straight to the screen: a black fill over a wide clip, then the text
     * centered horizontally in the middle of the screen, flushed at once.
     */
    public final void drawCenteredMessage(String message) {
        graphics.setClip(0, 0, 1000, 1000);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 1000, 1000);
        graphics.setColor(65535);
        Font font = graphics.getFont();
        // For a 240-pixel screen and a 100-pixel message, x is 70.
        int x = (getWidth() - font.stringWidth(message)) / 2;
        graphics.drawString(message, x, getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        flushGraphics();
        Thread.yield();
    }
}
