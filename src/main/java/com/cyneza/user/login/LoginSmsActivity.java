/*
 * Lets the user log in with a phone number and an SMS code instead of a password. The code button
 * and the login button both validate the phone first, then call LoginConnect.sendCode or smsLogin,
 * and success tells the replies apart by type. A successful login stores the same preference keys
 * as LoginActivity, opens HomeActivity, posts "login" on EventBus and finishes. A "device_false"
 * failure starts MessageCheckActivity with request code 16.
 */
package com.cyneza.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import bean.LoginBean;

import com.cyneza.user.HomeActivity;
import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.LoginConnect;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.Countdown;
import pub.MHttpUtils;
import pub.MyApplication;
import pub.PrefUtils;

/**
 * 短信快捷登录
 */
public class LoginSmsActivity extends MyActivity implements MHttpUtils.HttpCallback {

    /**
     * Holds the number from the last click, so the saved lastName and the device check use the
     * number that was sent, even if the field has changed since.
     */
    private String phone = "";
    private String sms_code = "";
    /**
     * A TextView rather than a Button, so the send reply disables it with setEnabled, not
     * setClickable as the Button-based screens do.
     */
    private TextView codeBtn;
    private Countdown countdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);

        codeBtn = (TextView) findViewById(R.id.tv_sms_login_code);
        findViewById(R.id.sms_login_btn).setOnClickListener(this);
        codeBtn.setOnClickListener(this);
        initData();
    }

    public void initData() {
        // Built after codeBtn is assigned in onCreate, because the Countdown takes that view.
        countdown = new Countdown(60, codeBtn);
        String lastName = PrefUtils.getString(this, "lastName", "");
        ViewTools.setStringToEditText(this, R.id.sms_login_phone, lastName);
    }

    @Override
    public int getStatusBarColor() {
        return 0x33EEEEEE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sms_login_code:
                phone = ViewTools.getStringFromEdittext(this, R.id.sms_login_phone);
                if (!UsualTools.isPhoneNumber(phone)) {
                    UsualTools.showShortToast(LoginSmsActivity.this, "您输入的手机号码格式不正确");
                    return;
                }
                // Only the text is set; the dialog is not shown for a code request, though success
                // and fail still hide it.
                dialog.setText("获取验证码中...");
                // Passes 7 as the type, where the recovery and device-check screens pass 2.
                LoginConnect.sendCode(LoginSmsActivity.this, phone, 7, this);
                break;
            case R.id.sms_login_btn:
                phone = ViewTools.getStringFromEdittext(this, R.id.sms_login_phone);
                if (!UsualTools.isPhoneNumber(phone)) {
                    UsualTools.showShortToast(LoginSmsActivity.this, "您输入的手机号码格式不正确");
                    return;
                }
                sms_code = ViewTools.getStringFromEdittext(this, R.id.sms_login_code_edit);
                if (TextUtils.isEmpty(sms_code)) {
                    UsualTools.showShortToast(LoginSmsActivity.this, "短信验证码不能为空");
                    return;
                }
                dialog.setText("正在登录，请稍后...");
                dialog.show();
                LoginConnect.smsLogin(LoginSmsActivity.this, phone, sms_code, this);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void success(int type, String result) {
        switch (type) {
            // 发送验证码的结果
            case LoginConnect.MESSAGE_CODE:
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean code = obj.getBoolean("code");
                    if (code) {
                        codeBtn.setBackgroundResource(R.drawable.getcode_disable);
                        codeBtn.setEnabled(false);
                        countdown.setCountDown();
                    }
                    // msg is shown whether or not the send was accepted; a reply missing code or
                    // msg goes to the catch block.
                    UsualTools.showShortToast(LoginSmsActivity.this, obj.getString("msg"));
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
            // 短信登录的结果
            case LoginConnect.SMS_LOGIN:
                try {
                    JSONObject obj = new JSONObject(result);
                    showMsg(obj);
                    boolean code = obj.getBoolean("code");
                    if (code) {
                        JSONObject data = obj.getJSONObject("data");
                        String user_id = data.getString("user_id");
                        PrefUtils.setString(this, "user_id", user_id);
                        PrefUtils.setString(this, "lastName", phone);
                        PrefUtils.setString(this, "avatar", data.getString("avatar"));
                        PrefUtils.setString(this, "nickname",data.getString("nickname"));
                        // Unlike LoginActivity, this screen opens HomeActivity itself, sets no
                        // result and posts only the "login" string, not LoginSuccessEvent.
                        startActivity(new Intent(LoginSmsActivity.this, HomeActivity.class));
                        EventBus.getDefault().post("login");
                        finish();
                    } else {
                        LoginBean bean = MyApplication.getGson().fromJson(result, LoginBean.class);
                        Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
                        if ("device_false".equals(bean.data)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            // Request code 16 is the value LoginActivity.onActivityResult uses for
                            // its login retry after device verification.
                            UsualTools.jumpActivityForResult(LoginSmsActivity.this, MessageCheckActivity.class, bundle, 16);
                        }
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;

        }
        // Hides the dialog for both reply types, including a code request that never showed it.
        dialog.hide();
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.hide();
        UsualTools.showNetErrorToast(this);
    }

}
