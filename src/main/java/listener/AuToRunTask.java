package listener;

import android.support.v4.view.ViewPager;

import pub.UiUtils;

/**
 * 首页中banner自动轮播
 */
public class AuToRunTask implements Runnable {
    private ViewPager vpBanner;
    boolean flag;

    public AuToRunTask(ViewPager vpBanner) {
        this.vpBanner = vpBanner;
    }

    @Override
    public void run() {
        if (flag) {
            UiUtils.cancel(this);
            int currentItem = vpBanner.getCurrentItem();
            currentItem++;
            vpBanner.setCurrentItem(currentItem);
            UiUtils.postDelayed(this, 6000);//每6秒切换图片
        }
    }

    public void start() {
        if (!flag) {
            UiUtils.cancel(this);
            flag = true;
            UiUtils.postDelayed(this, 5000);
        }
    }

    public void stop() {
        if (flag) {
            flag = false;
            UiUtils.cancel(this);
        }
    }
}
