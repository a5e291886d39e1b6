/*
 * Lists coupons through DefaultAdapter: each row shows the title, the amount followed by 元, the
 * remark, and an expiry line when an expiry time is present.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bean.CouponBean;

import com.cyneza.user.R;
import com.tools.UsualTools;

import java.util.ArrayList;

/**
 * 优惠券列表：标题、金额、说明、有效期。点击由页面处理
 */
public class CouponTicketAdapter extends DefaultAdapter<CouponBean.Coupon> {
    private Context context;

    public CouponTicketAdapter(Context context, ArrayList<CouponBean.Coupon> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected BaseHolder<CouponBean.Coupon> getHolder() {
        return new Holder();
    }

    private class Holder extends BaseHolder<CouponBean.Coupon> {
        private TextView title;
        private TextView amount;
        private TextView remark;
        private TextView time;

        @Override
        public View initView() {
            View view = View.inflate(context, R.layout.item_coupon, null);
            title = (TextView) view.findViewById(R.id.item_coupon_title);
            amount = (TextView) view.findViewById(R.id.item_coupon_amount);
            remark = (TextView) view.findViewById(R.id.item_coupon_remark);
            time = (TextView) view.findViewById(R.id.item_coupon_time);
            return view;
        }

        @Override
        public void refreshView(CouponBean.Coupon coupon) {
            title.setText(coupon.title);
            // The amount is shown as received, with no number formatting.
            amount.setText(coupon.amount + "元");
            remark.setText(coupon.remark);
            // Rows are reused, so the empty case must clear the text or the previous coupon's date
            // would stay on screen.
            if (TextUtils.isEmpty(coupon.failure_time)) {
                time.setText("");
            } else {
                // The raw failure_time and the pattern go to UsualTools.TimestampToDate, and the
                // result follows the valid-until label.
                time.setText("有效期至 " + UsualTools.TimestampToDate(coupon.failure_time, "yyyy-MM-dd"));
            }
        }
    }
}
