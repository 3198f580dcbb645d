// Stand-in for Google's consent SDK form type (obfuscated c.c.b.c.a), with its dismissal listener.
package c.c.b.c;

public interface a {

    interface a_2 {
        void a(d error);
    }
}
