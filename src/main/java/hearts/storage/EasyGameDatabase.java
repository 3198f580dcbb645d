/*
 * Saves one Hearts hand in SQLite as a serialized start state plus an ordered log of moves, and
 * rebuilds the game by loading that state into HeartsGame and replaying the log. Call
 * saveInitialState first for each hand: it empties both tables and stores the single start row,
 * and saveMove then appends one row per pass or play. restoreGame and undoLastMove both read the
 * start row and then walk the log; undo first deletes the human's last move and every row after
 * it. An exception inside these operations wipes the saved game through reset, and humanMoved
 * lives only in memory and is rebuilt during replay.
 */
package hearts.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cards.hearts.ai.HeartsGame;
import app.carousel.update.GameController;
import app.carousel.update.GameView;
import app.util.BufferUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class EasyGameDatabase extends GameDatabase {
	public String initialStateTable = "HeartsInitialGameStateOfHandTableEasy";
	public String movesTable = "HeartsMovesTableEasy";
	/**
	 * Becomes true once a row for player 0 is saved or replayed; reset, saveInitialState and the
	 * start of undoLastMove clear it.
	 */
	public boolean humanMoved;

	public EasyGameDatabase(Context context) {
		super(context, "HeartsGameStateDatabaseEasy");
		humanMoved = false;
	}

    @Override
    public boolean hasSavedGame() {
		SQLiteDatabase db = getReadableDatabase();
		// Only the start-state table is counted, so a hand with no moves logged yet still counts
		// as a saved game.
		int count = (int) DatabaseUtils.queryNumEntries(db, initialStateTable);
		db.close();

		return count != 0;
	}

    @Override
    public boolean hasHumanMoved() {
		return humanMoved;
	}

    @Override
    public void reset() {
		humanMoved = false;
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(BufferUtil.builderOf("DROP TABLE IF EXISTS ").append(initialStateTable).toString());
		db.execSQL("DROP TABLE IF EXISTS " + movesTable);
		db.execSQL("VACUUM");
		// onCreate recreates the dropped tables empty, so later inserts and queries still find
		// them.
		onCreate(db);
	}

    @Override
    public void saveInitialState(SavedGameState state) {
		try {
    		humanMoved = false;
    		SQLiteDatabase db = getWritableDatabase();
    		// Dropping and recreating both tables leaves exactly one start row and an empty move
    		// log for the new hand.
    		db.execSQL("DROP TABLE IF EXISTS " + initialStateTable);
    		db.execSQL("DROP TABLE IF EXISTS " + movesTable);
    		onCreate(db);
    		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    		// Uses Java serialization, so a state that cannot be serialized throws here and the
    		// catch block resets the database.
    		ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
    		objectOut.writeObject(state);
    		ContentValues values = new ContentValues();
    		values.put("InitialGameState", byteOut.toByteArray());
    		db.insert(initialStateTable, null, values);
    		db.close();
    	} catch (Exception ignored) { reset(); }
    }

    @Override
    public void saveMove(int playerNumberToMove, int moveType, long move) {
    	try {
    		SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("PlayerNumberToMove", playerNumberToMove);
            values.put("MoveType", moveType);
            values.put("Move", move);
            db.insert(movesTable, null, values);

            // Only player 0's moves set the flag that hasHumanMoved reports.
            if (playerNumberToMove == 0) humanMoved = true;
            db.close();
    	} catch (Exception ignored) { reset(); }
    }

    @Override
    public void restoreGame(GameController controller, GameView gameView) {
    	try {
    		SQLiteDatabase db = getWritableDatabase();
        	Cursor cursor = db.rawQuery("SELECT * FROM " + initialStateTable, null);
        	cursor.moveToFirst();
        	// Only the first start row is read; getBlob(1) is InitialGameState because onCreate
        	// puts _id at column 0.
        	ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
        	SavedGameState state = (SavedGameState) objectIn.readObject();
        	cursor.close();
        	// The start of the hand is loaded into the controller and the static HeartsGame fields
        	// before replay, so each logged move applies to the initial hands.
        	controller.autoFinish = false;
        	controller.passDirection = state.phase;
        	HeartsGame.hands = HeartsGame.decodeHands(state.layout);
        	HeartsGame.handCounts = state.scores;
        	HeartsGame.totalScores = state.points;
        	HeartsGame.findStarter();
        	// Phase 3 starts in touch mode 1 at once; other phases stay in mode 0 until player 3's
        	// pass row is replayed or a card row is played.
        	if (state.phase != 3) {
        		gameView.touchHandler.mode = 0;
        	} else {
        		gameView.touchHandler.mode = 1;
        	}
    		cursor = db.rawQuery("SELECT * FROM " + movesTable, null);
    		cursor.moveToFirst();
    		// Passes are gathered per player and handed to passCards together only when player 3's
    		// pass arrives, so that row must follow the other three passes.
    		HeartsGame.Card[][] cardsPassed = new HeartsGame.Card[4][];
    		// replay the stored moves
            while (!cursor.isAfterLast()) {
            	int playerNumber = cursor.getInt(1);
            	if (playerNumber == 0) humanMoved = true;

            	int moveType = cursor.getInt(2);
            	// Type 1 rows hold a pass decoded from a long; any other type is one card, read as
            	// an int and played with currentPlayer set to the stored player.
            	if (moveType == 1) {
            		cardsPassed[playerNumber] = HeartsGame.decodePass(cursor.getLong(3));
            		if (playerNumber == 3) {
                		HeartsGame.passCards(cardsPassed, state.phase);
            			gameView.touchHandler.mode = 1;
            		}
            	} else {
        			gameView.touchHandler.mode = 1;
        			HeartsGame.currentPlayer = playerNumber;
        			HeartsGame.play(HeartsGame.decodeCard(cursor.getInt(3)));
            	}

                cursor.moveToNext();
            }
        	cursor.close();
    		db.close();
    	} catch (Exception ignored) { reset(); }
	}

    /**
     * Undo rebuilds the hand from the stored start and a trimmed log instead of reversing moves
     * one at a time.
     */
    @Override
    public void undoLastMove(GameController controller, GameView gameView) {
    	Cursor cursor = null;
    	try {
    		humanMoved = false;
    		SQLiteDatabase db = getWritableDatabase();
        	cursor = db.rawQuery("SELECT * FROM " + initialStateTable, null);
        	cursor.moveToFirst();
        	ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
        	SavedGameState state = (SavedGameState) objectIn.readObject();
        	cursor.close();

        	// Unlike restoreGame, this clears HeartsGame's trick state before the start hands are
        	// reloaded.
        	HeartsGame.resetTrickState();

        	controller.autoFinish = false;
        	controller.passDirection = state.phase;
        	HeartsGame.hands = HeartsGame.decodeHands(state.layout);
        	HeartsGame.handCounts = state.scores;
        	HeartsGame.totalScores = state.points;
        	HeartsGame.findStarter();
        	if (state.phase != 3) {
        		gameView.touchHandler.mode = 0;
        	} else {
        		gameView.touchHandler.mode = 1;
        	}

        	int undoIndex;
	        cursor = db.rawQuery("SELECT * FROM " + movesTable, null);

		    // Example: rows _id 1 to 6 by players 0, 1, 2, 3, 0, 1 end on player 1, so the walk
		    // back stops at _id 5 and rows 5 and 6 are deleted. If the last row is player 0's,
		    // only that row goes; if no row is player 0's, undoIndex ends at the first _id and the
		    // whole log is cleared. On an empty log the cursor has no row to read, so getInt
		    // throws into the catch.
		    cursor.moveToLast();
		    undoIndex = cursor.getInt(0);
		    // find the human player's last move; it and all later moves are removed
		    if (cursor.getInt(1) != 0) {
	            while (cursor.moveToPrevious())	{
		            undoIndex = cursor.getInt(0);
		            if (cursor.getInt(1) == 0) break;
	            }
		    }

	    	db.execSQL("DELETE FROM " + movesTable + " WHERE _id" + " >= " + undoIndex);
	    	cursor.close();

    		cursor = db.rawQuery("SELECT * FROM " + movesTable, null);
    		cursor.moveToFirst();
    		HeartsGame.Card[][] cardsPassed = new HeartsGame.Card[4][];
    		// replay the remaining moves
            while (!cursor.isAfterLast()) {
            	int playerNumber = cursor.getInt(1);
            	if (playerNumber == 0) humanMoved = true;

            	int moveType = cursor.getInt(2);
            	if (moveType == 1) {
            		cardsPassed[playerNumber] = HeartsGame.decodePass(cursor.getLong(3));
            		if (playerNumber == 3) {
                		HeartsGame.passCards(cardsPassed, state.phase);
            			gameView.touchHandler.mode = 1;
            		}
            	} else {
        			gameView.touchHandler.mode = 1;
        			HeartsGame.currentPlayer = playerNumber;
        			HeartsGame.play(HeartsGame.decodeCard(cursor.getInt(3)));
            	}

                cursor.moveToNext();
            }
        	cursor.close();
    		db.close();
    	} catch (Exception ignored) { if (cursor != null) cursor.close(); reset(); }
	}

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// The column order set here fixes the indexes the readers use: 0 _id and 1
    	// InitialGameState, then 0 to 3 for _id, PlayerNumberToMove, MoveType and Move.
    	String query = BufferUtil.builderOf("CREATE TABLE IF NOT EXISTS ").append(initialStateTable).append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
    			.append("InitialGameState").append(" BLOB)").toString();
    	db.execSQL(query);

    	query = BufferUtil.builderOf("CREATE TABLE IF NOT EXISTS ").append(movesTable).append(" (").append(BaseColumns._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
    			.append("PlayerNumberToMove").append(" INTEGER, ").append("MoveType").append(" INTEGER, ").append("Move").append(" INTEGER)").toString();
    	db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// An upgrade discards any saved game and leaves both tables empty.
    	db.execSQL(BufferUtil.builderOf("DROP TABLE IF EXISTS ").append(initialStateTable).toString());
		db.execSQL("DROP TABLE IF EXISTS " + movesTable);
		vacuumPending = true;
    	onCreate(db);
    }

}
