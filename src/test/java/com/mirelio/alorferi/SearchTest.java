/*
 * Robolectric tests for the search screens and the QR scanner, using the `server` object inherited
 * from AppTest for data and logIn to sign in. seedLakes stores three libraries, three books and
 * three events, two of each with "Lake" in the name, and two users whose first names start with
 * "Lake". So unfiltered lists expect 3 rows and searches for "Lake" expect 2. A result is checked
 * by tapping it and reading which fragment class the next started CommonActivity is asked to host.
 * Scanner tests open the scanner, take the capture activity it starts for a result, and hand back
 * a made-up scan result.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.maps.model.LatLng;
import com.google.zxing.client.android.Intents;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.book.BookDetailFragment;
import com.zalberio.aflibrary.book.models.BookSearchFilter;
import com.zalberio.aflibrary.event.fragments.EventDetailFragment2;
import com.zalberio.aflibrary.library.LibraryDetailFragment;
import com.zalberio.aflibrary.library.book.BookRequestHostFragment;
import com.zalberio.aflibrary.library.members2.LibraryMemberFragment;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.profile.ProfileFragment;
import com.zalberio.aflibrary.qrscanner.CaptureActivityAnyOrientation;
import com.zalberio.aflibrary.search.LibrarySearchFragment;
import com.zalberio.aflibrary.search.SearchBookListFragment;
import com.zalberio.aflibrary.search.SearchPagerActivity;
import com.zalberio.aflibrary.search.SearchSingleActivity;
import com.zalberio.aflibrary.search.UserSearchFragment;
import com.zalberio.aflibrary.stall.StallDetailFragment;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class SearchTest extends AppTest {

    private MasterActivity openHome() {
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup().get();
        waitFor(() -> true);
        return home;
    }

    /**
     * Reads the next started intent, which also takes it off the shadow's queue, and returns the
     * fragment class it asks CommonActivity to host.
     */
    private static Object openedFragment(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey());
    }

    /**
     * The adapter builds the row view first, so the click passes a real view; listeners that read
     * views from the clicked row get one.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private void seedLakes() {
        // The two Lake libraries lie close together, and Hill Library is more than a degree away
        // in both latitude and longitude, which the near-me test relies on.
        server.insert("libraries", Map.of("name", "Lake Library", "lat", 23.80, "lng", 90.40));
        server.insert("libraries", Map.of("name", "Lake View Library", "lat", 23.82, "lng", 90.41));
        server.insert("libraries", Map.of("name", "Hill Library", "lat", 22.35, "lng", 91.78));
        // Author id 5 is on two of the three books, so filtering by that author leaves 2 rows.
        server.insert("books", Map.of("title", "Lake Poems", "authors", List.of(Map.of("id", "5", "name", "Tagore"))));
        server.insert("books", Map.of("title", "The Lake", "authors", List.of(Map.of("id", "6", "name", "Nazrul"))));
        server.insert("books", Map.of("title", "Hills", "authors", List.of(Map.of("id", "5", "name", "Tagore"))));
        server.insert("events", Map.of("name", "Lake Fair"));
        server.insert("events", Map.of("name", "Lake Book Day"));
        server.insert("events", Map.of("name", "Hill Fair"));
        server.addUser("01711000002", "pw", "Lake", "Khan");
        server.addUser("01711000003", "pw", "Lakeisha", "Roy");
    }

    @Test
    public void tabbedSearchFindsEachKindByTheTypedTermAndEachResultOpensItsScreen() {
        seedLakes();
        MasterActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.menu_search);
        SearchPagerActivity search = Robolectric.buildActivity(SearchPagerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText input = search.findViewById(R.id.input_search);
        ViewPager pager = search.findViewById(R.id.pager);
        // The pager opens on the libraries tab, so the shared search box shows the library hint
        // first.
        assertEquals(search.getString(R.string.action_bar_search_hint_libraries), input.getHint().toString());

        ListView libraries = search.findViewById(R.id.libraryListView);
        // The libraries list loads once before anything is typed; the test waits for that load so
        // a late unfiltered answer cannot replace a filtered one.
        waitFor(() -> libraries.getAdapter().getCount() == 3); // first, unfiltered answer is in before typing
        input.setText("Nowhere");
        waitFor(() -> libraries.getAdapter().getCount() == 0);
        input.setText("Lake");
        waitFor(() -> libraries.getAdapter().getCount() == 2);
        tap(libraries, 0);
        assertEquals(LibraryDetailFragment.class, openedFragment(search));

        // These arrays are read in parallel by loop index: pager position, list id, expected hint,
        // expected icon and the fragment a tapped row should open. Pager position 3 is not
        // covered.
        int[] tabs = {1, 2, 4};
        int[] lists = {R.id.bookList, R.id.listView, R.id.list_view};
        int[] hints = {R.string.action_bar_search_hint_books, R.string.action_bar_search_hint_event, R.string.action_bar_search_hint_users};
        int[] icons = {R.drawable.library_home_icon_keyboard_book, R.drawable.library_home_icon_keyboard_event,
                R.drawable.library_home_icon_keyboard_user};
        Class<?>[] screens = {BookDetailFragment.class, EventDetailFragment2.class, ProfileFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            if (i < 2) { // books and events load all rows when built: showing a tab clears its rows, so that answer must be in first
                ListView built = search.findViewById(lists[i]);
                waitFor(() -> built.getAdapter().getCount() == 3);
            }
            pager.setCurrentItem(tabs[i], false);
            waitFor(() -> true);
            assertEquals(search.getString(hints[i]), input.getHint().toString());
            // getCreatedFromResId shows which drawable resource the search icon was set from when
            // the tab changed.
            assertEquals(icons[i], shadowOf(((ImageView) search.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, tabs[i]);
            ListView list = tab.getView().findViewById(lists[i]);
            // The text "Lake" typed earlier still applies, so each newly shown tab must filter its
            // own list down to the 2 matching rows.
            waitFor(() -> list.getAdapter().getCount() == 2);
            tap(list, 0);
            assertEquals(screens[i], openedFragment(search));
        }
    }

    @Test
    public void librariesNearMeSearchesAroundTheDevicesLocationWithinTheRadius() {
        seedLakes();
        MasterActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.menu_search);
        SearchPagerActivity search = Robolectric.buildActivity(SearchPagerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView libraries = search.findViewById(R.id.libraryListView);
        waitFor(() -> libraries.getAdapter().getCount() == 3);

        // The centre lies between the two Lake libraries with radius 5; Hill Library is far from
        // it, so the count drops from 3 to 2.
        search.onNearFilterFragmentInteraction(new LatLng(23.81, 90.405), 5);
        waitFor(() -> libraries.getAdapter().getCount() == 2);
    }

    @Test
    public void singleSearchOpensOneKindAndReturnsAPickedResultToTheCaller() {
        seedLakes();
        MasterActivity home = openHome();
        // Request code 31 is passed through; the user search is the only kind shown, so the box
        // carries the users hint.
        SearchSingleActivity.Companion.startForResult(home, UserSearchFragment.class, new Bundle(), 31);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SearchSingleActivity search = Robolectric.buildActivity(SearchSingleActivity.class, started.intent).setup().get();
        EditText input = search.findViewById(R.id.input_search);
        assertEquals(search.getString(R.string.action_bar_search_hint_users), input.getHint().toString());

        input.setText("Lake");
        ListView people = search.findViewById(R.id.list_view);
        waitFor(() -> people.getAdapter().getCount() == 2);
        // Row 1 is the second of the two matching users; the test expects that user's first name
        // to be Lakeisha.
        tap(people, 1);
        // Picking a row in single search finishes at once with RESULT_OK and the picked User in
        // its result intent.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        User picked = (User) shadowOf(search).getResultIntent().getSerializableExtra(User.class.getName());
        assertEquals("Lakeisha", picked.getFirst_name());
    }

    @Test
    public void bookSearchAppliesTheFilterPickedOnTheFilterScreen() {
        seedLakes();
        MasterActivity home = openHome();
        SearchSingleActivity.Companion.start(home, SearchBookListFragment.class);
        SearchSingleActivity search = Robolectric.buildActivity(SearchSingleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView books = search.findViewById(R.id.bookList);
        waitFor(() -> books.getAdapter().getCount() == 3);

        shadowOf(search).clickMenuItem(R.id.actionFilter);
        ShadowActivity.IntentForResult filterScreen = shadowOf(search).getNextStartedActivityForResult();
        // The filter screen must be started with request code 92, which the result below is
        // matched against.
        assertEquals(92, filterScreen.requestCode);
        BookSearchFilter filter = new BookSearchFilter();
        Author tagore = new Author();
        tagore.setId("5");
        filter.setSelectedAuthors(new ArrayList<>(List.of(tagore)));
        // The filter comes back under the key SEARCH_FILTER with only author id 5 chosen, so the
        // book list drops from 3 to 2.
        shadowOf(search).receiveResult(filterScreen.intent, Activity.RESULT_OK, new Intent().putExtra("SEARCH_FILTER", filter));
        waitFor(() -> books.getAdapter().getCount() == 2);
    }

    // ---- the QR scanner ----

    /** Opens the scanner from the home screen; returns its screen with the capture activity asked for. */
    private CommonActivity openScanner(MasterActivity home, Intent intent) {
        // With no intent given, the scanner is opened from the home button; otherwise the given
        // intent is used, which lets a caller pass extras such as a book issue.
        if (intent == null) {
            home.findViewById(R.id.qrScannerButton).performClick();
            intent = shadowOf(home).getNextStartedActivity();
        }
        return Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
    }

    /** Hands in the capture activity's result, as the camera would after reading a code. */
    private static void scan(CommonActivity scanner, String contents, String format) {
        // The scanner starts the capture activity for a result as soon as it opens; the test
        // answers that request rather than using a camera.
        ShadowActivity.IntentForResult capture = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivityAnyOrientation.class.getName(), capture.intent.getComponent().getClassName());
        // The result carries the extras the ZXing Intents.Scan constants name: the decoded text
        // and its barcode format.
        Intent result = new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, contents)
                .putExtra(Intents.Scan.RESULT_FORMAT, format);
        shadowOf(scanner).receiveResult(capture.intent, Activity.RESULT_OK, result);
        waitFor(() -> true);
    }

    /**
     * Builds the JSON shape the scanner reads, a type plus an attributes object; nothing is
     * escaped, so attributes must already be valid JSON.
     */
    private static String json(String type, String attributes) {
        return "{\"type\":\"" + type + "\",\"attributes\":" + attributes + "}";
    }

    @Test
    public void scannedCodesOpenTheScreenOfWhatTheyHold() {
        MasterActivity home = openHome();
        // codes and screens are read in parallel. The last code is a Library wrapped by
        // server.encryptForQr, so it must be decrypted before it can open the library screen.
        String[] codes = {json("User", "{\"id\":\"" + userId + "\",\"first_name\":\"Ann\"}"),
                json("Library", "{\"id\":\"1\",\"name\":\"Lake Library\"}"),
                json("Book", "{\"id\":\"3\",\"title\":\"Lake Poems\"}"),
                json("Stall", "{\"id\":\"4\",\"name\":\"Stall 4\"}"),
                json("LibraryBook", "{\"id\":\"7\",\"library_id\":\"1\"}"),
                server.encryptForQr(json("Library", "{\"id\":\"2\",\"name\":\"Secret Library\"}"))};
        Class<?>[] screens = {ProfileFragment.class, LibraryDetailFragment.class, BookDetailFragment.class,
                StallDetailFragment.class, BookRequestHostFragment.class, LibraryDetailFragment.class};
        for (int i = 0; i < codes.length; i++) {
            CommonActivity scanner = openScanner(home, null);
            scan(scanner, codes[i], "QR_CODE");
            // After opening the target screen the scanner finishes itself, so the test waits for
            // that before reading the started intent.
            waitFor(scanner::isFinishing);
            assertEquals(screens[i], openedFragment(scanner));
        }
    }

    @Test
    public void anEncryptedCodeTheServerCannotDecryptIsReportedAndTheScannerCloses() {
        MasterActivity home = openHome();
        CommonActivity scanner = openScanner(home, null);
        // The server cannot decrypt this payload, so the scanner shows an error toast and closes
        // without opening any screen.
        scan(scanner, json("Crypto", "{\"id\":\"99\",\"data\":\"AAAAAAAAAAAAAAAAAAAAAAAA\"}"), "QR_CODE");
        waitFor(scanner::isFinishing);
        assertEquals("The code could not be decrypted.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannedMemberOpensTheMembershipOrGoesBackToTheBookIssueThatAskedForIt() {
        long other = server.addUser("01711000042", "secret", "Bob", "Roy");
        // The scanned membership belongs to another user in library 1; the signed-in user also
        // gets a membership in library 1.
        long member = server.insert("members", Map.of("library_id", "1", "user_id", String.valueOf(other), "member_code", "M-1"));
        server.insert("members", Map.of("library_id", "1", "user_id", String.valueOf(userId), "member_code", "M-2"));
        String code = json("LibraryMember", "{\"id\":\"" + member + "\",\"library_id\":\"1\"}");
        MasterActivity home = openHome();

        CommonActivity scanner = openScanner(home, null);
        scan(scanner, code, "QR_CODE");
        waitFor(scanner::isFinishing);
        assertEquals(LibraryMemberFragment.class, openedFragment(scanner));

        // A scanner started for QrResultFragment with a LibraryBookIssue extra returns the scanned
        // member as its result instead of opening the membership screen.
        Intent forIssue = new Intent(home, CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), com.zalberio.aflibrary.qrscanner.QrResultFragment.class)
                .putExtra(LibraryBookIssue.class.getName(), new LibraryBookIssue());
        CommonActivity issueScanner = openScanner(home, forIssue);
        scan(issueScanner, code, "QR_CODE");
        waitFor(issueScanner::isFinishing);
        LibraryMember returned = (LibraryMember) shadowOf(issueScanner).getResultIntent()
                .getSerializableExtra(LibraryMember.class.getName());
        assertEquals("M-1", returned.getMember_code());

        // This membership is in library 2, where the signed-in user has none; the loop passes only
        // if every activity the scanner started was the capture activity, so no member screen was
        // opened.
        long stranger = server.insert("members", Map.of("library_id", "2", "user_id", "43", "member_code", "M-3"));
        CommonActivity notMine = openScanner(home, null);
        scan(notMine, json("LibraryMember", "{\"id\":\"" + stranger + "\",\"library_id\":\"2\"}"), "QR_CODE");
        waitFor(notMine::isFinishing);
        for (Intent next; (next = shadowOf(notMine).getNextStartedActivity()) != null; ) {
            assertEquals(CaptureActivityAnyOrientation.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aScannedVCardsPhoneAndEmailTypesBecomeTheContactsLabels() {
        CommonActivity scanner = openScanner(openHome(), null);
        // The vCard TYPE values map to contact labels: cell becomes a mobile phone and work a work
        // email, in the order the lines appear.
        scan(scanner, "BEGIN:VCARD\nVERSION:3.0\nFN:Rina Das\nTEL;TYPE=cell:+8801711000009\n"
                + "EMAIL;TYPE=work:rina@example.com\nEND:VCARD", "QR_CODE");
        scanner.findViewById(R.id.share_btn).performClick();
        ArrayList<ContentValues> rows = shadowOf(scanner).getNextStartedActivity()
                .getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals(Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),
                rows.get(0).getAsInteger(ContactsContract.CommonDataKinds.Phone.TYPE));
        assertEquals(Integer.valueOf(ContactsContract.CommonDataKinds.Email.TYPE_WORK),
                rows.get(1).getAsInteger(ContactsContract.CommonDataKinds.Email.TYPE));
    }

    @Test
    public void aScannedVCardIsShownAndSavedAsAContactAndPlainTextIsShown() {
        MasterActivity home = openHome();
        CommonActivity scanner = openScanner(home, null);
        // Two TEL lines and one EMAIL line give 3 data rows; the second phone has no TYPE, so its
        // row carries no Phone.TYPE key.
        scan(scanner, "BEGIN:VCARD\nVERSION:3.0\nFN:Rina Das\nTEL;TYPE=cell:+8801711000009\nTEL:+8801711000010\n"
                + "EMAIL:rina@example.com\nEND:VCARD", "QR_CODE");
        TextView card = scanner.findViewById(R.id.vcard_text);
        assertTrue(card.getText().toString().contains("Rina Das"));
        scanner.findViewById(R.id.share_btn).performClick();
        Intent insert = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("Rina Das", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        ArrayList<ContentValues> rows = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals(3, rows.size());
        assertFalse(rows.get(1).containsKey(ContactsContract.CommonDataKinds.Phone.TYPE));

        CommonActivity textScanner = openScanner(home, null);
        // Plain text is shown as it is, a web address is opened with ACTION_VIEW, and a non-QR
        // barcode such as EAN_13 is shown as text.
        scan(textScanner, "Table 12, second floor", "QR_CODE");
        assertEquals("Table 12, second floor", ((TextView) textScanner.findViewById(R.id.vText)).getText().toString());
        CommonActivity link = openScanner(home, null);
        scan(link, "https://example.com/fair", "QR_CODE");
        Intent browse = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https://example.com/fair", browse.getDataString());
        CommonActivity barcode = openScanner(home, null);
        scan(barcode, "9789849000001", "EAN_13");
        assertEquals("9789849000001", ((TextView) barcode.findViewById(R.id.vText)).getText().toString());
    }
}
