/*
 * Application subclass holding process-wide values that activities reach through
 * getApplicationContext: screen and window size pairs, connection holders and two lock objects.
 * setWindowSize copies two values instead of sharing the caller's array.
 */
package com.altelix.bhearts;

import android.app.Application;

import app.bluetooth.game.ConnectionHolder;

import java.util.List;

public class ThisApp extends Application
{
    public int[] screenSize = new int[2];
    public int[] windowSize = new int[2];

    public final Object groupConnectionLock = new Object();
    public ConnectionHolder groupConnection;
    public List<ConnectionHolder> connections;

    public final Object connectionsLock = new Object();

    public void setWindowSize(int [] size){
        windowSize[0] = size[0];
        windowSize[1] = size[1];
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
