/*
 * Slides an indicator dot under a banner by setting its left margin from the pager's scroll
 * position, with num dots spaced mPointWidth pixels apart.
 */
package listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 首页中banner的ViewPager滑动监听
 */
public class BannerPageListener implements ViewPager.OnPageChangeListener {
    private int num;
    private int leftMargin;
    private int mPointWidth;
    private View viewRedPoint;

    public BannerPageListener(int num, int mPointWidth, View viewRedPoint) {
        this.num = num;
        this.mPointWidth = mPointWidth;
        this.viewRedPoint = viewRedPoint;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Maps the pager position onto a dot index, so num must be nonzero. Example: num 3, width
        // 20, position 4 and offset 0.5 give index 1 and a margin of 10 + 20 = 30. On the last
        // index the margin is left unchanged.
        position = position % num;
        if (position != (num-1)) {
            leftMargin = (int) (mPointWidth * positionOffset) + position * mPointWidth;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint.getLayoutParams();
        params.leftMargin = leftMargin;
        viewRedPoint.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
