/*
 * Collects a complaint about the driver whose id arrives in the intent bundle. Three rows each
 * toggle a preset reason in list and flip the row's checkbox image. The post button joins the
 * chosen reasons with the typed text and sends them through OrderConnect.complain. A reply whose
 * code is true closes the screen.
 */
package com.cyneza.user.evaluate;

import android.os.Bundle;
import android.view.View;

import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.OrderConnect;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;

/**
 * 投诉界面
 *
 */
public class ComplainActivity extends MyActivity implements MHttpUtils.HttpCallback {

    /**
     * Selected reason texts in tap order; onSelect toggles, so none repeats.
     */
    private ArrayList<String> list = new ArrayList<String>();
    private String driver_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        driver_id = UsualTools.getIntentBundle(this).getString("driver_id");
        initModule();
    }

    public void initModule(){
        setBackBtn();
        setMyTitle("投诉");
        setRListener(R.id.miss_layout);
        setRListener(R.id.service_layout);
        setRListener(R.id.road_layout);
        ViewTools.setButtonListener(this, R.id.post_btn, this);
    }

    private void setRListener(int id){
        ViewTools.setRelativeLayoutListener(this, id, this);
    }
    
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.miss_layout:
                onSelect(R.string.complain1, R.id.miss_cb);
                break;
            case R.id.service_layout:
                onSelect(R.string.complain2, R.id.service_cb);
                break;
            case R.id.road_layout:
                onSelect(R.string.complain3, R.id.road_cb);
                break;
            case R.id.post_btn:
                // ArrayList.toString gives "[a, b]" and the bracket removal leaves "a, b"; an
                // empty list yields "".
                String reasons = list.toString().replace("[", "").replace("]", "");
                String content = ViewTools.getStringFromEdittext(this, R.id.mark_edit);
                // The full-width comma goes in only when both parts are non-empty. For example,
                // reasons a and b with text "late" give "a, b，late".
                if(!content.equals("") && !reasons.equals("")){
                    reasons = reasons + "，";
                }
                String complaint = reasons + content;
                if(complaint.equals("")){
                    UsualTools.showShortToast(this,"投诉内容不能为空！");
                    // Returning here skips super.onClick for this tap.
                    return;
                }
                OrderConnect.complain(this, driver_id, complaint, this);
                break;
            default:
                break;
        }
        super.onClick(v);
    }
    
    private void onSelect(int strId, int imgId){
        String reason = getResources().getString(strId);
        // A second tap on the same row removes the reason and restores the unchecked image.
        if(list.contains(reason)){
            list.remove(reason);
            ViewTools.setImageViewBackround(this, imgId, R.drawable.select);
        }else{
            list.add(reason);
            ViewTools.setImageViewBackround(this, imgId, R.drawable.select_true);
        }
    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case OrderConnect.COMPLAIN:
                JSONObject object;
                try {
                     object = new JSONObject(result);
                    // The server message is shown before code is checked. A reply without a
                    // boolean "code" throws and ends in the data error toast.
                    showMsg(object);
                    boolean code = object.getBoolean("code");
                    if (code) {
                        finish();
                    }                    
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode,Throwable throwable, String errorResponse) {
        UsualTools.showNetErrorToast(this);
    }

}
