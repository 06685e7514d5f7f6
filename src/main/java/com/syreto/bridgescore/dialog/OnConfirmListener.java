/*
 * Callback for ConfirmationDialog clicks, given the dialog, the button and its extra values.
 */
package com.syreto.bridgescore.dialog;

import android.os.Bundle;

public interface OnConfirmListener {
    public void onConfirm(ConfirmationDialog dialog, int which, Bundle additional);
}
