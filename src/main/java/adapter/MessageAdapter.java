package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyneza.user.R;

import entity.MessageEntity;

import java.util.ArrayList;

/**
 * 消息列表：内容和发送时间
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MessageEntity> list;

    public MessageAdapter(Context context, ArrayList<MessageEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void dataChange(ArrayList<MessageEntity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public MessageEntity getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.item_message_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_message_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageEntity entity = list.get(position);
        holder.content.setText(entity.getContent());
        holder.time.setText(entity.getConver_send_date());
        return convertView;
    }

    private static class ViewHolder {
        TextView content;
        TextView time;
    }
}
