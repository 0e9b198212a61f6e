/*
 * Runs the library screens end to end against the test server: the user's paged list with its
 * default library, the create form with its location picker and the server's field errors, the
 * library page's header, tabs and About facts, the join request, the staff dashboard, changing the
 * logo through the cropper, and editing from two places. Each test seeds server rows, opens a
 * screen, drives its views and waits on the main looper for the server's answers. It then checks
 * both the views and the rows the server stored. Results are handed back with deliverResult, so
 * the calling screen reacts as it would on a device.
 */
package com.zalberio.aflibrary.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import java.io.File;
import java.io.FileOutputStream;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.shadows.ShadowDialog;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.insides.adapters.LabelValueAdapter;
import com.zalberio.aflibrary.models.Library;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Libraries: the list of mine, create and edit, the library page, joining. */
public class LibrariesTest extends LibraryScreens {
    @Test
    public void myLibrariesArePagedOpenAndOneBecomesTheDefault() {
        // Seventeen libraries the user belongs to, plus one they do not. The list should hold only
        // the seventeen, loaded as a page of fifteen and then a page of two.
        for (int i = 1; i <= 17; i++) server.addLibraryMember(addLibrary("Library " + i, "Road " + i), userId, "reader", List.of());
        addLibrary("Not mine", "Elsewhere");

        CommonActivity screen = openMyLibraries();
        ListView list = screen.findViewById(R.id.libraryListView);
        // The first answer is one page; the label under the list reads the shown count "of" the
        // total.
        waitFor(() -> list.getAdapter().getCount() == 15);
        TextView paging = screen.findViewById(R.id.pagingTextView);
        assertEquals("15 of 17", paging.getText().toString());
        // Before any choice is made, the default is the first library loaded.
        assertEquals("Library 1", Library.Companion.getDefaultLibrary(screen).getName());

        // scrolled to the end: the next page
        list.setSelection(14);
        // setSelection scrolls only when the looper runs, so the test waits until the list cannot
        // scroll further down before signalling the idle state.
        waitFor(() -> !list.canScrollList(1));
        // The listener is called directly, because no real fling happens. At the list's end, the
        // idle state requests the next page.
        scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The 15 rows already shown plus the 2 still left make 17, after which the label reads "17
        // of 17".
        waitFor(() -> list.getAdapter().getCount() == 17);
        assertEquals("17 of 17", paging.getText().toString());

        // long-press "set as default", kept in the app's files
        Library second = (Library) list.getAdapter().getItem(1);
        // The context-menu item is sent for position 1, the same row read just before, so that
        // library becomes the default.
        hosted(screen).onContextItemSelected(contextItem(R.string.setAsDefault, 1));
        assertEquals(second.getName(), Library.Companion.getDefaultLibrary(screen).getName());

        // tap: the library page
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The library page is another CommonActivity whose intent names the fragment class and
        // carries the chosen library.
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(LibraryDetailFragment.class, page.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        assertEquals(second.getId(), ((Library) page.getSerializableExtra(Library.class.getName())).getId());
    }

    @Test
    public void createALibraryWithItsLocationAndTheServersFieldErrors() {
        // The permission is granted before the list opens, so the screen sees it when it loads and
        // shows the add button.
        server.grantRole(userId, "founder", "Founder", List.of("library_create"));
        CommonActivity listScreen = openMyLibraries();
        View add = listScreen.findViewById(R.id.addLibraryButton);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent editIntent = shadowOf(listScreen).getNextStartedActivity();
        CommonActivity edit = open(editIntent);
        assertTrue(hosted(edit) instanceof LibraryEditFragment);

        // the location typed on the picker comes back to the form
        edit.findViewById(R.id.layoutPickLocation).performClick();
        // The picker's own intent is kept, so its result is delivered against the request the form
        // made.
        Intent pickIntent = shadowOf(edit).getNextStartedActivity();
        CommonActivity picker = open(pickIntent);
        ((EditText) picker.findViewById(R.id.latitudeInput)).setText("23.75");
        ((EditText) picker.findViewById(R.id.longitudeInput)).setText("90.39");
        shadowOf(picker).clickMenuItem(R.id.actionSaveLocation);
        // Saving the location finishes the picker with the coordinates in its result intent.
        assertTrue(picker.isFinishing());
        deliverResult(edit, pickIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The form shows latitude and longitude joined by a comma and a space.
        assertEquals("23.75, 90.39", ((TextView) edit.findViewById(R.id.textLocation)).getText().toString());

        // no name and a bad email: the server's field errors under the fields
        ((EditText) edit.findViewById(R.id.editAddress)).setText("1 Lake Road");
        ((EditText) edit.findViewById(R.id.editMobile)).setText("01712345678");
        ((EditText) edit.findViewById(R.id.editEmail)).setText("not-an-email");
        // With the name empty and the email malformed, the server answers with field errors, and
        // each one lands on its matching EditText.
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        EditText name = edit.findViewById(R.id.editName);
        waitFor(() -> name.getError() != null);
        assertEquals("The name field is required.", name.getError().toString());
        assertEquals("The email must be a valid email address.",
                ((EditText) edit.findViewById(R.id.editEmail)).getError().toString());
        // The refused request stored no row.
        assertTrue(server.rows("libraries").isEmpty());

        name.setText("Lake Library");
        ((EditText) edit.findViewById(R.id.editEmail)).setText("lake@example.org");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        // A successful save finishes the form. The stored row also keeps the latitude chosen on
        // the picker earlier.
        waitFor(edit::isFinishing);
        Map<String, Object> saved = server.rows("libraries").get(0);
        assertEquals("Lake Library", saved.get("name"));
        assertEquals("lake@example.org", saved.get("email"));
        assertEquals(23.75, (Double) saved.get("lat"), 1e-9);

        // back on the list, the new library is added
        ListView list = listScreen.findViewById(R.id.libraryListView);
        // The list adds the new library only when the form's RESULT_OK comes back; until then it
        // stays empty.
        deliverResult(listScreen, editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Lake Library", ((Library) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theLibraryPageShowsItsHeaderTabsAndAboutFacts() {
        // Rows go straight into the server's tables. founded_by_member_id is set afterwards,
        // because it refers to a member row that must exist first.
        long id = server.insert("libraries", Map.of("name", "Lake Library", "address", "1 Lake Road", "mobile", "01712345678",
                "email", "lake@example.org", "is_verified", true, "founded_at", "2020-03-01T00:00:00"));
        // The founder is a second user. With this user as staff, the library has two members,
        // which is the count in the Members tab title.
        long founder = server.addLibraryMember(id, server.addUser("01800000000", "x", "Rob", "Roy"), "librarian", List.of());
        server.addLibraryMember(id, userId, "staff", List.of("library_edit"));
        server.updateRow("libraries", id, Map.of("founded_by_member_id", String.valueOf(founder)));

        CommonActivity page = openLibraryPage(id);
        // Tab titles as the pager shows them, including the trailing space after "Books(0)". A
        // visitor who is not a member sees only About, as the join test shows.
        assertEquals(List.of("Dashboard", "Books(0) ", "Members(2)", "About"), tabTitles(page));
        assertEquals("Lake Library", ((TextView) page.findViewById(R.id.libraryDetailName)).getText().toString());
        assertEquals("1 Lake Road", ((TextView) page.findViewById(R.id.libraryDetailAddress)).getText().toString());
        // The verified badge follows is_verified. The change-logo button is visible for this
        // member, and the join button is hidden because the user is already a member.
        assertEquals(View.VISIBLE, page.findViewById(R.id.verifiedTextView).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.changeLogoImageView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.memberRequestButton).getVisibility());

        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(3);
        // The pager creates the About tab's content only once that tab is selected, so the test
        // first waits for its RecyclerView to exist and then for the founder's name to be bound.
        waitFor(() -> page.findViewById(R.id.recyclerView) != null);
        RecyclerView facts = page.findViewById(R.id.recyclerView);
        waitFor(() -> facts.getAdapter() != null && rowTexts(facts).contains("Rob Roy"));
        List<String> texts = rowTexts(facts);
        // The founding date is shown as the day, the full month name and the year.
        assertTrue(texts.toString(), texts.containsAll(List.of("1 Lake Road", "01712345678", "lake@example.org", "01 March 2020")));
        // Each tap starts a screen whose intent names the fragment to host: the phone row opens
        // PhoneCallFragment, the address row opens MapFragment and the founder row opens the
        // member's tabs.
        assertTrue(tapText(facts, "01712345678"));
        assertEquals(com.zalberio.aflibrary.views.helpers.PhoneCallFragment.class, openedFragment(page));
        assertTrue(tapText(facts, "1 Lake Road"));
        assertEquals(com.zalberio.afcommonlibrary.MapFragment.class, openedFragment(page));
        assertTrue(tapText(facts, "Rob Roy"));
        assertEquals(com.zalberio.aflibrary.library.members2.LibraryMemberTabsFragment.class, openedFragment(page));
    }

    @Test
    public void askToJoinWithTheAgreementTickedAndSeeTheRequestPending() {
        // A library with no members: the user does not belong to it, so the page shows only the
        // About tab and no member-statistics menu item.
        long id = addLibrary("Lake Library", "1 Lake Road");
        CommonActivity page = openLibraryPage(id);
        assertEquals(List.of("About"), tabTitles(page));
        assertEquals(null, shadowOf(page).getOptionsMenu().findItem(R.id.actionMemberStatistics));
        Button request = page.findViewById(R.id.memberRequestButton);
        // The join button appears only after the server answers about the user's standing, hence
        // the wait.
        waitFor(() -> request.getVisibility() == View.VISIBLE);
        assertTrue(request.isEnabled());

        request.performClick();
        Intent joinIntent = shadowOf(page).getNextStartedActivity();
        CommonActivity join = open(joinIntent);
        // Registering without ticking the agreement shows a dialog and sends no request, so the
        // server's request table stays empty.
        join.findViewById(R.id.registerButton).performClick();
        waitFor(() -> true);
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.rows("member-requests").isEmpty());

        ((CheckBox) join.findViewById(R.id.agreementCheckBox)).setChecked(true);
        join.findViewById(R.id.registerButton).performClick();
        waitFor(join::isFinishing);
        // The server stores the requesting user's id as a string.
        assertEquals(String.valueOf(userId), server.rows("member-requests").get(0).get("user_id"));
        // RESULT_OK coming back from the join screen disables the page's button without reloading
        // the page.
        deliverResult(page, joinIntent, Activity.RESULT_OK, null);
        assertFalse(request.isEnabled());

        // opened again later: the request is shown as sent
        CommonActivity again = openLibraryPage(id);
        // A freshly opened page learns of the pending request from the server and shows the
        // request-sent text on a disabled button.
        Button sent = again.findViewById(R.id.memberRequestButton);
        waitFor(() -> sent.getVisibility() == View.VISIBLE && !sent.isEnabled());
        assertEquals(again.getString(R.string.requestSent), sent.getText().toString());
    }

    /**
     * The class that the next started CommonActivity would host, or null if nothing was started.
     * Reading takes the intent off the queue of started activities, so each tap is checked against
     * its own intent.
     */
    private Class<?> openedFragment(CommonActivity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : (Class<?>) next.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey());
    }

    /** Each count of a dashboard strip as "label value", as the strip's adapter binds it. */
    private static List<String> counts(RecyclerView strip) {
        // Binds a fresh holder for each position instead of reading the children on screen, so
        // rows that are laid out off screen are counted too.
        LabelValueAdapter adapter = (LabelValueAdapter) strip.getAdapter();
        List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            LabelValueAdapter.ViewHolder row = adapter.createViewHolder(strip, 0);
            adapter.bindViewHolder(row, i);
            shown.add(row.getLabelView().getText() + " " + row.getValueView().getText());
        }
        return shown;
    }

    @Test
    public void theStaffDashboardShowsCountsSuggestedBooksAndEventsThatOpenTheirScreens() {
        // Seeds the dashboard. The user is the one live member; a second member has deleted_at
        // set. There are three books, one with trashed_at. The first book has two issues, one
        // collected and one not, plus one request. Two events are added.
        long id = addLibrary("Lake Library", "1 Lake Road");
        String lib = String.valueOf(id);
        server.addLibraryMember(id, userId, "staff", List.of("library_member_add", "library_member_restore", "library_book_add",
                "library_book_issue_create", "library_book_trash"));
        server.insert("members", Map.of("library_id", lib, "user_id", String.valueOf(server.addUser("01800000000", "x", "Rob", "Roy")),
                "member_code", "0002", "deleted_at", "2026-11-01"));
        long emma = server.insert("library-books", Map.of("library_id", lib, "book_code", "B-1", "book", Map.of("id", "7", "title", "Emma")));
        server.insert("library-books", Map.of("library_id", lib, "book_code", "B-2", "book", Map.of("id", "8", "title", "Dracula")));
        server.insert("library-books", Map.of("library_id", lib, "book_code", "B-3", "trashed_at", "2026-11-01",
                "book", Map.of("id", "9", "title", "Ivanhoe")));
        server.insert("book-issues", Map.of("library_id", lib, "library_book_id", String.valueOf(emma), "issued_at", "2026-11-01"));
        server.insert("book-issues", Map.of("library_id", lib, "library_book_id", String.valueOf(emma), "collected_at", "2026-10-30"));
        server.insert("book-requests", Map.of("library_id", lib, "library_book_id", String.valueOf(emma), "requested_at", "2026-11-02"));
        server.insert("events", Map.of("library_id", String.valueOf(id), "name", "Poetry night", "starts_at", "2026-12-20 18:00:00"));
        server.insert("events", Map.of("library_id", String.valueOf(id), "name", "Book swap", "starts_at", "2026-12-27 10:00:00"));

        CommonActivity page = openLibraryPage(id);
        waitFor(() -> page.findViewById(R.id.bottomSheet) != null);
        RecyclerView memberCounts = page.findViewById(R.id.memberSumFragment).findViewById(R.id.itemList);
        waitFor(() -> memberCounts.getAdapter() != null);
        // Worked from the seeds: 1 live member, 0 member requests and the 1 member with deleted_at
        // set.
        assertEquals(List.of("Members 1", "Requested 0", "Trashed 1"), counts(memberCounts));
        // Tapping the count's label starts the members host, and the Add member button below the
        // counts starts the member form.
        assertTrue(tapText(memberCounts, "Members"));
        assertEquals(com.zalberio.aflibrary.library.members2.LibraryHostFragment.class, openedFragment(page));
        assertTrue(tapText(page.findViewById(R.id.buttonList), "Add member"));
        assertEquals(com.zalberio.aflibrary.library.members2.MemberFormFragment.class, openedFragment(page));
        RecyclerView bookCounts = page.findViewById(R.id.bookSumFragment).findViewById(R.id.itemList);
        // Books 3 counts all three seeded rows, the trashed one included. Requested 1 is the
        // single book request. Reading 1 matches the one issue without collected_at. Trashed 1 is
        // the book with trashed_at.
        assertEquals(List.of("Books 3", "Requested 1", "Reading 1", "Trashed 1"), counts(bookCounts));
        assertTrue(tapText(bookCounts, "Books"));
        assertEquals(com.zalberio.aflibrary.library.book.BookIssueHostFragment.class, openedFragment(page));

        // the action sheet collapses and expands
        View toggle = page.findViewById(R.id.toggleButton);
        // The first tap expands the collapsed sheet and the second collapses it. The state settles
        // only when the looper runs, so each state is waited for.
        toggle.performClick();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(page.findViewById(R.id.bottomSheet));
        waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        toggle.performClick();
        waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);

        RecyclerView books = page.findViewById(R.id.booksRecyclerView);
        // The book strip shows two rows out of the three seeded books.
        waitFor(() -> books.getAdapter() != null && books.getAdapter().getItemCount() == 2);

        RecyclerView events = page.findViewById(R.id.libraryEventsFragment).findViewById(R.id.rv_events);
        // Both seeded events appear in the page's event feed, and tapping one starts a screen
        // hosting its detail fragment.
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getItemCount() == 2);
        assertTrue(tapText(events, "Book swap"));
        assertEquals(com.zalberio.aflibrary.event.fragments.EventDetailFragment2.class, openedFragment(page));

        // the feed's title opens the whole list, whose rows open the event too
        page.findViewById(R.id.tvTitleEvents).performClick();
        // The feed's title starts a separate list screen, opened like the others; its rows start
        // the same detail fragment.
        CommonActivity list = open(shadowOf(page).getNextStartedActivity());
        RecyclerView all = list.findViewById(R.id.rv_events);
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getItemCount() == 2);
        assertTrue(tapText(all, "Poetry night"));
        assertEquals(com.zalberio.aflibrary.event.fragments.EventDetailFragment2.class, openedFragment(list));
    }

    @Test
    public void changeTheLogoPickedAndCropped() throws Exception {
        long id = addLibrary("Lake Library", "1 Lake Road");
        server.addLibraryMember(id, userId, "staff", List.of("library_edit"));
        CommonActivity page = openLibraryPage(id);
        View change = page.findViewById(R.id.changeLogoImageView);
        assertEquals(View.VISIBLE, change.getVisibility());

        change.performClick();
        // The tap starts the cropper's activity, which is then built from that intent.
        Intent cropIntent = shadowOf(page).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // An image is written to the cropper's cache directory: a 300 by 200 red PNG to answer its
        // pick request as an image chooser would.
        File picked = new File(cropper.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file's URI comes back to the cropper under its own pick request code. The cropper
        // then finishes with the crop result in its result intent.
        deliverResult(cropper, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(cropper.isFinishing());

        // The crop result goes to the page under the crop request code, and the page uploads the
        // cropped image.
        deliverResult(page, CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The upload runs against the server, so the test waits until the row has a logo URL and
        // then checks its path.
        waitFor(() -> server.rows("libraries").get(0).get("logo_url") != null);
        assertTrue(String.valueOf(server.rows("libraries").get(0).get("logo_url")).contains("/library-logos/cropped"));
    }

    @Test
    public void editTheLibraryFromItsHeaderOrItsAboutTab() {
        long id = addLibrary("Lake Library", "1 Lake Road");
        server.addLibraryMember(id, userId, "staff", List.of("library_edit"));
        CommonActivity page = openLibraryPage(id);
        // The header's edit view starts the form already filled with the library's current name.
        page.findViewById(R.id.editLibraryView).performClick();
        Intent headerForm = shadowOf(page).getNextStartedActivity();
        assertEquals("Lake Library", ((EditText) open(headerForm).findViewById(R.id.editName)).getText().toString());
        ((ViewPager) page.findViewById(R.id.viewPager)).setCurrentItem(3);
        waitFor(() -> page.findViewById(R.id.fab) != null && page.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.fab).performClick();
        Intent formIntent = shadowOf(page).getNextStartedActivity();
        // Both entry points start the form with the same request code, so the page handles their
        // results alike.
        assertEquals(formIntent.getIntExtra(CommonActivity.launcher.getIntentRequestCodeKey(), 0),
                headerForm.getIntExtra(CommonActivity.launcher.getIntentRequestCodeKey(), -1));
        CommonActivity form = open(formIntent);
        EditText name = form.findViewById(R.id.editName);
        assertEquals("Lake Library", name.getText().toString());

        // An empty name gets an error on the field, and the server's row keeps the old name.
        name.setText("");
        shadowOf(form).clickMenuItem(R.id.actionSave);
        waitFor(() -> name.getError() != null);
        assertEquals("Lake Library", server.rows("libraries").get(0).get("name"));

        // Along with the new name and post code, ticking the private box makes the server store
        // made_private_at as the current local date, so the check reads LocalDate.now.
        name.setText("Lakeside Library");
        ((EditText) form.findViewById(R.id.editPostCode)).setText("1207");
        ((CheckBox) form.findViewById(R.id.checkPrivate)).setChecked(true);
        shadowOf(form).clickMenuItem(R.id.actionSave);
        waitFor(form::isFinishing);
        Map<String, Object> saved = server.rows("libraries").get(0);
        assertEquals("Lakeside Library", saved.get("name"));
        assertEquals("1207", saved.get("post_code"));
        assertEquals(java.time.LocalDate.now().toString(), saved.get("made_private_at"));

        // Passing the form's result back updates the header's name without reopening the page.
        deliverResult(page, formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("Lakeside Library", ((TextView) page.findViewById(R.id.libraryDetailName)).getText().toString());
    }
}
