/*
 * Declares a callback that receives a data value plus an optional extra string, with error
 * delivery inherited from ErrorCallback. DefaultImpls.onDataResponse applies the omission mask and
 * then forwards to the instance.
 */
package com.zalberio.afcommonlibrary.callbacks;

import com.zalberio.afcommonlibrary.util.ErrorCallback;

public interface DataCallback<T> extends ErrorCallback {
    void onDataResponse(T data, String additionalParam);

    final class DefaultImpls {
        // Bit 2 of the mask marks the additional parameter as omitted.
        public static void onDataResponse(DataCallback dataCallback, Object obj, String str, int i, Object obj2) {
            // A non-null last argument is rejected before anything is forwarded, so the instance
            // is never called in that case.
            if (obj2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onDataResponse");
            } else {
                if ((i & 2) != 0) {
                    str = null;
                }
                dataCallback.onDataResponse(obj, str);
            }
        }
    }
}
