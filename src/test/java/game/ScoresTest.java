/*
 * Drives Util.addScore against the running MIDlet's record store and checks the seven-entry list,
 * its order and the keys it is saved under.
 */
package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The highscore list and the record store it is kept in. */
public class ScoresTest {

    @Before
    public void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void addScoreKeepsTheSevenBestInOrderAndStoresThem() {
        for (int i = 1; i <= 7; i++) {
            Util.addScore("n" + i, 1000000 * i);
        }
        // Sorted from high to low, one entry per slot.
        assertArrayEquals(new int[]{7000000, 6000000, 5000000, 4000000, 3000000, 2000000, 1000000}, Util.scores);
        // Below the lowest of seven full slots, so nothing changes.
        Util.addScore("low", 999999);
        assertEquals(1000000, Util.scores[6]);
        // 4000000 ties with n4 and goes in after it, pushing n1 out. Then 4500000 goes in between
        // n5 and n4 and pushes n2 out.
        Util.addScore("mid", 4000000);
        Util.addScore("new", 4500000);
        assertArrayEquals(new String[]{"n7", "n6", "n5", "new", "n4", "mid", "n3"}, Util.scoreNames);
        // Saved under 1-based slots: "new" is fourth and "mid" sixth.
        assertEquals("4500000", new RecordStorage().getValue("sc_4"));
        assertEquals("mid", new RecordStorage().getValue("scn_6"));
    }

    @Test
    public void recordStorageOverwritesTheValueOfAKey() {
        RecordStorage rs = new RecordStorage();
        // Value first, key second; the second write replaces the first.
        rs.putValue("eins", "probe_");
        rs.putValue("zwei", "probe_");
        assertEquals("zwei", rs.getValue("probe_"));
    }
}
