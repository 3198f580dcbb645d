// Stand-in for Google's consent SDK update provider (obfuscated c.c.b.a.h.e.a2): runs updates on the
// calling thread (c_4) against the consent store.
package c.c.b.a.h.e;

import java.util.concurrent.Executor;

public final class a2 {

    public final Executor c_4 = Runnable::run;
    final Y store;

    a2(Y store) {
        this.store = store;
    }
}
