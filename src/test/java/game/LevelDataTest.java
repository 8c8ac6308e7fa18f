/*
 * Reads each level's column bytes and its spawn table from the running canvas and checks the rules
 * GameScene relies on. Table rows are sorted by the column in field 0, there are exactly five
 * signs (type 0) a level, and type 19 appears only at column 25 of level 5. There are at most 128
 * columns, and the last row lies at or past the final column.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Test;

/** The five levels of res/data.dat as GameCanvas reads them. */
public class LevelDataTest {

    @Test
    public void everyLevelHasFiveSignsAndRowsThatSpawnInOrder() throws Exception {
        GameCanvas canvas = Phone.start();
        for (int n = 1; n <= 5; n++) {
            byte[] data = canvas.findDataSection("data" + n);
            byte[][] rows = canvas.loadTable(n);
            int signs = 0;
            for (int i = 0; i < rows.length; i++) {
                if (rows[i][1] == 0) signs++;
                // Spawning walks the table forward, so a row may never lie before the previous
                // one.
                assertTrue(i == 0 || rows[i - 1][0] <= rows[i][0]);
                assertEquals(n == 5 && rows[i][0] == 25, rows[i][1] == 19);
            }
            assertEquals("signs of level " + n, 5, signs);
            assertTrue(rows.length < data.length && data.length <= 128);
            assertTrue(rows[rows.length - 1][0] >= data.length - 1);
        }
        // Column 10 of level 1 is negative, the gap that computeY answers with -1.
        assertEquals(-1, canvas.findDataSection("data1")[10]);
        assertEquals(-1, canvas.loadTable(4)[3][2]);
    }
}
