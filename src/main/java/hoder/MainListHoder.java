/*
 * List row holder that inflates a store row, fills it from a MainItemBean.MainItem and opens
 * StoreDetailActivity when the row is tapped. All instances share one static activity set through
 * setActivity. refreshView and onClick use it without a null check, so setActivity must run before
 * rows are bound or clicked. initView instead falls back to the application context while it is
 * still null.
 */
package hoder;

import adapter.BaseHolder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bean.MainItemBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.cyneza.user.StoreDetailActivity;

import pub.MyApplication;

public class MainListHoder extends BaseHolder<MainItemBean.MainItem> implements View.OnClickListener {
    private ImageView item_img;
    public TextView title;
    public TextView item_desc;
    public TextView item_money;
    public TextView item_distance;
    public View view;
    private static MyActivity mContext=null;

    @Override
    public void onClick(View v) {
        View vForTag=v.findViewById(R.id.car_item_title);
        Intent intent=new Intent(mContext, StoreDetailActivity.class);
        // The store id is read from the title view's tag, which refreshView sets, so a row must be
        // bound before a tap can open its store.
        intent.putExtra("store_id",vForTag.getTag().toString());
        mContext.startActivity(intent);
    }
    @Override
    public View initView() {
        if (mContext==null){
            view = View.inflate(MyApplication.getContext(),R.layout.car_item,null);
        }else {
            view = View.inflate(mContext,R.layout.car_item,null);
        }
        item_img = (ImageView) view.findViewById(R.id.goods_item_img);
        title = (TextView) view.findViewById(R.id.car_item_title);
        item_desc = (TextView) view.findViewById(R.id.car_item_desc);
        item_money = (TextView) view.findViewById(R.id.car_item_money);
        item_distance = (TextView) view.findViewById(R.id.car_item_distance);

        view.setOnClickListener(this);

        return view;
    }

    @Override
    public void refreshView(MainItemBean.MainItem data) {
        item_img.setTag(data.img);
        mContext.fb.display(item_img, data.img);
        title.setTag(data.store_id);
        title.setText(data.title);
        item_desc.setText(data.store);
        // Values are shown as bound, e.g. cur_price 12.5 and distance 3 render as "¥ 12.5" and
        // "3km".
        item_money.setText("¥ " + data.cur_price);
        item_distance.setText(data.distance + "km");
    }

   public static void setActivity(MyActivity  activity) {
       mContext=activity;
    }
}
