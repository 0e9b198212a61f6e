/*
 * Wraps the library REST endpoints on top of BaseApiClient. Most public methods build a request
 * path, and sometimes a JSON body or query string. They show a WaitingDialog or ProgressBar, then
 * send the request through an inherited helper (getJson, getData, postJsonWithHeaders, putJson or
 * getNextPagingData). The reply goes to a private static handler. On an ErrorResponse it calls the
 * listener's onError; otherwise it converts the wrapped data through JsonParsers and passes it on.
 * The indicator is hidden or dismissed afterwards. Paging searches take null links to build the
 * first page from the path, or the links from an earlier reply to continue.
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
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.request.BaseApiClient;
import com.zalberio.afcommonlibrary.request.MultipartUploader;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.WaitingDialog;
import com.zalberio.afcommonlibrary.extensions.JsonExtensionsKt;
import com.zalberio.aflibrary.event.models.Event;
import com.zalberio.aflibrary.event.models.EventSearchParams;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryBookRequest;
import com.zalberio.aflibrary.library.models.LibraryCreateOrEdit;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Genre;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.models.Publisher;
import com.zalberio.aflibrary.models.Tag;
import com.zalberio.aflibrary.search.models.BookSearchParams;
import com.zalberio.aflibrary.search.models.SearchLibraryParams;
import com.zalberio.aflibrary.util.JsonParsers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; the inherited context is used to show waiting dialogs and to build
 * first-page PagingLinks.
 */
public final class LibraryRepository extends BaseApiClient {

    public LibraryRepository(Context context) {
        super(context);
    }

    /**
     * Parses the raw JSON with Gson into a DataResponse of DataWrapper items, then lets
     * JsonParsers.fromWrappers turn them into typed objects. progressBar is used without a null
     * check, so callers of getLibraryRoles must pass one.
     */
    private static void onRolesLoaded(ProgressBar progressBar, DataCallback listener, JSONObject json, ErrorResponse er) {
        try{
            if(er != null){
                listener.onError(er);
            }
            else {
                // The anonymous TypeToken subclass keeps the nested generic type at runtime;
                // without it Gson would not know the list holds DataWrapper items.
                TypeToken<DataResponse<List<DataWrapper>>> reference = new TypeToken<DataResponse<List<DataWrapper>>>() {
                };
                Gson jsonMapper = new Gson();
                DataResponse<List<DataWrapper>> dataWrapperResponse = jsonMapper.fromJson(json.toString(), reference.getType());
                Object converted = JsonParsers.instance.fromWrappers(dataWrapperResponse.getData());
                // If the converted value is not an ArrayList, the listener still gets a call with
                // null data and the server message.
                listener.onDataResponse((converted instanceof ArrayList) ? (ArrayList<Role>) converted : null, dataWrapperResponse.getMessage());
            }
        }
        catch (Exception e){
            // Parse or listener exceptions are only printed here, so the listener gets neither
            // data nor an error in that case.
            e.printStackTrace();
        }
        // Sits after the try/catch, so the bar is hidden on success, on a server error and after a
        // caught exception alike.
        progressBar.setVisibility(View.GONE);
    }
    /**
     * The bar is shown before the request; onRolesLoaded hides it when the reply arrives.
     */
    public final void getLibraryRoles(DataCallback<List<Role>> listener, ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        this.getJson("roles/library-roles",(json, er)-> onRolesLoaded(progressBar,listener,json,er));
    }


    /**
     * Here getData has already parsed the reply into a DataResponse, so only the
     * wrapper-to-Library conversion happens. An exception with a message is turned into an
     * ErrorResponse with APIStatus.ERROR; one without a message is only printed.
     */
    private static void onLibraryFetched(WaitingDialog wait, DataCallback listener, DataResponse<DataWrapper> response, ErrorResponse er) {
        try{

            if(er != null){
                listener.onError(er);
            }
            else{
                Object converted = JsonParsers.instance.fromWrapper(response.getData());
                listener.onDataResponse((converted instanceof Library) ? (Library) converted : null, response.getMessage());
            }

        }
        catch (Exception e){
            e.printStackTrace();
            if(e.getMessage() != null){
                ErrorResponse err = new ErrorResponse(e.getMessage(),APIStatus.ERROR);
                listener.onError(err);
            }
        }
        finally {
            // In finally, so the dialog is dismissed even if a listener call inside try or catch
            // throws.
            wait.dismiss();
        }

    }
    /**
     * The id is appended as given, e.g. "42" gives "/libraries/42". The dialog shown here is
     * dismissed by onLibraryFetched.
     */
    public final void getLibrary(String libraryId, DataCallback<Library> listener) {
        WaitingDialog.ProgressHelperCompanion progressHelper = WaitingDialog.companion;
        Context contxt = this.context;
        WaitingDialog wait = progressHelper.show(contxt);
        this.getData("/libraries/" + libraryId, (r,er)-> onLibraryFetched(wait,listener,r,er));
    }

    /**
     * Parses the POST reply through DataWrapper.Companion.getDataWrapperResponse before converting
     * it to a Library. Exceptions with a message become APIStatus.ERROR responses for the
     * listener.
     */
    private static void onLibraryCreated(WaitingDialog waitingDialog,DataCallback listener, JSONObject json, ErrorResponse err) {
        try{
            if(err != null){
                listener.onError(err);
            }
            else {
                DataResponse<DataWrapper> wpResponse = DataWrapper.Companion.getDataWrapperResponse(json);
                Object converted = JsonParsers.instance.fromWrapper(wpResponse.getData());
                listener.onDataResponse((converted instanceof Library) ? (Library) converted : null, wpResponse.getMessage());
            }
        }
        catch (Exception e){
            e.printStackTrace();
            if(e.getMessage() != null){
                ErrorResponse er = new ErrorResponse(e.getMessage(),APIStatus.ERROR);
                listener.onError(er);
            }
        }
        // Runs after the try/catch on every path that reaches it, closing the dialog opened in
        // createLibrary.
        waitingDialog.dismiss();

    }
    /**
     * Gson serialises the model to a string, which is then read into a JSONObject. If that throws
     * JSONException, json stays null and the POST is still sent with it.
     */
    private void createLibrary(LibraryCreateOrEdit library, DataCallback<Library> listener) {
        JSONObject json = null;
        try {
            Gson jsonMapper = new Gson();
            json = new JSONObject(jsonMapper.toJson(library));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WaitingDialog.ProgressHelperCompanion progressHelper = WaitingDialog.companion;
        Context contxt = this.context;
        WaitingDialog waitingDialog = progressHelper.show(contxt);
        // The headers argument is null, so only the helper's own headers apply.
        this.postJsonWithHeaders("libraries",json, null,( json2, er )-> onLibraryCreated(waitingDialog,listener,json2,er));
    }


    /**
     * Same parsing as onLibraryCreated, but exceptions are only printed and never reach the
     * listener as errors.
     */
    private static void onLibraryUpdated(WaitingDialog waitingDialog, DataCallback listener, JSONObject json, ErrorResponse err) {
        try{
            if(err != null){
                listener.onError(err);
            }
            else {
                DataResponse<DataWrapper> wrMsg = DataWrapper.Companion.getDataWrapperResponse(json);
                Object converted = JsonParsers.instance.fromWrapper(wrMsg.getData());
                listener.onDataResponse((converted instanceof Library) ? (Library) converted : null, wrMsg.getMessage());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        waitingDialog.dismiss();
    }
    /**
     * Serialises the model as createLibrary does, but sends it with PUT to a path carrying the
     * library id.
     */
    private void updateLibrary(LibraryCreateOrEdit library, DataCallback<Library> listener) {
        JSONObject json = null;
        try {
            Gson jsonMapper = new Gson();
            json = new JSONObject(jsonMapper.toJson(library));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // e.g. an id of "7" gives "/libraries/7".
        String path = "/libraries/" + library.getId();
        WaitingDialog.ProgressHelperCompanion progressHelper = WaitingDialog.companion;
        Context contxt = this.context;
        WaitingDialog waitingDialog = progressHelper.show(contxt);
        this.putJson(path,json,(json2, er)-> onLibraryUpdated(waitingDialog,listener,json2,er));
    }

    /**
     * A non-null id means the library already exists and goes to updateLibrary (PUT). A null id
     * goes to createLibrary (POST "libraries").
     */
    public final void saveLibrary(LibraryCreateOrEdit library, DataCallback<Library> listener) {
        if(library.getId() != null){
            this.updateLibrary(library,listener);
        }
        else{
            this.createLibrary(library, listener);
        }
    }

    /**
     * Hands the file to LibraryLogoUploader with a fixed upload path and reports through the
     * MultipartUploader listener instead of a DataCallback.
     */
    public final void uploadLogo(Library library, File logo, final MultipartUploader.UploadListener listener) {
        LibraryLogoUploader uploader = new LibraryLogoUploader();
       WaitingDialog.ProgressHelperCompanion progressHelper = WaitingDialog.companion;
       Context contxt = this.context;
        WaitingDialog waitingDialog = progressHelper.show(contxt);
        uploader.uploadLogo(this.context,"/libraries/xt/upload-logo", library, logo,new MultipartUploader.StringCallback<MultipartUploader.UploadResult<String>>(){
            @Override
            public void onResult(MultipartUploader.UploadResult<String> data) {
                if(data != null) {
                    // On success the listener hears only when a result is present. On failure it
                    // hears only when there is a message, wrapped in an ErrorResponse with null
                    // extra fields.
                    if (data.getSuccess()) {
                        if (data.getResult() != null) {
                            listener.onUploaded(data.getResult(), data.getMessage());
                        }
                    } else {
                        if (data.getMessage() != null) {
                            listener.onError(new ErrorResponse(data.getMessage(), null, null));
                        }
                    }
                    // Reached for any non-null result, successful or not, so the dialog closes
                    // once the uploader answers with data.
                    waitingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Shared by both library searches. The early return on error still passes through finally, so
     * the optional bar is hidden on every path.
     */
    private static void onLibrariesPage(PagingCallback listener, ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
                return;
            }
            Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
            // Links and meta from the reply are handed on so the caller can ask for the next page.
            listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<Library>) data : null, responseObject.getLinks(), responseObject.getMeta());
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(pg != null){
                pg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves both library searches. With null links, the search params go through Gson to a
     * JSONObject and then to a query string appended after '?', e.g. "libraries/search?" plus that
     * string. With non-null links those links are used as is, and the serialised params are not
     * used.
     */
    private void fetchLibraryPage(String path, SearchLibraryParams searchParams, PagingLinks links, PagingCallback<Library> listener,ProgressBar pg) {
        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        JSONObject params = null;
        try {
            Gson jsonMapper = new Gson();
            params = new JSONObject(jsonMapper.toJson(searchParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt, path + '?' + (params != null ? JsonExtensionsKt.toQueryString(params) : null));
        }
        else{
            calculatedLinks = links;
        }

        // The handler receives the optional bar too, so it can hide it when the page arrives.
        this.getNextPagingData(calculatedLinks,(responseObject,er)-> onLibrariesPage(listener,pg,responseObject,er));
    }

    /**
     * Always passes null links, so every call asks for the first page of suggestions.
     */
    public final void searchSuggestedLibraries(SearchLibraryParams searchParams, PagingCallback<Library> listener,ProgressBar pg) {
        this.fetchLibraryPage("libraries/suggested-libraries-to-join", searchParams, null, listener,pg);
    }

    /**
     * Pass null links for the first page, or the links from the last reply to fetch the next one.
     */
    public final void searchLibraries(SearchLibraryParams searchParams, PagingLinks links, PagingCallback<Library> listener,ProgressBar pg) {
        this.fetchLibraryPage("libraries/search", searchParams, links, listener,pg);
    }

    /**
     * Converts a page of wrappers into Tag objects; a non-ArrayList result is passed on as null
     * data with the reply's links and meta.
     */
    private static void onTagsPage(PagingCallback listener,ProgressBar pg,PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<Tag>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the try/catch, so the bar is hidden whether the page loaded, failed or threw.
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }
    /**
     * The query is placed into the path as a segment exactly as given, not as a query string.
     * Given links take precedence and make the path unused.
     */
    public final void searchTags(String libraryId, String query, PagingLinks links, PagingCallback<Tag> listener,ProgressBar pg) {
        String path = "libraries/" + libraryId + "/search_tag/" + query;
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt,  path);
        }
        else {
            calculatedLinks = links;
        }
        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        this.getNextPagingData(calculatedLinks, (responseObject, er) -> onTagsPage(listener,pg, responseObject, er));
    }

    /**
     * Same flow as onTagsPage, but the items are cast to Author.
     */
    private static void onAuthorsPage(PagingCallback listener,ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<Author>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bar first and then builds the path. Nothing asynchronous runs between the two, so
     * the order does not matter.
     */
    public final void searchAuthors(String libraryId, String query, PagingLinks links, PagingCallback<Author> listener, ProgressBar pg) {
        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        String path = "libraries/" + libraryId + "/search_author/" + query;
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt,  path);
        }
        else {
            calculatedLinks = links;
        }
        this.getNextPagingData(calculatedLinks, (responseObject, er) -> onAuthorsPage(listener,pg, responseObject, er));
    }

    /**
     * Same flow as the other paging handlers, with items cast to Genre.
     */
    private static void onGenresPage(PagingCallback listener,ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<Genre>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }

    /**
     * With null links the first page comes from "libraries/{id}/search_genre/{query}"; otherwise
     * the given links are followed.
     */
    public final void searchGenres(String libraryId, String query, PagingLinks links, PagingCallback<Genre> listener,ProgressBar pg) {
        String path = "libraries/" + libraryId + "/search_genre/" + query;
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt,  path);
        }
        else {
            calculatedLinks =links;
        }

        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        this.getNextPagingData(calculatedLinks, (responseObject, er) -> onGenresPage(listener,pg, responseObject, er));
    }

    /**
     * Builds a new EventRepository on this context for each call and leaves paging, params and the
     * progress bar to its loadPage.
     */
    public final void searchEvents(EventSearchParams searchParams, PagingLinks links, PagingCallback<Event> listener, ProgressBar pg) {
        EventRepository eventRepository = new EventRepository(this.context);
        eventRepository.loadPage("libraries/search-events", searchParams, links, listener,pg);
    }

    // Bit 8 of the mask means the progress bar was left out and defaults to null.
    public static void searchEventsDefault(LibraryRepository libraryRepository, EventSearchParams eventSearchParams, PagingLinks pagingLinks, PagingCallback pagingCallback, ProgressBar progressBar, int i,Object ob) {
        // e.g. i = 8 gives 8 & 8 = 8, so the bar becomes null; i = 7 gives 7 & 8 = 0, so the
        // passed bar is kept. Other bits and ob are not read.
        if ((i & 8) != 0) {
            progressBar = null;
        }
        libraryRepository.searchEvents(eventSearchParams, pagingLinks, pagingCallback, progressBar);
    }

    /**
     * Always builds fresh first-page links from the serialised params, so there is no way to
     * continue from earlier links here.
     */
    public final void searchSuggestedBooks(BookSearchParams searchParams, PagingCallback<LibraryBook> listener,ProgressBar pg) {
        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        JSONObject params = null;
        try {
            Gson jsonMapper = new Gson();
            params = new JSONObject(jsonMapper.toJson(searchParams));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PagingLinks.Companion newInstance = PagingLinks.Companion;
        Context contxt = this.context;
        PagingLinks links = newInstance.newInstance(contxt,  "libraries/suggested-books-to-read" + '?' + (params == null ? null : JsonExtensionsKt.toQueryString(params)));
        String next = links.getNext();
        // If the built links have no next URL, no request is sent and the listener gets
        // onError(null), so listeners must accept a null error.
        if(next == null)  {
            listener.onError(null);
            return;
        }
        this.getNextPagingData(links, (responseObject, er) -> onSuggestedBooksPage(listener,pg, responseObject, er));
    }

    /**
     * Same flow as the other paging handlers, with items cast to Publisher.
     */
    private static void onPublishersPage(PagingCallback listener,ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<Publisher>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }

    /**
     * With null links the first page comes from "libraries/{id}/search_publisher/{query}";
     * otherwise the given links are followed.
     */
    public final void searchPublishers(String libraryId, String query, PagingLinks links, PagingCallback<Publisher> listener,ProgressBar pg) {
        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        String path = "libraries/" + libraryId + "/search_publisher/" + query;
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt,  path);
        }
        else{
            calculatedLinks = links;
        }
        this.getNextPagingData(calculatedLinks, (responseObject, er) -> onPublishersPage(listener,pg, responseObject, er));
    }

    /**
     * Receives replies from searchSuggestedBooks and casts the converted items to LibraryBook.
     */
    private static void onSuggestedBooksPage(PagingCallback listener,ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<LibraryBook>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }

    /**
     * Pages through a member's book requests; e.g. member "5" with null links starts at
     * "library-members/5/book-requests".
     */
    public final void getBookRequests(String memberId, PagingLinks links, PagingCallback<LibraryBookRequest> listener,ProgressBar pg) {
        String path = "library-members/" + memberId + "/book-requests";
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt,  path);
        }
        else{
            calculatedLinks =links;
        }

        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        this.getNextPagingData(calculatedLinks, (responseObject, er) -> onBookRequestsPage(listener,pg, responseObject, er));
    }

    /**
     * Same flow as the other paging handlers, with items cast to LibraryBookRequest.
     */
    private static void onBookRequestsPage(PagingCallback listener,ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<LibraryBookRequest>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }

    /**
     * Casts to LibraryBookIssue, the same item type that onBookIssuesPage uses for issues.
     */
    private static void onBookCollectsPage(PagingCallback listener,ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<LibraryBookIssue>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }

    /**
     * Pages through a member's collected books; given links override the
     * "library-members/{id}/book-collects" first page.
     */
    public final void getBookCollects(String memberId, PagingLinks links, PagingCallback<LibraryBookIssue> listener,ProgressBar pg) {
        String path = "library-members/" + memberId + "/book-collects";
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt,  path);
        }
        else{
            calculatedLinks = links;
        }

        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        this.getNextPagingData(calculatedLinks, (responseObject, er) -> onBookCollectsPage(listener,pg, responseObject, er));
    }

    /**
     * Same flow as onBookCollectsPage; the bar, if any, is hidden after the try/catch.
     */
    private static void onBookIssuesPage(PagingCallback listener,ProgressBar pg, PagingResponse responseObject, ErrorResponse er) {
        try {
            if(er != null){
                listener.onError(er);
            }
            else {
                Object data = JsonParsers.instance.fromWrappers(responseObject.getData());
                listener.onDataPagingResponse((data instanceof ArrayList) ? (ArrayList<LibraryBookIssue>) data : null, responseObject.getLinks(), responseObject.getMeta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(pg != null){
            pg.setVisibility(View.GONE);
        }
    }

    /**
     * Pages through a member's issued books; given links override the
     * "library-members/{id}/book-issues" first page.
     */
    public final void getBookIssues(String memberId, PagingLinks links, PagingCallback<LibraryBookIssue> listener,ProgressBar pg) {
        String path = "library-members/" + memberId + "/book-issues";
        PagingLinks calculatedLinks = null;
        if(links == null){
            PagingLinks.Companion newInstance = PagingLinks.Companion;
            Context contxt = this.context;
            calculatedLinks = newInstance.newInstance(contxt,  path);
        }
        else{
            calculatedLinks =links;
        }

        if(pg != null){
            pg.setVisibility(View.VISIBLE);
        }
        this.getNextPagingData(calculatedLinks, (responseObject, er) -> onBookIssuesPage(listener,pg, responseObject, er));
    }
}
