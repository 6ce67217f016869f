package unnamed;

import com.micazook.terrix.Application.Scene;

import javax.microedition.lcdui.Graphics;

/** The scene the game starts with: it moves the splash that GameScreen draws, one stage a second. */
public class GameScene
implements Scene
{
    public boolean loaded;
    private int time;

    public boolean load() {
        time = 0;
        GameScreen.splashStage = 0;
        return true;
    }

    public void unload() {
        GameScreen.splashStage = -1;
    }

    public void update(int delta) {
        time += delta;
        if (GameScreen.splashStage >= 0) {
            GameScreen.splashStage = time < 4000 ? time / 1000 : -1;
        }
    }

    public void draw(Graphics g) {
        if (GameScreen.splashStage >= 0) return;
        g.setColor(0);
        g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    }

    public void keyPressed(int keyIndex, int gameKey) {
        // A key skips to the start of the next splash stage.
        if (GameScreen.splashStage < 0) return;
        time = (GameScreen.splashStage + 1) * 1000;
        update(0);
    }

    public void keyReleased(int gameKey) {
    }
}
