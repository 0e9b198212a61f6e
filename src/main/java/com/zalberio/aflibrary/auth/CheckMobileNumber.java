/*
 * A mutable holder for a single flag that MobileNumberTextWatcher rewrites on every text change
 * and callers read through getIsMobileNumber. equals, hashCode and toString depend only on that
 * flag.
 */
package com.zalberio.aflibrary.auth;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CheckMobileNumber {
   private boolean isMobileNumber;

   public CheckMobileNumber(boolean isMobileNumber) {
      this.isMobileNumber = isMobileNumber;
   }

   /**
    * When bit 0 of defaultMask is set, the argument is ignored and false is used. For example,
    * mask 1 gives false, and mask 0 keeps the value passed in.
    */
   public CheckMobileNumber(boolean isMobileNumber, int defaultMask, DefaultConstructorMarker marker) {
      this((defaultMask & 1) != 0 ? false : isMobileNumber);
   }

   public final boolean getIsMobileNumber() {
      return this.isMobileNumber;
   }

   public final void setIsMobileNumber(boolean isMobileNumber) {
      this.isMobileNumber = isMobileNumber;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CheckMobileNumber)) {
         return false;
      } else {
         CheckMobileNumber that = (CheckMobileNumber)other;
         return this.isMobileNumber == that.isMobileNumber;
      }
   }

   @Override
   public int hashCode() {
      // Both branches give 1 for true and 0 for false, so equal objects always get equal hashes.
      boolean value = this.isMobileNumber;
      int hash;
      if (value) {
         hash = 1;
      } else {
         hash = value ? 1 : 0;
      }

      return hash;
   }

   @Override
   public String toString() {
      return "CheckMobileNumber(isMobileNumber=" + this.isMobileNumber + ')';
   }

   /**
    * Passes mask 1, so a holder built without arguments starts with the flag false.
    */
   public CheckMobileNumber() {
      this(false, 1, (DefaultConstructorMarker)null);
   }
}
