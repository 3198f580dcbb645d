// Stand-in for Play Core's task executors (obfuscated c.c.b.b.a.g.e): a runs work on the main thread.
package c.c.b.b.a.g;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class e {

    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
