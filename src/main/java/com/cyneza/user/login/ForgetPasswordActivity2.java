/*
 * Runs the second step of password recovery. It reads the new password twice, checks it locally
 * and submits it with the phone and SMS code that ForgetPasswordActivity1 put in the launching
 * bundle. A server reply with code true ends this screen with RESULT_OK, which
 * ForgetPasswordActivity1 passes on to its own caller.
 */
package com.cyneza.user.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyneza.user.R;
import com.tools.UsualTools;

import connect.LoginConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;

public class ForgetPasswordActivity2 extends LoginBase implements MHttpUtils.HttpCallback {


    private EditText passwordEdit;
    private EditText checkPasswordEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password2);

        initModule();
        // Called after initModule, because the fields are only assigned there and would still be
        // null before.
        setFListener(passwordEdit);
        setFListener(checkPasswordEdit);
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("忘记密码");
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        checkPasswordEdit = (EditText) findViewById(R.id.check_password_edit);
        setBListener(R.id.post_btn);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_btn:
                String password = getInputText(R.id.password_edit);
                String checkPassword = getInputText(R.id.check_password_edit);
                // Checks run in order: empty, shorter than 6 characters, then mismatch, so only
                // the first problem is reported. For example, "abc12" typed against "abc13" gets
                // only the length toast.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(checkPassword)) {
                    UsualTools.showShortToast(this, "密码不能为空");
                    return;
                }
                if (password.length() < 6) {
                    UsualTools.showShortToast(ForgetPasswordActivity2.this, "新密码的长度不能小于6位");
                    return;
                }
                if (!UsualTools.checkPassword(password, checkPassword)) {
                    UsualTools.showShortToast(ForgetPasswordActivity2.this, "两次输入的密码不一致");
                    return;
                }
                // phone and sms_code are not entered again here; they come from the bundle, so
                // forgetPassword receives the code that checkCode already accepted.
                Bundle bundle = UsualTools.getIntentBundle(this);
                String phone = bundle.getString("phone");
                String sms_code = bundle.getString("sms_code");
                LoginConnect.forgetPassword(ForgetPasswordActivity2.this, phone, password, sms_code, this);
                break;
        }

        super.onClick(v);
    }


    @Override
    public void success(int type, String json) {
        // success ignores type because this screen sends only one kind of request; a reply that is
        // not JSON or lacks code gives the data error toast.
        try {
            JSONObject obj = new JSONObject(json);
            showMsg(obj);
            boolean code = obj.getBoolean("code");
            if (code) {
                setResult(RESULT_OK);
                finish();
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        UsualTools.showNetErrorToast(this);
    }


}
