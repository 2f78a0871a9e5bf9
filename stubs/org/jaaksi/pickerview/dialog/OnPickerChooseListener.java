// Stand-in for jaaksi pickerview's OnPickerChooseListener.
package org.jaaksi.pickerview.dialog;

public interface OnPickerChooseListener {
    /** Confirm tapped: true closes the dialog and hands the pick on. */
    boolean onConfirm();

    void onCancel();
}
