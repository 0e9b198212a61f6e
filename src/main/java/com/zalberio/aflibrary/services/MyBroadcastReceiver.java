/*
 * Receives a broadcast, requires a non-null context and intent, and reads the "from" and "body"
 * string extras from the intent.
 */
package com.zalberio.aflibrary.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        String from = intent.getStringExtra("from");
        String body = intent.getStringExtra("body");
    }

}
