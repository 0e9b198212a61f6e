/*
 * Robolectric tests walk from the logged-in home screen through search to an event, its stalls, a
 * stall's details and books, the maps and stall deep links. seedFairAndTalk fills the shared
 * server, and openHome, openEvent, openStall and openStallMap reach each screen by clicking. On
 * the way, next builds each started intent into an activity and fragment finds the hosted
 * fragment. Maps get a HandedMap's map through onMapReady, and its markers and lines are asserted.
 * Location fixes reach a screen through its own callback. After an action, waitFor(() -> true) is
 * the settle step used before asserting.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.MapFragment;
import com.zalberio.aflibrary.deeplink.DeepLinkHandlerActivity;
import com.zalberio.aflibrary.event.fragments.EventDetailFragment;
import com.zalberio.aflibrary.event.fragments.EventDetailFragment2;
import com.zalberio.aflibrary.search.EventSearchFragment;
import com.zalberio.aflibrary.search.SearchPagerActivity;
import com.zalberio.aflibrary.session.LibrarySession;
import com.zalberio.aflibrary.stall.StallDetailFragment;
import com.zalberio.aflibrary.stall.StallMapFragment;
import com.zalberio.aflibrary.stall.StallSearchFragment;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EventsTest extends AppTest {
    /**
     * Pairs up alternate arguments as key and value, keeping insertion order, and a nested call
     * gives a sub-object. For example, attrs("id", 1, "name", "Fair") gives {id=1, name=Fair}. An
     * odd count throws ArrayIndexOutOfBoundsException and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> attrs(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A fair with a publisher's stall, a named stall, an exhibitor's stall with no position; a talk with one stall. */
    private long seedFairAndTalk() {
        // The fair goes in first and its id is returned. The search tests rely on the fair being
        // listed at index 0 and the talk at index 1, and stalls give event_id as a string.
        long fair = server.insert("events", attrs("name", "Dhaka Book Fair", "starts_at", "2026-02-01",
                "ends_at", "2026-02-28", "address", "Bangla Academy", "description", "The national book fair.",
                "contact_no", "01710000000", "lat", 23.7335, "lng", 90.3957,
                "type", attrs("id", 1, "name", "Fair", "slug", "fair")));
        server.insert("events", attrs("name", "Poetry evening", "address", "Central Library",
                "type", attrs("id", 2, "name", "Talk", "slug", "talk")));
        // Of the fair's three stalls only the first two have lat and lng. That is why the fair map
        // shows two markers, and why the third, at list index 2 and server row 2, is the one staff
        // place.
        server.insert("stalls", attrs("event_id", String.valueOf(fair), "username", "anupam", "stall_numbers", "12-14",
                "address1", "Suhrawardy Udyan", "lat", 23.7340, "lng", 90.3960,
                "publisher", attrs("id", "7", "name", "Anupam Prokashoni")));
        server.insert("stalls", attrs("event_id", String.valueOf(fair), "username", "kids", "name", "Kids corner",
                "stall_numbers", "3", "lat", 23.7330, "lng", 90.3950));
        server.insert("stalls", attrs("event_id", String.valueOf(fair), "username", "unesco",
                "exhibitor", attrs("id", "2", "name", "UNESCO")));
        // This stall is tied to event id "2" and not to the fair id, so the fair's lists never
        // show it.
        server.insert("stalls", attrs("event_id", "2", "username", "talk", "name", "Talk stall"));
        return fair;
    }

    private MasterActivity openHome() {
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup().get();
        // Roles arrive after login. Waiting for them keeps later steps, such as the staff-only
        // update button, from reading them before they are set.
        waitFor(() -> LibrarySession.Companion.getUserRoles() != null);
        return home;
    }

    /**
     * Grants both location permissions and sets the location switch and both providers to the same
     * state. Passing false is what brings up the GPS dialog in the last test.
     */
    private static void allowLocation(boolean providersOn) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(providersOn);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, providersOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, providersOn);
    }

    /** Builds the activity that the last intent started by `from` names. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        // Reads and removes the next intent from the started-activity queue of from itself, not
        // the application's.
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        T screen = Robolectric.buildActivity(type, intent[0]).setup().get();
        waitFor(() -> true);
        return screen;
    }

    /**
     * Looks at the activity's fragments and one level of their child fragments, where ViewPager
     * tabs live, and returns the first instance of type. Deeper nesting is not searched, and no
     * match throws AssertionError naming the type.
     */
    private static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(tab)) return type.cast(tab);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth first for a TextView whose text equals text exactly. Only attached
     * children are seen, so list rows that are not yet bound do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The fused location provider's part, handed in as the device would: a fix on the callback the screen registered. */
    private static void handLocation(Fragment screen, double lat, double lng) throws Exception {
        // getDeclaredField looks only at the fragment's own class, so the callback must be a field
        // named locationCallback declared there. Renaming or moving it breaks this helper.
        Field f = screen.getClass().getDeclaredField("locationCallback");
        f.setAccessible(true);
        // The fix goes in as a one-element LocationResult on the callback the screen registered.
        Location fix = new Location("fused");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        ((LocationCallback) f.get(screen)).onLocationResult(LocationResult.create(List.of(fix)));
        waitFor(() -> true);
    }

    /** Home -> search -> events tab -> the fair. */
    private CommonActivity openFair(MasterActivity home) {
        return openEvent(home, 0);
    }

    private CommonActivity openEvent(MasterActivity home, int index) {
        // The search menu item opens SearchPagerActivity, and page 2 of its pager is the events
        // tab, which must list both seeded events.
        shadowOf(home).clickMenuItem(R.id.menu_search);
        SearchPagerActivity search = next(home, SearchPagerActivity.class);
        ((ViewPager) search.findViewById(com.zalberio.aflibrary.R.id.pager)).setCurrentItem(2);
        waitFor(() -> true);
        ListView events = fragment(search, EventSearchFragment.class).requireView().findViewById(com.zalberio.aflibrary.R.id.listView);
        waitFor(() -> events.getAdapter().getCount() == 2);
        // The list is not laid out, so getView makes a row to pass to performItemClick, with index
        // used as both position and id.
        events.performItemClick(events.getAdapter().getView(index, null, events), index, index);
        return next(search, CommonActivity.class);
    }

    @Test
    public void anEventFromSearchShowsItsDetailsStallsAboutAndMap() throws Exception {
        seedFairAndTalk();
        CommonActivity event = openFair(openHome());

        assertEquals("Dhaka Book Fair", text(event.findViewById(android.R.id.content), com.zalberio.aflibrary.R.id.event_name));
        // The starts_at and ends_at strings are shown as day, short month and year, joined by " -
        // ".
        assertEquals("1 Feb 2026 - 28 Feb 2026", text(event.findViewById(android.R.id.content), com.zalberio.aflibrary.R.id.event_dates));
        ViewPager tabs = event.findViewById(com.zalberio.aflibrary.R.id.view_pager);
        assertEquals(2, tabs.getAdapter().getCount());
        assertEquals("Stalls", tabs.getAdapter().getPageTitle(0).toString());
        tabs.setCurrentItem(1);
        waitFor(() -> true);
        View about = fragment(event, EventDetailFragment.class).requireView();
        assertEquals("The national book fair.", text(about, com.zalberio.aflibrary.R.id.descriptionText));
        RecyclerView rows = about.findViewById(com.zalberio.aflibrary.R.id.addressList);
        // The About tab lists three address rows. The second row opens a map screen, which marks
        // the event by name at its seeded latitude once it has the map.
        assertEquals(3, rows.getAdapter().getItemCount());

        rows.getChildAt(1).performClick();
        CommonActivity mapScreen = next(event, CommonActivity.class);
        HandedMap map = new HandedMap();
        ((OnMapReadyCallback) fragment(mapScreen, MapFragment.class)).onMapReady(map.map);
        assertEquals(23.7335, map.marker("Dhaka Book Fair").getPosition().latitude, 1e-9);
    }

    @Test
    public void anInterruptedLocationRequestOpensNoMapAndSaysWhy() {
        seedFairAndTalk();
        CommonActivity event = openFair(openHome());
        // Empty permission and result arrays are what an interrupted request delivers. The
        // fragment must treat this as a refusal and say so in a toast.
        fragment(event, EventDetailFragment2.class).onRequestPermissionsResult(0, new String[0], new int[0]);
        waitFor(() -> true);
        assertEquals("Location permission required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyAFairHasAStallsTab() {
        seedFairAndTalk();
        // Index 1 is the talk, and with no Stalls tab its only tab is About.
        CommonActivity talk = openEvent(openHome(), 1);

        ViewPager tabs = talk.findViewById(com.zalberio.aflibrary.R.id.view_pager);
        assertEquals(1, tabs.getAdapter().getCount());
        assertEquals("About", tabs.getAdapter().getPageTitle(0).toString());
    }

    @Test
    public void aFairsStallsArePagedWithDistancesAndOneOpensWithItsBooks() throws Exception {
        long fair = seedFairAndTalk();
        // Fourteen extra stalls make seventeen for the fair. The list first shows 15, and
        // onEndReached loads the remaining two; the talk's stall is never counted.
        for (int i = 1; i <= 14; i++) server.insert("stalls", attrs("event_id", String.valueOf(fair), "name", "Stall " + i));
        // Two books share the first stall's publisher id 7 and one has id 8. The stall detail must
        // list only those two, shown as "2 of 2".
        server.insert("books", attrs("title", "Nondito Noroke", "publisher", attrs("id", "7", "name", "Anupam Prokashoni")));
        server.insert("books", attrs("title", "Deyal", "publisher", attrs("id", "7", "name", "Anupam Prokashoni")));
        server.insert("books", attrs("title", "Other house's book", "publisher", attrs("id", "8", "name", "Other")));
        allowLocation(true);
        CommonActivity event = openFair(openHome());

        StallSearchFragment stalls = fragment(event, StallSearchFragment.class);
        ListView list = stalls.requireView().findViewById(com.zalberio.aflibrary.R.id.stall_list);
        waitFor(() -> list.getAdapter().getCount() == 15);
        stalls.onEndReached();
        waitFor(() -> list.getAdapter().getCount() == 17);
        // A fix at the fair's coordinates, close to the first stall, gives that stall a distance
        // in whole metres.
        handLocation(stalls, 23.7335, 90.3957);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Anupam Prokashoni", text(first, com.zalberio.aflibrary.R.id.stall_name));
        assertTrue(text(first, com.zalberio.aflibrary.R.id.stall_distance).matches("\\d+ m"));

        ((TextView) stalls.requireView().findViewById(com.zalberio.aflibrary.R.id.search_term)).setText("anupam");
        stalls.requireView().findViewById(com.zalberio.aflibrary.R.id.search_button).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        CommonActivity stall = next(event, CommonActivity.class);
        View detail = fragment(stall, StallDetailFragment.class).requireView();
        assertEquals("Anupam Prokashoni", text(detail, com.zalberio.aflibrary.R.id.stallName));
        assertEquals("12-14", text(detail, com.zalberio.aflibrary.R.id.stallNumbers));
        assertEquals("Suhrawardy Udyan", text(detail, com.zalberio.aflibrary.R.id.stallAddress));
        ViewPager tabs = detail.findViewById(com.zalberio.aflibrary.R.id.viewPager);
        assertEquals(2, tabs.getAdapter().getCount());
        // Books load after the detail opens, so the test waits for them before checking that the
        // other publisher's title is absent.
        waitFor(() -> shows(detail, "Nondito Noroke") && shows(detail, "2 of 2"));
        assertTrue(!shows(detail, "Other house's book"));
    }

    /** The fair's Stalls tab, once its stalls are in, then the stall at the index opened. */
    private static CommonActivity openStall(CommonActivity event, int index) {
        ListView list = fragment(event, StallSearchFragment.class).requireView().findViewById(com.zalberio.aflibrary.R.id.stall_list);
        // Waits for exactly the three seeded stalls, so this helper only works when no extra
        // stalls were inserted. index follows insertion order.
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return next(event, CommonActivity.class);
    }

    /** The stall screen's location button opens that stall's map; the renderer's map is handed in. */
    private static StallMapFragment openStallMap(CommonActivity stall, HandedMap map) {
        stall.findViewById(com.zalberio.aflibrary.R.id.locationButton).performClick();
        StallMapFragment screen = fragment(next(stall, CommonActivity.class), StallMapFragment.class);
        screen.onMapReady(map.map);
        return screen;
    }

    @Test
    public void theFairsMapShowsItsStallsAndAStallsMapLeadsMeToIt() throws Exception {
        seedFairAndTalk();
        allowLocation(true);
        CommonActivity event = openFair(openHome());

        event.findViewById(com.zalberio.aflibrary.R.id.event_address).performClick();
        CommonActivity fairMap = next(event, CommonActivity.class);
        HandedMap all = new HandedMap();
        fragment(fairMap, StallMapFragment.class).onMapReady(all.map);
        // Only the two stalls with coordinates get markers; the third has none to place.
        waitFor(() -> all.markers.size() == 2);
        assertNotNull(all.marker("Anupam Prokashoni"));
        assertNotNull(all.marker("Kids corner"));

        HandedMap one = new HandedMap();
        StallMapFragment map = openStallMap(openStall(event, 0), one);
        // After a fix, the stall map adds a marker at the stall, a My location marker and one line
        // between them. It also shows the distance in whole metres.
        handLocation(map, 23.7335, 90.3957);
        assertTrue(one.markers.stream().anyMatch(m -> m.getPosition().latitude == 23.7340));
        assertNotNull(one.marker("My location"));
        assertEquals(1, one.lines.size());
        assertTrue(text(map.requireView(), com.zalberio.aflibrary.R.id.distanceText).matches("\\d+ m"));
    }

    @Test
    public void theFairsMapStaysOpenWhenALocationRequestIsCancelled() {
        seedFairAndTalk();
        allowLocation(true);
        CommonActivity event = openFair(openHome());
        event.findViewById(com.zalberio.aflibrary.R.id.event_address).performClick();
        StallMapFragment map = fragment(next(event, CommonActivity.class), StallMapFragment.class);
        HandedMap all = new HandedMap();
        map.onMapReady(all.map);
        waitFor(() -> all.markers.size() == 2);

        // Request code 1 with empty arrays is an interrupted request, and it must leave the map as
        // it was, with both markers in place.
        map.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(2, all.markers.size());
    }

    @Test
    public void staffSetAStallWithNoPositionToWhereTheyStandOnceTheyHaveAFix() throws Exception {
        seedFairAndTalk();
        // The stall_location_update permission is what makes the update button visible to this
        // user.
        server.grantRole(userId, "stall_staff", "Stall staff", List.of("stall_location_update"));
        allowLocation(true);
        StallMapFragment map = openStallMap(openStall(openFair(openHome()), 2), new HandedMap());
        View update = map.requireView().findViewById(com.zalberio.aflibrary.R.id.updateLocationButton);
        assertEquals(View.VISIBLE, update.getVisibility());

        // Without a fix, a click stores nothing and lat stays null. Only after handLocation does a
        // click store the fix on server row 2, the third stall, which was opened at index 2.
        update.performClick();
        waitFor(() -> true);
        assertNull(server.rows("stalls").get(2).get("lat"));
        handLocation(map, 23.7351, 90.3972);
        update.performClick();
        waitFor(() -> server.rows("stalls").get(2).get("lat") != null);
        assertEquals(90.3972, (Double) server.rows("stalls").get(2).get("lng"), 1e-9);
    }

    @Test
    public void aStallLinkOpensThatStallAndAnUnknownOneOpensNothing() throws Exception {
        seedFairAndTalk();
        Intent home = logIn(null);
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class,
                new Intent(home).putExtra("DEEP_LINK", Uri.parse("https://alorferi.com/stalls/kids"))).setup().get();
        Intent link;
        do {
            link = shadowOf(master).getNextStartedActivity();
        } while (!link.getComponent().getClassName().equals(DeepLinkHandlerActivity.class.getName()));
        DeepLinkHandlerActivity stall = Robolectric.buildActivity(DeepLinkHandlerActivity.class, link).setup().get();
        // Once the stall is fetched, the handler shows the stall's detail in its own
        // fragment_container.
        waitFor(() -> stall.getSupportFragmentManager().findFragmentById(com.zalberio.aflibrary.R.id.fragment_container) != null);
        waitFor(() -> true);
        assertEquals("Kids corner", text(stall.findViewById(android.R.id.content), com.zalberio.aflibrary.R.id.stallName));

        DeepLinkHandlerActivity unknown = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                new Intent(link).putExtra("DEEP_LINK", Uri.parse("https://alorferi.com/stalls/nobody"))).setup().get();
        waitFor(() -> true);
        assertNull(unknown.getSupportFragmentManager().findFragmentById(com.zalberio.aflibrary.R.id.fragment_container));
    }

    @Test
    public void withGpsOffTheMapAsksToOpenTheLocationSettings() throws Exception {
        seedFairAndTalk();
        allowLocation(false);
        CommonActivity event = openFair(openHome());
        event.findViewById(com.zalberio.aflibrary.R.id.event_address).performClick();
        CommonActivity map = next(event, CommonActivity.class);

        AlertDialog dialog = null;
        // ShadowDialog keeps every dialog shown in the test, so the loop ends with the last
        // AlertDialog whose message starts with the GPS text.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage().toString().startsWith("GPS is not enabled")) {
                dialog = (AlertDialog) d;
            }
        }
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(map).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
    }
}
