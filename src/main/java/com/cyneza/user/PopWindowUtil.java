/*
 * Builds and shows a bottom popup for choosing a photo source. initPopWindow must run before
 * showPopWindow, which otherwise has no window to show. hidePopWindow does nothing when there is
 * no window or it is not showing.
 */
package com.cyneza.user;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 底部弹出的图片来源选择：拍照 / 从相册选择 / 取消。
 * 按钮点击交给页面的 onClick（item_popupwindows_camera、item_popupwindows_Photo）；
 * initPopWindow 的 baseCamera 为 true 时，拍照改走 MyActivity 的相机权限流程（结果 1001）。
 */
public class PopWindowUtil {

    private Activity activity;
    private PopupWindow popupWindow;

    public PopWindowUtil(Activity activity) {
        this.activity = activity;
    }

    public void initPopWindow(final MyActivity myActivity, boolean baseCamera) {
        // Inflated with the constructor's activity, while clicks go to myActivity; the two may be
        // different objects.
        View view = View.inflate(activity, R.layout.pop_select_photo, null);
        // The fourth argument makes the window focusable, so it receives the back key.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 有背景时点弹窗外面和按返回键都能关闭
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        // The album button always goes to the given activity's onClick.
        view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(myActivity);
        View camera = view.findViewById(R.id.item_popupwindows_camera);
        // With baseCamera, the window closes first and then the camera permission check runs.
        if (baseCamera) {
            camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopWindow();
                    MyActivityPermissionsDispatcher.showCameraWithCheck(myActivity);
                }
            });
        } else {
            // Otherwise the camera click goes to the page's onClick, and this class leaves the
            // window open for the page to close.
            camera.setOnClickListener(myActivity);
        }
        view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopWindow();
            }
        });
    }

    public void showPopWindow(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void hidePopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
