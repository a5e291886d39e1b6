/*
 * Shows the legal terms. onCreate sends SystemConnect.getLaw and shows a loading dialog, and
 * success writes the reply's "data" string into the text view. Both success and fail dismiss the
 * dialog.
 */
package com.cyneza.user.person;

import android.os.Bundle;
import android.widget.TextView;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;

import connect.SystemConnect;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;

public class LawActivity extends MyActivity implements MHttpUtils.HttpCallback{

    private TextView law;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_law);
        law= (TextView) findViewById(R.id.law);
        SystemConnect.getLaw(this,this);
        initModule();
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("法律条款");
        dialog.setText("法律条款加载中...");
        dialog.show();
    }

    @Override
    public void success(int requestCode, String result) {
        dialog.dismiss();
        try {
            JSONObject object=new JSONObject(result);
            boolean code=object.getBoolean("code");
            // A false code leaves the text view empty and shows no message.
            if(code){
                law.setText(object.getString("data"));
            }
        } catch (JSONException e) {
            // A reply that is not JSON, or lacks "code" or "data", lands here. The dialog was
            // already dismissed above.
            UsualTools.showDataErrorToast(this);
        }

    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.dismiss();
        UsualTools.showNetErrorToast(this);
    }
}
