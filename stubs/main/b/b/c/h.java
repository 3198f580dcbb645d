// Stand-in for the support library's compat activity base class (obfuscated b.b.c.h): a plain Activity.
package b.b.c;

public class h extends android.app.Activity {
}
