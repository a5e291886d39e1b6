/*
 * Shows help images in a swipeable pager. onCreate shows a wait dialog and requests the guide from
 * SystemConnect. success parses the reply with Gson into a GuideBean and makes one full-size
 * ImageView for each image entry, handing each with its entry to fb.display. It then gives the
 * view list to ViewPagerAdapter with a DepthPageTransformer. Any click routed to onClick closes
 * the screen.
 */
package com.cyneza.user.person;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import bean.GuideBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;

import connect.SystemConnect;

import java.util.ArrayList;
import java.util.List;

import pub.DepthPageTransformer;
import pub.MHttpUtils;
import pub.MyApplication;

/**
 * 帮助指引Activity
 */
public class LeadActivity extends MyActivity implements MHttpUtils.HttpCallback {
    /**
     * Filled once in success and shared by reference with the adapter, which attaches and removes
     * these same views by position.
     */
    private ArrayList<ImageView> mImageViewList = new ArrayList<>();
    private ViewPager vpGuide;

    /**
     * One params object is reused for every image so each one fills its page.
     */
    private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    @Override
    public int getStatusBarColor() {
        // Read as an ARGB int, 0xffffff has a zero alpha byte, so it is fully transparent white.
        return 0xffffff;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        vpGuide = (ViewPager) findViewById(R.id.vp_guide);

        dialog.setText("请稍等");
        dialog.show();
        SystemConnect.getHelper(this, this);
    }

    @Override
    public void success(int requestCode, String result) {

        // The reply's success flag is not checked. The loop assumes data and data.img are both
        // present.
        GuideBean bean = MyApplication.getGson().fromJson(result, GuideBean.class);
        for (int i = 0; i < bean.data.img.size(); i++) {
            ImageView image = new ImageView(this);
            image.setLayoutParams(params);
            fb.display(image, bean.data.img.get(i));
            mImageViewList.add(image);
        }
        vpGuide.setAdapter(new ViewPagerAdapter(mImageViewList));
        // The true argument reverses the pages' drawing order.
        vpGuide.setPageTransformer(true, new DepthPageTransformer());

        // The dialog is dismissed only after the adapter is set.
        dialog.dismiss();

    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        // After a failure the pager has no adapter, and a click still leaves through goHome.
        UsualTools.showNetErrorToast(this);
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        goHome();
    }

    /**
     * 跳转到界面
     */
    public void goHome() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        finish();

    }

    /**
     * Serves prebuilt views by position. No page view is created here, only attached to and
     * detached from the pager.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        private List<ImageView> views;

        public ViewPagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        /**
         * 销毁条目
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(views.get(position));
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return views != null ? views.size() : 0;
        }

        /**
         * 实例化条目
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position), 0);

            //给第1个条目设置特效
            if (position == 0) {
                // Only page 0 is animated, and this happens again each time the pager re-attaches
                // it. The true argument makes the alpha and trans animations share the set's
                // interpolator.
                AnimationSet animationSet = new AnimationSet(true);
                Animation alphaAnimation = AnimationUtils.loadAnimation(LeadActivity.this, R.anim.alpha);
                Animation translateAnimation = AnimationUtils.loadAnimation(LeadActivity.this, R.anim.trans);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(translateAnimation);
                ImageView imageView = views.get(position);
                imageView.startAnimation(animationSet);

            }
            // The view itself is the page key, which is why isViewFromObject compares by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
