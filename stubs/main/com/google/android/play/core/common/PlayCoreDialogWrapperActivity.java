// Stand-in for Play Core's review dialog host (com.google.android.play.core.common.PlayCoreDialogWrapperActivity):
// there is no store review screen to show, so it closes at once.
package com.google.android.play.core.common;

import android.app.Activity;
import android.os.Bundle;

public class PlayCoreDialogWrapperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
