/*
 * Defines a WorkManager Worker that logs a debug message and reports success without reading input
 * data or producing output data.
 */
package com.zalberio.aflibrary.services;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MyWorker extends Worker {
    public static final Companion Companion = new Companion(null);
    /**
     * Tag used for the debug log line written in doWork.
     */
    private static final String TAG = "MyWorker";

    public MyWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Kotlin null checks that throw if the framework supplies a null context or null
        // parameters.
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(workerParams, "workerParams");
    }

    @Override
    public ListenableWorker.Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");
        // success() carries no output data, so WorkManager marks the work as finished with empty
        // results.
        ListenableWorker.Result result = ListenableWorker.Result.success();
        Intrinsics.checkNotNullExpressionValue(result, "success()");
        return result;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
