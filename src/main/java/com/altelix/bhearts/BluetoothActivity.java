/*
 * Bluetooth game screen that keeps nearly all of its state in one BluetoothHost, built in onCreate
 * and reaching the game view through host.presenter. The lifecycle methods pause and resume the
 * presenter's GL surface, and onDestroy winds the host down. Results of system requests arrive by
 * request code. Codes 1 and 10 lead to host.startSearch, and code 1 first asks for fine location
 * under permission code 2 when it is not yet held. Code 3 names the Bluetooth adapter and starts a
 * server thread. Every refused or cancelled branch ends in presenter.restart.
 */
package com.altelix.bhearts;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.bluetooth.game.BluetoothHost;
import app.bluetooth.game.CodeCodec;
import app.bluetooth.game.GameScreen;
import app.bluetooth.game.IntroAnimationTask;
import app.bluetooth.game.ShowLocationRationaleTask;
import app.bluetooth.game.ShowLocationSettingsTask;
import app.bluetooth.game.ShowToastTask;

import com.google.android.gms.common.GoogleApiAvailability;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BluetoothActivity extends AppCompatActivity
{
    /**
     * Assigned in onCreate. onResume, onPause and the result callbacks read it without a null
     * check, so they rely on onCreate having completed.
     */
    public BluetoothHost host;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // getStringExtra yields null when the extra is absent, and that null reaches BluetoothHost
        // as the player name.
        final String deviceName = intent.getStringExtra("username");
        host = new BluetoothHost(this, 1, deviceName, 4);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // presenter can be null, so the GL surface is resumed only when both it and its
        // GLSurfaceView exist. This mirrors the pause in onPause.
        GameScreen screen = host.presenter;
        if (screen != null) {
            GLSurfaceView glView = screen.surface;
            if (glView != null) {
                glView.onResume();
            }
        }
        // From API level 29 the location manager is fetched again on every resume; this method
        // only ever sets needsLocationRequest to true, never back to false.
        if (Build.VERSION.SDK_INT >= 29) {
            host.locationManager = (LocationManager) host.activity.getSystemService("location");
            // A return value of 0 is ConnectionResult.SUCCESS, meaning Google Play services are
            // present and usable.
            if (GoogleApiAvailability.d.isGooglePlayServicesAvailable(host.activity) == 0) {
                host.needsLocationRequest = true;
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // host can be null if onCreate did not finish, and has no presenter without an adapter.
        // The server thread is cancelled and its field cleared before both receivers are
        // unregistered; before the game starts, the lobby's sockets are closed too.
        if(host!=null && host.presenter!=null) {
            // stopThreads and disconnect are skipped once host.stopped is true.
            if (!host.stopped) {
                host.stopThreads();
                host.disconnect(true, true, null, false);
            }
            BluetoothHost.ServerThread serverThread = host.serverThread;
            if (serverThread != null) {
                serverThread.closeServer(false);
                host.serverThread = null;
            }
            host.toggleDiscovery(false);
            host.toggleStateReceiver(false);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request codes 1, 3 and 10, result code 0 is Activity.RESULT_CANCELED, and any other
        // result is treated as acceptance.
        if (requestCode == 1) {
            if (resultCode == 0) {
                GameScreen screen = host.presenter;
                screen.mainHandler.post(new ShowToastTask(screen, "Could NOT turn bluetooth on!"));
                host.presenter.restart();
            } else {
                host.bluetoothAdapter.setName(CodeCodec.encode(host.playerName));
                // A non-zero check means fine location is not granted. The request under code 2 is
                // answered in onRequestPermissionsResult, which calls startSearch only when it is
                // granted.
                if (ContextCompat.checkSelfPermission(host.activity, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                    ActivityCompat.requestPermissions(host.activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 2);
                } else {
                    host.startSearch();
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == 0) {
                GameScreen screen = host.presenter;
                screen.mainHandler.post(new ShowToastTask(screen, "Could NOT turn bluetooth discoverable!"));
                host.presenter.restart();
            } else {
                // The create button's tint is reset, and its fourth component is then set to 0.4,
                // before the server starts.
                GameScreen.resetColor(host.presenter.renderer.createButton.tint);
                host.presenter.renderer.createButton.tint[3] = 0.4F;
                BluetoothAdapter adapter = host.bluetoothAdapter;
                String name = host.playerName;
                // gameType is written into the advertised name as a single character through
                // digitToChar.
                int gameId = host.gameType;
                // An MD5 digest is 16 bytes, so both HASH_INDICES entries used below must lie
                // between 0 and 15.
                int[] indices = CodeCodec.HASH_INDICES;
                String deviceName = null;
                if (name != null && !name.isEmpty()) {
                    // Shorten the name until its encoded form fits
                    String encodedName;
                    // Drops one trailing character per pass and re-encodes, stopping once the
                    // encoded length is at most MAX_LENGTH.
                    for (encodedName = CodeCodec.toBase62(name); encodedName.length() > CodeCodec.MAX_LENGTH; encodedName = CodeCodec.toBase62(name)) {
                        name = name.substring(0, name.length() - 1);
                    }
                    char gameChar = CodeCodec.digitToChar(gameId);
                    // Three random characters salt the hash, so the check pair can differ between
                    // runs for the same name and game.
                    String salt = new StringBuilder().append(CodeCodec.randomChar()).append(CodeCodec.randomChar()).append(CodeCodec.randomChar())
                            .toString();
                    try {
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        // The hash covers salt, game character and encoded name in that order.
                        // getBytes uses the platform default charset.
                        digest.update((salt + gameChar + encodedName).getBytes());
                        byte[] hash = digest.digest();
                        // Only the hash bytes at HASH_INDICES[0] and HASH_INDICES[1] feed the check,
                        // each masked before it is turned into a character.
                        String check = "" + CodeCodec.digitToChar(hash[indices[0]] & 0x3d) + CodeCodec.digitToChar(hash[indices[1]] & 0x3d);
                        char[] markers = CodeCodec.MARKERS;
                        // The name interleaves parts in this order: markers[0], salt 0,
                        // markers[1], salt 1, check 0, markers[2], salt 2, check 1, markers[3],
                        // the game character, then the encoded name. That makes it 10 characters
                        // plus the encoded name's length.
                        deviceName = new StringBuilder().append(markers[0]).append(salt.charAt(0)).append(markers[1]).append(salt.charAt(1))
                                .append(check.charAt(0)).append(markers[2]).append(salt.charAt(2)).append(check.charAt(1))
                                .append(markers[3]).append(gameChar).append(encodedName).toString();
                    } catch (NoSuchAlgorithmException ex) {
                        // The adapter name stays unset without MD5
                    }
                }
                // After the name is set, a ServerThread bound to this host through host.new is
                // stored in host.serverThread before it starts, which is what lets onDestroy find
                // and close it.
                adapter.setName(deviceName);
                (host.serverThread = host.new ServerThread()).start();
                GameScreen screen = host.presenter;
                // ready is set before the intro animation is queued. queueEvent runs
                // IntroAnimationTask on the surface's GL thread.
                screen.ready = true;
                screen.surface.queueEvent(new IntroAnimationTask(screen));
            }
        } else if (requestCode == 10) {
            if (resultCode == 0) {
                host.presenter.restart();
                GameScreen screen = host.presenter;
                screen.mainHandler.post(new ShowLocationSettingsTask(screen));
            } else {
                host.startSearch();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            boolean shouldShow = false;
            // grantResults can be empty when the request is interrupted, so an empty array counts
            // as denial. The value 0 is PackageManager.PERMISSION_GRANTED.
            if (grantResults.length > 0 && grantResults[0] == 0) {
                host.startSearch();
            } else {
                GameScreen.resetColor(host.presenter.renderer.joinButton.tint);
                Activity activity = host.activity;
                // shouldShowRequestPermissionRationale exists only from API 23, so older versions
                // fall back to shouldShow. It is always false there, and no rationale is shown.
                if (Build.VERSION.SDK_INT >= 23
                        ? activity.shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION") : shouldShow) {
                    GameScreen screen = host.presenter;
                    screen.mainHandler.post(new ShowLocationRationaleTask(screen));
                }
                host.presenter.restart();
            }
        }
    }

    @Override
    public void onPause()
    {
        // The GL surface is paused before super.onPause, with the same null checks on presenter
        // and surface as in onResume.
        GameScreen screen = host.presenter;
        if (screen != null) {
            GLSurfaceView glView = screen.surface;
            if (glView != null) {
                glView.onPause();
            }
        }
        super.onPause();
    }
}
