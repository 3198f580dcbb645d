/*
 * Keeps one row of counts per difficulty level (Easy, Medium, Hard) in a SQLite table, created and
 * seeded in onCreate. recordResult maps difficulty 1, 2 or 3 to a level name, reads that row, adds
 * one game plus a win, draw or loss for result 1, 0 or -1, writes the row back and returns the new
 * game and win counts. An upgrade drops and rebuilds the table, and the next onOpen compacts the
 * file.
 */
package hearts.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// This database is used to store the win/loss statistics for Hearts games played.
public class StatisticsHelper extends SQLiteOpenHelper {

	public String statisticsTableName = "HeartsGamesResultsStatisticsTable";
	// Set by onUpgrade, whose transaction SQLite refuses a VACUUM in; onOpen runs it after the commit.
	private boolean vacuumPending;
	
	public StatisticsHelper(Context context) {
		super(context, "HeartsGamesResultsStatisticsDatabase", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder statement = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		statement.append(statisticsTableName);
		statement.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		statement.append("Level").append(" TEXT, ");
		statement.append("NumberOfGames").append(" INTEGER, ");
		statement.append("NumberOfWins").append(" INTEGER, ");
		statement.append("NumberOfDraws").append(" INTEGER, ");
		statement.append("NumberOfLosses").append(" INTEGER)");
		db.execSQL(statement.toString());
		
		// These rows exist from creation on, so recordResult only ever updates a level's row and
		// never has to insert one.
		insertLevelRow(db, "Easy");
		insertLevelRow(db, "Medium");
		insertLevelRow(db, "Hard");
	}
	
	// Inserts a database row for the specified difficulty level.
	public final void insertLevelRow(SQLiteDatabase db, String level) {	
		ContentValues values = new ContentValues();
		values.put("Level", level);
		values.put("NumberOfGames", 0);
		values.put("NumberOfWins", 0);
		values.put("NumberOfDraws", 0);
		values.put("NumberOfLosses", 0);
		db.insert(statisticsTableName, null, values);
	}
	
	// Records the result of a completed Hearts game.
	public int[] recordResult(int difficulty, int result) {
		SQLiteDatabase db = getWritableDatabase();
		String level = null;
		switch (difficulty) {
		case 1:
			level = "Easy";
			break;
		case 2:
			level = "Medium";
			break;
		case 3:
			level = "Hard";
		}
		
		// Retrieve and update the difficulty level statistics.
		StringBuilder statement = new StringBuilder("SELECT * FROM ");
		statement.append(statisticsTableName);
		statement.append(" WHERE ").append("Level").append(" = " + "'" + level + "'");
		
		Cursor cursor = db.rawQuery(statement.toString(), null);
		cursor.moveToFirst();
		// Every call counts a game, even when result is not 1, 0 or -1; such a result changes none
		// of the other three counts.
		int numberOfGames = cursor.getInt(cursor.getColumnIndex("NumberOfGames")) + 1;
		int numberOfWins = cursor.getInt(cursor.getColumnIndex("NumberOfWins"));
		if (result == 1) {
			// Player won
			numberOfWins++;
		}
		int numberOfDraws = cursor.getInt(cursor.getColumnIndex("NumberOfDraws"));
		if (result == 0) {
			// Player and computer tied
			numberOfDraws++;
		}
		int numberOfLosses = cursor.getInt(cursor.getColumnIndex("NumberOfLosses"));
		if (result == -1) {
			// Player lost
			numberOfLosses++;
		}
		cursor.close();
		
		// Holds the counts after this call's increment: a Medium row at 4 games and 2 wins with
		// result 1 returns {5, 3}.
		int[] updatedStats = {numberOfGames, numberOfWins};
		
		ContentValues values = new ContentValues();
		values.put("Level", level);
		values.put("NumberOfGames", numberOfGames);
		values.put("NumberOfWins", numberOfWins);
		values.put("NumberOfDraws", numberOfDraws);
		values.put("NumberOfLosses", numberOfLosses);
		
		// All five columns are written back, so the draw and loss counts read above are kept even
		// when unchanged.
		db.update(statisticsTableName, values, "Level = " + "'" + level + "'", null);
		
		db.close();
		
		return updatedStats;
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + statisticsTableName);
		vacuumPending = true;
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// The flag is cleared after the check, so later opens skip the VACUUM until another
		// upgrade sets it.
		if (vacuumPending) db.execSQL("VACUUM");
		vacuumPending = false;
	}

}
