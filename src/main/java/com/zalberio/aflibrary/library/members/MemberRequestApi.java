/*
 * Wraps the library member-request endpoints: create by POST, cancel by DELETE, a paged list with
 * an optional search term, and the caller's own request. Each call shows a WaitingDialog before
 * sending and dismisses it inside the response callback, so the dialog stays up until the server
 * answers. Successful bodies are unwrapped through DataWrapper and JsonParsers. A payload that is
 * not a LibraryMemberRequest is reported as a null item together with the server message. Paths
 * are relative and handed to the BaseApiClient request methods.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.aflibrary.library.models.LibraryMemberRequest;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.util.JsonParsers;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberRequestApi extends BaseApiClient {

    public MemberRequestApi(Context context) {
        super(context);
    }

    public final void createMemberRequest(@NonNull LibraryMemberRequest libraryMemberRequest,
                                    @NonNull final DataCallback<LibraryMemberRequest> listener) {

        // If the Gson output cannot be turned into a JSONObject, jsonObj stays null and the POST
        // is still sent.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(new Gson().toJson(libraryMemberRequest));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The library id taken from the request picks the collection, e.g. library_id 7 gives
        // "libraries/7/member-requests".
        final String urlString = "libraries/" + libraryMemberRequest.getLibrary_id() + "/member-requests";

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        // The null argument sends no extra headers; the lambda receives either a parsed body or an
        // error, and the error is checked first.
        postJsonWithHeaders(urlString, jsonObj, null,
                (jsonObject, errorResponse) -> {
                    try {
                        if (errorResponse != null) {
                            listener.onError(errorResponse);
                        } else {
                            DataResponse<DataWrapper> successResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);
                            Object object = JsonParsers.instance.fromWrapper(successResponse.getData());
                            // Any other parsed type, or null, is passed on as a null item so the
                            // listener still receives the message.
                            if (object instanceof LibraryMemberRequest)
                                listener.onDataResponse((LibraryMemberRequest) object, successResponse.getMessage());
                            else listener.onDataResponse(null, successResponse.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // An exception with no message is only logged, and the listener gets no
                        // call at all in that case.
                        if (ex.getMessage() != null)
                            listener.onError(new ErrorResponse(ex.getMessage(), APIStatus.ERROR, null));
                    }
                    // Placed after the try/catch so the dialog closes after a success, a server
                    // error or a caught exception.
                    waitingDialog.dismiss();

                });
    }

    public final void cancelMemberRequest(@NonNull LibraryMemberRequest libraryMemberRequest,
                                    @NonNull final DataCallback<String> listener) {

        // Both ids go into the path, e.g. library 7 and request 12 give
        // "libraries/7/member-requests/12".
        final String urlStr = "libraries/" + libraryMemberRequest.getLibrary_id() + "/member-requests/" + libraryMemberRequest.getId();

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        deleteJson(urlStr, null,
                (jsonObject, errorResponse) -> {

                    try {
                        if (errorResponse != null) {
                            listener.onError(errorResponse);
                        } else {
                            // The delete reply carries plain string data instead of a wrapped
                            // object, so it is read with the string variant.
                            DataResponse<String> successResponse = DataWrapper.Companion.getStringDataResponse(jsonObject);
                            listener.onDataResponse(successResponse.getData(), successResponse.getMessage());
                        }
                    } catch (Exception ex) {
                        // Here failures are only logged; the listener is not told about them.
                        ex.printStackTrace();
                    }

                    waitingDialog.dismiss();

                });
    }

    // The Library Member Requests List
    public final void getMemberRequests(String term, Library library, @NonNull PagingCallback<LibraryMemberRequest> listener) {

        // A null library is not rejected: the concatenation puts the text "null" into the path.
        String urlString = "libraries/" + (library == null ? null : library.getId()) +
                "/member-requests";

        // With a null term the URL has no query; for example "a b&c" becomes "?term=a%20b%26c".
        if (term != null) {
            // The term is URL encoded so that "&", "=" or spaces cannot change the query.
            urlString += "?term=" + Uri.encode(term);
        }

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        // The paging request starts from links built for this path; the response links and meta
        // are passed straight to the listener with the parsed items.
        getNextPagingData(PagingLinks.Companion.newInstance(context, urlString),
                (paging_response, err) -> {
                    try {
                        // A failed request is passed on to the listener as its error.
                        if (err != null) {
                            listener.onError(err);
                        } else {
                            // The instanceof test below is false only when dataList is null, in
                            // which case null is passed as the list.
                            ArrayList dataList = JsonParsers.instance.fromWrappers(paging_response.getData());
                            listener.onDataPagingResponse((dataList instanceof ArrayList ? dataList : null),
                                    paging_response.getLinks(), paging_response.getMeta());
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // The finally block closes the dialog on every path, including exceptions
                        // that are only logged.
                        waitingDialog.dismiss();
                    }
                }
        );
    }

    public final void getMyMemberRequest(String libraryId,
                                   @NonNull final DataCallback<LibraryMemberRequest> listener) {

        // "my-request" asks for the current user's request in that library rather than one by id.
        final String urlString = "libraries/" + libraryId +
                "/member-requests/my-request";

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        getJson(urlString,
                (jsonObject, errorResponse) -> {
                    try {
                        if (errorResponse != null) {
                            listener.onError(errorResponse);
                        } else {
                            DataResponse<DataWrapper> successResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);

                            Object object = JsonParsers.instance.fromWrapper(successResponse.getData());
                            if (object instanceof LibraryMemberRequest)
                                listener.onDataResponse((LibraryMemberRequest) object, successResponse.getMessage());
                            else listener.onDataResponse(null, successResponse.getMessage());
                        }
                    } catch (Exception ex) {
                        // Exceptions are logged without notifying the listener.
                        ex.printStackTrace();
                    } finally {
                        waitingDialog.dismiss();
                    }
                }
        );
    }

}
