package app.dialog;

/**
 * Ignores a failed consent update.
 */
public final class ConsentEmptyCallback implements c.c.b.c.b_2.a {
    @Override
    public final void a(c.c.b.c.d error) {

    }
}
