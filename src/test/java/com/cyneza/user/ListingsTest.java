/*
 * Tests of the merchant listing flows. They cover publishing with a photo, editing the price,
 * taking a listing off and back onto the shelf, and deleting it. They also cover paging the
 * listing list, the edit screen's checks on missing fields and uploads, the need for a store name
 * and address, and publishing when the store check failed. Each test first sets server state
 * directly through call, such as the user's store fields or ready-made listings. It then drives
 * MyPublishActivity and PublishEditActivity through the UI and compares the screen with what
 * my_release and get_release return. Photo picking reuses ProfileTest's static helpers for the
 * popup row, activity results and the crop output.
 */
package com.cyneza.user;

import android.app.ActivityThread;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.user.person.ImfActivity;
import com.cyneza.user.person.ImfEditActivity;
import com.cyneza.user.person.MyPublishActivity;
import com.cyneza.user.person.PublishEditActivity;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshListView;
import com.tools.SystemTools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pub.MyApplication;
import pub.WheelView;

import static com.cyneza.user.ProfileTest.answer;
import static com.cyneza.user.ProfileTest.cropWrites;
import static com.cyneza.user.ProfileTest.popupRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ListingsTest extends AppTestBase {

    /** From the drawer: publish a listing with a photo, edit it, take it off and back onto the shelf, delete it. */
    @Test
    public void publishEditShelveUnshelveAndDelete() throws Exception {
        final String userId = loggedInUser();
        // The store name, address and coordinates are saved on the server first, so the publish
        // screen finds a store for this user.
        call("users/user/edit", "user_id=" + userId + "&store=" + encode("王记面馆") + "&address_detail=" + encode("中心广场")
                + "&store_latitude=" + LAT + "&store_longitude=" + LNG);
        final MyPublishActivity mine = openMine();
        // With nothing published yet, the screen shows its empty block with the go-to-publish
        // button.
        waitFor("none yet", () -> mine.findViewById(R.id.ll_goto_publish).getVisibility() == View.VISIBLE);
        click(mine, R.id.goto_publish_btn);
        PublishEditActivity pub = next(mine, PublishEditActivity.class);
        addPhoto(pub);
        waitForToast("上传成功");
        chooseFirstCategory(pub);
        fill(pub, "25", "牛肉面", "现做现卖");
        click(pub, R.id.publish_button);
        waitForToast("发布成功");
        // returnResult hands the edit screen's result back to the list screen so it reloads.
        returnResult(pub, mine);
        final ListView list = list(mine);
        // Once the screen's dialog stops showing, the reloaded rows are in place.
        waitFor("listed", () -> !mine.dialog.isShowing());
        // The row is found by ¥ 25.00, the price 25 shown with two decimals. Its title view holds
        // the store name, not the listing title.
        assertEquals("王记面馆", ((TextView) row(list, "¥ 25.00").findViewById(R.id.publish_item_title)).getText().toString());
        JSONObject stored = release(userId);
        assertEquals("牛肉面", stored.getString("title"));
        // One image on the server, from the one photo uploaded.
        assertEquals(1, stored.getJSONArray("img").length());

        row(list, "¥ 25.00").findViewById(R.id.publish_item_edite).performClick();
        final PublishEditActivity edit = next(mine, PublishEditActivity.class);
        // The edit screen loads the stored listing, so its fields are checked only after the title
        // arrives.
        waitFor("listing loaded", () -> text(edit, R.id.baby_title).equals("牛肉面"));
        assertEquals("美食", text(edit, R.id.tv_sort));
        type(edit, R.id.et_input_price, "30");
        click(edit, R.id.publish_button);
        waitForToast("更新成功");
        returnResult(edit, mine);
        waitFor("relisted", () -> !mine.dialog.isShowing());

        // Each toggle flips the button text and the server's shelves value: 2 after taking the
        // listing off, 1 after putting it back.
        TextView shelf = (TextView) row(list, "¥ 30.00").findViewById(R.id.publish_item_shelves);
        shelf.performClick();
        waitForToast("已下架");
        assertEquals("上架", shelf.getText().toString());
        assertEquals(2, release(userId).getInt("shelves"));
        shelf.performClick();
        waitForToast("已上架");
        assertEquals("下架", shelf.getText().toString());
        assertEquals(1, release(userId).getInt("shelves"));

        row(list, "¥ 30.00").findViewById(R.id.publish_item_delete).performClick();
        // Delete asks for confirmation first; ok on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Each check idles the looper, since the row goes only after the server answers. A count
        // of 1 is what the adapter keeps once the single listing is gone.
        waitFor("row gone", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getCount() == 1;
        });
        // A false code from my_release shows the server now holds no listing for the user.
        assertFalse(new JSONObject(call("users/user/my_release", "user_id=" + userId)).getBoolean("code"));
    }

    /** Ten listings a page; the footer loads the next page (again after a failed try), and past the end the screen says
     *  there is no more. */
    @Test
    public void listPagedTenAtATime() throws Exception {
        String userId = loggedInUser();
        call("users/user/edit", "user_id=" + userId + "&store=x&address_detail=y&store_latitude=" + LAT + "&store_longitude=" + LNG);
        // Eleven listings priced 1 to 11: ten fill the first page and the eleventh comes on the
        // second.
        for (int i = 1; i <= 11; i++) {
            call("users/user/release", "user_id=" + userId + "&cat_id=1&cur_price=" + i + "&title=t&intro=i&img="
                    + encode("[\"http://api.rideapp.example/uploads/avatar_default.png\"]"));
        }
        MyPublishActivity mine = start(MyPublishActivity.class);
        final ListView list = list(mine);
        later();
        // The adapter count is the rows plus one: 11 for the first page of ten, 12 once the
        // eleventh arrives.
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11 );
        // The load-more view is found inside the list's first footer by its text.
        View more = withText(shadowOf(list).getFooterViews().get(0), "点击加载更多");
        // The first try runs with no network. The same view is clicked again afterwards, so a
        // failed load must leave it usable.
        cutNetwork();
        more.performClick();
        later();
        waitForToast("网络连接失败，请检查网络");
        restoreNetwork();
        more.performClick();
        later();
        waitFor("second page", () -> list.getAdapter().getCount() == 12);
        // A third click, past the last listing, only toasts that there is no more, and the count
        // stays 12.
        more.performClick();
        later();
        waitForToast("没有更多数据了");
        assertEquals(12, list.getAdapter().getCount());
    }

    /** Each missing field is refused with its toast; a failed photo upload closes its dialog; the server's refusal of a bad price is shown. */
    @Test
    public void missingFieldsFailedUploadAndServerRefusal() throws Exception {
        String userId = loggedInUser();
        call("users/user/edit", "user_id=" + userId + "&store=x&address_detail=y&store_latitude=" + LAT + "&store_longitude=" + LNG);
        MyPublishActivity mine = openMine();
        click(mine, R.id.title_right_btn);
        PublishEditActivity pub = next(mine, PublishEditActivity.class);
        // Each click has one more field filled than the one before, so the toasts come in the
        // screen's check order: category, price, title, description, cover photo.
        click(pub, R.id.publish_button);
        assertEquals("亲，请先选择分类后再发布", ShadowToast.getTextOfLatestToast());
        chooseFirstCategory(pub);
        click(pub, R.id.publish_button);
        assertEquals("亲，请先输入价格后再发布", ShadowToast.getTextOfLatestToast());
        // A price of '.' gets past the empty-price check. The server later refuses it with the
        // price toast.
        fill(pub, ".", "", "");
        click(pub, R.id.publish_button);
        assertEquals("亲，请先输入宝贝标题后再发布", ShadowToast.getTextOfLatestToast());
        fill(pub, ".", "牛肉面", "");
        click(pub, R.id.publish_button);
        assertEquals("亲，请先输入店铺描述后再发布", ShadowToast.getTextOfLatestToast());
        fill(pub, ".", "牛肉面", "现做");
        click(pub, R.id.publish_button);
        assertEquals("亲，请先选择至少一张封面图后再发布", ShadowToast.getTextOfLatestToast());

        // The upload runs with no network, so it fails, and its dialog must be closed afterwards.
        cutNetwork();
        addPhoto(pub);
        waitForToast("网络连接失败，请检查网络");
        assertFalse(pub.dialog.isShowing());

        restoreNetwork();
        addPhoto(pub);
        waitForToast("上传成功");
        click(pub, R.id.publish_button);
        waitForToast("请填写正确的价格");
        // The refused publish leaves the edit screen open.
        assertFalse(pub.isFinishing());
    }

    /** Without a store name and address, the screen sends the user to the profile's store rows; once set there, it publishes. */
    @Test
    public void publishWaitsForStoreSetInProfile() throws Exception {
        loggedInUser();
        MyPublishActivity mine = openMine();
        click(mine, R.id.title_right_btn);
        PublishEditActivity pub = next(mine, PublishEditActivity.class);
        // With no store set, the publish screen shows a notice whose ok button leads to the
        // profile.
        waitFor("store notice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("去设置店名和地址", text(notice, R.id.ok_btn));
        notice.findViewById(R.id.ok_btn).performClick();
        final ImfActivity imf = next(pub, ImfActivity.class);
        waitFor("profile", () -> !imf.dialog.isShowing());
        click(imf, R.id.store_layout);
        ImfEditActivity store = next(imf, ImfEditActivity.class);
        type(store, R.id.content_edit, "王记面馆");
        click(store, R.id.title_right_btn);
        waitFor("store name saved", store::isFinishing);
        returnResult(store, imf);
        // The address is chosen with ProfileTest's place picker, and that test's place text is
        // what appears.
        ProfileTest.pickPlace(this, imf, R.id.address_detail_layout, null);
        waitFor("store address shown", () -> text(imf, R.id.address_detail_text).equals("中心广场公交站")
                && text(imf, R.id.store_name_text).equals("王记面馆"));

        click(imf, R.id.title_back_btn);
        // back on the publish screen: it shows again (resumes) and asks the server about the store again
        Instrumentation back = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        // Pausing first makes the resume a normal move from the paused state, so the screen's
        // resume work runs again.
        back.callActivityOnPause(pub);
        back.callActivityOnResume(pub);
        idle();
        addPhoto(pub);
        waitForToast("上传成功");
        chooseFirstCategory(pub);
        fill(pub, "25", "牛肉面", "现做");
        click(pub, R.id.publish_button);
        waitForToast("发布成功");
    }

    /** Publishing when the store check could not be made says so, and the screen stays. */
    @Test
    public void publishWithoutStoreCheckSaysSo() throws Exception {
        String userId = loggedInUser();
        call("users/user/edit", "user_id=" + userId + "&store=x&address_detail=y&store_latitude=" + LAT + "&store_longitude=" + LNG);
        MyPublishActivity mine = openMine();
        // The network is cut before the publish screen opens, so its store check fails. The first
        // upload fails too and is retried once the network is back.
        cutNetwork();
        click(mine, R.id.title_right_btn);
        PublishEditActivity pub = next(mine, PublishEditActivity.class);
        addPhoto(pub);
        waitForToast("网络连接失败，请检查网络");
        restoreNetwork();
        addPhoto(pub);
        waitForToast("上传成功");
        chooseFirstCategory(pub);
        fill(pub, "25", "牛肉面", "现做");
        click(pub, R.id.publish_button);
        // This is read without waiting, because the refusal shows at once on the click and the
        // screen stays open.
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());
    }

    private MyPublishActivity openMine() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        // Waits until the home screen has set MyApplication.cateBean, since the tests later pick a
        // category from the wheel.
        waitFor("categories", () -> MyApplication.cateBean != null);
        click(home, R.id.publish_text);
        MyPublishActivity mine = next(home, MyPublishActivity.class);
        // later gives the list's delayed first request time to go out.
        later();
        return mine;
    }

    /** The gallery pick of a photo, cropped and uploaded, for the first picture box. */
    private void addPhoto(PublishEditActivity pub) throws Exception {
        click(pub, R.id.add_pic);
        // Picks the gallery row of the photo popup. The first answer returns the chosen image,
        // cropWrites puts the crop output at HEAD_PATH, and the second, empty answer ends the
        // crop.
        popupRow(R.id.item_popupwindows_Photo);
        answer(pub, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        cropWrites(SystemTools.HEAD_PATH);
        answer(pub, new Intent());
    }

    private static void chooseFirstCategory(PublishEditActivity pub) {
        click(pub, R.id.sort_layout);
        ((WheelView) pub.findViewById(R.id.type_wheel)).setCurrentItem(0);
        click(pub, R.id.sort_sure_text);
    }

    private static void fill(PublishEditActivity pub, String price, String title, String desc) {
        type(pub, R.id.et_input_price, price);
        type(pub, R.id.baby_title, title);
        type(pub, R.id.shop_desc, desc);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static ListView list(MyPublishActivity mine) {
        // The list is the inner ListView held by the pull-to-refresh wrapper.
        return ((PullToRefreshListView) mine.findViewById(R.id.publish_list)).getRefreshableView();
    }

    private static View row(ListView list, String text) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame: the list lays out its rows
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // Failing here names the missing text instead of failing later with a null view.
        throw new AssertionError("no row shows " + text);
    }

    /** The list asks the server a moment after it opens or is pulled. */
    private void later() {
        // 1500 ms of idle time covers the list's delayed request after it opens or is pulled.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static JSONObject release(String userId) throws Exception {
        JSONObject mine = new JSONObject(call("users/user/my_release", "user_id=" + userId));
        // Takes the store_id of the first listing from my_release, then fetches that listing's
        // full record with get_release. In these tests the user holds one listing at that point.
        String id = mine.getJSONArray("data").getJSONObject(0).getString("store_id");
        return new JSONObject(call("users/user/get_release", "user_id=" + userId + "&store_id=" + id)).getJSONObject("data");
    }
}
