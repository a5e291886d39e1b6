// Stand-in for SimpleSideDrawer: wraps the activity's content; a left drawer layout sits behind it and
// toggleLeftDrawer() shows it (content shifted right) or hides it, without animation.
package com.navdrawer;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SimpleSideDrawer extends FrameLayout {
    private final FrameLayout behind;
    private final FrameLayout above;
    private final int drawerWidth;

    public SimpleSideDrawer(Activity activity) {
        super(activity);
        drawerWidth = activity.getResources().getDisplayMetrics().widthPixels * 4 / 5;
        behind = new FrameLayout(activity);
        behind.setVisibility(GONE);
        above = new FrameLayout(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            above.addView(child);
        }
        addView(behind, new LayoutParams(drawerWidth, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 把抽屉布局放在内容后面，返回它 */
    public View setLeftBehindContentView(int layoutId) {
        behind.removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(layoutId, behind, false);
        behind.addView(view);
        return view;
    }

    public void toggleLeftDrawer() {
        boolean open = isClosed();
        behind.setVisibility(open ? VISIBLE : GONE);
        above.setTranslationX(open ? drawerWidth : 0);
    }

    public boolean isClosed() {
        return behind.getVisibility() != VISIBLE;
    }
}
