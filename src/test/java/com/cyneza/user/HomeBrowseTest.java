/*
 * Robolectric tests of browsing stores: once located, home lists nearby stores and categories and
 * leads to search results, category lists, the full nearby list, store detail and a map of places
 * around a store. List requests answer after a delay, so tests move the main looper's clock with
 * passTime before waiting for rows. Network failures are made with cutNetwork and undone with
 * restoreNetwork inside the tests. The helpers at the end build a located home, run a search,
 * unwrap pull-to-refresh lists, drag a list up and pass looper time.
 */
package com.cyneza.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.cyneza.user.person.ListActivity;
import com.selletec.pull_to_refresh_expandablelist.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import bean.MainItemBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeBrowseTest extends AppTestBase {

    /** Searching from home opens the result list with the stores found. */
    @Test
    public void searchesStores() throws Exception {
        ListActivity result = searchFromHome(homeWithStores(), "湖畔");
        assertEquals("搜索结果", text(result, R.id.title_text));
        ListView found = stores(result, R.id.list_pull_to_refresh_listview);
        // Adapter counts include one footer row, so subtracting one leaves the single store found.
        assertEquals(1, found.getAdapter().getCount() - 1);
        assertTrue(shown(found).contains("湖畔面馆"));
    }

    /** A category slot opens the category's stores; pulling up at the end loads its next page, also after a pull-up
     *  that failed for the network. */
    @Test
    public void opensCategoryAndPagesIt() throws Exception {
        HomeActivity home = homeWithStores();
        ViewGroup slots = (ViewGroup) home.findViewById(R.id.main_category1);
        slots.getChildAt(1).performClick();
        CategoryActivity category = next(home, CategoryActivity.class);
        assertEquals("美食", text(category, R.id.title_text));
        final ListView list = stores(category, R.id.category_listview);
        waitForRows(list, 10);
        // Selecting row 9, the last of ten, puts the list at its end so the pull-up asks for the
        // next page.
        list.setSelection(9);
        cutNetwork();
        pullUp(list);
        waitForToast("网络连接失败，请检查网络");
        restoreNetwork();
        // The pull-up after the failed one must still load page two.
        pullUp(list);
        waitFor("next page", () -> list.getAdapter().getCount() - 1 > 10);
    }

    /** "更多" opens the full list of nearby stores; its next page, asked again after a failed try, follows the first. */
    @Test
    public void showsFullNearbyList() throws Exception {
        HomeActivity home = homeWithStores();
        clickText(home.getWindow().getDecorView(), "更多 >");
        ListActivity list = next(home, ListActivity.class);
        assertEquals("列表", text(list, R.id.title_text));
        final ListView rows = stores(list, R.id.list_pull_to_refresh_listview);
        waitForRows(rows, 10);

        cutNetwork();
        // The load-more text sits in the list's first footer view.
        clickText(shadowOf(rows).getFooterViews().get(0), "点击加载更多");
        passTime(500);
        waitForToast("网络连接失败，请检查网络");
        restoreNetwork();
        clickText(shadowOf(rows).getFooterViews().get(0), "点击加载更多");
        passTime(500);
        waitFor("next page", () -> rows.getAdapter().getCount() - 1 > 10);
        // The server's page 2, asked with num=2, must begin with the store shown at row 10, right
        // after the first ten rows.
        JSONObject second = new JSONObject(call("store/get_store_list", "num=2&cur_latitude=" + LAT + "&cur_longitude=" + LNG));
        assertEquals(second.getJSONArray("data").getJSONObject(0).getInt("store_id"),
                ((MainItemBean.MainItem) rows.getAdapter().getItem(10)).store_id);
    }

    /** A store row (here a search result) opens its detail with its pictures; the phone row asks, then calls the store. */
    @Test
    public void showsStoreDetailAndCallsIt() throws Exception {
        HomeActivity home = homeWithStores();
        stores(searchFromHome(home, "西溪"), R.id.list_pull_to_refresh_listview).getChildAt(0).performClick();
        final StoreDetailActivity store = next(home, StoreDetailActivity.class);
        waitFor("store detail", () -> text(store, R.id.store_name).equals("西溪小厨"));
        assertEquals("128.00元", text(store, R.id.store_detail_price));
        assertFalse("the intro's HTML shows only in the WebView", store.findViewById(R.id.store_detail_intro).isShown());
        // Two banner points, one per picture of this store.
        assertEquals(2, ((ViewGroup) store.findViewById(R.id.ll_banner_point_group)).getChildCount());
        assertTrue(((ViewPager) store.findViewById(R.id.vp_banner)).getAdapter() != null);

        click(store, R.id.store_detail_phone);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("13700000002", ((TextView) ask.findViewById(R.id.message_content)).getText().toString());
        ask.findViewById(R.id.ok).performClick();
        // The call intent starts only after the dialog's ok.
        Intent call = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000002", call.getDataString());
    }

    /** The store's location row opens a map with the store and the places around it. */
    @Test
    public void showsPlacesAroundStore() throws Exception {
        HomeActivity home = homeWithStores();
        ((LinearLayout) home.findViewById(R.id.main_listview)).getChildAt(0).performClick();
        final StoreDetailActivity store = next(home, StoreDetailActivity.class);
        waitFor("store detail", () -> !text(store, R.id.store_name).isEmpty());
        click(store, R.id.store_detail_location);
        PoiAroundSearchActivity around = next(store, PoiAroundSearchActivity.class);
        final ListView places = (ListView) around.findViewById(R.id.poi_list);
        waitFor("places", () -> places.getAdapter() != null);
        AMap map = ((MapView) around.findViewById(R.id.poi_map)).getMap();
        // The map holds one marker per listed place plus one more; marker 1 must be a place in the
        // list.
        assertEquals(1 + places.getAdapter().getCount(), map.getMapScreenMarkers().size());
        assertTrue(shown(places).contains(map.getMapScreenMarkers().get(1).getTitle()));
    }

    /** Home started before the device knows where it is asks for stores at the first fix. */
    @Test
    public void loadsStoresAtLateFirstFix() throws Exception {
        final HomeActivity home = start(HomeActivity.class);
        final LinearLayout stores = (LinearLayout) home.findViewById(R.id.main_listview);
        waitFor("categories", () -> pub.MyApplication.cateBean != null);
        // Categories have arrived into the static MyApplication.cateBean without a location, but
        // stores must stay absent until the first fix.
        assertEquals(0, stores.getChildCount());
        locateAt(LAT, LNG);
        waitFor("stores", () -> stores.getChildCount() == 3);
    }

    /** Home refuses an empty search, says when nothing is found and when a slot has no category. */
    @Test
    public void searchAndSlotRules() throws Exception {
        HomeActivity home = homeWithStores();
        search(home, "  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        search(home, "火星");
        waitForToast("暂无搜索内容");
        // The 待开放 text marks a slot with no category; tapping it toasts and opens nothing.
        clickText(home.findViewById(R.id.main_category2), "待开放");
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Without the server the list says so, and a store whose detail never came can't be called or mapped. */
    @Test
    public void networkFailures() throws Exception {
        locateAt(LAT, LNG);
        cutNetwork();
        start(ListActivity.class);
        passTime(500);
        waitForToast("网络连接失败，请检查网络");
        final StoreDetailActivity store = start(StoreDetailActivity.class,
                new Intent(app, StoreDetailActivity.class).putExtra("store_id", "2"));
        // The detail request is over once the screen's loading dialog closes; phone and location
        // then have no data to use.
        waitFor("detail failure", () -> !store.dialog.isShowing());
        click(store, R.id.store_detail_phone);
        assertEquals("获取电话号码失败", ShadowToast.getTextOfLatestToast());
        click(store, R.id.store_detail_location);
        assertEquals("获取店铺位置失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns home once it shows three store rows and the first category row holds a view tagged
     * 1, so both answers have come.
     */
    private HomeActivity homeWithStores() throws Exception {
        locateAt(LAT, LNG);
        final HomeActivity home = start(HomeActivity.class);
        final LinearLayout stores = (LinearLayout) home.findViewById(R.id.main_listview);
        waitFor("stores and categories", () -> stores.getChildCount() == 3
                && home.findViewById(R.id.main_category1).findViewWithTag(1) != null);
        return home;
    }

    private ListActivity searchFromHome(HomeActivity home, String key) throws Exception {
        search(home, key);
        // peekNextStartedActivity waits for the result screen without taking its intent, leaving
        // it for next().
        waitFor("result screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        ListActivity result = next(home, ListActivity.class);
        // shown is called for its 100 ms of looper time, letting the result screen lay out; its
        // text is not used.
        shown(result.getWindow().getDecorView());
        return result;
    }

    private static void search(HomeActivity home, String key) {
        EditText box = (EditText) home.findViewById(R.id.et_main_search);
        box.setText(key);
        // Firing IME_ACTION_SEARCH on the box runs the search as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView stores(Activity screen, int id) {
        // The pull-to-refresh wrapper holds the actual ListView, whose adapter and footers the
        // tests read.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The list's own rows (its footer left out), once the delayed request has answered. */
    private void waitForRows(final ListView list, final int rows) throws Exception {
        passTime(500);
        waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() - 1 == rows);
    }

    /** A finger drags the list up from its end, past the pull distance, and lets go. */
    private void pullUp(ListView list) {
        // Down at the bottom pixel (height minus 1), ten moves of 40 px each 1 ms apart, then up
        // 400 px above the start; 100 ms before and 500 ms after let the list settle and answer.
        passTime(100);
        long t = android.os.SystemClock.uptimeMillis();
        float y = list.getHeight() - 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y - i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, y - 400, 0));
        passTime(500);
    }

    private String shown(View view) {
        passTime(100);
        return shownTexts(view);
    }

    private void passTime(long ms) {
        // Advances the main looper's clock by ms, running the tasks due in that time instead of
        // sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
