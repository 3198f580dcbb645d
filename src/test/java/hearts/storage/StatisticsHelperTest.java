package hearts.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The statistics table: a result on one level adds one game and one win, draw or loss there only. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsHelperTest {

    @Test
    public void recordsAWinADrawAndALossForALevel() {
        StatisticsHelper helper = new StatisticsHelper(RuntimeEnvironment.getApplication());

        // {games, wins} after each result
        assertArrayEquals(new int[]{1, 1}, helper.recordResult(2, 1));
        assertArrayEquals(new int[]{2, 1}, helper.recordResult(2, 0));
        assertArrayEquals(new int[]{3, 1}, helper.recordResult(2, -1));

        assertArrayEquals(new int[]{3, 1, 1, 1}, row(helper, "Medium"));
        assertArrayEquals(new int[]{0, 0, 0, 0}, row(helper, "Easy"));
        assertArrayEquals(new int[]{0, 0, 0, 0}, row(helper, "Hard"));
    }

    private static int[] row(StatisticsHelper helper, String level) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT NumberOfGames, NumberOfWins, NumberOfDraws,"
                + " NumberOfLosses FROM " + helper.statisticsTableName + " WHERE Level = ?", new String[]{level});
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        int[] counts = {cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)};
        cursor.close();
        return counts;
    }
}
