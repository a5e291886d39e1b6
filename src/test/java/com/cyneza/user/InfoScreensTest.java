/*
 * Robolectric tests of the screens reached from the home drawer and from settings. They cover
 * message paging and pull-to-refresh, wallet coupons, the fare rules and their web page, the law,
 * help, hire and about pages, and the suggestion form. Each test logs a user in, clicks through
 * the UI with next and click, waits for data from the server and checks the shown text. Cutting
 * the network checks the failure toasts. The private helpers create server messages by cancelling
 * trips, count list rows without headers and footers, and fake a finger pulling down.
 */
package com.cyneza.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyneza.user.payRule.PayRuleActivity;
import com.cyneza.user.person.AboutActivity;
import com.cyneza.user.person.HireAct;
import com.cyneza.user.person.LawActivity;
import com.cyneza.user.person.LeadActivity;
import com.cyneza.user.person.MessageActivity;
import com.cyneza.user.person.MyWalletActivity;
import com.cyneza.user.person.SettingActivity;
import com.cyneza.user.person.SuggestActivity;
import com.cyneza.user.person.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppTestBase {

    /** Messages come ten a page ("查看更多" loads the next, again after a failed try); pulling down shows a new one on top. */
    @Test
    public void messagesPageAndRefresh() throws Exception {
        // Ten cancellations leave ten messages. Together with the message starting 欢迎注册 that makes
        // eleven, one more than the first page holds.
        String user = loggedInUser();
        for (int i = 0; i < 10; i++) {
            cancelledTrip(user);
        }
        MessageActivity messages = next(drawerItem(R.id.message_text), MessageActivity.class);
        final ListView list = (ListView) messages.findViewById(R.id.list_view);
        waitFor("first page", () -> rows(list) == 10);
        // Selecting past the last row scrolls the footer with 查看更多 into layout. The shown call
        // then idles the looper so the click can find it.
        list.setSelection(10);
        shown(list);
        // The first load-more runs with no network, to check the failure toast and that a second
        // click still loads the page.
        cutNetwork();
        clickText(list, "查看更多");
        waitForToast("网络连接失败，请检查网络");
        restoreNetwork();
        clickText(list, "查看更多");
        // Eleven rows: the ten from page one plus the one left over.
        waitFor("second page", () -> rows(list) == 11);
        // Adapter positions count the list's header, so position 11 is the eleventh message and
        // position 1 the first.
        assertTrue(message(list, 11).startsWith("欢迎注册"));
        // A new cancellation makes a newer message whose text is built from the returned order id.
        String newest = "您的订单" + cancelledTrip(user) + "已取消。";
        list.setSelection(0);
        shown(list);
        // A 300-pixel pull from the top refreshes the list back to a single page, so the count
        // falls to ten with the new message first.
        drag(list, 300);
        waitFor("refreshed", () -> rows(list) == 10);
        assertEquals(newest, message(list, 1));
    }

    /** The wallet shows the coupon balance and the new user's coupon. */
    @Test
    public void walletShowsCoupons() throws Exception {
        loggedInUser();
        final MyWalletActivity wallet = next(drawerItem(R.id.wallet_text), MyWalletActivity.class);
        // The balance text reaching 5.0元 marks the wallet as loaded before its list is read.
        waitFor("wallet", () -> text(wallet, R.id.money_text).equals("5.0元"));
        assertTrue(shown(wallet.findViewById(R.id.list_view)).contains("新人乘车券"));
    }

    /** Fare rules from the car type screen, and their detailed web page. */
    @Test
    public void fareRulesAndPriceDetail() throws Exception {
        loggedInUser();
        HomeActivity home = start(HomeActivity.class);
        clickText(home.getWindow().getDecorView(), "一键叫车");
        SelectCarTypeActivity carType = next(home, SelectCarTypeActivity.class);
        clickText(carType.getWindow().getDecorView(), "计价规则");
        final PayRuleActivity rules = next(carType, PayRuleActivity.class);
        // Waiting on the start fee makes sure the rules reply is on screen before the other fields
        // are compared.
        waitFor("rules", () -> text(rules, R.id.start_fee_text).equals("10.00"));
        assertEquals("快车", text(rules, R.id.car_type_text));
        assertEquals("2.00", text(rules, R.id.fee_distance_text));
        click(rules, R.id.fee_detail_text);
        WebViewActivity web = next(rules, WebViewActivity.class);
        assertEquals("计价规则详细说明", text(web, R.id.title_text));
        // The shadow WebView records the last URL passed to it, so this checks what the screen
        // loads without fetching a page.
        assertEquals("http://api.ride-service.example/system/get_price_detail",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Settings open the law, the help pages and about (with its site and service call). */
    @Test
    public void lawHelpHireAndAbout() throws Exception {
        loggedInUser();
        SettingActivity setting = next(drawerItem(R.id.setting_img), SettingActivity.class);
        // The settings activity stays underneath, so each item is clicked on it, and next reads
        // the activity that click started.
        click(setting, R.id.law_layout);
        final LawActivity law = next(setting, LawActivity.class);
        waitFor("law", () -> text(law, R.id.law).startsWith("用户服务条款"));

        click(setting, R.id.guide_layout);
        final ViewPager pages = (ViewPager) next(setting, LeadActivity.class).findViewById(R.id.vp_guide);
        waitFor("help pages", () -> pages.getAdapter() != null);
        assertEquals(3, pages.getAdapter().getCount());

        click(setting, R.id.recrute_layout);
        HireAct hire = next(setting, HireAct.class);
        assertEquals("招聘", text(hire, R.id.title_text));
        assertNotNull(((ImageView) hire.findViewById(R.id.hire_img)).getDrawable());

        click(setting, R.id.about_layout);
        AboutActivity about = next(setting, AboutActivity.class);
        assertEquals("v 1.0", text(about, R.id.ver_text));
        click(about, R.id.web_text);
        assertEquals("官方网站", text(next(about, WebViewActivity.class), R.id.title_text));
        click(about, R.id.tel_text1);
        // The phone click shows a confirm dialog. Its ok button leads to an ACTION_CALL intent,
        // read from the shadow activity without placing any call.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.ok).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    /** A suggestion is refused empty, then sent and thanked for. */
    @Test
    public void sendsSuggestion() throws Exception {
        loggedInUser();
        SettingActivity setting = next(drawerItem(R.id.setting_img), SettingActivity.class);
        click(setting, R.id.help_layout);
        SuggestActivity suggest = next(setting, SuggestActivity.class);
        // An empty post must toast and keep the screen open. After typing, the post finishes the
        // screen once the thanks toast appears.
        click(suggest, R.id.post_btn);
        assertEquals("请输入您宝贵的意见和建议", ShadowToast.getTextOfLatestToast());
        assertFalse(suggest.isFinishing());
        type(suggest, R.id.content_edit, "希望增加夜间优惠");
        click(suggest, R.id.post_btn);
        waitForToast("感谢您的反馈");
        assertTrue(suggest.isFinishing());
    }

    /** Home for the logged-in user, with one drawer item tapped. */
    private HomeActivity drawerItem(int id) {
        HomeActivity home = start(HomeActivity.class);
        click(home, id);
        return home;
    }

    /** A trip called and cancelled on the server: the server leaves the user a message. */
    private static String cancelledTrip(String user) throws Exception {
        // Creates a trip through the same call the app uses, then cancels it with the returned
        // order id.
        String order = callTrip("orders/add", user, 1, "a");
        call("orders/save/cancel", "user_id=" + user + "&order_id=" + order);
        return order;
    }

    private static String message(ListView list, int position) {
        return ((entity.MessageEntity) list.getAdapter().getItem(position)).getContent();
    }

    private static int rows(ListView list) {
        // For example, an adapter of 12 with one header and one footer gives 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A finger drags the list down from its top by dy pixels and lets go. */
    private void drag(View list, float dy) {
        // All events share the down time t, and their event times step by one millisecond.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves step y from 10 toward 10 + dy in equal tenths. For dy 300 that is 40, 70
            // and so on up to 310, so the list sees a steady pull, not a jump.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 10, 0));
        }
        // The finger lifts at the final position, 10 + dy.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
    }

    private String shown(View view) {
        // Idling the main looper for 100 ms lets pending layout and posted work run before the
        // text is collected.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shownTexts(view);
    }
}
