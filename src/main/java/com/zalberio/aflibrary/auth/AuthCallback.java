/*
 * A result callback with two outcomes: onSuccess carries no data, and onError carries a message
 * string.
 */
package com.zalberio.aflibrary.auth;

public interface AuthCallback {
   void onSuccess();

   void onError(String message);
}
