/*
 * Pairs an Android Context with an o12 settings object in two final fields that the constructor
 * sets once.
 */
package app.ads;

import android.content.Context;

import c.c.b.a.h.a.o12;

/*
コンテキストと広告の設定を保持します。
 */
public class AdRequestParams {

    public final Context context;
    public final o12 settings;

    public AdRequestParams(Context context, o12 settings) {
        this.context = context;
        this.settings = settings;
    }

}
