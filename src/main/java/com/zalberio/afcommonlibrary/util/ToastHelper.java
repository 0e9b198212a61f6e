/*
 * Shows short toasts whose background is tinted by success and whose text color is overridden. The
 * error and fragment variants only pick the message and context before delegating to
 * showColoredToast. A null ErrorResponse gives a toast with no message text.
 */
package com.zalberio.afcommonlibrary.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;

public final class ToastHelper {

    public static final ToastHelper instance = new ToastHelper();

    public final void showErrorToast(Context context, ErrorResponse response) {
        this.showColoredToast(context, response == null ? null : response.getMessage(), false);
    }

    public final void showFragmentToast(Fragment fragment, String message, boolean success) {
        this.showColoredToast(fragment.getContext(), message, success);
    }

    public final void showColoredToast(Context context, String messsage, boolean success) {
        Toast toast = Toast.makeText(context, messsage, 0);
        // getView can return null, in which case neither the tint nor the text color is applied
        // and a plain toast is shown.
        View toastView = toast.getView();
        // Green background on success, red otherwise
        int backGrounColor = success ? Color.parseColor("#0C7118") : Color.RED;
        if (toastView != null) {
            Drawable background = toastView.getBackground();
            if (background != null) {
                // SRC_IN keeps the background's shape and replaces the color of its pixels with
                // the chosen one.
                background.setColorFilter(backGrounColor, PorterDuff.Mode.SRC_IN);
            }
        }

        TextView mgsText = toastView == null ? null : (TextView) toastView.findViewById(android.R.id.message);
        if (mgsText != null) {
            mgsText.setTextColor(-1);
        }

        toast.show();
    }

    private ToastHelper() {

    }

}
