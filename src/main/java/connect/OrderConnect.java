/*
 * Sends ride-order requests: fare estimates, placing and cancelling orders, listing and reading
 * orders, payment, tips, ratings, complaints and deletion. Every method builds a RequestParams
 * that starts with the user id from Utils.getUserId and passes it to MHttpUtils.connect with a
 * request code and the caller's callback, returning before any reply. For car type 2, callCar,
 * getFee and driverTips switch to a separate set of ride endpoints with their own fields, and
 * sfCancelOrder cancels on that set; other types use the shared order endpoints.
 */
package connect;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import pub.MHttpUtils;
import pub.MHttpUtils.HttpCallback;
import pub.Utils;

public class OrderConnect {
	/**
	 * Request codes for MHttpUtils.connect. They are unique within this class, but FEE_REQUEST and
	 * DRIVER_TIPS are each used for two different endpoints, so those codes alone do not show
	 * which endpoint answered.
	 */
	public static final int CALL_CAR = 2;
	public static final int ORDER_LIST = 3;
	public static final int ORDER_DETAIL = 4;
	public static final int CANCEL_ORDER = 6;

	public static final int CURRENT_ORDER = 7;
	public static final int PAY_ORDER = 8;
	public static final int EVALUATE_ORDER = 9;
	public static final int COMPLAIN = 10;
	public static final int DEL_ORDER = 11;

	public static final int FEE_REQUEST = 12;
    public static final int DRIVER_TIPS = 13;//司机小费
    public static final int SF_CALL_CAR = 14;
    public static final int SF_CANCEL_ORDER = 15;

	public static void callCar(
			Context context,
			int car_type_id,
			String departure,
			double dep_longitude,
			double dep_latitude,
			String destination,
			double des_longitude,
			double des_latitude,
			int number,
			float order_amount,
            float mileage_fee,
            float timer_fee,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("departure", departure);
		params.put("dep_longitude", dep_longitude);
		params.put("dep_latitude", dep_latitude);
		params.put("destination", destination);
		params.put("des_longitude", des_longitude);
		params.put("des_latitude", des_latitude);
		params.put("car_type_id", car_type_id);
		params.put("number", number);
		params.put("order_amount", order_amount);

        // Type 2 goes to the ride-order endpoint under SF_CALL_CAR and also gets the mileage and
        // timer fees plus the booking fields. Any other type is posted to the shared add endpoint
        // as CALL_CAR, and mileage_fee and timer_fee are then ignored.
        if ( car_type_id == 2 ) {//顺风车不使用公共的下单接口
            params.put("mileage_fee", mileage_fee);
            params.put("timer_fee", timer_fee);
            params.put("is_book", "1");
            // Milliseconds are divided by 1000 with integer division, so 12345678 ms is sent as
            // 12345 seconds and the fraction is dropped.
            params.put("book_time", System.currentTimeMillis()/1000);//当前时间，单位为秒
            MHttpUtils.connect(context, "http://api.rideapp.example/ride/orders", params, SF_CALL_CAR, callback);
        }else {
            MHttpUtils.connect(context, "http://api.rideapp.example/orders/add", params, CALL_CAR, callback);
        }
	}
	
	public static void getOrderList(
			Context context,
			int page,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		// page is passed through unchecked, so zero or negative values reach the server as given.
		params.put("page", page);
		MHttpUtils.connect(context, "http://api.rideapp.example/orders/get/order_list", params, ORDER_LIST, callback);
	}
	
	public static void getOrderDetail(
			Context context,
			String order_id,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("order_id", order_id);
		MHttpUtils.connect(context, "http://api.rideapp.example/orders/get/detail", params, ORDER_DETAIL, callback);
	}
	
	public static void cancelOrder(
			Context context,
			String order_id,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("order_id", order_id);
		// Nothing here checks the car type; type 2 orders have sfCancelOrder, which uses its own
		// endpoint and request code.
		MHttpUtils.connect(context, "http://api.rideapp.example/orders/save/cancel", params, CANCEL_ORDER, callback);
	}

    public static void sfCancelOrder(
            Context context,
            String order_id,
            HttpCallback callback
    ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);
        MHttpUtils.connect(context, "http://api.rideapp.example/ride/orders/cancel", params, SF_CANCEL_ORDER, callback);
    }
	
	public static void getCurrentOrder(
			Context context,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		// No order id is taken, so the user id is the only thing that identifies what to fetch.
		MHttpUtils.connect(context, "http://api.rideapp.example/orders/get/current", params, CURRENT_ORDER, callback);
	}
	
	public static void payOrder(
			Context context,
			String order_id,
			int pay_type,
			String pay_coupon,
            
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		
		
		params.put("order_id", order_id);
		params.put("pay_type", pay_type);
		
		// A null coupon leaves the pay_coupon field out entirely instead of sending an empty
		// value, while an empty string would still be sent.
		if (pay_coupon != null)
			params.put("pay_coupon", pay_coupon);
		
		// The log line prints the full parameter set, including the user id and order id, before
		// the request goes out.
		Log.i("MM", "user=" + params.toString() + ",https://api.rideapp.example/orders/pay/submit");
		MHttpUtils.connect(context, "https://api.rideapp.example/orders/pay/submit", params, PAY_ORDER, callback);
	}
	
	public static void evaluateOrder(
			Context context,
			String order_id,
			String driver_id,
			int star,
			String content,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("order_id", order_id);
		params.put("driver_id", driver_id);
		params.put("star", star);
		params.put("content", content);
		MHttpUtils.connect(context, "http://api.rideapp.example/users/user/assessment", params, EVALUATE_ORDER, callback);
	}
	
	public static void complain(
			Context context,
			String driver_id,
			String content,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("driver_id", driver_id);
		params.put("content", content);
		MHttpUtils.connect(context, "http://api.rideapp.example/users/user/feedback", params, COMPLAIN, callback);
	}	
	
	public static void delOrder(
			Context context,
			String order_id,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("order_id", order_id);
		MHttpUtils.connect(context, "http://api.rideapp.example/orders/save/del", params, DEL_ORDER, callback);
	}

	public static void getFee(
			Context context,
			int carType,
			int number,
			double currLat,
			double currLng,
			double endLat,
			double endLnt,
			long start_time,
			float distance,
			int duration,
			HttpCallback callback
	){
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		params.put("dep_latitude",currLat);
		params.put("dep_longitude",currLng);
		params.put("des_latitude",endLat);
		params.put("des_longitude",endLnt);
		params.put("start_time",start_time);
		params.put("distance",distance);
		params.put("duration",duration);

        // Only type 2 adds number to the estimate and uses the ride estimate endpoint; for other
        // types number is not sent. Both branches report under FEE_REQUEST.
        if ( carType == 2 ) {
            params.put("number", number);

            MHttpUtils.connect(
                    context,
                    "http://api.rideapp.example/ride/orders/cos_estimate",
                    params,
                    FEE_REQUEST,
                    callback
            );
        }else{
            MHttpUtils.connect(
                    context,
                    "http://api.rideapp.example/orders/add/cos_estimate",
                    params,
                    FEE_REQUEST,
                    callback
            );
        }
	}

    public static void driverTips(
            Context context,
            String order_id,
            String amount,
            int car_type_id,
            HttpCallback callback
    ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("order_id", order_id);
        // amount is sent as the caller's string, with no parsing or check here.
        params.put("amount", amount);
        params.put("car_type_id", car_type_id);
        Log.i("MM","car_type_id="+car_type_id);
        // Only types 1 and 2 send anything. Any other car_type_id builds the params and logs, but
        // no request is made and this method never invokes the callback.
        if ( car_type_id == 1 ){
            MHttpUtils.connect(context, "https://api.rideapp.example/orders/add/driver_tips", params, DRIVER_TIPS, callback);
        }else if ( car_type_id == 2 ) {
            MHttpUtils.connect(context, "https://api.rideapp.example/ride/orders/driver_tips", params, DRIVER_TIPS, callback);
        }
    }
}
