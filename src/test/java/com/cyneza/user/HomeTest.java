package com.cyneza.user;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTestBase {

    /** The app starts to its home screen with what the server answered: banners, categories, nearby stores. */
    @Test
    public void startsToHomeWithBannersCategoriesAndNearbyStores() throws Exception {
        locateAt(LAT, LNG);
        final HomeActivity home = start(HomeActivity.class);
        final LinearLayout stores = (LinearLayout) home.findViewById(R.id.main_listview);
        waitFor("nearby stores", () -> stores.getChildCount() > 0
                && ((ViewPager) home.findViewById(R.id.vp_banner)).getAdapter() != null
                && pub.MyApplication.cateBean != null);
        String shown = shownTexts(home.getWindow().getDecorView());
        assertTrue(shown, shown.contains("美食") && shown.contains("汽车服务"));
        // the three nearest of the stores the server holds, each with its distance
        assertEquals(3, stores.getChildCount());
        assertTrue(shown, shown.contains("km"));
    }
}
