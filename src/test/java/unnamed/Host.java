/*
 * Boots a MIDlet in MicroEmulator's headless host with an in-memory record store, then polls the
 * game's static state until a test's condition holds.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/** Starts a MIDlet in MicroEmulator's headless host, as a phone would, and waits on the game. */
final class Host {
    static GameScreen start(String midletClass) throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", midletClass});
        // Start returns only once the MIDlet has made its GameScreen the current display.
        waitFor(() -> GameScreen.midlet != null
                && Display.getDisplay(GameScreen.midlet).getCurrent() instanceof GameScreen);
        return (GameScreen) Display.getDisplay(GameScreen.midlet).getCurrent();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to ten seconds, then fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
