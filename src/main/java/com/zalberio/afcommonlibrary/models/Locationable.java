/*
 * Extends the list-entry contract with a map position given as a LatLng.
 */
package com.zalberio.afcommonlibrary.models;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public interface Locationable extends Itemable, Serializable {
    LatLng getLatLng();
}
