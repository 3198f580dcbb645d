/*
 * Base SQLite helper for the saved-game stores, opened at schema version 1 under a file name each
 * subclass passes in. Its game operations only throw, and subclasses supply the tables and the
 * logic.
 */
package hearts.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.carousel.update.GameController;
import app.carousel.update.GameView;

public class GameDatabase extends SQLiteOpenHelper {

// Set by a subclass's onUpgrade, whose transaction SQLite refuses a VACUUM in; onOpen runs it after
// the commit.
boolean vacuumPending;

public GameDatabase(Context context, String dbName) {
	super(context, dbName, null, 1);
}

/**
 * throw null raises a NullPointerException, so each of these seven operations has to be overridden
 * before use.
 */
public boolean hasSavedGame() {
	throw null;
}

public boolean hasHumanMoved() {
	throw null;
}

public void reset() {
	throw null;
}

public void saveInitialState(SavedGameState state) {
	throw null;
}

public void saveMove(int playerNumber, int moveType, long move) {
	throw null;
}

public void restoreGame(GameController controller, GameView view) {
	throw null;
}

public void undoLastMove(GameController controller, GameView view) {
	throw null;
}

@Override
public void onCreate(SQLiteDatabase db) { }

@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

@Override
public void onOpen(SQLiteDatabase db) {
	if (vacuumPending) db.execSQL("VACUUM");
	// Cleared after it runs, so one upgrade leads to one VACUUM.
	vacuumPending = false;
}

}
