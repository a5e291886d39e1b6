/*
 * Shows the pricing rules for one car type taken from the launching intent. onCreate reads
 * carType, then initModule shows a loading dialog and sends the request through PayRuleConnect
 * with this activity as the callback. success and fail both close the dialog first. A good reply
 * fills the fee texts and the car image from one entry of the parsed list, and getFeeDetail opens
 * WebViewActivity flagged for the fee detail page.
 */
package com.cyneza.user.payRule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bean.PayRuleBean;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.cyneza.user.person.WebViewActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.PayRuleConnect;

import pub.MHttpUtils;
import pub.MyApplication;

public class PayRuleActivity extends MyActivity implements MHttpUtils.HttpCallback {

    private int carType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_rule);
        // A missing extra gives 1, so the first entry and the first label are used by default.
        carType = getIntent().getIntExtra("carType", 1);
        initModule();
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("计价规则");
        dialog.setText("获取计价规则中");
        dialog.show();
        PayRuleConnect.getCarType(this, this);
    }

    @Override
    public void success(int requestCode, String result) {
        dialog.dismiss();
        PayRuleBean bean = MyApplication.getGson().fromJson(result, PayRuleBean.class);
        // When code is false the dialog is already closed and no field is filled, so the layout
        // keeps its own default texts.
        if (bean.code) {
            if (carType == 1) {
                ViewTools.setStringToTextView(this, R.id.car_type_text, "快车");
            } else {
                ViewTools.setStringToTextView(this, R.id.car_type_text, "顺风车");
            }
            // carType counts from 1 and data from 0: carType 1 reads data.get(0) and carType 2
            // reads data.get(1).
            ViewTools.setStringToTextView(this, R.id.start_fee_text, bean.data.get(carType - 1).starting_fee);
            ViewTools.setStringToTextView(this, R.id.fee_distance_text, bean.data.get(carType - 1).price_distance);
            ViewTools.setStringToTextView(this, R.id.fee_time_text, bean.data.get(carType - 1).price_time);
            fb.display(findViewById(R.id.car_img), bean.data.get(carType - 1).img);
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable throwable, String errorResponse) {
        dialog.dismiss();
        UsualTools.showNetErrorToast(this);
    }

    public void getFeeDetail(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The only extra sent, so WebViewActivity tells this launch apart from the plain one made
        // by the about page.
        intent.putExtra("getFeeDetail", true);
        startActivity(intent);
    }
}
