package app.dialog;

public final class NoOpFormListener implements c.c.b.c.e {
    @Override
    public final void b(c.c.b.c.d error) {

    }
}
