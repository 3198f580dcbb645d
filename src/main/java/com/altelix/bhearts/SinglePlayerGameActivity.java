/*
 * Runs a single-player game screen. onCreate picks a layout for the screen's proportions and
 * builds a GameController with the difficulty from the launching intent, or 3 when the extra is
 * absent. The back key first closes an open round dialog on the GL thread and otherwise exits only
 * on a second press within two seconds. onPause and onResume pass the activity lifecycle on to the
 * game's GL surface.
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

import app.carousel.update.CloseRoundDialogTask;
import app.carousel.update.GameController;
import app.carousel.update.GameView;

public class SinglePlayerGameActivity extends AppCompatActivity {
    public GameController game;
    public Handler handler;
    public boolean exitPending = false;
    @Override
    public void onBackPressed() {
        // An open round dialog is closed first
        GameView view = game.view;
        // Clearing confirmMode and disabling input before queueing the task means a quick second
        // press goes to the exit logic instead of queueing the task again.
        if (view.touchHandler.confirmMode) {
            view.setInputEnabled(false);
            view.touchHandler.confirmMode = false;
            view.glView.queueEvent(new CloseRoundDialogTask(view));
            return;
        }
        // A second press within two seconds exits
        if (exitPending) {
            ExitHelper.exit();
        } else {
            exitPending = true;
            Toast.makeText(this, "Click BACK again to exit!", Toast.LENGTH_SHORT).show();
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
            // For a 720 by 800 screen, 800 is below 1.3 × 720 = 936, so the frame width becomes
            // (int)(800 / 1.3) = 615.
            w = (int) ((float) h / 1.3F);
            FrameLayout gameFrame = (FrameLayout) findViewById(R.id.gameFrameLayout);
            gameFrame.getLayoutParams().width = w;
        }
        app.setWindowSize(new int[]{w,h});
        handler = new Handler();
        Intent intent = getIntent();
        int difficultyLevel = intent.getIntExtra("difficultyLevel",3);
        game = new GameController(this, difficultyLevel);
    }

    @Override
    public void onPause() {
        // Unlike the multiplayer screen, no running flag is cleared here; only the surface is
        // paused.
        GLSurfaceView surfaceView = game.view.glView;
        if (surfaceView != null) {
            surfaceView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        GLSurfaceView surfaceView = game.view.glView;
        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

}
