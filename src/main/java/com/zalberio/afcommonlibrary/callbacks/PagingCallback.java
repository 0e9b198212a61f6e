/*
 * Declares a callback for one page of results, its navigation links and its paging metadata, with
 * error delivery inherited from ErrorCallback. DefaultImpls.onDataPagingResponse nulls each
 * argument whose mask bit is set, then forwards all three to the instance. A non-null trailing
 * marker makes it throw instead.
 */
package com.zalberio.afcommonlibrary.callbacks;

import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingMeta;
import com.zalberio.afcommonlibrary.util.ErrorCallback;

import java.util.List;

public interface PagingCallback<T> extends ErrorCallback {
    void onDataPagingResponse(List<? extends T> data, PagingLinks pagingLinks, PagingMeta meta);

    final class DefaultImpls {
        // Bits 2 and 4 of the mask mark the links and meta arguments as omitted.
        public static void onDataPagingResponse(PagingCallback pagingCallback, List list, PagingLinks pagingLinks, PagingMeta pagingMeta, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onDataPagingResponse");
            } else {
                // The bits are tested independently. With mask 6, links and meta both become null.
                // With mask 2, only links does, and meta passes through unchanged. The list is
                // never replaced.
                if ((i & 2) != 0) {
                    pagingLinks = null;
                }
                if ((i & 4) != 0) {
                    pagingMeta = null;
                }
                pagingCallback.onDataPagingResponse(list, pagingLinks, pagingMeta);
            }
        }
    }
}
