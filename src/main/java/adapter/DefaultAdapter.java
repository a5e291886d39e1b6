/*
 * Base list adapter: getView takes the holder from a recycled row's tag, or asks the subclass for
 * a new one, then refreshes it with the item at that position. A null list counts as empty.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 基于 BaseHolder 的通用列表适配器，复用 convertView 上的 holder
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {
    protected List<T> datas;

    public DefaultAdapter(List<T> datas) {
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list changes.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder<T> holder;
        // Only a tag that is a BaseHolder is reused; any other convertView is dropped and a new
        // row is built.
        if (convertView != null && convertView.getTag() instanceof BaseHolder) {
            holder = (BaseHolder<T>) convertView.getTag();
        } else {
            holder = getHolder();
        }
        holder.refreshView(datas.get(position));
        return holder.getContentView();
    }

    /**
     * 为新的一行创建 holder
     */
    protected abstract BaseHolder<T> getHolder();
}
