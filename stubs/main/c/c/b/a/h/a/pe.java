// Stand-in for the ad SDK's mediation listener (obfuscated c.c.b.a.h.a.pe): its remote listener (a).
package c.c.b.a.h.a;

import android.os.Bundle;
import android.os.RemoteException;

public final class pe {

    public final Remote a;

    public pe(Remote a) {
        this.a = a;
    }

    public interface Remote {
        void Q(Bundle extras) throws RemoteException;
    }
}
