package com.cyneza.user;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.user.person.MyTravelActivity;
import com.cyneza.user.person.TravelDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyTripsTest extends AppTestBase {

    private String userId;
    private final List<String> cancelled = new ArrayList<>();

    /** Cancelled trips made on the server as the call screen makes them, then the newest trip unfinished: an ended
     *  trip to pay (carType 1) or a shared ride at the pickup (carType 2), or none (0). */
    private MyTravelActivity myTrips(int cancelledTrips, int carType) throws Exception {
        userId = loggedInUser();
        for (int i = 0; i < cancelledTrips; i++) {
            // Adding at the front keeps cancelled newest first, as the list shows them. Start
            // names run from 西湖0 to 西湖(n-1), and the unfinished trip gets 西湖n.
            cancelled.add(0, callTrip("orders/add", userId, 1, "西湖" + i));
            call("orders/save/cancel", "user_id=" + userId + "&order_id=" + cancelled.get(0));
        }
        if (carType > 0) {
            // A shared ride (car type 2) goes through ride/orders, all other trips through
            // orders/add.
            String id = callTrip(carType == 1 ? "orders/add" : "ride/orders", userId, carType, "西湖" + cancelledTrips);
            server.driverAccept(id);
            server.driverStart(id);
            if (carType == 1) {
                // Only the car type 1 trip is ended, with a fee of 23.5, which leaves it waiting
                // to be paid.
                server.driverEnd(id, 23.5);
            }
        }
        return start(MyTravelActivity.class);
    }

    private static ListAdapter rows(MyTravelActivity trips) {
        return ((ListView) trips.findViewById(R.id.list_view)).getAdapter();
    }

    /** Row i as the list shows it (after the list's pull header). */
    private static View row(MyTravelActivity trips, int i) {
        // Position 0 is the pull header, so row i is at i + 1.
        return rows(trips).getView(i + 1, null, (ViewGroup) trips.findViewById(R.id.list_view));
    }

    private void waitForRows(final MyTravelActivity trips, final int count) throws Exception {
        // The adapter counts the header and the footer as well, hence count + 2.
        waitFor(count + " trips", () -> rows(trips).getCount() == count + 2);
    }

    private static String rowText(MyTravelActivity trips, int i, int id) {
        return ((TextView) row(trips, i).findViewById(id)).getText().toString();
    }

    /** Job 10: list, next page (asked again after a failed try), trip detail, batch delete, and continuing the unfinished trip. */
    @Test
    public void listsPagesShowsDeletesAndContinuesTrips() throws Exception {
        final MyTravelActivity trips = myTrips(11, 1);
        // There are 12 trips (11 cancelled plus the unfinished one), so the first page shows 10.
        waitForRows(trips, 10);
        // Row 0 is the unfinished trip, and row 1 is the newest cancelled one, 西湖10.
        assertEquals("已到达", rowText(trips, 0, R.id.status_text));
        assertEquals("西湖10", rowText(trips, 1, R.id.start_text));

        // Position 11 is the footer: the header plus ten rows come before it.
        View footer = rows(trips).getView(11, null, (ViewGroup) trips.findViewById(R.id.list_view));
        cutNetwork();
        ((ViewGroup) footer).getChildAt(0).performClick();
        waitForToast("网络连接失败，请检查网络");
        restoreNetwork();
        ((ViewGroup) footer).getChildAt(0).performClick();
        waitForRows(trips, 12);
        ((ViewGroup) footer).getChildAt(0).performClick();
        // Once every trip is loaded, the footer's load view is hidden.
        waitFor("the last page", () -> ((ViewGroup) footer).getChildAt(0).getVisibility() == View.GONE);

        row(trips, 1).findViewById(R.id.detail_layout).performClick();
        final TravelDetailActivity detail = next(trips, TravelDetailActivity.class);
        waitFor("trip detail", () -> "已取消".equals(text(detail, R.id.status_text)));
        assertEquals("行程已取消", text(detail, R.id.hint_text));
        assertEquals("西湖10", text(detail, R.id.start_text));

        // In edit mode a tap selects a row instead of opening it. Rows 1 and 2 are cancelled[0]
        // and cancelled[1].
        click(trips, R.id.title_right_btn);
        row(trips, 1).findViewById(R.id.detail_layout).performClick();
        row(trips, 2).findViewById(R.id.detail_layout).performClick();
        assertEquals("删除", text(trips, R.id.title_right_btn));
        click(trips, R.id.title_right_btn);
        // Two deleted from 12 leaves 10 shown.
        waitForRows(trips, 10);
        assertEquals("编辑", text(trips, R.id.title_right_btn));
        // cancelled[0] and [1] are gone on the server, while cancelled[2] is still there with an
        // empty msg.
        for (int i = 0; i < 3; i++) {
            String reply = call("orders/get/detail", "user_id=" + userId + "&order_id=" + cancelled.get(i));
            assertEquals(i < 2 ? "订单不存在" : "", new JSONObject(reply).getString("msg"));
        }
        assertEquals("西湖8", rowText(trips, 1, R.id.start_text));

        // Tapping the unfinished trip continues it on the trip screen and finishes the list.
        row(trips, 0).findViewById(R.id.detail_layout).performClick();
        final MainActivity main = next(trips, MainActivity.class);
        assertTrue(trips.isFinishing());
        waitFor("the trip to pay", () -> "支付车费".equals(text(main, R.id.call_btn)));
        assertEquals("23.5", text(main, R.id.progress_text_fee));
    }

    /** A shared ride waiting at the pickup continues to the pay screen, which reads its fee; a batch delete with
     *  nothing selected deletes nothing, one the server refuses (a trip already deleted) shows the list again; a list that cannot load says so. */
    @Test
    public void rideToPayEmptyBatchDeleteAndNetworkFailure() throws Exception {
        // Two cancelled trips plus the shared ride make 3 rows.
        final MyTravelActivity trips = myTrips(2, 2);
        waitForRows(trips, 3);
        row(trips, 0).findViewById(R.id.detail_layout).performClick();
        final PayActivity pay = next(trips, PayActivity.class);
        waitFor("the fee", () -> "20.00元".equals(text(pay, R.id.pay_fee_text)));

        // Edit, then press again with nothing selected. The title goes back to "编辑" and no delete
        // dialog is shown.
        click(trips, R.id.title_right_btn);
        idle();
        assertEquals("完成", text(trips, R.id.title_right_btn));
        click(trips, R.id.title_right_btn);
        assertEquals("编辑", text(trips, R.id.title_right_btn));
        assertTrue("no deleting", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // The trip in row 1 is deleted on the server first, so the app's delete of it is refused.
        call("orders/save/del", "user_id=" + userId + "&order_id=" + cancelled.get(0)); // from the user's other phone
        click(trips, R.id.title_right_btn);
        row(trips, 1).findViewById(R.id.detail_layout).performClick();
        click(trips, R.id.title_right_btn);
        // After the refusal the list is loaded again, with the two trips the server still has.
        waitForRows(trips, 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        cutNetwork();
        start(MyTravelActivity.class);
        waitForToast("网络连接失败，请检查网络");
    }
}
