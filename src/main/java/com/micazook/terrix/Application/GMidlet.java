package com.micazook.terrix.Application;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScene;
import unnamed.GameScreen;

/** The MIDlet that the phone starts: it shows the GameScreen and runs its loop on a thread. */
public class GMidlet
extends MIDlet
{
    public static Scene currentScene;
    public static Scene nextScene;
    public static boolean sceneSwitching;
    private GameScreen screen;
    private boolean destroyed;

    public void startApp() {
        if (screen != null) {
            GameScreen.paused = false;
            return;
        }
        screen = new GameScreen(this);
        // Full screen, so the soft keys reach keyPressed instead of the phone's command bar.
        screen.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(screen);
        GameScreen.gameThread = new Thread(screen);
        GameScreen.gameThread.start();
    }

    public void pauseApp() {
        GameScreen.paused = true;
    }

    public void destroyApp(boolean unconditional) {
        GameScreen.exiting = true;
        GameScreen.releaseKeys();
        // The loop calls this again after the phone has closed the game: notify the phone once.
        if (destroyed) return;
        destroyed = true;
        notifyDestroyed();
    }

    public boolean lInitapp(GameScreen screen) {
        nextScene = new GameScene();
        GameScreen.switchPending = true;
        return true;
    }

    public void error(String message) {
        screen.drawCenteredMessage(message);
        GameScreen.busyWait(3000);
    }

    public void killKeys() {
        for (int i = 0; i < GameScreen.keyStates.length; i++) {
            GameScreen.keyStates[i] = false;
        }
    }

    /** A true result consumes the key: while a scene switch is under way, no scene gets it. */
    public boolean lSuperKeypress(int keyIndex, int gameKey) {
        return sceneSwitching;
    }

    public boolean lSuperKeyrelease(int keyIndex, int gameKey) {
        return sceneSwitching;
    }

    public void lSuperUpdate(int delta) {
    }

    public void lSuperDraw(Graphics g) {
    }
}
