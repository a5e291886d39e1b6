/*
 * Draws a centred grey text footer whose wording and visibility follow the last State set; the
 * constructor starts it hidden. Clicks are taken on the text only.
 */
package com.selletec.pull_to_refresh_expandablelist;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 列表底部的“加载更多”条
 */
public class CommonFooterView extends LinearLayout {

    public enum State {
        /** 不显示 */
        HIDE,
        /** 显示“点击加载更多” */
        NORMAL,
        /** 显示“正在加载...” */
        LOADING
    }

    private TextView textView;
    private State state = State.HIDE;

    public CommonFooterView(Context context) {
        super(context);
        // 14 dp converted to pixels for the current screen, used above and below the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                context.getResources().getDisplayMetrics());
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(0, padding, 0, padding);
        textView.setTextColor(0xFF999999);
        // 外层保持包裹高度，隐藏时只隐藏文字
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs the switch once so the text's visibility matches the HIDE default.
        setState(State.HIDE);
    }

    public void setState(State state) {
        this.state = state;
        switch (state) {
            case HIDE:
                textView.setVisibility(View.GONE);
                break;
            case NORMAL:
                textView.setText("点击加载更多");
                textView.setVisibility(View.VISIBLE);
                break;
            case LOADING:
                textView.setText("正在加载...");
                textView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public State getState() {
        return state;
    }

    /**
     * 点击底部文字的回调
     */
    public void setOnFooterClickListener(OnClickListener listener) {
        // Text that is GONE gets no taps, so clicks arrive only in NORMAL or LOADING; the listener
        // fires in LOADING too, so callers can check getState before starting another load.
        textView.setOnClickListener(listener);
    }
}
