// Stand-in for AndroidX's AppCompatDialog, the base of AndPermission's wait dialog: see
// androidx/fragment/app/Fragment.java.
package androidx.appcompat.app;

import android.app.Dialog;
import android.content.Context;

public class AppCompatDialog extends Dialog {

    public AppCompatDialog(Context context, int theme) {
        super(context, theme);
    }
}
