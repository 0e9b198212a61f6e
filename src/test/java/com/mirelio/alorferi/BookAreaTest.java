package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import androidx.fragment.app.Fragment;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.ViewIds;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Opens the screens of the books, authors and publishers area as the app starts them. */
abstract class BookAreaTest extends AppTest {

    /** Logs in (with the given permissions granted first) and opens the home screen. */
    protected MasterActivity openHome(String... permissions) {
        if (permissions.length > 0) server.grantRole(userId, "editor", "Editor", java.util.List.of(permissions));
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup().get();
        waitFor(() -> true);
        return home;
    }

    /** Taps an item of the home screen's start drawer and opens the screen it starts. */
    protected CommonActivity openFromDrawer(MasterActivity home, int position) {
        ListView menu = home.findViewById(R.id.menuListView);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        return next(home);
    }

    /** Opens the CommonActivity that the activity started last, as Android would. */
    protected static CommonActivity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        waitFor(() -> true);
        return screen;
    }

    /** The intent for result that the activity started last (kept, so the result can come back). */
    protected static ShadowActivity.IntentForResult nextForResult(Activity from) {
        return shadowOf(from).getNextStartedActivityForResult();
    }

    protected static CommonActivity open(ShadowActivity.IntentForResult started) {
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, started.intent).setup().get();
        waitFor(() -> true);
        return screen;
    }

    /** Hands the finished screen's result back to the one that started it. */
    protected static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        ShadowActivity done = shadowOf(finished);
        assertEquals(true, finished.isFinishing());
        shadowOf(caller).receiveResult(started.intent, done.getResultCode(), done.getResultIntent());
        waitFor(() -> true);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(CommonActivity screen) {
        return (T) screen.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    protected static Map<String, Object> attrs(Object... kv) {
        Map<String, Object> m = new java.util.LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
