/*
 * Runs one networked game screen, either as the group owner running a GameManager or as a joining
 * client running a GameController. The choice is made once in onCreate from an intent extra. Only
 * one of hostGame and joinGame is ever built, and every lifecycle and back-press method branches
 * on isGroupOwner, so each touches only the one that exists. onPause and onResume pause and resume
 * the GL surface and keep the view's running flag in step with it. The back key first closes an
 * open round dialog and otherwise needs a double press to exit, and onDestroy closes the shared
 * connections and stops their looper threads.
 */
package com.altelix.bhearts;

import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.bluetooth.game.ConnectionHolder;
import app.game.algorithm.ContinueTask;
import app.game.algorithm.GameController;
import app.game.algorithm.GameManager;
import app.game.algorithm.GameScreen;
import app.game.algorithm.NextRoundTask;
import app.game.algorithm.TableView;

import java.util.List;

public class MultiplayerGameActivity extends AppCompatActivity {
    public GameManager hostGame;
    public GameController joinGame;
    /**
     * Read once in onCreate; false, the default when the extra is absent, selects the client side.
     */
    public boolean isGroupOwner;
    /**
     * Created on the UI thread in onCreate, so the reset posted by onBackPressed runs on the same
     * thread that reads exitPending.
     */
    public Handler handler;
    public boolean exitPending = false;
    @Override
    public void onBackPressed() {
        // An open round dialog is closed first
        if (isGroupOwner) {
            GameScreen view = hostGame.view;
            if (view.touchListener.dialogPending) {
                // Input is disabled and the flag cleared on the UI thread before the task is
                // queued, so a quick second press falls through to the exit logic instead of
                // queueing the task again.
                view.setInputEnabled(false);
                view.touchListener.dialogPending = false;
                // The dialog closes on the GL thread through queueEvent, and the next round is
                // dealt. The return makes this back press only close the dialog.
                view.glView.queueEvent(new NextRoundTask(view));
                return;
            }
        } else {
            // The client side does the same with its own continue flag and ContinueTask on its own
            // surface.
            TableView game = joinGame.table;
            if (game.touchController.continuePending) {
                game.setInputEnabled(false);
                game.touchController.continuePending = false;
                game.surfaceView.queueEvent(new ContinueTask(game));
                return;
            }
        }
        // A second press within two seconds exits
        if (exitPending) {
            ExitHelper.exit();
        } else {
            exitPending = true;
            Toast.makeText(this, "Click BACK again to exit!", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms; a press after that starts the two-press cycle again
            // with a new toast.
            handler.postDelayed(new Runnable() { @Override public void run(){exitPending = false;} }, 2000L);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ThisApp app = (ThisApp)getApplicationContext();
        final int[] screenSize = app.screenSize;
        int w = screenSize[0];
        int h = screenSize[1];
        // Screens too short for the table get a narrowed game frame
        if (h >= 1.3F * w) {
            setContentView(R.layout.activity_game);
        } else {
            setContentView(R.layout.activity_game2);
            // For a 1080 by 1200 screen, 1200 is below 1.3 × 1080 = 1404, so the frame is narrowed
            // to (int)(1200 / 1.3) = 923 pixels.
            w = (int) ((float) h / 1.3F);
            FrameLayout gameFrame = (FrameLayout) findViewById(R.id.gameFrameLayout);
            gameFrame.getLayoutParams().width = w;
        }
        // The app records the possibly narrowed width, so later readers see the frame's size
        // rather than the screen's.
        app.setWindowSize(new int[]{w,h});
        handler = new Handler();
        Intent intent = getIntent();
        isGroupOwner = intent.getBooleanExtra("isThisTheGroupOwner", false);
        if (isGroupOwner) {
            hostGame = new GameManager(this);
        } else {
            joinGame = new GameController(this);
        }
    }

    @Override
    public void onDestroy() {
        if (isGroupOwner) {
            // connected is cleared first, then the connections are torn down under
            // connectionsLock, so no other block synchronized on that lock sees a half-closed
            // list.
            hostGame.connected = false;
            ThisApp app = (ThisApp)hostGame.activity.getApplicationContext();
            List<ConnectionHolder> connections = app.connections;
            synchronized (app.connectionsLock) {
                // Each pass takes the last entry and removes it, so the loop ends once the list is
                // empty; each close sits in its own try so one failure does not leave the rest
                // open.
                while (!connections.isEmpty()) {
                    ConnectionHolder connection = connections.get(connections.size() - 1);
                    if (connection.outputStream != null) { try { connection.outputStream.close(); } catch (Exception ignored) { } }
                    if (connection.inputStream != null) { try { connection.inputStream.close(); } catch (Exception ignored) { } }
                    if (connection.socket != null) { try { connection.socket.close(); } catch (Exception ignored) { } }
                    // Quitting stops the message loops behind the reader and writer handlers; quit
                    // discards messages not yet handled.
                    if (connection.readerHandler != null) { try { connection.readerHandler.getLooper().quit(); } catch (Exception ignored) { } }
                    if (connection.writerHandler != null) { try { connection.writerHandler.getLooper().quit(); } catch (Exception ignored) { } }
                    connections.remove(connection);
                }
            }
            // The game's own looper is stopped last, after all its connections are gone.
            hostGame.handler.getLooper().quit();
        } else {
            // The client has a single connection, closed the same way under the same lock, and it
            // is not removed from any list here.
            joinGame.enabled = false;
            synchronized (((ThisApp)joinGame.activity.getApplicationContext()).connectionsLock) {
                if (joinGame.connection.outputStream != null) { try { joinGame.connection.outputStream.close(); } catch (Exception ignored) {} }
                if (joinGame.connection.inputStream != null) { try { joinGame.connection.inputStream.close(); } catch (Exception ignored) {} }
                if (joinGame.connection.socket != null) { try { joinGame.connection.socket.close(); } catch (Exception ignored) {} }
                if (joinGame.connection.readerHandler != null) { try { joinGame.connection.readerHandler.getLooper().quit(); } catch (Exception ignored) {} }
                if (joinGame.connection.writerHandler != null) { try { joinGame.connection.writerHandler.getLooper().quit(); } catch (Exception ignored) {} }
            }
            joinGame.handler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (isGroupOwner) {
            GameScreen view = hostGame.view;
            // running is cleared before the surface pauses. onResume sets it only after the
            // surface resumes, so it is never true while the surface is paused.
            view.running = false;
            GLSurfaceView surfaceView = view.glView;
            if (surfaceView != null) {
                surfaceView.onPause();
            }
        } else {
            TableView game = joinGame.table;
            game.running = false;
            GLSurfaceView surfaceView = game.surfaceView;
            if (surfaceView != null) {
                surfaceView.onPause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isGroupOwner) {
            GameScreen view = hostGame.view;
            GLSurfaceView surfaceView = view.glView;
            if (surfaceView != null) {
                surfaceView.onResume();
            }
            view.running = true;
        } else {
            TableView game = joinGame.table;
            GLSurfaceView surfaceView = game.surfaceView;
            if (surfaceView != null) {
                surfaceView.onResume();
            }
            game.running = true;
        }
    }

}
