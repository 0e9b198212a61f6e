/*
 * Robolectric tests drive the home screen's news feed and the screens it opens, against a fake
 * server that each test seeds with users, posts, comments, likes and libraries before the screen
 * is built. A test opens a screen, acts on a card found by adapter position, and reads the intent
 * that the click recorded. It then builds the target activity from that intent, because
 * Robolectric does not launch it by itself, and hands results back with receiveResult so the first
 * screen refreshes. Each click must be checked before the next one, since started consumes the
 * next recorded launch. Asynchronous loads are awaited with waitFor rather than asserted at once.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.library.LibraryDetailFragment;
import com.zalberio.aflibrary.library.LibraryListFragment;
import com.zalberio.aflibrary.newsfeed.comment.CommentListActivity;
import com.zalberio.aflibrary.newsfeed.like.CommentLikeListActivity;
import com.zalberio.aflibrary.newsfeed.like.PostLikeListActivity;
import com.zalberio.aflibrary.newsfeed.models.Post;
import com.zalberio.aflibrary.newsfeed.post.CreateOrEditPostActivity;
import com.zalberio.aflibrary.newsfeed.post.PostImagePreviewActivity;
import com.zalberio.aflibrary.profile.ProfileFragment;
import com.zalberio.aflibrary.profile.ProfilePostsFragment;
import com.zalberio.aflibrary.search.SearchSingleActivity;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The news feed on the home screen: posts, likes, comments, the post form and the suggested libraries. */
public class NewsFeedTest extends AppTest {

    /**
     * Builds MasterActivity from the intent returned by logIn(null); setup runs create, start and
     * resume in order.
     */
    private MasterActivity openHome() {
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup().get();
        // The condition already holds, so any effect comes only from what waitFor itself does
        // before it checks.
        waitFor(() -> true);
        return home;
    }

    /**
     * Waits for an exact item count, so a page that loads too many or too few keeps it waiting.
     * The null check comes first because the adapter is attached asynchronously.
     */
    private static RecyclerView feed(Activity home, int count) {
        RecyclerView posts = home.findViewById(R.id.postsRecyclerView);
        waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getItemCount() == count);
        return posts;
    }

    /** The card's view at the adapter position, laid out. */
    private static View card(RecyclerView list, int position) {
        // Scrolling first gives the position a bound holder; findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        list.scrollToPosition(position);
        // A one-element array lets the lambda store the holder it finds, since a lambda can only
        // capture effectively final locals.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> (holder[0] = list.findViewHolderForAdapterPosition(position)) != null);
        return holder[0].itemView;
    }

    private static String text(View card, int id) {
        // Assumes the id names a TextView inside the card: a missing id throws
        // NullPointerException and another view type throws ClassCastException.
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Robolectric's getNextStartedActivity takes the next recorded launch off the queue, so
        // calling started twice after one click looks at two different launches. When nothing was
        // started, the next line fails with a NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The items of the popup menu just shown (AppCompat's PopupMenu shows a list in a PopupWindow). */
    private static ListView popupList() {
        // ShadowApplication keeps the most recently shown PopupWindow, so this must run right
        // after the click that opened the menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The list can sit below wrapper layouts in the popup's content view, so it is searched
        // for rather than cast.
        return findList(popup.getContentView());
    }

    /**
     * Depth-first, pre-order search that returns the first ListView it meets, or null when the
     * tree holds none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickPopupItem(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares each item's String.valueOf form with the title, so the menu item's toString
            // must be its visible title.
            if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                // Clicks with no view, passing the position as both position and id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // An absent title fails the test here, instead of silently clicking nothing.
        throw new AssertionError("no item " + title);
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 RGB image with every pixel black, encoded as PNG in memory, so the app's
        // image loader gets real decodable bytes.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private int count(String table) {
        // Counts the rows the fake server holds, which lets tests check that a click reached the
        // server and not just the view.
        return server.rows(table).size();
    }

    @Test
    public void homeShowsTheFeedUnderTheHeaderAndButtonsCarryAWord() {
        server.addPost(userId, "Book fair", "Opens on Friday.");
        server.addPost(userId, "Reading club", "Meets on Monday.");
        // The second post is added later and the assertion below expects it at position 0, so the
        // feed lists newest first.
        MasterActivity home = openHome();

        RecyclerView posts = feed(home, 2);
        // Screen ids come from the app's own R, while card and strip ids come from the library R
        // imported above.
        View header = home.findViewById(com.mirelio.alorferi.R.id.swipeRefreshLayout);
        View strip = (View) home.findViewById(R.id.searchLibrariesText).getParent();
        // getLocationOnScreen fills x at index 0 and y at index 1; only the y values are compared.
        int[] headerAt = new int[2], stripAt = new int[2], feedAt = new int[2];
        header.getLocationOnScreen(headerAt);
        strip.getLocationOnScreen(stripAt);
        posts.getLocationOnScreen(feedAt);
        assertTrue(posts.getHeight() > header.getHeight());
        // The header's bottom edge must equal the top of the search strip, and the strip's bottom
        // the feed's top, so the three sit stacked with no gap.
        assertEquals(headerAt[1] + header.getHeight(), stripAt[1]);
        assertEquals(stripAt[1] + strip.getHeight(), feedAt[1]);
        assertEquals("Reading club", text(card(posts, 0), R.id.titleTextView));
        ViewGroup feedButton = (ViewGroup) home.findViewById(com.mirelio.alorferi.R.id.newsFeedButton).getParent();
        // The label is the second child of the button's parent, next to the button itself.
        assertEquals("Feed", ((TextView) feedButton.getChildAt(1)).getText().toString());
        ViewGroup scanButton = (ViewGroup) home.findViewById(com.mirelio.alorferi.R.id.qrScannerButton).getParent();
        assertEquals("Scan", ((TextView) scanButton.getChildAt(1)).getText().toString());
    }

    @Test
    public void feedPagesOnScrollAndCardsShowAuthorTextImageTimeAndComments() throws Exception {
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        long first = server.addPost(bob, "First", "The oldest post.");
        server.setPostImage(first, png());
        server.addComment(first, userId, "Nice.");
        server.addComment(first, bob, "Thanks.");
        // Sixteen more posts make seventeen in all; First is the oldest, so it ends up last.
        for (int i = 2; i <= 17; i++) server.addPost(userId, "Post " + i, "Body " + i);
        MasterActivity home = openHome();

        // The first page holds 15 posts, so the two oldest are not loaded yet.
        RecyclerView posts = feed(home, 15);
        assertEquals("Post 17", text(card(posts, 0), R.id.titleTextView));
        // Scrolling to the last loaded position, 14, makes the feed ask for the next page, which
        // brings the count to 17 with First at position 16.
        posts.scrollToPosition(14);
        feed(home, 17);
        View card = card(posts, 16);
        assertEquals("First", text(card, R.id.titleTextView));
        assertEquals("The oldest post.", text(card, R.id.bodyTextView));
        assertEquals("Bob Roy", text(card, R.id.userNameTextView));
        assertTrue(text(card, R.id.agoTimeTextView).length() > 0);
        // The comment count fills in asynchronously after the card binds, so it is waited for.
        waitFor(() -> text(card, R.id.totalCommentsTextView).equals("2 comments"));
        ImageView image = card.findViewById(R.id.postImageView);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void likeAndUnlikeAPostAndSeeWhoLikedIt() {
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        long post = server.addPost(bob, "Book fair", "Opens on Friday.");
        // Bob's like is seeded before the screen opens, so the card starts at one like that is not
        // the user's.
        server.addLike("Post", post, bob);
        MasterActivity home = openHome();

        View card = card(feed(home, 1), 0);
        waitFor(() -> text(card, R.id.showTotalLikesInfoTextView).equals("1 likes"));
        card.findViewById(R.id.myLikeImageButton).performClick();
        // Liking adds a row and switches the label to name the user next to the one other liker.
        waitFor(() -> text(card, R.id.showTotalLikesInfoTextView).equals("You and 1 other"));
        assertEquals(2, count("likes"));
        // A second click removes the user's like row and brings back the plain count.
        card.findViewById(R.id.myLikeImageButton).performClick();
        waitFor(() -> text(card, R.id.showTotalLikesInfoTextView).equals("1 likes"));
        assertEquals(1, count("likes"));

        card.findViewById(R.id.showTotalLikesInfoTextView).performClick();
        Intent likesIntent = started(home, PostLikeListActivity.class);
        // The request code is read from the for-result record of the same launch that started
        // checked.
        assertEquals(814, shadowOf(home).getNextStartedActivityForResult().requestCode);
        // The likes list is built from the recorded intent and loads its names asynchronously.
        PostLikeListActivity likes = Robolectric.buildActivity(PostLikeListActivity.class, likesIntent).setup().get();
        ListView names = likes.findViewById(R.id.likesListView);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        assertEquals("Bob Roy", names.getAdapter().getItem(0));
    }

    @Test
    public void ownPostsCanBeEditedAndDeletedOthersNot() {
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        server.addPost(bob, "Bob's", "Not mine.");
        // Added after Bob's post, so it sits at position 0 and Bob's post at position 1.
        long mine = server.addPost(userId, "Mine", "Draft text.");
        MasterActivity home = openHome();
        RecyclerView posts = feed(home, 2);

        card(posts, 1).findViewById(R.id.textViewOptions).performClick();
        // Another user's post shows a menu with no entries.
        assertEquals(0, popupList().getAdapter().getCount());

        card(posts, 0).findViewById(R.id.textViewOptions).performClick();
        clickPopupItem(popupList(), "Edit");
        Intent editIntent = started(home, CreateOrEditPostActivity.class);
        // The post travels as a serializable extra under its class name, with the numeric id held
        // as a string.
        assertEquals(String.valueOf(mine), ((Post) editIntent.getSerializableExtra(Post.class.getName())).getId());
        CreateOrEditPostActivity edit = Robolectric.buildActivity(CreateOrEditPostActivity.class, editIntent).setup().get();
        EditText body = edit.findViewById(R.id.bodyEditText);
        assertEquals("Draft text.", body.getText().toString());
        body.setText("Final text.");
        edit.findViewById(R.id.saveButton).performClick();
        // Saving finishes the form only after the server accepted the change.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("Final text.", server.postRows().get(0).get("body"));
        // Hands the form's result back to home, which then refreshes the edited card.
        shadowOf(home).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor(() -> text(card(posts, 0), R.id.bodyTextView).equals("Final text."));

        card(posts, 0).findViewById(R.id.textViewOptions).performClick();
        clickPopupItem(popupList(), "Delete");
        // Deleting removes the card from the adapter and the row from the server; only Bob's post
        // remains.
        waitFor(() -> posts.getAdapter().getItemCount() == 1);
        assertEquals(1, server.postRows().size());
        assertEquals("Bob's", server.postRows().get(0).get("title"));
    }

    @Test
    public void startADiscussionWithTextAndImageAnEmptyOneIsRefused() throws Exception {
        MasterActivity home = openHome();
        User me = UserPrefs.Companion.get(home).getUser();
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable(User.class.getName(), me);
        // Opens the user's own timeline, ProfilePostsFragment inside CommonActivity, with the
        // current user passed as a serializable extra.
        Intent timelineIntent = CommonActivity.launcher.createIntent(home, ProfilePostsFragment.class, 0).putExtras(args);
        CommonActivity timeline = Robolectric.buildActivity(CommonActivity.class, timelineIntent).setup().get();
        waitFor(() -> true);

        timeline.findViewById(R.id.startDiscussionTextView).performClick();
        Intent formIntent = started(timeline, CreateOrEditPostActivity.class);
        CreateOrEditPostActivity form = Robolectric.buildActivity(CreateOrEditPostActivity.class, formIntent).setup().get();
        // Saving an empty form shows a toast and leaves the form open.
        form.findViewById(R.id.saveButton).performClick();
        assertEquals("Discussion should not be empty.", ShadowToast.getTextOfLatestToast());

        // A real file holds the PNG because the form reads the image through the Uri's path.
        File image = File.createTempFile("photo", ".png");
        java.nio.file.Files.write(image.toPath(), png());
        form.findViewById(R.id.pickImageButton).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A picker's content Uri with no media row: the form falls back to the Uri's path for the file.
        Uri picked = Uri.parse("content://com.example.gallery" + image.getAbsolutePath());
        // Registers the file's stream so the content resolver can open the picked Uri.
        shadowOf(form.getContentResolver()).registerInputStream(picked, new java.io.FileInputStream(image));
        // Stands in for the picker's answer, delivered to the form as a result.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ((EditText) form.findViewById(R.id.bodyEditText)).setText("Who is coming to the fair?");
        form.findViewById(R.id.saveButton).performClick();
        waitFor(form::isFinishing);

        Map<String, Object> post = server.postRows().get(0);
        assertEquals("Who is coming to the fair?", post.get("body"));
        // A non-null image_url shows that the picked image was uploaded along with the text.
        assertNotNull(post.get("image_url"));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Returning the form's result makes the timeline reload, which then shows the new post as
        // its only card.
        shadowOf(timeline).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        View card = card(feed(timeline, 1), 0);
        assertEquals("Who is coming to the fair?", text(card, R.id.bodyTextView));
    }

    @Test
    public void postImageOpensFullScreenAndZooms() throws Exception {
        long post = server.addPost(userId, "Poster", "See the poster.");
        server.setPostImage(post, png());
        MasterActivity home = openHome();
        View card = card(feed(home, 1), 0);
        ImageView image = card.findViewById(R.id.postImageView);
        waitFor(() -> image.getDrawable() != null);

        image.performClick();
        Intent previewIntent = started(home, PostImagePreviewActivity.class);
        PostImagePreviewActivity preview = Robolectric.buildActivity(PostImagePreviewActivity.class, previewIntent)
                .setup().get();
        ImageView zoomable = preview.findViewById(R.id.previewImageView);
        waitFor(() -> zoomable.getDrawable() != null);

        float[] values = new float[9];
        // The image matrix is 3 by 3; MSCALE_X is its horizontal scale, here the scale that fits
        // the image before any touch.
        zoomable.getImageMatrix().getValues(values);
        float fitted = values[Matrix.MSCALE_X];
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The first pointer keeps the default id 0 and the second gets id 1, so the two fingers
        // stay distinct across events.
        ids[1].id = 1;
        zoomable.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // POINTER_DOWN carries the index of the new pointer, 1, shifted into the action's
        // pointer-index bits.
        zoomable.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 100));
        // The gap grows from 120 to 300 in steps of 20, ten moves that spread the fingers from 100
        // to 300 pixels apart, three times the starting distance.
        for (int gap = 120; gap <= 300; gap += 20) zoomable.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, ids, gap));
        zoomable.getImageMatrix().getValues(values);
        // The spread must push the scale past one and a half times the fitted scale.
        assertTrue(values[Matrix.MSCALE_X] > 1.5f * fitted);
    }

    private static MotionEvent pinch(long t, int action, MotionEvent.PointerProperties[] ids, int gap) {
        // Both fingers share y 200; the first stays at x 100 and the second sits at 100 plus gap,
        // so only their distance changes.
        MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
        a.x = 100;
        a.y = 200;
        b.x = 100 + gap;
        b.y = 200;
        a.pressure = b.pressure = a.size = b.size = 1;
        // The event time is t plus gap, so each later move carries a later time. The arguments
        // after the coordinates are meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags.
        return MotionEvent.obtain(t, t + gap, action, 2, ids, new MotionEvent.PointerCoords[] {a, b}, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void commentsListWriteDeleteLikeAndOpenTheirAuthors() {
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        long post = server.addPost(userId, "Book fair", "Opens on Friday.");
        // Bob's comment is added first and is expected at row 0, so comments list oldest first,
        // unlike the feed.
        long bobs = server.addComment(post, bob, "I will come.");
        server.addComment(post, userId, "Great!");
        server.addLike("Comment", bobs, bob);
        MasterActivity home = openHome();
        View card = card(feed(home, 1), 0);
        waitFor(() -> text(card, R.id.totalCommentsTextView).equals("2 comments"));

        card.findViewById(R.id.commentsImageButton).performClick();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                started(home, CommentListActivity.class)).setup().get();
        RecyclerView list = comments.findViewById(R.id.commentsRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        View bobsRow = card(list, 0);
        assertEquals("I will come.", text(bobsRow, R.id.bodyTextView));
        waitFor(() -> text(bobsRow, R.id.showTotalLikesInfoTextView).equals("1 likes"));

        // Sending with an empty input must add nothing; the count of 3 below proves only the typed
        // comment was stored.
        comments.findViewById(R.id.sendButton).performClick();
        EditText input = comments.findViewById(R.id.commentEditText);
        input.setText("See you there.");
        comments.findViewById(R.id.sendButton).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(3, count("comments"));

        // Comments are liked through a text view, not an image button, with the same labels and
        // like rows as posts.
        bobsRow.findViewById(R.id.myLikeTextView).performClick();
        waitFor(() -> text(bobsRow, R.id.showTotalLikesInfoTextView).equals("You and 1 other"));
        assertEquals(2, count("likes"));
        bobsRow.findViewById(R.id.myLikeTextView).performClick();
        waitFor(() -> text(bobsRow, R.id.showTotalLikesInfoTextView).equals("1 likes"));
        bobsRow.findViewById(R.id.showTotalLikesInfoTextView).performClick();
        // Opened from the comments screen, so the launch is read from that activity and not from
        // home.
        CommentLikeListActivity likes = Robolectric.buildActivity(CommentLikeListActivity.class,
                started(comments, CommentLikeListActivity.class)).setup().get();
        ListView names = likes.findViewById(R.id.likesListView);
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        assertEquals("Bob Roy", names.getAdapter().getItem(0));

        bobsRow.findViewById(R.id.userNameTextView).performClick();
        Intent profile = started(comments, CommonActivity.class);
        // The profile screen opens as ProfileFragment inside CommonActivity, with the fragment
        // class and the author's User passed as extras.
        assertEquals(ProfileFragment.class, profile.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        assertEquals(String.valueOf(bob), ((User) profile.getSerializableExtra(User.class.getName())).getId());

        card(list, 0).findViewById(R.id.textViewOptions).performClick();
        // Row 0 is Bob's comment, whose menu is empty; row 1 is the user's own comment, which can
        // be deleted.
        assertEquals(0, popupList().getAdapter().getCount());
        card(list, 1).findViewById(R.id.textViewOptions).performClick();
        clickPopupItem(popupList(), "Delete");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, count("comments"));
    }

    @Test
    public void aCommentWithoutCreationTimeIsListed() {
        long post = server.addPost(userId, "Book fair", "Opens on Friday.");
        long comment = server.addComment(post, userId, "No time.");
        Map<String, Object> noTime = new java.util.HashMap<>();
        // Puts a null into created_at on the comment row, which Map.of cannot hold, so a HashMap
        // is used.
        noTime.put("created_at", null);
        server.updateRow("comments", comment, noTime);
        MasterActivity home = openHome();
        View card = card(feed(home, 1), 0);
        waitFor(() -> text(card, R.id.totalCommentsTextView).equals("1 comments"));

        card.findViewById(R.id.commentsImageButton).performClick();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class,
                started(home, CommentListActivity.class)).setup().get();
        RecyclerView list = comments.findViewById(R.id.commentsRecyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = card(list, 0);
        assertEquals("No time.", text(row, R.id.bodyTextView));
        // A comment with no creation time still shows, with an empty ago text.
        assertEquals("", text(row, R.id.agoTimeTextView));
    }

    @Test
    public void leavingTheCommentsWhileTheyRefreshIsSafe() throws Exception {
        long post = server.addPost(userId, "Book fair", "Opens on Friday.");
        server.addComment(post, userId, "Great!");
        MasterActivity home = openHome();
        View card = card(feed(home, 1), 0);
        card.findViewById(R.id.commentsImageButton).performClick();
        org.robolectric.android.controller.ActivityController<CommentListActivity> comments =
                Robolectric.buildActivity(CommentListActivity.class, started(home, CommentListActivity.class)).setup();
        Fragment list = comments.get().getSupportFragmentManager().findFragmentById(R.id.commentListContainer);
        // onRefreshComments is private, so it is reached by reflection on the fragment found in
        // commentListContainer.
        java.lang.reflect.Method refresh = list.getClass().getDeclaredMethod("onRefreshComments");
        refresh.setAccessible(true);
        refresh.invoke(list);
        // The activity is destroyed while the refresh request is still in flight.
        comments.pause().stop().destroy();
        // The answer arrives after the screen has gone.
        int[] rounds = {0};
        // The pre-increment makes the condition true on the twenty-first check, giving the late
        // answer twenty rounds to arrive; the test passes when none of them throws.
        waitFor(() -> ++rounds[0] > 20);
    }

    @Test
    public void postAuthorOpensTheirProfile() {
        long bob = server.addUser("01711000002", "pw", "Bob", "Roy");
        server.addPost(bob, "Book fair", "Opens on Friday.");
        MasterActivity home = openHome();

        // Tapping the author's photo opens their profile the same way tapping the name does on a
        // comment.
        card(feed(home, 1), 0).findViewById(R.id.userPhotoImageView).performClick();
        Intent profile = started(home, CommonActivity.class);
        assertEquals(ProfileFragment.class, profile.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        assertEquals(String.valueOf(bob), ((User) profile.getSerializableExtra(User.class.getName())).getId());
    }

    @Test
    public void suggestedLibrariesShowAgainWhenALaterLocationHasSome() throws Exception {
        server.insert("libraries", Map.of("name", "Near Library", "lat", 23.79, "lng", 90.40));
        MasterActivity home = openHome();
        // The private callback is read by reflection so the test can feed locations straight to
        // it.
        Field homeCallback = MasterActivity.class.getDeclaredField("mLocationCallback");
        homeCallback.setAccessible(true);
        RecyclerView strip = home.findViewById(R.id.libraryList);

        Location nowhere = new Location("gps");
        nowhere.setLatitude(0);
        // A location at 0,0 finds no library near it, and the strip is hidden.
        nowhere.setLongitude(0);
        ((LocationCallback) homeCallback.get(home)).onLocationResult(LocationResult.create(List.of(nowhere)));
        waitFor(() -> !strip.isShown());

        Location here = new Location("gps");
        here.setLatitude(23.78);
        here.setLongitude(90.40);
        ((LocationCallback) homeCallback.get(home)).onLocationResult(LocationResult.create(List.of(here)));
        // A later location near the library fills the strip with one item, and it shows again.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1);
        assertTrue(strip.isShown());
    }

    @Test
    public void suggestedLibrariesInTheFeedFollowTheDevicesLocation() throws Exception {
        server.insert("libraries", Map.of("name", "Far Library", "lat", 22.35, "lng", 91.78));
        server.insert("libraries", Map.of("name", "Second Library", "lat", 23.80, "lng", 90.42));
        // Three libraries around two places; the location below lies 0.01 degrees of latitude
        // south of Near Library.
        server.insert("libraries", Map.of("name", "Near Library", "lat", 23.79, "lng", 90.40));
        MasterActivity home = openHome();

        Location here = new Location("gps");
        here.setLatitude(23.78);
        here.setLongitude(90.40);
        Field homeCallback = MasterActivity.class.getDeclaredField("mLocationCallback");
        homeCallback.setAccessible(true);
        ((LocationCallback) homeCallback.get(home)).onLocationResult(LocationResult.create(List.of(here)));
        RecyclerView strip = home.findViewById(R.id.libraryList);
        // Only two libraries come back, so Far Library is left out.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);
        View nearest = card(strip, 0);
        assertEquals("Near Library", text(nearest, R.id.libraryNameTextView));
        // 0.01 degrees of latitude is about 1.1 km, which the card shows to one decimal; the
        // nearest library comes first.
        assertEquals("1.1 km", text(nearest, R.id.libraryDistanceTextView));
        assertEquals("Second Library", text(card(strip, 1), R.id.libraryNameTextView));

        nearest.performClick();
        // Tapping a library opens LibraryDetailFragment inside CommonActivity.
        assertEquals(LibraryDetailFragment.class, started(home, CommonActivity.class)
                .getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        home.findViewById(R.id.searchLibrariesText).performClick();
        started(home, SearchSingleActivity.class);

        // The libraries screen shows the strip too, fed by its own location updates.
        CommonActivity libraries = Robolectric.buildActivity(CommonActivity.class,
                CommonActivity.launcher.createIntent(home, LibraryListFragment.class, 0)).setup().get();
        waitFor(() -> true);
        // The libraries screen holds LibraryListFragment among its fragments; it is picked out by
        // type.
        Fragment list = libraries.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LibraryListFragment).findFirst().get();
        // This fragment has its own private callback, so the strip here is fed separately from
        // home's.
        Field callback = LibraryListFragment.class.getDeclaredField("locationCallback");
        callback.setAccessible(true);
        ((LocationCallback) callback.get(list)).onLocationResult(LocationResult.create(List.of(here)));
        RecyclerView listStrip = libraries.findViewById(R.id.libraryList);
        waitFor(() -> listStrip.getAdapter() != null && listStrip.getAdapter().getItemCount() == 2);
    }
}
