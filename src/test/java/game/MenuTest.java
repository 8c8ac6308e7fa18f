/*
 * Checks the codes that the figure menu, Menu(2), reports through getCursorOffset: moveSelection
 * changes the last digit and advance moves to the next step.
 */
package game;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

/** The cursor codes that GameCanvas.keyReleased acts on. */
public class MenuTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void figurePicksCodeThePlayerCount() {
        Menu one = new Menu(2);
        // The first step starts at 10; moving down once gives 11, and advancing then gives 20.
        assertEquals(10, one.getCursorOffset());
        one.advance();
        one.moveSelection(1);
        // The three-digit codes lead with the player count picked at the first step, 1 here and 2
        // in the menu below.
        assertEquals(121, one.getCursorOffset());

        Menu two = new Menu(2);
        two.moveSelection(1);
        assertEquals(11, two.getCursorOffset());
        two.advance();
        assertEquals(20, two.getCursorOffset());
        two.advance();
        two.moveSelection(-1);
        assertEquals(221, two.getCursorOffset());
    }
}
