/*
 * Robolectric tests drive the splash, the main menu and the screens it opens. Each screen's GL
 * view is drawn with ShadowGLSurfaceView.drawFrame, and the main looper is idled so renderer
 * positions are set and posted work runs. Taps are built at the renderers' button coordinates,
 * converted from view units to pixels. The tests check which activity starts next, its extras,
 * saved preferences and the statistics database.
 */
package com.altelix.bhearts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.graphics.gl.Colors;
import hearts.storage.StatisticsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import robolectric.gl.ShadowGLSurfaceView;

/** The splash, the main menu and the screens it opens, driven through their renderers and touch listeners. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
public class MenuScreensTest {
    private ThisApp app;

    /**
     * Each test starts with a measured 1080x1920 size; the splash test clears it to show the
     * splash fills it in.
     */
    @Before
    public void screenMeasured() {
        app = (ThisApp) RuntimeEnvironment.getApplication();
        app.screenSize[0] = 1080;
        app.screenSize[1] = 1920;
    }

    /**
     * Idling the main looper after the frame runs whatever the frame posted back before the caller
     * asserts.
     */
    private static void frame(GLSurfaceView view) {
        ShadowGLSurfaceView.drawFrame(view);
        shadowOf(getMainLooper()).idle();
    }

    /** A finger down and up at a point in view units (x -1..1, y -aspect..aspect), then one frame. */
    private static void tap(GLSurfaceView view, float aspect, float[] at) {
        // x runs from -1 at the left edge to 1 at the right edge, and y from aspect at the top to
        // -aspect at the bottom. For example, (0.5, aspect/2) lands at 0.75 of the width and 0.25
        // of the height.
        float px = (at[0] + 1) / 2 * view.getWidth();
        float py = (1 - at[1] / aspect) / 2 * view.getHeight();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp at the same point, so the listener sees a tap with
            // no movement.
            MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        frame(view);
    }

    private static String started(android.app.Activity activity) {
        // getNextStartedActivity consumes the intent, so a later call reports only activities
        // started after this one; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashRecordsTheScreenSizeAndOpensTheMenuAfterItsAnimation() throws InterruptedException {
        app.screenSize[0] = app.screenSize[1] = 0;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long start = System.currentTimeMillis();
        // Frames are drawn until the splash starts an activity or 5 seconds pass.
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() - start < 5000) {
            frame(splash.glView);
            Thread.sleep(20);
        }
        // Leaving before 2100 ms would mean the menu opened before the animation ran its length.
        assertTrue(System.currentTimeMillis() - start >= 2100);
        assertEquals(MainMenuActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
        assertArrayEquals(new int[] {splash.glView.getWidth(), splash.glView.getHeight()}, app.screenSize);
    }

    @Test
    public void menuButtonsOpenTheirScreensAndLockUntilTheMenuIsBack() {
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        frame(menu.glView);
        MainMenuActivity.GameRenderer r = menu.renderer;
        // After each button opens its screen, tapping the single-player button opens nothing until
        // pause and resume bring the menu back.
        float[][] buttons = {r.singleButtonPos, r.multiButtonPos, r.menuButtonPos};
        Class<?>[] screens = {HeartsGameActivity.class, NameSettingsActivity.class, AdsPrivacySettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(menu.glView, r.aspectRatio, buttons[i]);
            assertEquals(screens[i].getName(), started(menu));
            tap(menu.glView, r.aspectRatio, buttons[0]);
            assertNull(started(menu));
            controller.pause().resume();
        }
        assertFalse(menu.isFinishing());
    }

    @Test
    public void consentUpdateIsAnsweredWithoutAForm() {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // No dialog may appear once the consent update is handled.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void levelArrowsStopAtEasyAndHardAndStartSavesAndPassesTheLevel() {
        HeartsGameActivity settings = Robolectric.buildActivity(HeartsGameActivity.class).setup().get();
        frame(settings.surfaceView);
        HeartsGameActivity.GameRenderer r = settings.renderer;
        // The level starts at 3. Right stays at 3, left goes to 2 then 1, another left stays at 1,
        // and right returns to 2. The level is saved, so a new settings screen reads 2.
        assertEquals(3, r.difficulty);
        float[][] taps = {r.rightArrowPos, r.leftArrowPos, r.leftArrowPos, r.leftArrowPos, r.rightArrowPos};
        int[] levels = {3, 2, 1, 1, 2};
        for (int i = 0; i < taps.length; i++) {
            tap(settings.surfaceView, r.aspectRatio, taps[i]);
            assertEquals(levels[i], r.difficulty);
        }
        tap(settings.surfaceView, r.aspectRatio, r.startPos);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(SinglePlayerGameActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("difficultyLevel", 0));
        assertTrue(settings.isFinishing());
        assertEquals(2, Robolectric.buildActivity(HeartsGameActivity.class).setup().get().renderer.difficulty);
    }

    @Test
    public void statisticsButtonOpensStatisticsOverTheSettings() {
        HeartsGameActivity settings = Robolectric.buildActivity(HeartsGameActivity.class).setup().get();
        frame(settings.surfaceView);
        tap(settings.surfaceView, settings.renderer.aspectRatio, settings.renderer.statisticsPos);
        // Statistics open as GameActivity on top, and the settings screen is not finished.
        assertEquals(GameActivity.class.getName(), started(settings));
        assertFalse(settings.isFinishing());
    }

    @Test
    public void statisticsShowEachLevelAndResetOnlyAfterOk() {
        StatisticsHelper helper = new StatisticsHelper(app);
        // recordResult(level, result) adds two 1 results and one -1 at level 1 and one 0 at level
        // 3. easyStats reads counts of 1, 0 and -1, then the total, then 2 of 3 as a rounded
        // percent, 67.
        helper.recordResult(1, 1);
        helper.recordResult(1, -1);
        helper.recordResult(1, 1);
        helper.recordResult(3, 0);
        GameActivity stats = Robolectric.buildActivity(GameActivity.class).setup().get();
        frame(stats.glSurfaceView);
        GameActivity.GameRenderer r = stats.renderer;
        assertArrayEquals(new int[] {2, 0, 1, 3, 67}, r.easyStats);
        assertArrayEquals(new int[] {0, 0, 0, 0, 0}, r.mediumStats);
        assertArrayEquals(new int[] {0, 1, 0, 1, 0}, r.hardStats);

        tap(stats.glSurfaceView, r.aspectRatio, r.resetButtonPosition);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel leaves all 4 games in the table and the shown totals unchanged.
        dialog.findViewById(R.id.cancelButton).performClick();
        frame(stats.glSurfaceView);
        assertEquals(4, gamesStored(helper));
        assertEquals(3, r.easyStats[3]);

        tap(stats.glSurfaceView, r.aspectRatio, r.resetButtonPosition);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Reset Statistics", ((TextView) dialog.findViewById(R.id.titleTextView)).getText().toString());
        // OK empties the table and the shown stats, and the reset button takes the translucent
        // tint.
        dialog.findViewById(R.id.OKButton).performClick();
        frame(stats.glSurfaceView);
        assertEquals(0, gamesStored(helper));
        assertArrayEquals(new int[] {0, 0, 0, 0, 0}, r.easyStats);
        assertSame(Colors.translucentWhite, r.tint);

        // With nothing left to reset the button is inert.
        tap(stats.glSurfaceView, r.aspectRatio, r.resetButtonPosition);
        // No new dialog was built, so the latest one is still the closed OK dialog.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(dialog.isShowing());
    }

    private static long gamesStored(StatisticsHelper helper) {
        // Adds NumberOfGames across every level's row.
        return DatabaseUtils.longForQuery(helper.getReadableDatabase(),
                "SELECT SUM(NumberOfGames) FROM " + helper.statisticsTableName, null);
    }

    @Test
    public void nicknameOkIsInertWhileBlankThenSavesTheTrimmedNameAndOpensBluetooth() {
        NameSettingsActivity nickname = Robolectric.buildActivity(NameSettingsActivity.class).setup().get();
        frame(nickname.glView);
        NameSettingsActivity.SettingsRenderer r = nickname.renderer;
        assertSame(Colors.translucentWhite, r.buttonTint);
        nickname.nameEditText.setText("   ");
        // A name of spaces only leaves OK inert.
        tap(nickname.glView, r.aspectRatio, r.buttonPosition);
        assertNull(started(nickname));

        nickname.nameEditText.setText("  Bob ");
        // The tint updates as soon as the text changes, without a frame or tap. The saved and
        // passed name is trimmed to "Bob".
        assertSame(Colors.white, r.buttonTint);
        tap(nickname.glView, r.aspectRatio, r.buttonPosition);
        Intent intent = shadowOf(nickname).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Bob", intent.getStringExtra("username"));
        assertEquals("Bob", app.getSharedPreferences("sharedPreferences_name", 0).getString("sharedPreferences_name_username", null));
        assertTrue(nickname.isFinishing());
    }

    @Test
    public void savedNicknameIsShownAndALongOneIsCutToWhatTheDeviceNameCarries() {
        app.getSharedPreferences("sharedPreferences_name", 0).edit().putString("sharedPreferences_name_username", "Al").commit();
        NameSettingsActivity nickname = Robolectric.buildActivity(NameSettingsActivity.class).setup().get();
        frame(nickname.glView);
        assertEquals("Al", nickname.nameEditText.getText().toString());
        assertSame(Colors.white, nickname.renderer.buttonTint);

        // A 26-letter name is cut to its first 13 characters, both in the extra passed on and in
        // the saved preference.
        nickname.nameEditText.setText("abcdefghijklmnopqrstuvwxyz");
        tap(nickname.glView, nickname.renderer.aspectRatio, nickname.renderer.buttonPosition);
        assertEquals("abcdefghijklm", shadowOf(nickname).getNextStartedActivity().getStringExtra("username"));
        assertEquals("abcdefghijklm", app.getSharedPreferences("sharedPreferences_name", 0).getString("sharedPreferences_name_username", null));
    }

    @Test
    public void privacyPageShowsItsText() {
        AdsPrivacySettingsActivity privacy = Robolectric.buildActivity(AdsPrivacySettingsActivity.class).setup().get();
        // The text sits as the first child of the layout set as the content view.
        ViewGroup page = (ViewGroup) ((ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().contains("privacy"));
    }
}
