/*
 * Tests start the MIDlet at most once per JVM in MicroEmulator's headless host, with an in-memory
 * record store, and then only act through it. Every action runs as one callSerially task, and
 * waitFor polls from the test thread until a condition holds or a time limit fails the test.
 * canvas() always reads the canvas that GameState currently points to, so it follows the new
 * canvas made at each start.
 */
package game;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host and drives it as a user
 * would: every key and call runs on the phone's UI thread, between two paints.
 */
final class Phone {
    /** The screens seen from the first start until the main menu. */
    static final List<Integer> startStates = new ArrayList<>();

    /**
     * Synchronized and guarded by Fire.instance, so test classes sharing a JVM start the emulator
     * only once. While it waits, the poll records each state that differs from the last one it
     * saw.
     */
    static synchronized GameCanvas start() throws Exception {
        if (Fire.instance == null) {
            // System class loader, so the game classes the tests touch are the ones the MIDlet
            // runs.
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "game.Fire"});
            waitFor("the main menu after the start", 20, () -> {
                if (canvas() != null && (startStates.isEmpty() || startStates.get(startStates.size() - 1) != GameCanvas.state)) {
                    startStates.add((int) GameCanvas.state);
                }
                return atMainMenu();
            });
        }
        return canvas();
    }

    /** Starts the MIDlet again, as the phone does after a pause, and waits for its main menu. */
    static void restart() throws Exception {
        // startApp puts up a new GameCanvas, which shows the start screens again before the menu.
        ui(() -> Fire.instance.startApp());
        waitFor("the main menu after the next start", 20, Phone::atMainMenu);
    }

    private static boolean atMainMenu() {
        // Checks the menu too, since state 2 can be set before the menu object exists.
        return GameCanvas.state == 2 && canvas().menu != null;
    }

    static GameCanvas canvas() {
        return GameState.canvas;
    }

    static Displayable current() {
        return Display.getDisplay(Fire.instance).getCurrent();
    }

    static void ui(Runnable r) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(Fire.instance).callSerially(() -> {
            try {
                r.run();
            } finally {
                // In finally so the latch opens even when r throws, and the test does not sit out
                // the ten seconds.
                done.countDown();
            }
        });
        assertTrue("UI thread busy", done.await(10, TimeUnit.SECONDS));
    }

    static void key(int key) throws Exception {
        ui(() -> {
            // Press and release in one UI task, so no paint or game step falls between them.
            canvas().keyPressed(key);
            canvas().keyReleased(key);
        });
    }

    static void waitFor(String what, int seconds, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            // Checks the time only after a false answer, so a condition that already holds passes
            // even with zero seconds.
            assertTrue("waited in vain for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static void mainMenu() throws Exception {
        ui(() -> {
            // Also makes the canvas current, which closes any form left open.
            canvas().showMainMenu();
            Display.getDisplay(Fire.instance).setCurrent(canvas());
        });
    }

    /** From the main menu: START, the player count, MALE for player 1 (FEMALE for player 2), four intro texts. */
    static void newGame(int players) throws Exception {
        mainMenu();
        key(-5);
        if (players == 2) key(-2);
        key(-5);
        key(-5);
        if (players == 2) {
            key(-2);
            key(-5);
        }
        for (int i = 0; i < 4; i++) key('1');
        // Waits for the round too, because state 7 can be set before round is assigned.
        waitFor("play", 5, () -> GameCanvas.state == 7 && canvas().round != null);
    }

    /**
     * Holds 6 and, with jump set, jumps over gaps and deadly enemies just ahead, until done. done
     * is asked on the UI thread, so it never sees a step of the game half done.
     */
    static void play(boolean jump, int seconds, BooleanSupplier done) throws Exception {
        boolean[] over = new boolean[1];
        waitFor("the end of play", seconds, () -> {
            try {
                ui(() -> {
                    // done runs before this poll's keys, so it sees the game exactly as the last
                    // step left it.
                    over[0] = done.getAsBoolean();
                    GameScene r = canvas().round;
                    if (GameCanvas.state != 7 || r == null || r.inIntro || r.player == null) return;
                    // Presses again on every poll unless fastScroll is set, so the press is
                    // renewed.
                    if (!GameScene.fastScroll) canvas().keyPressed('6');
                    if (jump && !r.jumping && danger(r)) {
                        canvas().keyPressed('2');
                        canvas().keyReleased('2');
                    }
                });
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so they are wrapped.
                throw new IllegalStateException(e);
            }
            return over[0];
        });
    }

    private static boolean danger(GameScene r) {
        int px = r.player.getPosX();
        int x = r.scrollPos;
        // x is the left edge of column i on screen: gap columns, which are negative, are 20 pixels
        // wide and the others tileSize. A gap starting 1 to 8 pixels ahead of the player counts.
        for (int i = r.columnIndex; i < r.levelData.length; x += r.levelData[i] < 0 ? 20 : r.tileSize, i++) {
            if (r.levelData[i] < 0 && x > px && x - px <= 8) return true;
        }
        for (Entity e : r.items) {
            // Only live, active items with a nonzero spec[6] count as dangerous.
            if (e == null || e.dead || !e.active || e.spec[6] == 0) continue;
            // Screen x of the item relative to the player: with scrollPos 0, columnIndex 2,
            // tileSize 16, worldX 40 and drawOffsetX 0, the item is at 8, less px.
            int d = r.scrollPos - r.columnIndex * r.tileSize + e.worldX + e.drawOffsetX - px;
            int y = e.screenY + e.drawOffsetY;
            if (d > 4 && d <= 12 && y > r.player.posY - 24 && y < r.player.posY + 12) return true;
        }
        return false;
    }
}
