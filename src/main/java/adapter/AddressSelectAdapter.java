package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.cyneza.user.R;

import java.util.ArrayList;

/**
 * 地址搜索结果：每行显示地点名称和详细地址
 */
public class AddressSelectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PoiItem> list;

    public AddressSelectAdapter(Context context, ArrayList<PoiItem> list) {
        this.context = context;
        this.list = list;
    }

    public void dataChange(ArrayList<PoiItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public PoiItem getItem(int position) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.item_address_title);
            holder.snippet = (TextView) convertView.findViewById(R.id.item_address_snippet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PoiItem item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.snippet.setText(item.getSnippet());
        return convertView;
    }

    private static class ViewHolder {
        TextView title;
        TextView snippet;
    }
}
