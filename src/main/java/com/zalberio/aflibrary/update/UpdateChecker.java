/*
 * Checks whether a newer app version is published and, if so, shows an update dialog.
 * checkForUpdate wraps the caller's UpdateCallback in an AppInfoListener and calls fetchAppInfo.
 * fetchAppInfo requests the app info for this package through BaseApiClient.getJson and parses the
 * reply with Gson. AppInfoListener compares the installed versionCode with the server's value,
 * then either shows UpdateDialogFragment with the callback or calls onComplete directly. Request
 * errors and exceptions in the listener also end in onComplete.
 */
package com.zalberio.aflibrary.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.aflibrary.models.AppInfo;
import com.zalberio.aflibrary.update.UpdateDialogFragment;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Type;

public final class UpdateChecker extends BaseApiClient {
    public final void checkForUpdate(AppCompatActivity activity, UpdateCallback listener) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(listener, "listener");
        fetchAppInfo(new AppInfoListener(listener, activity));
    }

    private final void fetchAppInfo(DataCallback<AppInfo> listener) {
        String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "context.packageName");
        // A non-null response is the request's error. A null response means the JSON object holds
        // the data.
        getJson("v0/app/info/" + packageName, (object, response) -> {
            Intrinsics.checkNotNullParameter(listener, "listener");
            try {
                if (response != null) {
                    listener.onError(response);
                }
                if (response == null) {//no error
                    // The anonymous TypeToken subclass keeps the generic type, so Gson can build
                    // DataResponse<AppInfo> and not a raw map.
                    Type founderListType = new TypeToken<DataResponse<AppInfo>>() {
                    }.getType();
                    DataResponse<AppInfo> entity = new Gson().fromJson(object.toString(), founderListType);
                    listener.onDataResponse(entity.getData(), entity.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception with a null message is only printed, and the listener then gets
                // neither callback.
                if (e.getMessage() != null) {
                    ErrorResponse errorResponse = new ErrorResponse(e.getMessage(), APIStatus.ERROR, null);
                    listener.onError(errorResponse);
                }
            }
        });
    }

    private final static class AppInfoListener implements DataCallback<AppInfo> {
        final UpdateCallback callback;

        final AppCompatActivity activity;

        AppInfoListener(UpdateCallback callback, AppCompatActivity activity) {
            this.callback = callback;
            this.activity = activity;
        }

        @Override
        public void onDataResponse(AppInfo entity, String message) {
            try {
                // Flags 0 requests only the basic package info, which includes versionCode and
                // versionName.
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                if (pInfo == null) return;
                AppInfo app = new AppInfo();
                app.setAndroid_version_code(pInfo.versionCode);
                app.setAndroid_version_name(pInfo.versionName);
                Integer lastVersion = null;
                if (entity != null) {
                    lastVersion = entity.getAndroid_version_code();
                }
                // lastVersion is unboxed here, so a null entity or a null server version code
                // throws NullPointerException, which is caught below and still calls onComplete.
                if (app.getAndroid_version_code() < lastVersion) {
                    // For example, installed code 12 and server code 15 open the dialog, while
                    // server code 12 calls onComplete.
                    FragmentManager fm = activity.getSupportFragmentManager();
                    UpdateDialogFragment dialog = new UpdateDialogFragment();
                    Bundle bundle = new Bundle();
                    // The installed version and the server version go into the dialog arguments
                    // under these two keys.
                    bundle.putSerializable("currentApp", app);
                    bundle.putSerializable("newApp", entity);
                    dialog.setArguments(bundle);
                    // On this path the dialog receives the callback, and this listener does not
                    // call onComplete itself.
                    dialog.setListener(callback);
                    dialog.show(fm, "Update Version Dialog Fragment");
                } else {
                    callback.onComplete();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onComplete();
            }
        }

        @Override
        public void onError(ErrorResponse error) {
            // A failed request counts as no update, so the caller's flow simply continues.
            callback.onComplete();
        }
    }

    /**
     * Signals that the update check has finished without showing an update dialog.
     */
    public interface UpdateCallback {
        void onComplete();
    }

    /**
     * The context goes to BaseApiClient, and fetchAppInfo reads the package name from it.
     */
    public UpdateChecker(Context context) {
        super(context);
    }
}
