// Stand-in for Play services' LocationRequest.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;

    public void setInterval(long millis) {
        interval = millis;
    }

    /**
     * Ignored here; Play services honours it.
     */
    public void setFastestInterval(long millis) {
    }

    public void setPriority(int priority) {
    }
}
