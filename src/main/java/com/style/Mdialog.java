/*
 * Static dialog helpers: two build a dialog and return it unshown for the caller to show, while
 * showPhoneDialog builds and shows a call confirmation at once.
 */
package com.style;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.tools.UsualTools;

/**
 * 对话框工具
 */
public class Mdialog {

    /**
     * 用自定义布局和样式创建对话框（未显示）
     */
    public static Dialog createMyViewAndStyleDialog(Activity activity, int style, View view) {
        Dialog dialog = new Dialog(activity, style);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * 转圈的等待对话框（未显示）
     */
    public static ProgressDialog createProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * 询问后拨打电话
     */
    public static void showPhoneDialog(final Activity activity, final String tel) {
        // An empty or null number shows a toast and no dialog.
        if (TextUtils.isEmpty(tel)) {
            UsualTools.showShortToast(activity, "获取电话号码失败");
            return;
        }
        // The null negative listener makes Cancel only dismiss the dialog, and show() displays it
        // immediately.
        new AlertDialog.Builder(activity)
                .setMessage("拨打电话 " + tel + " ?")
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Permission is checked at the moment of the tap because ACTION_CALL needs
                        // CALL_PHONE; without it only a toast appears and no call starts.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            UsualTools.showShortToast(activity, "拨打电话权限被禁止");
                            return;
                        }
                        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
