/*
 * Helpers to drive Fusion: launch starts the local sprite server and routes HTTP through it,
 * grants permissions and builds the activity. fix injects a GPS position and waits for the image
 * to change, and save clicks save and returns the toast. The run test chains these helpers,
 * configured by the highAccuracy and fixes system properties.
 */
package raymond.vandervelden.pokefusiongo;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import example.fusionsprites.SpriteServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;

// Starts the app under Robolectric, which plays the host: the sprite server, the user and the GPS.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FusionLaunch {

    static ActivityController<Fusion> launch(String... allowed) throws Exception {
        // The proxy port acts as a once-per-JVM flag, so later launches reuse the first server.
        // Port 0 lets the OS pick a free port, which becomes the proxy port.
        if (System.getProperty("http.proxyPort") == null) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "" + SpriteServer.start(0).getAddress().getPort());
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(allowed);
        return Robolectric.buildActivity(Fusion.class).setup();
    }

    static void tickHighAccuracy(Fusion fusion) {
        fusion.findViewById(R.id.settings).performClick();
        // Clicking settings only records an intent, so that intent is built into a Settings
        // activity here. Then position 0 of its list is clicked, toggling whatever preference
        // comes first.
        Robolectric.buildActivity(Settings.class, shadowOf(fusion).getNextStartedActivity()).setup().get().getListView().performItemClick(null, 0, 0);
    }

    static void fix(Fusion fusion, String fix) throws Exception {
        String[] latitudeLongitude = fix.split(",");
        Location location = new Location("gps");
        location.setLatitude(Double.parseDouble(latitudeLongitude[0]));
        location.setLongitude(Double.parseDouble(latitudeLongitude[1]));
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ImageView view = fusion.findViewById(R.id.imageView);
        Object before = view.getDrawable();
        shadowOf(fusion.getSystemService(android.location.LocationManager.class)).simulateLocation(location);
        // Polls at most 100 times, about five seconds. Each pass idles the main looper so the
        // image task's result gets delivered, and polling stops once the drawable is a different
        // object.
        for (int i = 0; i < 100 && view.getDrawable() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Under Robolectric this advances the simulated clock by 2500 ms.
        SystemClock.sleep(2500);
    }

    static String save(Fusion fusion) {
        fusion.findViewById(R.id.save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target"));
        ActivityController<Fusion> controller = launch(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Boolean.getBoolean("highAccuracy")) {
            tickHighAccuracy(controller.get());
        }
        // Fixes are space-separated latitude,longitude pairs. Each one is applied and then saved,
        // and the resulting toast is printed.
        for (String fix : System.getProperty("fixes", "52.123456,4.654321").split(" ")) {
            fix(controller.get(), fix);
            System.out.println("toast: " + save(controller.get()));
        }
        controller.pause().stop();
    }
}
