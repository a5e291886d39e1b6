/*
 * Settings screen that sends each row tap to another screen, to an update check, or to logout.
 * Logout shows the inherited progress dialog and calls the server. On success it clears stored
 * login info, resets two app-wide flags, opens LoginActivity, posts "disconnect" on EventBus and
 * finishes. On failure it hides the dialog and shows a network error toast.
 */
package com.cyneza.user.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.cyneza.user.login.LoginActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.LoginConnect;

import org.greenrobot.eventbus.EventBus;

import pub.MHttpUtils;
import pub.MyApplication;
import pub.UpdateManager2;
import pub.Utils;

//设置
public class SettingActivity extends MyActivity implements MHttpUtils.HttpCallback{
    private boolean hasNew;	//是否有新版本
    private String url,content;	//新版本的内容和连接地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initData();
    }

    public void initData() {
        setBackBtn();
        setMyTitle("设置");
        setRListener(R.id.login_out_layout);
        setRListener(R.id.address_layout);
        setRListener(R.id.help_layout);
        setRListener(R.id.about_layout);
        setRListener(R.id.law_layout);
        setRListener(R.id.guide_layout);
        setRListener(R.id.recrute_layout);
        setRListener(R.id.update_layout);
    }

    private void setRListener(int id){
        ViewTools.setRelativeLayoutListener(this, id, this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Rows open screens either through UsualTools.jumpActivity or a direct startActivity;
            // both paths end in a new screen.
            case R.id.address_layout://常用路线
                UsualTools.jumpActivity(this, CommonAddressActivity.class);
                break;
            case R.id.guide_layout://操作流程
                Intent guideIntent = new Intent(this,LeadActivity.class);
                startActivity(guideIntent);
                break;
            case R.id.help_layout://帮助与反馈
                UsualTools.jumpActivity(this, SuggestActivity.class);
                break;
            case R.id.recrute_layout://招聘
                Intent hireIntent = new Intent(this,HireAct.class);
                startActivity(hireIntent);
                break;
            case R.id.law_layout:
                UsualTools.jumpActivity(this, LawActivity.class);
                break;
            case R.id.update_layout:
                // Each tap creates a fresh UpdateManager2 and starts its check.
                new UpdateManager2(this).isUpdate(false);
                break;
            case R.id.about_layout://关于我们
                UsualTools.jumpActivity(this, AboutActivity.class);
                break;
            case R.id.login_out_layout:		//退出登陆
                // The dialog stays visible until success() or fail() hides it.
                dialog.setText("正在退出登录...");
                dialog.show();
                LoginConnect.loginOut(this, this);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void success(int requestCode, String result) {
        switch(requestCode){
            case LoginConnect.LOGIN_OUT://退出登录
                //清空自己的登录信息
                Utils.clearMyImf(this);
                // These static flags on MyApplication are shared app-wide, so other screens see
                // the logged-out state after this point.
                MyApplication.isLogout = true;
                MyApplication.registedPush = false;
                // Only a caller that started this screen for a result sees RESULT_OK.
                setResult(RESULT_OK);
                startActivity(new Intent(this, LoginActivity.class));
                // Any EventBus subscriber for String events receives "disconnect".
                EventBus.getDefault().post("disconnect");
                finish();
                break;
        }
        // Runs for every requestCode, including after finish() in the logout case.
        dialog.hide();
    }

    @Override
    public void fail(int requestCode, int errorNo, Throwable throwable,
                     String errorResponse) {
        dialog.hide();
        UsualTools.showNetErrorToast(this);
    }
}
