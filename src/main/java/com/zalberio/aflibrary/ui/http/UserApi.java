/*
 * Sends the user-related REST calls and turns their replies into callbacks: fetch one user, fetch
 * a user's details, search users, update a user, and page through a user's book requests and book
 * issues. Each public method checks its required arguments, may show a progress bar, and passes an
 * endpoint to an inherited BaseApiClient request method together with a lambda that forwards to a
 * static handler. On their normal paths the handlers report either onError or one data callback.
 * Wrapped JSON is converted through JsonParsers and narrowed with instanceof, so a payload of the
 * wrong type arrives as null instead of failing a cast. The paged calls build new PagingLinks only
 * when none are passed in, so callers continue a list by passing back the links that came with the
 * previous page.
 */
package com.zalberio.aflibrary.ui.http;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.models.SearchableParams;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryBookRequest;
import com.zalberio.aflibrary.user.models.UserEditHttpRequestBody;
import com.zalberio.aflibrary.util.JsonParsers;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserApi extends BaseApiClient {

    public UserApi(Context context) {
        super(context);
    }

    /**
     * getUserById also goes through here, and the endpoint is used exactly as given. The bar shown
     * here is hidden by handleUserResult in its finally block once the reply arrives, whatever the
     * outcome.
     */
    public final void getUser(String endPoint, DataCallback<User> listener, ProgressBar progressBar) {
        Intrinsics.checkNotNullParameter(endPoint, "endPoint");
        Intrinsics.checkNotNullParameter(listener, "listener");
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // getJson returns the raw JSONObject, so the handler has to unwrap the DataWrapper
        // envelope itself.
        this.getJson(
                endPoint,
                (responseObject, error) -> UserApi.handleUserResult(progressBar, listener, responseObject, error)
        );
    }

    private static final void handleUserResult(ProgressBar progressBar, DataCallback<User> listener, JSONObject responseObject, ErrorResponse error) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                // Unwraps the raw JSON into a DataResponse of DataWrapper, and fromWrapper then
                // converts the wrapped payload. If the result is not a User, the listener still
                // gets onDataResponse, but with null and the response message.
                DataResponse<DataWrapper> dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(responseObject);
                Object convertData = JsonParsers.instance.fromWrapper(dataWrapperResponse.getData());
                listener.onDataResponse(
                        (User) (convertData instanceof User ? convertData : null),
                        dataWrapperResponse.getMessage()
                );
            }
        } catch (Exception e) {
            // An exception that has no message leads to no callback at all, only the printed stack
            // trace. The finally block still hides the bar.
            if (e.getMessage() != null) {
                String message = e.getMessage();
                Intrinsics.checkNotNull(message);
                listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
            }

            e.printStackTrace();
        } finally {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * No progress bar is involved here, and the path starts with a slash, unlike the other
     * endpoints. For userId "42" the formatted path is "/users/42/details".
     */
    public final void getUserDetails(String userId, DataCallback<User> listener) {
        Intrinsics.checkNotNullParameter(userId, "userId");
        Intrinsics.checkNotNullParameter(listener, "listener");

        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        String path = String.format(Locale.ENGLISH, "/users/%s/details", Arrays.copyOf(new Object[]{userId}, 1));
        Intrinsics.checkNotNullExpressionValue(path, "java.lang.String.format(locale, format, *args)");

        // getData already delivers a DataResponse of DataWrapper, so handleUserDetails skips the
        // getDataWrapperResponse step that the JSONObject handlers need.
        this.getData(path, (responseObject, error) -> handleUserDetails(listener, responseObject, error));
    }

    private static final void handleUserDetails(DataCallback<User> listener, DataResponse<DataWrapper> responseObject, ErrorResponse error) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        try {
            // unit only works as a flag. Null means no error was reported, so the conversion
            // branch below runs; Unit.INSTANCE means onError has already fired and conversion is
            // skipped.
            Unit unit;
            if (error == null) {
                unit = null;
            } else {
                listener.onError(error);
                unit = Unit.INSTANCE;
            }
            if (unit == null) {
                Object convertData = JsonParsers.instance.fromWrapper(responseObject.getData());
                listener.onDataResponse(
                        (User) (convertData instanceof User ? convertData : null),
                        responseObject.getMessage()
                );
            }
        } catch (Exception e) {
            // The stack trace is printed before reporting, and the listener hears about the
            // failure only when the exception carries a message.
            e.printStackTrace();
            if (e.getMessage() != null) {
                String message = e.getMessage();
                Intrinsics.checkNotNull(message);
                listener.onError(new ErrorResponse(message, APIStatus.ERROR, null));
            }
        }
    }

    public final void searchUsers(
            SearchableParams searchParams,
            @Nullable PagingLinks paginationLinks,
            PagingCallback<User> listener,
            ProgressBar progressBar
    ) {
        Intrinsics.checkNotNullParameter(searchParams, "searchParams");
        Intrinsics.checkNotNullParameter(listener, "listener");

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        JSONObject json = null;
        try {
            // Gson turns the search params into a JSON string, which is parsed back into a
            // JSONObject so its fields can become a query string. A JSONException leaves json
            // null.
            json = new JSONObject(new Gson().toJson(searchParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the first page builds its endpoint from searchParams: "users?" followed by the
        // query string that toQueryString makes from the serialized params. Later pages rely on
        // the links the caller passes back.
        if (paginationLinks == null) {
            StringBuilder sb = new StringBuilder();
            String usersPath = "users";
            sb.append(usersPath);
            sb.append('?');
            sb.append(json != null ? JsonExtensionsKt.toQueryString(json) : null);
            String endPoint = sb.toString();
            paginationLinks = PagingLinks.Companion.newInstance(this.context, endPoint);
        }

        // The bar shown above is hidden by handleUsersPage after the reply is handled.
        this.getNextPagingData(
                paginationLinks,
                (responseObject, error) -> handleUsersPage(listener, progressBar, responseObject, error)
        );
    }

    /**
     * Error responses are forwarded; a conversion exception is only printed and the listener gets
     * no callback.
     */
    private static final void handleUsersPage(PagingCallback<User> listener, ProgressBar progressBar, PagingResponse responseObject, ErrorResponse error) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                ArrayList userList = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse(
                        userList instanceof ArrayList ? userList : null,
                        responseObject.getLinks(),
                        responseObject.getMeta()
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bar is hidden outside the try, so this runs after a forwarded error, after a
        // delivered page and after a caught conversion exception.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a PUT to "/users/" + userId with the Gson-serialized edit body. If that body cannot be
     * re-parsed as a JSONObject, json stays null and putJson is still called with it.
     */
    public final void updateUser(String userId, UserEditHttpRequestBody data, DataCallback<User> listener) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(listener, "listener");

        JSONObject json = null;
        try {
            json = new JSONObject(new Gson().toJson(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.putJson(
                Intrinsics.stringPlus("/users/", userId),
                json,
                (resObject, error) -> handleUserUpdate(listener, resObject, error)
        );
    }

    /**
     * Follows the same unwrap-and-narrow steps as handleUserResult, using the unit flag to choose
     * between onError and onDataResponse. There is no progress bar to hide.
     */
    private static final void handleUserUpdate(DataCallback<User> listener, JSONObject resObject, ErrorResponse error) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        Unit unit;
        if (error == null) {
            unit = null;
        } else {
            listener.onError(error);
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            DataResponse<DataWrapper> dataWrapperResponse = DataWrapper.Companion.getDataWrapperResponse(resObject);
            Object convertData = JsonParsers.instance.fromWrapper(dataWrapperResponse.getData());
            listener.onDataResponse(
                    (User) (convertData instanceof User ? convertData : null),
                    dataWrapperResponse.getMessage()
            );
        }
    }

    /**
     * On the first page the endpoint is "users/{userId}/book-requests"; for userId "7" that is
     * "users/7/book-requests". When links are passed in, they are used instead.
     */
    public final void getBookRequests(
            String userId,
            @Nullable PagingLinks paginationLinks,
            PagingCallback<LibraryBookRequest> listener,
            ProgressBar progressBar
    ) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        String endPoint = "users/" + userId + "/book-requests";

        if (paginationLinks == null) {
            paginationLinks = PagingLinks.Companion.newInstance(this.context, endPoint);
        }

        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }

        this.getNextPagingData(
                paginationLinks,
                (responseObject, error) -> handleBookRequestsPage(listener, progressBar, responseObject, error)
        );
    }

    private static final void handleBookRequestsPage(PagingCallback<LibraryBookRequest> listener, ProgressBar progressBar, PagingResponse responseObject, ErrorResponse error) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        // The early return skips the hide at the end, so the bar is hidden here as well.
        if (error != null) {
            listener.onError(error);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        // From this point a reply without an error must carry a response object.
        Intrinsics.checkNotNullParameter(responseObject, "responseObject");
        try {
            ArrayList convertData = JsonParsers.instance.fromWrappers(responseObject.getData());
            listener.onDataPagingResponse(
                    convertData instanceof ArrayList ? convertData : null,
                    responseObject.getLinks(),
                    responseObject.getMeta()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * isCollected is used only when no links are passed in. For userId "7" and false, the
     * first-page endpoint is "users/7/book-issues?is_collected=false", because Java concatenation
     * writes the boolean as its literal.
     */
    public final void getBookIssues(
            String userId,
            boolean isCollected,
            @Nullable PagingLinks paginationLinks,
            PagingCallback<LibraryBookIssue> listener,
            ProgressBar progressBar
    ) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        String endPoint = "users/" + userId + "/book-issues?is_collected=" + isCollected;

        if (paginationLinks == null) {
            paginationLinks = PagingLinks.Companion.newInstance(this.context, endPoint);
        }

        PagingCallback<LibraryBookIssue> issuesListener = listener;
        ProgressBar bar = progressBar;
        if (bar != null) {
            bar.setVisibility(View.VISIBLE);
        }

        this.getNextPagingData(
                paginationLinks,
                (responseObject, error) -> handleBookIssuesPage(issuesListener, progressBar, responseObject, error)
        );
    }

    /**
     * Same handling as the book request page: error responses forwarded, conversion errors
     * swallowed, bar always hidden.
     */
    private static final void handleBookIssuesPage(PagingCallback<LibraryBookIssue> listener, ProgressBar progressBar, PagingResponse responseObject, ErrorResponse error) {
        Intrinsics.checkNotNullParameter(listener, "$listener");
        if (error != null) {
            listener.onError(error);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        Intrinsics.checkNotNullParameter(responseObject, "responseObject");
        try {
            ArrayList convertData = JsonParsers.instance.fromWrappers(responseObject.getData());
            listener.onDataPagingResponse(
                    convertData instanceof ArrayList ? convertData : null,
                    responseObject.getLinks(),
                    responseObject.getMeta()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Bit 4 of mask i means the progress bar was left out, so it is replaced with null. A mask of
     * 4 calls getUserById(id, callback, null); a mask of 0 passes the given bar through.
     */
    public static /* synthetic */ void getUserById$default(UserApi userApi, String id, DataCallback dataCallback,
                                                          ProgressBar progressBar, int i, Object obj) {

        if ((i & 4) != 0) {
            progressBar = null;
        }
        userApi.getUserById(id, dataCallback, progressBar);
    }

    /**
     * Prefixes the id with "users/", with no leading slash, and reuses getUser. Id "7" requests
     * "users/7" and goes through handleUserResult.
     */
    public final void getUserById(String id, DataCallback<User> listener, ProgressBar progressBar) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.getUser(Intrinsics.stringPlus("users/", id), listener, progressBar);
    }


}
