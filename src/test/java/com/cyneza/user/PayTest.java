/*
 * Tests of the fare payment screen reached from an ended trip. They cover paying with a coupon,
 * paying by WeChat through its entry screen, and submits that the server refuses or the network
 * drops. payScreen builds an ended trip on the server, opens MainActivity the way the
 * unfinished-trip dialog does and clicks its pay button. It then builds PayActivity under a
 * controller of its own from the intent that click started. The After method resets the static
 * paid answers of PayTask and WXAPIFactory and tears that controller down, so each test starts
 * unpaid.
 */
package com.cyneza.user;

import android.content.Intent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.cyneza.user.person.MyWalletActivity;
import com.cyneza.user.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {

    private String userId, orderId;
    private MainActivity trip;
    private ActivityController<PayActivity> payController;

    @After
    public void backToUnpaid() {
        // The static test answers would otherwise carry into the next test, so both go back to
        // unpaid.
        PayTask.answerPaidForTest(false);
        WXAPIFactory.answerPaidForTest(false);
        if (payController != null) {
            try {
                // Teardown may throw if the app already finished the pay screen; that case is
                // ignored.
                payController.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // finished by the app
            }
        }
    }

    /** A trip the driver has ended, opened as the unfinished-trip dialog opens it; the pay screen from its button. */
    private PayActivity payScreen() throws Exception {
        userId = loggedInUser();
        // The driver accepts, starts and ends the trip with a fee of 23.5, which leaves it waiting
        // for payment.
        orderId = callTrip("orders/add", userId, 1, "西湖");
        server.driverAccept(orderId);
        server.driverStart(orderId);
        server.driverEnd(orderId, 23.5);
        // The isMapAddress extra opens the trip screen on the unfinished trip, as the dialog does.
        trip = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("isMapAddress", true));
        waitFor("the trip to pay", () -> "支付车费".equals(text(trip, R.id.call_btn)));
        click(trip, R.id.call_btn);
        // its own controller: WeChat's answer screen pauses and resumes it
        payController = Robolectric.buildActivity(PayActivity.class, shadowOf(trip).getNextStartedActivity()).setup();
        return payController.get();
    }

    /** Job 8: fee, coupon from the wallet, unpaid stays unpaid; paid comes back and the trip screen resets. */
    @Test
    public void paysTheFareWithACouponAndTheTripScreenResets() throws Exception {
        final PayActivity pay = payScreen();
        // The fee of 23.5 is shown with two decimals.
        assertEquals("23.50元", text(pay, R.id.pay_fee_text));

        click(pay, R.id.pay_coupon_layout);
        MyWalletActivity wallet = next(pay, MyWalletActivity.class);
        final ListView coupons = (ListView) wallet.findViewById(R.id.list_view);
        // The loaded list counts 2, and item 1 is the one clicked to take the coupon.
        waitFor("the coupons", () -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
        coupons.performItemClick(coupons.getAdapter().getView(1, null, coupons), 1, 1);
        returnResult(wallet, pay);
        // 23.50 less the 5.00 coupon leaves 18.50.
        assertEquals("-5.00元", text(pay, R.id.pay_coupon_text));
        assertEquals("18.50元", text(pay, R.id.pay_fee_text));

        click(pay, R.id.pay_btn);
        waitFor("unpaid", () -> "支付失败".equals(text(pay, R.id.pay_status_text)));
        // Status 4 is the value the order keeps while unpaid.
        assertEquals(4, server.orderStatus(orderId));

        PayTask.answerPaidForTest(true);
        click(pay, R.id.pay_btn);
        waitFor("paid", () -> pay.isFinishing());
        server.markPaid(orderId); // the payment provider's notify
        returnResult(pay, trip);
        assertEquals("确定行程", text(trip, R.id.call_btn));
        assertEquals("车钦差", text(trip, R.id.title_text));
        // After payment the status is 6 and the used coupon is gone from the wallet, so its list
        // is empty.
        assertEquals(6, server.orderStatus(orderId));
        String coupons2 = call("users/user/get_my_wallet", "user_id=" + userId);
        assertEquals(coupons2, 0, new JSONObject(coupons2).getJSONObject("data").getJSONArray("coupon").length());
        // The submit to orders/pay/submit must have been sent only over TLS.
        sentOnlyOverTls("orders/pay/submit");
    }

    /** WeChat answers through its entry screen: unpaid leaves the order unpaid, paid closes the pay screen. */
    @Test
    public void weChatPayAnswersThroughItsEntryScreen() throws Exception {
        final PayActivity pay = payScreen();
        click(pay, R.id.pay_wechat);
        // The unpaid answer runs first, then the paid one, on the same pay screen.
        for (boolean paid : new boolean[]{false, true}) {
            WXAPIFactory.answerPaidForTest(paid);
            click(pay, R.id.pay_btn);
            waitFor("WeChat", () -> "等待微信支付结果...".equals(text(pay, R.id.pay_status_text)));
            // The pay screen is paused by hand before the entry screen runs and resumed after it,
            // as a switch to WeChat and back would do.
            payController.pause();
            // The entry screen's intent is taken from the application's started activities.
            Intent answer = shadowOf(app).getNextStartedActivity();
            WXPayEntryActivity entry = start(WXPayEntryActivity.class, answer);
            assertEquals(paid ? "支付成功" : "支付失败", ShadowToast.getTextOfLatestToast());
            assertTrue(entry.isFinishing());
            payController.resume();
            if (!paid) {
                assertEquals("支付失败", text(pay, R.id.pay_status_text));
                assertEquals(4, server.orderStatus(orderId));
            }
        }
        assertTrue(pay.isFinishing());
    }

    /** A pay submit the server refuses (paid meanwhile) and a network failure leave the pay screen open. */
    @Test
    public void refusedOrFailedSubmitKeepsThePayScreen() throws Exception {
        final PayActivity pay = payScreen();
        // The order is marked paid before the submit, so the server refuses it.
        server.markPaid(orderId);
        click(pay, R.id.pay_btn);
        waitForToast("该订单当前不需要支付");
        assertEquals("该订单当前不需要支付", text(pay, R.id.pay_status_text));

        cutNetwork();
        // A submit with no network also leaves the pay screen open.
        click(pay, R.id.pay_btn);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(pay.isFinishing());
    }
}
