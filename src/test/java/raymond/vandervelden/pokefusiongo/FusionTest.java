/*
 * Checks Fusion through what it exposes: FUSION log messages, the resource id the image was
 * created from, and the location listeners left registered. Each test starts from FusionLaunch's
 * launch helper.
 */
package raymond.vandervelden.pokefusiongo;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;

// Runs FusionLaunch's start too.
public class FusionTest extends FusionLaunch {

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("FUSION").stream().anyMatch(item -> item.msg.equals(message));
    }

    private static boolean showsPlaceholder(Fusion fusion) {
        return shadowOf(((ImageView) fusion.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId() == R.drawable.placeholder;
    }

    private static boolean listening(Fusion fusion) {
        return !shadowOf(fusion.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty();
    }

    @Test
    public void launchShowsPlaceholderAndSaveWritesIt() throws Exception {
        Fusion fusion = launch().get();
        assertTrue(showsPlaceholder(fusion));
        // Even with no permissions granted, the app's last request must put write storage first.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(fusion).getLastRequestedPermission().requestedPermissions[0]);
        // With no fix yet, the file is 0_0.png, and its centre pixel must be opaque grey
        // 0xFF9E9E9E.
        assertEquals("file saved?", save(fusion));
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(new File(Fusion.myDir, "0_0.png")));
        assertEquals(0xFF9E9E9E, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void fixShowsSpriteUntilStop() throws Exception {
        ActivityController<Fusion> controller = launch(ACCESS_FINE_LOCATION);
        Fusion fusion = controller.get();
        fix(fusion, "52.123456,4.654321");
        // With high accuracy off, this fix must log the pair 86 108 and replace the placeholder
        // with a sprite.
        assertTrue(logged("pokemon: 86 108") && !showsPlaceholder(fusion));
        // Shifting latitude by 0.003452 degrees must bring the placeholder back.
        fix(fusion, "52.120004,4.654321");
        assertTrue(showsPlaceholder(fusion));
        controller.pause().stop();
        // Pausing and stopping must leave no location listener registered.
        assertFalse(listening(fusion));
    }

    @Test
    public void highAccuracyTakesSixDecimals() throws Exception {
        Fusion fusion = launch(ACCESS_FINE_LOCATION).get();
        tickHighAccuracy(fusion);
        fix(fusion, "52.123456,4.654321");
        // The same fix with high accuracy on must give a different pair, so the extra decimals
        // change the result.
        assertTrue(logged("pokemon: 114 80"));
    }

    @Test
    public void noUpdatesWithoutPermissionOrGps() throws Exception {
        Fusion fusion = launch().get();
        // Without location permission, the app logs no perm and registers no listener.
        assertTrue(logged("no perm") && !listening(fusion));
        shadowOf(fusion.getSystemService(LocationManager.class)).setProviderEnabled("gps", false);
        // With GPS disabled, a second launch with permission gets the stub's connection failure,
        // logged as code and message.
        launch(ACCESS_FINE_LOCATION);
        assertTrue(logged("onConnectionFailed:16,GPS is off"));
    }
}
