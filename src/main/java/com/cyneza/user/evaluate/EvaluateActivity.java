/*
 * Lets the user rate the driver of the order whose id arrives in the intent bundle. onCreate
 * builds a row of tappable stars with a default of 5 and requests the order detail. The detail
 * reply fills the driver's info, shows the average rating as read-only stars, stores driver_id and
 * tel, and only then attaches the post, phone and evaluation-text listeners and the complaint
 * title button. The evaluation text comes from EvaluateContentActivity under request code 15.
 * Posting sends the star count and text, and a successful reply opens HomeActivity.
 */
package com.cyneza.user.evaluate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyneza.user.HomeActivity;
import com.cyneza.user.MyActivity;
import com.cyneza.user.R;
import com.style.Mdialog;
import com.tools.MJsonUtil;
import com.tools.PictureUtil;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.OrderConnect;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pub.MHttpUtils;
import pub.StarManager;

/**
 * 评价司机界面
 *
 */
public class EvaluateActivity extends MyActivity implements StarManager.AddSuccessListener,MHttpUtils.HttpCallback {
    private ArrayList<ImageView> starList = new ArrayList<>();
    private StarManager manager;
    /**
     * Star count that is sent; it stays 5 until a star is tapped and then equals the tapped star's
     * 1-based position.
     */
    private int evaluateNum = 5;
    private String mEvaluate;
    private String order_id, driver_id, tel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        order_id = UsualTools.getIntentBundle(this).getString("order_id");
        initModule();
    }

    public void initModule() {
        setBackBtn();
        setMyTitle("评价司机");
        manager = new StarManager();
        // Passing this as the AddSuccessListener lets addSuccess below attach the tap handlers to
        // the stars in starList.
        manager.addStar(this, (LinearLayout) findViewById(R.id.star_select_layout), evaluateNum, starList, this, true);
        OrderConnect.getOrderDetail(this, order_id, this);
    }

    /**
     * Empties every selectable star so a new, lower rating does not leave earlier stars filled.
     */
    private void resetStar() {
        Bitmap star = PictureUtil.readBitMap(this, R.drawable.star_empty);
        int size = starList.size();
        for (int i = 0; i < size; i++) {
            ImageView imageView = starList.get(i);
            imageView.setImageBitmap(star);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_btn:
                // Null until an evaluation text comes back, and then it is sent as an empty
                // string.
                if (mEvaluate == null) {
                    mEvaluate = "";
                }
                showPrintMsg("evaluateNum=" + evaluateNum);
                showPrintMsg("mEvaluate=" + mEvaluate);
                dialog.setText("评价信息提交中...");
                dialog.show();
                OrderConnect.evaluateOrder(this, order_id, driver_id, evaluateNum, mEvaluate, this);
                break;
            case R.id.phone_img:
                Mdialog.showPhoneDialog(this, tel);
                break;
            case R.id.evaluate_text:
                // Request code 15 is the one onActivityResult handles.
                UsualTools.jumpActivityForResult(this, EvaluateContentActivity.class, 15);
                break;
            case R.id.title_right_btn:
                Bundle bundle = new Bundle();
                bundle.putString("driver_id", driver_id);
                // This title button is set up only in the ORDER_DETAIL success branch, so
                // driver_id has been read by the time it can be tapped.
                UsualTools.jumpActivity(this, ComplainActivity.class, bundle);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void addSuccess() {
        final Bitmap star_true = PictureUtil.readBitMap(this, R.drawable.star_full);
        int size = starList.size();
        for (int i = 0; i < size; i++) {
            // 1-based star count captured for this star. For example, tapping the third star (i =
            // 2) clears all stars, fills indices 0 to 2 and sets evaluateNum to 3.
            final int j = i + 1;
            ImageView imageView = starList.get(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetStar();
                    for (int i = 0; i < j; i++) {
                        ImageView imageView = starList.get(i);
                        imageView.setImageBitmap(star_true);
                    }
                    evaluateNum = j;
                }
            });
        }
    }

    @Override
    public void success(int requestCode, String result) {
        switch (requestCode) {
            case OrderConnect.ORDER_DETAIL:
                showPrintMsg(result);
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("code")) {
                        JSONObject data = object.getJSONObject("data");
                        driver_id = data.getString("driver_id");
                        String avatar = data.getString("avatar");
                        String realname = data.getString("realname");
                        String number = data.getString("number");
                        // The average is rounded to whole stars: 3.6 and 3.5 give 4, and 3.4 gives
                        // 3.
                        int avg_star = (int) Math.round(MJsonUtil.getDouble(data, "level_star"));
                        double fee = data.getDouble("order_amount");
                        Bitmap defaultDriverBitmap = PictureUtil.readBitMap(this, R.drawable.driver);
                        fb.display(findViewById(R.id.head_img), avatar, defaultDriverBitmap, defaultDriverBitmap);
                        ViewTools.setStringToTextView(this, R.id.driver_name_text, realname);
                        ViewTools.setStringToTextView(this, R.id.describe_text, number);
                        ViewTools.setStringToTextView(this, R.id.fee_text, fee + "");
                        // Display-only stars: a throwaway list, no listener and the false flag
                        // keep this row apart from starList.
                        manager.addStar(this, (LinearLayout) findViewById(R.id.star_layout), avg_star, new ArrayList<ImageView>(), null, false);
                        ViewTools.setButtonListener(this, R.id.post_btn, this);
                        setRightButton("投诉");
                        ViewTools.setTextViewListener(this, R.id.evaluate_text, this);
                        tel = MJsonUtil.getString(data, "tel");
                        ViewTools.setImageViewListener(this, R.id.phone_img, this);
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }
                break;
            case OrderConnect.EVALUATE_ORDER:
                try {
                    JSONObject object = new JSONObject(result);
                    showMsg(object);
                    if (object.getBoolean("code")) {
                        startActivity(new Intent(this, HomeActivity.class));
                    }
                } catch (JSONException e) {
                    UsualTools.showDataErrorToast(this);
                }

                break;
            default:
                break;
        }
        // Runs after every reply, including the detail request, which showed no dialog itself.
        dialog.hide();

    }

    @Override
    public void fail(int requestCode, int statusCode,
                     Throwable throwable, String errorResponse) {
        dialog.hide();
        UsualTools.showNetErrorToast(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result leaves mEvaluate and the text view unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 15:
                    mEvaluate = data.getStringExtra("mEvaluate");
                    String old = ViewTools.getStringFromTextView(this, R.id.evaluate_text);
                    // The placeholder is replaced on the first result. Later results are appended
                    // after two spaces, and mEvaluate keeps the joined text, so all of it is sent.
                    if (old.equals("点击输入评价信息")) {
                        ViewTools.setStringToTextView(this, R.id.evaluate_text, mEvaluate);
                    } else {
                        mEvaluate = old + "  " + mEvaluate;
                        ViewTools.setStringToTextView(this, R.id.evaluate_text, mEvaluate);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
