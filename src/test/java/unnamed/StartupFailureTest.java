/*
 * Checks that a game whose start-up throws still shows its message on screen and then closes, by
 * starting a MIDlet whose lInitapp always throws.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.micazook.terrix.Application.GMidlet;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartupFailureTest {
    public static class FailingMidlet extends GMidlet {
        public boolean lInitapp(GameScreen screen) {
            throw new RuntimeException("no start");
        }
    }

    @Test
    public void failedStartShowsTheMessageAndClosesTheGame() throws Exception {
        GameScreen screen = Host.start(FailingMidlet.class.getName());
        int width = screen.getWidth();
        int height = screen.getHeight();
        Image shot = Image.createImage(width, height);
        int[] pixels = new int[width * height];
        // Repaints on each poll until any pixel is not black; the mask drops the alpha byte, so
        // only colour counts.
        Host.waitFor(() -> {
            screen.paint(shot.getGraphics());
            shot.getRGB(pixels, 0, width, 0, 0, width, height);
            for (int pixel : pixels) {
                if ((pixel & 0xffffff) != 0) return true;
            }
            return false;
        });
        // The loop thread must then end, with exiting set.
        Host.waitFor(() -> !GameScreen.gameThread.isAlive());
        assertTrue(GameScreen.exiting);
    }
}
