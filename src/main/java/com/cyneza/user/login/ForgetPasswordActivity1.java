/*
 * Runs the first step of password recovery: the user enters a phone number, requests an SMS code
 * and submits it for checking. Both clicks validate the phone with UsualTools.isPhoneNumber before
 * calling LoginConnect. Server replies arrive in success and are told apart by the type constant.
 * A passed code check forwards the phone and code to ForgetPasswordActivity2 with request code 5.
 * When that step returns RESULT_OK, this screen also returns RESULT_OK and closes, so its caller
 * sees one result for the whole flow.
 */
package com.cyneza.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import bean.BaseBean;

import com.cyneza.user.R;
import com.tools.UsualTools;

import connect.LoginConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.Countdown;
import pub.MHttpUtils;
import pub.MyApplication;

public class ForgetPasswordActivity1 extends LoginBase implements MHttpUtils.HttpCallback {


    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeBtn;
    /**
     * Set from the inputs on each click and read later in success, so the bundle for the next step
     * carries the values last read by a click, not what the fields hold when the reply arrives.
     */
    private String phone;
    private Countdown countdown;
    private String sms_code;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password1);
        initModule();
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("忘记密码");
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        // 获取 Intent
        Intent intent = getIntent();
        // 获取 Intent 中的 number 字段
        String number = intent.getStringExtra("number");
        // If the caller passed no "number" extra, getStringExtra gives null and the field simply
        // starts empty.
        phoneEdit.setText(number);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        setBListener(R.id.next_btn);
        codeBtn = (Button) findViewById(R.id.code_btn);
        codeBtn.setOnClickListener(this);
        phoneEdit.requestFocus();
        // The Countdown gets 60 and the same code button; success starts it only after the server
        // accepts a send request.
        countdown = new Countdown(60, (Button) findViewById(R.id.code_btn));
        setFListener(phoneEdit);
        setFListener(codeEdit);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                phone = getInputText(R.id.phone_edit);
                // An early return here skips super.onClick(v), so invalid input ends the click
                // without the base handler.
                if (!UsualTools.isPhoneNumber(phone)) {
                    UsualTools.showShortToast(ForgetPasswordActivity1.this, "您输入的手机号码格式不正确");
                    return;
                }
                sms_code = getInputText(R.id.code_edit);
                // Only an empty code is rejected locally; whether it is correct is left to the
                // server check.
                if (sms_code.equals("")) {
                    UsualTools.showShortToast(ForgetPasswordActivity1.this, "验证码不能为空");
                    return;
                }
                // The value 2 is passed here and in sendCode below, so the code that is sent and
                // the code that is checked use the same type value.
                LoginConnect.checkCode(ForgetPasswordActivity1.this, phone, sms_code, 2, this);
                break;

            case R.id.code_btn:
                phone = getInputText(R.id.phone_edit);
                if (!UsualTools.isPhoneNumber(phone)) {
                    UsualTools.showShortToast(ForgetPasswordActivity1.this, "您输入的手机号码格式不正确");
                    return;
                }
                LoginConnect.sendCode(ForgetPasswordActivity1.this, phone, 2, this);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void success(int type, String json) {
        switch (type) {
            // 发送验证码的结果
            case LoginConnect.MESSAGE_CODE:
                // The send reply is read with Gson into BaseBean, while the check reply below uses
                // JSONObject; in both, a true code field means success.
                BaseBean bean = MyApplication.getGson().fromJson(json, BaseBean.class);
                if (bean.code) {
                    // The button is disabled and the countdown started only on success, so a
                    // refused send lets the user retry at once.
                    codeBtn.setBackgroundResource(R.drawable.getcode_disable);
                    codeBtn.setClickable(false);
                    countdown.setCountDown();
                }
                // The server message is shown whether the send was accepted or refused.
                UsualTools.showShortToast(ForgetPasswordActivity1.this, bean.msg);
                break;
            // 校验验证码的结果
            case LoginConnect.CHECK_CODE:
                try {
                    JSONObject obj = new JSONObject(json);
                    showMsg(obj);
                    boolean code = obj.getBoolean("code");
                    if (code) {
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", phone);
                        bundle.putString("sms_code", sms_code);
                        // onActivityResult matches request code 5 to close this screen once the
                        // new password is saved.
                        UsualTools.jumpActivityForResult(ForgetPasswordActivity1.this, ForgetPasswordActivity2.class, bundle, 5);
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        UsualTools.showNetErrorToast(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of step two, leaves this screen open so
        // the code can be checked again or resent.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
