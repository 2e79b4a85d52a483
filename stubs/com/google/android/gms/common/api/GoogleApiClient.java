// Stand-in for Play services' GoogleApiClient: connects, on the main thread, while GPS is on.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    Context context;
    ConnectionCallbacks callbacks;
    OnConnectionFailedListener failedListener;
    private boolean connected;

    public Context getContext() {
        return context;
    }

    public void connect() {
        context.getMainExecutor().execute(() -> {
            // Success depends only on the GPS provider being enabled; Play services does not
            // require GPS to connect.
            connected = context.getSystemService(LocationManager.class).isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (connected) {
                callbacks.onConnected(null);
            } else {
                failedListener.onConnectionFailed(new ConnectionResult(16, "GPS is off"));
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static class Builder extends GoogleApiClient {
        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        /**
         * Does nothing here; Play services ties connect and disconnect to the activity's
         * lifecycle.
         */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * Returns the builder itself, not a separate client.
         */
        public GoogleApiClient build() {
            return this;
        }
    }
}
