/*
 * Starts one-player game statistics before each test and builds a separate level-1 GameScene whose
 * player is touched by entities built with the same fixed arguments and only the type changed.
 * touch() reports the change in points (index 2), energy (3) and bonus points (6). Bonus types are
 * those below 10, and enemies are those from 10 up.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What Entity.onPlayerTouch and a shot give and take. */
public class TouchTest {
    GameScene world;
    PlayerSprite player;

    @Before
    public void game() throws Exception {
        start();
        ui(() -> {
            GameState.startGame(1);
            GameState.resetGame();
        });
        world = new GameScene(1, 1, 1, 0);
        player = world.player;
    }

    @After
    public void menu() throws Exception {
        mainMenu();
    }

    Entity entity(int type) {
        return new Entity(type, 56, 0, 31, 20, 2, 15, 0, world);
    }

    /** Touches a new entity and returns how points, energy and bonus points changed. */
    int[] touch(int type) {
        // Copied, because currentStats is read again after the touch for the difference.
        int[] before = GameState.currentStats().clone();
        Entity e = entity(type);
        e.onPlayerTouch(player);
        assertEquals(type < 10, e.isBonus());
        int[] after = GameState.currentStats();
        return new int[]{after[2] - before[2], after[3] - before[3], after[6] - before[6]};
    }

    @Test
    public void itemsPayPointsEnergyAndBonusPoints() {
        assertArrayEquals(new int[]{100, 0, 0}, touch(1));
        // Type 5 pays all three: 127 points, 400 energy and 40 bonus points.
        assertArrayEquals(new int[]{127, 400, 40}, touch(5));
        assertArrayEquals(new int[]{0, 0, 127}, touch(6));
        assertArrayEquals(new int[]{30, 100, 0}, touch(7));
        assertArrayEquals(new int[]{50, 100, 0}, touch(8));
        assertArrayEquals(new int[]{100, 200, 0}, touch(9));
        // None of these item types sets a bonus bit.
        assertEquals(0, GameState.bonusBits());
        Entity once = entity(1);
        once.onPlayerTouch(player);
        int points = GameState.currentStats()[2];
        // A second touch of the same entity pays nothing.
        once.onPlayerTouch(player);
        assertEquals(points, GameState.currentStats()[2]);
    }

    @Test
    public void bonusItemsGrantTheShotFirst() {
        Entity shield = entity(3);
        shield.onPlayerTouch(player);
        // A shield as the first bonus gives the shot, bit 2, and the entity swaps its spec to
        // specs[2].
        assertEquals(2, GameState.bonusBits());
        assertSame(shield.specs[2], shield.spec);
        touch(4);
        // 2 | 8: type 4 adds bit 8 and starts the player's timer.
        assertEquals(10, GameState.bonusBits());
        assertTrue(PlayerSprite.timerRunning);
    }

    @Test
    public void enemiesCostEnergyOrALife() throws Exception {
        assertArrayEquals(new int[]{0, -300, 0}, touch(11));
        // Type 11 costs 300 energy and sets the round's nextState to 4.
        assertEquals(4, world.nextState);
        touch(10);
        assertTrue(player.dying);
        Graphics g = Image.createImage(176, 220).getGraphics();
        ui(() -> {
            // Six draws run the dying player to its end, which takes the life.
            for (int i = 0; i < 6; i++) player.draw(g);
        });
        assertEquals(4, GameState.currentStats()[1]);
    }

    @Test
    public void aShieldTakesTheDeadlyTouch() {
        GameState.grantBonus(4);
        // The first grant becomes the shot and the second the shield.
        GameState.grantBonus(4);
        Entity enemy = entity(13);
        enemy.onPlayerTouch(player);
        assertFalse(player.dying);
        // The deadly touch uses up bit 4 and leaves only the shot, and the enemy dies instead of
        // the player.
        assertEquals(2, GameState.bonusBits());
        assertTrue(enemy.isDead());
    }

    @Test
    public void aShotEnemyPaysItsRewardOnce() {
        Entity enemy = entity(15);
        // Two hits leave 80 points and a dead enemy.
        enemy.loseLife();
        enemy.loseLife();
        assertEquals(80, GameState.currentStats()[2]);
        assertTrue(enemy.isDead());
    }
}
