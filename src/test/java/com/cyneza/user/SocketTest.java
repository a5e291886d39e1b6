package com.cyneza.user;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cyneza.user.login.LoginActivity;
import com.cyneza.user.person.MessageActivity;
import com.cyneza.user.person.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import cn.jpush.android.api.JPushInterface;
import pub.PrefUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the socket channel to the server and the push receivers. */
public class SocketTest extends AppTestBase {

    /** After login the app tries its stored host (dead), falls back to the host the server gives, and drops it on logout. */
    @Test
    public void connectsAfterLoginFallingBackToServerHostAndDisconnectsOnLogout() throws Exception {
        // This user is registered but not logged in, so the login goes through the screen.
        String phone = registered();
        int dead;
        // Binding to port 0 and then closing the socket leaves a port with nothing listening, a
        // host that must fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            dead = socket.getLocalPort();
        }
        PrefUtils.setString(app, "HOST", "http://127.0.0.1:" + dead);
        HomeActivity home = start(HomeActivity.class);
        click(home, R.id.headImg_little);
        final LoginActivity login = next(home, LoginActivity.class);
        type(login, R.id.phone_edit, phone);
        type(login, R.id.password_edit, "secret1");
        click(login, R.id.login_btn);
        waitFor("login", login::isFinishing);
        final String userId = PrefUtils.getString(app, "user_id", "");
        // Connections are counted per user room, and exactly one is expected.
        waitFor("the socket to join the user's room", () -> server.connections(userId) == 1);
        // After the fallback, the host the server gave replaces the dead stored one.
        assertEquals("the working host is kept", serverHost(), PrefUtils.getString(app, "HOST", ""));

        click(home, R.id.setting_img);
        SettingActivity settings = next(home, SettingActivity.class);
        click(settings, R.id.login_out_layout);
        waitFor("the socket to close on logout", () -> server.connections(userId) == 0);
    }

    /** The server drops the connection; a network-change broadcast makes the app connect again. */
    @Test
    public void networkChangeReconnects() throws Exception {
        final String userId = loggedInUser();
        // A working host is stored, so the first connection succeeds without the fallback.
        PrefUtils.setString(app, "HOST", serverHost());
        start(HomeActivity.class);
        waitFor("connected", () -> server.connections(userId) == 1);
        server.drop(userId);
        waitFor("dropped", () -> server.connections(userId) == 0);
        // The connectivity broadcast alone must trigger the reconnect.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("reconnected", () -> server.connections(userId) == 1);
    }

    /** Home closed while its socket still waits on its host: when that host fails, the socket does not go on without it. */
    @Test
    public void closingHomeWhileConnectingLeavesNoConnection() throws Exception {
        final String userId = loggedInUser();
        // Home is destroyed while its connection hangs on this socket. Leaving the try block
        // closes it, which makes that host fail.
        try (ServerSocket silent = new ServerSocket(0)) { // takes the connection and answers nothing
            PrefUtils.setString(app, "HOST", "http://127.0.0.1:" + silent.getLocalPort());
            Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
        }
        // The loop watches for up to 4 s, checking every 20 ms, and leaves early if a connection
        // appears.
        long until = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < until && server.connections(userId) == 0) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(0, server.connections(userId));
    }

    /** A JPush custom message reaches the trip screen, which fetches the order again and shows the driver. */
    @Test
    public void jpushMessageReachesTripScreen() throws Exception {
        String userId = loggedInUser();
        call("orders/add", "user_id=" + userId + "&departure=A&dep_latitude=" + LAT + "&dep_longitude=" + LNG
                + "&destination=B&des_latitude=30.28&des_longitude=120.16&car_type_id=1&number=1&order_amount=20");
        // The trip screen is opened directly with the isMapAddress extra.
        final MainActivity trip = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("isMapAddress", true));
        waitFor("waiting for a driver", () -> "等待抢单".equals(text(trip, R.id.title_text)));
        // The accept alone is not awaited. The push below is what makes the screen fetch the order
        // again.
        server.driverAccept(server.currentOrderId(userId));
        jpush("{\"status\":2}");
        waitFor("the driver on the trip screen", () -> "行程开始".equals(text(trip, R.id.title_text)));
        assertFalse(text(trip, R.id.driver_name_text).isEmpty());
    }

    /** A JPush "logged in on another phone" message (code 100, other device) shows the notice; OK logs out. */
    @Test
    public void jpushLoginElsewhereLogsOut() throws Exception {
        loggedInUser();
        PrefUtils.setString(app, "HOST", serverHost());
        HomeActivity home = start(HomeActivity.class);
        // This device_id is not this device's, so the message counts as a login on another phone.
        jpush("{\"code\":100,\"device_id\":\"other-phone\"}");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(shownTexts(notice.getWindow().getDecorView()).contains("您的账号在其他手机登录"));
        notice.findViewById(R.id.ok_btn).performClick();
        next(home, LoginActivity.class);
        assertEquals("", PrefUtils.getString(app, "user_id", ""));
    }

    /** The same message while the home screen is not alive (another screen opened alone) also shows the notice; OK logs out. */
    @Test
    public void jpushLoginElsewhereWithoutHomeLogsOut() throws Exception {
        loggedInUser();
        // Only MessageActivity runs, so the login screen is started from the application, which is
        // checked below.
        start(MessageActivity.class);
        jpush("{\"code\":100,\"device_id\":\"other-phone\"}");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.ok_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", PrefUtils.getString(app, "user_id", ""));
    }

    private void jpush(String message) {
        // The main looper is idled so the receivers run before the caller checks the screen.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, message));
        idle();
    }

    private static String serverHost() {
        return "http://127.0.0.1:" + server.socketPort();
    }
}
