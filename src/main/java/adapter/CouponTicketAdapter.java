package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.CouponBean;

import com.cyneza.user.R;
import com.tools.UsualTools;

import java.util.ArrayList;

/**
 * 优惠券列表：标题、金额、说明、有效期。点击由页面处理
 */
public class CouponTicketAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CouponBean.Coupon> list;

    public CouponTicketAdapter(Context context, ArrayList<CouponBean.Coupon> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CouponBean.Coupon getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_coupon, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_coupon_title);
            holder.amount = (TextView) convertView.findViewById(R.id.item_coupon_amount);
            holder.remark = (TextView) convertView.findViewById(R.id.item_coupon_remark);
            holder.time = (TextView) convertView.findViewById(R.id.item_coupon_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CouponBean.Coupon coupon = list.get(position);
        holder.title.setText(coupon.title);
        holder.amount.setText(coupon.amount + "元");
        holder.remark.setText(coupon.remark);
        if (TextUtils.isEmpty(coupon.failure_time)) {
            holder.time.setText("");
        } else {
            holder.time.setText("有效期至 " + UsualTools.TimestampToDate(coupon.failure_time, "yyyy-MM-dd"));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView amount;
        TextView remark;
        TextView time;
    }
}
