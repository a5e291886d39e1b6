/*
 * Second registration step: takes the phone number and SMS code passed from RegisterActivity and
 * has the user pick a password. register validates both password fields and then sends all three
 * values through LoginConnect. A reply with "code" true saves user_id in preferences, posts
 * "LoginActivity_finish" on EventBus and opens HomeActivity with the phone number.
 */
package com.cyneza.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cyneza.user.HomeActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;

import connect.LoginConnect;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;
import pub.PrefUtils;

public class RegisterActivity2 extends LoginBase
        implements MHttpUtils.HttpCallback {

    private EditText passwordEdit1,passwordEdit2;
    private String phone;
    private String phone_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register2);
        initModule();

    }

    public void initModule() {
        passwordEdit1 = (EditText) findViewById(R.id.register_password1);
        passwordEdit2 = (EditText) findViewById(R.id.register_password2);

        // Set once here, because register is the only request this screen makes.
        dialog.setText("注册中...");

        phone = getIntent().getStringExtra("username");
        phone_code = getIntent().getStringExtra("phone_code");
    }

    /**
     * 注册
     */
    public void register(View view) {
        // Null checks come before trim() so a missing extra cannot throw; if either value is
        // missing or blank, the user is sent back to RegisterActivity.
        if (phone == null || phone_code == null || TextUtils.isEmpty(phone.trim()) || TextUtils.isEmpty(phone_code.trim())) {
            //必须重新验证
            startActivity(new Intent(this, RegisterActivity.class));
            UsualTools.showShortToast(this, "验证码失效，需要重新验证");
            finish();
            return;
        }
        // Trimmed first, so "  abc123 " counts as six characters.
        String password1 = passwordEdit1.getText().toString().trim();
        String password2 = passwordEdit2.getText().toString().trim();
        if (TextUtils.isEmpty(password1)) {
            UsualTools.showShortToast(this, "请先输入密码后再试");
        } else if (TextUtils.isEmpty(password2)) {
            UsualTools.showShortToast(this, "请输入确认密码后再试");
        } else if (password1.length() < 6 || password2.length() < 6) {
            UsualTools.showShortToast(this, "密码最少六位数");
        } else if (!password1.equals(password2)) {
            UsualTools.showShortToast(this, "两次输入的密码不一致");
        } else {
            dialog.show();
            LoginConnect.register(this, phone, password1, phone_code,this);
        }
    }

    @Override
    public int getStatusBarColor() {
        return 0x33EEEEEE;
    }


    @Override
    public void success(int requestCode, String result) {
        try {
            JSONObject object = new JSONObject(result);
            // The message is shown before "code" is read, so it appears on both outcomes.
            UsualTools.showShortToast(this,object.getString("msg"));
            boolean code =object.getBoolean("code");
            if(code){
                // A missing data or user_id throws JSONException here, which adds the data-error
                // toast after the server message.
                String user_id = object.getJSONObject("data").getString("user_id");
                // 注册成功,保存用户id
                PrefUtils.setString(this, "user_id", user_id);
                //结束登陆页面
                EventBus.getDefault().post("LoginActivity_finish");
                //进入首页
                Intent i=new Intent(this,HomeActivity.class);
                i.putExtra("phone",phone);
                startActivity(i);
                finish();
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
        // Reached on every path through success, including the exception path.
        dialog.hide();
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.hide();
        UsualTools.showNetErrorToast(this);
    }

}
