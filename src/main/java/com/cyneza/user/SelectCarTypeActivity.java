/*
 * Lets a passenger choose between two car types (carType 1 or 2), set start, destination, call
 * time and party size, see an estimated fare and confirm the order. Addresses come from the
 * launching intent (map mode) or from AddressSelectActivity results, and most changes call
 * RouteTask.search. The onRouteCalculate callback then requests the fee through
 * OrderConnect.getFee, and success stores the returned Money on tv_fee as its tag. comfirmPublish
 * reads that tag through canCallCar and either returns the order as this activity's result or
 * starts MainActivity with coordinates, but only once currentBean shows no unfinished trip.
 */
package com.cyneza.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.MoneyBean;
import bean.OrderCurrentBean;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cyneza.user.payRule.PayRuleActivity;
import com.tools.UsualTools;
import com.tools.ViewTools;

import connect.OrderConnect;

import entity.MapEntity;

import java.text.DecimalFormat;
import java.util.Set;

import listener.PersonCountChangeListener;

import org.greenrobot.eventbus.EventBus;

import pub.ChooseCountDialog;
import pub.DateTimePickUtils;
import pub.MHttpUtils;
import pub.MyApplication;
import pub.MyDialog;
import pub.UiUtils;
import pub.Utils;
import pub.requestFee.PositionEntity;
import pub.requestFee.RouteTask;

public class SelectCarTypeActivity extends MyActivity implements MHttpUtils.HttpCallback ,RouteTask.OnRouteCalculateListener,PersonCountChangeListener {

    private TextView tv_share_car;
    private TextView tv_fast_car;
    private TextView look_coodinary;
    private TextView tv_call_time;
    private TextView tv_start_place;
    private TextView tv_end_place;
    private TextView tv_fee;
    private TextView tv_estimate;
    private String endAddress;
    private String startAddress;
    Intent intent;
    /**
     * A value of 0 means "not set"; getRouteFee and the non-map branch of comfirmPublish test for
     * zero rather than for a flag.
     */
    private double mLat,mLng,endLat,endLng;
    private RelativeLayout rl_person_time;
    /**
     * Shared by the unfinished-trip notice dialogs and by the ok_btn case in onClick, which
     * dismisses whatever dialog is stored here.
     */
    private Dialog dialog;
    /**
     * Filled only by canCallCar from tv_fee's tag, and read in comfirmPublish for the carType 2
     * mileage and timer fees.
     */
    MoneyBean.Money data;

    /**
     * 1 by default, 2 after onShunFengSelect; sent with every fee request, to PayRuleActivity and
     * to MainActivity.
     */
    private int carType=1;
    private int personCount = 1;
    /*
    * 判定是否是地图返回的地址
    *
    * */
    private boolean isMapAddress;
    /**
     * Stays null until an order or fee response is parsed in success; while it is null,
     * comfirmPublish does nothing at all.
     */
    private OrderCurrentBean currentBean;

    private RouteTask routeTask;
    /**
     * Both values are set by onRouteCalculate and only feed the estimate text built in success.
     */
    private float distance;
    private int duration;
    PositionEntity start, end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_type);
        rl_person_time = (RelativeLayout) findViewById(R.id.rl_person_time);
        tv_fast_car= (TextView) findViewById(R.id.tv_fast_car);
        tv_share_car= (TextView) findViewById(R.id.tv_share_car);
        look_coodinary= (TextView) findViewById(R.id.look_coodinary);
        tv_call_time = (TextView) findViewById(R.id.tv_call_time);
        tv_start_place= (TextView) findViewById(R.id.tv_start_place);
        tv_end_place= (TextView) findViewById(R.id.tv_end_place);
        tv_fee= (TextView) findViewById(R.id.tv_fee);
        tv_estimate= (TextView) findViewById(R.id.tv_estimate);
        // Obtained before initData because map mode calls routeTask.search from there.
        routeTask = RouteTask.getInstance(this);
        // Defaults the call time to now in "MM-dd HH:mm"; onRouteCalculate parses this text back
        // with the same pattern, so the two formats must match.
        tv_call_time.setText("" + UsualTools.TimestampToDate(System.currentTimeMillis() + "", "MM-dd HH:mm"));
        initData();
        setSpecialListener();
    }

    /**
     * The activity is the click handler for all four views, and onClick dispatches on the view id.
     */
    public void setSpecialListener() {
        look_coodinary.setOnClickListener(this);
        tv_start_place.setOnClickListener(this);
        tv_end_place.setOnClickListener(this);
        tv_call_time.setOnClickListener(this);
        routeTask.addRouteCalculateListener(this);
    }

    public void initData() {
        Intent intent = getIntent();
        startAddress = intent.getStringExtra("startAddress");
        endAddress = intent.getStringExtra("endAddress");

        // Map mode requires both addresses to be non-empty; with only one of them the else branch
        // runs and the intent's coordinates are ignored.
        if (!TextUtils.isEmpty(startAddress) && !TextUtils.isEmpty(endAddress)) {
            look_coodinary.setVisibility(View.GONE);
            tv_start_place.setText(startAddress);
            tv_end_place.setText(endAddress);
            isMapAddress = true;

            // Each missing extra falls back to the field's current value, which is 0 on first
            // creation.
            mLat = intent.getDoubleExtra("mLat", mLat);
            mLng = intent.getDoubleExtra("mLng", mLng);
            endLat = intent.getDoubleExtra("endLat", endLat);
            endLng = intent.getDoubleExtra("endLng", endLng);
            // " ... " marks a pending estimate; canCallCar refuses to order while this exact text
            // is shown.
            tv_fee.setText(" ... ");
            // A carType extra of 2 selects the second type without animation; any other value
            // keeps type 1.
            if (2==intent.getIntExtra("carType",1)){
                onShunFengSelect(false);
            }
            start = new PositionEntity(mLat, mLng, startAddress);
            end = new PositionEntity(endLat, endLng, endAddress);
            routeTask.search(start, end);
        } else {
            if (!TextUtils.isEmpty(MyApplication.poiName)) {
                tv_start_place.setText(MyApplication.poiName);
            }
            // Uses the app-wide current location as the start; no route search runs until a
            // destination is picked.
            mLat = MyApplication.currLat;
            mLng = MyApplication.currLng;
            startAddress = MyApplication.poiName;
            isMapAddress = false;

            //获取当前行程，若有未完成的则不允许下单
            OrderConnect.getCurrentOrder(this, this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_place:
                // Both address pickers use request code 7, and onActivityResult tells them apart
                // by the isFirstMove extra sent back.
                intent = new Intent(this, AddressSelectActivity.class);
                intent.putExtra("isFirstMove", true);
                intent.putExtra("hint", "请输入您的出发地址");
                // Current coordinates are passed only when an address is already known, so a first
                // pick starts with no position.
                if (!TextUtils.isEmpty(startAddress)) {
                    intent.putExtra("lat", mLat);
                    intent.putExtra("lng", mLng);
                    intent.putExtra("address", startAddress);
                }
                startActivityForResult(intent, 7);
                break;
            case R.id.tv_end_place:
                intent = new Intent(this, AddressSelectActivity.class);
                intent.putExtra("isFirstMove", false);
                intent.putExtra("hint", "请输入您想要到达的地址");
                if (!TextUtils.isEmpty(endAddress)) {
                    intent.putExtra("lat", endLat);
                    intent.putExtra("lng", endLng);
                    intent.putExtra("address", endAddress);
                }
                startActivityForResult(intent, 7);
                break;
            case R.id.look_coodinary:
                // Hands the current carType to MainActivity in map mode.
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("isMapAddress", true);
                intent.putExtra("carType", carType);
                startActivity(intent);
                break;
            case R.id.tv_call_time:
                DateTimePickUtils dateTimePicKDialog = new DateTimePickUtils(this, null, tv_call_time);
                dateTimePicKDialog.dateTimePicKDialog();
                break;
            // Relies on the dialog field having been set by a notice dialog before this button can
            // be tapped.
            case R.id.ok_btn:
                intent = new Intent(this, MainActivity.class);
                intent.putExtra("isMapAddress", true);
                startActivity(intent);
                dialog.dismiss();
                break;
        }
    }



    public void switchCarType(View v) {
        // Any view other than tv_share_car selects type 1 and collapses the person/time row from
        // tv_end_place's height to 0; both paths then re-estimate the fee for the new type.
        if (v.getId() == R.id.tv_share_car) {
            onShunFengSelect(true);
        } else {
            carType = 1;
            tv_share_car.setBackgroundResource(R.drawable.redio_normal);
            tv_fast_car.setBackgroundResource(R.drawable.redio_checked);
            UiUtils.valueAnim(rl_person_time, tv_end_place.getHeight(), 0);
        }
        getRouteFee();

    }

    /**
     * needAnim is false only when called from initData, where the row is shown directly instead of
     * animated open.
     */
    private void onShunFengSelect(boolean needAnim) {
        carType = 2;
        tv_share_car.setBackgroundResource(R.drawable.redio_checked);
        tv_fast_car.setBackgroundResource(R.drawable.redio_normal);
        rl_person_time.setVisibility(View.VISIBLE);
        if(needAnim){
            UiUtils.valueAnim(rl_person_time, 0, tv_end_place.getHeight());
        } else {
            ViewTools.setVisible(this,R.id.rl_person_time);
        }
    }

    public void payRule(View v) {
        Intent intent = new Intent(this, PayRuleActivity.class);
        intent.putExtra("carType", carType);
        startActivity(intent);
    }

    public void comfirmPublish(View v) {
        if (currentBean != null) {
            // Statuses 1 to 5 and 9 count as an unfinished trip, the same test used in success;
            // the notice blocks ordering until it is cleared.
            if (currentBean.code && ((currentBean.data.status > 0 && currentBean.data.status < 6)
                    || currentBean.data.status==9)) {
                dialog = MyDialog.createNoticeDialog(this, "尊敬的用户，您有未完成状态的行程. 如有行程未结束，会导致您无法再次下单！", "去完成行程", false);
                dialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                if (!canCallCar()) {
                    UsualTools.showShortToast(this, "请等待车费预估成功后再试");
                    return;
                }
                String startPlace = tv_start_place.getText().toString();
                String endPlace = tv_end_place.getText().toString();
                // The start and end fields still hold their placeholder prompts when nothing was
                // chosen, so comparing against those strings detects an unset address.
                if (startPlace.equals("点击选择出发地")) {
                    UsualTools.showShortToast(this, "请先选择出发地");
                    return;
                }
                if (endPlace.equals("点击选择目的地")) {
                    UsualTools.showShortToast(this, "请先选择目的地");
                    return;
                }
                // In map mode the caller already holds the coordinates, so only car type, count
                // and fees are returned as the result.
                if (isMapAddress) {
                    intent = new Intent();
                    //没有经纬度
                    intent.putExtra("carType", carType);
                    intent.putExtra("number", personCount);
                    //顺风车传里程费和时间费
                    if (carType == 2) {
                        intent.putExtra("mileage_fee", data.mileage_fee);
                        intent.putExtra("timer_fee", data.timer_fee);
                    }
                    intent.putExtra("order_amount", Float.valueOf(tv_fee.getText().toString()));

                    setResult(RESULT_OK, intent);

                } else if (mLat != 0 && mLng != 0 && endLat != 0 && endLng != 0) {
                    Intent i = new Intent(this, MainActivity.class);
                    i.putExtra("mLat", mLat);
                    i.putExtra("mLng", mLng);
                    i.putExtra("endLat", endLat);
                    i.putExtra("endLng", endLng);
                    i.putExtra("isMapAddress", false);
                    i.putExtra("startPlace", startPlace);
                    i.putExtra("endPlace", endPlace);
                    i.putExtra("carType", carType);
                    i.putExtra("number", personCount);
                    //顺风车传里程费和时间费
                    if (carType == 2) {
                        i.putExtra("mileage_fee", data.mileage_fee);
                        i.putExtra("timer_fee", data.timer_fee);
                    }
                    i.putExtra("order_amount", Float.valueOf(tv_fee.getText().toString()));
                    startActivity(i);
                } else {
                    UsualTools.showShortToast(this, "输入返回的地址无效");
                }
                // Runs after all three branches, including the toast branch, so the screen closes
                // even when the address was rejected.
                finish();
            }
        }
    }

    private boolean canCallCar(){
        boolean canCall = false;
        //车费预估成功,接收Money对象数据,供发框使用
        if (tv_fee.getTag()!=null && !tv_fee.getText().toString().equals(" ... ")) {
            data = (MoneyBean.Money)tv_fee.getTag();
            canCall = true;
        }
        return canCall;
    }

    @Override
    protected void onResume() {
        // Registration repeats on every resume until MyApplication.registedPush is set by a
        // successful alias callback.
        registerPush(Utils.getUserId(this));
        //检查socket是否连接
        EventBus.getDefault().post("checkSocket");
        super.onResume();
    }

    private void registerPush(final String user_id) {
        // The flag is process-wide, so a success from any screen stops further registration
        // attempts here.
        if (TextUtils.isEmpty(user_id) || MyApplication.registedPush) {
            Log.i("MM", "用户登录极光 id = null  或者已经注册过极光");
        } else {
            Log.i("MM", "用户开始登录极光 id = " + user_id);
            JPushInterface.setAlias(this,  user_id, new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tag) {
                    if (code == 0) {
                        Log.i("MM", "登录");
                        MyApplication.registedPush = true;
                    } else if (code == 6002) {
                        Log.i("MM", "JPushInterface注册超时，请重新注册.arg0 = " + code + " arg1 = " + alias);
                        MyApplication.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                registerPush(user_id); //间隔2.5s 重新注册
                            }
                        }, 2500);
                    } else {
                        Log.i("MM", "乘客端 极光注册失败");
                    }
                }
            });
        }
    }






    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only address-picker results (request code 7) are handled; everything else goes straight
        // to super.
        if (resultCode == RESULT_OK && requestCode == 7) {
            boolean isFirstMove = data.getBooleanExtra("isFirstMove", false);
            MapEntity entity = (MapEntity) data.getSerializableExtra("entity");
            // A result with no name leaves every field unchanged and skips the re-estimate.
            if (entity.getName() == null) return;
            if (isFirstMove) {
                setStringToTextView(R.id.tv_start_place, entity.getName());
               mLat = entity.getLat();
               mLng = entity.getLng();
               startAddress = entity.getName();

            } else {
                // Once a destination is chosen, the link back to map selection is hidden.
                look_coodinary.setVisibility(View.GONE);
                setStringToTextView(R.id.tv_end_place, entity.getName());
                endLat = entity.getLat();
                endLng = entity.getLng();
                endAddress = entity.getName();
            }
            // The estimate only starts if a destination exists, since getRouteFee checks endLat
            // and endLng.
            getRouteFee();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void success(int requestCode, String jsonResult) {
        switch (requestCode) {
            case OrderConnect.FEE_REQUEST://估算费用
                MoneyBean bean = MyApplication.getGson().fromJson(jsonResult, MoneyBean.class);
                if (bean.code) {
                    tv_fee.setText(bean.data.total_amount);
                    //车费预估成功,tag接收计算费用需要的数据,供发框使用
                    tv_fee.setTag(bean.data);
                    tv_estimate.setVisibility(View.VISIBLE);
                    // The ".00" pattern keeps two decimals and drops a leading zero, so 3.2 shows
                    // as "3.20" and 0.5 as ".50".
                    DecimalFormat df = new DecimalFormat(".00");
                    String disStr = df.format(distance);
                    tv_estimate.setText("预计里程：" + disStr + "公里  预计时间: " + duration + "分钟");
                }
                // 不break，费用结果同样按当前行程解析
            case OrderConnect.CURRENT_ORDER:
                currentBean = MyApplication.getGson().fromJson(jsonResult, OrderCurrentBean.class);
                // 有未完成的行程时提示用户
                if (currentBean.code && ((currentBean.data.status > 0 && currentBean.data.status < 6)
                        || currentBean.data.status==9)) {
                    dialog = MyDialog.createNoticeDialog(this, "尊敬的用户，您有未完成状态的行程. 如有行程未结束，会导致您无法再次下单！", "去完成行程", false);
                    dialog.findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Throwable error, String content) {

    }

    @Override
    public void onRouteCalculate(float s, float distance, int duration, float rail) {
        this.distance = distance;
        this.duration = duration;
        //估算费用
        OrderConnect.getFee(this, carType, personCount, mLat, mLng, endLat, endLng, UsualTools.dataToTime(tv_call_time.getText().toString(), "MM-dd HH:mm")/1000, distance, duration, this);
    }

    @Override
    public int getStatusBarColor() {
        return 0xFFFFFF;
    }

    private void getRouteFee(){
        // Runs only once a destination is set, and shows the pending placeholder before the
        // asynchronous route search starts.
        if (endLat != 0 && endLng != 0) {
            tv_fee.setText(" ... ");
            start = new PositionEntity(mLat, mLng, startAddress);
            end = new PositionEntity(endLat, endLng, endAddress);
            routeTask.search(start, end);
        }
    }

    public void inputPersonCount(View v) {
        // The dialog is bound to the tapped TextView, and the chosen value is handled in the
        // callback set below.
        ChooseCountDialog countDialog = new ChooseCountDialog(this, (TextView) v);
        countDialog.showDialog();
        countDialog.setCountOnClickListener(new ChooseCountDialog.CountOnClickListener() {
            @Override
            public void onCountClick(String str) {
                // Only the first character is parsed, so a choice such as "3…" gives 3 and the
                // count is limited to one digit.
                personCount = Integer.parseInt(str.substring(0, 1));
                getRouteFee();
            }
        });
    }

    @Override
    public void onPersonCountChange(int personCount) {
        this.personCount = personCount;
        getRouteFee();
    }

}
