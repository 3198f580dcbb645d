// Stand-in for the support library's compat activity base class (androidx.appcompat.app.AppCompatActivity):
// a plain Activity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
