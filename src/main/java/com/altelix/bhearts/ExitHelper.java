package com.altelix.bhearts;

import android.os.Process;

/**
 * Ends the app on the second Back press of a game screen. It takes no activity, and the menu is
 * still under the game in the back stack, so exiting ends the process.
 */
public final class ExitHelper {

    public static void exit() {
        Process.killProcess(Process.myPid());
    }
}
