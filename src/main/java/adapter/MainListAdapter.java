/*
 * Binds the nearby-store item list to rows: the base adapter keeps the list, and MainListHoder
 * builds each row's view.
 */
package adapter;

import bean.MainItemBean;

import hoder.MainListHoder;

import java.util.List;

/**
 * 首页附近商家信息适配器
 */
public class MainListAdapter extends DefaultAdapter<MainItemBean.MainItem> {
    public MainListAdapter(List<MainItemBean.MainItem> datas) {
        super(datas);
    }

    @Override
    protected BaseHolder<MainItemBean.MainItem> getHolder() {
        return new MainListHoder();
    }
}
