/*
 * Shows one store's details, fetched by the store id passed in the launching intent, and lets the
 * user open a nearby search around the store or call it. onCreate binds the views, shows the
 * inherited dialog and requests the detail with this activity as callback. success parses the JSON
 * into StoreDetailBean, shows either a single image or a paged banner with indicator dots, fills
 * the text views and an HTML intro, and stores the phone, longitude and latitude as view tags.
 * onClick reads those tags back, so before a successful response the location and phone taps only
 * show a failure toast.
 */
package com.cyneza.user;

import adapter.StoreDetailBannerAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.StoreDetailBean;

import com.tools.UsualTools;

import connect.PersonConnect;

import java.util.List;

import listener.BannerPageListener;

import pub.AppDialog;
import pub.DensityUtils;
import pub.MHttpUtils;
import pub.MyApplication;

public class StoreDetailActivity extends MyActivity implements MHttpUtils.HttpCallback {

    private View rootView;
    private ImageView detail_img;
    private TextView store_title;
    private TextView store_name;
    private TextView store_price;
    private TextView store_address;
    private TextView store_intro;
    private TextView address_detail;
    private TextView detail_distance;
    private ViewPager vpBanner;
    private LinearLayout llPointGroup;
    /**
     * Pixel distance between the left edges of two neighbouring dots, measured once after layout
     * in initBannerViews.
     */
    private int mPointWidth;
    private View viewRedPoint;
    private LinearLayout main_category1;
    private LinearLayout main_category2;
    private WebView webview_store_detail_intro;
    /**
     * Its tag carries the store phone number, set in success and read in onClick.
     */
    private View phoneView;
    /**
     * Its tag carries the longitude, while verticalView's tag carries the latitude; both are set
     * together in success.
     */
    private View locationView;
    private View verticalView;
    /**
     * Built on each phone tap and dismissed by the R.id.ok case before dialing.
     */
    private Dialog callDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = View.inflate(this, R.layout.activity_store_detail, null);
        setContentView(rootView);

        store_name = (TextView) findViewById(R.id.store_name);
        store_title = (TextView) findViewById(R.id.store_detail_title);
        store_price = (TextView) findViewById(R.id.store_detail_price);
        store_address = (TextView) findViewById(R.id.store_detail_address);
        store_intro = (TextView) findViewById(R.id.store_detail_intro);
        address_detail = (TextView) findViewById(R.id.store_detail_address_detail);
        detail_distance = (TextView) findViewById(R.id.detail_distance);
        vpBanner = (ViewPager) findViewById(R.id.vp_banner);
        llPointGroup = (LinearLayout) findViewById(R.id.ll_banner_point_group);
        viewRedPoint = findViewById(R.id.view_banner_point);
        webview_store_detail_intro = (WebView) findViewById(R.id.webview_store_detail_intro);
        phoneView = findViewById(R.id.store_detail_phone);
        locationView = findViewById(R.id.store_detail_location);
        verticalView = findViewById(R.id.store_detail_divide_line);

        detail_img = (ImageView) findViewById(R.id.store_detail_img);

        dialog.setText("获取店铺信息中...");
        dialog.show();

        // The reply arrives in success or fail, and both hide the dialog shown above.
        PersonConnect.getStoreDetail(this, getIntent().getStringExtra("store_id"), this);
        initData();
    }

    public void initData() {
        phoneView.setOnClickListener(this);
        locationView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.store_detail_location:
                // Both tags are set only by a successful detail response, so this also covers taps
                // made before it arrives.
                if (locationView.getTag() != null && verticalView.getTag() != null) {
                    Intent intent = new Intent(this, PoiAroundSearchActivity.class);
                    intent.putExtra("longitude", locationView.getTag().toString());
                    intent.putExtra("latitude", verticalView.getTag().toString());
                    startActivity(intent);
                } else {
                    UsualTools.showShortToast(this, "获取店铺位置失败");
                }
                break;
            case R.id.store_detail_phone:
                if (phoneView.getTag() == null) {
                    UsualTools.showShortToast(this, "获取电话号码失败");
                    break;
                }
                // The activity is passed as the dialog's listener, and the R.id.ok case below is
                // what dismisses the dialog and dials.
                callDialog = AppDialog.createDialog(this, store_name.getText().toString(), phoneView.getTag().toString(), this);
                callDialog.show();
                break;
            case R.id.ok:
                callDialog.dismiss();
                if (phoneView.getTag() != null) {
                    Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneView.getTag().toString()));
                    // CALL_PHONE is only checked at run time here: when it is not granted, a toast
                    // is shown and no permission request is made.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        UsualTools.showShortToast(this, "拨打电话权限被禁止");
                    } else {
                        startActivity(intentCall);
                    }
                } else {
                    UsualTools.showShortToast(this, "获取电话号码失败");
                }
                break;
        }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating,
     * which rounds to nearest: 12dp at density 3.0 gives 36.5, stored as 36, and at density 1.5
     * gives 18.5, stored as 18.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void success(int requestCode, String result) {
        Log.i("dali", result);
        StoreDetailBean storeDetail = MyApplication.getGson().fromJson(result, StoreDetailBean.class);
        // When code is false, the server message is shown and no view or tag is filled.
        if (storeDetail.code) {
            final List<String> img = storeDetail.data.img;

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;

            // A single image hides the pager and uses the plain ImageView; any other count,
            // including zero, takes the banner branch, where zero images add no dots and no page
            // listener.
            if (img.size() == 1) {
                vpBanner.setVisibility(View.GONE);
                detail_img.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = detail_img.getLayoutParams();
                // The image is as tall as the screen width minus 12dp on each side. For example,
                // with width 1080 and density 3 the height is 1080 - 36 * 2 = 1008 px.
                layoutParams.height = (width - dip2px(this, 12) * 2);
                detail_img.setLayoutParams(layoutParams);
                fb.display(detail_img, img.get(0));
            } else {
                initBannerViews(img);
                ViewGroup.LayoutParams layoutParams = vpBanner.getLayoutParams();
                layoutParams.height = (width - dip2px(this, 12) * 2);
                vpBanner.setLayoutParams(layoutParams);
                vpBanner.setAdapter(new StoreDetailBannerAdapter(img, this));
                // Set after the adapter, which the pager needs to take a current item.
                vpBanner.setCurrentItem(9000);
            }

            store_name.setText(storeDetail.data.store);
            store_title.setText(storeDetail.data.title);
            store_price.setText(storeDetail.data.cur_price + "元");
            store_address.setText(storeDetail.data.address);
            store_intro.setText(storeDetail.data.intro);
            address_detail.setText(storeDetail.data.address_detail);
            detail_distance.setText(storeDetail.data.distance + "km");
            WebSettings settings = webview_store_detail_intro.getSettings();
            settings.setJavaScriptEnabled(true);
            // This style is prepended to the intro HTML so spans get a fixed size and colour and
            // images scale to the WebView width.
            String CSS_STYLE = "<style> span{font-size: 1.00em;color: #555555;line-height: 1.25em;}img{width: 100%;}</style>";
            webview_store_detail_intro.loadDataWithBaseURL("", CSS_STYLE + storeDetail.data.intro, "text/html", "utf-8", null);
            // Tags are filled last; onClick treats a null tag as missing data.
            phoneView.setTag(storeDetail.data.tel);
            locationView.setTag(storeDetail.data.longitude);
            verticalView.setTag(storeDetail.data.latitude);
        } else {
            UsualTools.showShortToast(this, storeDetail.msg);
        }
        // Runs for both a true and a false code.
        dialog.hide();
    }

    /**
     * Adds one gray 10dp dot per image, each after the first with a 10dp left margin. Then it
     * measures the dot spacing once, after layout, because child positions are only known then.
     * For example, where 10dp is 30px, the second dot starts 60px after the first.
     */
    private void initBannerViews(final List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            View point = new View(this);
            point.setBackgroundResource(R.drawable.shape_point_gray);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 10), DensityUtils.dp2px(this, 10));
            if (i > 0) {
                params.leftMargin = DensityUtils.dp2px(this, 10);
            }
            point.setLayoutParams(params);
            llPointGroup.addView(point);
        }

        llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the measurement and listener setup run only on the first
                // layout pass.
                llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Spacing needs at least two dots, so with one or zero images no page listener is
                // attached.
                if (llPointGroup.getChildCount() > 1) {
                    mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
                    // Hands the image count, the measured spacing and the red point view to
                    // BannerPageListener.
                    vpBanner.setOnPageChangeListener(new BannerPageListener(list.size(), mPointWidth, viewRedPoint));
                }
            }

        });

    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        // The loading dialog is hidden on failure too, so it does not stay up.
        UsualTools.showNetErrorToast(this);
        dialog.hide();
    }
}
