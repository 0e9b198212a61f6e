/*
 * Calls the library member-type endpoints: update by PUT, create by POST, a paged list, and a
 * single type by id. The single-item calls show a WaitingDialog, and the list and by-id calls also
 * toggle an optional ProgressBar, which is shown before sending and hidden in the response
 * callback. Successful bodies are unwrapped through DataWrapper and JsonParsers, and a payload
 * that is not a LibraryMemberType becomes a null item with the server message. In update, create
 * and by-id, exceptions that carry a message are turned into an ErrorResponse with
 * APIStatus.ERROR.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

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
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.util.JsonParsers;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MemberTypeApi extends BaseApiClient {

    public MemberTypeApi(Context context) {
        super(context);
    }

    public final void updateMemberType(LibraryMemberType libraryMemberType,
                                @NonNull final DataCallback<LibraryMemberType> listener) {

        // A failed conversion leaves jsonObj null, and the PUT is still sent.
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(new Gson().toJson(libraryMemberType));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both ids form the path, e.g. library_id 3 and id 9 give "libraries/3/member-types/9".
        final String urlString = "libraries/" + libraryMemberType.getLibrary_id()+ "/member-types/"+
                libraryMemberType.getId();

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        // putJson takes no headers argument, unlike the POST calls, which pass null headers.
        putJson(urlString, jsonObj,
                (data, errorResponse) -> {
                    try {
                        if (errorResponse != null) {
                            listener.onError(errorResponse);
                        } else {
                            DataResponse<DataWrapper> successResponse = DataWrapper.Companion.getDataWrapperResponse(data);
                            Object object = JsonParsers.instance.fromWrapper(successResponse.getData());
                            // Any other parsed type, or null, is passed on as a null item so the
                            // message still arrives.
                            if (object instanceof LibraryMemberType)
                                listener.onDataResponse((LibraryMemberType) object, successResponse.getMessage());
                            else listener.onDataResponse(null, successResponse.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // An exception without a message is logged but not reported to the
                        // listener.
                        if (ex.getMessage() != null)
                            listener.onError(new ErrorResponse(ex.getMessage(), APIStatus.ERROR, null));
                    } finally {
                        // The finally block closes the dialog after success, a server error or any
                        // caught exception.
                        waitingDialog.dismiss();
                    }
                }

        );
    }

    public final void createMemberType(LibraryMemberType libraryMemberType,
                                 @NonNull final DataCallback<LibraryMemberType> listener) {

        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(new Gson().toJson(libraryMemberType));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Creation posts to the collection path without an id, e.g. library_id 3 gives
        // "libraries/3/member-types".
        final String urlString = "libraries/" + libraryMemberType.getLibrary_id()+ "/member-types";

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        // The null argument sends no extra headers.
        postJsonWithHeaders(urlString, jsonObj, null,
                (data, errorResponse) -> {
                    try {
                        if (errorResponse != null) {
                            listener.onError(errorResponse);
                        } else {
                            DataResponse<DataWrapper> successResponse = DataWrapper.Companion.getDataWrapperResponse(data);
                            Object object = JsonParsers.instance.fromWrapper(successResponse.getData());
                            if (object instanceof LibraryMemberType)
                                listener.onDataResponse((LibraryMemberType) object, successResponse.getMessage());
                            else listener.onDataResponse(null, successResponse.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (ex.getMessage() != null)
                            listener.onError(new ErrorResponse(ex.getMessage(), APIStatus.ERROR, null));
                    } finally {
                        waitingDialog.dismiss();
                    }
                }
        );
    }

    // The Library Member Types List
    public final void getMemberTypes(@NonNull Library library, @NonNull PagingCallback<LibraryMemberType> listener, ProgressBar bar) {
        // The library must be non-null, because getId is called without a check.
        String urlString = "libraries/" + library.getId() +
                "/member-types";

        // The bar is made visible before the request and hidden again inside the response
        // callback.
        if(bar != null) bar.setVisibility(View.VISIBLE);

        getNextPagingData(PagingLinks.Companion.newInstance(context, urlString),
                (paging_response, err) -> {

                    try {
                        // A failed response is passed on as the error; any exception from a null
                        // response is logged and the listener is not called.
                        if (err != null) {
                            listener.onError(err);
                        } else {
                        // fromWrappers turns the page's wrapped items into model objects; the
                        // instanceof test below passes null only when that list is null.
                        ArrayList dataList = JsonParsers.instance.fromWrappers(paging_response.getData());
                        listener.onDataPagingResponse((dataList instanceof ArrayList ? dataList : null),
                                paging_response.getLinks(), paging_response.getMeta());
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The bar is hidden after the try/catch, so it also clears when an exception
                    // was only logged.
                    if (bar != null) bar.setVisibility(View.GONE);
                }
        );
    }

    /**
     * Same listing without a progress bar; only the response listener is notified.
     */
    public final void getMemberTypes(Library library, @NonNull PagingCallback<LibraryMemberType> listener) {
        getMemberTypes(library, listener, null);
    }

    public final void getMemberTypeById(Library library, String typeId,
                                  @NonNull final DataCallback<LibraryMemberType> listener,
                                  ProgressBar bar) {

        // A null library is not rejected: the text "null" ends up in the path.
        final String urlString = "libraries/" + (library == null ? null : library.getId()) +
                "/member-types/" + typeId;

        if(bar != null) bar.setVisibility(View.VISIBLE);

        // Both the optional bar and the dialog are shown for this call, and both are cleared in
        // the finally block below.
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        getJson(urlString,
                (jsonObject, errorResponse) -> {

                    try {
                        if (errorResponse != null) {
                            listener.onError(errorResponse);
                        } else {
                            DataResponse<DataWrapper> successResponse = DataWrapper.Companion.getDataWrapperResponse(jsonObject);
                            Object object = JsonParsers.instance.fromWrapper(successResponse.getData());
                            if (object instanceof LibraryMemberType)
                                listener.onDataResponse((LibraryMemberType) object, successResponse.getMessage());
                            else listener.onDataResponse(null, successResponse.getMessage());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (ex.getMessage() != null)
                            listener.onError(new ErrorResponse(ex.getMessage(), APIStatus.ERROR, null));
                    } finally {
                        waitingDialog.dismiss();
                        // Hiding the bar in finally keeps it from staying visible after an error
                        // or exception.
                        if(bar != null) bar.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Same lookup without a progress bar; the WaitingDialog is still shown.
     */
    public final void getMemberTypeById(Library library, String typeId, @NonNull final DataCallback<LibraryMemberType> listener){
        getMemberTypeById(library,typeId,listener,null);
    }
}
