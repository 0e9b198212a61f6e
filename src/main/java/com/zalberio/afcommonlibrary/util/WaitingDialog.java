/*
 * Wraps a ProgressDialog so callers can show a wait message through companion.show and close it
 * later with dismiss. show builds the wrapper, opens the dialog with two localized strings and
 * stores it in mDialog, which dismiss then reads through getDialog. A wrapper made directly with
 * the constructor holds no dialog until setDialog is called.
 */
package com.zalberio.afcommonlibrary.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.zalberio.afcommonlibrary.R;

public final class WaitingDialog {

    private final Context context;

    public ProgressDialog mDialog;

    /**
     * Single shared instance; the companion's private constructor means show is reached only
     * through this field.
     */
    public static final com.zalberio.afcommonlibrary.util.WaitingDialog.ProgressHelperCompanion companion = new com.zalberio.afcommonlibrary.util.WaitingDialog.ProgressHelperCompanion();

    public final ProgressDialog getDialog() {
        return this.mDialog;
    }

    public final void setDialog(ProgressDialog dialog) {
        this.mDialog = dialog;
    }

    /**
     * Errors such as a null dialog or an already detached window are swallowed.
     */
    public final void dismiss() {
        try {
            this.getDialog().dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public WaitingDialog(Context context) {
        this.context = context;
    }

    public static final class ProgressHelperCompanion {

        private ProgressHelperCompanion() {

        }

        /**
         * Creates the helper and shows the dialog at once; the dialog keeps the defaults from
         * ProgressDialog.show and is not cancelable.
         */
        public final com.zalberio.afcommonlibrary.util.WaitingDialog show(Context context) {
            com.zalberio.afcommonlibrary.util.WaitingDialog helper = new com.zalberio.afcommonlibrary.util.WaitingDialog(context);
            // The same context is used for the dialog, so it must be able to show windows,
            // typically an Activity.
            ProgressDialog progressDialog = ProgressDialog.show(context, context.getString(
                    R.string.msg_wait), context.getString(R.string.please_wait));

            // Stored so that dismiss on the returned helper closes this same dialog.
            helper.setDialog(progressDialog);
            return helper;
        }
    }
}
