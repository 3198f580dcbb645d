// Stand-in for Google's consent SDK consent-information type (obfuscated c.c.b.c.b_2), with the
// failure (a) and success (b_3) listeners of a consent-information update.
package c.c.b.c;

public interface b_2 {

    interface a {
    }

    interface b_3 {
        void a();
    }
}
