/*
 * ViewPager page transformer in which the page leaving to the left slides out normally, while the
 * page coming from the right stays in place, fades in and grows from 75% scale.
 */
package pub;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页效果：左侧页正常滑出，右侧页淡入并由小变大
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page width away are made fully transparent.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1f - position);
            // 抵消默认的滑动，让页面留在原处
            page.setTranslationX(page.getWidth() * -position);
            // Scale runs linearly from 1 at position 0 to MIN_SCALE at 1: at position 0.5 the page
            // is 0.875 size and 0.5 alpha.
            float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
