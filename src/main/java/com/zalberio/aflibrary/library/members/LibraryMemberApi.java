/*
 * Wraps the member endpoints of a library REST service: single-member lookups, paged member and
 * code lists, restore, create or update, and the current user's own membership. Public methods
 * build a path from library and member ids and send it through a BaseApiClient request helper.
 * Most show a WaitingDialog or an optional ProgressBar while the request runs. Each callback turns
 * the JSON into LibraryMember objects through JsonParsers or Gson, reports to the listener through
 * onError or onDataResponse/onDataPagingResponse, then hides the indicator. Paged methods take the
 * PagingLinks from the previous page, and fetchMyMembership also writes its result into
 * LibrarySession.
 */
package com.zalberio.aflibrary.library.members;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalberio.afcommonlibrary.api.models.APIStatus;
import com.zalberio.afcommonlibrary.api.models.DataResponse;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.api.models.PagingLinks;
import com.zalberio.afcommonlibrary.api.models.PagingResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.callbacks.PagingCallback;
import com.zalberio.afcommonlibrary.models.DataWrapper;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.FileStorage;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;
import com.zalberio.aflibrary.library.models.AccessCodeSearchParams;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.library.models.MemberSearchParams;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.util.JsonParsers;
import com.zalberio.aflibrary.session.LibrarySession;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request methods return nothing themselves: each outcome reaches the caller only through the
 * listener passed in, from inside the request helper's callback.
 */
public final class LibraryMemberApi extends BaseApiClient {
    
    /**
     * The context kept by the base class is later used for FileStorage, WaitingDialog and
     * PagingLinks.
     */
    public LibraryMemberApi(@NotNull Context context) {
        super(context);
    }
    
    /**
     * Looks up a member by its code; a null or empty code returns at once without any listener
     * call, so callers must not wait for a callback in that case.
     */
    public void showMember(@Nullable String libraryId, @Nullable String memberCode, @NotNull final DataCallback<LibraryMember> listener) {
        if (memberCode == null || memberCode.length() == 0)
            return;
        
        fetchMember(libraryId, null, memberCode, listener, null);
    }

    /**
     * Same as showMember but looks up by member id; a null or empty id likewise returns with no
     * callback.
     */
    public void getMember(@Nullable String libraryId, @Nullable String memberId, @NotNull final DataCallback<LibraryMember> listener) {
        if (memberId == null || memberId.length() == 0)
            return;

        fetchMember(libraryId, memberId, null, listener, null);
    }

    /**
     * Callers pass either memberId or memberCode; when both are set the id path wins. Example:
     * libraryId "7" and memberCode "AB12" give "libraries/7/members/AB12/show".
     */
    private void fetchMember(String libraryId, String memberId, String memberCode, final DataCallback<LibraryMember> listener, final ProgressBar pg) {
        String path;

        // Look up by id when one is given, otherwise by member code
        if (memberId != null) {
            path = "libraries/" + libraryId + "/members/" + memberId;
        } else {
            path = "libraries/" + libraryId + "/members/" + memberCode + "/show";
        }

        // Shown before the request starts and hidden in the finally block, so it disappears on
        // success, error response and exception alike.
        if (pg != null) pg.setVisibility(View.VISIBLE);

        getJson(path, (obj, resp) -> {
            try {
                // Store the raw response locally before handling it
                final FileStorage storage = new FileStorage(context, "member_" + libraryId + "_" + memberCode);
                // The write runs before the error check, so error responses are stored as well; an
                // exception here skips the listener's data call and goes to the catch.
                storage.writeJson(obj);

                if (resp != null) {
                    listener.onError(resp);
                } else {
                    // The envelope is parsed into a DataWrapper, and JsonParsers maps that to a
                    // model; a payload that is not a LibraryMember reaches the listener as null
                    // together with the message, not as an error.
                    DataResponse<DataWrapper> response = DataWrapper.Companion.getDataWrapperResponse(obj);
                    Object payload = JsonParsers.instance.fromWrapper(response.getData());
                    listener.onDataResponse(payload instanceof LibraryMember ? (LibraryMember) payload : null, response.getMessage());
                }
            } catch (Exception ex) {
                // Parse or storage failures become an ErrorResponse with APIStatus.ERROR; an
                // exception whose message is null is only printed and the listener hears nothing.
                ex.printStackTrace();
                if (ex.getMessage() != null)
                    listener.onError(new ErrorResponse(ex.getMessage(), APIStatus.ERROR, null));
            } finally {
                if (pg != null) pg.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Pages through a list of plain strings for the library, filtered by searchParams.
     */
    public void fetchMissingMemberCodes(@Nullable Library library, @NotNull AccessCodeSearchParams searchParams,
                                        @Nullable PagingLinks links, @NotNull PagingCallback<String> listener) {
        String path = "libraries/" + (library == null ? null : library.getId()) + "/members/missing-member-codes";

        JSONObject params = null;

        try {
            // Gson turns the params object into a JSON string, and org.json reparses it so
            // toQueryString can turn its fields into a query string.
            JSONObject jsonParams = new JSONObject(new Gson().toJson(searchParams));
            params = jsonParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null links means the first page, built from the path plus the query. Otherwise the links
        // come from the last onDataPagingResponse. A null next link means no further page, and the
        // listener gets onError(null) with no request sent.
        if (links == null) links = PagingLinks.Companion.newInstance(context, path + '?' + (params == null ? null : JsonExtensionsKt.toQueryString(params)));
        if (links.getNext() == null) {
            listener.onError(null);
            return;
        }

        // Shown only after the no-next-page check, so no dialog flashes when there is nothing to
        // load; the finally block dismisses it.
        WaitingDialog waitDialog = WaitingDialog.companion.show(context);

        getNextPage(links, (responseJson, errorResponse) -> {
            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {
                    // The anonymous TypeToken subclass keeps the generic argument so Gson builds
                    // PagingResponse<String> with typed elements.
                    Type type = new TypeToken<PagingResponse<String>>() {}.getType();
                    PagingResponse<String> data = new Gson().fromJson(responseJson.toString(), type);
                    listener.onDataPagingResponse(data.getData(), data.getLinks(), data.getMeta());
                }
            } catch (Exception e) {
                // Exceptions here are only printed: the listener gets no callback, though the
                // dialog is still dismissed.
                e.printStackTrace();
            } finally {
                waitDialog.dismiss();
            }

        });
    }
    
    /**
     * Locale.ENGLISH keeps the format independent of the device locale; the copied one-element
     * array has the same effect as passing libraryId directly. Example: "7" gives
     * "/libraries/7/members/my-membership".
     */
    public void fetchMyMembership(@Nullable String libraryId, @NotNull final DataCallback<LibraryMember> listener) {
        String path = String.format(Locale.ENGLISH, "/libraries/%s/members/my-membership", Arrays.copyOf(new Object[]{libraryId}, 1));

        WaitingDialog wait = WaitingDialog.companion.show(context);

        // getData hands over an already parsed DataResponse<DataWrapper>; the handler both updates
        // the session and dismisses the dialog.
        getData(path, (dataResponse, e) -> handleMyMembershipResponse(wait, listener, dataResponse, e));
    }
    
    /**
     * Follows the same paging rules as fetchMissingMemberCodes, but shows an optional ProgressBar
     * and parses results into LibraryMember objects.
     */
    public void fetchTrashedMembers(@Nullable Library library, @NotNull MemberSearchParams searchParams,
                                    @Nullable PagingLinks links, @NotNull PagingCallback<LibraryMember> listener, @Nullable ProgressBar pg) {
        String path = "libraries/" + (library == null ? null : library.getId()) + "/members/trashed-members";

        JSONObject params = null;

        try {
            JSONObject jsonParams = new JSONObject(new Gson().toJson(searchParams));
            params = jsonParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (links == null) links = PagingLinks.Companion.newInstance(context, path + '?' + (params == null ? null : JsonExtensionsKt.toQueryString(params)));
        if (links.getNext() == null) {
            listener.onError(null);
            return;
        }

        if (pg != null) {
            pg.setVisibility(View.VISIBLE);
        }

        // A failed request is passed on to the listener as its error.
        getNextPagingData(links, (response, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    // fromWrappers maps each wrapper to a model; a result that is not an ArrayList
                    // is passed as a null list, still with links and meta so paging can go on.
                    Object objects = JsonParsers.instance.fromWrappers(response.getData());
                    listener.onDataPagingResponse(objects instanceof ArrayList ? (ArrayList) objects : null, response.getLinks(), response.getMeta());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Placed after the try/catch instead of in a finally block; it still runs both after
            // success and after any caught exception.
            if (pg != null) {
                pg.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Sends the restore request through deleteJson with no body, and reads the reply as a
     * DataResponse holding a Long.
     */
    public void restoreMember(@Nullable LibraryMember member, @NotNull final DataCallback<Long> listener) {
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        JSONObject jws = null;
        deleteJson("libraries/" + (member == null ? null : member.getLibrary_id())
                + "/members/" + (member == null ? null : member.getId())
                + "/restore", jws, (responseJson, errorResponse) -> {

            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {
                    Type type = new TypeToken<DataResponse<Long>>() {}.getType();
                    DataResponse<Long> data = new Gson().fromJson(responseJson.toString(), type);
                    // Checks for null so that a body Gson reads as null gives the listener nulls
                    // instead of throwing.
                    listener.onDataResponse(data == null ? null : data.getData(), data == null ? null : data.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Dismissed after the listener call in both outcomes, including when an exception was
            // caught.
            waitingDialog.dismiss();
        });
    }
    
    /**
     * Unlike the trashed-member list, the first-page links are built straight from the
     * searchParams object instead of from a query string.
     */
    public void fetchMembers(@Nullable Library library, @NotNull MemberSearchParams searchParams,
                             @Nullable PagingLinks links, @NotNull PagingCallback<LibraryMember> listener, @Nullable ProgressBar pg) {
        String path = "libraries/" + (library == null ? null : library.getId()) + "/members";

        if (links == null) links = PagingLinks.Companion.newInstance(context, path, searchParams);
        if (links.getNext() == null) {
            listener.onError(null);
            return;
        }

        if (pg != null) {
            pg.setVisibility(View.VISIBLE);
        }

        getNextPagingData(links, (response, error) -> {
            try {
                if (error != null) {
                    listener.onError(error);
                } else {
                    Object objects = JsonParsers.instance.fromWrappers(response.getData());
                    listener.onDataPagingResponse(objects instanceof ArrayList ? (ArrayList) objects : null, response.getLinks(), response.getMeta());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (pg != null) {
                pg.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Issues deleteJson on the member's own path and reads a DataResponse holding a String, which
     * is handed to the listener with the message.
     */
    public void fetchMemberCode(@Nullable LibraryMember member, @NotNull final DataCallback<String> listener) {
        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        String path = "libraries/" + (member == null ? null : member.getLibrary_id())
                + "/members/" + (member == null ? null : member.getId());

        JSONObject jws = null;
        deleteJson(path, jws, (responseJson, errorResponse) -> {
            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {
                    Type type = new TypeToken<DataResponse<String>>() {}.getType();
                    DataResponse<String> obj = new Gson().fromJson(responseJson.toString(), type);
                    listener.onDataResponse(obj == null ? null : obj.getData(), obj == null ? null : obj.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            waitingDialog.dismiss();
        });
    }

    /**
     * The presence of an id picks the request: a member with id "42" goes to updateMember as a PUT
     * on its member path, and one without an id is POSTed by createMember.
     */
    public void saveMember(@NotNull final LibraryMember libraryMember, @NotNull final DataCallback<LibraryMember> listener) {
        if (libraryMember.getId() != null) {
            updateMember(libraryMember, listener);
        } else {
            createMember(libraryMember, listener);
        }
    }
    
    private void updateMember(final LibraryMember member, final DataCallback<LibraryMember> listener) {
        JSONObject jws = null;

        try {
            // If serialisation fails, jws stays null and the request is still sent with that null
            // body.
            jws = new JSONObject(new Gson().toJson(member.getModel()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        putJson("/libraries/" + member.getLibrary_id() + "/members/" + member.getId(), jws, (responseJson, errorResponse) -> {
            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {
                    DataResponse<DataWrapper> response = DataWrapper.Companion.getDataWrapperResponse(responseJson);
                    Object payload = JsonParsers.instance.fromWrapper(response.getData());
                    listener.onDataResponse(payload instanceof LibraryMember ? (LibraryMember) payload : null, response.getMessage());
                }
            } catch (Exception e) {
                // In an update, exceptions are only printed, whereas createMember also reports
                // them to the listener.
                e.printStackTrace();
            }

            waitingDialog.dismiss();
        });
    }

    private void createMember(final LibraryMember member, final DataCallback<LibraryMember> listener) {
        JSONObject jws = null;

        try {
            jws = new JSONObject(new Gson().toJson(member.getModel()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);
        // The null argument is the headers, so this post carries only the JSON body.
        postJsonWithHeaders("libraries/" + member.getLibrary_id() + "/members", jws, null, (responseJson, errorResponse) -> {
            try {
                if (errorResponse != null) {
                    listener.onError(errorResponse);
                } else {
                    DataResponse<DataWrapper> response = DataWrapper.Companion.getDataWrapperResponse(responseJson);
                    Object payload = JsonParsers.instance.fromWrapper(response.getData());
                    listener.onDataResponse(payload instanceof LibraryMember ? (LibraryMember) payload : null, response.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only exceptions that carry a message are reported; the dialog is dismissed
                // either way.
                if (e.getMessage() != null)
                    listener.onError(new ErrorResponse(e.getMessage(), APIStatus.ERROR, null));
            }

            waitingDialog.dismiss();
        });

    }
    
    /**
     * Uses the same member path as getMember but goes through getData with a dialog and the shared
     * handler, and stores nothing locally.
     */
    public void fetchMemberDetails(@Nullable String libraryId, @Nullable String memberId, @NotNull final DataCallback<LibraryMember> listener) {
        String url = "/libraries/" + libraryId + "/members/" + memberId;

        WaitingDialog waitingDialog = WaitingDialog.companion.show(context);

        getData(url, (data, e) -> handleMemberResponse(waitingDialog, listener, data, e));
    }

    /**
     * Shared handler for getData member responses. An error takes priority; otherwise response is
     * read as non-null. The finally block dismisses the dialog on every path.
     */
    private static void handleMemberResponse(final WaitingDialog wait, final DataCallback<LibraryMember> listener, final DataResponse<DataWrapper> response, final ErrorResponse error) {
        try {
            if (error != null) {
                listener.onError(error);
            } else {
                Object payload = JsonParsers.instance.fromWrapper(response.getData());
                listener.onDataResponse(payload instanceof LibraryMember ? (LibraryMember) payload : null, response.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (ex.getMessage() != null)
                listener.onError(new ErrorResponse(ex.getMessage(), APIStatus.ERROR, null));
        } finally {
            wait.dismiss();
        }
    }

    // Same as handleMemberResponse, but also keeps the session's membership in sync
    private static void handleMyMembershipResponse(final WaitingDialog wait, final DataCallback<LibraryMember> listener, final DataResponse<DataWrapper> response, final ErrorResponse error) {
        try {
            if (error != null) {
                // Clearing on error means the session never keeps a member from an earlier call
                // after a failed fetch.
                LibrarySession.Companion.setMember(null);
                listener.onError(error);
            } else {
                Object payload = JsonParsers.instance.fromWrapper(response.getData());
                LibraryMember member = payload instanceof LibraryMember ? (LibraryMember) payload : null;
                // Stored even when null (a payload that is not a LibraryMember), and the same
                // value then goes to the listener, so the session and the caller agree.
                LibrarySession.Companion.setMember(member);
                listener.onDataResponse(member, response.getMessage());
            }
        } catch (Exception ex) {
            // A failure also clears the session; if the exception has no message, the session is
            // cleared but the listener gets no callback.
            LibrarySession.Companion.setMember(null);
            if (ex.getMessage() != null)
                listener.onError(new ErrorResponse(ex.getMessage(), APIStatus.ERROR, null));
            ex.printStackTrace();
        } finally {
            wait.dismiss();
        }
    }
}
