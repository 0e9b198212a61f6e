/*
 * Robolectric tests that drive the library app's member screens against the fake `server`
 * inherited from AppTest. Each test seeds rows with `server.insert` and `server.addUser`, then
 * opens screens as real `CommonActivity` instances built from the intents the previous screen
 * started. It then clicks views, menu items and list rows, and checks list counts, texts, toasts
 * and the server's stored rows. The `@Before` method resets shared session and Dexter statics and
 * seeds a library with two roles, making the logged-in user its librarian member. Screens opened
 * for a result are paired with `nextForResult` and `returnTo`, which hands the finished screen's
 * result back to its caller.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import com.android.internal.view.menu.ContextMenuBuilder;
import android.view.ContextMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.library.CodePickerFragment;
import com.zalberio.aflibrary.library.LibraryInfoFragment;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.book.BookRequestHostFragment;
import com.zalberio.aflibrary.library.book.LibraryBookDetailFragment;
import com.zalberio.aflibrary.library.members.LibraryMemberApi;
import com.zalberio.aflibrary.library.members.MemberRoleApi;
import com.zalberio.aflibrary.library.members2.LibraryHostFragment;
import com.zalberio.aflibrary.library.members2.LibraryMemberListFragment;
import com.zalberio.aflibrary.library.members2.LibraryMemberTabsFragment;
import com.zalberio.aflibrary.library.members2.MemberRegistrationFragment;
import com.zalberio.aflibrary.library.members2.MemberRequestsFragment;
import com.zalberio.aflibrary.library.members2.TrashedMembersFragment;
import com.zalberio.aflibrary.library.membertypeui.LibraryMemberTypeFragment;
import com.zalberio.aflibrary.library.membertypeui.MemberTypeListFragment;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A library's members, membership requests, trashed members and member types, from the screens that open them. */
public class MembersTest extends AppTest {
    /**
     * Id of the seeded library row; every row inserted afterwards carries it as a string
     * `library_id`.
     */
    private long lib;
    /**
     * The library row turned into the app's model by a Gson round trip, so the arguments handed to
     * screens match what the server holds.
     */
    private Library library;
    /**
     * Id of the role with the member-edit and member-type add/edit permissions; the logged-in
     * user's membership carries it.
     */
    private long librarian;
    /**
     * Id of a role with no permissions, given to every other seeded member.
     */
    private long reader;

    @Before
    public void seedLibrary() {
        // The session is static, so values left by an earlier test would leak in; `enterLibrary`
        // refills member and roles, and a test that skips it sees the screens as a user without
        // roles.
        LibrarySession.Companion.setMember(null);
        LibrarySession.Companion.setLibraryRoles(null);
        LibrarySession.Companion.setLibrary(null);
        // As in a new process: Dexter keeps its pending request in a static that earlier tests (the
        // home screen's location request) leave behind.
        ReflectionHelpers.setStaticField(com.karumi.dexter.Dexter.class, "instance", null);
        // Member codes seeded here are four digits long, such as "0001" and "0042", matching the
        // library's `member_code_length` of 4.
        lib = server.insert("libraries", Map.of("name", "Town Library", "has_member_type", true, "member_code_length", 4));
        // Index 0 is the row just inserted only while this is the sole library row on the server.
        library = new Gson().fromJson(new Gson().toJson(server.rows("libraries").get(0)), Library.class);
        // With these three permission names, the member list offers an edit item and the
        // member-types screen shows its add button, as the last test checks by their absence.
        librarian = server.insert("library_roles", role("librarian", "Librarian", "library_member_edit",
                "library_member_type_add", "library_member_type_edit"));
        reader = server.insert("library_roles", role("reader", "Reader"));
        // `userId` is the account the inherited `logIn` uses; its membership means every member
        // list starts with one row, e.g. 15 readers plus Zed plus this one make the 17 rows of the
        // first test.
        addMember(userId, "0001", librarian);
    }

    /**
     * Builds a role row whose permissions are numbered in argument order, each with the permission
     * string as both name and display name.
     */
    private static Map<String, Object> role(String name, String displayName, String... permissions) {
        List<Map<String, String>> perms = new ArrayList<>();
        // The size is read before the add, so the ids run "1", "2", "3" for three permissions.
        for (String p : permissions) perms.add(Map.of("id", String.valueOf(perms.size() + 1), "name", p, "display_name", p));
        return Map.of("name", name, "display_name", displayName, "permissions", perms);
    }

    /**
     * Ids are stored as strings because `memberOf` and the assertions compare `user_id` and
     * `role_ids` by their string forms; every member gets the same dates and a single role, and
     * the server's new row id is returned.
     */
    private long addMember(long user, String code, long role) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("library_id", String.valueOf(lib));
        m.put("user_id", String.valueOf(user));
        m.put("member_code", code);
        m.put("member_from", "2026-01-01");
        m.put("member_to", "2027-01-01");
        m.put("role_ids", List.of(String.valueOf(role)));
        return server.insert("members", m);
    }

    /** Logs in, then opens the library's about page (LibraryInfoFragment), whose rows open the members and member types. */
    private CommonActivity openLibraryInfo() {
        // Passing null takes the inherited login helper's default account, whose id is `userId`.
        logIn(null);
        return libraryInfo();
    }

    /**
     * Kept apart from `openLibraryInfo` so a test that logs in another way can open the about page
     * without logging in again.
     */
    private CommonActivity libraryInfo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), LibraryInfoFragment.class)
                .putExtras(LibraryArgs.companion.createLibraryArguments(library));
        // `setup()` runs the activity through create, start and resume, so the fragment named by
        // the extra is attached before the wait.
        CommonActivity info = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // The condition holds at once; the call is made only for what the wait does while polling,
        // so the page can load its rows.
        waitFor(() -> true);
        return info;
    }

    /** Taps a row of the about page: 1 = total members, 2 = member types (this library has no other rows before them). */
    private static CommonActivity tapInfoRow(CommonActivity info, int position, String label) {
        // `findViewHolderForAdapterPosition` gives null for a row that is not bound, so a missing
        // row fails here with a NullPointerException instead of a wrong tap.
        RecyclerView rows = info.findViewById(R.id.recyclerView);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // The label check guards the fixed position: if rows shift, the assertion fails before the
        // wrong screen is opened.
        assertTrue(texts(row).contains(label));
        row.performClick();
        // The click starts a new activity on `info`, and `next` builds that activity.
        return next(info);
    }

    /**
     * Gives a TextView's text, or for a ViewGroup each child's texts followed by '|', and "" for
     * other views; a row holding "Total members" and "17" gives "Total members|17|", which
     * `contains` matches whatever the order.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) all.append(texts(((android.view.ViewGroup) view).getChildAt(i))).append('|');
        }
        return all.toString();
    }

    /** What the library screen does on entering: the caller's roles and membership into the session. */
    private void enterLibrary(Activity activity) {
        // The empty callback ignores the results; the wait below depends only on these API calls
        // putting roles and membership into LibrarySession.
        new MemberRoleApi(activity).getMyRoles(String.valueOf(lib));
        new LibraryMemberApi(activity).fetchMyMembership(String.valueOf(lib), new DataCallback<LibraryMember>() {
            @Override
            public void onDataResponse(LibraryMember data, String message) { }

            @Override
            public void onError(ErrorResponse response) { }
        });
        // Both values must be set, because screens read the roles for permissions and the member
        // for the user's own membership.
        waitFor(() -> LibrarySession.Companion.getMember() != null && LibrarySession.Companion.getLibraryRoles() != null);
    }

    /** Opens a screen of the library as the library's pages do (its rows and buttons launch these). */
    private CommonActivity openScreen(Activity from, Class<?> screen) {
        // Request code 0; the intent is started from `from`, so `next` reads it from that
        // activity's shadow.
        CommonActivity.launcher.launch(from, screen, LibraryArgs.companion.createLibraryArguments(library), 0, true);
        return next(from);
    }

    private static CommonActivity next(Activity from) {
        // Robolectric removes the intent it returns, so repeated calls walk through started
        // activities in order; if nothing was started this is null and building the activity
        // fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        CommonActivity opened = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        waitFor(() -> true);
        return opened;
    }

    private static Fragment screen(CommonActivity activity) {
        // `ViewIds.fragmentContainer` is where CommonActivity places the fragment named in its
        // intent.
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /** Opens the screen started for a result; hand its result back with {@link #returnTo}. */
    private static Object[] nextForResult(Activity from) {
        // Keeps the request code next to the intent, because `returnTo` must deliver the result
        // under that same code.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        CommonActivity opened = Robolectric.buildActivity(CommonActivity.class, started.intent).setup().get();
        waitFor(() -> true);
        // Slot 0 holds the opened activity and slot 1 the started-for-result record; `returnTo`
        // reads them back by these indexes.
        return new Object[]{opened, started};
    }

    private static void returnTo(Activity caller, Object[] opened) {
        CommonActivity activity = (CommonActivity) opened[0];
        // The picked result is only final once the opened screen finishes, so the result code and
        // data are read after this wait.
        waitFor(activity::isFinishing);
        ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) opened[1];
        // By the request code it was started with (receiveResult looks the code up by an intent
        // filter, which every CommonActivity intent shares).
        ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, started.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(activity).getResultCode()),
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(activity).getResultIntent()));
        // Lets the caller process the delivered result before the next assertion reads its views.
        waitFor(() -> true);
    }

    private static void tap(ListView list, int position) {
        // A fresh row view is built for the position, and the id passed is the position, so
        // item-click listeners see position and id alike.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * `onContextItemSelected` reads the long-pressed position from the menu info, so the item
     * returns an AdapterContextMenuInfo with that position (also used as id) and no target view.
     */
    private static RoboMenuItem contextItem(int id, ListView list, int position) {
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Map<String, Object> memberOf(long user) {
        // Matches by string `user_id` and returns the first such row, or null when the user has no
        // member row; members inserted without a user never match.
        return server.rows("members").stream().filter(m -> String.valueOf(user).equals(m.get("user_id"))).findFirst().orElse(null);
    }

    @Test
    public void memberListSearchesAndPagesAndOpensAProfileThatCalls() {
        // Codes are `String.format("%04d", i + 1)`, so i = 1 gives "0002" and i = 15 gives "0016",
        // leaving "0001" to the librarian; phones run from "01720001001".
        for (int i = 1; i <= 15; i++) addMember(server.addUser("0172000" + (1000 + i), "x", "Reader" + i, "Doe"), String.format("%04d", i + 1), reader);
        long zed = server.addUser("01733000000", "x", "Zed", "Roy");
        long zedMember = addMember(zed, "0042", reader);
        long copy = server.insert("library-books", Map.of("library_id", String.valueOf(lib), "book_code", "B-1"));
        // `Arrays.asList` is used because `List.of` rejects null; a null `collected_at` is the
        // book still being read, so Zed shows 1 reading and 2 read.
        for (String collected : Arrays.asList(null, "2026-10-01", "2026-11-01")) { // reads one book, has read two
            // A HashMap copy is needed because `Map.of` rejects null values, and `collected_at` is
            // put as null on the first pass.
            Map<String, Object> issue = new HashMap<>(Map.of("library_id", String.valueOf(lib), "library_member_id", String.valueOf(zedMember),
                    "library_book_id", String.valueOf(copy)));
            issue.put("collected_at", collected);
            server.insert("book-issues", issue);
        }
        CommonActivity home = openLibraryInfo();

        CommonActivity members = tapInfoRow(home, 1, "Total members");
        LibraryMemberListFragment list = (LibraryMemberListFragment) members.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ListView rows = members.findViewById(R.id.memberListView);
        // Of the 17 members, the first page holds 15; the remaining 2 only come after the end of
        // the list is reached.
        waitFor(() -> rows.getCount() == 15);
        list.onEndReached(); // what the list's scroll listener calls at its end
        waitFor(() -> rows.getCount() == 17);
        EditText search = members.findViewById(R.id.searchText);
        // The lower-case query matches the surname-less "Zed Roy" row, so the search does not
        // depend on letter case.
        search.setText("zed");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows.getCount() == 1);
        View zedRow = rows.getAdapter().getView(0, null, rows);
        assertEquals("1", ((TextView) zedRow.findViewById(R.id.totalReadingBooksTextView)).getText().toString());
        assertEquals("2", ((TextView) zedRow.findViewById(R.id.totalReadBooksTextView)).getText().toString());

        tap(rows, 0);
        CommonActivity profile = next(members);
        assertTrue(screen(profile) instanceof LibraryMemberTabsFragment);
        // The header combines the "M-" prefixed member code and the library name; waiting on it
        // ensures the profile has loaded before the name is read.
        waitFor(() -> text(profile, R.id.member_code).equals("M-0042 | Town Library"));
        assertEquals("Zed Roy", text(profile, R.id.user_name));
        ViewPager pager = profile.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four tabs; its list fills with at least three rows once that
        // page has loaded.
        pager.setCurrentItem(3);
        waitFor(() -> {
            RecyclerView about = pager.findViewById(R.id.recyclerView);
            return about != null && about.getAdapter() != null && about.getAdapter().getItemCount() >= 3;
        });

        // The call button goes through Dexter, which starts DexterActivity from the application
        // context, so the intent is read from the application's shadow rather than the profile's.
        profile.findViewById(R.id.fab_call).performClick();
        Intent asks = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, asks).setup().get();
        // The system's permission dialog: the user allows the call.
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // The permission asked for must include CALL_PHONE before it is granted.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]); // all PERMISSION_GRANTED (0)
        // A one-element array lets the lambda keep the intent it found; started activities that
        // are not ACTION_CALL are consumed and skipped until the call appears.
        Intent[] call = new Intent[1];
        waitFor(() -> (call[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_CALL.equals(call[0].getAction()));
        // The number dialled is Zed's phone from `addUser`.
        assertEquals("tel:01733000000", call[0].getDataString());
    }

    /**
     * Codes "0001" (librarian) and "0003" (Dee) are taken, so after the rejected code "1" the
     * picker's first offer is "0002"; both requests name the Child type.
     */
    @Test
    public void aPendingRequestBecomesAMemberWithTypeCodeAndRolesAfterAServerError() {
        long adult = server.insert("member_types", Map.of("library_id", String.valueOf(lib), "name", "Adult"));
        long child = server.insert("member_types", Map.of("library_id", String.valueOf(lib), "name", "Child"));
        addMember(server.addUser("01744000000", "x", "Dee", "Fox"), "0003", reader);
        long bob = server.addUser("01755000000", "x", "Bob", "Ray");
        long cy = server.addUser("01766000000", "x", "Cy", "Lam");
        for (long user : new long[]{bob, cy}) {
            server.insert("member-requests", Map.of("library_id", String.valueOf(lib), "user_id", String.valueOf(user),
                    "member_type_id", String.valueOf(child), "requested_at", Instant.now().toString()));
        }
        CommonActivity home = openLibraryInfo();

        // The requests screen is launched directly from the about page, as a library page's button
        // would.
        CommonActivity requests = openScreen(home, MemberRequestsFragment.class);
        ListView rows = requests.findViewById(R.id.memberListView);
        waitFor(() -> rows.getCount() == 2);
        // Row 0 is Bob's request; the form opened for a result shows his name and the requested
        // type.
        tap(rows, 0);
        Object[] formOpened = nextForResult(requests);
        CommonActivity form = (CommonActivity) formOpened[0];
        assertEquals("Bob Ray", text(form, R.id.userText));
        assertEquals("Child", text(form, R.id.memberTypeText));

        form.findViewById(R.id.memberTypeText).performClick();
        Object[] typePicker = nextForResult(form);
        ListView types = ((Activity) typePicker[0]).findViewById(R.id.memberTypeList);
        waitFor(() -> types.getCount() == 2);
        // Row 0 of the picker is Adult, so the returned result replaces the requested Child.
        tap(types, 0);
        returnTo(form, typePicker);
        assertEquals("Adult", text(form, R.id.memberTypeText));

        form.findViewById(R.id.roleLinear).performClick();
        Object[] rolePicker = nextForResult(form);
        ListView roles = ((Activity) rolePicker[0]).findViewById(R.id.roleListView);
        waitFor(() -> roles.getCount() == 2);
        ((CheckBox) roles.getAdapter().getView(1, null, roles).findViewById(R.id.roleCheckBox)).performClick();
        shadowOf((Activity) rolePicker[0]).clickMenuItem(R.id.actionDone);
        returnTo(form, rolePicker);
        assertEquals("Reader, ", text(form, R.id.roleText));

        ((EditText) form.findViewById(R.id.memberCodeEditText)).setText("1");
        // The server rejects the save; its message becomes the code field's error and the form
        // stays open.
        shadowOf(form).clickMenuItem(R.id.action_save);
        EditText code = form.findViewById(R.id.memberCodeEditText);
        waitFor(() -> code.getError() != null);
        assertEquals("The member code has already been taken.", code.getError().toString());

        form.findViewById(R.id.generateCodeButton).performClick();
        // The picker is a dialog fragment added under the tag "dialog"; the wait covers its
        // asynchronous commit.
        waitFor(() -> form.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        CodePickerFragment picker = (CodePickerFragment) form.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView codes = picker.getView().findViewById(R.id.codeListView);
        // The picker shows two free codes once its list has an adapter.
        waitFor(() -> codes.getAdapter() != null && codes.getCount() == 2);
        tap(codes, 0);
        assertEquals("0002", code.getText().toString());
        shadowOf(form).clickMenuItem(R.id.action_save);
        // The second save succeeds and finishes the form; its result makes the requests list
        // reload.
        returnTo(requests, formOpened);

        waitFor(() -> rows.getCount() == 1);
        // Bob's new member row carries the picked code, the Adult type, only the Reader role and
        // today's date as its start.
        Map<String, Object> saved = memberOf(bob);
        assertEquals("0002", saved.get("member_code"));
        assertEquals(String.valueOf(adult), saved.get("member_type_id"));
        assertEquals(List.of(String.valueOf(reader)), saved.get("role_ids"));
        assertEquals(LocalDate.now().toString(), saved.get("member_from"));
        // Accepting removed Bob's request; Cy's remains.
        assertEquals(1, server.rows("member-requests").size());
    }

    @Test
    public void requestsAreSearchedByAFullName() {
        // Both users share the first name Bob, so only a match on first name plus surname narrows
        // the list to one.
        for (String[] name : new String[][]{{"01755000000", "Bob", "Ray"}, {"01766000000", "Bob", "Stone"}}) {
            long user = server.addUser(name[0], "x", name[1], name[2]);
            server.insert("member-requests", Map.of("library_id", String.valueOf(lib), "user_id", String.valueOf(user),
                    "requested_at", Instant.now().toString()));
        }
        CommonActivity home = openLibraryInfo();

        CommonActivity requests = openScreen(home, MemberRequestsFragment.class);
        ListView rows = requests.findViewById(R.id.memberListView);
        waitFor(() -> rows.getCount() == 2);
        EditText search = requests.findViewById(R.id.searchText);
        search.setText("Bob Stone");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows.getCount() == 1);
        // The list item is the request model, read through its user's surname.
        assertEquals("Stone", ((com.zalberio.aflibrary.library.models.LibraryMemberRequest) rows.getItemAtPosition(0)).getUser().getSurname());
    }

    @Test
    public void aReusedMemberRowShowsNothingOfTheEarlierMemberForOneWithoutAUser() {
        addMember(server.addUser("01755000000", "x", "Bob", "Ray"), "0002", reader);
        server.insert("members", Map.of("library_id", String.valueOf(lib), "member_code", "0003"));
        CommonActivity home = openLibraryInfo();

        CommonActivity members = tapInfoRow(home, 1, "Total members");
        ListView rows = members.findViewById(R.id.memberListView);
        waitFor(() -> rows.getCount() == 3);
        // Row 1 is Bob's; row 2 below reuses this view.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("Bob Ray", ((TextView) row.findViewById(R.id.memberNameTv)).getText().toString());
        row = rows.getAdapter().getView(2, row, rows); // the list hands the row back for the next member
        // A reused row must clear the earlier member's name and hide the code view when the member
        // has no user.
        assertEquals("", ((TextView) row.findViewById(R.id.memberNameTv)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.memberCodeTextView).getVisibility());
    }

    @Test
    public void aMemberIsEditedFromTheList() {
        // Without `enterLibrary` the list would offer no edit item.
        long bob = server.addUser("01755000000", "x", "Bob", "Ray");
        addMember(bob, "0002", reader);
        CommonActivity home = openLibraryInfo();
        enterLibrary(home);

        CommonActivity members = tapInfoRow(home, 1, "Total members");
        LibraryMemberListFragment list = (LibraryMemberListFragment) members.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        ListView rows = members.findViewById(R.id.memberListView);
        waitFor(() -> rows.getCount() == 2);
        // Position 1 is Bob, after the librarian at position 0.
        list.onContextItemSelected(contextItem(R.string.edit, rows, 1));
        Object[] formOpened = nextForResult(members);
        CommonActivity form = (CommonActivity) formOpened[0];
        assertEquals("0002", text(form, R.id.memberCodeEditText));
        ((EditText) form.findViewById(R.id.remarksEdit)).setText("Moved away");
        shadowOf(form).clickMenuItem(R.id.action_save);
        returnTo(members, formOpened);

        // The save changes the server row, and the result handed back also updates the list's item
        // in place.
        assertEquals("Moved away", memberOf(bob).get("remarks"));
        assertEquals("Moved away", ((LibraryMember) rows.getItemAtPosition(1)).getRemarks());
    }

    @Test
    public void theMembersListTellsWhenTheServerCannotBeReached() {
        CommonActivity home = openLibraryInfo();
        // Stopped after the about page has loaded, so only the member list's request fails.
        server.stop();

        CommonActivity members = tapInfoRow(home, 1, "Total members");
        waitFor(() -> "No network connection.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed load leaves the list with no rows.
        assertEquals(0, ((ListView) members.findViewById(R.id.memberListView)).getCount());
    }

    @Test
    public void aRequestIsRejectedAndATrashedMemberRestored() {
        // Ids of the two soft-deleted members, marked by `deleted_at`; each loop pass also adds
        // one join request.
        long[] trashed = new long[2];
        for (int i = 0; i < 2; i++) {
            long user = server.addUser("0177000000" + i, "x", "Asker" + i, "Ray");
            server.insert("member-requests", Map.of("library_id", String.valueOf(lib), "user_id", String.valueOf(user),
                    "requested_at", Instant.now().toString()));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("library_id", String.valueOf(lib));
            m.put("user_id", String.valueOf(server.addUser("0178000000" + i, "x", "Gone" + i, "Old")));
            m.put("member_code", "001" + i);
            m.put("deleted_at", "2026-11-01");
            trashed[i] = server.insert("members", m);
        }
        CommonActivity home = openLibraryInfo();

        CommonActivity requests = openScreen(home, MemberRequestsFragment.class);
        ListView rows = requests.findViewById(R.id.memberListView);
        waitFor(() -> rows.getCount() == 2);
        ((MemberRequestsFragment) screen(requests)).onContextItemSelected(contextItem(R.string.reject, rows, 0));
        waitFor(() -> rows.getCount() == 1);
        assertEquals(1, server.rows("member-requests").size());
        assertEquals("Membership request rejected.", ShadowToast.getTextOfLatestToast());

        CommonActivity trash = openScreen(home, TrashedMembersFragment.class);
        ListView trashedRows = trash.findViewById(R.id.memberListView);
        waitFor(() -> trashedRows.getCount() == 2);
        // Tapping a trashed row restores it: it leaves the trash list and its server row loses
        // `deleted_at`.
        tap(trashedRows, 0);
        waitFor(() -> trashedRows.getCount() == 1);
        Map<String, Object> restored = server.rows("members").stream()
                .filter(m -> m.get("id").equals(String.valueOf(trashed[0]))).findFirst().get();
        assertNull(restored.get("deleted_at"));
    }

    @Test
    public void memberTypesAreListedOpenedAddedAndEdited() {
        Map<String, Object> adult = new LinkedHashMap<>();
        adult.put("library_id", String.valueOf(lib));
        adult.put("name", "Adult");
        adult.put("description", "Grown-up readers");
        adult.put("min_age", 18);
        adult.put("max_age", 99);
        adult.put("admission_fee", 100.0);
        adult.put("refundable_security_fee", 50.0);
        adult.put("recurrent_fee", 10.0);
        adult.put("recurrent_frequency_month", "1");
        adult.put("max_days_to_read_book", 14);
        server.insert("member_types", adult);
        server.insert("member_types", Map.of("library_id", String.valueOf(lib), "name", "Child"));
        CommonActivity home = openLibraryInfo();
        // The member-type permissions come from the session, and `enterLibrary` fills it, so the
        // add button shows.
        enterLibrary(home);

        CommonActivity typesScreen = tapInfoRow(home, 2, "Member types");
        ListView types = typesScreen.findViewById(R.id.memberTypeList);
        waitFor(() -> types.getCount() == 2);
        assertEquals(View.VISIBLE, typesScreen.findViewById(R.id.addButton).getVisibility());

        tap(types, 0);
        Object[] detail = nextForResult(typesScreen);
        Activity detailScreen = (Activity) detail[0];
        assertTrue(screen((CommonActivity) detailScreen) instanceof LibraryMemberTypeFragment);
        waitFor(() -> text(detailScreen, R.id.memberTypeName).equals("Adult"));
        assertEquals("Grown-up readers", text(detailScreen, R.id.memberTypeDescription));
        // The detail screen lists five field rows for Adult.
        assertEquals(5, ((RecyclerView) detailScreen.findViewById(R.id.memberTypeFields)).getAdapter().getItemCount());

        typesScreen.findViewById(R.id.addButton).performClick();
        Object[] add = nextForResult(typesScreen);
        CommonActivity addForm = (CommonActivity) add[0];
        // Saving with no name shows the required-field toast and keeps the form open.
        shadowOf(addForm).clickMenuItem(R.id.action_save);
        waitFor(() -> "The name field is required.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) addForm.findViewById(R.id.nameEditText)).setText("Senior");
        ((EditText) addForm.findViewById(R.id.minAgeEditText)).setText("60");
        ((Spinner) addForm.findViewById(R.id.recurrentFrequencySpinner)).setSelection(2);
        shadowOf(addForm).clickMenuItem(R.id.action_save);
        returnTo(typesScreen, add);
        assertEquals(3, types.getCount());
        // Server rows keep insert order, so index 2 is the type just added after Adult and Child.
        Map<String, Object> senior = server.rows("member_types").get(2);
        assertEquals("Senior", senior.get("name"));
        assertEquals("3", senior.get("recurrent_frequency_month"));

        MemberTypeListFragment list = (MemberTypeListFragment) screen(typesScreen);
        // Position 0 is Adult; the edit form loads its values before the name field matches.
        list.onContextItemSelected(contextItem(ResourceIdGroupTwo.edit, types, 0));
        Object[] edit = nextForResult(typesScreen);
        CommonActivity editForm = (CommonActivity) edit[0];
        EditText name = editForm.findViewById(R.id.nameEditText);
        waitFor(() -> name.getText().toString().equals("Adult"));
        name.setText("Adult reader");
        shadowOf(editForm).clickMenuItem(R.id.action_save);
        returnTo(typesScreen, edit);
        assertEquals("Adult reader", server.rows("member_types").get(0).get("name"));
        // Read as a Number and compared as a double, so the check holds whether the row keeps 14
        // as an integer or a floating value; the edit must keep fields it did not change.
        assertEquals(14.0, ((Number) server.rows("member_types").get(0).get("max_days_to_read_book")).doubleValue(), 0);
        assertEquals("Adult reader", ((TextView) types.getAdapter().getView(0, null, types).findViewById(R.id.member_type_name)).getText().toString());
    }

    /**
     * Bob has two requests (Dune, Emma) and three issues, of which only Ulysses is collected,
     * giving tabs of 2 requested, 2 reading and 1 read.
     */
    @Test
    public void aMembersBookTabsListRequestedReadingAndReadBooksThatOpenTheirBook() {
        long bob = server.addUser("01755000000", "x", "Bob", "Ray");
        long member = addMember(bob, "0002", reader);
        String[] titles = {"Dune", "Emma", "Ulysses"};
        long[] books = new long[3];
        for (int i = 0; i < 3; i++) {
            books[i] = server.insert("library-books", Map.of("library_id", String.valueOf(lib), "book_code", "B-" + i,
                    "book", Map.of("id", String.valueOf(i + 1), "title", titles[i])));
        }
        for (int i = 0; i < 2; i++) {
            server.insert("book-requests", Map.of("library_id", String.valueOf(lib), "library_member_id", String.valueOf(member),
                    "library_book_id", String.valueOf(books[i]), "requested_at", Instant.now().toString()));
        }
        for (int i = 0; i < 3; i++) {
            Map<String, Object> issue = new LinkedHashMap<>();
            issue.put("library_id", String.valueOf(lib));
            issue.put("library_member_id", String.valueOf(member));
            issue.put("library_book_id", String.valueOf(books[i]));
            issue.put("issued_at", Instant.now().toString());
            if (i == 2) issue.put("collected_at", "2026-12-01");
            server.insert("book-issues", issue);
        }
        CommonActivity home = openLibraryInfo();

        // The member travels to the profile as a Serializable under its class name, built from the
        // server row by a Gson round trip.
        LibraryMember bobMember = new Gson().fromJson(new Gson().toJson(memberOf(bob)), LibraryMember.class);
        android.os.Bundle args = LibraryArgs.companion.createLibraryArguments(library);
        args.putSerializable(LibraryMember.class.getName(), bobMember);
        CommonActivity.launcher.launchFragment(home, LibraryMemberTabsFragment.class, args, 0, true);
        CommonActivity profile = next(home);
        ViewPager pager = profile.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);

        // Per tab: expected row count, the tab's list view id, and the fragment that tapping row 0
        // opens; requests open the request host, while reading and read books open the book
        // detail.
        int[] counts = {2, 2, 1};
        int[] lists = {R.id.generic_listview, R.id.listView, R.id.library_listview};
        Class<?>[] opens = {BookRequestHostFragment.class, LibraryBookDetailFragment.class, LibraryBookDetailFragment.class};
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            waitFor(() -> true);
            // `instantiateItem` gives the fragment at that position, whose view holds the tab's
            // list.
            View page = ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
            ListView rows = page.findViewById(lists[tab]);
            int expected = counts[tab];
            waitFor(() -> rows.getAdapter() != null && rows.getCount() == expected);
            tap(rows, 0);
            // The opened screen is identified by the fragment class extra that CommonActivity's
            // launcher puts in the intent.
            Intent opened = shadowOf(profile).getNextStartedActivity();
            assertNotNull(opened);
            assertEquals(opens[tab], opened.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        }
    }

    @Test
    public void aUserAsksToJoinWithAMemberTypeOnceTheAgreementIsTicked() {
        server.insert("member_types", Map.of("library_id", String.valueOf(lib), "name", "Adult"));
        long student = server.insert("member_types", Map.of("library_id", String.valueOf(lib), "name", "Student"));
        long eve = server.addUser("01799000000", "pw", "Eve", "Moss");
        // Eve logs in through the login screen, so the request is sent as her and not as `userId`.
        LoginActivity login = submitLogin(null, "01799000000", "pw");
        // The login is complete once the login screen starts its next activity; then the about
        // page opens without logging in again.
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null);
        CommonActivity home = libraryInfo();

        CommonActivity join = openScreen(home, MemberRegistrationFragment.class);
        // Registering before the agreement is ticked shows a dialog and sends nothing.
        join.findViewById(R.id.registerButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(server.rows("member-requests").isEmpty());

        join.findViewById(R.id.memberTypeButton).performClick();
        Object[] picker = nextForResult(join);
        ListView types = ((Activity) picker[0]).findViewById(R.id.memberTypeList);
        waitFor(() -> types.getCount() == 2);
        // Row 1 of the picker is Student.
        tap(types, 1);
        returnTo(join, picker);
        assertEquals("Student", text(join, R.id.memberTypeEditText));
        ((CheckBox) join.findViewById(R.id.agreementCheckBox)).setChecked(true);
        join.findViewById(R.id.registerButton).performClick();
        // Success sends the request, then finishes the screen with RESULT_OK and a toast.
        waitFor(join::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(join).getResultCode());
        assertEquals("Your membership request has been sent.", ShadowToast.getTextOfLatestToast());
        Map<String, Object> request = server.rows("member-requests").get(0);
        assertEquals(String.valueOf(student), request.get("member_type_id"));
        assertEquals(String.valueOf(eve), request.get("user_id"));
    }

    @Test
    public void withoutTheLibraryRolesMemberTypesCannotBeAddedOrEditedNorMembersEdited() {
        server.insert("member_types", Map.of("library_id", String.valueOf(lib), "name", "Adult"));
        CommonActivity home = openLibraryInfo();

        CommonActivity typesScreen = tapInfoRow(home, 2, "Member types");
        ListView types = typesScreen.findViewById(R.id.memberTypeList);
        waitFor(() -> types.getCount() == 1);
        // The add button is hidden without the member-type add permission.
        assertEquals(View.GONE, typesScreen.findViewById(R.id.addButton).getVisibility());
        // ContextMenuBuilder gives a real menu whose size counts what the fragment added; none is
        // added without roles.
        ContextMenuBuilder typeMenu = new ContextMenuBuilder(typesScreen);
        screen(typesScreen).onCreateContextMenu(typeMenu, types, null);
        assertEquals(0, typeMenu.size());

        CommonActivity members = tapInfoRow(home, 1, "Total members");
        ListView rows = members.findViewById(R.id.memberListView);
        waitFor(() -> rows.getCount() == 1);
        Fragment list = members.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ContextMenuBuilder memberMenu = new ContextMenuBuilder(members);
        // Without roles the member list adds no context items either.
        list.onCreateContextMenu(memberMenu, rows, null);
        assertEquals(0, memberMenu.size());

        // Once roles are loaded, the same call adds one item, the edit action allowed by the
        // librarian role.
        enterLibrary(members);
        list.onCreateContextMenu(memberMenu, rows, null);
        assertEquals(1, memberMenu.size());
    }
}
