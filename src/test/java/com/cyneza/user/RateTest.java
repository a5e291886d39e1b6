/*
 * Tests of rating a finished, paid trip and complaining about its driver. rateScreen prepares the
 * trip through the server (order, accept, start, end with a 23.5 fee, paid), opens it from My
 * trips and waits until the driver and five stars are shown. It also stores userId and orderId,
 * which the tests use to query and change the order directly. The first test rates, adds phrases,
 * complains and submits, then checks the stored order; the second checks refusals and failures
 * that keep a screen open.
 */
package com.cyneza.user;

import android.view.ViewGroup;
import android.widget.ListView;

import com.cyneza.user.evaluate.ComplainActivity;
import com.cyneza.user.evaluate.EvaluateActivity;
import com.cyneza.user.evaluate.EvaluateContentActivity;
import com.cyneza.user.person.MyTravelActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateTest extends AppTestBase {

    /**
     * Set only by rateScreen, so each test must call it before using them.
     */
    private String userId, orderId;

    /** A paid trip, opened from My trips as its row opens it. */
    private EvaluateActivity rateScreen() throws Exception {
        userId = loggedInUser();
        orderId = callTrip("orders/add", userId, 1, "西湖");
        server.driverAccept(orderId);
        server.driverStart(orderId);
        // This fee is the value the rating screen is expected to show as "23.5".
        server.driverEnd(orderId, 23.5);
        server.markPaid(orderId);
        MyTravelActivity trips = start(MyTravelActivity.class);
        final ListView list = (ListView) trips.findViewById(R.id.list_view);
        waitFor("my trips", () -> list.getAdapter().getCount() == 3); // header, the trip, footer
        // getView(1) builds the trip's row, skipping the header at position 0, and its
        // detail_layout click opens the rating screen.
        list.getAdapter().getView(1, null, list).findViewById(R.id.detail_layout).performClick();
        final EvaluateActivity rate = next(trips, EvaluateActivity.class);
        // The driver name and all five star views have to be present before star clicks have
        // anything to act on.
        waitFor("the driver", () -> !text(rate, R.id.driver_name_text).isEmpty()
                && ((ViewGroup) rate.findViewById(R.id.star_select_layout)).getChildCount() == 5);
        return rate;
    }

    /** Job 9: stars and phrases rate the driver; a complaint about the driver goes to the server. */
    @Test
    public void ratesAndComplainsAboutTheDriver() throws Exception {
        EvaluateActivity rate = rateScreen();
        assertEquals("23.5", text(rate, R.id.fee_text));
        ((ViewGroup) rate.findViewById(R.id.star_select_layout)).getChildAt(2).performClick();

        click(rate, R.id.evaluate_text);
        EvaluateContentActivity phrases = next(rate, EvaluateContentActivity.class);
        // Phrases 1 and 4 plus the remark "谢谢" are expected to come back joined as "准时到达,
        // 态度友好，谢谢".
        click(phrases, R.id.evaluate_layout1);
        click(phrases, R.id.evaluate_layout4);
        type(phrases, R.id.mark_edit, "谢谢");
        click(phrases, R.id.post_btn);
        returnResult(phrases, rate);
        assertEquals("准时到达, 态度友好，谢谢", text(rate, R.id.evaluate_text));

        click(rate, R.id.title_right_btn);
        ComplainActivity complain = next(rate, ComplainActivity.class);
        // Choosing the road reason makes the complaint non-empty, so it can be sent.
        click(complain, R.id.road_layout);
        click(complain, R.id.post_btn);
        waitForToast("投诉已提交，我们会尽快处理");
        assertTrue(complain.isFinishing());

        click(rate, R.id.post_btn);
        waitForToast("评价成功，感谢您的反馈");
        // A successful rating leads to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(rate).getNextStartedActivity().getComponent().getClassName());
        JSONObject detail = new JSONObject(call("orders/get/detail", "user_id=" + userId + "&order_id=" + orderId)).getJSONObject("data");
        // Status 7 is what the server holds after this rating; the star count is 3 because the
        // clicked star was child index 2 of 0 to 4.
        assertEquals(7, detail.getInt("status"));
        assertEquals(3, detail.getInt("star"));
        assertEquals("准时到达, 态度友好，谢谢", detail.getString("content"));
    }

    /** An empty complaint is not sent; a rating the server refuses or that cannot be sent keeps the screen. */
    @Test
    public void emptyComplaintAndRefusedOrFailedRatingStay() throws Exception {
        EvaluateActivity rate = rateScreen();
        click(rate, R.id.title_right_btn);
        ComplainActivity complain = next(rate, ComplainActivity.class);
        click(complain, R.id.post_btn);
        // An empty complaint is refused at once, so the toast is read without waiting.
        assertEquals("投诉内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(complain.isFinishing());

        cutNetwork();
        click(rate, R.id.post_btn);
        waitForToast("网络连接失败，请检查网络");
        restoreNetwork();

        // Rating the order straight through the server with 4 stars makes the screen's own later
        // submit a refused one.
        call("users/user/assessment", "user_id=" + userId + "&order_id=" + orderId + "&star=4"); // rated elsewhere
        click(rate, R.id.post_btn);
        waitForToast("该行程当前不能评价");
        assertNull(shadowOf(rate).getNextStartedActivity());
        // The server still holds 4 stars, so the refused submit changed nothing.
        assertEquals(4, new JSONObject(call("orders/get/detail", "user_id=" + userId + "&order_id=" + orderId))
                .getJSONObject("data").getInt("star"));
    }
}
