// Stand-in for Google's consent SDK consent form (obfuscated c.c.b.a.h.e.s): the state that showing the
// form uses (shown flag h, application a, lifecycle callbacks k, host b, view g, dismiss listener j,
// dialog f).
package c.c.b.a.h.e;

import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.google.android.ump.ConsentForm;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class s implements ConsentForm {

    public final AtomicBoolean h = new AtomicBoolean();
    public final Application a;
    public final AtomicReference<x> k = new AtomicReference<>();
    public final Z b = new Z();
    public final View g;
    public final AtomicReference<ConsentForm.OnConsentFormDismissedListener> j = new AtomicReference<>();
    public Dialog f;

    public s(Application a, View g) {
        this.a = a;
        this.g = g;
    }
}
