/*
 * An alert dialog with yes and no buttons that sends either click to one OnConfirmListener,
 * together with a caller-chosen id and a bundle of extra values. Both buttons share one click
 * handler, so the listener must check which button was pressed to tell yes from no. The extra
 * values are copied into the dialog's own bundle. That bundle is written into the saved dialog
 * state and merged back on restore, so the values outlive a rebuild of the dialog.
 */
package com.syreto.bridgescore.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syreto.bridgescore.R;

public class ConfirmationDialog extends AlertDialog {
    private static enum BundleKey {
        ADDITIONAL
    }

    /**
     * Returned by getId so that one listener serving several dialogs can tell them apart.
     */
    protected final int dialogId;
    protected final Bundle additional = new Bundle();

    public ConfirmationDialog(Context context, int dialogId, String title, String message, 
            Bundle additional, final OnConfirmListener listener) {
        super(context);
        // putAll copies the entries, so later puts into the caller's bundle do not reach the
        // dialog.
        this.additional.putAll(additional);
        this.dialogId = dialogId;
        OnClickListener dialogListener = new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, and the listener gets the dialog's
                // own bundle rather than the one the caller passed in.
                listener.onConfirm(ConfirmationDialog.this, which, ConfirmationDialog.this.additional);
            }
        };
        setIcon(android.R.drawable.ic_dialog_alert);
        setTitle(title);
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(R.string.yes), dialogListener);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.no), dialogListener);
    }

    public ConfirmationDialog(Context context, int dialogId, String title, String message, 
            OnConfirmListener listener) {
        this(context, dialogId, title, message, new Bundle(), listener);
    }

    public int getId() {
        return dialogId;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle result = super.onSaveInstanceState();
        result.putBundle(BundleKey.ADDITIONAL.name(), additional);
        return result;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Saved entries are added on top of the ones set by the constructor, and a key present in
        // both takes the saved value.
        additional.putAll(savedInstanceState.getBundle(BundleKey.ADDITIONAL.name()));
    }
}
