package com.zalberio.afcommonlibrary.geo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.zalberio.afcommonlibrary.ColorResIds;

/**
 * A wrapper class for LocationManager and listener that grabs the last
 * known location.
 */

public class LocationTracker extends Service implements LocationListener {

    /**
     * Held for the object's lifetime; the settings dialog and the settings launch both run on it.
     */
    private final Context context;

    // flag for GPS status
    boolean gpsEnabled = false;

    // flag for network status
    boolean networkEnabled = false;

    // flag for whether any location provider is enabled
    boolean canGetLocation = false;

    Location location = null; // location
    double latitude; // latitude
    double longitude; // longitude

    /**
     * The lookup runs once, here; after that the fields change only when getLocation() is called
     * again.
     */
    public LocationTracker(Context context) {
        this.context = context;
        getLocation();
    }

    /**
     * True once either provider reported enabled; it is never reset, even if a later call finds
     * both disabled.
     */
    public boolean getCanGetLocation() {
        return this.canGetLocation;
    }

    // The minimum distance to change Updates in meters
    private static long minDistance = 1;

    // The minimum time between updates in milliseconds
    private static long minTime = 10000;

    // Declaring a Location Manager
    protected LocationManager locationManager;

    /**
     * Network is tried first, and GPS only when network gave no last known fix. Returns null when
     * nothing is cached or both providers are off. Any exception is printed and swallowed, so a
     * missing permission also ends in null.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off it returns before registering any listener, and
            // canGetLocation keeps its earlier value.
            if (!gpsEnabled && !networkEnabled)
                return location;
            else
                this.canGetLocation = true;
            // First get location from Network Provider
            if (networkEnabled) {
                // Registers this object for updates every 10000 ms or 1 m; they are removed again
                // before this method returns. onLocationChanged is empty, so the updates never
                // change the stored fields.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);
                Log.d("Network", "Network Enabled");
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                    }
                }
            }

            // If GPS enabled, get latitude/longitude using GPS Services
            if (gpsEnabled) {
                // GPS is queried only when the network step left location null.
                if (location == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
                    Log.d("GPS", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The fields keep whatever was set before the failure.
            e.printStackTrace();
        } finally {
            if (locationManager != null)
                locationManager.removeUpdates(this);
        }

        // latitude and longitude keep their previous values when the returned location is null.
        return location;
    }

    /**
     * Function to show settings alert dialog. Pressing the Yes button
     * launches the location settings.
     */
    public void showSettingsAlert() {
        // The builder needs the context given to the constructor; a "Yes" press starts the
        // settings screen from that same context.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Setting Dialog Title
        builder.setTitle("GPS is settings");

        // Setting Dialog Message
        builder.setMessage("GPS is not enabled. Do you want to go to settings menu to enable GPS?");

        // On pressing Yes button
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        });

        // On pressing No button
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = builder.create();

        // The button backgrounds are set here, once the dialog is shown, because getButton returns
        // null before that.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE)
                        .setBackgroundResource(ColorResIds.dialogPositiveButton);
                ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setBackgroundResource(ColorResIds.dialogNegativeButton);
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
