/*
 * Robolectric tests of how the home screen starts. The first test places the device at LAT and LNG
 * and checks the banners, categories and store rows filled from the server. The second limits the
 * server to one banner and checks its single page dot. The third drives the location-permission
 * flow twice: once through a plain denial, and once through the rationale dialog. All three use
 * the AppTestBase helpers and its shared app and server fields.
 */
package com.cyneza.user;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** The app starts to its home screen with what the server answered: banners, categories, nearby stores. */
    @Test
    public void startsToHomeWithBannersCategoriesAndNearbyStores() throws Exception {
        // The location is set before the activity starts, so it is already in place when the home
        // screen first runs.
        locateAt(LAT, LNG);
        final HomeActivity home = start(HomeActivity.class);
        final LinearLayout stores = (LinearLayout) home.findViewById(R.id.main_listview);
        // The one condition covers the store rows, the banner adapter and the static category bean
        // together, so the checks below run only once all three are filled.
        waitFor("nearby stores", () -> stores.getChildCount() > 0
                && ((ViewPager) home.findViewById(R.id.vp_banner)).getAdapter() != null
                && pub.MyApplication.cateBean != null);
        String shown = shownTexts(home.getWindow().getDecorView());
        // The whole visible text is the failure message, so a failed check prints what the screen
        // really showed.
        assertTrue(shown, shown.contains("美食") && shown.contains("汽车服务"));
        // the three nearest of the stores the server holds, each with its distance
        assertEquals(3, stores.getChildCount());
        // Only the presence of a distance unit is checked, not any particular value.
        assertTrue(shown, shown.contains("km"));
    }

    /** A server with a single banner: the home screen shows it and its one dot. */
    @Test
    public void startsWithASingleBanner() throws Exception {
        // The banner limit is state on the shared server, so the finally block restores it with -1
        // even if the wait throws; otherwise later tests would see one banner.
        server.bannerLimit(1);
        try {
            final HomeActivity home = start(HomeActivity.class);
            final ViewPager banner = (ViewPager) home.findViewById(R.id.vp_banner);
            final LinearLayout dots = (LinearLayout) home.findViewById(R.id.ll_banner_point_group);
            // A dot width above zero means a layout pass has run, not just that the dot view was
            // added.
            waitFor("the banner laid out", () -> banner.getAdapter() != null && dots.getChildCount() == 1 && dots.getWidth() > 0);
        } finally {
            server.bannerLimit(-1);
        }
    }

    /** Location refused: a denial is told; after an earlier denial the reason is asked first, and refusing it is told. */
    @Test
    public void locationRefusalIsTold() throws Exception {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Both location permissions are denied at the application level before the activity
        // starts.
        shadowOf(app).denyPermissions(location);
        HomeActivity home = start(HomeActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The result is delivered by hand, one denial for each of the two permissions asked,
        // because Robolectric does not answer permission requests by itself.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.permission_location_never_askagain), ShadowToast.getTextOfLatestToast());

        // With the rationale flag set for the fine permission, the second start goes to the path
        // that explains the reason first.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        home = start(HomeActivity.class);
        Dialog reason = null;
        // Shown dialogs pile up across both starts, so the loop looks for one that is still
        // showing and holds the rationale text; if several match, the last one wins.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && withText(shown.getWindow().getDecorView(), home.getString(R.string.permission_location_rationale)) != null) {
                reason = shown;
            }
        }
        assertNotNull("the reason for location is asked", reason);
        clickText(reason.getWindow().getDecorView(), home.getString(R.string.button_deny));
        // Idling runs the deny click's work before the latest toast is read.
        idle();
        assertEquals(home.getString(R.string.permission_location_denied), ShadowToast.getTextOfLatestToast());
    }
}
