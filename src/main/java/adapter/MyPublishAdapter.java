/*
 * Shows the user's own published stores as rows and handles taps to delete, edit, toggle shelves
 * or open details. Each row's PublishHolder tags its buttons with the store id, and onClick reads
 * that tag to show a delete confirmation, open the edit screen, send a shelf request through
 * PersonConnect with the activity as callback, or open the store detail. The pending row view,
 * store id, shelf value and dialog are adapter fields shared by every holder, so only the most
 * recent delete or shelf tap is remembered. The public deleteItem() and setShelvesView() act on
 * that remembered state: the first collapses and removes the row, the second flips the button
 * label.
 */
package adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyPublishBean;

import com.cyneza.user.R;
import com.cyneza.user.StoreDetailActivity;
import com.cyneza.user.person.MyPublishActivity;
import com.cyneza.user.person.PublishEditActivity;
import com.tools.UsualTools;

import connect.PersonConnect;

import java.util.List;

import pub.AppDialog;

public class MyPublishAdapter extends DefaultAdapter<MyPublishBean.DataBean> {
    private View needDeleteView = null;   //需要删除的item项
    private TextView needShelvesView = null;
    private String needDeleteId = "";   //需要删除的发布id
    private Dialog dialog;
    /**
     * Shelf value sent with the last toggle request: 2 when the tapped button read 上架, otherwise
     * 1. setShelvesView reads it to choose the new label.
     */
    private int shelves = 1;

    /**
     * Activity that inflates rows and receives the PersonConnect callbacks. It also supplies fb,
     * whose display call fills each row's image, and the REFLESH_DATA request code.
     */
    private MyPublishActivity mContext;

    public MyPublishAdapter(MyPublishActivity mcontext, List<MyPublishBean.DataBean> datas) {
        super(datas);
        mContext = mcontext;
    }

    //确定删除
    public void deleteItem() {
        // Does nothing until a delete tap has stored a row view. The row's current height becomes
        // the animation's start value.
        if (needDeleteView != null) {
            removeAnim(needDeleteView.getHeight(), needDeleteView);
        }
    }

    //确定上下架
    public void setShelvesView() {
        if (needShelvesView != null) {
            // Worked trace: a tapped label of 上架 stored shelves 2, so the label becomes 下架. A
            // tapped label of 下架 stored 1, so it becomes 上架.
            if (shelves == 1) {
                needShelvesView.setText("上架");
            } else {
                needShelvesView.setText("下架");
            }
        }
    }

    /*删除对应item*/
    protected void deleteItem(String store_id) {
        // Removes entries whose store id matches from the shared datas list and refreshes after a
        // removal. An empty id removes nothing.
        if (!TextUtils.isEmpty(store_id)) {
            for (int i = 0; i < datas.size(); i++) {
                if (datas.get(i).getStore_id().equals(store_id)) {
                    datas.remove(datas.get(i));
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected BaseHolder<MyPublishBean.DataBean> getHolder() {
        return new PublishHolder();
    }

    class PublishHolder extends BaseHolder<MyPublishBean.DataBean> implements View.OnClickListener {
        public View view;
        public TextView title;
        public TextView address;
        public TextView time;
        public TextView item_money;
        private ImageView item_img;
        public View delete_view;
        public View edit_view;
        public TextView shelves_view;

        @Override
        public void onClick(View v) {
            // Only the confirm button of the dialog carries no tag (the row root carries its holder);
            // for any other view a missing tag means the row lost its store id, so the click stops here.
            if (v.getTag() == null && v.getId() != R.id.ok) {
                Toast.makeText(mContext, "本条发布已失效", Toast.LENGTH_SHORT).show();
                return;
            }
            switch (v.getId()) {
                case R.id.publish_item_delete: //删除发布
                    // The delete button sits two levels below the row view, so its grandparent is
                    // the whole row that removeAnim later collapses.
                    needDeleteView = (View) v.getParent().getParent();
                    needDeleteId = v.getTag().toString();
                    // This holder is passed to the dialog as its listener, which is why R.id.ok is
                    // handled further down in this same onClick.
                    dialog = AppDialog.createDeleteDialog(mContext, "您确定要删除本条发布？", this);
                    dialog.show();
                    break;
                case R.id.publish_item_edite:   //编辑发布
                    //tag 为 这个商家的id
                    Intent intent = new Intent(mContext, PublishEditActivity.class);
                    intent.putExtra("store_id", v.getTag().toString());
                    // Started for a result, so the outcome comes back to the activity under its
                    // REFLESH_DATA request code.
                    mContext.startActivityForResult(intent, mContext.REFLESH_DATA);
                    break;
                case R.id.publish_item_shelves: //点击上下架
                    needShelvesView = (TextView) v;
                    // The current label decides the request: 上架 sends 2 and any other label sends
                    // 1. The label itself stays unchanged until setShelvesView runs.
                    shelves = ((TextView) v).getText().toString()
                            .equals("上架") ? 2 : 1;
                    PersonConnect.publish_shelves(mContext,
                            v.getTag().toString(), shelves, mContext);
                    break;
                case R.id.ok: //确定删除
                    // Uses the id stored by the earlier delete tap. The row is not removed here
                    // but only when deleteItem() is called.
                    PersonConnect.deletePublishItem(mContext,
                            needDeleteId, mContext);
                    dialog.dismiss();
                    break;
                case R.id.publish_item: //跳到商家详情页
                    Intent detailIntent = new Intent(mContext, StoreDetailActivity.class);
                    // The row root is matched by its id, and the store id is read from the tag on
                    // its delete button.
                    detailIntent.putExtra("store_id", v.findViewById(R.id.publish_item_delete).
                            getTag().toString());
                    mContext.startActivity(detailIntent);
            }
        }

        @Override
        public View initView() {
            view = View.inflate(mContext, R.layout.publish_item, null);
            item_img = (ImageView) view.findViewById(R.id.publish_item_img);
            title = (TextView) view.findViewById(R.id.publish_item_title);
            item_money = (TextView) view.findViewById(R.id.publish_item_money);
            address = (TextView) view.findViewById(R.id.publish_item_address);
            time = (TextView) view.findViewById(R.id.publish_item_time);
            delete_view = view.findViewById(R.id.publish_item_delete);
            edit_view = view.findViewById(R.id.publish_item_edite);
            shelves_view = (TextView) view.findViewById(R.id.publish_item_shelves);
            // All four clickable views share this holder's onClick, which tells them apart by view
            // id.
            delete_view.setOnClickListener(this);
            edit_view.setOnClickListener(this);
            shelves_view.setOnClickListener(this);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public void refreshView(MyPublishBean.DataBean mainItem) {
            item_img.setTag(mainItem.getImg());
            // Store-id tags are rewritten on every bind, so a recycled row acts on the item it
            // currently shows.
            delete_view.setTag(mainItem.getStore_id());
            edit_view.setTag(mainItem.getStore_id());
            shelves_view.setTag(mainItem.getStore_id());
            // Shelves 1 shows the 下架 action; any other value shows 上架.
            if (mainItem.getShelves() == 1) {
                shelves_view.setText("下架");
            } else {
                shelves_view.setText("上架");
            }
            mContext.fb.display(item_img, mainItem.getImg());
            title.setText(mainItem.getStore());
            address.setText(mainItem.getAddress() + mainItem.getAddress_detail());
            item_money.setText("¥ " + mainItem.getCur_price());
            // The release timestamp is formatted by UsualTools.TimestampToDate with the pattern
            // yyyy-MM-dd HH:mm.
            time.setText(UsualTools.TimestampToDate(mainItem.getRelease_time(), "yyyy-MM-dd HH:mm"));
        }
    }

    /**
     * 移除动画
     *
     * @param heigh 移除控件原本的高度
     */
    private void removeAnim(int heigh, final View v) {
        if (v == null)
            return;
        // Animates the row height from its measured value down to 0 over 500 ms, writing each
        // frame's value into the row's layout params.
        ValueAnimator animator = ValueAnimator.ofInt(heigh, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 得到该变量的值
                int value = (Integer) animation.getAnimatedValue();
                // 获得控件布局参数
                ViewGroup.LayoutParams params = v.getLayoutParams();
                params.height = value;
                v.setLayoutParams(params);
            }
        });
        // 设置动画事件监听
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator arg0) {

            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The data entry is removed only after the collapse finishes, using the id saved
                // at the delete tap.
                deleteItem(needDeleteId);
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });
        animator.setDuration(500);
        animator.start();
    }
}
