/*
 * Feedback form. The post button reads the text field and refuses an empty entry, otherwise it
 * sends the text with SystemConnect. The reply's message is always shown, and the screen closes
 * only when the reply's boolean "code" is true.
 */
package com.cyneza.user.person;

import android.os.Bundle;
import android.view.View;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.SystemConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;

//意见反馈
public class SuggestActivity extends MyActivity implements MHttpUtils.HttpCallback{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        setBackBtn();
        setMyTitle("帮助与反馈");
        ViewTools.setButtonListener(this, R.id.post_btn, this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.post_btn://发送意见
                String content = ViewTools.getStringFromEdittext(this, R.id.content_edit);
                // Only an exactly empty string is rejected; whitespace-only text is still sent.
                if(content.equals("")){
                    UsualTools.showShortToast(this, "请输入您宝贵的意见和建议");
                    // Returning here also skips super.onClick for this click.
                    return;
                }
                SystemConnect.sendSuggest(this, content, this);
                // 发送后继续执行默认处理
            default:super.onClick(v);
        }
    }

    @Override
    public void success(int requestCode, String result) {
        switch(requestCode){
            case SystemConnect.SUGGEST:
                try {
                    JSONObject object = new JSONObject(result);
                    // The message is shown before "code" is checked, so the user sees it on both
                    // success and failure.
                    showMsg(object);
                    boolean succeeded = object.getBoolean("code");
                    if(succeeded){
                        finish();
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not JSON or has no boolean "code".
                    UsualTools.showDataErrorToast(this);
                }
                break;
        }
    }
    @Override
    public void fail(int requestCode, int errorNo, Throwable throwable,String errorResponse) {
        UsualTools.showNetErrorToast(this);
    }
}
