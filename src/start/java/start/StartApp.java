/*
 * Runs as a single JUnit test whose order matters. The server starts first and stops in the
 * finally block. The proxy properties are set before any app code can send a request. Permissions
 * and a location fix are in place before the launcher activity is built. The screen is read only
 * after a fixed five-second pump of the main looper.
 */
package start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric (its host here) the way a phone would. It starts the stand-in server,
 * points the app at it through the proxy setting, lets pub.MyApplication and the manifest's launcher activity start
 * on a device that has granted location and knows where it is, prints the texts the screen shows, writes a PNG of
 * the screen and says where.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        // Both the http and https proxies point at the same port, so requests sent in clear and
        // over TLS alike reach the one local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.httpPort()));
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            here.setLatitude(30.2741);
            here.setLongitude(120.1551);
            here.setTime(System.currentTimeMillis());
            // Fed in before launch, so the location service already holds this point when the app
            // starts.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

            // The launcher is looked up in the manifest rather than named. found.get(0) throws if
            // no activity of the package answers ACTION_MAIN with CATEGORY_LAUNCHER.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
            Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
            // setup runs create, start, post-create, resume and visible, so the activity is on
            // screen when it is returned.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            long until = System.currentTimeMillis() + 5000; // the server's answers and the pictures arrive meanwhile
            while (System.currentTimeMillis() < until) {
                // Each idle runs the callbacks that background work has posted to the main thread.
                // The loop has no early exit.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            View screen = activity.getWindow().getDecorView();
            System.out.println("== " + launcher.getName() + " shows:");
            printTexts(screen);
            // The bitmap takes the decor view's laid-out size. A zero width or height makes
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/start/screen.png").getAbsoluteFile();
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== the screen's picture: " + png);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the views depth first and prints each non-empty TextView. An invisible or gone view
     * cuts off its whole subtree, while views that are only scrolled or clipped out still print.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
