/*
 * Feeds a store's image URLs to a ViewPager as an endless loop, mapping each of the huge number of
 * pages back to a URL by remainder. Each page is a new ImageView loaded through FinalBitmap that
 * carries its URL as a tag; when the context is a MyActivity, tapping it calls showGoodsPop with
 * that view.
 */
package adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyneza.user.MyActivity;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 商家详情的图片轮播：页数很大以便无限左右滑，第 position 页显示第 position % size 张；
 * 点击图片弹出大图
 */
public class StoreDetailBannerAdapter extends PagerAdapter {
    private List<String> imgUrls;
    private Context context;
    private FinalBitmap fb;

    public StoreDetailBannerAdapter(List<String> imgUrls, Context context) {
        this.imgUrls = imgUrls;
        this.context = context;
        if (context instanceof MyActivity && ((MyActivity) context).fb != null) {
            fb = ((MyActivity) context).fb;
        } else {
            fb = FinalBitmap.create(context);
        }
    }

    private int getSize() {
        return imgUrls == null ? 0 : imgUrls.size();
    }

    @Override
    public int getCount() {
        // Zero pages when there are no URLs keeps the remainder in instantiateItem from dividing
        // by zero.
        return getSize() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 4 URLs, page 10 shows URL 10 % 4 = 2.
        String url = imgUrls.get(position % getSize());
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(url);
        fb.display(imageView, url);
        // Images under any other context ignore taps.
        if (context instanceof MyActivity) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 大图地址取自 tag
                    ((MyActivity) context).showGoodsPop(v);
                }
            });
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
