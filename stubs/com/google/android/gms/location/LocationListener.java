// Stand-in for Play services' LocationListener.
package com.google.android.gms.location;

public interface LocationListener extends android.location.LocationListener {
}
