/*
 * Lists messages through DefaultAdapter, one row per MessageEntity showing its content and its
 * send date as given. dataChange swaps in a new list and redraws.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cyneza.user.R;

import entity.MessageEntity;

import java.util.ArrayList;

/**
 * 消息列表：内容和发送时间
 */
public class MessageAdapter extends DefaultAdapter<MessageEntity> {
    private Context context;

    public MessageAdapter(Context context, ArrayList<MessageEntity> list) {
        super(list);
        this.context = context;
    }

    /**
     * Stores the passed list reference, then notifies the ListView so it asks getCount and getView
     * again.
     */
    public void dataChange(ArrayList<MessageEntity> list) {
        datas = list;
        notifyDataSetChanged();
    }

    @Override
    protected BaseHolder<MessageEntity> getHolder() {
        return new Holder();
    }

    private class Holder extends BaseHolder<MessageEntity> {
        private TextView content;
        private TextView time;

        @Override
        public View initView() {
            View view = View.inflate(context, R.layout.item_message, null);
            content = (TextView) view.findViewById(R.id.item_message_content);
            time = (TextView) view.findViewById(R.id.item_message_time);
            return view;
        }

        @Override
        public void refreshView(MessageEntity entity) {
            content.setText(entity.getContent());
            // The date string is displayed unformatted.
            time.setText(entity.getConver_send_date());
        }
    }
}
