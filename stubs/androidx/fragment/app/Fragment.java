// Stand-in for AndroidX's Fragment: AndPermission 2.0.2 names it in an overload of with(), so javac
// needs the type to pick with(Context) / with(Activity); this support-library app uses no AndroidX.
package androidx.fragment.app;

public class Fragment {
}
