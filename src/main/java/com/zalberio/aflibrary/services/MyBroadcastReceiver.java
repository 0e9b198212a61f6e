package com.zalberio.aflibrary.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import g.w.c.Intrinsics;

/**
 * Reads the "from" and "body" extras of an incoming broadcast; either one is null when the sender
 * left it out.
 */
public final class MyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.e(context, "context");
        Intrinsics.e(intent, "intent");
        String from = intent.getStringExtra("from");
        String body = intent.getStringExtra("body");
    }

}
