/*
 * Verifies a phone by SMS code and asks the server to reset the device through
 * LoginConnect.resetDevice. It reuses the forgot-password layout with its title and button text
 * changed. Callers open it with the phone from a login reply whose data was "device_false", and
 * that number fills the field. A reply with code true finishes the screen.
 */
package com.cyneza.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cyneza.user.R;
import com.tools.UsualTools;

import connect.LoginConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.Countdown;
import pub.MHttpUtils;

public class MessageCheckActivity extends LoginBase implements MHttpUtils.HttpCallback {


    private EditText phoneEdit;
    private EditText codeEdit;
    private Button codeBtn;
    private String phone;
    private String sms_code;
    private Countdown countdown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password1);
        Bundle bundle = UsualTools.getIntentBundle(this);
        // bundle.getString gives null if the caller left out "phone"; initData checks for null
        // before filling the field.
        phone = bundle.getString("phone");
        // Found before initData, because the Countdown built there takes this button.
        codeBtn = (Button) findViewById(R.id.code_btn);
        initModule();
        initData();

    }

    public void initModule() {
        setBackBtn();
        setMyTitle("短信验证");
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        codeEdit = (EditText) findViewById(R.id.code_edit);
        // setBListener returns the Button, so the shared layout's next button is wired and
        // relabelled in one step.
        setBListener(R.id.next_btn).setText("确定");
        setBListener(R.id.code_btn);

    }


    public void initData() {
        if (phone != null) {
            phoneEdit.setText(phone);
        }
        phoneEdit.requestFocus();
        countdown = new Countdown(60, codeBtn);
        setFListener(phoneEdit);
        setFListener(codeEdit);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // The phone sent comes from the field, not the bundle, so the user can correct it
                // before submitting.
                phone = getInputText(R.id.phone_edit);
                if (!UsualTools.isPhoneNumber(phone)) {
                    UsualTools.showShortToast(MessageCheckActivity.this, "您输入的手机号码格式不正确");
                    return;
                }
                sms_code = getInputText(R.id.code_edit);
                if (sms_code.equals("")) {
                    UsualTools.showShortToast(MessageCheckActivity.this, "验证码不能为空");
                    return;
                }
                LoginConnect.resetDevice(MessageCheckActivity.this,
                        phone,
                        sms_code,
                        this);
                break;

            case R.id.code_btn:
                phone = getInputText(R.id.phone_edit);
                if (!UsualTools.isPhoneNumber(phone)) {
                    UsualTools.showShortToast(MessageCheckActivity.this, "您输入的手机号码格式不正确");
                    return;
                }
                // Only the text is set; the dialog is not shown for a code request, though success
                // and fail still hide it.
                dialog.setText("获取验证码中...");
                // Uses type 2, the same value ForgetPasswordActivity1 passes for recovery.
                LoginConnect.sendCode(
                        MessageCheckActivity.this,
                        phone,
                        2,
                        this);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void success(int type, String json) {
        switch (type) {
            // 发送验证码的结果
            case LoginConnect.MESSAGE_CODE:
                try {
                    JSONObject obj = new JSONObject(json);
                    boolean code = obj.getBoolean("code");
                    if (code) {
                        codeBtn.setBackgroundResource(R.drawable.getcode_disable);
                        codeBtn.setClickable(false);
                        countdown.setCountDown();
                    }
                    // The server message is shown for both an accepted and a refused send.
                    showMsg(obj);
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
            // 重置设备的结果
            case LoginConnect.RESET_DEVICE:
                try {
                    JSONObject obj = new JSONObject(json);
                    showMsg(obj);
                    boolean code = obj.getBoolean("code");
                    if (code) {
                        // Finishes without calling setResult, so a caller waiting for a result
                        // receives RESULT_CANCELED.
                        finish();
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
        }
        dialog.hide();
    }


    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.hide();
        UsualTools.showNetErrorToast(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only request code 5 returning RESULT_OK closes this screen, and it passes
                // RESULT_OK on to its own caller.
                case 5:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
