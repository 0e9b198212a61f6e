/*
 * Tests, under Robolectric, the screens that list a library's books and manage its loans, requests
 * and trash, against the test server from AppTest. Each test seeds rows through server.insert,
 * with ids stored as strings. seedLibrary must run first, because its library id is written into
 * every copy, member, loan and request. enterLibrary then logs in and fills LibrarySession, which
 * the screens read for the membership and permissions. host opens a fragment in CommonActivity the
 * way a library screen does. Started screens are opened by hand with follow, and their results are
 * passed back with returnResult. Long-press menus are driven through contextMenu and
 * longPressItem, and clearSession empties the static session after each test.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.book.models.BookSearchFilter;
import com.zalberio.aflibrary.library.book.BookIssueHostFragment;
import com.zalberio.aflibrary.library.book.BookIssueReminderFragment;
import com.zalberio.aflibrary.library.book.BookIssueReturnFragment;
import com.zalberio.aflibrary.library.book.BookRequestFragment;
import com.zalberio.aflibrary.library.book.BookRequestHostFragment;
import com.zalberio.aflibrary.library.book.LibraryBookEditFragment;
import com.zalberio.aflibrary.library.book.LibraryBookIssueFragment;
import com.zalberio.aflibrary.library.book.LibraryBookNewIssueFragment;
import com.zalberio.aflibrary.library.book.LibraryBookIssuesFragment;
import com.zalberio.aflibrary.library.book.LibraryBookRequestsFragment;
import com.zalberio.aflibrary.library.members.LibraryMemberApi;
import com.zalberio.aflibrary.library.members.MemberRoleApi;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryBookRequest;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.session.LibrarySession;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/**
 * A library's books, their loans and requests, from the screens a library opens with its Library (the library
 * screens themselves are another area): the session holds the membership and library roles as the library
 * screen loads them.
 */
public class LibraryBooksTest extends AppTest {

    /**
     * Permission names given to Ann's librarian role. A test that passes a shorter list makes her
     * a plain reader with only those rights.
     */
    private static final List<String> STAFF = List.of("library_book_add", "library_book_edit", "library_book_trash",
            "library_book_restore", "library_book_issue_create", "library_book_collect", "library_book_request_create",
            "library_book_request_reject", "library_book_send_notification_reminder_to_return");

    /**
     * Set by seedLibrary; every seeding helper below writes it into its row, so it must be seeded
     * before any copy, member, loan or request.
     */
    private long libId;
    /**
     * Membership row ids returned by the server. Ann's membership is for userId, the logged-in
     * user, and Bob's is for bobId.
     */
    private long annMember;
    private long bobMember;
    private long bobId;

    @After
    public void clearSession() {
        // LibrarySession keeps these in static state, so without this reset the roles and library
        // of one test would carry into the next.
        LibrarySession.Companion.setMember(null);
        LibrarySession.Companion.setLibraryRoles(null);
        LibrarySession.Companion.setLibrary(null);
        LibrarySession.Companion.setUserRoles(null);
    }

    // ---- seeding and navigation -------------------------------------------------------------------------------

    private long book(String title, String author) {
        // Every book made here has an author with id "1", whatever the name. A test that needs
        // another author inserts its own row with a different id.
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("title", title);
        b.put("summary", title + " is a book.");
        b.put("authors", List.of(Map.of("id", "1", "name", author)));
        return server.insert("books", b);
    }

    private long copy(long bookId, String code) {
        // A copy with only the fixed fields: shelf 2, box 5.
        return copy(bookId, code, Map.of());
    }

    private long copy(long bookId, String code, Map<String, Object> more) {
        // The extra fields are copied into a new map first, so an immutable Map.of can be passed.
        // The fixed fields are put afterwards and override any same keys in more.
        Map<String, Object> c = new LinkedHashMap<>(more);
        c.put("library_id", String.valueOf(libId));
        c.put("book_id", String.valueOf(bookId));
        c.put("book_code", code);
        c.put("shelf_number", 2);
        c.put("box_number", 5);
        return server.insert("library-books", c);
    }

    private long member(long user, String code, List<String> permissions) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", String.valueOf(user));
        m.put("library_id", String.valueOf(libId));
        m.put("member_code", code);
        List<Map<String, Object>> perms = new ArrayList<>();
        // Permission ids count up from "1" by the list's current size, so three names get ids "1",
        // "2" and "3".
        for (String p : permissions) perms.add(Map.of("id", String.valueOf(perms.size() + 1), "name", p, "display_name", p));
        // An empty list gives the member no roles at all. Otherwise there is a single librarian
        // role carrying every named permission.
        m.put("roles", permissions.isEmpty() ? List.of()
                : List.of(Map.of("id", "1", "name", "librarian", "display_name", "Librarian", "permissions", perms)));
        return server.insert("members", m);
    }

    private long issue(long copyId, long memberId, long user) {
        // A null collection date leaves the loan open, so the copy is still out.
        return issue(copyId, memberId, user, null);
    }

    private long issue(long copyId, long memberId, long user, String collectedAt) {
        Map<String, Object> i = new LinkedHashMap<>();
        // Put as null, not left out, so the row has the key with no value.
        i.put("collected_at", collectedAt);
        i.put("library_id", String.valueOf(libId));
        i.put("library_book_id", String.valueOf(copyId));
        i.put("library_member_id", String.valueOf(memberId));
        i.put("user_id", String.valueOf(user));
        i.put("issued_at", java.time.Instant.now().toString());
        i.put("reading_starts_at", today());
        // The loan runs 14 days from today, matching the library's maximum reading days.
        i.put("reading_ends_at", LocalDate.parse(today()).plusDays(14).toString());
        return server.insert("book-issues", i);
    }

    private long request(long copyId, long memberId) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("library_id", String.valueOf(libId));
        r.put("library_book_id", String.valueOf(copyId));
        r.put("library_member_id", String.valueOf(memberId));
        r.put("requested_at", java.time.Instant.now().toString());
        r.put("reading_starts_at", today());
        // A request covers 7 days, shorter than the library's 14, so an issue made from it can be
        // told apart by its end date.
        r.put("reading_ends_at", LocalDate.parse(today()).plusDays(7).toString());
        return server.insert("book-requests", r);
    }

    private static String today() {
        // Every date seeded or expected in these tests comes from this UTC date, so the seeded
        // rows and the assertions agree on what today is.
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    /** A library with code lengths 4, 14 reading days, at most 2 books a member; Ann is staff, Bob a reader. */
    private void seedLibrary(List<String> annPermissions) {
        Map<String, Object> lib = new LinkedHashMap<>();
        lib.put("name", "Central Library");
        // With code length 4, a short code is padded with zeros: typing "1" gives 0001 and "12"
        // gives 0012, and member "2" is shown as M-0002.
        lib.put("book_code_length", 4);
        lib.put("member_code_length", 4);
        lib.put("max_days_to_read_a_book", 14);
        lib.put("max_books_to_issue", 2);
        libId = server.insert("libraries", lib);
        // Bob is a second user with his own phone and password; Ann is the logged-in user.
        bobId = server.addUser("01711000002", "secret", "Bob", "Roy");
        // Ann gets member code 0001 and Bob 0002. Bob always has no roles.
        annMember = member(userId, "0001", annPermissions);
        bobMember = member(bobId, "0002", List.of());
    }

    private Library library() {
        Gson gson = new Gson();
        // Row ids are strings, so the long id is compared as a string. The Gson round trip turns
        // the stored map into a Library model with the same field names.
        for (Map<String, Object> r : server.rows("libraries")) {
            if (r.get("id").equals(String.valueOf(libId))) return gson.fromJson(gson.toJson(r), Library.class);
        }
        // Reached only if seedLibrary has not run or inserted another library.
        throw new AssertionError("no library");
    }

    /** Logs in, then loads the membership and library roles as the library screen does on opening. */
    private void enterLibrary() {
        logIn(null);
        // A throwaway activity gives the API classes their context; it is never shown to the user.
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class).setup().get();
        // The roles call has no callback here; its result is seen only when it lands in
        // LibrarySession.
        new MemberRoleApi(host).getMyRoles(String.valueOf(libId));
        new LibraryMemberApi(host).fetchMyMembership(String.valueOf(libId), new DataCallback<LibraryMember>() {
            // Both callbacks are empty because the membership is read from the session afterwards,
            // not from the reply.
            @Override public void onDataResponse(LibraryMember m, String message) { }
            @Override public void onError(ErrorResponse e) { }
        });
        // The two calls finish asynchronously and in either order, so the wait needs both the
        // member and the library roles.
        waitFor(() -> LibrarySession.Companion.getMember() != null && LibrarySession.Companion.getLibraryRoles() != null);
    }

    /** Hosts the fragment class in CommonActivity with the Library in the extras, as the library screens launch it. */
    private CommonActivity host(Class<? extends Fragment> screen) {
        // The fragment class tells CommonActivity what to host, and the Library extra gives the
        // screen its library.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), screen)
                .putExtra(Library.class.getName(), library());
        CommonActivity a = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        waitFor(() -> true);
        return a;
    }

    /** Taps the book at the position in the library's books list; returns its book screen. */
    private static CommonActivity openBook(CommonActivity books, ListView list, int position) {
        // The row view is built from the adapter and passed in, with the id equal to the position,
        // as a real tap would supply it.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // A tap in the books list opens the book screen, which is hosted as
        // BookRequestHostFragment.
        return follow(shadowOf(books).getNextStartedActivity(), BookRequestHostFragment.class);
    }

    /** Opens the screen the activity started; checks the hosted fragment's class. */
    private static CommonActivity follow(Intent next, Class<?> screen) {
        // Fails with a clear message when the tap started nothing, instead of failing later on a
        // null intent.
        assertNotNull("nothing started", next);
        // The hosted fragment class travels as a serializable extra under the launcher's key, so
        // comparing it confirms which screen was opened.
        assertEquals(screen, next.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        CommonActivity a = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        waitFor(() -> true);
        return a;
    }

    private static Fragment hosted(CommonActivity a) {
        // CommonActivity places its hosted fragment in this container, so this returns the
        // screen's top fragment.
        return a.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /** Builds the long-press menu of a list row as Android would and returns it. */
    private static RoboMenu contextMenu(Fragment fragment, ListView list) {
        // RoboMenu records the items the fragment adds so the test can look them up afterwards.
        RoboMenu menu = new RoboMenu(list.getContext());
        // The proxy presents the RoboMenu as a ContextMenu by forwarding each call to it. This
        // works only for methods declared on Menu, since RoboMenu is not a ContextMenu.
        ContextMenu cm = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (p, m, args) -> m.invoke(menu, args));
        // The menu info argument is null, so the fragment builds its menu from the list and its
        // own state, not from a row.
        fragment.onCreateContextMenu(cm, list, null);
        return menu;
    }

    /** Picks a long-press menu item for the list row at the position. */
    private static void longPressItem(Fragment fragment, ListView list, int position, int itemId) {
        // The row's position is used both as position and as id, matching how openBook taps rows.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list, position, position);
        // The fragment reads the chosen row from getMenuInfo, so the item is overridden to return
        // the info for that position.
        MenuItem item = new RoboMenuItem(itemId) {
            @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        };
        // Only the fragment's handler runs; no menu is built or shown for this pick.
        fragment.onContextItemSelected(item);
    }

    /**
     * Hands the started screen's result back to the screen that started it under the request code it was started
     * with (CommonActivity keeps it in the extras; Robolectric's receiveResult tells CommonActivity intents apart
     * only by component).
     */
    private static void returnResult(Activity parent, Intent started, Intent result) {
        // The launcher stores the request code in the started intent's extras; 0 is used when it
        // is absent.
        int code = started.getIntExtra(CommonActivity.launcher.getIntentRequestCodeKey(), 0);
        // The result is always delivered as RESULT_OK. The result intent may be null when the
        // screen's data is not needed.
        shadowOf(parent).callOnActivityResult(code, Activity.RESULT_OK, result);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static <T> T item(ListView list, int i) {
        // The cast is unchecked, so a wrong element type only fails at the caller's cast.
        @SuppressWarnings("unchecked") T t = (T) list.getAdapter().getItem(i);
        return t;
    }

    // ---- jobs -------------------------------------------------------------------------------------------------

    @Test
    public void theBooksListIsPagedSortedAndSearched() {
        seedLibrary(STAFF);
        long gitanjali = book("Gitanjali", "Rabindranath Tagore");
        long other = book("Pather Panchali", "Bibhutibhushan Bandyopadhyay");
        // Sixteen copies with codes 0001 to 0016; only the seventh (0007) is Gitanjali, and all
        // others share one book.
        for (int i = 1; i <= 16; i++) copy(i == 7 ? gitanjali : other, String.format("%04d", i));
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        // The first page holds 15 rows, so one of the 16 copies is still unloaded.
        waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals("0001", ((LibraryBook) item(list, 0)).getBook_code());
        waitFor(() -> {
            // Scrolls in steps until the list cannot scroll further down, which places it at its
            // last row.
            list.scrollListBy(2000);
            return !list.canScrollList(1);
        });
        // The scroll listener is called directly with the idle state at the bottom of the list;
        // this is what makes the list fetch the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() == 16);

        // The sort button reverses the order at once, so the last code, 0016, comes first.
        books.findViewById(ResourceIds.sortOrderButton).performClick();
        assertEquals("0016", ((LibraryBook) item(list, 0)).getBook_code());

        TextView search = books.findViewById(ResourceIds.searchText);
        search.setText("gitanjali");
        // The search is run by the keyboard's search action on the text field. The lower-case term
        // still finds Gitanjali.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("0007", ((LibraryBook) item(list, 0)).getBook_code());
        // Staff hold library_book_add, so the add button shows.
        assertEquals(View.VISIBLE, books.findViewById(ResourceIds.addBookButton).getVisibility());
    }

    @Test
    public void aTitleWithAnAmpersandIsSearchedWhole() {
        seedLibrary(STAFF);
        copy(book("Tom & Jerry", "Joseph Barbera"), "0001");
        copy(book("Tom Sawyer", "Mark Twain"), "0002");
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        TextView search = books.findViewById(ResourceIds.searchText);
        // Searching Tom alone would match both titles. The single result shows the term reached
        // the server whole, including the ampersand.
        search.setText("Tom & Jerry");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("0001", ((LibraryBook) item(list, 0)).getBook_code());
    }

    @Test
    public void aFilterChosenForTheBooksListKeepsOnlyThatAuthorsBooks() {
        seedLibrary(STAFF);
        copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        // Gora gets author id 2, unlike the id 1 that book() gives every other book, so only it
        // matches a filter on that author.
        Map<String, Object> gora = new LinkedHashMap<>(Map.of("title", "Gora", "authors", List.of(Map.of("id", "2", "name", "R. Tagore"))));
        copy(server.insert("books", gora), "0002");
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Author author = new Author();
        author.setId("2");
        BookSearchFilter filter = new BookSearchFilter();
        filter.setSelectedAuthors(new ArrayList<>(List.of(author)));
        // The filter is handed straight to the child list fragment in the host container, as a
        // result under request code 92 with the filter under SEARCH_FILTER.
        hosted(books).getChildFragmentManager().findFragmentById(R.id.bookIssueHostContainer)
                .onActivityResult(92, Activity.RESULT_OK, new Intent().putExtra("SEARCH_FILTER", filter));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("0002", ((LibraryBook) item(list, 0)).getBook_code());
    }

    @Test
    public void aBookOpensWithHeaderCodeRequestBoxAndTabs() {
        seedLibrary(STAFF);
        // The copy's donor, Bob, is public; Ann's earlier loan of it was collected yesterday. Two readers rated the book.
        long gitanjali = book("Gitanjali", "Rabindranath Tagore");
        // Ratings 2 and 5 give the average (2 + 5) / 2 = 3.5 and a review count of 2, both checked
        // on the book screen.
        server.insert("reviews", Map.of("book_id", String.valueOf(gitanjali), "rating", 2));
        server.insert("reviews", Map.of("book_id", String.valueOf(gitanjali), "rating", 5));
        long c1 = copy(gitanjali, "0001", Map.of("donated_user_id", String.valueOf(bobId), "is_public_donated_info", true));
        copy(book("Pather Panchali", "Bibhutibhushan Bandyopadhyay"), "0002");
        // Bob's request and his open loan are both for copy 0001, so its requests tab has one row
        // and its history has two.
        request(c1, bobMember);
        // Ann's loan of the same copy was collected yesterday, so it appears in the history but
        // not as the current loan.
        issue(c1, annMember, userId, LocalDate.parse(today()).minusDays(1).toString());
        issue(c1, bobMember, bobId);
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        CommonActivity detail = openBook(books, list, 0);

        // The request info text is loaded after the screen opens, so the wait keys on Bob's name
        // appearing there.
        waitFor(() -> text(detail, R.id.requestInfoText).contains("Bob Roy"));
        assertEquals("Gitanjali", text(detail, R.id.book_title));
        assertTrue(text(detail, R.id.book_authors).contains("Rabindranath Tagore"));
        assertTrue(text(detail, ResourceIds.bookCodeText).contains("0001"));
        assertEquals("Central Library", text(detail, ResourceIds.bookLibraryNameText));
        assertEquals("3.5", text(detail, ResourceIds.avgRatingTextView));
        assertEquals("2", text(detail, ResourceIds.totalReviewsTextView));
        ViewPager pager = detail.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        // The tab order is requests, loan history, summary, specification and donor; the donor tab
        // is opened by its index below.
        assertEquals(List.of(detail.getString(R.string.requests), detail.getString(R.string.isshed_history),
                detail.getString(R.string.summary), detail.getString(R.string.specification),
                detail.getString(R.string.donated_by)), tabs);
        ListView requests = detail.findViewById(R.id.bookRequestList);
        waitFor(() -> requests.getAdapter().getCount() == 1);
        ListView history = detail.findViewById(R.id.issueList);
        waitFor(() -> history.getAdapter().getCount() == 2);
        TextView term = detail.findViewById(R.id.keywordText);
        term.setText("bob");
        // The keyword bob leaves only Bob's loan of the two in the history.
        term.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> history.getAdapter().getCount() == 1);
        ((Spinner) detail.findViewById(R.id.dateRangeSpinner)).setSelection(7);
        waitFor(() -> history.getAdapter().getCount() == 0);
        // The donor tab is the last one. Because the copy's donor info is public, Bob's name
        // appears there.
        pager.setCurrentItem(tabs.size() - 1);
        waitFor(() -> text(detail, ResourceIds.bookDonorUserNameTextView).equals("Bob Roy"));
        // Staff may remind the reader of a book that is out.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.requestInfoActionButton).getVisibility());
    }

    @Test
    public void staffAddABookToTheLibraryAndEditItsCopy() {
        seedLibrary(STAFF);
        copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        long second = book("Pather Panchali", "Bibhutibhushan Bandyopadhyay");
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        books.findViewById(ResourceIds.addBookButton).performClick();
        // Kept so the add screen's result can later be handed back under the request code in this
        // intent.
        Intent addIntent = shadowOf(books).getNextStartedActivity();
        CommonActivity add = follow(addIntent, LibraryBookEditFragment.class);
        // The book is picked in the book search (the catalog's screen), which hands back the Book.
        Book picked = new Book();
        picked.setId(String.valueOf(second));
        picked.setTitle("Pather Panchali");
        // Tapping the book field opens the book search; the test answers it with the picked Book,
        // as that screen would.
        add.findViewById(R.id.libraryBookEditBookText).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        returnResult(add, pick, new Intent().putExtra(Book.class.getName(), picked));
        // A code of 1 is padded to 0001, which copy 0001 already uses, so the server rejects the
        // save.
        type(add, R.id.libraryBookEditBookCode, "1");
        shadowOf(add).clickMenuItem(R.id.save);
        waitFor(() -> ((TextView) add.findViewById(R.id.libraryBookEditBookCode)).getError() != null);
        assertTrue(((TextView) add.findViewById(R.id.libraryBookEditBookCode)).getError().toString().contains("already in use"));

        // A code of 12 becomes 0012, which is free, so this save succeeds.
        type(add, R.id.libraryBookEditBookCode, "12");
        type(add, R.id.libraryBookEditShelfNumber, "3");
        shadowOf(add).clickMenuItem(R.id.save);
        waitFor(() -> shadowOf(add).getResultCode() == Activity.RESULT_OK);
        // The count is checked right after the result is passed back, so the list adds the new
        // copy from the result without waiting for a reload.
        returnResult(books, addIntent, shadowOf(add).getResultIntent());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("0012", ((LibraryBook) item(list, 1)).getBook_code());
        // Server rows are in insertion order, so index 1 is the copy just added.
        assertEquals("0012", server.rows("library-books").get(1).get("book_code"));

        // The first child fragment of the host is the books list, which owns the long-press menu.
        Fragment booksList = hosted(books).getChildFragmentManager().getFragments().get(0);
        // The edit item is offered because Ann holds library_book_edit.
        assertTrue(contextMenu(booksList, list).findItem(com.zalberio.aflibrary.StringIds.editLibraryBook) != null);
        longPressItem(booksList, list, 1, com.zalberio.aflibrary.StringIds.editLibraryBook);
        Intent editIntent = shadowOf(books).getNextStartedActivity();
        CommonActivity edit = follow(editIntent, LibraryBookEditFragment.class);
        // The edit screen opens with the copy's book already filled in.
        assertEquals("Pather Panchali", text(edit, R.id.libraryBookEditBookText));
        type(edit, R.id.libraryBookEditBoxNumber, "9");
        shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(() -> shadowOf(edit).getResultCode() == Activity.RESULT_OK);
        returnResult(books, editIntent, shadowOf(edit).getResultIntent());
        // The list row is updated from the edit result; the server row now stores box 9 in place
        // of the seeded 5.
        assertEquals(Integer.valueOf(9), ((LibraryBook) item(list, 1)).getBox_number());
        assertEquals(9, server.rows("library-books").get(1).get("box_number"));
    }

    @Test
    public void staffIssueABookToAMemberAndAnIssuedBookIsRefused() {
        seedLibrary(STAFF);
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        CommonActivity detail = openBook(books, list, 0);
        // The book screen's menu starts a new issue for this copy.
        shadowOf(detail).clickMenuItem(R.id.new_book_issue);
        Intent issueIntent = shadowOf(detail).getNextStartedActivity();
        CommonActivity issue = follow(issueIntent, LibraryBookNewIssueFragment.class);
        waitFor(() -> text(issue, R.id.book_title).equals("Gitanjali"));

        // Member code 2 is padded to 0002, Bob's code, and shown as M-0002 after the search.
        type(issue, R.id.libraryBookIssueFragment3MemberCode, "2");
        issue.findViewById(R.id.libraryBookIssueFragment3MemberSearch).performClick();
        waitFor(() -> text(issue, ResourceIds.memberCodeText).equals("M-0002"));
        assertEquals("Bob Roy", text(issue, ResourceIds.memberNameText));
        // the masked date fields' picker: a 10-day range instead of the library's 14
        issue.findViewById(R.id.endDateImageButton).performClick();
        waitFor(() -> true);
        DialogFragment range = (DialogFragment) hosted(issue).getChildFragmentManager().findFragmentByTag("datePicker");
        // DatePicker months count from zero, so the month value is lowered by one for updateDate.
        LocalDate to = LocalDate.parse(today()).plusDays(10);
        ((DatePicker) range.requireView().findViewById(R.id.toDateDatePicker))
                .updateDate(to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        range.requireView().findViewById(R.id.confirmButton).performClick();
        shadowOf(issue).clickMenuItem(R.id.libraryActionOptionSubmit);
        waitFor(() -> shadowOf(issue).getResultCode() == Activity.RESULT_OK);
        // The first issue row holds the chosen copy, Bob's membership, today as the start and the
        // picked end date.
        Map<String, Object> made = server.rows("book-issues").get(0);
        assertEquals(String.valueOf(c1), made.get("library_book_id"));
        assertEquals(String.valueOf(bobMember), made.get("library_member_id"));
        assertEquals(today(), made.get("reading_starts_at"));
        assertEquals(to.toString(), made.get("reading_ends_at"));

        // The same book again: the server refuses it and the refusal shows on the book code.
        shadowOf(issue).clickMenuItem(R.id.libraryActionOptionSubmit);
        TextView code = issue.findViewById(R.id.libraryBookIssueFragment3BookCode);
        waitFor(() -> code.getError() != null);
        assertTrue(code.getError().toString().contains("already issued"));
        // The refused second submit adds no row.
        assertEquals(1, server.rows("book-issues").size());
    }

    @Test
    public void staffCollectAnIssuedBookAndTheIssuesListDropsIt() {
        seedLibrary(STAFF);
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        long c2 = copy(book("Pather Panchali", "Bibhutibhushan Bandyopadhyay"), "0002");
        issue(c1, bobMember, bobId);
        issue(c2, annMember, userId);
        enterLibrary();

        CommonActivity issues = host(LibraryBookIssuesFragment.class);
        ListView list = issues.findViewById(R.id.issueList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Fragment issuesList = hosted(issues);
        // Row 0 is Bob's loan of Gitanjali, seeded first, so the collect screen shows member
        // M-0002.
        longPressItem(issuesList, list, 0, R.string.collect_issue_item);
        Intent collectIntent = shadowOf(issues).getNextStartedActivity();
        CommonActivity collect = follow(collectIntent, LibraryBookIssueFragment.class);
        waitFor(() -> text(collect, ResourceIds.memberCodeText).equals("M-0002"));
        assertEquals("Gitanjali", text(collect, R.id.book_title));

        shadowOf(collect).clickMenuItem(R.id.actionCollectBook);
        waitFor(() -> shadowOf(collect).getResultCode() == Activity.RESULT_OK);
        // Collecting stamps today's date on the first issue row, Bob's loan.
        assertEquals(today(), server.rows("book-issues").get(0).get("collected_at"));
        // A null result is enough: the list drops the collected loan as soon as the result
        // arrives.
        returnResult(issues, collectIntent, null);
        assertEquals(1, list.getAdapter().getCount());

        // Collected issues are listed under their own filter.
        issues.findViewById(R.id.collectedIssueFilterRadio).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1
                && ((LibraryBookIssue) item(list, 0)).getLibrary_book_id().equals(String.valueOf(c1)));
    }

    @Test
    public void aClearedCollectScreenCollectsNothing() {
        seedLibrary(STAFF);
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        issue(c1, bobMember, bobId);
        enterLibrary();

        CommonActivity issues = host(LibraryBookIssuesFragment.class);
        ListView list = issues.findViewById(R.id.issueList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        longPressItem(hosted(issues), list, 0, R.string.collect_issue_item);
        CommonActivity collect = follow(shadowOf(issues).getNextStartedActivity(), LibraryBookIssueFragment.class);
        waitFor(() -> text(collect, ResourceIds.memberCodeText).equals("M-0002"));

        // Clearing empties the screen, so the collect that follows has no loan to collect.
        shadowOf(collect).clickMenuItem(R.id.actionClear);
        shadowOf(collect).clickMenuItem(R.id.actionCollectBook);
        // Nothing is sent, so there is no reply to wait for; the test waits one real second and
        // then checks that nothing changed.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(server.rows("book-issues").get(0).get("collected_at"));
        assertTrue(shadowOf(collect).getResultCode() != Activity.RESULT_OK);
    }

    @Test
    public void staffIssueAgainstARequestAndRejectAnother() {
        seedLibrary(STAFF);
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        long c2 = copy(book("Pather Panchali", "Bibhutibhushan Bandyopadhyay"), "0002");
        long r1 = request(c1, bobMember);
        long r2 = request(c2, bobMember);
        enterLibrary();

        CommonActivity requests = host(LibraryBookRequestsFragment.class);
        ListView list = requests.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Fragment requestList = hosted(requests);
        // Row 1 is the request for c2; rejecting it removes it from the list and stamps
        // rejected_at.
        longPressItem(requestList, list, 1, R.string.reject);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Row ids count from 1 in insertion order, so row id r2 sits at list index r2 − 1; for
        // example, id 2 is at index 1.
        assertNotNull(server.rows("book-requests").get((int) r2 - 1).get("rejected_at"));

        longPressItem(requestList, list, 0, R.string.issue);
        Intent issueIntent = shadowOf(requests).getNextStartedActivity();
        CommonActivity issue = follow(issueIntent, LibraryBookNewIssueFragment.class);
        // Issuing from a request fills the member from the request, here Bob as M-0002.
        waitFor(() -> text(issue, ResourceIds.memberCodeText).equals("M-0002"));
        shadowOf(issue).clickMenuItem(R.id.libraryActionOptionSubmit);
        waitFor(() -> shadowOf(issue).getResultCode() == Activity.RESULT_OK);
        assertEquals(String.valueOf(r1), server.rows("book-issues").get(0).get("book_request_id"));
        // The loan keeps the request's 7-day end, not the library's 14-day maximum.
        assertEquals(LocalDate.parse(today()).plusDays(7).toString(), server.rows("book-issues").get(0).get("reading_ends_at"));
        returnResult(requests, issueIntent, null);
        // Once the request has been issued it leaves the list.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aReaderRequestsABookThenAsksToReturnTheOneSheReads() {
        // Ann may only create requests, so the book screen offers her a request or a return, not
        // staff actions.
        seedLibrary(List.of("library_book_request_create"));
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        long c2 = copy(book("Pather Panchali", "Bibhutibhushan Bandyopadhyay"), "0002");
        long mine = issue(c2, annMember, userId);
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 2);
        CommonActivity detail = openBook(books, list, 0);
        // Gitanjali is free, so the action button offers a request once the screen has loaded.
        waitFor(() -> detail.findViewById(R.id.requestInfoActionButton).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.requestInfoActionButton).performClick();
        Intent requestIntent = shadowOf(detail).getNextStartedActivity();
        CommonActivity request = follow(requestIntent, BookRequestFragment.class);
        // The request screen fills in its dates asynchronously, so submitting waits for the start
        // date.
        waitFor(() -> text(request, ResourceIds.startDateEditText).length() > 0);
        request.findViewById(ResourceIds.submitRequestButton).performClick();
        waitFor(() -> shadowOf(request).getResultCode() == Activity.RESULT_OK);
        Map<String, Object> made = server.rows("book-requests").get(0);
        assertEquals(String.valueOf(annMember), made.get("library_member_id"));
        // With no dates changed, the request runs the library's 14 reading days from today.
        assertEquals(LocalDate.parse(today()).plusDays(14).toString(), made.get("reading_ends_at"));
        // After the result comes back, the book screen shows the new request and hides the request
        // button.
        returnResult(detail, requestIntent, shadowOf(request).getResultIntent());
        assertTrue(text(detail, R.id.requestInfoText).length() > 0);
        assertEquals(View.GONE, detail.findViewById(R.id.requestInfoActionButton).getVisibility());

        // The book Ann reads: she tells the library she wants to return it.
        CommonActivity reading = openBook(books, list, 1);
        waitFor(() -> reading.findViewById(R.id.requestInfoActionButton).getVisibility() == View.VISIBLE
                && text(reading, R.id.requestInfoText).length() > 0);
        reading.findViewById(R.id.requestInfoActionButton).performClick();
        // For a book Ann has on loan, the same action button opens the return screen.
        CommonActivity giveBack = follow(shadowOf(reading).getNextStartedActivity(), BookIssueReturnFragment.class);
        shadowOf(giveBack).clickMenuItem(R.id.save);
        waitFor(() -> shadowOf(giveBack).getResultCode() == Activity.RESULT_OK);
        // Row ids count from 1, so the issue with id mine is at index mine − 1; today is recorded
        // as the day she wants to return it.
        assertEquals(today(), server.rows("book-issues").get((int) mine - 1).get("want_to_return_at"));
    }

    @Test
    public void askingToReturnKeepsTheDayTheReaderFinishedTheBook() {
        seedLibrary(List.of("library_book_request_create"));
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        // The book was finished three days before today.
        String finished = LocalDate.parse(today()).minusDays(3).toString();
        Map<String, Object> i = new LinkedHashMap<>();
        i.put("library_id", String.valueOf(libId));
        i.put("library_book_id", String.valueOf(c1));
        i.put("library_member_id", String.valueOf(annMember));
        i.put("user_id", String.valueOf(userId));
        i.put("issued_at", java.time.Instant.now().toString());
        // The loan started five days ago and ends in nine, a 14-day span like the library's
        // maximum.
        i.put("reading_starts_at", LocalDate.parse(today()).minusDays(5).toString());
        i.put("reading_ends_at", LocalDate.parse(today()).plusDays(9).toString());
        i.put("reading_finished_at", finished);
        long mine = server.insert("book-issues", i);
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        CommonActivity reading = openBook(books, list, 0);
        waitFor(() -> reading.findViewById(R.id.requestInfoActionButton).getVisibility() == View.VISIBLE
                && text(reading, R.id.requestInfoText).length() > 0);
        reading.findViewById(R.id.requestInfoActionButton).performClick();
        CommonActivity giveBack = follow(shadowOf(reading).getNextStartedActivity(), BookIssueReturnFragment.class);
        // The return screen opens with the finished box ticked, because the loan already has a
        // finish date.
        assertTrue(((android.widget.CheckBox) giveBack.findViewById(R.id.finishReadingFinished)).isChecked());
        shadowOf(giveBack).clickMenuItem(R.id.save);
        waitFor(() -> shadowOf(giveBack).getResultCode() == Activity.RESULT_OK);
        assertEquals(today(), server.rows("book-issues").get((int) mine - 1).get("want_to_return_at"));
        // Saving keeps the earlier finish date; it is not overwritten with today.
        assertEquals(finished, server.rows("book-issues").get((int) mine - 1).get("reading_finished_at"));
    }

    @Test
    public void staffSendAReturnReminderToTheReader() {
        seedLibrary(STAFF);
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        long bobs = issue(c1, bobMember, bobId);
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 1);
        CommonActivity detail = openBook(books, list, 0);
        // The button appears once the screen has loaded Bob's open loan, for staff who may send a
        // reminder.
        waitFor(() -> detail.findViewById(R.id.requestInfoActionButton).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.requestInfoActionButton).performClick();
        CommonActivity remind = follow(shadowOf(detail).getNextStartedActivity(), BookIssueReminderFragment.class);
        // The reminder screen names the reader by member code.
        assertEquals("M-0002", text(remind, ResourceIds.memberCodeText));
        shadowOf(remind).clickMenuItem(ResourceIds.actionSubmit);
        waitFor(() -> remind.isFinishing());
        // The reminder stamps reminded_at on Bob's loan row.
        assertNotNull(server.rows("book-issues").get((int) bobs - 1).get("reminded_at"));
    }
    @Test
    public void staffTrashABookAndRestoreItFromTheTrashedBooks() {
        seedLibrary(STAFF);
        long c1 = copy(book("Gitanjali", "Rabindranath Tagore"), "0001");
        copy(book("Pather Panchali", "Bibhutibhushan Bandyopadhyay"), "0002");
        long c3 = copy(book("Devdas", "Sarat Chandra"), "0003");
        issue(c3, bobMember, bobId);
        enterLibrary();

        CommonActivity books = host(BookIssueHostFragment.class);
        ListView list = books.findViewById(ResourceIds.booksList);
        waitFor(() -> list.getAdapter().getCount() == 3);
        Fragment booksList = hosted(books).getChildFragmentManager().getFragments().get(0);
        longPressItem(booksList, list, 0, com.zalberio.aflibrary.StringIds.removeBook);
        // Row 0 is 0001, Gitanjali, which is not on loan, so it is trashed and leaves the list.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // A book out on loan is not trashed: the server's refusal leaves it listed.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        // After the first removal, row 1 is 0003, Devdas, which is out on loan to Bob.
        longPressItem(booksList, list, 1, com.zalberio.aflibrary.StringIds.removeBook);
        waitFor(() -> org.robolectric.shadows.ShadowToast.shownToastCount() > toasts);
        assertNull(server.rows("library-books").get((int) c3 - 1).get("trashed_at"));
        assertEquals(2, list.getAdapter().getCount());

        // The trash list shows only trashed copies, here just c1.
        CommonActivity trashed = host(com.zalberio.aflibrary.library.book.BookListFragment.class);
        ListView trash = trashed.findViewById(R.id.book_list);
        waitFor(() -> trash.getAdapter().getCount() == 1);
        assertEquals(String.valueOf(c1), ((LibraryBook) item(trash, 0)).getId());
        // The long-press menu of a trashed copy offers restore.
        assertNotNull(contextMenu(hosted(trashed), trash).findItem(R.string.restore_book));
        longPressItem(hosted(trashed), trash, 0, R.string.restore_book);
        waitFor(() -> trash.getAdapter().getCount() == 0);
        // Restoring clears trashed_at on c1's row, the first row inserted.
        assertNull(server.rows("library-books").get(0).get("trashed_at"));
    }
}
