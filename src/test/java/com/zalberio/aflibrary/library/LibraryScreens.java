/*
 * Gives the library-area Robolectric tests a shared base. It seeds libraries through the server
 * object inherited from AppTest and builds MasterActivity or CommonActivity from intents. It
 * follows the app's own navigation by taking each intent a screen starts and opening it with open.
 * It also feeds activity results, context-menu items and scroll listeners to screens directly,
 * through reflection or a proxy, and it reads or taps views by walking the view tree for their
 * text. Most helpers call waitFor before they return.
 */
package com.zalberio.aflibrary.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.shadows.ShadowDialog;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
import java.lang.reflect.Proxy;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.mirelio.alorferi.AppTest;
import com.mirelio.alorferi.MasterActivity;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.models.Library;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Opens the screens of the libraries area from the program's start, against the server's stand-in. */
public abstract class LibraryScreens extends AppTest {

    protected long addLibrary(String name, String address) {
        // Every library gets the same mobile and is_verified true. Callers treat the long that the
        // insert returns as the library id.
        return server.insert("libraries", Map.of("name", name, "address", address, "mobile", "0171", "is_verified", true));
    }

    protected MasterActivity openHome() {
        // logIn(null) yields the Intent the home screen is built from, and setup() takes the
        // activity through create, start and resume. waitFor gets a condition that is already
        // true, so it waits on no particular view.
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup().get();
        waitFor(() -> true);
        return home;
    }

    /** Opens the screen a started intent names (CommonActivity with its fragment). */
    protected static CommonActivity open(Intent intent) {
        // This is the same build-and-setup path as openHome, but for an intent naming
        // CommonActivity, either one a screen started or one made by hand.
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        waitFor(() -> true);
        return screen;
    }

    /**
     * Hands the screen the result of the screen it started for a result, as Android does (Robolectric's own
     * receiveResult mixes up two started CommonActivity intents).
     */
    protected static void deliverResult(Activity screen, Intent started, int resultCode, Intent data) {
        // The request code is read back from the extra under the launcher's request-code key. An
        // intent without that extra gives -1.
        deliverResult(screen, started.getIntExtra(CommonActivity.launcher.getIntentRequestCodeKey(), -1), resultCode, data);
    }

    protected static void deliverResult(Activity screen, int requestCode, int resultCode, Intent data) {
        try {
            // onActivityResult is protected on Activity, so it is looked up on Activity.class and
            // made accessible. Invoking it calls the screen's override directly and skips
            // Robolectric's own result routing.
            java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(screen, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            // A reflective failure becomes an AssertionError, so the test fails here instead of
            // going on without the result.
            throw new AssertionError(e);
        }
        waitFor(() -> true);
    }

    protected static Fragment hosted(CommonActivity screen) {
        // The result is whatever fragment sits in the shared fragmentContainer id, or null if none
        // is there yet.
        return screen.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /** Home -> drawer "Libraries": the list of the libraries I am a member of. */
    protected CommonActivity openMyLibraries() {
        MasterActivity home = openHome();
        ListView menu = home.findViewById(com.mirelio.alorferi.R.id.menuListView);
        // The row view for position 0 is built fresh from the adapter rather than taken from the
        // laid-out list. The click runs the ListView's item-click listener, and the intent it
        // starts is then popped with getNextStartedActivity and opened.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        return open(shadowOf(home).getNextStartedActivity());
    }

    /** A context-menu item as the list's long-press gives it: its id and the row's position. */
    protected static MenuItem contextItem(int id, int position) {
        // The target view is null and the id equals the position, so code that reads either the
        // position or the id of the menu info sees the same number.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // Only getItemId and getMenuInfo answer. Every other MenuItem call returns null, and for a
        // method with a primitive result, such as isChecked, the proxy then throws
        // NullPointerException.
        return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] {MenuItem.class},
                (proxy, method, args) -> method.getName().equals("getItemId") ? id
                        : method.getName().equals("getMenuInfo") ? info : null);
    }

    protected static AbsListView.OnScrollListener scrollListener(AbsListView list) {
        try {
            // mOnScrollListener is the private field where AbsListView keeps the listener given to
            // setOnScrollListener. Reading it lets tests call onScroll without a real scroll.
            java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
            f.setAccessible(true);
            return (AbsListView.OnScrollListener) f.get(list);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the library page of the library as the list's tap does. */
    protected CommonActivity openLibraryPage(long libraryId) {
        // Only the login side effect is wanted here. The returned intent is dropped because this
        // page opens from a hand-made intent.
        logIn(null);
        Library library = new Library();
        library.setId(String.valueOf(libraryId));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), LibraryDetailFragment.class)
                .putExtras(com.zalberio.aflibrary.library.args.LibraryArgs.companion.createLibraryArguments(library));
        CommonActivity page = open(intent);
        // The page counts as loaded once its tabs view exists and the pager has an adapter.
        waitFor(() -> page.findViewById(R.id.slidingTabs) != null
                && ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter() != null);
        return page;
    }

    protected static List<String> tabTitles(CommonActivity page) {
        PagerAdapter tabs = ((ViewPager) page.findViewById(R.id.viewPager)).getAdapter();
        List<String> titles = new java.util.ArrayList<>();
        // String.valueOf turns a null page title into "null" rather than failing.
        for (int i = 0; i < tabs.getCount(); i++) titles.add(String.valueOf(tabs.getPageTitle(i)));
        return titles;
    }

    protected static List<String> rowTexts(RecyclerView rows) {
        List<String> texts = new java.util.ArrayList<>();
        // A RecyclerView creates row children only during layout, so it is measured and laid out
        // at exactly 1000 by 4000 pixels. Rows that don't fit in those 4000 pixels get no child,
        // and their texts are not collected.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) collectTexts(rows.getChildAt(i), texts);
        return texts;
    }

    protected static void collectTexts(View v, List<String> out) {
        // Buttons and EditTexts are TextViews, so their labels and contents are collected too. The
        // walk goes depth-first in child order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTexts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the text's nearest clickable view (a row or button) after laying the rows out; false when no such text shows. */
    protected static boolean tapText(View root, String text) {
        // The RecyclerView is laid out only so that its rows exist for findText. The returned
        // texts are not used.
        if (root instanceof RecyclerView) rowTexts((RecyclerView) root);
        View found = findText(root, text);
        // The walk goes from the matching view up through its parents and clicks the first one
        // that has a click listener, returning performClick's result. It stops at a parent that is
        // not a View, and no match at all gives false.
        for (View v = found; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) return v.performClick();
        }
        return false;
    }

    protected static View findText(View v, String text) {
        // The whole text must match exactly. The first match in depth-first order wins, so a
        // repeated text resolves to its earliest occurrence.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
