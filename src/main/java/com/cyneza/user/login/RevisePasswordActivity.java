/*
 * Change-password form with three fields: old password, new password and confirmation. onClick
 * checks them in turn and sends the old and new password through LoginConnect with this activity
 * as the callback. A reply whose "code" is true sets RESULT_OK and closes the screen, so a caller
 * that started it for a result can tell the change succeeded.
 */
package com.cyneza.user.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyneza.user.R;
import com.tools.UsualTools;

import connect.LoginConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;

public class RevisePasswordActivity extends LoginBase
        implements MHttpUtils.HttpCallback {

    private EditText oldPasswordEdit, passwordEdit, checkPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password);

        initModule();
        setSpecialListener();
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("修改密码");

        oldPasswordEdit = (EditText) findViewById(R.id.old_password_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        checkPasswordEdit = (EditText) findViewById(R.id.check_password_edit);
        setBListener(R.id.post_btn);
    }

    public void setSpecialListener() {
        // Each of the three password fields is passed to setFListener in the same way.
        setFListener(oldPasswordEdit);
        setFListener(passwordEdit);
        setFListener(checkPasswordEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //提交
            case R.id.post_btn:
                String oldPassword = getInputText(R.id.old_password_edit);
                String password = getInputText(R.id.password_edit);
                String checkPassword = getInputText(R.id.check_password_edit);

                // Any empty field stops here first; only after that are lengths checked. For
                // example, an old password of "abc" gets the short-password toast.
                if (oldPassword.equals("") || password.equals("") || checkPassword.equals("")) {
                    UsualTools.showShortToast(this, "密码不能为空");
                    return;
                } else if (oldPassword.length() < 6) {
                    UsualTools.showShortToast(this, "密码长度不能小于6个字符");
                    return;
                } else if (password.length() < 6) {
                    UsualTools.showShortToast(this, "新密码长度不能小于6个字符");
                    return;
                } else if (!UsualTools.checkPassword(password, checkPassword)) {
                    UsualTools.showShortToast(this, "两次输入的密码不一致");
                    return;
                } else {
                    // Unlike the registration screens, no progress dialog is shown, and success
                    // and fail hide none.
                    LoginConnect.revisePassword(this, oldPassword, password, this);
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    public void success(int requestCode, String result) {
        try {
            JSONObject object = new JSONObject(result);
            showMsg(object);
            // setResult is called only on success; otherwise the screen stays open for another
            // attempt.
            if (object.getBoolean("code")) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        // Shows only the network-error toast; the request code and error details are not used.
        UsualTools.showNetErrorToast(this);
    }
}
