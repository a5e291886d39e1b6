/*
 * Feeds home-page banner images to a ViewPager as an endless loop: the page count is huge, and
 * each page maps back to a banner by remainder. Every page is a new ImageView loaded through
 * FinalBitmap and added to the pager, and destroyItem removes it again. A tap opens the banner's
 * link through an ACTION_VIEW intent when the link starts with http.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bean.BannerBean;

import com.cyneza.user.MyActivity;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页轮播图：页数很大以便无限左右滑，第 position 页显示第 position % size 张；
 * 点击有链接的图片时用浏览器打开链接
 */
public class BannerAdapter extends PagerAdapter {
    private BannerBean bannerBean;
    private Context context;
    private FinalBitmap fb;

    public BannerAdapter(BannerBean bannerBean, Context context) {
        this.bannerBean = bannerBean;
        this.context = context;
        // Reuses the activity's FinalBitmap when it has one, otherwise creates one for this
        // adapter.
        if (context instanceof MyActivity && ((MyActivity) context).fb != null) {
            fb = ((MyActivity) context).fb;
        } else {
            fb = FinalBitmap.create(context);
        }
    }

    private int getSize() {
        return bannerBean == null || bannerBean.data == null ? 0 : bannerBean.data.size();
    }

    @Override
    public int getCount() {
        // Returning 0 when there are no banners keeps instantiateItem, which takes a remainder by
        // the size, from ever running with size 0.
        return getSize() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 banners, page 7 shows banner 7 % 3 = 1.
        final BannerBean.Banner banner = bannerBean.data.get(position % getSize());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fb.display(imageView, banner.img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prefix test also admits https links; empty or other links do nothing.
                if (!TextUtils.isEmpty(banner.slide_url) && banner.slide_url.startsWith("http")) {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.slide_url)));
                    } catch (ActivityNotFoundException e) {
                        // 没有可打开链接的应用
                    }
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
