/*
 * Robolectric tests of the car-calling flow, driven through the real screens: HomeActivity or a
 * directly started SelectCarTypeActivity, AddressSelectActivity for places, and MainActivity for
 * the trip. Results are carried back with returnResult and checked against the order the test
 * server stored. Each test logs in, places the device at LAT/LNG, then taps views by id or by
 * shown text. Asynchronous answers are awaited with waitFor conditions instead of fixed sleeps,
 * except in the clock test. The private helpers at the end wrap the picker, the tip dialog, the
 * order-detail request and finding the dialog now on screen.
 */
package com.cyneza.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;

import entity.MapEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallCarTest extends AppTestBase {

    /** Job 6: car type, start by dragging the map, destination by search, persons and time, fare, call, clock, tip, cancel. */
    @Test
    public void callsACarAddsATipAndCancels() throws Exception {
        String user = loggedInUser();
        locateAt(LAT, LNG);
        HomeActivity home = start(HomeActivity.class);
        byText(home, "一键叫车").performClick();
        final SelectCarTypeActivity car = next(home, SelectCarTypeActivity.class);
        // Choosing tv_share_car here is what makes the stored order's car_type_id 2 in the
        // assertion further down.
        click(car, R.id.tv_share_car);

        click(car, R.id.tv_start_place);
        final AddressSelectActivity from = next(car, AddressSelectActivity.class);
        MapView map = (MapView) from.findViewById(R.id.address_mapView);
        // Both touch events share one down time t, with the up 200 ms later, so the map sees one
        // gesture; the camera is moved between them to where such a drag ends.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2760, 120.1607), 16)); // where the drag took the map
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 160, 40, 0));
        // The picker fills search_edit with the place at the new map centre only after a lookup,
        // so the text is awaited instead of read at once.
        waitFor("dragged-to place", () -> "武林路美发店".equals(text(from, R.id.search_edit)));
        byText(from, "确定").performClick();
        returnResult(from, car);
        assertEquals("武林路美发店", text(car, R.id.tv_start_place));

        pickDestination(car, "湖滨", "湖滨步行街");
        // The fee counts only once it is all digits and dots, which rules out the " ... " shown
        // when the estimate fails.
        waitFor("fare", () -> text(car, R.id.tv_fee).matches("[\\d.]+"));
        double onePerson = Double.parseDouble(text(car, R.id.tv_fee));
        assertTrue(text(car, R.id.tv_estimate), text(car, R.id.tv_estimate).startsWith("预计里程："));
        byText(car, "乘车人数").performClick();
        // The persons dialog is found by the ll_two view it holds; tapping that row asks for a
        // fare for two.
        shown(R.id.ll_two).findViewById(R.id.ll_two).performClick();
        // With two persons the fee must be twice the one-person fee within half a cent, so 12.50
        // for one must become 25.00 for two.
        waitFor("fare for two", () -> text(car, R.id.tv_fee).matches("[\\d.]+")
                && Math.abs(Double.parseDouble(text(car, R.id.tv_fee)) - 2 * onePerson) < 0.005);
        click(car, R.id.tv_call_time);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The time picker is taken as the second child of the dialog's LinearLayout, so reordering
        // that layout breaks this cast.
        TimePicker time = (TimePicker) ((LinearLayout) shadowOf(picker).getView()).getChildAt(1);
        time.setHour(8);
        time.setMinute(30);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(car, R.id.tv_call_time), text(car, R.id.tv_call_time).endsWith(" 08:30"));

        byText(car, "确认叫车").performClick();
        final MainActivity trip = next(car, MainActivity.class);
        waitFor("waiting for a driver", () -> "等待抢单".equals(text(trip, R.id.title_text)));
        String order = server.currentOrderId(user);
        JSONObject stored = detail(user, order);
        // Joining departure, destination and car type into one string lets a single assertion
        // report all three when any is off.
        assertEquals("武林路美发店 湖滨步行街 2", stored.getString("departure") + " " + stored.getString("destination")
                + " " + stored.getInt("car_type_id"));
        assertEquals(2 * onePerson, stored.getDouble("order_amount"), 0.005);
        // The clock text is fixed-width and zero-padded, so string order follows time order: "
        // 00:00" sorts before "  00:01", and the wait ends once a second has shown.
        waitFor("clock running", () -> text(trip, R.id.time_text).compareTo("  00:01") >= 0);

        click(trip, R.id.ll_give_tips);
        tip(trip, "5");
        waitForToast("已加小费5元，共5.00元");
        assertEquals(View.GONE, trip.findViewById(R.id.ll_give_tips).getVisibility());
        // The server keeps the tip with two decimals, "5.00", though "5" was typed.
        assertEquals("5.00", detail(user, order).getString("driver_tips"));
        sentOnlyOverTls("ride/orders/driver_tips");

        click(trip, R.id.call_btn);
        // The cancel confirmation is the shown dialog holding sure_btn; confirming it cancels on
        // the server and closes the trip screen.
        shown(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();
        waitFor("trip screen closed", () -> trip.isFinishing());
        assertEquals(0, server.orderStatus(order));
        // After the cancel, the trip screen leads back to SelectCarTypeActivity.
        assertEquals(SelectCarTypeActivity.class.getName(), shadowOf(trip).getNextStartedActivity().getComponent().getClassName());
    }

    /** The home shortcut: at first it asks for the address and saves it on the server, and the place lands where it was
     *  asked for (the start); then it picks it at once. */
    @Test
    public void homeShortcutIsSavedThenPicked() throws Exception {
        String user = loggedInUser();
        locateAt(LAT, LNG);
        SelectCarTypeActivity car = start(SelectCarTypeActivity.class);
        click(car, R.id.tv_start_place);
        final AddressSelectActivity to = next(car, AddressSelectActivity.class);
        // With no home address saved yet, tapping the home row asks for one in a dialog whose
        // sure_btn opens a second picker on top of the first.
        click(to, R.id.home_layout);
        shown(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();
        AddressSelectActivity home = next(to, AddressSelectActivity.class);
        pick(home, "文三路", "文三路住宅小区");
        // The second picker's result goes to the first, which saves it on the server and shows the
        // toast; only then does the first picker return to the car screen.
        returnResult(home, to);
        waitForToast("添加成功");
        returnResult(to, car);
        assertEquals("文三路住宅小区", text(car, R.id.tv_start_place));
        assertTrue(call("users/user/get_my_address", "user_id=" + user).contains("文三路住宅小区"));

        click(car, R.id.tv_end_place);
        final AddressSelectActivity again = next(car, AddressSelectActivity.class);
        waitFor("home picked", () -> { // once the saved addresses have come
            // The tap is repeated inside the condition, so taps made before the addresses arrive
            // count for nothing and the wait ends at the first tap that closes the picker.
            click(again, R.id.home_layout);
            return again.isFinishing();
        });
        returnResult(again, car);
        assertEquals("文三路住宅小区", text(car, R.id.tv_end_place));
    }

    /** No call without an estimated fare: not before a destination is chosen, nor when the estimate fails for the network. */
    @Test
    public void callIsRefusedWithoutAFare() throws Exception {
        loggedInUser();
        locateAt(LAT, LNG);
        HomeActivity home = start(HomeActivity.class);
        byText(home, "一键叫车").performClick();
        final SelectCarTypeActivity car = next(home, SelectCarTypeActivity.class);
        // the screen takes calls once the server said there is no unfinished trip
        waitFor("refusal", () -> {
            // The press is repeated on each check; the wait ends at the first press that yields
            // the refusal toast.
            byText(car, "确认叫车").performClick();
            return "请等待车费预估成功后再试".equals(ShadowToast.getTextOfLatestToast());
        });

        cutNetwork();
        // Clearing toasts first means the refusal checked below can only come from the press after
        // the failed estimate.
        ShadowToast.reset();
        pickDestination(car, "湖滨", "湖滨步行街");
        assertEquals(" ... ", text(car, R.id.tv_fee));
        byText(car, "确认叫车").performClick();
        assertEquals("请等待车费预估成功后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(car).getNextStartedActivity());

        restoreNetwork();
        click(car, R.id.tv_fast_car); // with the network back, choosing the car type estimates the fare
        waitFor("fare", () -> text(car, R.id.tv_fee).matches("[\\d.]+"));
    }

    /** An unfinished trip: home and the car screen show the notice, confirming calls no car, the notice leads to the trip. */
    @Test
    public void unfinishedTripBlocksANewCall() throws Exception {
        String user = loggedInUser();
        locateAt(LAT, LNG);
        // The order is placed through the server API, not the screens, so the user starts with an
        // unfinished trip whose id is read back next.
        call("orders/add", "user_id=" + user + "&car_type_id=1&order_amount=12&departure=A&dep_latitude=" + LAT
                + "&dep_longitude=" + LNG + "&destination=B&des_latitude=30.2698&des_longitude=120.1601");
        String order = server.currentOrderId(user);
        HomeActivity home = start(HomeActivity.class);
        waitFor("notice on home", () -> shown(R.id.cancel_btn) != null);
        shown(R.id.cancel_btn).findViewById(R.id.cancel_btn).performClick();
        byText(home, "一键叫车").performClick();
        final SelectCarTypeActivity car = next(home, SelectCarTypeActivity.class);
        // The car screen's notice is told apart by its ok_btn.
        waitFor("notice on the car screen", () -> shown(R.id.ok_btn) != null);
        Dialog notice = shown(R.id.ok_btn);
        assertTrue(shownTexts(notice.getWindow().getDecorView()).contains("您有未完成状态的行程"));
        notice.findViewById(R.id.cancel_btn).performClick();
        byText(car, "确认叫车").performClick();
        assertNull(shadowOf(car).getNextStartedActivity());
        // The press on confirm brings the notice back, and its ok_btn leads to the trip screen of
        // the existing order.
        shown(R.id.ok_btn).findViewById(R.id.ok_btn).performClick();
        final MainActivity trip = next(car, MainActivity.class);
        waitFor("the unfinished trip", () -> "等待抢单".equals(text(trip, R.id.title_text)));
        // The current order is still the one placed at the start, so no second order was made.
        assertEquals(order, server.currentOrderId(user));
    }

    /** Tips are checked before sending; once a driver has started, the server refuses a tip and a cancel, and the screen stays. */
    @Test
    public void tipAndCancelRefusedKeepTheTripScreen() throws Exception {
        String user = loggedInUser();
        locateAt(LAT, LNG);
        // MainActivity is started directly with start, end and fare extras, skipping the car
        // screen; the user's current order is read from the server once the waiting title shows.
        final MainActivity trip = start(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("mLat", LAT).putExtra("mLng", LNG).putExtra("endLat", 30.2698).putExtra("endLng", 120.1601)
                .putExtra("startPlace", "中心广场").putExtra("endPlace", "湖滨步行街").putExtra("order_amount", 12f));
        waitFor("waiting for a driver", () -> "等待抢单".equals(text(trip, R.id.title_text)));
        String order = server.currentOrderId(user);
        try {
            click(trip, R.id.ll_give_tips);
            // An empty amount and then 0 are refused with their own toasts, checked right after
            // each press with no wait.
            tip(trip, "");
            assertEquals("请输入小费金额", ShadowToast.getTextOfLatestToast());
            tip(trip, "0");
            assertEquals("小费金额不能小于1元", ShadowToast.getTextOfLatestToast());
            // The refused amounts leave the tip dialog open, so it is cancelled before the next
            // tip is tried.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_tv_cancel).performClick();

            // Accepting and starting the order on the server moves it to a state where both tip
            // and cancel are refused.
            server.driverAccept(order);
            server.driverStart(order);
            click(trip, R.id.ll_give_tips);
            tip(trip, "3");
            waitForToast("司机已接单，不能再加小费");
            click(trip, R.id.call_btn);
            shown(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();
            waitForToast("当前状态不能取消行程");
            assertTrue(!trip.isFinishing() && "等待抢单".equals(text(trip, R.id.title_text)));
            assertEquals(3, server.orderStatus(order));
        } finally {
            // endTrip runs even when an assertion fails, so the order placed here is ended either
            // way.
            endTrip(order);
        }
    }

    /** The picker: once a search is cleared, a tap takes the row shown; opened on a place, confirming at once gives it back. */
    @Test
    public void pickerTakesTheShownRowAndReturnsThePlaceItOpenedOn() throws Exception {
        loggedInUser();
        locateAt(LAT, LNG);
        SelectCarTypeActivity car = start(SelectCarTypeActivity.class);
        click(car, R.id.tv_end_place);
        final AddressSelectActivity to = next(car, AddressSelectActivity.class);
        final ListView list = (ListView) to.findViewById(R.id.list_view);
        waitFor("places", () -> list.getCount() > 1);
        PoiItem first = (PoiItem) list.getItemAtPosition(0);
        type(to, R.id.search_edit, "湖滨");
        waitFor("places found", () -> ((PoiItem) list.getItemAtPosition(0)).getTitle().contains("湖滨"));
        // Clearing the search must bring back the first list, with the same first item.
        type(to, R.id.search_edit, "");
        assertEquals(first, list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        assertEquals(first.getTitle(), text(to, R.id.search_edit));
        byText(to, "确定").performClick();
        returnResult(to, car);
        assertEquals(first.getTitle(), text(car, R.id.tv_end_place));

        click(car, R.id.tv_end_place);
        AddressSelectActivity again = next(car, AddressSelectActivity.class);
        // Confirming at once, without touching the map or list, must give back the place the
        // picker opened on.
        byText(again, "确定").performClick();
        MapEntity place = (MapEntity) shadowOf(again).getResultIntent().getSerializableExtra("entity");
        assertEquals(first.getTitle() + " " + first.getLatLonPoint().getLatitude() + "," + first.getLatLonPoint().getLongitude(),
                place.getName() + " " + place.getLat() + "," + place.getLng());
    }

    /** Leaving the trip screen while it waits for a driver stops its clock. */
    @Test
    public void leavingTheWaitStopsTheClock() throws Exception {
        callTrip("orders/add", loggedInUser(), 1, "中心广场");
        // The screen is built by an ActivityController instead of start(), so its lifecycle can be
        // driven to destroy below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("isMapAddress", true)).setup();
        final MainActivity trip = screen.get();
        waitFor("clock running", () -> text(trip, R.id.time_text).startsWith("  "));
        screen.pause().stop().destroy();
        // A short real sleep and an idle let work already queued finish before the shown text is
        // taken.
        Thread.sleep(100);
        idle();
        String shown = text(trip, R.id.time_text);
        // Over 2.5 s a clock counting seconds would change at least twice, so equal texts show it
        // stopped.
        Thread.sleep(2500);
        idle();
        assertEquals(shown, text(trip, R.id.time_text));
    }

    /**
     * Opens the end-place picker, picks the place by keyword, returns it and checks the car screen
     * shows it.
     */
    private void pickDestination(SelectCarTypeActivity car, String keyword, String place) throws Exception {
        click(car, R.id.tv_end_place);
        AddressSelectActivity to = next(car, AddressSelectActivity.class);
        pick(to, keyword, place);
        returnResult(to, car);
        assertEquals(place, text(car, R.id.tv_end_place));
    }

    /** In the address picker, searches a keyword, taps the place in the list and confirms it. */
    private void pick(AddressSelectActivity to, String keyword, String place) throws Exception {
        final ListView list = (ListView) to.findViewById(R.id.list_view);
        type(to, R.id.search_edit, keyword);
        // Rows are awaited until there is more than one and the first title holds the keyword, so
        // rows of the list shown before the search are not mistaken for results.
        waitFor("places found", () -> list.getCount() > 1 && ((PoiItem) list.getItemAtPosition(0)).getTitle().contains(keyword));
        // Every row whose title equals the place is tapped, up to but not including the last row;
        // if none matches, the search_edit assertion fails.
        for (int i = 0; i < list.getCount() - 1; i++) {
            if (place.equals(((PoiItem) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(place, text(to, R.id.search_edit));
        byText(to, "确定").performClick();
    }

    /**
     * Fills et_price in the latest AlertDialog, the tip dialog opened just before, and presses
     * dialog_tv_ok; validation toasts or the server's answer follow.
     */
    private static void tip(MainActivity trip, String amount) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.et_price)).setText(amount);
        dialog.findViewById(R.id.dialog_tv_ok).performClick();
    }

    /**
     * Returns the data object of the server's order detail, holding fields such as departure,
     * order_amount and driver_tips.
     */
    private static JSONObject detail(String user, String order) throws Exception {
        return new JSONObject(call("orders/get/detail", "user_id=" + user + "&order_id=" + order)).getJSONObject("data");
    }

    /** The dialog on screen that holds the view. */
    private static Dialog shown(int id) {
        // isShowing skips dialogs shown earlier but since closed; the first match wins, and null
        // means none, which the waits compare against.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static View byText(Activity screen, String text) {
        return withText(screen.getWindow().getDecorView(), text);
    }
}
