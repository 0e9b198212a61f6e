/*
 * Supplies the current device location and the listeners registered for near-filter changes.
 */
package com.zalberio.aflibrary.location;

import android.location.Location;

import java.util.ArrayList;

public interface NearFilterSource {
    Location getLocation();

    ArrayList<NearFilterListener> getFilterListeners();
}
