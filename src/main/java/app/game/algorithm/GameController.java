/*
 * Runs a client-side Hearts session. The constructor sets up the engine, a background handler
 * thread and the seat roster, then starts a read loop that takes one message at a time from the
 * connection. Each message closes a matching can* gate and becomes a task posted on handler. The
 * loop reads again only after a message is dispatched, and it waits until the table is idle and
 * all gates are open again. send and receive share retryCount, and both end a lost connection the
 * same way.
 */
package app.game.algorithm;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import app.bluetooth.game.ConnectionHolder;
import app.dialog.AdLoader;
import app.util.AppHelper;
import cards.hearts.ai.HeartsGame;
import com.altelix.bhearts.ThisApp;

/**
 * Drives a Hearts match on this device. Owns the {@link TableView}, the
 * {@link ConnectionHolder}, a background handler thread and the
 * {@link AdLoader}, keeps the seat roster ({@link #playerNames} /
 * {@link #humanFlags}) and dispatches incoming {@link GameMessage}s to
 * tasks posted on {@link #handler}.
 */
public class GameController {
    public AdLoader ads;
    public Handler handler;
    public HandlerThread thread;

    public boolean enabled;
    public boolean finished;
    public boolean started;

    public String[] playerNames;
    public boolean humanFlags[];

    public boolean moveInProgress;
    public boolean canSelect;
    public boolean canDeal;
    public boolean canPass;
    public boolean canRender;
    public boolean canScore;

    public int localSeat;
    public int mode;
    public int passDirection;
    public boolean paused;

    public int retryCount;

    public ConnectionHolder connection;
    public TableView table;
    public Activity activity;

    /**
     * Returns true before the session starts. In mode 2, and in mode 3 while not paused, it
     * follows connection.active. In mode 4 it is true only when another seat is to play over an
     * active connection. Every other case is false, including mode 3 while paused.
     */
    public boolean awaitsHost() {
        if(!started)
            return true;
        if(mode ==2)
            return connection.active;
        if(mode ==3) {
            if (!paused)
                return connection.active;
        } else if (mode == 4)
            return localSeat != HeartsGame.currentPlayer && connection.active;
        return false;
    }
    public GameController(Activity activity) {
        new HeartsGame();
        finished=false;
        started=true;
        paused=false;
        moveInProgress =false;
        retryCount =0;
        canSelect=true;
        canDeal=true;
        canPass=true;
        canRender=true;
        canScore=true;
        thread=new HandlerThread("AlgorithmHandlerThread");
        // Seat 2 matches the roster slot that holds the local player's name; a type-1 message can
        // later replace both.
        localSeat=2;
        // Starts at -1 so that the first increment in StartGameTask yields direction 0.
        passDirection=-1;
        humanFlags = new boolean[4];
        mode=1;
        ads=new AdLoader(activity,"ca-app-pub-0000000000000000/0000000000");
        this.activity=activity;
        enabled =true;
        // The thread has to be started before getLooper, which returns null for a thread that is
        // not alive, so the handler below can be built on its looper.
        thread.start();
        handler=new Handler(thread.getLooper());
        connection =((ThisApp)activity.getApplicationContext()).groupConnection;
        playerNames=new String[]{"Group Owner(CPU)", "CPU-1", AppHelper.getPlayerName(activity),
                "CPU-2"};
        table=new TableView(this, activity, localSeat);
        // Starts the read loop, which re-arms itself after each message it dispatches.
        receive();
    }

    /**
     * Reads the next {@link GameMessage} from the connection and, once the
     * table is idle, dispatches it by type. Read failures are retried up to
     * ten times before the connection is treated as lost.
     */
    public void receive(){
        if(enabled&&connection.active){
        connection.readerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks on the reader handler's thread until the next serialized message
                    // arrives.
                    GameMessage message = (GameMessage) connection.inputStream.readObject();
                    if (!enabled||message==null)
                        return;
                    // A successful read resets the retry budget, which send also uses.
                    retryCount =0;
                    // Dispatch runs as a separate post so that it can re-post itself every 10 ms
                    // until the table is idle, without reading further ahead in the meantime.
                    connection.readerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The table counts as idle when it is running, all five gates are open
                            // and no touch step is pending: no continue, trick completion, swap or
                            // received pass.
                            if (table.running&& canSelect &&canDeal&&canPass &&canRender &&canScore&&!table.touchController.continuePending&&!table.touchController.trickComplete&&!table.touchController.canSwap&&!table.touchController.passReceived) {
                                // Closes the gate for this message type, so no later message is
                                // dispatched until the posted task reopens it. Types 1 and 2 both
                                // close canSelect, and other types close no gate.
                                if(message.type==1)
                                    canSelect=false;
                                if(message.type==2)
                                    canSelect=false;
                                if(message.type==3)
                                    canDeal=false;
                                if(message.type==4)
                                    canPass=false;
                                if(message.type==6)
                                    canRender=false;
                                if(message.type==7)
                                    canScore=false;
                                switch (message.type) {
                                case 1:
                                    localSeat=message.startSeat;
                                    table.setLocalSeat(localSeat);
                                    humanFlags=message.flags;
                                    playerNames=message.names;
                                    handler.post(new SetReadyTask(GameController.this));
                                    break;
                                case 3:
                                    handler.post(new StartWhenReadyRunnable(GameController.this,message));
                                    break;
                                case 4:
                                    handler.post(new ReceivedPassRunnable(GameController.this,message));
                                    break;
                                case 6:
                                    handler.post(new ClientRemoteCardTask(GameController.this, message));
                                    break;
                                case 7:
                                    handler.post(new DualPostTask(GameController.this));
                                    break;
                                case 2:
                                    humanFlags=message.flags;
                                    playerNames=message.names;
                                    handler.post(new ReportStateTask(GameController.this));
                                    break;
                                }
                                // Reads the next message only after this one has been dispatched,
                                // which keeps messages in order.
                                receive();
                            }
                            else if(enabled)
                                connection.readerHandler.postDelayed(this, 10);
                        }
                    });
                } catch (Exception e) {
                    // retryCount is checked before it is incremented, so values 0 through 9 pass.
                    // The first failure is followed by ten retries before the connection is given
                    // up.
                    if (enabled&&(retryCount++<10)) {
                        receive();
                    } else {
                        if (connection.active) {
                            connection.active=false;
                            // finished ensures the disconnect check is scheduled at most once,
                            // whichever of send or receive fails first.
                            if(enabled&&!finished) {
                                finished = true;
                                table.scheduleDisconnectCheck();
                            }
                        }
                    }
                }
            }
        });
    }
    }

    /**
     * Writes a {@link GameMessage} to the connection on its worker handler,
     * retrying up to ten times. No-op when disabled or when the connection
     * is inactive.
     */
    public void send(final GameMessage message) {
        if(enabled&&connection.active)
            connection.writerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.outputStream.writeObject(message);
                        connection.outputStream.flush();
                        retryCount =0;
                    } catch (Exception e) {
                        // Follows the same ten-retry rule as receive and shares retryCount with
                        // it, so failures in both directions draw on one budget.
                        if (enabled&&(retryCount++<10)) {
                            send(message);
                        } else {
                            if (connection.active) {
                                connection.active=false;
                                if(enabled&&!finished) {
                                    finished = true;
                                    table.scheduleDisconnectCheck();
                                }
                            }
                        }
                    }
                }
            });
    }
    /**
     * Does nothing until an ad has loaded. With checkConsent set, the consent prompt is shown in
     * place of the ad while isPromptShown reports false.
     */
    public void showInterstitial(boolean refresh,boolean checkConsent){
        if(ads.isLoaded()) {
            if(!checkConsent||AppHelper.isPromptShown(activity))
                ads.show(refresh);
            else
                AppHelper.showPrompt(activity);
        }
    }
}
