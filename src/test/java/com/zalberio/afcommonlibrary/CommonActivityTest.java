/*
 * Checks that CommonActivity shows the fragment class named in its intent inside its fragment
 * container. Given MapFragment and a library with a name, an address and coordinates, the map
 * screen is hosted and its row list holds two rows.
 */
package com.zalberio.afcommonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.zalberio.aflibrary.models.Library;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    @Test
    public void hostsTheFragmentClassItIsGiven() {
        Library library = new Library();
        library.setName("Central Library");
        library.setAddress("1 Main Road");
        library.setLat(23.7);
        library.setLng(90.4);
        // The fragment class travels as a Class extra under the launcher's key, and the library
        // travels as a second extra keyed by its class name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), MapFragment.class)
                .putExtra(Library.class.getName(), library);
        // try-with-resources closes the controller once the checks end.
        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent)) {
            CommonActivity activity = controller.setup().get();
            // Runs pending main-looper work, such as the fragment transaction, before the fragment
            // is looked up.
            shadowOf(Looper.getMainLooper()).idle();

            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
            assertTrue(fragment instanceof MapFragment);
            RecyclerView rows = activity.findViewById(ViewIds.recyclerView);
            assertEquals(2, rows.getAdapter().getItemCount());
        }
    }
}
