package com.micazook.terrix.Application;

import javax.microedition.lcdui.Graphics;

/** A scene that GameScreen loads, runs, draws and unloads through GMidlet.currentScene. */
public interface Scene {
    boolean load();

    void unload();

    void update(int delta);

    void draw(Graphics g);

    void keyPressed(int keyIndex, int gameKey);

    void keyReleased(int gameKey);
}
