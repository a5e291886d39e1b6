/*
 * Lists the user's trips, reusing a ViewHolder per recycled row, and switches between a normal
 * mode and a selection mode. In normal mode, tapping a row's detail area routes by trip status to
 * the map, payment, evaluation or detail screen. In any other mode the tap toggles the entry's
 * select flag and redraws. Both select icons are decoded once in the constructor and shared by all
 * rows. A SelectChangeListener is notified both while rows are bound in selection mode and after
 * each toggle.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyneza.user.MainActivity;
import com.cyneza.user.PayActivity;
import com.cyneza.user.R;
import com.cyneza.user.evaluate.EvaluateActivity;
import com.cyneza.user.person.TravelDetailActivity;
import com.tools.PictureUtil;
import com.tools.UsualTools;

import entity.TravelEntity;

import java.util.ArrayList;

public class MyTravelAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<TravelEntity> list;
    private LayoutInflater inflater;

    //模式
    private int editMode = EDIT_MODE_NORMAL;
    //普通（非编辑）模式
    private static final int EDIT_MODE_NORMAL = 1;
    //未选中图片
    private Bitmap selectBitmap;
    //选中图片
    private Bitmap selectTrueBitmap;
    //选中状态改变监听接口
    private SelectChangeListener sChangeListener;

    /**
     * Decodes both select bitmaps once here, so getView can swap them without reloading resources.
     */
    public MyTravelAdapter(Activity activity, ArrayList<TravelEntity> travelList) {
        this.activity = activity;
        list = travelList;
        inflater = LayoutInflater.from(activity);
        selectBitmap = PictureUtil.readBitMap(activity, R.drawable.select);
        selectTrueBitmap = PictureUtil.readBitMap(activity, R.drawable.select_true);
    }

    /**
     * 数据发生改变刷新适配器中数据
     *
     * @param travelList
     */
    public void dataChange(ArrayList<TravelEntity> travelList) {
        // Keeps a reference to the passed list itself, so later changes to it appear after the
        // next refresh.
        this.list = travelList;
        notifyDataSetChanged();
    }

    /**
     * Any mode other than EDIT_MODE_NORMAL (1) counts as selection mode. The refresh makes every
     * visible row rebind in the new mode.
     */
    public void modeChange(int mode) {
        this.editMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the trip.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its child views in a ViewHolder set as the
        // view's tag. Recycled rows take that holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_my_travel, null);
            holder.historyText = (TextView) convertView.findViewById(R.id.history_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
            holder.startText = (TextView) convertView.findViewById(R.id.start_text);
            holder.endText = (TextView) convertView.findViewById(R.id.end_text);
            holder.selectImg = (ImageView) convertView.findViewById(R.id.select_img);
            holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.detail_layout);
            holder.iv_car_type = (ImageView) convertView.findViewById(R.id.iv_car_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TravelEntity entity = list.get(position);
        holder.statusText.setText(entity.getStatusText());
        statusJudge(entity.getStatus(), holder.statusText);
        holder.timeText.setText(entity.getDeparture_time());
        holder.startText.setText(entity.getDeparture());
        holder.endText.setText(entity.getDestination());
        // Visibility is set in both branches because a recycled row still carries the previous
        // item's state.
        if (entity.isShowHint()) {
            holder.historyText.setVisibility(View.VISIBLE);
        } else {
            holder.historyText.setVisibility(View.GONE);
        }
        // Row 0 never shows a select icon and cannot be toggled, even in selection mode.
        if (editMode != EDIT_MODE_NORMAL && position != 0) {
            holder.selectImg.setVisibility(View.VISIBLE);
            if (entity.isSelect()) {
                holder.selectImg.setImageBitmap(selectTrueBitmap);
            } else {
                holder.selectImg.setImageBitmap(selectBitmap);
            }
            // The listener is called for every selectable row as it binds, not only on taps, so it
            // fires repeatedly while the list scrolls in selection mode.
            sChangeListener.onChange();
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }
        // Car type 0 hides the icon; types 1 and 2 each set their own drawable.
        if (entity.getCar_type_id() == 0) {
            holder.iv_car_type.setVisibility(View.GONE);
        } else {
            // 复用的视图可能之前被隐藏
            holder.iv_car_type.setVisibility(View.VISIBLE);
            if (entity.getCar_type_id() == 1) {
                holder.iv_car_type.setImageResource(R.drawable.kuaiche);
            } else if (entity.getCar_type_id() == 2) {
                holder.iv_car_type.setImageResource(R.drawable.sfc);
            }
        }
        // A new listener is attached on each bind so that it captures this row's position and
        // entity.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editMode == EDIT_MODE_NORMAL) {
                    int status = entity.getStatus();

                    // Statuses 1 to 4 reopen MainActivity with isMapAddress true and close this
                    // screen. Statuses 5 and 9 go to payment (request 8) with the order id and
                    // status. Status 6 goes to evaluation (request 9). Any other status opens the
                    // detail screen (request 14).
                    if (status == 1 || status == 2 || status == 3 || status == 4) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("isMapAddress", true);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (status == 5 || status == 9) {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", entity.getId());
                        bundle.putInt("status", status);
                        UsualTools.jumpActivityForResult(activity, PayActivity.class, bundle, 8);
                    } else if (status == 6) {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", entity.getId());
                        UsualTools.jumpActivityForResult(activity, EvaluateActivity.class, bundle, 9);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);
                        bundle.putString("order_id", entity.getId());
                        UsualTools.jumpActivityForResult(activity, TravelDetailActivity.class, bundle, 14);
                    }
                } else {
                    // In selection mode a tap flips the entry's select flag, redraws so the icon
                    // swaps, and notifies the listener.
                    if (position != 0) {
                        if (entity.isSelect()) {
                            entity.setSelect(false);
                        } else {
                            entity.setSelect(true);
                        }
                        notifyDataSetChanged();
                        sChangeListener.onChange();
                    }
                }
            }
        });
        return convertView;
    }


    /**
     * Status 6 is drawn in the orange theme color. Every other status, including unlisted values,
     * uses the grey text color.
     */
    private void statusJudge(int status, TextView statusText) {
        switch (status) {
            case 2:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_grey_text));
                break;
            case 3:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_grey_text));
                break;
            case 4:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_grey_text));
                break;
            case 5:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_grey_text));
                break;
            case 6:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_orange));
                break;
            case 7:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_grey_text));
                break;
            default:
                statusText.setTextColor(activity.getResources().getColor(R.color.theme_grey_text));
                break;
        }
    }

    /**
     * Cached child views for one recycled row, stored as that row view's tag.
     */
    class ViewHolder {
        private TextView historyText, timeText, statusText, startText, endText;
        private RelativeLayout detailLayout;
        private ImageView selectImg, iv_car_type;
    }

    /**
     * Must be set before selection mode is entered, because getView and the click handler call the
     * listener without a null check.
     */
    public void setSelectChangeListener(SelectChangeListener sChangeListener) {
        this.sChangeListener = sChangeListener;
    }

    //选中状态改变监听接口
    public interface SelectChangeListener {
        /**
         * Takes no arguments, so a listener reads the entities' select flags itself to learn the
         * current selection.
         */
        void onChange();
    }
}
