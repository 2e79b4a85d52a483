/*
 * Screen that turns the device's location into two numbers from 0 to 151 and shows a matching
 * fused sprite. onStart connects the Google API client, onConnected starts high-accuracy location
 * updates, and onStop removes them and disconnects. Each fix passes through getPokeNumber, which
 * stores the two numbers in FusionValueOne and FusionValueTwo; getSprite then loads the image for
 * them into the image view. saveImage writes whatever that view shows as a PNG into a public
 * Pictures subfolder, named after the same two numbers, and has the media scanner index it.
 */
package raymond.vandervelden.pokefusiongo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class Fusion extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private final static String LOG_TAG = "FUSION";
    /**
     * Request code sent with the storage permission request.
     */
    private static final int SAVE_FILE_PERM_REQ = 2;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    /**
     * Text holding the last three digits of the formatted latitude; only getPokeNumber uses it.
     */
    private String RoundValueOne;
    private String RoundValueTwo;
    /**
     * Shared by getSprite (image URL) and saveImage (file name); both stay 0 until the first
     * location fix arrives.
     */
    private int FusionValueOne;
    private int FusionValueTwo;
    private Bitmap bm;
    /**
     * Static folder under the public Pictures directory; saveImage creates it on demand.
     */
    final static File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "pokefusiongo");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FUSION", "ey");

        // Any exception from the permission check or request is ignored, so the layout still
        // loads.
        try {
            if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, SAVE_FILE_PERM_REQ);
            }
        } catch (Exception e) {
        }

        setContentView(R.layout.activity_fusion);

        createLocationRequest();

        // The client is built only once; this activity acts as both its connection callback and
        // its failure listener.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .enableAutoManage(this, this)
                    .build();
            Log.d("FUSION", "bouw");
        }


    }

    protected void createLocationRequest() {
        // Asks for a fix about every 2.5 s, never more often than every 1 s, at high accuracy.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(2500);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    protected void onStart() {
        if (mGoogleApiClient != null) {
            // Connecting leads to onConnected, which is where location updates actually start.
            mGoogleApiClient.connect();
            Log.d("FUSION", "started");
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        Log.d("FUSION", "loc" + mLastLocation);
        // Updates are removed only while connected, because they were registered only after
        // onConnected.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }

        mGoogleApiClient.disconnect();

        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d("FUSION", "location: " + location.getLatitude() + " " + location.getLongitude());
        // Each fix recomputes both numbers and then starts a new image load for them.
        getPokeNumber(location);
        getSprite();
    }

    // Takes the last three digits of each coordinate and halves them until they fit within 151.
    public void getPokeNumber(Location location) {
        // Locale.ENGLISH keeps the decimal point a dot, and at least five decimals are printed, so
        // the last three characters are always digits, even for negative coordinates.
        if (Settings.highAccuracy(this)) {
            RoundValueOne = String.format(Locale.ENGLISH, "%.6f", location.getLatitude());
            RoundValueTwo = String.format(Locale.ENGLISH, "%.6f", location.getLongitude());
            Log.d("FUSION", "High acc is on");
        } else {
            RoundValueOne = String.format(Locale.ENGLISH, "%.5f", location.getLatitude());
            RoundValueTwo = String.format(Locale.ENGLISH, "%.5f", location.getLongitude());
            Log.d("FUSION", "High acc is off");
        }
        RoundValueOne = RoundValueOne.substring(RoundValueOne.length() - 3);
        // Leading zeros are dropped by parsing, e.g. "007" becomes 7 and "000" becomes 0.
        FusionValueOne = Integer.parseInt(RoundValueOne);
        RoundValueTwo = RoundValueTwo.substring(RoundValueTwo.length() - 3);
        FusionValueTwo = Integer.parseInt(RoundValueTwo);
        Log.d("FUSION", "Rounddown: " + RoundValueOne + " " + RoundValueTwo);

        // Example: latitude 52.123456 with high accuracy gives "456", then 456 → 228 → 114; values
        // already at most 151 are left unchanged.
        while (FusionValueOne > 151) {
            FusionValueOne = FusionValueOne / 2;
        }
        while (FusionValueTwo > 151) {
            FusionValueTwo = FusionValueTwo / 2;
        }

        Log.d("FUSION", "pokemon: " + FusionValueOne + " " + FusionValueTwo);
    }

    public void getSprite() {
        // Starts a separate background load into the image view for every fix, using the current
        // field values.
        ImageView pokeview = findViewById(R.id.imageView);

        ImageLoadTask task = new ImageLoadTask("http://images.fusionsprites.example/pokemon/fused/" + FusionValueOne + "/" + FusionValueOne + "." + FusionValueTwo + ".png", pokeview);
        task.execute();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates start only if fine or coarse location permission has been granted; otherwise
        // nothing is requested.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("FUSION", "no perm");
        } else {
            Log.d("FUSION", "onconnected");

            // The last known location is only logged, not turned into numbers; the first sprite
            // waits for onLocationChanged.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                Log.d("FUSION", "LOCATION known" + mLastLocation);

            } else {
                Log.d("FUSION", "LOCATION NOT KNOWN");
            }
            startLocationUpdates();


            Log.d("FUSION", "connected log");
        }
    }

    protected void startLocationUpdates() {
        // Checked again because requesting updates needs a granted location permission at runtime.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("FUSION", "no perm");
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            Log.d("FUSION", "loc updates");
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("FUSION", "onConnectionFailed:" + connectionResult.getErrorCode() + "," + connectionResult.getErrorMessage());

    }

    public void saveImage(View view) {
        // Captures the rendered image view through its drawing cache rather than downloading the
        // sprite again.
        ImageView pokeview = findViewById(R.id.imageView);
        pokeview.setDrawingCacheEnabled(true);
        pokeview.buildDrawingCache();

        if (bm != null) {
            bm = null;
        }

        bm = pokeview.getDrawingCache();

        try {
            myDir.mkdirs();

            // Saving the same number pair again overwrites the earlier file.
            File image = new File(myDir, FusionValueOne + "_" + FusionValueTwo + ".png");
            try (FileOutputStream outStream = new FileOutputStream(image)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            }

            pokeview.setDrawingCacheEnabled(false);
            // Indexing the file lets gallery apps list it; the callback only logs.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{image.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.d("FUSION", "scancompleted");
                }
            });
            Toast.makeText(this, "file saved?", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            // Any failure, including a missing capture or an unwritable folder, ends in this toast
            // with the exception text.
            Toast.makeText(this, "Error occured. Please try again later. " + e, Toast.LENGTH_LONG).show();
        }
    }

    public void openSettings(View view) {
        // Opens Settings, whose accuracy choice decides how many decimals getPokeNumber formats.
        startActivity(new Intent(this, Settings.class));
    }

}
