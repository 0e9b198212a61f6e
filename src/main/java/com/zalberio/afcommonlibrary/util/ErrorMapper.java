/*
 * Converts a Volley request failure into an ErrorResponse, choosing by the error's subclass and,
 * for client and auth failures, by its HTTP status. Some cases parse the JSON body sent by the
 * server, and others take a localized message from string resources. The 401 path also shows an
 * error toast and re-applies the theme, so its context must be an Activity. Paths that parse the
 * body return null when parsing fails.
 */
package com.zalberio.afcommonlibrary.util;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.zalberio.afcommonlibrary.BaseApplication;
import com.zalberio.afcommonlibrary.R;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;

import com.android.volley.AuthFailureError;

public final class ErrorMapper {

    public static final com.zalberio.afcommonlibrary.util.ErrorMapper instance = new com.zalberio.afcommonlibrary.util.ErrorMapper();

    private ErrorMapper() {

    }

    // Uses the error message if present, otherwise parses the response body.
    private ErrorResponse parseErrorResponse(com.android.volley.VolleyError error) {
        // Any exception, such as a missing network response or malformed JSON, is printed and
        // turns into a null result.
        try {
            if (error.getMessage() != null) {
                ErrorResponse errorResponse = new ErrorResponse(error.getMessage(), APIStatus.ERROR, null);
                errorResponse.setMessage(error.getMessage());
                return errorResponse;
            } else {
                byte[] data = error.networkResponse.data;
                // The body bytes are decoded as UTF-8 before Gson maps the JSON onto ErrorResponse
                // through the token's type.
                String strErrorResponse = new String(data, kotlin.text.Charsets.UTF_8);
                Object parsed = (new Gson()).fromJson(strErrorResponse, new ErrorResponseTypeToken().getType());
                return (ErrorResponse) parsed;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final ErrorResponse toErrorResponse(Context context, com.android.volley.VolleyError error) {
        ErrorResponse errorResponse = new ErrorResponse(null, APIStatus.ERROR, null);
        this.parseErrorResponse(error);
        // ClientError has to be tested before ServerError because Volley's ClientError is a
        // subclass of ServerError, so reversing the order would give 4xx replies the
        // connection-error message.
        if (error instanceof com.android.volley.ClientError) {
            int statusCode = error.networkResponse.statusCode;
            // 404 and 422 take their details from the body, and 404 is also marked NOT_FOUND; any
            // other 4xx keeps only Volley's message with the ERROR status.
            if (statusCode != 404) {
                if (statusCode != 422) {
                    errorResponse.setMessage(error.getMessage());
                } else {
                    errorResponse = this.parseErrorResponse(error);
                }
            } else {
                errorResponse = this.parseErrorResponse(error);

                if (errorResponse != null) {
                    errorResponse.setStatus(APIStatus.NOT_FOUND);
                }

            }
            return errorResponse;
        }

        int errorResourceMessage;
        if (error instanceof com.android.volley.ServerError) {
            errorResourceMessage = R.string.error_default_connection_error;
        } else if (error instanceof AuthFailureError) {
            int statusCode = error.networkResponse.statusCode;

            // 401 builds a fixed unauthorized message, and 403 parses the body and marks it
            // FORBIDDEN; other codes keep Volley's message but are still marked UNAUTHORIZED.
            if (statusCode != 401) {
                if (statusCode != 403) {
                    errorResponse.setStatus(APIStatus.UNAUTHORIZED);
                    errorResponse.setMessage(error.getMessage());
                } else {
                    errorResponse = this.parseErrorResponse(error);
                    if (errorResponse != null) {
                        errorResponse.setStatus(APIStatus.FORBIDDEN);
                    }
                }
            } else {
                errorResponse.setStatus(APIStatus.UNAUTHORIZED);
                errorResponse.setMessage(context.getString(
                        R.string.error_default_unauthorized_error));

                ToastHelper.instance.showErrorToast(context, errorResponse);
                BaseApplication.holder.getInstance().applyTheme((Activity) context);
            }

            return errorResponse;
        } else if (error instanceof com.android.volley.NetworkError) {
            errorResourceMessage = R.string.error_default_error_occurred_empty;
        } else if (error instanceof com.android.volley.NoConnectionError) {
            errorResourceMessage = R.string.error_default_error_occurred_expired;
        } else {
            // A timeout has no resource message, so the result carries its cause's message, or
            // null when there is no cause.
            if (error instanceof com.android.volley.TimeoutError) {
                Throwable cause = error.getCause();
                errorResponse.setMessage(cause == null ? null : cause.getMessage());
                return errorResponse;
            }

            errorResourceMessage = error instanceof com.android.volley.ParseError
                    ? R.string.error_default_error_occurred
                    : R.string.error_default_generic_error;
        }

        errorResponse.setMessage(context.getString(errorResourceMessage));
        return errorResponse;
    }
}
