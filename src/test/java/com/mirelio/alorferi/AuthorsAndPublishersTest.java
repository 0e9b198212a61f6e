/*
 * Robolectric tests that drive the author and publisher screens end to end against the test
 * server, which each test seeds first. A test opens a list from the home drawer and uses waitFor
 * to poll until the asynchronous loads show in the adapter. Started screens are followed by hand:
 * next or nextForResult takes the intent the current screen started, open builds that activity,
 * and returnResult hands the finished editor's result back to the list. Tests that add or edit
 * pass permission names to openHome, then check both the list row and the stored server row.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.author.AuthorBioFragment;
import com.zalberio.aflibrary.author.AuthorEditFragment;
import com.zalberio.aflibrary.author.AuthorListFragment;
import com.zalberio.aflibrary.author.AuthorPagerFragment;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Publisher;
import com.zalberio.aflibrary.publisher.PublisherDetailFragment;
import com.zalberio.aflibrary.publisher.PublisherDetailFragment2;
import com.zalberio.aflibrary.publisher.PublisherDetailFragment3;
import com.zalberio.aflibrary.publisher.PublisherEditFragment;
import com.zalberio.aflibrary.publisher.PublisherListFragment;
import com.zalberio.aflibrary.views.helpers.PhoneCallFragment;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;

public class AuthorsAndPublishersTest extends BookAreaTest {

    /** The context menu's "edit" on a list row, as a long press would hand it to the fragment. */
    private static RoboMenuItem editItem(ListView list, int position) {
        // The target view is the row's child at that position, and the id is set to the position
        // too, so a handler reading either the position or the id lands on the same row.
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
        // The item carries only an id, so getMenuInfo is overridden to return the prepared info,
        // just as a real long press would supply it.
        return new RoboMenuItem(com.zalberio.aflibrary.R.string.edit) {
            @Override
            public android.view.ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
        };
    }

    private static String rowTitle(ListView list, int position) {
        // String.valueOf turns a null title into the text "null", so a row with no title fails the
        // assertion instead of throwing.
        return String.valueOf(((com.zalberio.afcommonlibrary.models.Itemable) list.getAdapter().getItem(position)).title());
    }

    /**
     * The second author's name contains an ampersand, so the search below also checks that "&" is
     * matched literally.
     */
    @Test
    public void authorsAreSearchedAndAnAuthorsPageShowsPhotoNameDatesAndBio() {
        // Only this author has dates and an HTML bio, so the page assertions below depend on this
        // row opening first.
        server.insert("authors", attrs("name", "Rabindranath Tagore", "dob", "1861", "dod", "1941", "bio", "<b>Poet</b> of Bengal"));
        server.insert("authors", attrs("name", "Tom & Jerry Writers"));
        // Drawer entry 1 opens the author list, as the next line asserts.
        CommonActivity list = openFromDrawer(openHome(), 1);
        assertTrue(fragment(list) instanceof AuthorListFragment);
        ListView authors = list.findViewById(R.id.authorList);
        // Rows load asynchronously, so the test polls until both seeded authors are shown.
        waitFor(() -> authors.getAdapter().getCount() == 2);

        ((TextView) list.findViewById(R.id.searchView)).setText("Tom & Jer");
        // The partial text "Tom & Jer" must narrow the list to exactly the row whose title starts
        // with "Tom".
        waitFor(() -> authors.getAdapter().getCount() == 1 && rowTitle(authors, 0).startsWith("Tom"));
        ((TextView) list.findViewById(R.id.searchView)).setText("");
        // Clearing the search has to bring back the full list of two.
        waitFor(() -> authors.getAdapter().getCount() == 2);

        // Position 0 and id 0 are passed, so the first row opens the page.
        authors.performItemClick(authors.getAdapter().getView(0, null, authors), 0, 0);
        CommonActivity page = next(list);
        assertTrue(fragment(page) instanceof AuthorPagerFragment);
        assertEquals("Rabindranath Tagore", ((TextView) page.findViewById(R.id.authorNameTextView)).getText().toString());
        // Birth and death years are joined with " ~ ", so 1861 and 1941 show as "1861 ~ 1941".
        assertEquals("1861 ~ 1941", ((TextView) page.findViewById(R.id.authorDatesTextView)).getText().toString());
        ViewPager pager = page.findViewById(R.id.pager);
        // The page has a single tab, and the bio fragment must be among the pager fragment's child
        // fragments.
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(fragment(page).getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AuthorBioFragment));
        android.webkit.WebView bio = page.findViewById(com.zalberio.aflibrary.ResourceIds.authorBioWebView);
        // The bio is checked through the WebView shadow's last loadDataWithBaseURL call, which
        // shows that the HTML is passed through with its markup intact.
        assertTrue(org.robolectric.Shadows.shadowOf(bio).getLastLoadDataWithBaseURL().data.contains("<b>Poet</b> of Bengal"));
    }

    @Test
    public void anAuthorsPageShownAgainHasOneBioTab() {
        server.insert("authors", attrs("name", "Rabindranath Tagore", "bio", "Poet of Bengal"));
        CommonActivity list = openFromDrawer(openHome(), 1);
        ListView authors = list.findViewById(R.id.authorList);
        waitFor(() -> authors.getAdapter().getCount() == 1);
        authors.performItemClick(authors.getAdapter().getView(0, null, authors), 0, 0);
        CommonActivity page = next(list);
        AuthorPagerFragment pager = fragment(page);
        // Detaching and then attaching the same fragment with commitNow tears down and rebuilds
        // its view synchronously. The tab count must still be 1 afterwards, so rebuilding must not
        // add the bio tab a second time.
        page.getSupportFragmentManager().beginTransaction().detach(pager).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(pager).commitNow();
        assertEquals(1, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void anAuthorIsAddedOnceItHasANameAndEdited() {
        server.insert("authors", attrs("name", "Humayun Ahmed"));
        // The create and edit permissions are granted, which is what makes the add button visible
        // below.
        CommonActivity list = openFromDrawer(openHome("author_create", "author_edit"), 1);
        ListView authors = list.findViewById(R.id.authorList);
        waitFor(() -> authors.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.findViewById(R.id.addAuthor).getVisibility());

        ((TextView) list.findViewById(R.id.searchView)).setText("Selina Hossain");
        waitFor(() -> authors.getAdapter().getCount() == 0);
        list.findViewById(R.id.addAuthor).performClick();
        ShadowActivity.IntentForResult add = nextForResult(list);
        // The request code is what tells the list, once the result comes back, that a new author
        // was added rather than an existing one changed.
        assertEquals(AuthorListFragment.AUTHOR_ADD_REQUEST_CODE, add.requestCode);
        CommonActivity edit = open(add);
        assertTrue(fragment(edit) instanceof AuthorEditFragment);
        EditText name = edit.findViewById(R.id.authorName);
        assertEquals("Selina Hossain", name.getText().toString());

        // A name made only of spaces is rejected just like an empty one: the field gets an error
        // and the activity stays open.
        name.setText(" ");
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(() -> name.getError() != null);
        assertEquals("The name field is required.", name.getError().toString());
        name.setText("Selina Hossain");
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(R.id.save);
        waitFor(edit::isFinishing);
        // Once the result is delivered, the list shows the new row straight away with no polling.
        // The search text is still in place, so that row is the only one.
        returnResult(list, add, edit);
        assertEquals(1, authors.getAdapter().getCount());
        assertEquals("Selina Hossain", rowTitle(authors, 0));

        // The context-menu handler is called directly with the edit item for row 0, skipping the
        // long press.
        fragment(list).onContextItemSelected(editItem(authors, 0));
        ShadowActivity.IntentForResult change = nextForResult(list);
        assertEquals(AuthorListFragment.AUTHOR_EDIT_REQUEST_CODE, change.requestCode);
        CommonActivity editAgain = open(change);
        ((EditText) editAgain.findViewById(R.id.authorName)).setText("Selina Hossain Begum");
        org.robolectric.Shadows.shadowOf(editAgain).clickMenuItem(R.id.save);
        waitFor(editAgain::isFinishing);
        returnResult(list, change, editAgain);
        assertEquals("Selina Hossain Begum", rowTitle(authors, 0));
        // Server row 1 is the added author, since the seeded one is row 0. Editing changes that
        // row in place rather than inserting another.
        assertEquals("Selina Hossain Begum", server.rows("authors").get(1).get("name"));
    }

    /**
     * A taller screen is used because the test clicks recycler rows by child index, and
     * RecyclerView only has children for rows it has laid out.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void publishersAreSearchedAndAPublishersPageShowsHeaderTabsDetailsAndDescription() {
        // The about text is padded with 60 "x" characters to make it long.
        String about = "Prothoma Prokashan publishes literature, history and science for readers of all ages. " + "x".repeat(60);
        server.insert("publishers", attrs("name", "Prothoma Prokashan", "about", about, "address", "Karwan Bazar, Dhaka",
                "phone", "01711999999", "email", "info@prothoma.example"));
        server.insert("publishers", attrs("name", "Anyaprokash"));
        CommonActivity list = openFromDrawer(openHome(), 2);
        assertTrue(fragment(list) instanceof PublisherListFragment);
        ListView publishers = list.findViewById(R.id.lst_publishers);
        waitFor(() -> publishers.getAdapter().getCount() == 2);
        ((TextView) list.findViewById(R.id.txt_searchPublishers)).setText("prothoma prok");
        waitFor(() -> publishers.getAdapter().getCount() == 1);

        publishers.performItemClick(publishers.getAdapter().getView(0, null, publishers), 0, 0);
        CommonActivity page = next(list);
        // The detail page has three tabs.
        assertTrue(fragment(page) instanceof PublisherDetailFragment3);
        assertEquals("Prothoma Prokashan", ((TextView) page.findViewById(R.id.txt_publisherName)).getText().toString());
        ViewPager pager = page.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // The jump to the third tab is made without animation. Its fragment and recycler appear
        // later, hence the two waits.
        pager.setCurrentItem(2, false);
        waitFor(() -> page.findViewById(com.zalberio.aflibrary.ResourceIds.recyclerView) != null);
        RecyclerView rows = page.findViewById(com.zalberio.aflibrary.ResourceIds.recyclerView);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);

        // Row 0 opens the description screen and row 2 opens the phone-call screen. Both are
        // started from the page, so each one is taken with next(page).
        rows.getChildAt(0).performClick();
        CommonActivity description = next(page);
        assertTrue(fragment(description) instanceof PublisherDetailFragment2);
        rows.getChildAt(2).performClick();
        CommonActivity call = next(page);
        assertTrue(fragment(call) instanceof PhoneCallFragment);
    }

    @Test
    public void aPublisherIsAddedOnceItHasANameAndEdited() {
        // No publishers are seeded, so the list is empty and the stored row checked below is row
        // 0.
        CommonActivity list = openFromDrawer(openHome("publisher_create", "publisher_edit"), 2);
        ListView publishers = list.findViewById(R.id.lst_publishers);
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab).getVisibility());
        ((TextView) list.findViewById(R.id.txt_searchPublishers)).setText("Ittyadi");
        list.findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult add = nextForResult(list);
        CommonActivity edit = open(add);
        assertTrue(fragment(edit) instanceof PublisherEditFragment);
        EditText name = edit.findViewById(com.zalberio.aflibrary.ResourceIds.nameInput);
        assertEquals("Ittyadi", name.getText().toString());
        // Saving with an empty name sets an error on the field and leaves the editor open.
        name.setText("");
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(com.zalberio.aflibrary.ResourceIds.actionSavePublisher);
        waitFor(() -> name.getError() != null);
        name.setText("Ittyadi");
        ((EditText) edit.findViewById(com.zalberio.aflibrary.ResourceIds.addressInput)).setText("Banglabazar, Dhaka");
        org.robolectric.Shadows.shadowOf(edit).clickMenuItem(com.zalberio.aflibrary.ResourceIds.actionSavePublisher);
        waitFor(edit::isFinishing);
        returnResult(list, add, edit);
        assertEquals("Ittyadi", rowTitle(publishers, 0));
        // The address typed before saving is stored with the new publisher.
        assertEquals("Banglabazar, Dhaka", server.rows("publishers").get(0).get("address"));

        fragment(list).onContextItemSelected(editItem(publishers, 0));
        ShadowActivity.IntentForResult change = nextForResult(list);
        CommonActivity editAgain = open(change);
        ((EditText) editAgain.findViewById(com.zalberio.aflibrary.ResourceIds.nameInput)).setText("Ittyadi Prokash");
        org.robolectric.Shadows.shadowOf(editAgain).clickMenuItem(com.zalberio.aflibrary.ResourceIds.actionSavePublisher);
        waitFor(editAgain::isFinishing);
        returnResult(list, change, editAgain);
        assertEquals("Ittyadi Prokash", rowTitle(publishers, 0));
        // Renaming updates server row 0 in place and the list row to match.
        assertEquals("Ittyadi Prokash", server.rows("publishers").get(0).get("name"));
    }
}
