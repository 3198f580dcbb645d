/*
 * Runs the Bluetooth lobby for a multiplayer game. A hosting device accepts RFCOMM clients on a
 * chain of server threads, and a joining device connects to one chosen host on a client thread.
 * Each link then exchanges serialized strings through its own reader and writer handler threads.
 * Broadcast receivers track adapter state, dropped links and device discovery, and pass UI changes
 * to the GameScreen through its GL surface queue or its main handler. The client list and the
 * joined link are shared across threads and guarded by the application's connectionsLock and
 * groupConnectionLock; startGame ends the lobby and hands the links to the game activity.
 */
package app.bluetooth.game;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.widget.Toast;

import c.c.b.a.d.m.b0;

import com.altelix.bhearts.ThisApp;
import com.altelix.bhearts.MultiplayerGameActivity;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

public class BluetoothHost {
    /**
     * Service record UUID used both by the listening socket and by client sockets, so a host and a
     * joiner can only meet if both use this exact value.
     */
    public static final UUID APP_UUID = UUID.fromString("af7cc14b-cffa-4a3d-b677-01b0ff0a93d7");
    public GameScreen presenter;
    public Activity activity;
    /**
     * Stays -1 when the device has no Bluetooth adapter; otherwise it holds the constructor
     * argument.
     */
    public int gameType;
    /**
     * Counts the host as well, so the server side accepts at most maxPlayers - 1 clients; for
     * example, 4 allows 3 clients.
     */
    public int maxPlayers;
    public String playerName;
    /**
     * The joiner's single link to the host it joined, or null while not joined; read and replaced
     * only under app.groupConnectionLock.
     */
    public ConnectionHolder groupConnection;
    /**
     * Host-side list of accepted clients, changed under app.connectionsLock; startGame passes this
     * same list object to the application.
     */
    public List<ConnectionHolder> connections;
    public BluetoothAdapter bluetoothAdapter;
    public ServerThread serverThread;
    public ClientThread clientThread;
    public ThisApp app;
    public Handler handler;
    public boolean disconnecting;
    /**
     * Set by startGame; once true, the state receiver ignores broadcasts and removeClient no
     * longer restarts the server thread.
     */
    public boolean stopped;
    public LocationManager locationManager;
    /**
     * In startSearch, picks the Play Services location-settings check when true, and the app's own
     * location prompt when false.
     */
    public boolean needsLocationRequest;

    /**
     * Fields are set before the adapter check, so the flags and lists exist even without
     * Bluetooth. In that case only a toast is shown, and app, handler and presenter stay null, so
     * callers must not use the other methods.
     */
    public BluetoothHost(Activity activity, int gameType, String playerName, int playerLimit) {
        this.gameType = -1;
        this.maxPlayers = -1;
        this.connections = new ArrayList<>();
        this.disconnecting = false;
        this.stopped = false;
        this.needsLocationRequest = false;
        this.stateReceiverRegistered = false;
        this.discovering = false;
        this.discoveryReceiverRegistered = false;
        this.foundDevices = new ArrayList<>();
        this.activity = activity;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (this.bluetoothAdapter == null) {
            Toast.makeText(activity, "Your device does NOT support bluetooth!", Toast.LENGTH_LONG).show();
        } else {
            this.app = ((ThisApp) activity.getApplicationContext());
            this.gameType = gameType;
            this.playerName = playerName;
            this.maxPlayers = playerLimit;
            // A no-argument Handler binds to the calling thread's Looper, so the constructor must
            // run on a thread that has one, such as the UI thread.
            this.handler = new Handler();
            this.presenter = new GameScreen(activity, this, gameType, playerName, playerLimit);
        }
    }

    /**
     * From Android 10 (Q), discovery starts only when location services are on. Otherwise the user
     * is asked to turn location on, and the search resumes from requestLocationSettings' success
     * listener or from a later call.
     */
    public void startSearch() {
        // The join button tint is reset first, and the fourth tint value is lowered to 0.4 only on
        // the paths that actually start discovery.
        GameScreen.resetColor(this.presenter.renderer.joinButton.tint);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!this.locationManager.isLocationEnabled()) {
                if (this.needsLocationRequest) {
                    requestLocationSettings();
                } else {
                    // Posted to the main handler because the prompt is UI work, while startSearch
                    // may be called from another thread.
                    this.presenter.mainHandler.post(new ShowLocationSettingsTask(this.presenter));
                }
            } else {
                this.presenter.renderer.joinButton.tint[3] = 0.4F;
                this.toggleDiscovery(true);
            }
        } else {
            this.presenter.renderer.joinButton.tint[3] = 0.4F;
            this.toggleDiscovery(true);
        }

    }

    // Checks the location settings for a high-accuracy request through Play Services
    public final void requestLocationSettings() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.b = 100;
        ArrayList<LocationRequest> requests = new ArrayList<>();
        requests.add(locationRequest);
        Activity activity = this.activity;
        c.c.b.a.d.l.a.g<c.c.b.a.h.f.l> api = LocationServices.a_4;
        GoogleApi settingsClient = new SettingsClient(activity);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest(requests, true, false, null);
        c.c.b.a.h.f.s settingsApi = LocationServices.SettingsApi;
        GoogleApiClient apiClient = settingsClient.g;
        settingsApi.getClass();
        BasePendingResult result = apiClient.enqueue(new c.c.b.a.h.f.t(apiClient, settingsRequest));
        LocationSettingsResponse response = new LocationSettingsResponse();
        b0 resultConverter = new b0(response);
        c.c.b.a.d.m.p.b_2 statusConverter = c.c.b.a.d.m.p.a;
        // The pending settings result is bridged into a Task through a TaskCompletionSource, so
        // its outcome reaches the success and failure listeners registered below.
        TaskCompletionSource taskSource = new TaskCompletionSource<>();
        result.addStatusListener(new c.c.b.a.d.m.a0(result, taskSource, resultConverter, statusConverter));
        Task task = taskSource.a_4;
        Activity successActivity = this.activity;
        OnSuccessListener successListener = new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // Location is on: search as startSearch does
                presenter.renderer.joinButton.tint[3] = 0.4F;
                toggleDiscovery(true);
            }
        };
        task.getClass();
        Executor executor;
        // Both listeners run on TaskExecutors.MAIN_THREAD, so the button change and
        // startResolutionForResult happen on the UI thread.
        c.c.b.a.l.k successEntry = new c.c.b.a.l.k<>(executor = TaskExecutors.MAIN_THREAD, successListener);
        task.b.b(successEntry);
        Task.a.j(successActivity).k(successEntry);
        task.e();
        Activity failureActivity = this.activity;
        OnFailureListener failureListener = new OnFailureListener() {
            @Override
            public void onFailure(Exception error) {
                // The user is asked to turn location on; the answer comes back as request 10
                if (error instanceof ResolvableApiException) {
                    ((ResolvableApiException) error).startResolutionForResult(failureActivity, 10);
                } else {
                    // Failures that cannot be resolved by a system dialog fall back to the app's
                    // own location prompt.
                    presenter.mainHandler.post(new ShowLocationSettingsTask(presenter));
                }
            }
        };
        c.c.b.a.l.i failureEntry = new c.c.b.a.l.i<>(executor, failureListener);
        task.b.b(failureEntry);
        Task.a.j(failureActivity).k(failureEntry);
        task.e();
    }

    /**
     * Tears down one link: output stream, input stream, socket, then the reader and writer
     * loopers. Each step has its own try, so one failure does not skip the rest. Closing the
     * socket makes a blocked readObject throw. It does not remove the holder from any list or
     * clear references; callers do that.
     */
    public final void closeConnection(ConnectionHolder connection) {
        try {
            if (connection.outputStream != null) {
                connection.outputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection.inputStream != null) {
                connection.inputStream.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection.socket != null) {
                connection.socket.close();
            }
        } catch (Exception e) {
        }
        try {
            if (connection.readerHandler != null) {
                connection.readerHandler.getLooper().quit();
            }
        } catch (Exception e) {
        }
        try {
            if (connection.writerHandler != null) {
                connection.writerHandler.getLooper().quit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * closeGroup drops the joiner's link. closePeers drops host-side clients: only the one whose
     * remote device equals device, or all of them when device is null. adapterOff does both. For
     * example, disconnect(false, false, null, true) closes groupConnection, removes every client
     * with removePeer(..., false), then queues the reset and restarts the screen.
     */
    public final void disconnect(boolean closeGroup, boolean closePeers, BluetoothDevice device, boolean adapterOff) {
        this.disconnecting = true;

        try {
            if (closeGroup || adapterOff) {
                synchronized (this.app.groupConnectionLock) {
                    if (this.groupConnection != null) {
                        this.closeConnection(this.groupConnection);
                        this.presenter.resetSelection();
                        this.groupConnection = null;
                    }
                }
            }

            if (closePeers || adapterOff) {
                synchronized (this.app.connectionsLock) {
                    if (device != null) {
                        Iterator<ConnectionHolder> iterator = this.connections.iterator();

                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }

                            ConnectionHolder connection = iterator.next();
                            if (connection.socket.getRemoteDevice().equals(device)) {
                                this.closeConnection(connection);
                                // Checked before the removal: a size of maxPlayers - 1 means the
                                // lobby was full and no server thread was accepting. With
                                // maxPlayers 4, three clients minus one leaving starts a fresh
                                // ServerThread for the free slot.
                                if (this.connections.size() == this.maxPlayers - 1) {
                                    this.serverThread = new ServerThread();
                                    this.serverThread.start();
                                }

                                this.connections.remove(connection);
                                this.presenter.removePeer(device, true);
                                // The list was changed while iterating, so the loop must stop here
                                // rather than call next again.
                                break;
                            }
                        }
                    } else {
                        // Takes index 0 each time instead of using an iterator, because every pass
                        // removes an element from the list.
                        while (!this.connections.isEmpty()) {
                            ConnectionHolder connection = this.connections.get(0);
                            this.closeConnection(connection);
                            this.connections.remove(connection);
                            this.presenter.removePeer(connection.socket.getRemoteDevice(), false);
                        }
                    }
                }
            }

        } finally {
            // Runs in finally, so the screen flag is reset on the GL thread even when closing
            // threw.
            this.presenter.surface.queueEvent(new ResetFlagTask(this.presenter));
            if (adapterOff) {
                this.presenter.restart();
            }

        }
    }

    /**
     * Each instance opens one listening socket, accepts one client and closes that socket. If
     * there is still room, it then starts a replacement thread, so at most one current server
     * thread is listening at a time.
     */
    public class ServerThread extends Thread {
        // outer host, for the tasks this thread posts
        public final BluetoothHost host = BluetoothHost.this;
        public final BluetoothServerSocket serverSocket;
        /**
         * Cleared only by closeServer(false); once false, an accepted socket is ignored and the
         * thread does not start a successor.
         */
        public boolean accepting = true;

        /**
         * If the listening socket cannot be opened, serverSocket stays null; run then ends with no
         * socket and starts no successor.
         */
        public ServerThread() {
            BluetoothServerSocket socket = null;

            try {
                socket = BluetoothHost.this.bluetoothAdapter.listenUsingRfcommWithServiceRecord("OMG_GAMES_VIA_BLUETOOTH", APP_UUID);
            } catch (Exception e) {
            }

            this.serverSocket = socket;
        }

        /**
         * The raw socket is closed first, so it is released even when no holder for it was added
         * yet. The matching holder, if any, is then closed, removed and reported to the presenter.
         */
        public void removeClient(BluetoothSocket socket) {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
            } finally {
                synchronized (BluetoothHost.this.app.connectionsLock) {
                    Iterator<ConnectionHolder> iterator = BluetoothHost.this.connections.iterator();

                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        ConnectionHolder connection = iterator.next();
                        if (connection.socket.equals(socket)) {
                            BluetoothHost.this.closeConnection(connection);
                            // a full lobby had no server thread left: accept again
                            if (!BluetoothHost.this.stopped && BluetoothHost.this.connections.size() == BluetoothHost.this.maxPlayers - 1) {
                                BluetoothHost.this.serverThread = new ServerThread();
                                BluetoothHost.this.serverThread.start();
                            }
                            BluetoothHost.this.connections.remove(connection);
                            BluetoothHost.this.presenter.removePeer(connection.socket.getRemoteDevice(), true);
                            break;
                        }
                    }
                }
            }

        }

        /**
         * keepAccepting true only closes the listening socket, as run does after each accept.
         * False also stops this thread from using an accepted client or chaining a new thread.
         */
        public void closeServer(boolean keepAccepting) {
            if (!keepAccepting) {
                this.accepting = false;
            }

            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
            } catch (Exception e) {
            }

        }

        @Override
        public void run() {
            BluetoothSocket socket = null;

            try {
                // Blocks until a client connects or the listening socket is closed; closing it
                // from closeServer makes accept throw and leaves socket null.
                socket = this.serverSocket.accept();
            } catch (Exception e) {
            }

            // The listening socket is released right after one accept; a successor thread opens
            // its own.
            this.closeServer(true);
            if (this.accepting && socket != null) {
                try {
                    // The output stream is created and flushed before the input stream, because
                    // the ObjectInputStream constructor blocks until it reads the peer's stream
                    // header; both sides write their header first, so neither waits forever.
                    ObjectOutputStream outputStream = new ObjectOutputStream(socket.getOutputStream());
                    outputStream.flush();
                    ObjectInputStream inputStream = new ObjectInputStream(socket.getInputStream());
                    // Separate reader and writer loopers let a blocking readObject run without
                    // holding up writes on the same link.
                    HandlerThread handlerThread = new HandlerThread("readerHandlerThread");
                    handlerThread.start();
                    Handler readerHandler = new Handler(handlerThread.getLooper());
                    handlerThread = new HandlerThread("writerHandlerThread");
                    handlerThread.start();
                    Handler writerHandler = new Handler(handlerThread.getLooper());
                    ConnectionHolder connection = new ConnectionHolder(socket, null, readerHandler, writerHandler, inputStream, outputStream);
                    synchronized (BluetoothHost.this.app.connectionsLock) {
                        BluetoothHost.this.connections.add(connection);
                    }

                    // The first object a client sends is its player name, read off the calling
                    // thread by NameReader.
                    connection.readerHandler.post(new NameReader(this, connection));
                } catch (Exception e) {
                    // If stream setup fails, removeClient closes the socket and drops the holder
                    // if it was already added.
                    this.removeClient(socket);
                    BluetoothHost.this.presenter.mainHandler.post(new ShowToastTask(BluetoothHost.this.presenter, "Could NOT connect to a client!"));
                }
            }

            synchronized (BluetoothHost.this.app.connectionsLock) {
                synchronized (BluetoothHost.this.app.connectionsLock) {
                    // Chains a successor only if this is still the current thread, accepting is
                    // still on and there is room. With maxPlayers 4, after the third client size 3
                    // is not below 3, so accepting pauses until disconnect or removeClient
                    // restarts it.
                    if (this.serverSocket != null && this.accepting && BluetoothHost.this.connections.size() < BluetoothHost.this.maxPlayers - 1 && BluetoothHost.this.serverThread == this) {
                        BluetoothHost.this.serverThread = BluetoothHost.this.new ServerThread();
                        BluetoothHost.this.serverThread.start();
                    }

                }
            }
        }
    }

    /**
     * Makes one connection attempt to a chosen host device and, on success, sets up the joiner's
     * groupConnection.
     */
    public class ClientThread extends Thread {
        // outer host, for the tasks this thread posts
        public final BluetoothHost host = BluetoothHost.this;
        public final BluetoothSocket socket;
        public String targetName;
        /**
         * True until closeSocket(false); decides whether a failed connect goes back to discovery
         * or just marks the screen ready.
         */
        public boolean retry;

        public ClientThread(BluetoothDevice device, String targetName) {
            this.retry = true;
            // Discovery is cancelled before connecting, since an ongoing discovery slows down
            // connection attempts.
            BluetoothHost.this.bluetoothAdapter.cancelDiscovery();
            this.targetName = targetName;
            BluetoothSocket createdSocket = null;

            try {
                createdSocket = device.createRfcommSocketToServiceRecord(APP_UUID);
            } catch (Exception e) {
            }

            this.socket = createdSocket;
        }

        /**
         * Besides the raw socket, it also tears down groupConnection if one was set, so it covers
         * failures both before and after the link was established.
         */
        public void closeSocket(boolean keepRetrying) {
            if (!keepRetrying) {
                this.retry = false;
            }

            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (Exception e) {
            } finally {
                synchronized (BluetoothHost.this.app.groupConnectionLock) {
                    if (BluetoothHost.this.groupConnection != null) {
                        BluetoothHost.this.closeConnection(BluetoothHost.this.groupConnection);
                        BluetoothHost.this.presenter.resetSelection();
                        BluetoothHost.this.groupConnection = null;
                    }

                }
            }

        }

        /**
         * Accepts the link only if the remote device's name equals targetName. It then stores
         * groupConnection with the decoded name, sends this player's name on the writer thread and
         * waits for the start message on the reader thread. That order matches the host, whose
         * NameReader expects the name first.
         */
        public final void setupStreams(BluetoothSocket connectedSocket) {
            try {
                ObjectOutputStream outputStream = new ObjectOutputStream(connectedSocket.getOutputStream());
                outputStream.flush();
                ObjectInputStream inputStream = new ObjectInputStream(connectedSocket.getInputStream());
                HandlerThread handlerThread = new HandlerThread("readerHandlerThread");
                handlerThread.start();
                Handler readerHandler = new Handler(handlerThread.getLooper());
                handlerThread = new HandlerThread("writerHandlerThread");
                handlerThread.start();
                Handler writerHandler = new Handler(handlerThread.getLooper());
                if (this.targetName.equals(connectedSocket.getRemoteDevice().getName())) {
                    synchronized (BluetoothHost.this.app.groupConnectionLock) {
                        BluetoothHost.this.groupConnection = new ConnectionHolder(connectedSocket, CodeCodec.decode(connectedSocket.getRemoteDevice().getName()), readerHandler, writerHandler, inputStream, outputStream);
                        BluetoothHost.this.groupConnection.writerHandler.post(new NameSender(this, BluetoothHost.this.groupConnection));
                        BluetoothHost.this.groupConnection.readerHandler.post(new StartGameReader(this, BluetoothHost.this.groupConnection));
                    }
                } else {
                    // On this path no holder owns the new loopers, so they are quit here before
                    // the socket is closed.
                    readerHandler.getLooper().quit();
                    writerHandler.getLooper().quit();
                    this.closeSocket(false);
                    BluetoothHost.this.presenter.resetSelection();
                    BluetoothHost.this.presenter.mainHandler.post(new ShowToastTask(BluetoothHost.this.presenter, "Connection lost!"));
                }
            } catch (Exception e) {
                this.closeSocket(false);
                BluetoothHost.this.presenter.resetSelection();
                BluetoothHost.this.presenter.mainHandler.post(new ShowToastTask(BluetoothHost.this.presenter, "Connection lost!"));
            }

        }

        @Override
        public void run() {
            try {
                // Blocks until the RFCOMM link is up or the attempt fails.
                this.socket.connect();
                BluetoothHost.this.presenter.surface.queueEvent(new StateResetEvent(BluetoothHost.this.presenter, true));
                this.setupStreams(this.socket);
            } catch (Exception e) {
                // closeSocket(true) leaves retry as it was. After a stopThreads call, retry is
                // already false, so the failure only marks the screen ready instead of restarting
                // discovery and showing a toast.
                this.closeSocket(true);
                if (this.retry) {
                    BluetoothHost.this.bluetoothAdapter.startDiscovery();
                    BluetoothHost.this.presenter.surface.queueEvent(new StateResetEvent(BluetoothHost.this.presenter, false));
                    BluetoothHost.this.presenter.mainHandler.post(new ShowToastTask(BluetoothHost.this.presenter, "Could NOT connect as a client!"));
                } else {
                    BluetoothHost.this.presenter.ready = true;
                }

            }
        }
    }

    /**
     * isGroupOwner is true on the hosting device. stopped is set first, so receivers and
     * removeClient stop reacting during the handover, and the server stops accepting before the
     * client list is passed on.
     */
    public void startGame(boolean isGroupOwner) {
        this.stopped = true;
        if (this.serverThread != null) {
            this.serverThread.closeServer(false);
            this.serverThread = null;
        }

        this.toggleStateReceiver(false);
        this.toggleDiscovery(false);

        if (isGroupOwner) {
            // On the host, the adapter is renamed to the encoded player name before the game
            // starts.
            this.bluetoothAdapter.setName(CodeCodec.encode(this.playerName));
            // The application gets the same list object, so the game activity keeps these links
            // after this activity finishes.
            this.app.connections = this.connections;
            synchronized (this.app.connectionsLock) {
                Iterator<ConnectionHolder> iterator = this.connections.iterator();

                while (iterator.hasNext()) {
                    ConnectionHolder connection = iterator.next();
                    // The start message is queued on each client's writer thread, so the writes
                    // may complete after the activity switch.
                    connection.writerHandler.post(new StartGameSender(this, connection));
                }
            }

            Intent intent = new Intent(this.activity, MultiplayerGameActivity.class);
            intent.putExtra("isThisTheGroupOwner", true);
            this.activity.startActivity(intent);
            this.activity.finish();
        } else {
            this.app.groupConnection = this.groupConnection;
            Intent intent = new Intent(this.activity, MultiplayerGameActivity.class);
            intent.putExtra("isThisTheGroupOwner", false);
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    /**
     * Uses closeServer(false) and closeSocket(false), so a thread still running neither chains a
     * successor nor retries discovery.
     */
    public final void stopThreads() {
        if (this.serverThread != null) {
            this.serverThread.closeServer(false);
            this.serverThread = null;
        }

        if (this.clientThread != null) {
            this.clientThread.closeSocket(false);
            this.clientThread = null;
        }

    }

    public boolean stateReceiverRegistered = false;
    /**
     * When the adapter turns off, everything is dropped and the screen restarts. When a link drops
     * while joined, a device whose name passes CodeCodec.isValid is taken as the host and the
     * group link is closed; any other device is removed as a client.
     */
    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothHost.this.stopped) {
                String action = intent.getAction();
                BluetoothDevice device;
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
                        BluetoothHost.this.disconnect(false, false, null, true);
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        if (BluetoothHost.this.groupConnection != null && CodeCodec.isValid(device.getName())) {
                            BluetoothHost.this.disconnect(true, false, null, false);
                        } else {
                            BluetoothHost.this.disconnect(false, true, device, false);
                        }
                    }
                }
            }

        }
    };

    public boolean discovering = false;
    public boolean discoveryReceiverRegistered = false;
    public List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * Collects found devices whose names pass CodeCodec.isValid and queues each one to the GL
     * thread. When a round ends, it sends the collected list for a refresh and starts another
     * round while the renderer is still searching, so scanning continues in rounds.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    String name = device.getName();
                    if (CodeCodec.isValid(name)) {
                        foundDevices.add(device);
                        presenter.surface.queueEvent(new DeviceAddEvent(presenter, device, name));
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discovering = true;
                foundDevices.clear();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Copied before clearing, because the refresh task reads the list later on the GL
                // thread.
                List<BluetoothDevice> devices = new ArrayList<>(foundDevices);
                foundDevices.clear();
                presenter.surface.queueEvent(new DeviceListRefreshTask(presenter, devices));
                if (discoveryReceiverRegistered && presenter.renderer.isSearching) {
                    bluetoothAdapter.startDiscovery();
                }
            }
        }
    };

    /**
     * One receiver is registered with two filters; a single unregisterReceiver removes both
     * registrations. The flag keeps it from being registered twice.
     */
    public final void toggleStateReceiver(boolean enable) {
        IntentFilter filter;
        if (enable) {
            if (!this.stateReceiverRegistered) {
                filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                this.activity.registerReceiver(this.stateReceiver, filter);
                filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                this.activity.registerReceiver(this.stateReceiver, filter);
                this.stateReceiverRegistered = true;
            }
        } else if (this.stateReceiverRegistered) {
            try {
                this.activity.unregisterReceiver(this.stateReceiver);
                this.stateReceiverRegistered = false;
            } catch (Exception e) {
            }
        }

    }


    /**
     * Enabling clears discovering, registers the receiver for the three discovery actions once,
     * starts discovery, marks the screen ready and queues the outro animation. Disabling cancels
     * discovery and unregisters.
     */
    public final void toggleDiscovery(boolean enable) {
        if (enable) {
            this.discovering = false;
            if (!this.discoveryReceiverRegistered) {
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                this.activity.registerReceiver(this.discoveryReceiver, filter);
                filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                this.activity.registerReceiver(this.discoveryReceiver, filter);
                filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                this.activity.registerReceiver(this.discoveryReceiver, filter);
                this.discoveryReceiverRegistered = true;
            }

            this.bluetoothAdapter.startDiscovery();
            this.presenter.ready = true;
            this.presenter.surface.queueEvent(new OutroAnimationTask(this.presenter));
        } else {
            this.bluetoothAdapter.cancelDiscovery();
            if (this.discoveryReceiverRegistered) {
                try {
                    this.activity.unregisterReceiver(this.discoveryReceiver);
                    this.discoveryReceiverRegistered = false;
                } catch (Exception e) {
                }
            }

        }
    }
}
