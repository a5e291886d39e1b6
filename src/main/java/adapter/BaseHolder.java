/*
 * Subclasses build the row in initView, which runs inside this constructor, so any of their fields
 * set there must have no initializer, or Java would overwrite them after this constructor returns.
 */
package adapter;

import android.view.View;

/**
 * 列表行的持有者：创建时即建好行视图，并把自己放在视图的 tag 里
 */
public abstract class BaseHolder<T> {
    private View contentView;

    public BaseHolder() {
        contentView = initView();
        contentView.setTag(this);
    }

    /**
     * 创建行视图
     */
    public abstract View initView();

    /**
     * 用数据刷新行视图
     */
    public abstract void refreshView(T data);

    public View getContentView() {
        return contentView;
    }
}
