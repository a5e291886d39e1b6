/*
 * Adapts a ListView to the pull-to-refresh base and adds a footer whose click starts the same
 * pull-end load as pulling up. Footer changes go through setState, which turns HIDE into NORMAL
 * when the mode allows pulling at the end. onPullEndStart shows LOADING and onRefreshReset clears
 * it. The two isReady checks tell the base whether the list is at its top or its bottom edge.
 */
package com.selletec.pull_to_refresh_expandablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新 / 上拉加载的 ListView；底部条在可上拉时显示“点击加载更多”
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private CommonFooterView footerView;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        footerView = new CommonFooterView(context);
        footerView.setOnFooterClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPullEnd();
            }
        });
        // Not selectable; because of this footer, getAdapter below returns a wrapper whose count
        // includes it.
        listView.addFooterView(footerView, null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    @Override
    public void setMode(Mode mode) {
        super.setMode(mode);
        // footerView is null until createRefreshableView has run; re-applying its current state
        // lets HIDE map to hidden or NORMAL under the new mode.
        if (footerView != null) {
            setState(footerView.getState());
        }
    }

    /**
     * 设置底部条状态。HIDE 表示没有在加载：可上拉时显示“点击加载更多”，否则不显示
     */
    public void setState(CommonFooterView.State state) {
        if (state == CommonFooterView.State.HIDE && getMode().canPullEnd()) {
            state = CommonFooterView.State.NORMAL;
        }
        footerView.setState(state);
    }

    @Override
    protected void onPullEndStart() {
        footerView.setState(CommonFooterView.State.LOADING);
    }

    @Override
    protected void onRefreshReset() {
        // Only a footer still in LOADING is reset; other states set by callers are kept.
        if (footerView.getState() == CommonFooterView.State.LOADING) {
            setState(CommonFooterView.State.HIDE);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = mRefreshableView;
        return lv.getFirstVisiblePosition() == 0
                && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = mRefreshableView;
        int count = lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
        // Example: 5 rows plus the footer give count 6, so position 5 must be visible and the last
        // child must end within the bottom padding.
        return lv.getLastVisiblePosition() >= count - 1
                && (lv.getChildCount() == 0
                || lv.getChildAt(lv.getChildCount() - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }
}
