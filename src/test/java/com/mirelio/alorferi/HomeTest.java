/*
 * Robolectric tests of the home screen, MasterActivity, opened after logging in against the base
 * class's server. Each test seeds that server if it needs data, then opens the screen with
 * openHome. It drives drawer rows, toolbar items, buttons, the refresh listener or the update
 * dialog. It then checks either the next intent the screen started, read through opened, or the
 * fragment now in the home container. Asynchronous loads are awaited by polling conditions through
 * waitFor.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.aflibrary.about.AppVersionFragment;
import com.zalberio.aflibrary.auth.LanguageSettingsFragment;
import com.zalberio.aflibrary.author.AuthorListFragment;
import com.zalberio.aflibrary.library.LibraryListFragment;
import com.zalberio.aflibrary.newsfeed.NewsFeedFragment;
import com.zalberio.aflibrary.placeholder.BlankFragment;
import com.zalberio.aflibrary.publisher.PublisherListFragment;
import com.zalberio.aflibrary.qrscanner.QrResultFragment;
import com.zalberio.aflibrary.search.LibrarySearchFragment;
import com.zalberio.aflibrary.search.SearchPagerActivity;
import com.zalberio.aflibrary.services.MyFirebaseMessagingService;
import com.zalberio.aflibrary.session.LibrarySession;
import com.zalberio.aflibrary.update.UpdateDialogFragment;
import java.lang.reflect.Field;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {

    private MasterActivity openHome() {
        // logIn's result is the launching intent, so the activity starts as a logged-in user;
        // setup() runs it through create, start and resume before any view is read.
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup().get();
        // The condition is true at once, so the call only adds whatever waitFor does before its
        // first check; tests rely on openHome returning after that.
        waitFor(() -> true);
        return home;
    }

    /** The screen a started intent opens: the hosted fragment's class (CommonActivity, SearchSingleActivity). */
    private static Object opened(MasterActivity home, Class<?> activity) {
        // Each call takes the next intent off the shadow's queue of started activities.
        // Consecutive opened calls in one test therefore check successive launches in the order
        // they happened.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        // Screens launched through CommonActivity carry the fragment class as a serializable extra
        // under the launcher's key; callers compare the result with a Class object.
        return next.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey());
    }

    @Test
    public void showsTheUsersNameMobileAndQrImageAndRefreshes() throws Exception {
        MasterActivity home = openHome();

        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals(MOBILE, ((TextView) home.findViewById(R.id.userMobileTextView)).getText().toString());
        ImageView qr = home.findViewById(R.id.userQRImageView);
        // The QR image loads asynchronously; the wait ends once the view holds Picasso's drawable,
        // matched by simple class name.
        waitFor(() -> qr.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener is private, so it is read by reflection and called directly,
        // running the same refresh a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ImageView photo = home.findViewById(R.id.userPhotoImageView);
        // Clearing the photo first makes the later non-null check prove that the refresh set the
        // image again.
        photo.setImageDrawable(null);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> !refresh.isRefreshing() && photo.getDrawable() != null);
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MasterActivity home = openHome();
        ListView menu = home.findViewById(R.id.menuListView);
        ListView settings = home.findViewById(R.id.searchMenuListView);
        // Three drawer rows and two settings rows; the two arrays below map each position to the
        // screen it must open.
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals(2, settings.getAdapter().getCount());

        Class<?>[] menuScreens = {LibraryListFragment.class, AuthorListFragment.class, PublisherListFragment.class};
        for (int i = 0; i < menuScreens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // Drawer rows start CommonActivity hosting the list fragment. Settings rows instead
            // replace the fragment in the home container, so they are checked through the fragment
            // manager.
            assertEquals(menuScreens[i], opened(home, CommonActivity.class));
        }
        Class<?>[] settingScreens = {LanguageSettingsFragment.class, AppVersionFragment.class};
        for (int i = 0; i < settingScreens.length; i++) {
            settings.performItemClick(settings.getAdapter().getView(i, null, settings), i, i);
            waitFor(() -> true);
            assertEquals(settingScreens[i], home.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    @Test
    public void aRecycledDrawerRowShowsItsOwnItem() {
        MasterActivity home = openHome();
        ListView menu = home.findViewById(R.id.menuListView);

        View recycled = menu.getAdapter().getView(0, null, menu);
        // Row 0's view is passed as the convertView for position 1. The title must match a freshly
        // inflated row 1, proving the adapter rebinds reused views rather than keeping row 0's
        // text.
        View row = menu.getAdapter().getView(1, recycled, menu);
        assertEquals(((TextView) menu.getAdapter().getView(1, null, menu).findViewById(ViewIds.rowTitle)).getText().toString(),
                ((TextView) row.findViewById(ViewIds.rowTitle)).getText().toString());
    }

    @Test
    public void newsFeedShowsByDefaultAndByItsButton() {
        // One post is seeded before opening, so the default feed must load exactly one item.
        server.addPost(userId, "Book fair", "Opens on Friday.");
        MasterActivity home = openHome();

        Fragment first = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(first instanceof NewsFeedFragment);
        RecyclerView posts = home.findViewById(com.zalberio.aflibrary.R.id.postsRecyclerView);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == 1);

        home.findViewById(R.id.newsFeedButton).performClick();
        // The button must put a new NewsFeedFragment instance in the container, so the wait is on
        // identity change rather than type.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != first);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewsFeedFragment);
    }

    @Test
    public void toolbarAndQrButtonOpenSearchCartAndScanner() {
        MasterActivity home = openHome();

        // Each opened call consumes one started intent: search, then cart, then the QR scanner, in
        // that order.
        shadowOf(home).clickMenuItem(R.id.menu_search);
        assertEquals(LibrarySearchFragment.class, opened(home, SearchPagerActivity.class));
        shadowOf(home).clickMenuItem(R.id.menu_my_cart);
        assertEquals(BlankFragment.class, opened(home, CommonActivity.class));
        home.findViewById(R.id.qrScannerButton).performClick();
        assertEquals(QrResultFragment.class, opened(home, CommonActivity.class));
    }

    @Test
    public void atStartRolesLoadAndANewerVersionAsksForTheUpdate() {
        server.grantRole(userId, "librarian", "Librarian", List.of("book_create"));
        // The last argument is the only difference from aForcedUpdateCannotBePutOff, whose dialog
        // hides the later button.
        server.publishApp("com.mirelio.alorferi", "2.0", 2, false);
        MasterActivity home = openHome();

        // The user's roles are stored in LibrarySession at start; the first role must be the one
        // granted above.
        waitFor(() -> LibrarySession.Companion.getUserRoles() != null);
        Role role = LibrarySession.Companion.getUserRoles().get(0);
        assertEquals("librarian", role.getName());
        // The dialog is found by this exact tag in both update tests.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Update Version Dialog Fragment") != null);
        UpdateDialogFragment dialog = (UpdateDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("Update Version Dialog Fragment");
        assertTrue(((TextView) dialog.getView().findViewById(com.zalberio.aflibrary.R.id.newVersionText))
                .getText().toString().contains("2.0"));
        // Later dismisses the dialog; the wait confirms it left the fragment manager.
        dialog.getView().findViewById(com.zalberio.aflibrary.R.id.laterButton).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Update Version Dialog Fragment") == null);
    }

    @Test
    public void aForcedUpdateCannotBePutOff() {
        server.publishApp("com.mirelio.alorferi", "2.0", 2, true);
        MasterActivity home = openHome();

        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Update Version Dialog Fragment") != null);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("Update Version Dialog Fragment");
        assertEquals(View.GONE, dialog.getView().findViewById(com.zalberio.aflibrary.R.id.laterButton).getVisibility());
    }

    @Test
    public void deviceRegistersTheTokenFirebaseHandsIt() {
        openHome();

        // The service is created and handed a token as Firebase would; the device row must then
        // record that token and the OS value "aos".
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-from-firebase");
        waitFor(() -> !server.devicesOf(userId).isEmpty());
        assertEquals("token-from-firebase", server.devicesOf(userId).get(0).get("fcm_token"));
        assertEquals("aos", server.devicesOf(userId).get(0).get("device_os"));
    }
}
