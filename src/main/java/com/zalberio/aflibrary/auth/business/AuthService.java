/*
 * Calls the authentication endpoints: login, login with a one-time code, logout, registration,
 * password reset and fetching the current user. Each method turns its model into JSON with Gson,
 * sends it through the BaseApiClient helpers or, for registration, through an AuthJsonRequest
 * queued directly, and parses the reply into a DataResponse before calling the caller's listener.
 * Most of these calls show a WaitingDialog first and dismiss it from the response callback.
 * Replies with status OTC_GENERATED or OTC_REJECTED become an OtcResponse for the listener, and
 * showOtcDialog displays an OtcDialogFragment for such a response.
 */
package com.zalberio.aflibrary.auth.business;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.OtcResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.afcommonlibrary.util.UrlBuilder;
import com.zalberio.aflibrary.auth.AuthCallback;
import com.zalberio.aflibrary.auth.OtcDialogFragment;
import com.zalberio.aflibrary.auth.models.LoginRequestModel;
import com.zalberio.aflibrary.auth.models.LoginWithOtcModel;
import com.zalberio.aflibrary.auth.models.LogoutModel;
import com.zalberio.aflibrary.auth.models.ResetPasswordModel;
import com.zalberio.aflibrary.auth.models.UserRegisterModel;
import com.zalberio.aflibrary.util.JsonParsers;

import kotlin.jvm.internal.Ref;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthService extends BaseApiClient {

    /**
     * Receives the expiry and SMS time of a one-time code along with the reply's message and
     * status, besides the inherited error callback.
     */
    public interface OtcListener extends ErrorCallback {
        public void onOtcResponse(OtcResponse otcResponse, String message, APIStatus status);
    }

    public interface RegisterListener extends OtcListener {
        public void onRegistered(UserPrefs userPrefs);
    }

    /**
     * Gets the logged-in UserPrefs through DataCallback on status OK, and the OtcResponse through
     * OtcListener when a code is generated or rejected.
     */
    public interface LoginWithOtcListener<T> extends DataCallback<UserPrefs>, OtcListener {

    }

    public interface ResetPasswordListener extends DataCallback<String> {
    }


    public AuthService(Context context) {
        super(context);
    }


    public void login(LoginRequestModel loginRequest, final DataCallback<UserPrefs> listener) {
        // When validation fails the method returns before any dialog is shown or request is sent.
        if (!loginRequest.isValid(context, listener)) return;
        JSONObject jsonObject = null;

        // If Gson's output cannot be parsed back into a JSONObject, the exception is only printed
        // and null is posted as the body.
        try {
            jsonObject = new JSONObject(new Gson().toJson(loginRequest));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WaitingDialog progressDialog = WaitingDialog.companion.show(context);
        // Headers are null here, so only the helper's defaults go out; the callback checks error
        // before touching response.
        postJsonWithHeaders("auth/login", jsonObject, null, (response, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                    return;
                }
                // The anonymous TypeToken subclass keeps the generic type DataResponse<UserPrefs>
                // so Gson can build the nested UserPrefs.
                Type type = new TypeToken<DataResponse<UserPrefs>>() {
                }.getType();
                DataResponse<UserPrefs> p = new Gson().fromJson(response.toString(), type);
                listener.onDataResponse(p.getData(), p.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
            }
        });
    }


    /**
     * No validation runs here. The code goes in the ot-code header while the model is the body.
     */
    public void loginWithOtc(final LoginWithOtcModel resetPassword, final String otcCode, final LoginWithOtcListener<UserPrefs> listener) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(new Gson().toJson(resetPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("ot-code", otcCode);
        postJsonWithHeaders("auth/login-with-otc", jsonObject, headers, (response, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    Type type = new TypeToken<DataResponse<UserPrefs>>() {
                    }.getType();
                    DataResponse<UserPrefs> r = new Gson().fromJson(response.toString(), type);

                    // A null status, or any status other than the three handled below, ends the
                    // call with no listener callback.
                    if (r.getStatus() != null) {
                        switch (r.getStatus()) {
                            case OK:
                                listener.onDataResponse(r.getData(), r.getMessage());
                                break;
                            case OTC_REJECTED:
                            case OTC_GENERATED:
                                // A code reply with no data or no expiry value is also dropped
                                // without a callback.
                                if (r.getData() == null || r.getData().getOtc_expired_after_in_seconds() == null) break;
                                OtcResponse res = new OtcResponse();
                                // The expiry is narrowed with intValue(), so a reply of 120
                                // seconds becomes the int 120 in the OtcResponse.
                                res.setOtc_expired_after_in_seconds(r.getData().getOtc_expired_after_in_seconds().intValue());
                                res.setSms_sent_at(r.getData() == null ? null : r.getData().getSms_sent_at());
                                listener.onOtcResponse(res, r.getMessage(), r.getStatus());
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while parsing or calling the listener is reported to onError with
                // the exception's message.
                e.printStackTrace();
                listener.onError(new ErrorResponse(e.getMessage()));
            }
            // This runs after both the success and error paths, since the catch does not rethrow.
            waitingDialog.dismiss();
        });
    }


    /**
     * No WaitingDialog is shown for logout.
     */
    public void logout(LogoutModel logoutRequest, final DataCallback<String> listener) {
        if (!logoutRequest.isValid(context, listener)) return;

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(new Gson().toJson(logoutRequest));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postJsonWithHeaders("auth/logout", jsonObject, null, (response, error) -> {
            // A null listener means the reply, success or error, is ignored.
            if (listener == null) return;
            if (error != null) {
                listener.onError(error);
            } else {
                Type type = new TypeToken<DataResponse<String>>() {
                }.getType();
                DataResponse<String> p = new Gson().fromJson(response.toString(), type);
                listener.onDataResponse(p.getData(), p.getMessage());
            }
        });
    }

    /**
     * Creates the dialog from the OTC reply, gives it the callback and the code sent last time,
     * and shows it under the tag "tag" on the activity's support fragment manager. Any exception
     * while showing is only printed, so no dialog appears and the callback is not called.
     */
    public void showOtcDialog(@NonNull AppCompatActivity activity,
                              String previousOtcCode,
                              @NonNull OtcResponse otcResponse,
                              @Nullable String message,
                              @Nullable APIStatus apiStatus,
                              AuthCallback listener) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            OtcDialogFragment dialog =
                    OtcDialogFragment.OtcDialogFactory.newInstance(otcResponse, message, apiStatus);
            dialog.attach(listener, previousOtcCode);
            dialog.show(fragmentManager, "tag");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void register(UserRegisterModel reg,
                         String otcCode,
                         final RegisterListener listener) {
        // Held so the error lambda can call deliverError on this instance.
        final AuthService service = this;

        String url = UrlBuilder.instance.buildApiUrl(context, "auth/register");
        // The ObjectRef is handed to AuthJsonRequest; if the JSON conversion fails its element
        // stays null and the request goes out without a body.
        Ref.ObjectRef<JSONObject> body = new Ref.ObjectRef<>();
        try {
            body.element = new JSONObject(new Gson().toJson(reg));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog progressDialog = WaitingDialog.companion.show(context);

        // AuthJsonRequest adds ot-code only when otcCode is not null, so a first registration
        // attempt can pass null and a retry can pass the code the user typed.
        AuthJsonRequest request = new AuthJsonRequest(otcCode, url, body, (response) -> {
            try {
                // The dialog is closed before parsing, so it is gone even when parsing throws.
                progressDialog.dismiss();
                Object o = new Gson().fromJson(response.toString(), new TypeToken<DataResponse<UserPrefs>>() {
                }.getType());
                DataResponse<UserPrefs> r = (DataResponse<UserPrefs>) o;
                if (r.getStatus() != null) {
                    switch (r.getStatus()) {
                        case OK:
                            // Registration succeeded: log in with the new credentials
                            final LoginRequestModel model = new LoginRequestModel();
                            // The mobile number is used as the login username; a null reg gives
                            // null credentials, which login's own validation then checks.
                            model.setUsername(reg == null ? null : reg.getMobile());
                            model.setPassword(reg == null ? null : reg.getPassword());
                            // The follow-up login shows its own WaitingDialog. On success the
                            // UserPrefs are saved when present, and onRegistered is called even
                            // when data is null.
                            new AuthService(context).login(model, new DataCallback<UserPrefs>() {
                                @Override
                                public void onDataResponse(@Nullable UserPrefs data, @Nullable String message) {
                                    if (data != null) {
                                        data.save(AuthService.this.context);
                                    }
                                    listener.onRegistered(data);
                                }

                                @Override
                                public void onError(@NonNull ErrorResponse errorResponse) {
                                    listener.onError(errorResponse);

                                }
                            });
                            break;
                        case OTC_REJECTED:
                        case OTC_GENERATED:
                            // As in loginWithOtc, a reply with no data or no expiry gets no
                            // callback.
                            if (r.getData() == null || r.getData().getOtc_expired_after_in_seconds() == null)
                                break;

                            OtcResponse res = new OtcResponse();
                            res.setOtc_expired_after_in_seconds(r.getData().getOtc_expired_after_in_seconds().intValue());
                            res.setSms_sent_at(r.getData() == null ? null : r.getData().getSms_sent_at());
                            listener.onOtcResponse(res, r.getMessage(), r.getStatus());
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception with a null message produces no callback at all.
                if (e.getMessage() != null) {
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR));
                }
            }
        }, (u) -> {
            // Network and HTTP errors close the dialog and are passed to the listener through
            // BaseApiClient.deliverError.
            progressDialog.dismiss();
            service.deliverError(listener, u);
        });
        // The timeout is taken as milliseconds, with Volley's default of one retry and backoff
        // multiplier 1; a timeout of 10000 gives a first attempt of 10 s and a retry of 20 s.
        request.setRetryPolicy(new DefaultRetryPolicy(
                BaseApplication.holder.getHTTP_GET_TIMEOUT(),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The client's own queue is reused, so no queue is left running per registration call.
        requestQueue.add(request);
    }


    /**
     * There is no validation step; the model is sent as it is.
     */
    public void resetPassword(final ResetPasswordModel resetPassword, final ResetPasswordListener listener) {
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(new Gson().toJson(resetPassword));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        postJsonWithHeaders("auth/reset-password", jsonObject, null, (response, error) -> {
            if (error != null) {
                listener.onError(error);
            } else {
                Type type = new TypeToken<DataResponse<String>>() {
                }.getType();
                DataResponse<String> p = new Gson().fromJson(response.toString(), type);
                listener.onDataResponse(p.getData(), p.getMessage());
            }
            // The dialog is dismissed only after the listener has been called on either path.
            waitingDialog.dismiss();
        });
    }


    public void fetchCurrentUser(final DataCallback<User> listener) {
        WaitingDialog waiting = WaitingDialog.companion.show(context);
        // This is a GET with no body; the reply's data is parsed as a DataWrapper first.
        getJson("auth/me", (response, error) -> {
            try {
                if (error != null) listener.onError(error);
                else {
                    DataResponse<DataWrapper> r = new Gson().fromJson(response.toString(),
                            new TypeToken<DataResponse<DataWrapper>>() {
                            }.getType());
                    // JsonParsers decides what the wrapper holds; anything that is not a User
                    // reaches the listener as null data with the reply's message.
                    Object n = JsonParsers.instance.fromWrapper(r == null ? null : r.getData());
                    listener.onDataResponse((n instanceof User) ? (User) n : null, r.getMessage());
                }
            } catch (Exception e) {
                // Failures are only printed and the listener gets no callback; the finally block
                // still closes the dialog.
                e.printStackTrace();
            } finally {
                waiting.dismiss();
            }
        });
    }

}
