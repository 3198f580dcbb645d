package hearts.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import cards.hearts.ai.HeartsGame;
import cards.hearts.ai.HeartsGame.Card;
import app.carousel.update.GameController;
import app.carousel.update.GameView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// This database is used to store the current game state of an in-progress game of Hearts.
public class GameStateStore extends GameDatabase {

	public String gameStateTableName = "HeartsInitialGameStateOfHandTableMedium";
	public String moveTableName = "HeartsMovesTableMedium";
	public boolean humanMoved = false;
	
	public GameStateStore(Context context) {
		super(context, "HeartsGameStateDatabaseMedium");
	}
	
	// Returns if there is a saved game state.
	@Override
	public boolean hasSavedGame() {
		SQLiteDatabase db = getReadableDatabase();
		// Counts rows in the state table. saveInitialState drops both tables before inserting, so
		// the count is 0 or 1.
		int numberOfEntries = (int) DatabaseUtils.queryNumEntries(db, gameStateTableName);
		db.close();
		return numberOfEntries == 0 ? false : true;
	}
	
	// Returns if the human player has made a move in the current game.
	@Override
	public boolean hasHumanMoved() {
		return humanMoved;
	}

	// Deletes any saved game state.
	@Override
	public void reset() {
		humanMoved = false;
		SQLiteDatabase db = getWritableDatabase();
		// Delete database tables and create new, empty ones.
		db.execSQL("DROP TABLE IF EXISTS " + gameStateTableName);
		db.execSQL("DROP TABLE IF EXISTS " + moveTableName);
		// VACUUM returns the space freed by the dropped tables to the file system.
		db.execSQL("VACUUM");
		onCreate(db);
	}
	
	// Saves an initial state to the game state database.
	@Override
	public void saveInitialState(SavedGameState state) {
		try {
			humanMoved = false;
			SQLiteDatabase db = getWritableDatabase();
			// Moves are replayed against the initial state, so old moves are dropped along with
			// the old state they belong to.
			db.execSQL("DROP TABLE IF EXISTS " + gameStateTableName);
			db.execSQL("DROP TABLE IF EXISTS " + moveTableName);
			onCreate(db);
			
			// Convert the game state object into a byte array.
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    ObjectOutputStream oos = new ObjectOutputStream(baos);
		    oos.writeObject(state);
		    byte[] bytes = baos.toByteArray();
		    
		    ContentValues values = new ContentValues();
			// Store the byte array in the database
			values.put("InitialGameState", bytes);
			db.insert(gameStateTableName, null, values);
			db.close();
		}
		catch (Exception exc) {
			// Reset the database if errors occurred.
			reset();
		}
	}
	
	// Saves a move to the game state database.
	@Override
	public void saveMove(int player, int moveType, long move) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("PlayerNumberToMove", player);
			values.put("MoveType", moveType);
			values.put("Move", move);
			db.insert(moveTableName, null, values);
			if (player == 0) {
				humanMoved = true;
			}
			db.close();
		}
		catch (Exception exc) {
			// Reset the database if errors occurred.
			reset();
		}
	}
	
	// Restores the game state from the database.
	@Override
	public void restoreGame(GameController controller, GameView view) {
		// Any failure while reading or replaying wipes all saved state through reset().
		try {
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT * FROM " + gameStateTableName, null);
			cursor.moveToFirst();
		    // Read the byte array in the column
		    byte[] bytes = cursor.getBlob(1);
		    
		    // Convert a byte array into the game state object.
		    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		    SavedGameState savedState = (SavedGameState) ois.readObject();
		    cursor.close();
		    
		    // Initialize the game state.
		    controller.autoFinish = false;
			controller.passDirection = savedState.phase;
			HeartsGame.hands = HeartsGame.decodeHands(savedState.layout);
			HeartsGame.handCounts = savedState.scores;
			HeartsGame.totalScores = savedState.points;
			HeartsGame.findStarter();
			// Phase 3 starts in mode 1 and other phases in mode 0. A completed pass or any play
			// below switches to mode 1.
			if (savedState.phase != 3) {
				view.touchHandler.mode = 0;
			}
			else {
				view.touchHandler.mode = 1;
			}
			
			// Replay the saved moves to restore the game state.
			cursor = db.rawQuery("SELECT * FROM " + moveTableName, null);
			cursor.moveToFirst();
			Card[][] cardsPassed = new Card[4][];
			// Move columns follow onCreate: 1 is the player, 2 the move type and 3 the encoded
			// move.
			while (cursor.isAfterLast() == false) {
				int player = cursor.getInt(1);
				if (player == 0) {
					humanMoved = true;
				}
				
				int moveType = cursor.getInt(2);
				// Type 1 is a pass. Passes are collected per player and applied together only when
				// player 3's pass arrives, so player 3's pass must be saved last.
				if (moveType == 1) {
					cardsPassed[player] = HeartsGame.decodePass(cursor.getLong(3));
					if (player == 3) {
						HeartsGame.passCards(cardsPassed, savedState.phase);
						view.touchHandler.mode = 1;
					}
				}
				else {
					view.touchHandler.mode = 1;
					HeartsGame.currentPlayer = player;
					HeartsGame.play(HeartsGame.decodeCard(cursor.getInt(3)));
				}
				
				cursor.moveToNext();
			}
			cursor.close();			
			db.close();
		}
		catch (Exception exc) {
			// Reset the database if errors occurred.
			reset();
		}
	}
	
	// Undo the human player's last move.
	@Override
	public void undoLastMove(GameController controller, GameView view) {
		Cursor cursor = null;
		try {
			// humanMoved is rebuilt below from the moves that survive the undo.
			humanMoved = false;
			SQLiteDatabase db = getWritableDatabase();
			cursor = db.rawQuery("SELECT * FROM " + gameStateTableName, null);
			cursor.moveToFirst();
		    // Read the byte array in the column
		    byte[] bytes = cursor.getBlob(1);
		    
		    // Convert a byte array into the game state object.
		    ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
		    SavedGameState savedState = (SavedGameState) ois.readObject();
		    cursor.close();
		    
		    // Initialize the game state.
		    HeartsGame.resetTrickState();
		    controller.autoFinish = false;
			controller.passDirection = savedState.phase;
			HeartsGame.hands = HeartsGame.decodeHands(savedState.layout);
			HeartsGame.handCounts = savedState.scores;
			HeartsGame.totalScores = savedState.points;
			HeartsGame.findStarter();
			if (savedState.phase != 3) {
				view.touchHandler.mode = 0;
			}
			else {
				view.touchHandler.mode = 1;
			}
			
			// Find the index of the most recent human move.
			cursor = db.rawQuery("SELECT * FROM " + moveTableName, null);
			// With no saved moves, reading the empty cursor throws, and the catch then resets all
			// saved state.
			cursor.moveToLast();
			int undoIndex = cursor.getInt(0);
			// Walks back from the newest row to the latest player 0 move. If there is none,
			// undoIndex ends at the oldest row and every move is deleted.
			if (cursor.getInt(1) != 0) {
				while (cursor.moveToPrevious()) {
					undoIndex = cursor.getInt(0);
					if (cursor.getInt(1) == 0) {
						break;
					}
				}
			}
			
			// Delete any moves made at or after the index found above.
			db.execSQL("DELETE FROM " + moveTableName + " WHERE _id >= " + undoIndex);
			cursor.close();
			
			// Replay the saved moves to restore the game state.
			cursor = db.rawQuery("SELECT * FROM " + moveTableName, null);
			cursor.moveToFirst();
			Card[][] cardsPassed = new Card[4][];
			while (cursor.isAfterLast() == false) {
				int player = cursor.getInt(1);
				if (player == 0) {
					humanMoved = true;
				}
				
				int moveType = cursor.getInt(2);
				if (moveType == 1) {
					cardsPassed[player] = HeartsGame.decodePass(cursor.getLong(3));
					if (player == 3) {
						HeartsGame.passCards(cardsPassed, savedState.phase);
						view.touchHandler.mode = 1;
					}
				}
				else {
					view.touchHandler.mode = 1;
					HeartsGame.currentPlayer = player;
					HeartsGame.play(HeartsGame.decodeCard(cursor.getInt(3)));
				}
				
				cursor.moveToNext();
			}
			cursor.close();			
			db.close();
		}
		catch (Exception exc) {
			// Reset the database if errors occurred.
			if (cursor != null) cursor.close();
			reset();
		}
	}
		
	/**
	 * Column order here fixes the indices read by getBlob(1) and getInt(1..3).
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder statement = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		statement.append(gameStateTableName);
		statement.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		statement.append("InitialGameState").append(" BLOB)");
		db.execSQL(statement.toString());

		statement = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		statement.append(moveTableName);
		statement.append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		statement.append("PlayerNumberToMove").append(" INTEGER, ");
		statement.append("MoveType").append(" INTEGER, ");
		statement.append("Move").append(" INTEGER)");
		db.execSQL(statement.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + gameStateTableName);
		db.execSQL("DROP TABLE IF EXISTS " + moveTableName);
		vacuumPending = true;
		onCreate(db);
	}
	
}
