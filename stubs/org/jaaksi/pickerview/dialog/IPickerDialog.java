// Stand-in for jaaksi pickerview's IPickerDialog: the dialog a picker's view is shown in.
package org.jaaksi.pickerview.dialog;

import org.jaaksi.pickerview.picker.BasePicker;

public interface IPickerDialog {
    /** Builds the dialog around picker.view(); called once, before the first showDialog(). */
    void onCreate(BasePicker picker);

    void showDialog();
}
