/*
 * Drives one running game through its life: startGame boots it in the headless host, and the
 * tests, run in name order, check splash stages, frame timing, key slots, scene switches, stall
 * recovery, error paths and exit. All tests share the game's static state, so each starts from
 * what the one before it left. The exit test must stay last, since the loop is gone after it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.micazook.terrix.Application.GMidlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The host keeps one MIDlet a JVM, so the jobs run in name order on one game: start first, exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameScreenTest {
    private static GameScreen screen;

    @BeforeClass
    public static void startGame() throws Exception {
        screen = Host.start(GMidlet.class.getName());
    }

    /**
     * Hands the loop a new scene and blocks until the loop clears switchPending, so callers see
     * the switch done; waitFor fails the test after ten seconds.
     */
    private static void switchTo(GameScene scene) throws Exception {
        GMidlet.nextScene = scene;
        GameScreen.switchPending = true;
        Host.waitFor(() -> !GameScreen.switchPending);
    }

    @Test
    public void test1StartShowsTheSplashStages() throws Exception {
        Host.waitFor(() -> GMidlet.currentScene instanceof GameScene && ((GameScene) GMidlet.currentScene).loaded);
        List<Integer> stages = new ArrayList<>();
        stages.add(GameScreen.splashStage);
        // Polls the stage and keeps each change, so a skipped or repeated stage shows up in the
        // list.
        Host.waitFor(() -> {
            int stage = GameScreen.splashStage;
            if (stages.get(stages.size() - 1) != stage) stages.add(stage);
            return stage < 0;
        });
        assertEquals(Arrays.asList(0, 1, 2, 3, -1), stages);
    }

    @Test
    public void test2FrameLoopCountsTimeUnlessPaused() throws Exception {
        int start = GameScreen.totalElapsed;
        Host.waitFor(() -> GameScreen.totalElapsed > start);
        GameScreen.midlet.pauseApp();
        // The sleep lets a frame already under way finish before the paused count is read.
        Thread.sleep(50);
        int paused = GameScreen.totalElapsed;
        Thread.sleep(200);
        assertEquals(paused, GameScreen.totalElapsed);
        GameScreen.midlet.startApp();
        Host.waitFor(() -> GameScreen.totalElapsed > paused);
    }

    @Test
    public void test3KeysSetTheirSlotsAndReachTheScene() throws Exception {
        // Each pair is a key code and the keyStates slot that pressing it must set and releasing
        // it must clear.
        int[][] keySlots = {{48, 10}, {57, 19}, {42, 20}, {35, 21}, {-1, 26}, {-3, 24}, {-4, 25}, {-2, 27},
                {50, 26}, {52, 24}, {54, 25}, {56, 27}, {-5, 32}, {-6, 48}};
        for (int[] keySlot : keySlots) {
            screen.keyPressed(keySlot[0]);
            assertTrue("key " + keySlot[0], GameScreen.keyStates[keySlot[1]]);
            screen.keyReleased(keySlot[0]);
            assertFalse("key " + keySlot[0], GameScreen.keyStates[keySlot[1]]);
        }
        switchTo(new GameScene());
        assertEquals(0, GameScreen.splashStage);
        // The fresh scene loaded at stage 0 with time 0; the press sets time to (0 + 1) * 1000 =
        // 1000, and update(0) turns that into stage 1.
        screen.keyPressed(53);
        assertEquals(1, GameScreen.splashStage);
    }

    @Test
    public void test4SceneSwitchUnloadsTheOldSceneAndClearsKeys() throws Exception {
        GameScene old = (GameScene) GMidlet.currentScene;
        screen.keyPressed(53);
        GameScene next = new GameScene();
        switchTo(next);
        assertSame(next, GMidlet.currentScene);
        assertFalse(old.loaded);
        assertTrue(next.loaded);
        // Slot 15 was set by the press of key 53 above, and the switch must clear it.
        assertFalse(GameScreen.keyStates[15]);
    }

    @Test
    public void test5StallPausesAndResumesWithoutCountingTheGap() throws Exception {
        GameScreen.midlet.pauseApp();
        Thread.sleep(50);
        int before = GameScreen.totalElapsed;
        // Backdating the last frame by four seconds fakes a stall; the loop must resume while
        // adding under 3000 ms of it to totalElapsed.
        GameScreen.lastFrameTime = System.currentTimeMillis() - 4000;
        GameScreen.midlet.startApp();
        Host.waitFor(() -> GameScreen.totalElapsed > before + 100);
        assertTrue(GameScreen.totalElapsed < before + 3000);
    }

    @Test
    public void test6ErrorPaths() throws Exception {
        // A key with no mapping sets no slot.
        screen.keyPressed(100);
        assertArrayEquals(new boolean[50], GameScreen.keyStates);
        // A key that comes while a switch is under way reaches no scene.
        switchTo(new GameScene());
        // With sceneSwitching set, lSuperKeypress consumes the key: its slot is still set, but the
        // scene stays at stage 0.
        GMidlet.sceneSwitching = true;
        screen.keyPressed(53);
        GMidlet.sceneSwitching = false;
        assertTrue(GameScreen.keyStates[15]);
        assertEquals(0, GameScreen.splashStage);
        // A scene that fails to load is not made current.
        GameScene failing = new GameScene() {
            public boolean load() {
                return false;
            }
        };
        switchTo(failing);
        assertNull(GMidlet.currentScene);
        assertFalse(failing.loaded);
    }

    @Test
    public void test7ExitEndsTheLoopAndIgnoresKeys() throws Exception {
        GameScreen.exiting = true;
        Host.waitFor(() -> !GameScreen.gameThread.isAlive());
        // After exit a key press must not throw, and keyStates is expected to be null.
        screen.keyPressed(53);
        assertNull(GameScreen.keyStates);
    }
}
