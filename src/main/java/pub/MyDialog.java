/*
 * Builds the app's custom-styled dialogs. Each instance create method inflates a layout, wraps it
 * in a dialog through Mdialog and stores it in the dialog field, which show, dismiss and
 * setMessage then act on. A create method must therefore run before those three, and a second
 * create call on the same instance replaces the dialog they target. The static methods instead
 * build a separate Dialog per call from the notice layout: one shows a forced logout notice at
 * once, the other returns an unshown notice.
 */
package pub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.cyneza.user.login.LoginActivity;
import com.style.Mdialog;
import com.tools.ViewTools;

public class MyDialog {
    private TextView contentText, titleText;
    private Dialog dialog, nDialog;

    /**
     * The cancel button dismisses the dialog on its own. The caller's sure listener is not
     * wrapped, so it must dismiss the dialog itself if the dialog should close.
     */
    public void createBooleanDialog(Activity activity, String content, String sureBtnText, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_boolean, null);
        dialog = Mdialog.createMyViewAndStyleDialog(activity, R.style.Theme_CustomDialog, view);
        contentText = (TextView) view.findViewById(R.id.content_text);
        contentText.setText(content);
        TextView button = ViewTools.setTextViewListener(view, R.id.sure_btn, listener);
        button.setText(sureBtnText);
        ViewTools.setTextViewListener(view, R.id.cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    public void createUpdateDialog(Activity activity, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_update, null);
        dialog = Mdialog.createMyViewAndStyleDialog(activity, R.style.Theme_CustomDialog, view);
        ViewTools.setButtonListener(view, R.id.sure_btn, listener);
        ViewTools.setButtonListener(view, R.id.cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Status 2 hides the cancel button. Because the dialog also cannot be cancelled or closed by
     * an outside touch, the sure button is then the only way out. Any other status keeps cancel,
     * which only dismisses.
     */
    public void createUpdateDialog2(Activity activity, int status, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_down, null);
        dialog = Mdialog.createMyViewAndStyleDialog(activity, R.style.Theme_CustomDialog, view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (status == 2) {
            ViewTools.setGone(view, R.id.cancel_btn);
        }
        ViewTools.setTextViewListener(view, R.id.sure_btn, listener);
        ViewTools.setTextViewListener(view, R.id.cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    public void createCommonAddressDialog(Activity activity, View.OnClickListener listener) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_common_address, null);
        dialog = Mdialog.createMyViewAndStyleDialog(activity, R.style.Theme_CustomDialog, view);
        ViewTools.setButtonListener(view, R.id.sure_btn, listener);
        ViewTools.setButtonListener(view, R.id.cancel_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * contentText is assigned only by createBooleanDialog, so this changes the text of the last
     * dialog built by that method.
     */
    public void setMessage(String message) {
        contentText.setText(message);
    }

    /**
     * The view is inflated from homeActivity when it is set, otherwise from the application
     * context, and the Dialog takes its context from that view. The OK handler marks the app as
     * logged out, calls Utils.clearMyImf and opens LoginActivity. FLAG_ACTIVITY_NEW_TASK is added
     * when the button's context is not an Activity, because Android requires a new task to start
     * an activity from any other context.
     */
    public static void showNoticeDialog(String content) {
        View view;
        if (MyApplication.homeActivity != null) {
            view = View.inflate(MyApplication.homeActivity, R.layout.dialog_notice, null);
        } else {
            view = View.inflate(MyApplication.getContext(), R.layout.dialog_notice, null);
        }
        Dialog nDialog = new Dialog(view.getContext(), R.style.Theme_CustomDialog);
        nDialog.setContentView(view);
        nDialog.setCancelable(true);
        nDialog.setCanceledOnTouchOutside(true);
        TextView contentText = (TextView) view.findViewById(R.id.content_text);
        contentText.setText(content);
        ViewTools.setButtonListener(view, R.id.ok_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nDialog.dismiss();
                MyApplication.isLogout = true;
                Utils.clearMyImf(v.getContext());
                Intent intent = new Intent(v.getContext(), LoginActivity.class);
                if (!(v.getContext() instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                v.getContext().startActivity(intent);
            }
        });
        nDialog.show();
    }

    /**
     * Returned without being shown. When justDismiss is false, the passed activity itself receives
     * the OK click as an OnClickListener, and nothing here dismisses the dialog in that case.
     */
    public static Dialog createNoticeDialog(MyActivity activity, String content, String buttonMessage, boolean justDismiss) {
        View view = View.inflate(activity, R.layout.dialog_notice, null);
        Dialog nDialog = new Dialog(activity, R.style.Theme_CustomDialog);
        nDialog.setContentView(view);
        nDialog.setCancelable(true);
        nDialog.setCanceledOnTouchOutside(true);
        TextView contentText = (TextView) view.findViewById(R.id.content_text);
        contentText.setText(content);
        Button ok = (Button) view.findViewById(R.id.ok_btn);
        ok.setTextColor(activity.getResources().getColor(R.color.theme_orange1));
        ok.setText(buttonMessage);
        if (justDismiss) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nDialog.dismiss();
                }
            });
        } else {
            ok.setOnClickListener(activity);
        }

        return nDialog;
    }


}
