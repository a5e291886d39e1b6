/*
 * A ListView with a text header and footer that drive refresh and load-more through
 * IXListViewListener. onTouchEvent tracks how far the finger drags down while the list is at its
 * top, or up while at its bottom, and updates the hint text. On release past triggerDistance it
 * calls startRefresh or startLoadMore, and a tap on the footer text also starts loading. The
 * refreshing and loading flags block repeat calls until the host calls stopRefresh or
 * stopLoadMore. Load-more runs only while setPullLoadEnable(true) is in effect and no refresh is
 * running.
 */
package com.view.XListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener listener;
    private TextView headerText;
    private TextView footerText;
    private LinearLayout footerLayout;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;

    /**
     * -1 means no DOWN event has been seen for the current gesture.
     */
    private float lastY = -1;
    private float pullDown;   // 在顶部向下拉的距离
    private float pullUp;     // 在底部向上拉的距离
    /**
     * Drag distance in pixels that a release must reach before an action starts.
     */
    private int triggerDistance;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // 60dp in pixels, for example 120 at density 2; a quarter of it, 30, becomes the vertical
        // text padding.
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        int padding = triggerDistance / 4;

        // 头部：外层容器保持包裹高度，隐藏时只隐藏文字
        LinearLayout headerLayout = new LinearLayout(context);
        headerText = createText(context, padding);
        headerText.setVisibility(View.GONE);
        headerLayout.addView(headerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Added as not selectable; as the first header it is position 0, which atTop relies on.
        addHeaderView(headerLayout, null, false);

        footerLayout = new LinearLayout(context);
        footerText = createText(context, padding);
        footerText.setVisibility(View.GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerLayout.addView(footerText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footerLayout, null, false);
    }

    private TextView createText(Context context, int padding) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding, 0, padding);
        text.setTextColor(0xFF999999);
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * 是否可以加载更多；可以时底部显示“查看更多”
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        // Changing the setting also clears the loading flag, so the next load can start.
        loading = false;
        if (enable) {
            footerText.setText("查看更多");
            footerText.setVisibility(View.VISIBLE);
        } else {
            footerText.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loading = false;
        // When loading is disabled the footer is hidden, so its text is left alone.
        if (pullLoadEnable) {
            footerText.setText("查看更多");
        }
    }

    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more waits while a refresh runs and ignores repeat calls until stopLoadMore.
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private boolean atTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean atBottom() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // The adapter count includes the header and footer, so the footer must be the last visible
        // item and must end within the bottom padding.
        return getLastVisiblePosition() >= count - 1
                && (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullDown = 0;
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a gesture whose DOWN did not reach this view: the first MOVE becomes the
                // start point.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                // A positive dy means the finger moved down since the last event.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once a pull has begun it continues even when dy turns negative, so the distance
                // can shrink back to 0.
                if (!refreshing && atTop() && (dy > 0 || pullDown > 0)) {
                    // Example at density 2: moving down 80 and then 50 gives 130, past 120, so the
                    // release hint shows; moving back up 200 clamps the distance to 0 and hides
                    // the header.
                    pullDown = Math.max(0, pullDown + dy);
                    headerText.setVisibility(pullDown > 0 ? View.VISIBLE : View.GONE);
                    headerText.setText(pullDown >= triggerDistance ? "松开刷新数据" : "下拉刷新");
                } else if (pullLoadEnable && !loading && atBottom() && (dy < 0 || pullUp > 0)) {
                    // Moves upward have a negative dy, so subtracting it adds to pullUp.
                    pullUp = Math.max(0, pullUp - dy);
                    footerText.setText(pullUp >= triggerDistance ? "松开载入更多" : "查看更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pullDown > 0 && !refreshing) {
                    // CANCEL never triggers an action; only a real UP past the threshold does.
                    if (pullDown >= triggerDistance && ev.getAction() == MotionEvent.ACTION_UP) {
                        startRefresh();
                    } else {
                        headerText.setVisibility(View.GONE);
                    }
                } else if (pullUp > 0 && !loading) {
                    if (pullUp >= triggerDistance && ev.getAction() == MotionEvent.ACTION_UP) {
                        startLoadMore();
                    } else if (pullLoadEnable) {
                        footerText.setText("查看更多");
                    }
                }
                pullDown = 0;
                pullUp = 0;
                break;
        }
        // The event always goes on to ListView, so normal scrolling continues during a pull.
        return super.onTouchEvent(ev);
    }
}
