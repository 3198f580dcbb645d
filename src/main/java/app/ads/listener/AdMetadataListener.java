/*
 * Relays an ad metadata change to the mediation adapter's listener. It reads an extras Bundle from
 * the adapter's remote object, if there is one, and passes it to the listener's remote Q call.
 * Remote failures are logged, not thrown.
 */
package app.ads.listener;

import android.os.Bundle;
import android.os.RemoteException;

import c.c.b.a.c.a;
import c.c.b.a.h.a.h32;
import c.c.b.a.h.a.pe;
import c.c.b.a.h.a.w12;

import com.google.ads.mediation.AbstractAdViewAdapter;

/**
 * 広告のメタデータの変更をアダプタのリスナーへ伝えるクラスです。
 *
 */
public final class AdMetadataListener extends com.google.android.gms.ads.reward.AdMetadataListener {

    public final AbstractAdViewAdapter adapter;

    public AdMetadataListener(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onAdMetadataChanged() {
        // Nothing happens unless both adapter accessors return non-null.
        if (AbstractAdViewAdapter.zzb(adapter) != null &&
                AbstractAdViewAdapter.zza(adapter) != null) {
            h32 client = AbstractAdViewAdapter.zzb(adapter).a_4;
            // Starts with an empty Bundle, so the listener still gets one when there is no remote
            // object or O2 throws.
            Bundle loadAdExtras = new Bundle();
            try {
                w12 remote = client.e;
                if (remote != null) {
                    loadAdExtras = remote.O2();
                }
            } catch (RemoteException e) {
                a.q2("#008 Must be called on the main UI thread.", e);
            }
            pe adapterListener = (pe)
                    AbstractAdViewAdapter.zza(adapter);
            a.j("#008 Must be called on the main UI thread.");
            a.s2("Adapter called onAdMetadataChanged.");
            try {
                adapterListener.a.Q(loadAdExtras);
            } catch (RemoteException e2) {
                a.q2("#007 Could not call remote method.", e2);
            }
        }
    }

}
