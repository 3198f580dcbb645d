// Stand-in for Play services' task executors (obfuscated c.c.b.a.l.f): a runs work on the main thread.
package c.c.b.a.l;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class f {

    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
