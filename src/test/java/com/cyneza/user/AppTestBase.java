package com.cyneza.user;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import pub.MyApplication;
import pub.PrefUtils;
import standin.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the stand-in server, which the app reaches only through the
 * http.proxyHost / http.proxyPort setting. One server serves every test of the run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Where the device stands: the stand-in data (places, stores) lie around this point. */
    protected static final double LAT = 30.2741, LNG = 120.1551;

    /**
     * Started once, lazily, and shared by every test of the run.
     */
    protected static StandInServer server;
    /**
     * Shared counter that keeps the numbers from newPhone apart within a run.
     */
    private static int phones = 1000;

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<String> users = new ArrayList<>();

    @Before
    public void startServerAndPointAppAtIt() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        // Set before every test, because cutNetwork changes the port; restoreNetwork needs the
        // server, so it comes after the start.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyHost", "127.0.0.1");
        restoreNetwork();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app keeps state in statics (its Application, the event bus); a new test starts from a fresh app. */
    @After
    public void closeScreens() throws Exception {
        // Trips are ended first, while the server still knows each user's current order.
        for (String user : users) {
            endTrip(server.currentOrderId(user));
        }
        // Newest screen first, as a back stack unwinds.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app itself
            }
        }
        // Clearing EventBus's default instance drops subscribers left by destroyed screens; this
        // depends on the field name defaultInstance.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // MyApplication's statics go back to their starting values for the next test.
        MyApplication.currLat = 0;
        MyApplication.currLng = 0;
        MyApplication.firstLocated = true;
        MyApplication.keep = true;
        MyApplication.isLogout = false;
        MyApplication.cateBean = null;
        MyApplication.homeActivity = null;
    }

    /** Points the app at a port nothing listens on, so its requests fail as without a network. */
    protected static void cutNetwork() throws Exception {
        // Port 0 picks a free port; once the socket closes nothing listens there, so connections
        // are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    protected static void restoreNetwork() {
        System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
        System.setProperty("https.proxyPort", String.valueOf(server.httpPort()));
    }

    /** A location fix as the device's location service would give it. */
    protected void locateAt(double lat, double lng) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idling lets the location listeners run before the caller goes on.
        idle();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume to visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Opens the screen that {@code from} asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        // Taking the intent consumes it, so each started screen can be opened by next() only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getLocalClassName() + " opened no screen", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getName() + " but " + intent.getComponent().getClassName() + " was opened");
        }
        return start(expected, intent);
    }

    /** Hands the result a finished screen set back to the screen that opened it for a result. */
    protected void returnResult(Activity child, Activity parent) {
        // Consumes the pending request for a result.
        ShadowActivity.IntentForResult request = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("no screen was opened for a result", request);
        shadowOf(parent).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the server's replies, pushes and images arrive until the condition holds. */
    protected void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 15 seconds; each round idles the main looper, then checks, then sleeps so
        // background threads can answer.
        long until = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < until) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    protected void waitForToast(final String text) throws Exception {
        // Only the latest toast counts, so this returns at once if the latest one already has this
        // text, even from an earlier step.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    protected static void click(Activity screen, int id) {
        // performClick runs the listener synchronously on this thread.
        screen.findViewById(id).performClick();
    }

    /** Every text shown under the view, for checks on what a screen shows. */
    protected static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            // EditTexts count as TextViews; an empty text adds a blank line.
            if (view instanceof TextView) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(shownTexts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** The view under root that shows exactly this text, or null. */
    protected static View withText(View root, String text) {
        // contentEquals compares against any CharSequence, spanned text included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Depth first; the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view that shows the text (or the row holding it), as a user would. */
    protected static void clickText(View root, String text) {
        View found = withText(root, text);
        assertNotNull("no view shows " + text, found);
        ((View) (found.isClickable() ? found : found.getParent())).performClick();
    }

    /** A fresh phone number for a new account. */
    protected static String newPhone() {
        // Example: phones 1000 and a nanoTime remainder of 37 give 1000 + 370000 = 371000, padded
        // to 00371000, so 13900371000.
        return "139" + String.format("%08d", phones++ + (System.nanoTime() % 1000) * 10000);
    }

    /** Registers an account with the password secret1 straight on the server; returns its phone number. */
    protected static String registered() throws Exception {
        String phone = newPhone();
        // The code requested with sms_type=1 is read back from the server and used to register.
        call("login/get_sms_code", "username=" + phone + "&sms_type=1");
        call("register", "username=" + phone + "&password=secret1&phone_code=" + server.smsCode(phone));
        return phone;
    }

    /** Registers an account straight on the server, logs the app in as it, and returns its user id. */
    protected String loggedInUser() throws Exception {
        String phone = registered();
        // The login's reply carries the user id that the app keeps in its preferences.
        String reply = call("login/do_check", "username=" + phone + "&password=secret1&device_id=");
        String userId = new org.json.JSONObject(reply).getJSONObject("data").getString("user_id");
        PrefUtils.setString(app, "user_id", userId);
        PrefUtils.setString(app, "lastName", phone);
        // Recorded so that cleanup ends this user's trip.
        users.add(userId);
        return userId;
    }

    /** A trip called on the server for the user as the call screen calls it (path orders/add, or ride/orders for a
     *  shared ride), from where the device stands to the east station; returns the order's id. */
    protected static String callTrip(String path, String userId, int carType, String departure) throws Exception {
        // One seat, amount 20, going from LAT/LNG to the east station's coordinates.
        String reply = call(path, "user_id=" + userId + "&car_type_id=" + carType + "&number=1&order_amount=20&departure="
                + encode(departure) + "&dep_latitude=" + LAT + "&dep_longitude=" + LNG + "&destination=" + encode("东站")
                + "&des_latitude=30.2906&des_longitude=120.2126");
        return new org.json.JSONObject(reply).getJSONObject("data").getString("order_id");
    }

    /** Ends a trip left with a driver, so the stand-in's few drivers stay free for the tests after. */
    protected static void endTrip(String order) {
        // Each status is read again after the step before, so one call can carry a trip through
        // several steps; a null order does nothing.
        if (order != null && server.orderStatus(order) == 2) {
            server.driverStart(order); // an express trip starts, a shared ride waits at the pickup to be paid
        }
        if (order != null && server.orderStatus(order) == 5) {
            server.markPaid(order);
        }
        if (order != null && server.orderStatus(order) == 3) {
            server.driverEnd(order, 12);
        }
    }

    /** A form POST to the stand-in server, as a test's own setup (not as the app). */
    protected static String call(String path, String form) throws Exception {
        // An explicit proxy on the server's own port, so setup calls still work while cutNetwork
        // has cut the app off.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.httpPort()));
        // An https URL through an HTTP proxy is tunnelled with CONNECT, as the app's own https
        // requests are.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.rideapp.example/" + path).openConnection(proxy);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // "\\A" reads the whole body as one token; an empty body throws
            // NoSuchElementException, and an error status makes getInputStream throw.
            return scanner.useDelimiter("\\A").next();
        }
    }

    protected static String encode(String value) throws Exception {
        return URLEncoder.encode(value, "UTF-8");
    }

    /** The app sent these paths only over TLS (https), never in clear. */
    protected static void sentOnlyOverTls(String... paths) {
        for (String path : paths) {
            // Each path must have reached the server, if at all, only inside TLS.
            assertFalse(path + " was sent in clear", server.heardInClear(path));
        }
    }
}
