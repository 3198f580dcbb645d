package app.dialog;

/**
 * Has no members, so it adds nothing beyond the interface.
 */
public final class ConsentEmptyCallback implements c.c.b.c.b_2.a {
}
