// Stand-in for AndroidX's Fragment, FragmentActivity and AppCompatDialog (this file and the two beside
// it): AndPermission 2.0.2 names them in its signatures and subclasses, so javac and the class
// verifier need the types; this support-library app uses no AndroidX, and no instance is ever made.
package androidx.fragment.app;

public class Fragment {
}
