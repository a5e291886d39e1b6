/*
 * Tests of the trip screen and of navigation. The trip test creates an order through the server,
 * opens it from home's unfinished-trip dialog, and confirms that the app's socket passes pushes
 * on. It then has the server's driver accept, move, start and end the trip, checking title,
 * driver, stars, route polyline, mileage and fee after each step. The try/finally always ends the
 * order. Helpers read the current order, find the showing dialog that holds a view, and read the
 * first polyline's points from the map.
 */
package com.cyneza.user;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.tools.PictureUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import event.NewMessageEvent;
import navigation.GPSNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TripTest extends AppTestBase {

    /** A place near the pickup, where the driver stands when accepting, and the destination. */
    private static final double DRV_LAT = 30.2760, DRV_LNG = 120.1607, DES_LAT = 30.2698, DES_LNG = 120.1601;

    /** Job 7: the unfinished trip is opened from home; each driver action pushed over the socket moves the screen. */
    @Test
    public void tripScreenFollowsTheDriver() throws Exception {
        String user = loggedInUser();
        // The device is placed at the pickup, so the routes drawn later end or start there.
        locateAt(LAT, LNG);
        String order = orderFor(user);
        HomeActivity home = start(HomeActivity.class);
        // Waits for a showing dialog with an ok_btn, which shown finds, and then clicks it to open
        // the trip.
        waitFor("unfinished-trip notice", () -> shown(R.id.ok_btn) != null);
        shown(R.id.ok_btn).findViewById(R.id.ok_btn).performClick();
        final MainActivity trip = next(home, MainActivity.class);
        waitFor("waiting for a driver", () -> "等待抢单".equals(text(trip, R.id.title_text)));
        // Until the socket has passed on one push, the server's driver events might not reach the
        // screen, so the driver steps come after this.
        waitForSocket(user);

        try {
            server.driverAccept(order);
            waitFor("driver shown", () -> "行程开始".equals(text(trip, R.id.title_text)));
            JSONObject now = current(user);
            assertEquals(now.getString("realname"), text(trip, R.id.driver_name_text));
            assertEquals(now.getString("number"), text(trip, R.id.describe_text));
            LinearLayout stars = (LinearLayout) trip.findViewById(R.id.star_layout_main);
            waitFor("stars", () -> stars.getChildCount() == 5);
            // A star counts as full when its bitmap equals star_full; the count must equal
            // level_star rounded by Math.round, so 4.5 expects 5 and 4.4 expects 4.
            int full = 0;
            for (int i = 0; i < 5; i++) {
                full += ((BitmapDrawable) ((ImageView) stars.getChildAt(i)).getDrawable()).getBitmap()
                        .sameAs(PictureUtil.readBitMap(trip, R.drawable.star_full)) ? 1 : 0;
            }
            assertEquals(Math.round(now.getDouble("level_star")), full);

            // a poll that fails for the network does not end the tracking
            cutNetwork();
            locateAt(LAT, LNG);
            // Advancing the main looper by 5 s lets the delayed poll run while the network is cut.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitForToast("网络连接失败，请检查网络");
            restoreNetwork();

            // a location fix makes the screen poll the driver's place 5 s later and draw the way to the pickup
            server.driverMoveTo(order, DRV_LAT, DRV_LNG);
            locateAt(LAT, LNG);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            AMap map = ((MapView) trip.findViewById(R.id.map)).getMap();
            waitFor("route to the pickup", () -> !map.getPolylines().isEmpty());
            // The first point must be the driver's place and the last the pickup, each within 1e-6
            // degrees.
            assertRoute(map, DRV_LAT, DRV_LNG, LAT, LNG);

            server.driverStart(order);
            waitFor("trip in progress", () -> "行程中".equals(text(trip, R.id.title_text)));
            // The route's last point reaching DES_LAT marks the redraw toward the destination;
            // last gives (0, 0) while there is no polyline, so the wait does not throw.
            waitFor("route to the destination", () -> last(map).latitude == DES_LAT);
            server.driverMoveTo(order, 30.2733, 120.1556);
            // The distance is read once, after the move, and the shown mileage has to match it.
            final String driven = current(user).getString("distance");
            waitFor("mileage and route from where the driver is now", () -> {
                // the screen polls every 5 s; a reply to a poll sent before the move may still come in
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                return driven.equals(text(trip, R.id.tv_cur_long)) && map.getPolylines().get(0).getPoints().get(0).latitude == 30.2733;
            });
            assertTrue(driven, Double.parseDouble(driven) > 0);
            // The fee shown during the trip is compared with the server's total_amount to within
            // 0.05.
            assertEquals(current(user).getDouble("total_amount"), Double.parseDouble(text(trip, R.id.progress_text_fee)), 0.05);

            server.driverEnd(order, 23.5);
            waitFor("trip ended", () -> "行程结束".equals(text(trip, R.id.title_text)));
            assertEquals("23.5", text(trip, R.id.progress_text_fee));
            assertEquals("支付车费", text(trip, R.id.call_btn));
            // Once the trip has ended, the screen shows the 23.5 fee, a pay button and the start
            // fee line.
            assertEquals("起步费—10.00元", text(trip, R.id.startFee));
        } finally {
            // Ends the order even when an assertion above fails.
            endTrip(order);
        }
    }

    /** Job 17: the navigation screen routes from where the device is to the point in its extras and starts. */
    @Test
    public void navigationCalculatesARouteAndStarts() throws Exception {
        locateAt(LAT, LNG);
        // The extras are named dep_latitude and dep_longitude but carry the destination point; the
        // route runs from the located device to it.
        start(GPSNavigation.class, new Intent(app, GPSNavigation.class)
                .putExtra("dep_latitude", DES_LAT).putExtra("dep_longitude", DES_LNG));
        final AMapNavi navi = AMapNavi.getInstance(app);
        waitFor("navigation started", navi::isNaviStarted);
        // about 0.7 km apart in a straight line
        assertTrue("route length " + navi.getRouteLength(), navi.getRouteLength() > 700 && navi.getRouteLength() < 1500);
    }

    /**
     * Creates an order from the pickup to the destination with URL-encoded place names and returns
     * the id the server now holds as the user's current order.
     */
    private String orderFor(String user) throws Exception {
        call("orders/add", "user_id=" + user + "&car_type_id=1&number=1&order_amount=15&departure=" + encode("中心广场")
                + "&dep_latitude=" + LAT + "&dep_longitude=" + LNG + "&destination=" + encode("湖滨步行街")
                + "&des_latitude=" + DES_LAT + "&des_longitude=" + DES_LNG);
        return server.currentOrderId(user);
    }

    /**
     * Each call fetches afresh, so values read later reflect the driver's latest move.
     */
    private static JSONObject current(String user) throws Exception {
        return new JSONObject(call("orders/get/current", "user_id=" + user)).getJSONObject("data");
    }

    /** The dialog on screen that holds the view. */
    private static Dialog shown(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    /**
     * Returns (0, 0) when the map has no polyline yet, otherwise the first polyline's last point.
     */
    private static LatLng last(AMap map) {
        List<LatLng> points = map.getPolylines().isEmpty() ? null : map.getPolylines().get(0).getPoints();
        return points == null ? new LatLng(0, 0) : points.get(points.size() - 1);
    }

    /**
     * Checks both ends of the first polyline only, each coordinate within 1e-6 degrees.
     */
    private static void assertRoute(AMap map, double fromLat, double fromLng, double toLat, double toLng) {
        List<LatLng> points = map.getPolylines().get(0).getPoints();
        assertEquals(fromLat, points.get(0).latitude, 1e-6);
        assertEquals(fromLng, points.get(0).longitude, 1e-6);
        assertEquals(toLat, last(map).latitude, 1e-6);
        assertEquals(toLng, last(map).longitude, 1e-6);
    }

    /** Pushes until the app's socket passes one on, so the server's later pushes reach it. */
    private void waitForSocket(String user) throws Exception {
        Probe probe = new Probe();
        EventBus.getDefault().register(probe);
        int[] n = {0};
        waitFor("socket", () -> {
            server.push(user, "{\"probe\":" + n[0]++ + "}");
            return !probe.got.isEmpty();
        });
        EventBus.getDefault().unregister(probe);
    }

    public static class Probe {
        final List<String> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(NewMessageEvent event) {
            got.add(event.message);
        }
    }
}
