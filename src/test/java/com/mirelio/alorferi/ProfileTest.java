/*
 * Robolectric tests of the profile screens, driven from a signed-in home activity against the fake
 * server and signed-in user that AppTest supplies. Each test seeds server data, opens a profile
 * through the same path a user would take, and then inspects the ViewPager tabs or the intents
 * those screens start. openHome must run first because it stores the controller that the editing
 * test later pauses and resumes. openOwnProfile and openStarted consume the next started intent,
 * so each click should be followed by exactly one of them. Results from child screens are handed
 * back by hand through receiveResult.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.book.BookRequestHostFragment;
import com.zalberio.aflibrary.library.book.LibraryBookDetailFragment;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryBookRequest;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.profile.ProfileFragment;
import com.zalberio.aflibrary.profile.UserDetailFragment;
import com.zalberio.aflibrary.profile.UserEditFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs Android graphics natively, so the bitmap built, compressed and cropped in the photo test
 * holds real pixels.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * Kept in a field so a test can later pause and resume the home activity and check its header
     * again.
     */
    private org.robolectric.android.controller.ActivityController<MasterActivity> homeController;

    private MasterActivity openHome() {
        // setup() runs the activity through create, start and resume, so its views exist before
        // any click.
        homeController = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup();
        // The condition is already true, so this call only gives queued work the single pass that
        // the base helper performs.
        waitFor(() -> true);
        return homeController.get();
    }

    /** Starts the screen the activity launched (CommonActivity hosting a fragment). */
    private static CommonActivity openStarted(Activity from) {
        // Takes the intent off the shadow's queue of started activities, so two consecutive calls
        // need two launches.
        Intent next = shadowOf(from).getNextStartedActivity();
        // Every screen in these tests is a CommonActivity, and the intent extras choose which
        // fragment it hosts.
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        waitFor(() -> true);
        return screen;
    }

    private static CommonActivity openOwnProfile(MasterActivity home) {
        // Clicking the name in the home header opens the signed-in user's own profile.
        home.findViewById(R.id.userNameTextView).performClick();
        return openStarted(home);
    }

    private static ViewPager showTab(CommonActivity profile, int index) {
        ViewPager pager = profile.findViewById(R.id.pager);
        // Passing false switches pages without animation, so the new page is current at once.
        pager.setCurrentItem(index, false);
        waitFor(() -> true);
        return pager;
    }

    /**
     * Used only after showTab has made the page current, so the returned fragment already has a
     * view.
     */
    private static Fragment tab(CommonActivity profile, int index) {
        ViewPager pager = profile.findViewById(R.id.pager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    @Test
    public void ownProfileFromHomeShowsNameAvatarTabsAndAbout() {
        MasterActivity home = openHome();
        CommonActivity profile = openOwnProfile(home);

        // The seeded signed-in user is named Ann Lee, and the camera fab is visible only on one's
        // own profile.
        assertEquals("Ann Lee", ((TextView) profile.findViewById(R.id.owner_name_tv)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.fab).getVisibility());
        ViewPager pager = profile.findViewById(R.id.pager);
        String[] titles = {"Timeline", "Requests", "Reading", "Has read", "About"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());

        showTab(profile, 4);
        RecyclerView about = tab(profile, 4).getView().findViewById(R.id.profileRecyclerView);
        // Before any edit the About list of the seeded user is expected to hold 2 rows.
        waitFor(() -> about.getAdapter() != null && about.getAdapter().getItemCount() == 2);
    }

    @Test
    public void timelineListsOnlyTheUsersPosts() {
        // Three posts are seeded and two belong to the signed-in user, so the timeline must show
        // exactly 2.
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        server.addPost(userId, "First", "one");
        server.addPost(bob, "Other", "two");
        server.addPost(userId, "Second", "three");
        CommonActivity profile = openOwnProfile(openHome());

        RecyclerView posts = tab(profile, 0).getView().findViewById(R.id.postsRecyclerView);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 2);
    }

    @Test
    public void requestsReadingAndHasReadListTheUsersBooksAndOpenThem() {
        // One library book map is reused for every record so that only the user and the
        // collected_at field vary.
        Map<String, Object> book = Map.of("id", "7", "library_id", "1", "book_code", "B-7",
                "book", Map.of("id", "3", "title", "Gitanjali"), "library", Map.of("id", "1", "name", "Town Library"));
        server.insert("book-requests", Map.of("user_id", String.valueOf(userId), "library_book", book));
        server.insert("book-requests", Map.of("user_id", String.valueOf(userId), "library_book", book));
        // The request for user 99 must not appear, so the Requests tab expects 2 of the 3 inserted
        // requests.
        server.insert("book-requests", Map.of("user_id", "99", "library_book", book));
        server.insert("book-issues", Map.of("user_id", String.valueOf(userId), "library_book", book));
        server.insert("book-issues", Map.of("user_id", String.valueOf(userId), "library_book", book));
        // Only this issue has collected_at, so it is expected under Has read (1) and the other two
        // under Reading (2).
        server.insert("book-issues", Map.of("user_id", String.valueOf(userId), "library_book", book,
                "collected_at", "2026-01-02 10:00:00"));
        CommonActivity profile = openOwnProfile(openHome());

        showTab(profile, 1);
        ListView requests = tab(profile, 1).getView().findViewById(R.id.list);
        waitFor(() -> requests.getAdapter().getCount() == 2);
        showTab(profile, 2);
        ListView reading = tab(profile, 2).getView().findViewById(R.id.bookIssuesListView);
        waitFor(() -> reading.getAdapter().getCount() == 2);
        showTab(profile, 3);
        ListView read = tab(profile, 3).getView().findViewById(R.id.bookIssuesListView);
        waitFor(() -> read.getAdapter().getCount() == 1);

        // The view and id arguments are null and 0 because the tab's click handler is expected to
        // use only the position.
        requests.performItemClick(null, 0, 0);
        Intent next = shadowOf(profile).getNextStartedActivity();
        // The fragment class extra names what CommonActivity will host, which shows which detail
        // screen each list opens.
        assertEquals(BookRequestHostFragment.class, next.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        read.performItemClick(null, 0, 0);
        next = shadowOf(profile).getNextStartedActivity();
        assertEquals(LibraryBookDetailFragment.class, next.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
    }

    @Test
    public void eachReadingRowOpensWithItsOwnLibrary() {
        // Two issues from different libraries check that a click does not reuse one shared library
        // for every row.
        server.insert("book-issues", Map.of("user_id", String.valueOf(userId), "library_book", Map.of("id", "7", "library_id", "1",
                "book", Map.of("id", "3", "title", "Gitanjali"), "library", Map.of("id", "1", "name", "Town Library"))));
        server.insert("book-issues", Map.of("user_id", String.valueOf(userId), "library_book", Map.of("id", "8", "library_id", "2",
                "book", Map.of("id", "4", "title", "Gora"), "library", Map.of("id", "2", "name", "Lake Library"))));
        CommonActivity profile = openOwnProfile(openHome());
        showTab(profile, 2);
        ListView reading = tab(profile, 2).getView().findViewById(R.id.bookIssuesListView);
        waitFor(() -> reading.getAdapter().getCount() == 2);

        for (int i = 0; i < 2; i++) {
            reading.performItemClick(null, i, i);
            // The library travels as a Serializable extra keyed by the class name, and it must
            // match the row's own book.
            Library opened = (Library) shadowOf(profile).getNextStartedActivity().getSerializableExtra(Library.class.getName());
            LibraryBookIssue issue = (LibraryBookIssue) reading.getAdapter().getItem(i);
            assertEquals(issue.getLibrary_book().getLibrary().getName(), opened.getName());
        }
    }

    @Test
    public void aReusedRequestRowShowsItsOwnBooksLibraryEvenWithoutAuthors() {
        // Only the first book has authors, so binding the second row into the recycled first view
        // tests that the library name is still rewritten.
        server.insert("book-requests", Map.of("user_id", String.valueOf(userId), "library_book", Map.of("id", "7", "library_id", "1",
                "book", Map.of("id", "3", "title", "Gitanjali", "authors", List.of(Map.of("id", "1", "name", "Tagore"))),
                "library", Map.of("id", "1", "name", "Town Library"))));
        server.insert("book-requests", Map.of("user_id", String.valueOf(userId), "library_book", Map.of("id", "8", "library_id", "2",
                "book", Map.of("id", "4", "title", "Gora"), "library", Map.of("id", "2", "name", "Lake Library"))));
        CommonActivity profile = openOwnProfile(openHome());
        showTab(profile, 1);
        ListView requests = tab(profile, 1).getView().findViewById(R.id.list);
        waitFor(() -> requests.getAdapter().getCount() == 2);

        View row = null;
        for (int i = 0; i < 2; i++) {
            // Passing the previous row back as convertView reproduces ListView recycling: item 1
            // is bound into the view created for item 0.
            row = requests.getAdapter().getView(i, row, requests); // the list hands the row back for the next item
            LibraryBookRequest request = (LibraryBookRequest) requests.getAdapter().getItem(i);
            assertEquals(request.getLibrary_book().getLibrary().getName(),
                    ((TextView) row.findViewById(R.id.library_name_for_book_code_textView)).getText().toString());
        }
    }

    @Test
    public void editingOwnProfileSavesItAndTheHomeHeaderShowsTheNewName() {
        MasterActivity home = openHome();
        CommonActivity profile = openOwnProfile(home);
        showTab(profile, 4);
        tab(profile, 4).getView().findViewById(R.id.editFab).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(UserEditFragment.class, started.intent.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        CommonActivity edit = Robolectric.buildActivity(CommonActivity.class, started.intent).setup().get();
        EditText first = edit.findViewById(R.id.firstNameEditText);
        waitFor(() -> "Ann".equals(first.getText().toString()));

        // An empty first name must fail validation with a toast, leave the screen open and leave
        // the server value at Ann.
        first.setText("");
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        waitFor(() -> "The first name field is required.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!edit.isFinishing());
        assertEquals("Ann", server.user(userId).get("first_name"));

        first.setText("Anna");
        ((EditText) edit.findViewById(R.id.addressEditText)).setText("12 Lake Road");
        ((EditText) edit.findViewById(R.id.emailEditText)).setText("anna@example.com");
        ((Spinner) edit.findViewById(R.id.bloodGroupSpinner)).setSelection(1);
        // The birth date is set through the date picker dialog, found by its tag in the hosted
        // fragment's child manager.
        edit.findViewById(R.id.dobPickerButton).performClick();
        waitFor(() -> true);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((androidx.fragment.app.DialogFragment)
                edit.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager()
                        .findFragmentByTag("dobDatePicker")).getDialog();
        // DatePicker months start at zero, so month 3 is April and the saved value becomes
        // 1990-04-23.
        picker.updateDate(1990, 3, 23);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        shadowOf(edit).clickMenuItem(R.id.actionSave);
        // A successful save finishes the edit screen, and the server then holds the new name,
        // address and birth date.
        waitFor(edit::isFinishing);
        assertEquals("Anna", server.user(userId).get("first_name"));
        assertEquals("12 Lake Road", server.user(userId).get("address"));
        assertEquals("1990-04-23", server.user(userId).get("dob"));

        Intent result = shadowOf(edit).getResultIntent();
        // The edit result is delivered back to the profile as RESULT_OK, the way the framework
        // would on return.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, result);
        waitFor(() -> ((TextView) profile.findViewById(R.id.owner_name_tv)).getText().toString().equals("Anna Lee"));
        RecyclerView about = tab(profile, 4).getView().findViewById(R.id.profileRecyclerView);
        // With address, email, blood group and birth date now set, the About list is expected to
        // grow from 2 rows to 6.
        waitFor(() -> about.getAdapter() != null && about.getAdapter().getItemCount() == 6);

        // The home header is read again only after a pause and resume, so the test relies on that
        // cycle refreshing the stored name.
        homeController.pause().resume();
        assertEquals("Anna Lee", ((TextView) home.findViewById(R.id.userNameTextView)).getText().toString());
    }

    @Test
    public void changingOwnPhotoCropsUploadsAndShowsIt() throws Exception {
        CommonActivity profile = openOwnProfile(openHome());
        // The fab starts the crop activity for a result, and the cropper in turn asks the system
        // for content to pick.
        profile.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(profile.getCacheDir(), "picked.png");
        // A 300 by 200 solid blue PNG in the cache dir stands in for the picked image.
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeding the pick result to the cropper should make it finish with RESULT_OK and a result
        // intent carrying the crop.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // Handing the crop result to the profile triggers the upload, and the server then records
        // a photo_url.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        waitFor(() -> server.user(userId).get("photo_url") != null);
        waitFor(() -> "Photo uploaded.".equals(ShadowToast.getTextOfLatestToast()));
        // The locally stored user must carry the same photo_url the server saved.
        assertEquals(server.user(userId).get("photo_url"), UserPrefs.Companion.get(profile).getUser().getPhoto_url());
        ImageView avatar = profile.findViewById(R.id.userImageView);
        // The avatar is checked for Picasso's drawable class, which shows the new photo was loaded
        // through Picasso.
        waitFor(() -> avatar.getDrawable() != null && avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void anotherUsersProfileOpensFromTheirPostAndShowsOnlyTheirDetails() {
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        server.addPost(bob, "Book fair", "Opens on Friday.");
        MasterActivity home = openHome();
        // Giving the signed-in user a photo makes it visible if Bob's profile wrongly shows the
        // viewer's own avatar.
        UserPrefs mine = UserPrefs.Companion.get(home); // the signed-in user has a photo, Bob has none
        mine.getUser().setPhoto_url("images/" + userId + "/user_qr");
        mine.save(home);
        RecyclerView feed = home.findViewById(R.id.postsRecyclerView);
        waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> posts =
                (RecyclerView.Adapter<RecyclerView.ViewHolder>) feed.getAdapter();
        // The holder for the first post is created and bound directly, so its name view exists and
        // can be clicked.
        RecyclerView.ViewHolder row = posts.createViewHolder(feed, posts.getItemViewType(0));
        posts.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.userNameTextView).performClick();
        CommonActivity profile = openStarted(home);

        assertEquals("Bob Roy", ((TextView) profile.findViewById(R.id.owner_name_tv)).getText().toString());
        // The fab is GONE on another user's profile, since only the owner may change the photo.
        assertEquals(View.GONE, profile.findViewById(R.id.fab).getVisibility());
        int[] ticks = {0};
        // The condition becomes true only on its twentieth evaluation, which gives any pending
        // photo load time to finish before the avatar is checked.
        waitFor(() -> ++ticks[0] == 20); // time for a photo load to land
        ImageView avatar = profile.findViewById(R.id.userImageView);
        assertFalse(avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        showTab(profile, 4);
        Fragment about = tab(profile, 4);
        // Another user's About tab is a UserDetailFragment with a single detail row rather than
        // the editable own-profile list.
        assertTrue(about instanceof UserDetailFragment);
        RecyclerView rows = about.getView().findViewById(R.id.detailRecyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void aUserKnownOnlyByIdIsFetchedFromTheServer() {
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        openHome();
        // The user carries only an id, so the name shown must come from a fetch to the server.
        User scanned = new User();
        scanned.setId(String.valueOf(bob));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonActivity.class);
        // The intent is built by hand the same way the app's launcher builds it, naming the
        // fragment class and passing the user as an extra.
        intent.putExtra(CommonActivity.launcher.getFragmentClassKey(), ProfileFragment.class);
        intent.putExtra(User.class.getName(), scanned);
        CommonActivity profile = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();

        TextView name = profile.findViewById(R.id.owner_name_tv);
        waitFor(() -> "Bob Roy".equals(name.getText().toString()));
    }
}
