/*
 * A text watcher that keeps a shared CheckMobileNumber flag in step with the field's current text;
 * only onTextChanged does any work.
 */
package com.zalberio.aflibrary.auth;

import android.text.Editable;
import android.text.TextWatcher;

public final class MobileNumberTextWatcher implements TextWatcher {
   final CheckMobileNumber checkMobileNumber;

   MobileNumberTextWatcher(CheckMobileNumber checkMobileNumber) {
      this.checkMobileNumber = checkMobileNumber;
   }

   @Override
   public void afterTextChanged(Editable s) {
   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      if (charSequence != null) {
         // The flag is true only for non-empty text starting with a digit or '+'. For example,
         // "+1" or "7" gives true, while "a7" or "" gives false. Null text leaves the flag
         // unchanged.
         this.checkMobileNumber.setIsMobileNumber(charSequence.length() > 0 && (Character.isDigit(charSequence.charAt(0)) || charSequence.charAt(0) == '+'));
      }
   }
}
