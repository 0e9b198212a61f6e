package com.zalberio.aflibrary.book.remote;

import android.content.Context;

import com.zalberio.afcommonlibrary.request.BaseApiClient;

/**
 * Bare client with only the base behaviour and no endpoints of its own.
 */
public final class BookBaseService extends BaseApiClient {
    public BookBaseService(Context context) {
        super(context);

    }
}
