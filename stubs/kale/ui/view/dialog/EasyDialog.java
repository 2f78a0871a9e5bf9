// Stand-in for kale's EasyDialog: its Builder hands on to the support library's AlertDialog.
package kale.ui.view.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class EasyDialog {

    private EasyDialog() {
    }

    /**
     * Title, message, up to three buttons with their listeners, a cancel listener and show(),
     * all from AlertDialog.Builder.
     */
    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
