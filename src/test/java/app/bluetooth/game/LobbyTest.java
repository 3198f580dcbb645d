/*
 * Drives BluetoothActivity under Robolectric, with each test playing the other phone through
 * shadow adapters, devices and sockets. frame() runs one GL frame and then the main looper, and
 * until() repeats frames until a condition holds, so work posted back from the lobby's threads
 * gets to run. Taps turn renderer coordinates into touch pixels, and broadcasts stand in for the
 * system's Bluetooth and discovery events. Object streams over the shadow sockets carry the names
 * and the start message.
 */
package app.bluetooth.game;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;

import com.altelix.bhearts.BluetoothActivity;
import com.altelix.bhearts.MultiplayerGameActivity;
import com.altelix.bhearts.R;
import com.altelix.bhearts.ThisApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import robolectric.gl.ShadowGLSurfaceView;

/** The Bluetooth lobby through BluetoothActivity, with the test playing the other phone over Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xxhdpi")
public class LobbyTest {
    // Alice hosting game 1, and Carol hosting game 2 (salt "a9Z").
    private static final String ALICE = "Gax9OPZqh1racKiw4";
    /**
     * CAROL has the same salt as ALICE but game id 2, which hostOfAnotherGameIsRefused depends on.
     */
    private static final String CAROL = "Gax9bPZuh26VFDt55";
    /**
     * The host writes this string to each joiner to start the game; received() compares against it
     * and toBob sends it.
     */
    private static final String START = "Start_The_Game_OMG_Bluetooth";

    private final ThisApp app = (ThisApp) RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ActivityController<BluetoothActivity> controller;
    private BluetoothActivity activity;
    private BluetoothHost host;
    private GameScreen.GameRenderer renderer;
    /**
     * The server thread that connect() last used, so the next connect waits for a new one.
     */
    private BluetoothHost.ServerThread accepted;

    @Before
    public void setUp() {
        // The 360x640 dp xxhdpi qualifier is 1080x1920 px at 3x, so the app's screen size matches
        // the emulated display.
        app.screenSize = new int[] {1080, 1920};
        // Each test starts with Bluetooth on and discoverable, location permission granted and
        // location on, then turns off only what it tests.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        location(true);
    }

    private void location(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(on);
    }

    private void open(String name) {
        // setup() runs the activity through create, start and resume, with the player's name
        // passed as the username extra.
        controller = Robolectric.buildActivity(BluetoothActivity.class, new Intent().putExtra("username", name)).setup();
        activity = controller.get();
        host = activity.host;
        renderer = host.presenter.renderer;
        frame();
    }

    /** One GL frame, then the main thread's posts. */
    private void frame() {
        // Drawing first lets the renderer act on the frame, and idling afterwards runs anything
        // that frame posted to the main thread.
        ShadowGLSurfaceView.drawFrame(host.presenter.surface);
        shadowOf(getMainLooper()).idle();
    }

    private void until(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 5 s in 10 ms steps, drawing a frame before each check so the lobby's threads
        // can post their results.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            frame();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    private void tap(float[] at) {
        android.opengl.GLSurfaceView view = host.presenter.surface;
        // Renderer x runs from -1 to 1 and y from -aspect to aspect upward, while touch y runs
        // downward: x = -1 maps to 0 and y = aspect maps to the top row 0.
        float px = (at[0] + 1) / 2 * view.getWidth(), py = (1 - at[1] / renderer.aspect) / 2 * view.getHeight();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0));
        frame();
    }

    private void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
        frame();
    }

    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The joiner's socket, as the lobby's ClientThread will get it, with the host's stream header sent. */
    private static ObjectOutputStream hostSocket(BluetoothDevice remote) throws IOException {
        // Setting mDevice makes the socket report remote as its device, and the flush sends the
        // ObjectOutputStream header that the lobby's ObjectInputStream constructor blocks on.
        BluetoothSocket socket = remote.createRfcommSocketToServiceRecord(BluetoothHost.APP_UUID);
        ReflectionHelpers.setField(socket, "mDevice", remote);
        ObjectOutputStream out = new ObjectOutputStream(shadowOf(socket).getInputStreamFeeder());
        out.flush();
        return out;
    }

    /** Opens the lobby as Alice and makes it discoverable. */
    private void hostAsAlice() {
        open("Alice");
        // 3 is the discoverable request code and 300 the granted duration;
        // refusedRequestsAndMissingBluetoothToast shows that 0 refuses.
        tap(renderer.createButton.position);
        activity.onActivityResult(3, 300, null);
        frame();
    }

    /** A joiner connects to the next waiting server thread and sends its name (any object), or hangs up on null. */
    private BluetoothSocket connect(BluetoothDevice joiner, Object name) throws Exception {
        // After each accepted connection the lobby starts a new server thread, so waiting for one
        // that differs from accepted keeps two joiners from sharing a thread.
        until(() -> host.serverThread != null && host.serverThread != accepted && host.serverThread.isAlive());
        accepted = host.serverThread;
        // deviceConnected returns the host's side of the new socket; the joiner writes through its
        // input feeder.
        BluetoothSocket socket = shadowOf(accepted.serverSocket).deviceConnected(joiner);
        if (name == null) {
            // Closing the feeder before any header is sent looks to the lobby like the joiner hung
            // up.
            shadowOf(socket).getInputStreamFeeder().close();
            return socket;
        }
        // Header and name in one write: the pipe refuses writes once the server thread that read the header has ended
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(name);
        out.flush();
        shadowOf(socket).getInputStreamFeeder().write(bytes.toByteArray());
        return socket;
    }

    /** The next object the lobby wrote to a socket, after its stream header. */
    private Object received(BluetoothSocket socket) throws Exception {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        until(() -> {
            try {
                // The Java serialization header is 4 bytes, so more than 4 bytes means at least
                // one object follows it.
                return sink.available() > 4;
            } catch (IOException e) {
                return false;
            }
        });
        // A fresh ObjectInputStream reads the header and then the object.
        return new ObjectInputStream(sink).readObject();
    }

    private void joinSearch(String name) {
        open(name);
        tap(renderer.joinButton.position);
        // The test sends DISCOVERY_STARTED itself so the lobby sees the search begin.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
    }

    private void found(BluetoothDevice device) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int id) {
        shadowOf(dialog).getView().findViewById(id).performClick();
        // The click must close the dialog as well as run its action.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void createAcceptsAPlayerAndStartsTheGameAsOwner() throws Exception {
        open("Alice");
        tap(renderer.createButton.position);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        // The lobby asks to stay discoverable for 300 seconds.
        assertEquals(300, request.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        activity.onActivityResult(request.requestCode, 300, null);
        frame();
        assertTrue(renderer.isHosting);
        // Once hosting, the adapter name is a valid host code with game id '1' as its last prefix
        // character, and it still decodes to the player's name.
        assertTrue(CodeCodec.isValid(adapter.getName()));
        assertEquals('1', adapter.getName().charAt(CodeCodec.PREFIX_LENGTH - 1));
        assertEquals("Alice", CodeCodec.decode(adapter.getName()));

        // Bob's device carries a joiner 'B' name, and he sends his name as the first object.
        BluetoothSocket bob = connect(device("00:11:22:33:44:55", CodeCodec.encode("Bob")), "Bob");
        until(() -> renderer.joinedPlayers.size() == 1 && renderer.startButton.visible);
        assertEquals("Bob", renderer.joinedPlayers.get(0).deviceName);
        assertEquals("Bob", host.connections.get(0).remoteName);

        tap(renderer.startButton.position);
        assertEquals(START, received(bob));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiplayerGameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("isThisTheGroupOwner", false));
        // The started game gets the same connection list through the app object, and the adapter
        // reverts to Alice's plain joiner name.
        assertSame(host.connections, app.connections);
        assertTrue(activity.isFinishing());
        assertEquals(CodeCodec.encode("Alice"), adapter.getName());
    }

    @Test
    public void joinFindsTheHostConnectsAndStartsAsClient() throws Exception {
        BluetoothDevice alice = device("AA:BB:CC:DD:EE:FF", ALICE);
        // The host's end is made before the search, so its header is already waiting when the
        // lobby connects.
        ObjectOutputStream toBob = hostSocket(alice);
        joinSearch("Bob");
        // Starting a search renames the adapter to the joiner's own 'B' code.
        assertEquals(CodeCodec.encode("Bob"), adapter.getName());
        assertTrue(adapter.isDiscovering());
        assertTrue(renderer.isSearching);
        // A device whose name is not a host code is not listed, so only Alice appears.
        found(device("11:11:11:11:11:11", "Somebody's phone"));
        found(alice);
        assertEquals(1, renderer.devices.size());

        tap(renderer.devices.get(0).position);
        until(() -> host.groupConnection != null);
        assertEquals("Alice", host.groupConnection.remoteName);
        BluetoothSocket socket = host.groupConnection.socket;
        // The joiner sends its own name to the host first.
        assertEquals("Bob", received(socket));
        until(() -> renderer.connectedHost != null && host.presenter.ready);

        // Java's pipe refuses writes once its last reader (the ended ClientThread) is gone, so
        // write when StartGameReader waits on it.
        Thread reader = host.groupConnection.readerHandler.getLooper().getThread();
        until(() -> reader.getState() == Thread.State.TIMED_WAITING);
        toBob.writeObject(START);
        toBob.flush();
        until(activity::isFinishing);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiplayerGameActivity.class.getName(), game.getComponent().getClassName());
        // The default is true, so this checks that the extra was set to false.
        assertFalse(game.getBooleanExtra("isThisTheGroupOwner", true));
        assertSame(host.groupConnection, app.groupConnection);
    }

    @Test
    public void joinAsksToTurnBluetoothOnThenForThePermission() {
        shadowOf(adapter).setEnabled(false);
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
        open("Bob");
        tap(renderer.joinButton.position);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // A refused enable request gives a toast and leaves the lobby ready for the next tap.
        activity.onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        frame();
        assertEquals("Could NOT turn bluetooth on!", ShadowToast.getTextOfLatestToast());
        assertTrue(host.presenter.ready);

        shadowOf(adapter).setEnabled(true);
        // Once enabled, the join goes on: the adapter is renamed and location permission is
        // requested with request code 2.
        activity.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
        assertEquals(CodeCodec.encode("Bob"), adapter.getName());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedPermissionShowsTheRationaleAndGrantedStartsTheSearch() {
        open("Bob");
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        String[] permissions = {ACCESS_FINE_LOCATION};
        // -1 is PERMISSION_DENIED and 0 PERMISSION_GRANTED; when a rationale should be shown, a
        // denial opens a dialog, and cancelling it leaves the search off.
        activity.onRequestPermissionsResult(2, permissions, new int[] {-1});
        frame();
        click(dialog(), R.id.cancelButton);
        assertFalse(renderer.isSearching);

        activity.onRequestPermissionsResult(2, permissions, new int[] {0});
        frame();
        assertTrue(renderer.isSearching);
    }

    @Test
    public void locationOffIsResolvedThroughTheSettingsCheckOrTheDialog() {
        location(false);
        open("Bob");
        tap(renderer.joinButton.position);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // With location off, the join opens location settings under request code 10; a cancelled
        // result leaves a dialog whose OK starts the search once location is on.
        assertEquals(10, request.requestCode);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, request.intent.getAction());
        activity.onActivityResult(10, Activity.RESULT_CANCELED, null);
        frame();
        assertFalse(renderer.isSearching);

        location(true);
        click(dialog(), R.id.OKButton);
        frame();
        assertTrue(renderer.isSearching);
        assertTrue(host.presenter.ready);
    }

    @Test
    public void hostOfAnotherGameIsRefused() {
        joinSearch("Bob");
        found(device("AA:BB:CC:DD:EE:01", CAROL));
        // A valid host code from another game is still listed and shows its decoded name.
        assertEquals("Carol", CodeCodec.decode(renderer.devices.get(0).deviceName));
        tap(renderer.devices.get(0).position);
        assertEquals("Not the same game!", ShadowToast.getTextOfLatestToast());
        // The tap is refused with a toast before any client thread starts.
        assertNull(host.clientThread);
        assertTrue(host.presenter.ready);
    }

    @Test
    public void searchThatNeverStartsOffersToTurnBluetoothOff() {
        open("Bob");
        tap(renderer.joinButton.position);
        // Backdating the start by 13 s and setting the tick count makes the search timeout due on
        // the next frame, with no DISCOVERY_STARTED ever sent.
        renderer.searchStartTime -= 13000;
        renderer.searchTicks = 119;
        frame();
        click(dialog(), R.id.OKButton);
        frame();
        // Confirming the dialog turns Bluetooth off and ends the search.
        assertFalse(adapter.isEnabled());
        assertFalse(renderer.isSearching);
        assertTrue(host.presenter.ready);
    }

    @Test
    public void lostPeerAndAdapterOffResetTheLobby() throws Exception {
        hostAsAlice();
        BluetoothDevice bob = device("00:11:22:33:44:55", CodeCodec.encode("Bob"));
        connect(bob, "Bob");
        until(() -> renderer.joinedPlayers.size() == 1);

        // A lost ACL link for a joined device removes its connection and list entry and hides
        // Start, while hosting goes on.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, bob));
        assertTrue(host.connections.isEmpty());
        assertTrue(renderer.joinedPlayers.isEmpty());
        assertFalse(renderer.startButton.visible);
        assertTrue(renderer.isHosting);

        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertFalse(renderer.isHosting);
        // With the adapter off, hosting stops and the create button's tint alpha returns to 1.
        assertEquals(1f, renderer.createButton.tint[3], 0f);
        assertTrue(host.presenter.ready);
    }

    @Test
    public void aDroppedPlayerTakesOffItsOwnEntryWhateverTheOrderOfNames() throws Exception {
        hostAsAlice();
        BluetoothDevice bob = device("00:11:22:33:44:55", CodeCodec.encode("Bob"));
        until(() -> host.serverThread != null && host.serverThread.isAlive());
        accepted = host.serverThread;
        // Bob connects but holds back his name, so Carol is listed first even though Bob connected
        // first.
        ObjectOutputStream bobOut = new ObjectOutputStream(shadowOf(shadowOf(accepted.serverSocket).deviceConnected(bob)).getInputStreamFeeder());
        bobOut.flush();
        until(() -> host.connections.size() == 1);
        Thread bobReader = host.connections.get(0).readerHandler.getLooper().getThread();
        // The pipe refuses writes once its reader is gone, so Bob writes only while his reader
        // thread waits.
        until(() -> bobReader.getState() == Thread.State.TIMED_WAITING);
        connect(device("00:11:22:33:44:66", CodeCodec.encode("Carol")), "Carol");
        until(() -> renderer.joinedPlayers.size() == 1);
        bobOut.writeObject("Bob");
        bobOut.flush();
        until(() -> renderer.joinedPlayers.size() == 2);
        assertEquals("Carol", renderer.joinedPlayers.get(0).deviceName);

        // Disconnecting Bob must remove his own entry, not whichever one sits at his connection's
        // index.
        broadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, bob));
        assertEquals(1, host.connections.size());
        assertEquals("Carol", host.connections.get(0).remoteName);
        assertEquals(1, renderer.joinedPlayers.size());
        assertEquals("Carol", renderer.joinedPlayers.get(0).deviceName);
    }

    @Test
    public void leavingTheLobbyClosesItsConnections() throws Exception {
        hostAsAlice();
        BluetoothSocket bob = connect(device("00:11:22:33:44:55", CodeCodec.encode("Bob")), "Bob");
        until(() -> renderer.joinedPlayers.size() == 1);
        // Destroying the activity closes every lobby connection and the joiner's socket.
        controller.pause().stop().destroy();
        assertTrue(host.connections.isEmpty());
        assertFalse(bob.isConnected());
    }

    @Test
    public void aHostWhoseNameIsLostIsDroppedWhenTheRoundEnds() {
        joinSearch("Bob");
        BluetoothDevice carol = device("AA:BB:CC:DD:EE:01", CAROL);
        found(device("AA:BB:CC:DD:EE:FF", ALICE));
        found(carol);
        // The name is lost after the device was listed; the end of the discovery round drops that
        // entry.
        shadowOf(carol).setName(null);
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(1, renderer.devices.size());
        assertEquals(ALICE, renderer.devices.get(0).deviceName);
    }

    @Test
    public void surfaceChangesKeepTextureSlots() {
        joinSearch("Bob");
        found(device("AA:BB:CC:DD:EE:FF", ALICE));
        // Forty surface changes in a row must leave the single device entry in place.
        for (int i = 0; i < 40; i++) renderer.onSurfaceChanged(null, 1080, 1752);
        assertEquals(1, renderer.devices.size());
    }

    @Test
    public void failedJoinsToastAndAFullLobbyAcceptsAgain() throws Exception {
        hostAsAlice();
        // A joiner that hangs up before sending anything produces a toast, and the lobby keeps
        // accepting.
        connect(device("00:00:00:00:00:09", null), null);
        until(() -> "Could NOT connect to a client!".equals(ShadowToast.getTextOfLatestToast()));

        connect(device("00:00:00:00:00:01", CodeCodec.encode("Bob")), "Bob");
        until(() -> host.connections.size() == 1);
        connect(device("00:00:00:00:00:02", CodeCodec.encode("Dan")), "Dan");
        until(() -> host.connections.size() == 2);
        // A third joiner sends an Integer instead of a name; the lobby keeps its two connections
        // and starts a new server thread.
        connect(device("00:00:00:00:00:03", CodeCodec.encode("Eve")), 3);
        until(() -> host.connections.size() == 2 && host.serverThread != accepted && host.serverThread.isAlive());
    }

    @Test
    public void failedConnectionsReturnToTheLobby() throws Exception {
        // The host's socket is made for a device named "Renamed", although discovery later finds
        // that address under ALICE.
        hostSocket(device("AA:BB:CC:DD:EE:FF", "Renamed"));
        joinSearch("Bob");
        found(device("AA:BB:CC:DD:EE:FF", ALICE));
        tap(renderer.devices.get(0).position);
        // This first attempt ends with "Connection lost!", clears the connected host, stops
        // connecting and restores the join button's full alpha.
        until(() -> "Connection lost!".equals(ShadowToast.getTextOfLatestToast()) && renderer.connectedHost == null);
        assertFalse(renderer.isConnecting);
        assertEquals(1f, renderer.joinButton.tint[3], 0f);

        tap(renderer.joinButton.position);
        found(device("AA:BB:CC:DD:EE:FF", ALICE));
        tap(renderer.devices.get(0).position);
        // The second attempt fails to connect, shows its own toast and goes back to searching.
        until(() -> "Could NOT connect as a client!".equals(ShadowToast.getTextOfLatestToast()) && renderer.isSearching);
    }

    @Test
    public void refusedRequestsAndMissingBluetoothToast() {
        open("Alice");
        // Result 0 for the discoverable request shows a toast instead of hosting.
        activity.onActivityResult(3, 0, null);
        frame();
        assertEquals("Could NOT turn bluetooth discoverable!", ShadowToast.getTextOfLatestToast());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // A new activity without a username extra finds no Bluetooth support, shows a toast and is
        // destroyed.
        Robolectric.buildActivity(BluetoothActivity.class).setup().destroy();
        assertEquals("Your device does NOT support bluetooth!", ShadowToast.getTextOfLatestToast());
    }
}
