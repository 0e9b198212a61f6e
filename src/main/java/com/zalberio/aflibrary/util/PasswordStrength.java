/*
 * Scores a password on a 0–4 scale and shows the score in a form. measure derives the level from
 * length and character classes using the two private scanners. applyStrength reads an EditText,
 * runs measure, sets a progress bar to 25 points per level, and picks a message, colour and
 * callback report for that level. Only levels 3 and 4 count as acceptable.
 */
package com.zalberio.aflibrary.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.ColorIds;
import com.zalberio.aflibrary.ResourceIdGroupTwo;

import kotlin.text.Regex;

import java.util.Locale;

public final class PasswordStrength {
    /**
     * Stateless singleton; the private constructor keeps this the only instance.
     */
    public static final PasswordStrength instance = new PasswordStrength();

    private PasswordStrength() {
    }

    /**
     * True for an empty string, since the loop never runs. Letters include non-Latin ones because
     * Character.isLetter is used.
     */
    private final boolean isAllLetters(String str) {
        int i = 0;
        while (i < str.length()) {
            if (!Character.isLetter(str.charAt(i))) {
                return false;
            }
            i++;
        }
        return true;
    }

    /**
     * Accepts only ASCII '0' to '9', so other Unicode digits make it false. An empty string counts
     * as all digits.
     */
    private final boolean isAllDigits(String str) {
        int i = 0;
        while (i < str.length()) {
            char ch = str.charAt(i);
            if ('0' > ch || ch > '9') {
                return false;
            }
            i++;
        }
        return true;
    }

    // Strength level from 0 (empty) to 4 (strong).
    public final int measure(String password) {
        // The length bands are checked in order: 0 characters gives 0, 1–5 gives 1 and 6–7 gives
        // 2. The character-class tests below therefore only ever see eight or more characters.
        if (!(!(password.length() == 0))) {
            return 0;
        }
        if (1 <= password.length() && password.length() <= 5) {
            return 1;
        }
        if (6 <= password.length() && password.length() <= 7) {
            return 2;
        }
        // For example, "abcdefgh" is all letters and stays at 2, while "12345678" is all digits
        // and gets 3.
        if (isAllLetters(password)) {
            return 2;
        }
        if (isAllDigits(password)) {
            return 3;
        }
        // Passwords of eight or more characters that are neither all letters nor all digits reach
        // this final step, which yields 3 or 4.
        Locale locale = Locale.getDefault();
        String lowerCase = password.toLowerCase(locale);
        return lowerCase != password ? 4 : new Regex("[A-Za-z0-9]+").matches(password) ? 3 : 4;
    }

    /**
     * Default-argument bridge: when bit 16 of the mask is set, errorCallback is replaced with
     * null. The other arguments pass through unchanged.
     */
    public static boolean applyStrength$default(PasswordStrength passwordStrength, Context context, EditText passwordEditText, TextView passwordStrengthTextView, ProgressBar passwordStrengthProgressBar, ErrorCallback errorCallback, int i, Object obj) {
        return passwordStrength.applyStrength(context, passwordEditText, passwordStrengthTextView, passwordStrengthProgressBar, (i & 16) != 0 ? null : errorCallback);
    }

    /**
     * Returns true only for levels 3 and 4. Levels 0, 1 and 2 report their message to
     * errorCallback when one is given. With a null context every message is null and no colours
     * change, but the progress bar and text are still set.
     */
    public final boolean applyStrength(Context context, EditText passwordEditText, TextView passwordStrengthTextView, ProgressBar passwordStrengthProgressBar, ErrorCallback errorCallback) {
        int strength = measure(passwordEditText.getText().toString());
        // Level times 25 maps 0–4 onto 0, 25, 50, 75 and 100.
        passwordStrengthProgressBar.setProgress(strength * 25);
        // Empty input leaves the bar's tint and the text colour as they were.
        if (strength == 0) {
            String message = context == null ? null : context.getString(ResourceIdGroupTwo.passwordEmpty);
            passwordStrengthTextView.setText(message);
            if (errorCallback != null) {
                errorCallback.onError(new ErrorResponse(message, null, null));
            }
            return false;
        }
        if (strength != 1) {
            if (strength != 2) {
                if (strength == 3) {
                    passwordStrengthTextView.setText(context == null ? null : context.getString(ResourceIdGroupTwo.passwordMedium));
                    // Progress tint lists need API 21, so older devices only get the text colour.
                    if (context != null && Build.VERSION.SDK_INT >= 21) {
                        passwordStrengthProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.strengthMedium)));
                    }
                    if (context != null) {
                        passwordStrengthTextView.setTextColor(ContextCompat.getColor(context, ColorIds.strengthMedium));
                    }
                    return true;
                }
                if (strength != 4) {
                    return false;
                }
                passwordStrengthTextView.setText(context == null ? null : context.getString(ResourceIdGroupTwo.passwordStrong));
                if (context != null && Build.VERSION.SDK_INT >= 21) {
                    passwordStrengthProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.strengthStrong)));
                }
                if (context != null) {
                    passwordStrengthTextView.setTextColor(ContextCompat.getColor(context, ColorIds.strengthStrong));
                }
                return true;
            }
            // Level 2 here and level 1 below both use the weak colour; they differ only in the
            // message.
            String message = context == null ? null : context.getString(ResourceIdGroupTwo.passwordWeak);
            passwordStrengthTextView.setText(message);
            if (errorCallback != null) {
                errorCallback.onError(new ErrorResponse(message, null, null));
            }
            if (context != null && Build.VERSION.SDK_INT >= 21) {
                passwordStrengthProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.strengthWeak)));
            }
            if (context != null) {
                passwordStrengthTextView.setTextColor(ContextCompat.getColor(context, ColorIds.strengthWeak));
            }
            return false;
        }
        String message = context == null ? null : context.getString(ResourceIdGroupTwo.passwordVeryWeak);
        passwordStrengthTextView.setText(message);
        if (errorCallback != null) {
            errorCallback.onError(new ErrorResponse(message, null, null));
        }
        if (context != null && Build.VERSION.SDK_INT >= 21) {
            passwordStrengthProgressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, ColorIds.strengthWeak)));
        }
        if (context != null) {
            passwordStrengthTextView.setTextColor(ContextCompat.getColor(context, ColorIds.strengthWeak));
        }
        return false;
    }
}
