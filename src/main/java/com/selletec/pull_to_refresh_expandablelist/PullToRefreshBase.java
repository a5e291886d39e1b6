/*
 * Stacks a status text above a content view made by the subclass and watches touches on that
 * content without consuming them. handlePull adds up how far the finger moves while the content
 * sits at its top or bottom. Releasing past triggerDistance starts a refresh from that edge and
 * notifies OnRefreshListener2 if it is set, otherwise OnRefreshListener. While refreshing, new
 * pulls are ignored until onRefreshComplete clears the flag.
 */
package com.selletec.pull_to_refresh_expandablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器：顶部一条提示，下面是可滚动的内容控件 T。
 * 在顶部向下拉、在底部向上拉超过一定距离后松手，按 Mode 通知监听。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 不能拉动 */
        DISABLED,
        /** 只能在顶部下拉 */
        PULL_FROM_START,
        /** 只能在底部上拉 */
        PULL_FROM_END,
        /** 两者都可以 */
        BOTH;

        boolean canPullStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /**
     * 下拉和上拉都回调 onRefresh
     */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * 下拉和上拉分别回调
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected T mRefreshableView;
    private TextView headerText;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /**
     * True from the start of a refresh or load until onRefreshComplete, and blocks further pulls
     * of either kind.
     */
    private boolean refreshing = false;

    /**
     * -1 means no baseline yet; the first MOVE after that takes its own position as the baseline,
     * giving a dy of 0.
     */
    private float lastY = -1;
    private float pullDown;
    private float pullUp;
    private int triggerDistance;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        // 60 dp in pixels; at density 2 that is 120 px, and the header padding below is a quarter
        // of it, 30 px.
        triggerDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                context.getResources().getDisplayMetrics());
        int padding = triggerDistance / 4;
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(0, padding, 0, padding);
        headerText.setTextColor(0xFF999999);
        headerText.setVisibility(View.GONE);
        addView(headerText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Called from the constructor, before subclass field initializers run, so
        // createRefreshableView must not rely on the subclass's own fields.
        mRefreshableView = createRefreshableView(context, attrs);
        // Zero height with weight 1 lets the content fill whatever space the header leaves.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mRefreshableView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handlePull(event);
                // Returning false leaves the event to the content, so it still scrolls and clicks
                // normally.
                return false;
            }
        });
    }

    /**
     * 创建内容控件
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 内容是否已滚到顶部
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * 内容是否已滚到底部
     */
    protected abstract boolean isReadyForPullEnd();

    /**
     * 底部加载开始/结束时的显示，子类按需实现
     */
    protected void onPullEndStart() {
    }

    protected void onRefreshReset() {
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        // Null disables pulling instead of failing later.
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * 数据加载完成后调用，收起提示
     */
    public void onRefreshComplete() {
        // Must be called after each refresh or load, or every later pull is ignored.
        refreshing = false;
        headerText.setVisibility(View.GONE);
        // Lets the subclass undo whatever onPullEndStart showed.
        onRefreshReset();
    }

    /**
     * 开始“下拉刷新”
     */
    protected void startPullStart() {
        if (refreshing || !mode.canPullStart()) {
            return;
        }
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(View.VISIBLE);
        // When both listeners are set, only OnRefreshListener2 is told.
        if (onRefreshListener2 != null) {
            onRefreshListener2.onPullDownToRefresh(this);
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    /**
     * 开始“上拉加载”
     */
    protected void startPullEnd() {
        if (refreshing || !mode.canPullEnd()) {
            return;
        }
        refreshing = true;
        // No header text is shown for a load from the bottom; any indicator is up to the subclass.
        onPullEndStart();
        if (onRefreshListener2 != null) {
            onRefreshListener2.onPullUpToRefresh(this);
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void handlePull(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullDown = 0;
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                // dy is positive when the finger moves down and negative when it moves up.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The baseline still moves during a refresh, so no jump is counted when the
                // refresh ends.
                if (refreshing) {
                    break;
                }
                // Once pullDown is positive, moving back up shrinks it instead of switching to a
                // pull-up. With a 120 px trigger, moves of 50, 40 and 40 px give 130 and show the
                // release text; a further 20 px up gives 110 and brings back the pull text.
                if (mode.canPullStart() && isReadyForPullStart() && (dy > 0 || pullDown > 0)) {
                    pullDown = Math.max(0, pullDown + dy);
                    headerText.setVisibility(pullDown > 0 ? View.VISIBLE : View.GONE);
                    headerText.setText(pullDown >= triggerDistance ? "松开刷新" : "下拉刷新");
                } else if (mode.canPullEnd() && isReadyForPullEnd() && (dy < 0 || pullUp > 0)) {
                    // Subtracting the negative dy grows pullUp, which is clamped at 0 like
                    // pullDown.
                    pullUp = Math.max(0, pullUp - dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // A cancelled gesture never starts a refresh; it only resets.
                boolean up = ev.getAction() == MotionEvent.ACTION_UP;
                if (!refreshing) {
                    if (pullDown > 0) {
                        if (up && pullDown >= triggerDistance) {
                            startPullStart();
                        } else {
                            headerText.setVisibility(View.GONE);
                        }
                    } else if (up && pullUp >= triggerDistance) {
                        startPullEnd();
                    }
                }
                // Both totals reset for the next gesture, whatever happened.
                pullDown = 0;
                pullUp = 0;
                break;
        }
    }
}
