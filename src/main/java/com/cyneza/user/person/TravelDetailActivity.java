/*
 * Trip detail screen for one order. onCreate reads order_id from the intent bundle and requests
 * the order detail. success() fills the status, driver, times, places, car icon, fees, stars and
 * comment. statusJudge then sets the status label, and for statuses 5 and 9 opens PayActivity, for
 * 6 EvaluateActivity, right after loading. The same jumps are repeated when the hint text is
 * tapped. The fields status, fee, tel and driver_id are shared between success() and the click
 * handlers, so they hold defaults until the first response. An evaluation that returns RESULT_OK
 * triggers a reload and passes RESULT_OK back to this screen's caller.
 */
package com.cyneza.user.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyneza.user.MyActivity;
import com.cyneza.user.PayActivity;
import com.cyneza.user.R;
import com.cyneza.user.evaluate.ComplainActivity;
import com.cyneza.user.evaluate.EvaluateActivity;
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
import pub.Utils;

public class TravelDetailActivity extends MyActivity implements MHttpUtils.HttpCallback{
    /**
     * order_id comes from the intent. driver_id and tel are set in success() and used by the
     * complaint and phone actions.
     */
    private String order_id, driver_id, tel;
    /**
     * Status 5 and 9 lead to payment, 6 to evaluation, and 7 shows as evaluated. For 6 and 7 no
     * phone listener is attached.
     */
    private int status; //订单状态
    private double fee;

    private ImageView iv_car_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);
        order_id = UsualTools.getIntentBundle(this).getString("order_id");
        iv_car_type = (ImageView) findViewById(R.id.iv_car_type);
        setBackBtn();
        setMyTitle("行程详情");
        OrderConnect.getOrderDetail(this, order_id, this);
    }

    @Override
    public void onClick(View v) {
        // The phone case only fires for orders whose status allowed its listener in success().
        switch(v.getId()){
            case R.id.phone_img://按钮打电话
                Mdialog.showPhoneDialog(this, tel);
                break;
            case R.id.title_right_btn:		//点击投诉按钮
                jumpToComplainActivity();
                break;
            case R.id.hint_text:		//提示文字
                // Status values other than 5, 6 and 9 do nothing on tap. No break is needed after
                // this inner switch because hint_text is the last case.
                switch(status){
                    case 5:			//跳转到结算页
                        jumpToPayActivity();
                        break;
                    case 9:
                        jumpToPayActivity();
                        break;
                    case 6:			//跳转到评价页
                        jumpToEvaluateActivity();
                        break;
                }
        }
        super.onClick(v);
    }

    //跳转到评论页
    private void jumpToEvaluateActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        // Request code 9 is the one onActivityResult handles.
        UsualTools.jumpActivityForResult(this, EvaluateActivity.class, bundle, 9);
    }

    //跳转到投诉页面
    private void jumpToComplainActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("driver_id", driver_id);
        // driver_id is null if the detail response has not been parsed yet.
        UsualTools.jumpActivity(this, ComplainActivity.class, bundle);
    }

    //跳转到付款页
    private void jumpToPayActivity(){
        Bundle bundle = new Bundle();
        bundle.putDouble("fee", fee);
        bundle.putString("order_id", order_id);
        bundle.putInt("status", status);
        // onActivityResult has no case for request code 8, so returning from payment does not
        // reload the detail here.
        UsualTools.jumpActivityForResult(this, PayActivity.class, bundle, 8);
    }

    @Override
    public void success(int requestCode, String result) {
        showPrintMsg(result);
        try {
            JSONObject object = new JSONObject(result);
            // When "code" is false nothing is rendered and no message is shown.
            boolean succeeded = object.getBoolean("code");
            if(succeeded){
                JSONObject data = object.getJSONObject("data");
                // These getInt/getString calls throw when a key is missing. The catch then shows
                // the data error toast, and none of the later fields are set.
                status = data.getInt("status");
                driver_id = data.getString("driver_id");
                String order_time = data.getString("order_time");
                String departure = data.getString("departure");
                String destination = data.getString("destination");

                int car_type_id = data.getInt("car_type_id");
                // 0 hides the car icon and 1 and 2 pick an image. Any other value leaves the icon
                // as the layout defines it.
                if(car_type_id == 0){
                    iv_car_type.setVisibility(View.GONE);
                }else if(car_type_id == 1){
                    iv_car_type.setImageResource(R.drawable.kuaiche);
                }else if(car_type_id == 2){
                    iv_car_type.setImageResource(R.drawable.sfc);
                }

                //司机头像
                String avatar = MJsonUtil.getString(data,"avatar");
                //司机姓名
                String realname = MJsonUtil.getString(data,"realname");
                //司机车牌号
                String number = MJsonUtil.getString(data,"number");
                String content = MJsonUtil.getString(data,"content");
                double level_star = MJsonUtil.getDouble(data,"level_star");
                int star = MJsonUtil.getInt(data,"star");
                tel = MJsonUtil.getString(data,"tel");

                // isNull is true for both an absent key and JSON null. In those cases fee keeps
                // its previous value (0.0 at first), and the text is shown as a double, e.g. 30
                // becomes "30.0".
                if(!data.isNull("order_amount")){
                    fee = data.getDouble("order_amount");
                    ViewTools.setStringToTextView(this, R.id.fee_text, fee+"");
                }
                //里程数 Distance 里程费 Mileage_fee 时长费 Timer_fee

                if(!data.isNull("distance")){
                    String distance = data.getString("distance");
                    ViewTools.setStringToTextView(this, R.id.tv_distance, "里程数: "+distance+"公里");
                }
                if(!data.isNull("mileage_fee")){
                    String mileage_fee = data.getString("mileage_fee");
                    ViewTools.setStringToTextView(this, R.id.tv_mileage_fee, "里程费: "+mileage_fee+"元");
                }
                if(!data.isNull("timer_fee")){
                    String timer_fee = data.getString("timer_fee");
                    ViewTools.setStringToTextView(this, R.id.tv_timer_fee, "时长费: "+timer_fee+"元");
                }


                // Rounds half up before drawing stars, e.g. 4.5 gives 5 and 4.4 gives 4.
                int avgStar = (int) Math.round(level_star);

                // order_time is received as a timestamp and rewritten in the given date pattern
                // before display.
                order_time = UsualTools.TimestampToDate(order_time, "yyyy年MM月dd日  HH:mm");
                ViewTools.setStringToTextView(this, R.id.time_text, order_time);
                ViewTools.setStringToTextView(this, R.id.start_text, departure);
                ViewTools.setStringToTextView(this, R.id.end_text, destination);
                Bitmap bmp =PictureUtil.readBitMap(this, R.drawable.driver);
                fb.display(findViewById(R.id.head_img), avatar, bmp, bmp);
                ViewTools.setStringToTextView(this, R.id.driver_name_text, realname);
                ViewTools.setStringToTextView(this, R.id.describe_text, number);

                StarManager starManager = new StarManager();
                // The first row draws the driver's rounded average; the second draws the star
                // value of this order.
                starManager.addStar(this,(LinearLayout) findViewById(R.id.star_layout), avgStar, new ArrayList<ImageView>(), null , false);
                starManager.addStar(this,(LinearLayout) findViewById(R.id.star_select_layout), star, new ArrayList<ImageView>(), null , true);

                // An empty comment shows the "暂无评语" placeholder instead.
                if(!content.equals("")){
                    ViewTools.setStringToTextView(this, R.id.evaluate_text, content);
                }else{
                    ViewTools.setStringToTextView(this, R.id.evaluate_text, "暂无评语");
                }

                setRightButton("投诉");
                TextView tv_status = (TextView)findViewById(R.id.status_text);
                // May leave this screen at once: statuses 5 and 9 open payment and 6 opens
                // evaluation as soon as the details load.
                statusJudge(status,tv_status);

                if(status!=6&&status!=7){//状态6和7以外的订单可打电话
                    ViewTools.setImageViewListener(this, R.id.phone_img, this);
                }
            }
        } catch (JSONException e) {
            UsualTools.showDataErrorToast(this);
        }
    }

    @Override
    public void fail(int requestCode, int errorNo, Throwable throwable,
                     String errorResponse) {
        UsualTools.showNetErrorToast(this);
    }

    //显示状态文字
    private void showHintText(int status,TextView tv_status,int id) {
        String text = Utils.getStatusText(status);
        tv_status.setText(text);
        tv_status.setTextColor(getResources().getColor(id));
        ViewTools.setVisible(this, R.id.hint_text);
        ViewTools.setStringToTextView(this, R.id.hint_text, "行程"+text);
        ViewTools.setTextViewListener(this, R.id.hint_text, this);
    }

    private void statusJudge(int status,TextView tv_status){
        // Status 0 also hides the driver section. Status 7 skips the hint text and shows the
        // driver info section. Values outside 0–9 leave the label unchanged.
        switch(status){
            case 0:
                showHintText(status, tv_status, R.color.theme_grey_text);
                ViewTools.setGone(this, R.id.driver_layout);
                break;
            case 1:
                showHintText(status, tv_status, R.color.theme_grey_text);
                break;
            case 2:
                showHintText(status, tv_status, R.color.theme_grey_text);
                break;
            case 3:
                showHintText(status, tv_status, R.color.theme_grey_text);
                break;
            case 4:
                showHintText(status, tv_status, R.color.theme_grey_text);
                break;
            case 5:
                showHintText(status, tv_status, R.color.theme_grey_text);
                jumpToPayActivity();
                break;
            case 6:
                showHintText(status, tv_status, R.color.theme_orange);
                jumpToEvaluateActivity();
                break;
            case 7:
                tv_status.setText("已评价");
                tv_status.setTextColor(getResources().getColor(R.color.theme_orange));
                ViewTools.setVisible(this, R.id.driver_imf_layout);
                break;
            case 8:
                showHintText(status, tv_status, R.color.theme_grey_text);
                break;
            case 9:
                showHintText(status, tv_status, R.color.theme_grey_text);
                jumpToPayActivity();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from evaluation (request 9) is handled. It hides the hint,
        // reloads the order so success() can redraw it, e.g. now as status 7, and passes RESULT_OK
        // on to the caller.
        if(resultCode==RESULT_OK){
            switch(requestCode){
                case 9: //评价完返回
                    ViewTools.setGone(this, R.id.hint_text);
                    OrderConnect.getOrderDetail(this, order_id, this);
                    setResult(RESULT_OK);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
