/*
 * Runs under Robolectric with the application context, so each helper opens a real SQLite file
 * that persists between its calls within a test. The first test gives level 2 three results and
 * reads the counters back through row. The second test puts one extra row into each of the four
 * helpers' tables, forces an upgrade through upgrade, and counts the rows that are left. After the
 * upgrade the statistics table holds three rows, while each game-state table is empty.
 */
package hearts.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The statistics table: a result on one level adds one game and one win, draw or loss there only.
 * Every storage database survives a version upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsHelperTest {

    @Test
    public void recordsAWinADrawAndALossForALevel() {
        StatisticsHelper helper = new StatisticsHelper(RuntimeEnvironment.getApplication());

        // {games, wins} after each result
        assertArrayEquals(new int[]{1, 1}, helper.recordResult(2, 1));
        // A draw (0) adds a game but no win.
        assertArrayEquals(new int[]{2, 1}, helper.recordResult(2, 0));
        // A loss (-1) adds a game but no win.
        assertArrayEquals(new int[]{3, 1}, helper.recordResult(2, -1));

        // The columns are games, wins, draws and losses; 3 = 1 + 1 + 1 shows that each result went
        // into exactly one column.
        assertArrayEquals(new int[]{3, 1, 1, 1}, row(helper, "Medium"));
        // The other levels' rows already exist, since row finds one each, and they stay at zero.
        assertArrayEquals(new int[]{0, 0, 0, 0}, row(helper, "Easy"));
        assertArrayEquals(new int[]{0, 0, 0, 0}, row(helper, "Hard"));
    }

    @Test
    public void anUpgradeWipesEachDatabaseAndOpensIt() {
        Context context = RuntimeEnvironment.getApplication();
        StatisticsHelper statistics = new StatisticsHelper(context);
        statistics.recordResult(1, 1);
        // Three rows remain, one per level, so both the recorded win and the inserted row are
        // gone.
        upgrade(statistics, statistics.statisticsTableName, "Level", 3);
        assertArrayEquals(new int[]{0, 0, 0, 0}, row(statistics, "Easy"));
        EasyGameDatabase easy = new EasyGameDatabase(context);
        upgrade(easy, easy.initialStateTable, "InitialGameState", 0);
        GameStateStore medium = new GameStateStore(context);
        upgrade(medium, medium.gameStateTableName, "InitialGameState", 0);
        HardGameDatabase hard = new HardGameDatabase(context);
        upgrade(hard, hard.initialStateTable, "InitialGameState", 0);
    }

    // Stores a row, marks the file as an older version than the helper's 1 (0 would mean a new
    // file), then opens it again so the helper runs onUpgrade.
    private static void upgrade(SQLiteOpenHelper helper, String table, String column, int rowsAfter) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, new byte[1]);
        db.insert(table, null, values);
        db.setVersion(-1);
        // Closing makes the next getWritableDatabase reopen the file and compare its version with
        // the helper's.
        helper.close();

        db = helper.getWritableDatabase();
        // Version 1 shows that onUpgrade ran and the new version was written.
        assertEquals(1, db.getVersion());
        assertEquals(rowsAfter, DatabaseUtils.queryNumEntries(db, table));
        helper.close();
    }

    private static int[] row(StatisticsHelper helper, String level) {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT NumberOfGames, NumberOfWins, NumberOfDraws,"
                + " NumberOfLosses FROM " + helper.statisticsTableName + " WHERE Level = ?", new String[]{level});
        // A level with a duplicate row or no row fails here.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        int[] counts = {cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3)};
        cursor.close();
        return counts;
    }
}
