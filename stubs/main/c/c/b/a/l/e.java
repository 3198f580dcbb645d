// Stand-in for Play services' task completion source (obfuscated c.c.b.a.l.e): completes its task (a_4).
package c.c.b.a.l;

public final class e<T> {

    public final o<T> a_4 = new o<>();

    public void setResult(T result) {
        a_4.result = result;
        a_4.complete = true;
    }

    public void setException(Exception error) {
        a_4.error = error;
        a_4.complete = true;
    }
}
