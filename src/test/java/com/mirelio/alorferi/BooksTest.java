/*
 * Robolectric tests for the book editor and its pickers, the book page, book search, the search
 * filter and tag creation, all run against the seeded test server. openBookEditor launches the
 * editor for a result, the same way the book search's add button does. pick then runs one complete
 * picker round trip: tap an editor row, wait for the list, tick rows by position, confirm, and
 * return the result to the editor. Picks are made by position, so they rely on the picker lists
 * keeping the server's insertion order. Each test checks what the editor shows, what the server
 * stored and what the finished activity returned.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.ViewIds;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.author.AuthorListFragment;
import com.zalberio.aflibrary.author.AuthorPagerFragment;
import com.zalberio.aflibrary.book.BookDetailFragment;
import com.zalberio.aflibrary.book.BookEditFragment;
import com.zalberio.aflibrary.book.CoverPickerFragment;
import com.zalberio.aflibrary.book.SearchFilterFragment;
import com.zalberio.aflibrary.book.models.BookSearchFilter;
import com.zalberio.aflibrary.genre.BookGenresFragment;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.models.Tag;
import com.zalberio.aflibrary.publisher.PublisherListFragment2;
import com.zalberio.aflibrary.search.SearchBookListFragment;
import com.zalberio.aflibrary.search.SearchSingleActivity;
import com.zalberio.aflibrary.session.LibrarySession;
import com.zalberio.aflibrary.tags.TagEditFragment;
import com.zalberio.aflibrary.tags.TagSelectFragment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

public class BooksTest extends BookAreaTest {

    /**
     * Holds the home activity from the most recent openHome, which every test sets again.
     */
    private MasterActivity home;

    /** Opens the book editor as the book search's add button does (request 94, "create book" title). */
    private CommonActivity openBookEditor(Book book, String... permissions) {
        home = openHome(permissions);
        // Waits until the session's user roles are loaded, so the editor is not launched before
        // the granted permissions are known.
        waitFor(() -> LibrarySession.Companion.getUserRoles() != null);
        Bundle args = new Bundle();
        // A new Book is passed when creating. When editing, a Book holding only its id is passed,
        // and the editor loads the rest itself.
        args.putSerializable(Book.class.getName(), book);
        CommonActivity.launcher.launch(home, BookEditFragment.class, args, 94, StringIds.createBookTitle, true);
        // The editor is started for a result, so it is taken with nextForResult and built with
        // open.
        return open(nextForResult(home));
    }

    /** Ticks the checkbox of the list's row at the position (as a tap on it does). */
    private static void tick(ListView list, int position) {
        // The row view is built fresh and never attached to the list. Only state that the
        // checkbox's click handler keeps outside this view can survive the click.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(ViewIds.checkBox).performClick();
    }

    /** Taps a row of the editor, picks the rows on the screen it opens, confirms with the menu item. */
    private static CommonActivity pick(CommonActivity editor, int rowId, int listId, int count, int menuId, int... rows) {
        // Passing no row positions confirms the picker with nothing ticked. The picker is returned
        // so callers can check its fragment type.
        editor.findViewById(rowId).performClick();
        ShadowActivity.IntentForResult started = nextForResult(editor);
        CommonActivity picker = open(started);
        ListView list = picker.findViewById(listId);
        // The adapter may still be null while the screen is loading, so it is checked before the
        // count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        for (int r : rows) tick(list, r);
        shadowOf(picker).clickMenuItem(menuId);
        returnResult(editor, started, picker);
        return picker;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Seeds two of each in a fixed order, so position 0 and position 1 in a picker are the first
     * and second names inserted.
     */
    private void seedAuthorsPublishersAndGenres() {
        server.insert("authors", attrs("name", "Humayun Ahmed"));
        server.insert("authors", attrs("name", "Zafar Iqbal"));
        server.insert("publishers", attrs("name", "Prothoma"));
        server.insert("publishers", attrs("name", "Anyaprokash"));
        server.insert("genres", attrs("name", "Novel"));
        server.insert("genres", attrs("name", "Sci-fi"));
    }

    @Test
    public void aNamesakeAuthorUntickedWhenThePickerIsOpenedAgainIsDropped() {
        // Two authors share a name. Both are ticked at first, so reopening the picker shows both
        // ticked and tapping row 0 unticks one of them. Exactly one name must remain afterwards,
        // so the selection has to tell namesakes apart instead of matching them by name.
        server.insert("authors", attrs("name", "Humayun Ahmed"));
        server.insert("authors", attrs("name", "Humayun Ahmed"));
        CommonActivity editor = openBookEditor(new Book(), "book_create");
        pick(editor, R.id.authorsLayout, R.id.authorList, 2, R.id.selectAuthors, 0, 1);
        assertEquals("Humayun Ahmed, Humayun Ahmed", text(editor, R.id.authorsTextView));

        pick(editor, R.id.authorsLayout, R.id.authorList, 2, R.id.selectAuthors, 0);
        assertEquals("Humayun Ahmed", text(editor, R.id.authorsTextView));
    }

    @Test
    public void aNewBookGetsItsPeopleTagsGenresAndPublisherPickedAndIsSaved() {
        seedAuthorsPublishersAndGenres();
        server.insert("tags", attrs("name", "Fiction"));
        server.insert("tags", attrs("name", "Science"));
        CommonActivity editor = openBookEditor(new Book(), "book_create");
        assertTrue(fragment(editor) instanceof BookEditFragment);

        // Saving before any title is typed shows the required-field error and leaves the editor
        // open.
        shadowOf(editor).clickMenuItem(R.id.actionSave);
        EditText title = editor.findViewById(R.id.titleEditText);
        waitFor(() -> title.getError() != null);
        assertEquals("The title field is required.", title.getError().toString());

        CommonActivity authors = pick(editor, R.id.authorsLayout, R.id.authorList, 2, R.id.selectAuthors, 0, 1);
        assertTrue(fragment(authors) instanceof AuthorListFragment);
        assertEquals("Humayun Ahmed, Zafar Iqbal", text(editor, R.id.authorsTextView));
        // Translators are picked from the same author list screen. Ticking row 1 picks only the
        // second author.
        pick(editor, R.id.translatorsLayout, R.id.authorList, 2, R.id.selectAuthors, 1);
        assertEquals("Zafar Iqbal", text(editor, R.id.translatorsTextView));
        // a tick made before a search stays after it
        editor.findViewById(R.id.tagsLayout).performClick();
        ShadowActivity.IntentForResult toTags = nextForResult(editor);
        CommonActivity tags = open(toTags);
        assertTrue(fragment(tags) instanceof TagSelectFragment);
        ListView tagList = tags.findViewById(R.id.tag_list);
        waitFor(() -> tagList.getAdapter().getCount() == 2);
        // Row 0 is ticked first. The search then narrows the list so that row 0 becomes "Science",
        // which is ticked as well. Both tags must end up selected.
        tick(tagList, 0);
        ((TextView) tags.findViewById(R.id.tag_text)).setText("Sci");
        waitFor(() -> "Science".equals(((Tag) tagList.getAdapter().getItem(0)).getName()));
        tick(tagList, 0);
        shadowOf(tags).clickMenuItem(R.id.action_save);
        returnResult(editor, toTags, tags);
        // The check is startsWith, since the shown text may go on after the picked names.
        assertTrue(text(editor, R.id.tagsTextView).startsWith("Fiction, Science"));
        CommonActivity genres = pick(editor, R.id.genresLayout, R.id.genreList, 2, R.id.actionDone, 0, 1);
        assertTrue(fragment(genres) instanceof BookGenresFragment);
        assertTrue(text(editor, R.id.genresTextView).startsWith("Novel, Sci-fi"));
        // The publisher picker takes one row, and position 1 is the second publisher seeded.
        CommonActivity publishers = pick(editor, R.id.publisherLayout, ResourceIds.publisherList, 2, ResourceIds.actionDone, 1);
        assertTrue(fragment(publishers) instanceof PublisherListFragment2);
        assertEquals("Anyaprokash", text(editor, R.id.publisherTextView));

        title.setText("Deyal");
        ((EditText) editor.findViewById(R.id.totalPagesEditText)).setText("200");
        ((EditText) editor.findViewById(R.id.priceEditText)).setText("350");
        ((Spinner) editor.findViewById(R.id.priceCurrencySpinner)).setSelection(1);
        shadowOf(editor).clickMenuItem(R.id.actionSave);
        waitFor(editor::isFinishing);

        // Server row 0 is the only book, stored with its picked lists sized 2, 1, 2 and 2 and with
        // the ticked publisher.
        Map<String, Object> saved = server.rows("books").get(0);
        assertEquals("Deyal", saved.get("title"));
        assertEquals(200, ((Number) saved.get("total_pages")).intValue());
        assertEquals("USD", saved.get("price_currency"));
        assertEquals(2, ((List<?>) saved.get("authors")).size());
        assertEquals(1, ((List<?>) saved.get("translators")).size());
        assertEquals(2, ((List<?>) saved.get("tags")).size());
        assertEquals(2, ((List<?>) saved.get("genres")).size());
        assertEquals("Anyaprokash", ((Map<?, ?>) saved.get("publisher")).get("name"));
        Book result = (Book) shadowOf(editor).getResultIntent().getSerializableExtra(Book.class.getName());
        // The result intent carries the saved book, including the id "1" the server gave it.
        assertEquals("1", result.getId());
    }

    @Test
    public void donePickingWithNoPublisherTickedKeepsTheBookWithoutOne() {
        seedAuthorsPublishersAndGenres();
        CommonActivity editor = openBookEditor(new Book(), "book_create");
        String before = text(editor, R.id.publisherTextView);
        // Confirming with nothing ticked must leave the publisher text just as it was before.
        pick(editor, R.id.publisherLayout, ResourceIds.publisherList, 2, ResourceIds.actionDone);
        assertEquals(before, text(editor, R.id.publisherTextView));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView.setImageURI decodes the cropped file with ImageDecoder
    public void aBookIsEditedAndItsCroppedCoverIsUploadedAfterTheSave() throws Exception {
        // insert returns the new row's id, which is used for the Book below and for the cover
        // check.
        long id = server.insert("books", attrs("title", "Himu", "total_pages", 120, "price", 250.0, "price_currency", "INR"));
        Book book = new Book();
        book.setId(String.valueOf(id));
        CommonActivity editor = openBookEditor(book, "book_edit");
        EditText title = editor.findViewById(R.id.titleEditText);
        waitFor(() -> title.getText().toString().equals("Himu"));
        // The currency spinner starts on the stored currency.
        assertEquals("INR", ((Spinner) editor.findViewById(R.id.priceCurrencySpinner)).getSelectedItem());

        // Cover flow: the cover row opens the cover picker, its button starts the cropper, and the
        // cropper asks for an image with ACTION_GET_CONTENT. The test answers that request with a
        // PNG it writes itself. Results then travel back from the cropper to the picker, and from
        // the picker to the editor.
        editor.findViewById(R.id.coverLayout).performClick();
        ShadowActivity.IntentForResult toPicker = nextForResult(editor);
        CommonActivity picker = open(toPicker);
        assertTrue(fragment(picker) instanceof CoverPickerFragment);
        picker.findViewById(ResourceIds.changeCoverButton).performClick();
        ShadowActivity.IntentForResult toCropper = nextForResult(picker);
        // The cropper is not opened with open; it is built directly from the intent the picker
        // started.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper.intent).setup().get();
        ShadowActivity.IntentForResult toGallery = nextForResult(cropper);
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());
        File photo = new File(cropper.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A plain 600×900 bitmap is saved to the cropper's cache directory and returned as a
            // file URI, standing in for the gallery's answer.
            Bitmap image = Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888);
            image.eraseColor(0xFF2E7D32);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(cropper).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Cropping finishes asynchronously, so the test waits for the cropper to close before
        // passing its result back.
        waitFor(cropper::isFinishing);
        returnResult(picker, toCropper, cropper);
        ImageView preview = picker.findViewById(ResourceIds.coverImageView);
        assertNotNull(preview.getDrawable());
        shadowOf(picker).clickMenuItem(ResourceIds.actionDone);
        returnResult(editor, toPicker, picker);

        title.setText("Himu Rimande");
        shadowOf(editor).clickMenuItem(R.id.actionSave);
        waitFor(editor::isFinishing);
        assertEquals("Himu Rimande", server.rows("books").get(0).get("title"));
        // After the save, the server holds non-empty cover bytes for this book id, and the
        // returned cover URL points to /images/covers/ with that id.
        assertTrue(server.coverOf(id).length > 0);
        Book result = (Book) shadowOf(editor).getResultIntent().getSerializableExtra(Book.class.getName());
        assertTrue(result.getCover_url().contains("/images/covers/" + id));
    }

    @Test
    @Config(qualifiers = "h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the specification rows are laid out as on a device
    public void aBooksPageShowsHeaderRatingsSummaryAndSpecification() {
        home = openHome();
        // This book is parsed with Gson rather than read from the server. Its two translators are
        // needed to test the translator row, and its rating fields fill the header.
        Book book = new Gson().fromJson("{\"id\":\"7\",\"title\":\"Deyal\",\"summary\":\"<p>A novel of <b>1850s</b> Bengal.</p>\","
                + "\"price\":350.0,\"price_currency\":\"BDT\",\"total_pages\":200,\"isbn_no\":\"978-984\","
                + "\"authors\":[{\"id\":\"1\",\"name\":\"Humayun Ahmed\",\"dob\":\"1948\",\"dod\":\"2012\"}],"
                + "\"translators\":[{\"id\":\"2\",\"name\":\"Ann Lee\"},{\"id\":\"3\",\"name\":\"Bob Roy\"}],"
                + "\"publisher\":{\"id\":\"2\",\"name\":\"Anyaprokash\"},\"genres\":[{\"id\":\"1\",\"name\":\"Novel\"}],"
                + "\"avg_rating\":4.0,\"total_reviews\":3,\"total_5_stars\":1,\"total_4_stars\":1,\"total_3_stars\":1,"
                + "\"total_2_stars\":0,\"total_1_stars\":0}", Book.class);
        Bundle args = new Bundle();
        args.putSerializable(Book.class.getName(), book);
        // The page is launched with request code 0 and is not expected to return a result, so it
        // is taken with next.
        CommonActivity.launcher.launchFragment(home, BookDetailFragment.class, args, 0, true);
        CommonActivity page = next(home);
        assertEquals("Deyal", text(page, ResourceIds.titleTextView));
        assertEquals("Humayun Ahmed", text(page, ResourceIds.authorsTextView));
        assertEquals("4.0", text(page, ResourceIds.avgRatingTextView));
        assertEquals("3", text(page, ResourceIds.totalReviewsTextView));
        ViewPager pager = page.findViewById(R.id.bookPager);
        // The book pager has two tabs, and the summary's HTML is passed to the WebView with its
        // markup intact.
        assertEquals(2, pager.getAdapter().getCount());
        android.webkit.WebView summary = page.findViewById(R.id.bookSummeryWebView);
        assertTrue(shadowOf(summary).getLastLoadDataWithBaseURL().data.contains("<b>1850s</b>"));

        // The second tab holds the specification rows.
        pager.setCurrentItem(1, false);
        waitFor(() -> true);
        RecyclerView rows = page.findViewById(R.id.bookInfoRecyclerView);
        assertNotNull(rows);
        View authorRow = null;
        // Rows are found by the start of their label text, not by position. The row with one
        // author opens that author's page, while the row with two translators opens a list holding
        // both of them in JSON order.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(ViewIds.labelTextView);
            if (label != null && label.getText().toString().startsWith("Author")) authorRow = rows.getChildAt(i);
        }
        assertNotNull(authorRow);
        authorRow.performClick();
        assertTrue(fragment(next(page)) instanceof AuthorPagerFragment);
        View translatorsRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(ViewIds.labelTextView);
            if (label != null && label.getText().toString().startsWith("Translator")) translatorsRow = rows.getChildAt(i);
        }
        translatorsRow.performClick();
        CommonActivity people = next(page);
        ListView translators = people.findViewById(R.id.authorList);
        assertEquals(2, translators.getAdapter().getCount());
        assertEquals("Bob Roy", ((Author) translators.getAdapter().getItem(1)).getName());
    }

    @Test
    public void aFoundBooksRatingsComeFromItsReviewsOnTheListAndItsPageAndTheSummaryOpensThem() {
        // Two reviews belong to this book and one belongs to book 99. Counting only this book's
        // reviews gives an average of (5 + 3) / 2 = 4.0 from 2 reviews, which both the list row
        // and the page must show.
        long id = server.insert("books", attrs("title", "Deyal"));
        server.insert("reviews", attrs("book_id", String.valueOf(id), "UserName", "Ann Lee", "rating", 5, "comment", "Gripping."));
        server.insert("reviews", attrs("book_id", String.valueOf(id), "UserName", "Bob Roy", "rating", 3, "comment", "Long."));
        server.insert("reviews", attrs("book_id", "99", "UserName", "Other", "rating", 1, "comment", "Another book."));
        home = openHome();
        // Search is started through SearchSingleActivity, not the common launcher, so its intent
        // is taken with getNextStartedActivity and built directly.
        SearchSingleActivity.Companion.start(home, SearchBookListFragment.class);
        SearchSingleActivity search = Robolectric.buildActivity(SearchSingleActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.bookList);
        waitFor(() -> found.getAdapter().getCount() == 1);
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("4.0", ((TextView) row.findViewById(ResourceIds.ratingText)).getText().toString());
        found.performItemClick(row, 0, 0);
        CommonActivity page = next(search);
        assertEquals("4.0", text(page, ResourceIds.avgRatingTextView));
        assertEquals("2", text(page, ResourceIds.totalReviewsTextView));
        // each bar is its count's share of the largest count: one 5-star and one 3-star review, no 4-star
        assertEquals(100f, ((LinearLayout.LayoutParams) page.findViewById(ResourceIds.star5ActiveView).getLayoutParams()).weight, 0);
        assertEquals(0f, ((LinearLayout.LayoutParams) page.findViewById(ResourceIds.star4ActiveView).getLayoutParams()).weight, 0);

        // The rating summary is opened with the book taken from the search list. Tapping its
        // layout opens the review list, which must hold this book's two reviews.
        Book book = (Book) found.getAdapter().getItem(0);
        Bundle args = new Bundle();
        args.putSerializable(Book.class.getName(), book);
        CommonActivity.launcher.launchFragment(home, com.zalberio.aflibrary.book.review.RatingSummary1Fragment.class, args, 0, true);
        CommonActivity summary = next(home);
        summary.findViewById(ResourceIds.ratingSummaryLayout).performClick();
        CommonActivity reviews = next(summary);
        ListView list = reviews.findViewById(ResourceIds.reviewListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Ann Lee"));
    }

    @Test
    public void theSearchFilterReturnsThePickedAuthorsPublishersAndGenres() {
        seedAuthorsPublishersAndGenres();
        home = openHome();
        Bundle args = new Bundle();
        // The filter starts from an empty BookSearchFilter stored under "SEARCH_FILTER" and is
        // launched for a result with request code 92.
        args.putSerializable("SEARCH_FILTER", new BookSearchFilter());
        CommonActivity.launcher.launch(home, SearchFilterFragment.class, args, 92, 0, true);
        ShadowActivity.IntentForResult started = nextForResult(home);
        CommonActivity filter = open(started);

        ListView authors = filter.findViewById(R.id.authorList);
        waitFor(() -> authors.getAdapter().getCount() == 2);
        tick(authors, 1);
        // The publishers and genres buttons swap the filter screen's list in place. The test polls
        // until each new list view exists and has loaded both rows.
        filter.findViewById(ResourceIds.publishersButton).performClick();
        waitFor(() -> filter.findViewById(R.id.lst_publishers) != null);
        ListView publishers = filter.findViewById(R.id.lst_publishers);
        waitFor(() -> publishers.getAdapter().getCount() == 2);
        tick(publishers, 0);
        filter.findViewById(ResourceIds.genresButton).performClick();
        waitFor(() -> filter.findViewById(R.id.genreList) != null);
        ListView genres = filter.findViewById(R.id.genreList);
        waitFor(() -> genres.getAdapter().getCount() == 2);
        tick(genres, 0);
        tick(genres, 1);
        shadowOf(filter).clickMenuItem(ResourceIds.actionDone);

        waitFor(filter::isFinishing);
        // The result comes back under the same key and must hold exactly the ticked rows: author
        // 1, publisher 0 and both genres.
        BookSearchFilter picked = (BookSearchFilter) shadowOf(filter).getResultIntent().getSerializableExtra("SEARCH_FILTER");
        assertEquals("Zafar Iqbal", picked.getSelectedAuthors().get(0).getName());
        assertEquals("Prothoma", picked.getSelectedPublishers().get(0).getName());
        assertEquals(2, picked.getSelectedGenres().size());
        assertEquals(92, started.requestCode);
    }

    @Test
    public void aTagIsAddedFromTheTagPickerOnceItHasAName() {
        server.insert("tags", attrs("name", "Fiction"));
        CommonActivity editor = openBookEditor(new Book(), "book_create");
        editor.findViewById(R.id.tagsLayout).performClick();
        ShadowActivity.IntentForResult toTags = nextForResult(editor);
        CommonActivity tags = open(toTags);
        ListView list = tags.findViewById(R.id.tag_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        ((TextView) tags.findViewById(R.id.tag_text)).setText("Poetry");
        waitFor(() -> list.getAdapter().getCount() == 0);

        tags.findViewById(R.id.add_tag_button).performClick();
        ShadowActivity.IntentForResult toEdit = nextForResult(tags);
        CommonActivity edit = open(toEdit);
        assertTrue(fragment(edit) instanceof TagEditFragment);
        EditText name = edit.findViewById(R.id.name_input);
        assertEquals("Poetry", name.getText().toString());
        // Saving an empty name sets the required-field error and keeps the editor open.
        name.setText("");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(() -> name.getError() != null);
        assertEquals("The name field is required.", name.getError().toString());
        name.setText("Poetry");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        waitFor(edit::isFinishing);
        returnResult(tags, toEdit, edit);
        // Once the result is returned, the picker list shows the new tag, and the server stores it
        // as row 1 after the seeded tag.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Poetry", server.rows("tags").get(1).get("name"));
    }
}
