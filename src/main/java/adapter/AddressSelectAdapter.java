/*
 * Shows map search results in a list, one row per PoiItem with its title above its snippet, built
 * by a Holder and reused through DefaultAdapter. dataChange swaps in a new result list and redraws
 * the rows.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.cyneza.user.R;

import java.util.ArrayList;

/**
 * 地址搜索结果：每行显示地点名称和详细地址
 */
public class AddressSelectAdapter extends DefaultAdapter<PoiItem> {
    private Context context;

    public AddressSelectAdapter(Context context, ArrayList<PoiItem> list) {
        super(list);
        this.context = context;
    }

    /**
     * Stores the passed list reference rather than a copy, then notifies the ListView so it asks
     * getCount and getView again.
     */
    public void dataChange(ArrayList<PoiItem> list) {
        datas = list;
        notifyDataSetChanged();
    }

    @Override
    protected BaseHolder<PoiItem> getHolder() {
        return new Holder();
    }

    private class Holder extends BaseHolder<PoiItem> {
        private TextView title;
        private TextView snippet;

        @Override
        public View initView() {
            View view = View.inflate(context, R.layout.item_address, null);
            title = (TextView) view.findViewById(R.id.item_address_title);
            snippet = (TextView) view.findViewById(R.id.item_address_snippet);
            return view;
        }

        @Override
        public void refreshView(PoiItem item) {
            title.setText(item.getTitle());
            snippet.setText(item.getSnippet());
        }
    }
}
