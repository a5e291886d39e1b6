/*
 * First step of phone-number registration: the user types a number, asks for an SMS code, enters
 * it and ticks the agreement box before the code is checked. onClick validates the input and
 * starts requests through LoginConnect, with this activity as the callback. success then branches
 * on the request code: a sent code starts the resend countdown, and a confirmed code opens
 * RegisterActivity2 carrying the number and code. Every request shows the shared dialog, and
 * success or fail hides it.
 */
package com.cyneza.user.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bean.BaseBean;

import com.cyneza.user.R;
import com.cyneza.user.person.LawActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.LoginConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.Countdown;
import pub.MHttpUtils;
import pub.MyApplication;

/**
 * Implements the HTTP callback so LoginConnect can report back through success and fail, tagged
 * with the request code.
 */
public class RegisterActivity extends LoginBase
        implements MHttpUtils.HttpCallback {

    private EditText phoneEdit;
    private CheckBox checkBox;
    private ImageView checkImg;
    private TextView codeBtn;

    private Countdown countdown;
    /**
     * Set only when a code is requested; the next-step branch reads the input field again instead
     * of using this value.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initModule();
        setSpecialListener();
    }

    public void initModule() {
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        checkBox = (CheckBox) findViewById(R.id.check_box);
        checkImg =(ImageView) findViewById(R.id.check_img);
        codeBtn = (TextView) findViewById(R.id.code_btn);

        findViewById(R.id.code_btn).setOnClickListener(this);
        ViewTools.setTextViewListener(this,R.id.law_text,this);
        findViewById(R.id.register_next).setOnClickListener(this);

        //输入手机号自动获取焦点
        phoneEdit.requestFocus();
        //显示手机号
        phoneEdit.setText(getIntent().getStringExtra("number"));

        // Created once here and started only after the server confirms a code was sent, so failed
        // sends leave the button usable.
        countdown = new Countdown(60,codeBtn);
    }

    public void setSpecialListener() {
        //选中事件
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only swaps the picture; onClick reads checkBox.isChecked() itself when deciding
                // whether registration may continue.
                if (isChecked) {
                    //选中
                    checkImg.setBackgroundResource(R.drawable.check_on);
                } else {
                    //不选中
                    checkImg.setBackgroundResource(R.drawable.check_off);
                }

            }
        });
    }

    @Override
    public int getStatusBarColor() {
        // ARGB value: alpha 0x33 (51 of 255, about 20%) over light grey EEEEEE.
        return 0x33EEEEEE;
    }

    @Override
    public void onClick(View v) {
        // Validation failures return early and skip super.onClick; every other path, including
        // unknown ids, reaches it at the end.
        switch (v.getId()) {
            //发送短信验证码
            case R.id.code_btn:
                phone = getInputText(R.id.phone_edit);
                if (numberCheck(phone)) {
                    dialog.setText("获取验证码中...");
                    dialog.show();
                    // Uses the same literal 1 as the checkCode call below.
                    LoginConnect.sendCode(this, phone, 1, this);
                }
                break;
            //验证短信验证码
            case R.id.register_next:
                String number = getInputText(R.id.phone_edit);
                String phone_code = getInputText(R.id.register_code_edit);
                // Checks run in order: phone format, then empty code, then agreement, each
                // stopping with its own toast.
                if (numberCheck(number)) {
                    if (phone_code.equals("")) {
                        UsualTools.showShortToast(this ,"验证码不能为空");
                        return;
                    }
                    if (!checkBox.isChecked()){
                        UsualTools.showShortToast(this,"请同意《车钦差用户协议》");
                        return;
                    }
                    dialog.setText("验证短信验证码中...");
                    dialog.show();
                    // The dialog stays up until success or fail hides it.
                    LoginConnect.checkCode(this, number, phone_code,1,this);
                }
                break;
        }
        super.onClick(v);
    }

    /**
     * 查看注册条款
     */
    public void startLaw(View v) {
        UsualTools.jumpActivity(this, LawActivity.class);
    }

    /**
     * 已有账号
     */
    public void havedID(View v) {
        UsualTools.jumpActivity(this, LoginActivity.class);
    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case LoginConnect.MESSAGE_CODE://发送短信验证码
                // If the reply is not JSON or lacks "code" or "msg", JSONException leads to the
                // data-error toast instead.
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a true "code" disables the button and starts the countdown; "msg" is
                    // shown on both outcomes.
                    if (object.getBoolean("code")){
                        codeBtn.setBackgroundResource(R.drawable.getcode_disable);
                        codeBtn.setEnabled(false);
                        countdown.setCountDown();
                    }
                    UsualTools.showShortToast(this, object.getString("msg"));
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
            case LoginConnect.CHECK_CODE://验证短信验证码
                // Parsed with Gson into BaseBean rather than JSONObject, so this branch has no
                // JSONException handling.
                BaseBean bean = MyApplication.getGson().fromJson(result,BaseBean.class);
                if (bean.code){
                    Intent i = new Intent(this, RegisterActivity2.class);
                    // The extra keys "username" and "phone_code" are the ones RegisterActivity2
                    // reads in its initModule.
                    i.putExtra("username", getInputText(R.id.phone_edit));
                    i.putExtra("phone_code", getInputText(R.id.register_code_edit));
                    startActivity(i);
                    finish();
                }
                // Shown for both outcomes, so a rejected code gets the server's message while the
                // user stays on this screen.
                UsualTools.showShortToast(this, bean.msg);
                break;
        }
        // Runs after every request code, including ones neither case matches.
        dialog.hide();
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.hide();
        UsualTools.showNetErrorToast(this);
    }

    /**
     * 输入框不能为空、简单验证正确性
     */
    private boolean numberCheck(String number) {
        // Returns true only for a non-empty number that passes UsualTools.isPhoneNumber; "" gives
        // the enter-number toast, and a badly formatted number gives the format toast.
        boolean valid = false;
        if (number.equals("")) {
            UsualTools.showShortToast(this, "请先输入手机号码再试");
        } else if (!UsualTools.isPhoneNumber(number)) {
            UsualTools.showShortToast(this, "您输入的手机号码格式不正确");
        } else {
            valid = true;
        }
        return valid;
    }
}
