package app.game.algorithm;

/**
 * The client's game-over dialog. Play again is offered while the host is connected: OK sends the
 * host the client's acknowledgement, and the host starts a new game once every client has sent one.
 */
public class RoundResultDialogTask extends WinMessageDialog {
    public final TableView table;

    public RoundResultDialogTask(TableView table, String[] names, int standing) {
        super(table.activity, table.renderer, names, standing);
        this.table = table;
    }

    @Override
    boolean canPlayAgain() {
        return table.session.connection.active;
    }

    @Override
    void showAd(boolean quick, boolean popup) {
        table.session.showInterstitial(quick, popup);
    }

    @Override
    void playAgain() {
        table.session.send(new GameMessage(8, table.session.localSeat, -1, null, null, null, null, null, null, -1));
    }

    @Override
    boolean isShown() {
        return table.session.enabled;
    }
}
