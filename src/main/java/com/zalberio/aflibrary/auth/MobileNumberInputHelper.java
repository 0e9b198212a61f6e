/*
 * A stateless singleton that attaches a MobileNumberTextWatcher to an input field, so that a
 * shared CheckMobileNumber is updated on every edit.
 */
package com.zalberio.aflibrary.auth;

import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.internal.Intrinsics;

public final class MobileNumberInputHelper {
   public static final MobileNumberInputHelper INSTANCE = new MobileNumberInputHelper();

   private MobileNumberInputHelper() {
   }

   public final void bindMobileNumberWatcher(TextInputEditText editText, CheckMobileNumber checkMobileNumber) {
      Intrinsics.checkNotNullParameter(checkMobileNumber, "checkMobileNumber");
      // A null field attaches nothing. Each call on the same field adds one more watcher, and all
      // of them write to the holders they were given.
      if (editText != null) {
         editText.addTextChangedListener(new MobileNumberTextWatcher(checkMobileNumber));
      }

   }
}
