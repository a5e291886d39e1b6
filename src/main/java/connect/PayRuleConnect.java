/*
 * Fetches the list of car types by posting the current user id to MHttpUtils.connect under request
 * code CAR_TYPE (100), returning before the reply reaches the callback.
 */
package connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import pub.MHttpUtils;
import pub.MHttpUtils.HttpCallback;
import pub.Utils;

public class PayRuleConnect {
	
	public static final int CAR_TYPE = 100;

	public static void getCarType(
			Context context,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getUserId(context));
		MHttpUtils.connect(context, "http://api.rideapp.example/users/user/get_car_type", params, CAR_TYPE, callback);
	}

}
