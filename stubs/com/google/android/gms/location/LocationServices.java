// Stand-in for Play services' LocationServices: hands on to the device's GPS provider.
package com.google.android.gms.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final LocationServices FusedLocationApi = new LocationServices();

    private static LocationManager manager(GoogleApiClient client) {
        return client.getContext().getSystemService(LocationManager.class);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        // Uses GPS alone and ignores priority; Play services fuses providers according to the
        // request.
        manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f, listener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        manager(client).removeUpdates(listener);
    }
}
