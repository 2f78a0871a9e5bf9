/*
 * Static helper that returns an AlertDialog.Builder with the given title and items, not yet shown,
 * so the caller can add buttons before show(); the listener gets the tapped item's index as which.
 */
package com.evsatro.pic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框构建
 */
public class AndroidClass {

    /**
     * 带标题的列表对话框，点第 which 项回调 listener
     */
    public static AlertDialog.Builder getListDialogBuilder(Context context, String[] items, String title,
                                                           DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setItems(items, listener);
    }
}
