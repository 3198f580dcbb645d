// Stand-in for Google's consent SDK consent information (obfuscated c.c.b.a.h.e.w1): its store (a)
// and update provider (b).
package c.c.b.a.h.e;

public final class w1 implements com.google.android.ump.ConsentInformation {

    public final Y a;
    public final a2 b;

    w1(Y a, a2 b) {
        this.a = a;
        this.b = b;
    }
}
