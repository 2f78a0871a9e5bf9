// Stand-in for AndroidX's FragmentActivity: see Fragment.java beside it.
package androidx.fragment.app;

public class FragmentActivity extends android.app.Activity {
}
