// Stand-in for the ad SDK's remote ad service (obfuscated c.c.b.a.h.a.w12): loads finish at once, so it
// is never loading (r), and it has no ad-metadata extras (O2).
package c.c.b.a.h.a;

import android.os.Bundle;
import android.os.RemoteException;

public final class w12 {

    public boolean r() throws RemoteException {
        return false;
    }

    public Bundle O2() throws RemoteException {
        return new Bundle();
    }
}
