/*
 * Each test drives the MIDlet that Phone starts once per JVM, so the record store and the
 * GameState statics carry over from test to test, and the name order fixed below decides what each
 * test finds. Keys go to the canvas on the UI thread. The helpers form, ok and text then wait for
 * a DialogForm, close it and read it. By the forms used here, type 1 is the name entry, 2 the
 * info, 3 the settings and 4 the highscore list.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** One test a job of shared/JOBS.md, each through the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @Before
    public void phone() throws Exception {
        start();
    }

    static DialogForm form(int type) throws Exception {
        // Polls for up to five seconds, because the form is set as current by the game and not by
        // this call.
        waitFor("form " + type, 5, () -> current() instanceof DialogForm && ((DialogForm) current()).formType == type);
        return (DialogForm) current();
    }

    static void ok(DialogForm form) throws Exception {
        // Runs on the UI thread like a real soft-key press. The wait after it makes sure the next
        // step already sees whatever screen the command switched to.
        ui(() -> form.commandAction(form.okCommand, form));
        waitFor("the form to close", 5, () -> current() != form);
    }

    static String text(DialogForm form) {
        // Works only for the info and highscore forms; on the name or settings form the cast
        // throws.
        return ((StringItem) form.item).getText();
    }

    @Test
    public void job01StartShowsTitleLoadingAndMenu() {
        // startStates is filled once, by the first Phone.start in the JVM, so this holds whichever
        // test class ran first.
        assertEquals(Arrays.asList(0, 1, 2), startStates);
        assertSame(canvas(), current());
        assertArrayEquals(new String[]{"START", "SETTINGS", "HIGHSCORE", "INFO"}, canvas().menu.currentItems);
    }

    @Test
    public void job02MainMenuMovesWithWrapAndSoftRightReturns() throws Exception {
        mainMenu();
        // Up from entry 0 wraps to the last of the four entries, 3, and down from 3 wraps back to
        // 0.
        key(-1);
        assertEquals(3, canvas().menu.getCursorOffset());
        key(-2);
        assertEquals(0, canvas().menu.getCursorOffset());
        // '8' and '2' move like down and up: 0, 1, 2, then back to 1. One more '2' goes to 0, and
        // '5' opens START.
        key('8');
        key('8');
        key('2');
        assertEquals(1, canvas().menu.getCursorOffset());
        key('2');
        key('5');
        assertEquals(10, GameCanvas.state);
        assertArrayEquals(new String[]{"1 PLAYER", "2 PLAYER"}, canvas().menu.currentItems);
        key(-7);
        assertEquals(2, GameCanvas.state);
        assertEquals(0, canvas().menu.getCursorOffset());
    }

    @Test
    public void job03MusikAusIsStoredAndKeptAtTheNextStart() throws Exception {
        mainMenu();
        key(-2);
        key(-5);
        DialogForm form = form(3);
        // The settings form is not the canvas, so its keys go through the emulator's display
        // instead of canvas().keyPressed.
        DisplayAccess phone = MIDletBridge.getMIDletAccess(Fire.instance).getDisplayAccess();
        for (int key : new int[]{-2, -5}) {
            phone.keyPressed(key);
            phone.keyReleased(key);
        }
        ui(() -> assertEquals(1, ((ChoiceGroup) form.item).getSelectedIndex()));
        ok(form);
        assertEquals("aus", new RecordStorage().getValue("sou_"));
        assertFalse(SoundPlayer.enabled);
        assertSame(canvas(), current());
        assertEquals(2, GameCanvas.state);

        // Turning sound back on first shows that the stored "aus" is what switches it off again at
        // the next start.
        SoundPlayer.enable();
        restart();
        assertFalse(SoundPlayer.enabled);
    }

    @Test
    public void job04HighscoreShowsTheStoredScoresAfterAStart() throws Exception {
        // putValue takes the value first and the key second; slot numbers in the keys start at 1.
        new RecordStorage().putValue("4711", "sc_1");
        new RecordStorage().putValue("Anna", "scn_1");
        restart();
        // Down twice from entry 0 selects HIGHSCORE.
        key(-2);
        key(-2);
        key(-5);
        DialogForm form = form(4);
        // Each entry is "\n", score, "\n", name and "\r\n". An empty slot shows 0 and "---", and
        // seven entries split into seven parts.
        assertTrue(text(form), text(form).startsWith("\n4711\nAnna\r\n0\n---\r\n"));
        assertEquals(7, text(form).split("\r\n").length);
        ok(form);
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void job05InfoShowsTheInfoText() throws Exception {
        mainMenu();
        // Up from 0 wraps to INFO.
        key(-1);
        key(-5);
        DialogForm form = form(2);
        assertTrue(text(form), text(form).contains("5 / Feuer: schie\u00dfen"));
        ok(form);
        assertEquals(2, GameCanvas.state);
        assertSame(canvas(), current());
    }

    @Test
    public void job06NewGameForTwoPlayersOpensTheFirstTurn() throws Exception {
        mainMenu();
        // START, then down to 2 PLAYER and select. Then the first figure for player 1, and down
        // and select for player 2, which gives the figures {0, 1}.
        key(-5);
        key(-2);
        key(-5);
        key(-5);
        key(-2);
        key(-5);
        assertArrayEquals(new int[]{0, 1}, GameState.playerFigures);
        // States 49 to 52 are the four intro screens, and each '1' moves on by one.
        for (int state = 49; state <= 52; state++) {
            assertEquals(state, GameCanvas.state);
            key('1');
        }
        assertEquals(7, GameCanvas.state);
        GameScene round = canvas().round;
        assertTrue(round.inIntro);
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(round.playerNumber, round.levelNumber, round.areaNumber));
        assertEquals(2, GameState.playerCount);
        // Player 2 starts with 5 lives, 0 points, 10000 energy, level 1 and area 1.
        assertArrayEquals(new int[]{1, 5, 0, 10000, 1, 1, 0, 0}, GameState.playerStats[1]);
    }

    @Test
    public void job07PlayCollectsShootsJumpsAndLeaves() throws Exception {
        newGame(1);
        // Bit 2 is the shot, the first bonus picked up.
        play(false, 10, () -> (GameState.bonusBits() & 2) != 0);
        int[] stats = GameState.currentStats();
        assertTrue(stats[2] >= 100);
        // Waited for rather than asserted, because the HUD values change only when the canvas
        // paints.
        waitFor("the HUD", 2, () -> Hud.lastScore == stats[2] && Hud.lastBonus == stats[7] && Hud.lastLives == 5 && Hud.lastEnergy == stats[3]);

        boolean[] shot = new boolean[1];
        // Retries until a press of '5' really leaves a shot in effects[0]. The check sits inside
        // the same UI call, before the release.
        waitFor("a shot", 2, () -> {
            try {
                ui(() -> {
                    canvas().keyPressed('5');
                    shot[0] = canvas().round.effects[0] != null;
                    canvas().keyReleased('5');
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return shot[0];
        });
        ui(() -> canvas().keyPressed('4'));
        assertTrue(canvas().round.backward);
        ui(() -> canvas().keyReleased('4'));
        ui(() -> canvas().keyPressed(-1));
        assertTrue(canvas().round.jumping);
        key(-7);
        assertEquals(2, GameCanvas.state);
        assertNull(canvas().round);
    }

    @Test
    public void job08ProgressThroughFiveLevelsToTheWinner() throws Exception {
        newGame(1);
        Set<Integer> areas = new TreeSet<>();
        Set<Integer> results = new TreeSet<>();
        play(true, 240, () -> {
            int[] stats = GameState.currentStats();
            // Encodes level and area as one number, so level 2, area 3 gives 23. State 77 is the
            // screen between levels, read after the level count has gone up.
            if (GameCanvas.state == 7) areas.add(stats[4] * 10 + stats[5]);
            if (GameCanvas.state == 77) results.add(stats[4]);
            return GameCanvas.state == 60;
        });
        assertEquals("[11, 12, 13, 14, 21, 22, 23, 24, 31, 32, 33, 34, 41, 42, 43, 44, 51, 52, 53, 54]", areas.toString());
        assertEquals("[2, 3, 4, 5]", results.toString());
        assertEquals(5, GameState.playerStats[0][4]);
        assertTrue(GameState.skipped[0]);
        // From the winner screen, '1' leads to the name entry, state 79.
        key('1');
        DialogForm form = form(1);
        assertEquals(79, GameCanvas.state);
        ui(() -> ((TextField) form.item).setString("Sieger"));
        ok(form);
        assertEquals("Sieger", new RecordStorage().getValue("scn_2"));
        assertEquals(2, GameCanvas.state);
    }

    @Test
    public void job09LostLivesAlternateTheTurnsAndRestartAtTheArea() throws Exception {
        newGame(2);
        // Once player 1 is down to 4 lives, the turn passes to player 2, who starts at area 1,
        // column 0.
        play(false, 20, () -> GameState.playerStats[0][1] == 4);
        GameScene round = canvas().round;
        assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(round.playerNumber, round.areaNumber, round.columnIndex));
        play(false, 20, () -> GameState.playerStats[1][1] == 4);
        round = canvas().round;
        // Player 1 comes back in area 2 at column 7, not at the start of the level.
        assertEquals(Arrays.asList(1, 2, 7), Arrays.asList(round.playerNumber, round.areaNumber, round.columnIndex));
        // Leaves the running round, so later tests begin from the menu.
        mainMenu();
    }

    @Test
    public void job10GameOverStoresTheNameThenContinueOrGiveUp() throws Exception {
        newGame(1);
        play(false, 60, () -> GameCanvas.state == 79);
        DialogForm form = form(1);
        ui(() -> ((TextField) form.item).setString("Verlierer"));
        ok(form);
        assertEquals(76, GameCanvas.state);
        int total = canvas().resultStats[2];
        // Stored keys are numbered from 1, so the index in scoreNames is raised by one.
        int slot = Arrays.asList(Util.scoreNames).indexOf("Verlierer") + 1;
        assertEquals(total + "", new RecordStorage().getValue("sc_" + slot));
        assertEquals("Verlierer", new RecordStorage().getValue("scn_" + slot));

        // '1' continues: the points go back to 0 with 5 lives at level 1, area 1.
        key('1');
        assertEquals(7, GameCanvas.state);
        assertArrayEquals(new int[]{0, 5, 0, 10000, 1, 1, 0, 0}, GameState.currentStats());

        play(false, 60, () -> GameCanvas.state == 79);
        // Confirmed with no name entered, so the entry is listed with "---" below.
        ok(form(1));
        // '9' gives up, and the highscore list opens.
        key('9');
        String list = text(form(4));
        assertTrue(list, list.contains("\n" + canvas().resultStats[2] + "\n---\r\n"));
        assertTrue(list, list.contains("\n" + total + "\nVerlierer\r\n"));
    }
}
