/*
 * Robolectric tests cover the app's push service, update dialog, deep-link handler, app version
 * screen and phone-call screen. Each test checks what that part leaves behind: notifications,
 * broadcasts, queued work, started intents, toasts or fragments. Seed data and the logged-in
 * intent come from the shared server and logIn of AppTest, and conditions that take time are
 * handed to waitFor. The started helpers read the application-wide queue of started activities, so
 * they see intents started by any activity, but every intent they read is also removed from that
 * queue.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerInitializer;
import com.google.firebase.messaging.RemoteMessage;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.deeplink.DeepLinkHandlerActivity;
import com.zalberio.aflibrary.library.LibraryDetailFragment;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.about.AppVersionFragment;
import com.zalberio.aflibrary.services.MyBroadcastReceiver;
import com.zalberio.aflibrary.services.MyFirebaseMessagingService;
import com.zalberio.aflibrary.services.MyWorker;
import com.zalberio.aflibrary.update.UpdateDialogFragment;
import com.zalberio.aflibrary.views.helpers.PhoneCallFragment;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Push messages, the update dialog, deep links, the app version and phone-call screens. */
public class CoreJobsTest extends AppTest {

    /**
     * All shadow queues read here, for started activities, broadcasts and notifications, belong to
     * this one application object.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the next started activity that matches (skipping others). */
    private static Intent started(java.util.function.Predicate<Intent> match) {
        // A one-slot array lets the lambda hand the match back, since a lambda cannot assign a
        // local of the enclosing method.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each call removes the intent it returns, so an intent that fails the predicate is
            // dropped for good and a later search cannot find it. Returning false on an empty
            // queue lets waitFor check again later.
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (match.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static Intent started(Class<?> activity) {
        // Implicit intents have no component, so they never match here and are consumed.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName()));
    }

    /**
     * The Bundle takes the form the messaging service receives: gcm.n.title and gcm.n.body give
     * the notification part, from gives the topic, and library_id rides along as a data field.
     */
    private static RemoteMessage push(String title, String body) {
        Bundle b = new Bundle();
        b.putString("from", "/topics/library-news");
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        b.putString("library_id", "7");
        return new RemoteMessage(b);
    }

    @Test
    public void aPushIsShownRebroadcastAndQueuesTheWorkerAndItsTapOpensHome() throws Exception {
        // WorkManager must be initialised before the service enqueues work, and registering its
        // initializer provider under this authority does that.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "com.mirelio.alorferi.workmanager-init");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(push("Book fair", "Opens on Friday."));
        service.onMessageReceived(push("Reading club", "Meets at six."));

        List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        // Two messages leave a single notification showing the later title, so the second post
        // replaced the first.
        assertEquals(1, shown.size());
        assertEquals("Reading club", shadowOf(shown.get(0)).getContentTitle().toString());
        // contentIntent is a PendingIntent, and its shadow returns the wrapped Intent, whose
        // component is what a tap opens.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MasterActivity.class.getName(), tap.getComponent().getClassName());

        // Each message gives one broadcast with the action Alorferi, in arrival order, carrying
        // its body and from as extras.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "Alorferi".equals(i.getAction())).collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals("Opens on Friday.", sent.get(0).getStringExtra("body"));
        assertEquals("/topics/library-news", sent.get(1).getStringExtra("from"));
        assertTrue(shadowOf(app()).getReceiversForIntent(sent.get(0)).stream()
                .anyMatch(r -> r instanceof MyBroadcastReceiver));

        // Each message queues one MyWorker tagged with the worker's class name, so two messages
        // give two entries. get throws checked exceptions that the lambda cannot throw, so they
        // are rethrown as AssertionError.
        waitFor(() -> {
            try {
                return WorkManager.getInstance(app()).getWorkInfosByTag(MyWorker.class.getName()).get().size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void updateOpensTheStorePageAndTheCheckRunsAgainOnResume() {
        // 2.0 with code 2 is newer than the installed 1.0 (1) that the version test checks, which
        // is what brings up the dialog.
        server.publishApp("com.mirelio.alorferi", "2.0", 2, false);
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup();
        MasterActivity home = controller.get();
        String tag = "Update Version Dialog Fragment";
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag(tag);

        dialog.getView().findViewById(R.id.updateButton).performClick();
        // The update button starts an implicit ACTION_VIEW on a market URI built from the package
        // name. Intents started earlier during setup are skipped and dropped.
        Intent store = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("market://details?id=com.mirelio.alorferi", store.getDataString());

        dialog.getView().findViewById(R.id.laterButton).performClick();
        // Waiting for the dialog to go before publishing 3.0 makes sure the next dialog found
        // under the tag is a new one.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) == null);
        server.publishApp("com.mirelio.alorferi", "3.0", 3, false);
        // Pausing and resuming must run the check again. The new dialog shows 3.0 (3), so the
        // version was fetched afresh rather than reused.
        controller.pause().resume();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null);
        TextView newVersion = home.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.newVersionText);
        assertEquals("New Version: 3.0 (3)", newVersion.getText().toString());
    }

    @Test
    public void theUpdateDialogKeptThroughARotationStillLetsMeChooseLater() {
        server.publishApp("com.mirelio.alorferi", "2.0", 2, false);
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup();
        String tag = "Update Version Dialog Fragment";
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        // recreate builds a new activity from saved state, as a rotation does, and controller.get
        // now returns that new instance.
        controller.recreate();

        // The list is copied because each Later click removes a fragment during the loop. Every
        // UpdateDialogFragment is clicked, and the wait below passes only if the restored dialog
        // still dismisses.
        for (Fragment f : new java.util.ArrayList<>(controller.get().getSupportFragmentManager().getFragments())) {
            if (f instanceof UpdateDialogFragment) f.requireView().findViewById(R.id.laterButton).performClick();
        }
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag(tag) == null);
    }

    @Test
    public void aLibraryLinkOpensThatLibraryAndAMissingOneShowsTheError() {
        // A second library is seeded so the handler has to resolve the id in the link path to
        // reach River Library.
        server.insert("libraries", Map.of("name", "Central Library"));
        long id = server.insert("libraries", Map.of("name", "River Library"));
        Uri link = Uri.parse("http://localhost:8090/libraries/" + id);
        // MasterActivity passes the DEEP_LINK extra on by starting DeepLinkHandlerActivity, and
        // that queued intent is built into a real handler below.
        Robolectric.buildActivity(MasterActivity.class, logIn(new Intent().putExtra("DEEP_LINK", link))).setup();

        DeepLinkHandlerActivity handler = Robolectric.buildActivity(DeepLinkHandlerActivity.class,
                started(DeepLinkHandlerActivity.class)).setup().get();
        // The handler opens CommonActivity with LibraryDetailFragment under the launcher key and
        // the fetched Library under its class name, then finishes.
        Intent library = started(CommonActivity.class);
        assertEquals(LibraryDetailFragment.class, library.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        assertEquals("River Library", ((Library) library.getSerializableExtra(Library.class.getName())).getName());
        assertTrue(handler.isFinishing());

        ShadowToast.reset();
        // Only two libraries are seeded, so id 99 is unknown. The handler shows a toast and stays
        // open.
        Intent missing = new Intent(app(), DeepLinkHandlerActivity.class)
                .putExtra("DEEP_LINK", Uri.parse("http://localhost:8090/libraries/99"));
        DeepLinkHandlerActivity stays = Robolectric.buildActivity(DeepLinkHandlerActivity.class, missing).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(stays.isFinishing());
    }

    @Test
    public void theAppVersionScreenShowsTheInstalledVersion() {
        Intent intent = new Intent(app(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), AppVersionFragment.class);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();

        // The installed build reports version 1.0 with code 1, and the note view is hidden.
        assertEquals("Version: 1.0 (1)", ((TextView) screen.findViewById(ResourceIds.appVersionText)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(ResourceIds.appVersionNote).getVisibility());
    }

    @Test
    public void phoneCallAsksForTheCallPermissionThenCalls() throws Exception {
        // Dexter keeps its pending request in a static; a new process starts without one.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent intent = new Intent(app(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), PhoneCallFragment.class)
                .putExtra("mobile", "01711000002");
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        assertEquals("01711000002", ((TextView) screen.findViewById(R.id.tvMobile)).getText().toString());

        // The call button goes through Dexter, which starts DexterActivity to ask for CALL_PHONE.
        screen.findViewById(R.id.floatingActionButtonCall).performClick();
        Intent ask = started(DexterActivity.class);
        assertNotNull(ask);
        // The permission is granted before DexterActivity is built, so Dexter reports a grant and
        // the fragment starts ACTION_CALL with a tel: URI of the number shown.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE);
        Robolectric.buildActivity(DexterActivity.class, ask).setup();

        Intent call = started(i -> Intent.ACTION_CALL.equals(i.getAction()));
        assertEquals("tel:01711000002", call.getDataString());
    }
}
