/*
 * Password login screen, which is also the way into registration, password recovery and SMS login.
 * A login request is sent after the phone and password pass local checks, or automatically when
 * registration returns RESULT_OK with new credentials. A successful reply stores user_id, avatar,
 * nickname and the phone as lastName in preferences. It then posts the "login" string and a
 * LoginSuccessEvent on EventBus and finishes with RESULT_OK. A failed reply whose data is
 * "device_false" opens MessageCheckActivity with the phone.
 */
package com.cyneza.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import bean.LoginBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.LoginConnect;

import event.LoginSuccessEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;
import pub.MyApplication;
import pub.PrefUtils;

public class LoginActivity extends MyActivity implements MHttpUtils.HttpCallback {

    /**
     * Hold the credentials of the last login attempt; the request-code 16 branch sends these same
     * values again.
     */
    private String phone = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Registered here and unregistered in onDestroy, so the String subscriber below can close
        // this screen while it exists.
        EventBus.getDefault().register(this);
        initModule();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finish(String type) {
        if (type.equals("LoginActivity_finish")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void initModule() {
        setBListener(R.id.register_btn);
        setBListener(R.id.login_btn);
        ViewTools.setImageViewListener(LoginActivity.this, R.id.iv_forget_password, this);

        // Reset every time this screen is built; the flag is shared through the MyApplication
        // class.
        MyApplication.registedPush = false;


        // The phone saved as lastName by the last successful login fills the field; with none
        // saved, the field stays empty.
        String lastName = PrefUtils.getString(this, "lastName", "");
        ViewTools.setStringToEditText(this, R.id.phone_edit, lastName);
    }

    /**
     * Same helper as LoginBase.setBListener, needed here because this class extends MyActivity
     * directly.
     */
    public Button setBListener(int id) {
        return ViewTools.setButtonListener(this, id, this);
    }

    @Override
    public int getStatusBarColor() {
        return 0x33EEEEEE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                Intent intent = new Intent(this, RegisterActivity.class);
                // 把输入框中的手机号带到注册界面
                intent.putExtra("number",ViewTools.getStringFromEdittext(this, R.id.phone_edit));
                // onActivityResult handles request code 4 by logging in with the phone and
                // password that registration returns.
                startActivityForResult(intent, 4);
                break;
            case R.id.iv_forget_password:
                Intent forgetIntent = new Intent(this, ForgetPasswordActivity1.class);
                // 把输入框中的手机号带到忘记密码界面
                forgetIntent.putExtra("number",ViewTools.getStringFromEdittext(this, R.id.phone_edit));
                // onActivityResult has no branch for request code 5, so a finished recovery simply
                // returns to this screen.
                startActivityForResult(forgetIntent, 5);
                break;
            case R.id.login_btn:
                phone = ViewTools.getStringFromEdittext(this, R.id.phone_edit);
                if (!UsualTools.isPhoneNumber(phone)) {
                    UsualTools.showShortToast(LoginActivity.this, "您输入的手机号码格式不正确");
                    return;
                }
                password = ViewTools.getStringFromEdittext(this, R.id.password_edit);
                if (password.equals("")) {
                    UsualTools.showShortToast(LoginActivity.this, "密码不能为空");
                    return;
                }
                // The dialog is hidden again in both success and fail, whichever callback arrives.
                dialog.setText("正在登录，请稍后...");
                dialog.show();
                LoginConnect.login(LoginActivity.this, phone, password, this);
                break;

        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 注册成功后自动登录
                case 4:
                    // Kept in the fields, so "lastName" and the device check get this phone.
                    phone = data.getStringExtra("phone");
                    password = data.getStringExtra("password");
                    dialog.setText("正在登录，请稍后...");
                    dialog.show();
                    LoginConnect.login(LoginActivity.this, phone, password, this);
                    break;
                // 设备验证通过后用上次的账号重新登录
                case 16:
                    dialog.setText("正在重新登录，请稍后...");
                    dialog.show();
                    // Resends the phone and password stored by the previous attempt, with no new
                    // input read.
                    LoginConnect.login(LoginActivity.this, this.phone, this.password, this);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void success(int type, String result) {
        showPrintMsg("result=" + result);
        try {
            JSONObject obj = new JSONObject(result);
            showMsg(obj);
            boolean code = obj.getBoolean("code");
            if (code) {
                JSONObject data = obj.getJSONObject("data");
                String user_id = data.getString("user_id");
                PrefUtils.setString(this, "user_id", user_id);
                // Saves the phone of this attempt, which initModule puts back in the field the
                // next time this screen opens.
                PrefUtils.setString(this, "lastName", phone);
                PrefUtils.setString(this, "avatar", data.getString("avatar"));
                PrefUtils.setString(this, "nickname",data.getString("nickname"));
                setResult(RESULT_OK);
                // Two posts go out: the plain "login" string for String subscribers and a
                // LoginSuccessEvent for typed ones. The string also reaches this class's own
                // String subscriber, which ignores it.
                EventBus.getDefault().post("login");
                EventBus.getDefault().post(new LoginSuccessEvent());
                finish();
            } else {
                // The failure body is parsed again with Gson to read msg and data; only data equal
                // to "device_false" leads on to SMS verification for the same phone.
                LoginBean bean = MyApplication.getGson().fromJson(result, LoginBean.class);
                Toast.makeText(this, bean.msg, Toast.LENGTH_SHORT).show();
                if ("device_false".equals(bean.data)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phone);
                    UsualTools.jumpActivity(LoginActivity.this, MessageCheckActivity.class, bundle);
                }
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
        // Runs after either branch and after a JSONException, so the dialog is hidden once a
        // parsed reply is handled.
        dialog.hide();
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.hide();
        UsualTools.showNetErrorToast(this);
    }

    /**
     * Public and taking a View, so it can be bound as a click handler. It opens LoginSmsActivity
     * and closes this screen.
     */
    public void sms_login(View view) {
        UsualTools.jumpActivity(LoginActivity.this, LoginSmsActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling finishes the activity, the whole app process is killed.
        android.os.Process.killProcess(android.os.Process.myPid());

    }
}
