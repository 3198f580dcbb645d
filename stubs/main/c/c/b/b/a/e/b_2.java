// Stand-in for Play Core's review-flow result receiver (obfuscated c.c.b.b.a.e.b_2); the stand-in flow's
// task is already complete, so a result needs no handling.
package c.c.b.b.a.e;

import android.os.Handler;
import android.os.ResultReceiver;

import c.c.b.b.a.g.n;

public final class b_2 extends ResultReceiver {

    public b_2(Handler handler, n completion) {
        super(handler);
    }
}
