package com.zalberio.afcommonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.models.Locationable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {

    static class Place implements Locationable {
        public String title() { return "Central Library"; }
        public String subtitle() { return "1 Main Road"; }
        public String details() { return null; }
        public boolean isSection() { return false; }
        public String url() { return null; }
        public String toJson() { return null; }
        public LatLng getLatLng() { return new LatLng(23.7, 90.4); }
    }

    @Test
    public void hostsTheFragmentClassItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), MapFragment.class)
                .putExtra("place", new Place());
        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, intent)) {
            CommonActivity activity = controller.setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
            assertTrue(fragment instanceof MapFragment);
            RecyclerView rows = activity.findViewById(ViewIds.recyclerView);
            assertEquals(2, rows.getAdapter().getItemCount());
        }
    }
}
