// Stand-in for Android-PickerView's option select listener.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    /** The picked row of each column (0 for a column that is not there) and the picker's view. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
