/*
 * Self-reposting runnable that moves a banner ViewPager forward one page while running is true,
 * first after 5 seconds and then every 6 seconds.
 */
package listener;

import android.support.v4.view.ViewPager;

import pub.UiUtils;

/**
 * 首页中banner自动轮播
 */
public class AuToRunTask implements Runnable {
    private ViewPager vpBanner;
    boolean running;

    public AuToRunTask(ViewPager vpBanner) {
        this.vpBanner = vpBanner;
    }

    @Override
    public void run() {
        if (running) {
            // Clears any pending post of this task before scheduling the next one, so repeated
            // runs do not stack.
            UiUtils.cancel(this);
            int currentItem = vpBanner.getCurrentItem();
            currentItem++;
            vpBanner.setCurrentItem(currentItem);
            UiUtils.postDelayed(this, 6000);//每6秒切换图片
        }
    }

    public void start() {
        if (!running) {
            UiUtils.cancel(this);
            running = true;
            UiUtils.postDelayed(this, 5000);
        }
    }

    public void stop() {
        if (running) {
            running = false;
            UiUtils.cancel(this);
        }
    }
}
