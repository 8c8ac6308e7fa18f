/*
 * Calls GameState directly on the UI thread, without any play. game() sets up a round as the
 * new-game path does, and the @After hook returns to the main menu so later tests start from
 * there. Statistics arrays read as in JobsTest, with lives at index 1, points at 2, energy at 3,
 * level at 4, area at 5 and the bonus at 7.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Turns, lives, bonuses and levels in GameState, each started as a new game would be. */
public class StateTest {

    @Before
    public void phone() throws Exception {
        start();
    }

    @After
    public void menu() throws Exception {
        mainMenu();
    }

    static void game(int players) throws Exception {
        ui(() -> {
            // startGame alone is not enough; resetGame is needed as well before canvas().round is
            // usable.
            GameState.startGame(players);
            GameState.resetGame();
        });
    }

    @Test
    public void lostLivesRestartTheTurnAndTheLastEndsInTheEvaluation() throws Exception {
        game(1);
        GameScene first = canvas().round;
        ui(() -> {
            GameState.grantBonus(2);
            GameState.addScore(50);
            GameState.loseLife();
        });
        // Losing a life clears the bonus, keeps the 50 points and builds a new round in play state
        // 7.
        assertArrayEquals(new int[]{0, 4, 50, 10000, 1, 1, 0, 0}, GameState.currentStats());
        assertNotSame(first, canvas().round);
        assertEquals(7, GameCanvas.state);
        ui(() -> {
            // The fifth lost life ends the game in state 78.
            for (int i = 0; i < 4; i++) GameState.loseLife();
        });
        assertEquals(78, GameCanvas.state);
        // The third value is the sum of the first two, 50 + 100.
        assertArrayEquals(new int[]{50, 100, 150}, canvas().resultStats);
    }

    @Test
    public void twoPlayersTakeTurnsUntilTheirRoundsAreUsed() throws Exception {
        game(2);
        // Skipping the next turn passes play to index 1 and marks the other player as skipped.
        ui(GameState::skipNextTurn);
        assertEquals(1, GameState.activeIndex());
        assertTrue(GameState.isOtherSkipped());
        ui(() -> {
            // Five level ends finish player 2 in state 60 and mark that player skipped.
            for (int i = 0; i < 5; i++) GameState.nextLevel();
        });
        assertEquals(60, GameCanvas.state);
        assertTrue(GameState.skipped[1]);
        assertEquals(1, GameState.takeRound());
        assertEquals(0, GameState.takeRound());
    }

    @Test
    public void areasLeadToTheNextLevelAndTheFifthToTheWinner() throws Exception {
        game(1);
        ui(() -> {
            // Three area steps go from area 1 to area 4.
            for (int i = 0; i < 3; i++) GameState.advanceUnderlevel();
        });
        assertEquals(4, GameState.currentStats()[5]);
        // Past area 4 comes the screen between levels, state 77, with level 2, area 1.
        ui(GameState::advanceUnderlevel);
        assertEquals(77, GameCanvas.state);
        assertEquals(2, canvas().round.levelNumber);
        assertEquals(1, GameState.currentStats()[5]);
        ui(() -> {
            GameState.addBonusPoints(40);
            for (int i = 0; i < 3; i++) GameState.nextLevel();
        });
        assertEquals(5, canvas().round.levelNumber);
        // Again the sum of the first two values: 340 + 100.
        assertArrayEquals(new int[]{340, 100, 440}, canvas().resultStats);
        // After level 5 the level stays at 5, and state 60 is the winner.
        ui(GameState::nextLevel);
        assertEquals(60, GameCanvas.state);
        assertEquals(5, GameState.playerStats[0][4]);
        assertTrue(GameState.isOtherSkipped());
    }

    @Test
    public void theFirstBonusIsTheShotAndTheHighestCounts() throws Exception {
        game(1);
        // Whatever is granted first becomes the shot, bit 2, and the call returns true.
        assertTrue(GameState.grantBonus(4));
        assertEquals(2, GameState.bonusBits());
        // The second grant gives the shield, which makes the player invincible, yet it returns
        // false.
        assertFalse(GameState.grantBonus(4));
        assertTrue(PlayerSprite.invincible);
        GameState.grantBonus(8);
        // 2 | 4 | 8. Bits 2, 4 and 8 count as levels 1, 2 and 3, so the highest bit set gives the
        // level.
        assertEquals(14, GameState.bonusBits());
        assertEquals(3, GameState.highestBonusLevel());
        GameState.removeBonus(8);
        assertEquals(2, GameState.highestBonusLevel());
        GameState.removeBonus(4);
        // Invincibility goes with bit 4.
        assertFalse(PlayerSprite.invincible);
        assertEquals(1, GameState.highestBonusLevel());
        GameState.removeBonus(2);
        assertEquals(0, GameState.highestBonusLevel());
    }
}
