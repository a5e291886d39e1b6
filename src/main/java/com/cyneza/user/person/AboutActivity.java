/*
 * Shows the about page with the app version, a phone line and a web link, and sends every click
 * through one onClick. Tapping the phone text builds an AppDialog with this activity as its
 * listener, so the dialog's confirm button (R.id.ok) comes back into the same onClick. That branch
 * closes the dialog and places the call only if CALL_PHONE is granted. The web text opens
 * WebViewActivity.
 */
package com.cyneza.user.person;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import pub.AppDialog;

public class AboutActivity extends MyActivity {

    /**
     * Set only in the tel_text1 branch, so the ok branch needs that dialog to have been opened
     * first.
     */
    private Dialog dialogCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initModule();
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("关于我们");
        ViewTools.setTextViewListener(this, R.id.tel_text1, this);
        ViewTools.setTextViewListener(this, R.id.web_text, this);
        // For example, version 1.2 shows as "v 1.2".
        ViewTools.setStringToTextView(this, R.id.ver_text, "v " + UsualTools.getAppVerson(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_text1: {
                dialogCall = AppDialog.createDialog(this, "示例出行服务",
                        getString(R.string.tel1), this);
                dialogCall.show();
            }
            break;
            case R.id.web_text:
                UsualTools.jumpActivity(this, WebViewActivity.class);
                break;
            case R.id.ok: {
                dialogCall.dismiss();
                Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getString(R.string.tel1)));
                // The dialog is already closed at this point; when permission is denied, the toast
                // and return skip both the call and super.onClick.
                if (ActivityCompat.checkSelfPermission(AboutActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    UsualTools.showShortToast(this, "拨打电话权限被禁止");
                    return;
                }
                startActivity(intentCall);
            }
            break;
        }
        // Reached by every branch except the one where permission is denied.
        super.onClick(v);
    }
}
