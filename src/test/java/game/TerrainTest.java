/*
 * Asks computeY for the ground height at chosen columns of levels 1, 2, 4 and 5, where -1 marks a
 * gap. The constructor's arguments, in order, are the player, level and area numbers. For level 5
 * a frame is drawn first, so that drawLevel has set the rows it needs, rowOffset among them.
 */
package game;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** GameScene.computeY for each kind of column of the shipped levels, and the items they spawn. */
public class TerrainTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void flatSlopesBandRaisedAndGap() {
        GameScene one = new GameScene(1, 1, 1, 0);
        // Flat ground gives 56 in level 1, the same at any offset.
        assertEquals(56, one.computeY(0, 10, false));
        // Columns 4 and 6 give different heights at the same offset 31, 42 and 50, and column 5
        // gives 36.
        assertEquals(42, one.computeY(4, 31, false));
        assertEquals(36, one.computeY(5, 10, false));
        assertEquals(50, one.computeY(6, 31, false));
        // Column 10 is the gap that level 1's data holds at index 10.
        assertEquals(46, one.computeY(17, 0, false));
        assertEquals(-1, one.computeY(10, 0, false));
    }

    @Test
    public void levelTwoFollowsItsTileProfile() {
        GameScene two = new GameScene(1, 2, 1, 0);
        // The same column 2 of level 2 gives 60 at 17 and 54 at 40, so the height follows the
        // level's tile shape.
        assertEquals(60, two.computeY(2, 17, false));
        assertEquals(54, two.computeY(2, 40, false));
    }

    @Test
    public void specialRowsAndTheMovingSlot() {
        GameScene four = new GameScene(1, 4, 1, 0);
        assertEquals(41, four.computeY(9, 0, false));
        // Column 10 of level 4 gives 56 only with the third argument true.
        assertEquals(56, four.computeY(10, 0, true));
        GameScene five = new GameScene(1, 5, 4, 0);
        // Area 4 of level 5 starts at column 21.
        assertEquals(21, five.columnIndex);
        // Drawn on a full-screen-sized image so the next assertions see the state after one paint.
        five.drawLevel(Image.createImage(176, 220).getGraphics());
        assertEquals(23, five.computeY(25, 0, false));
        assertEquals(51, five.computeY(10, 0, false));
        GameScene areaTwo = new GameScene(1, 5, 2, 0);
        areaTwo.drawLevel(Image.createImage(176, 220).getGraphics());
        // Area 2 of level 5, once drawn, holds a rowOffset of 9.
        assertEquals(9, areaTwo.rowOffset);
    }

    @Test
    public void scrollingPastTheLastItemRowSpawnsNoMore() {
        GameScene one = new GameScene(1, 1, 1, 0);
        // Cuts the table to 14 rows. Scrolling to column 31 would read past that, but
        // nextItemIndex stops at the end.
        one.levelRows = Arrays.copyOf(one.levelRows, 14);
        one.spawnUpTo(30);
        one.spawnUpTo(31);
        assertEquals(14, one.nextItemIndex);
    }
}
