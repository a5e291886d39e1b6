/*
 * Builds the form fields for each account request (SMS codes, registration, password or SMS login,
 * code checks, password reset or change, logout and device reset) and hands them to
 * MHttpUtils.connect with a fixed endpoint, a request code from the constants below and the
 * caller's callback. Each method is static and returns before any reply, so results reach the
 * caller only through that callback. Calls for a signed-in user take the user id from
 * Utils.getUserId(context), while the others identify the account by username.
 */
package connect;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.tools.SystemTools;

import pub.MHttpUtils;
import pub.MHttpUtils.HttpCallback;
import pub.Utils;

public class LoginConnect {

	/**
	 * Request codes passed to MHttpUtils.connect. They are distinct within this class but reuse
	 * the same small numbers as the other connect classes; for example, 1 is also
	 * PersonConnect.PERSON_INFO and ShareConnect.QR_CODE.
	 */
	public static final int MESSAGE_CODE = 1;
	public static final int REGISTER = 2;
	public static final int LOGIN = 3;
	public static final int CHECK_CODE = 4;
	public static final int FORGET_PASSWORD = 5;
	public static final int REVISE_PASSWORD = 6;
	public static final int LOGIN_OUT = 7;
	public static final int RESET_DEVICE = 8;
    public static final int SMS_LOGIN = 9;

	public static void sendCode(
			Context context,
			String username,
			int sms_type,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		// sms_type is turned into its decimal text before it is put, so 3 is sent as "3";
		// checkCode puts the int directly instead.
		params.put("sms_type", sms_type + "");
		MHttpUtils.connect(context, "https://api.rideapp.example/login/get_sms_code", params, MESSAGE_CODE, callback);
	}

	public static void register(
			Context context,
			String username,
			String password,
			String phone_code,
            HttpCallback callback) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("phone_code", phone_code);
		MHttpUtils.connect(context, "https://api.rideapp.example/register", params, REGISTER, callback);
	}

	public static void login(
			Context context,
			String username,
			String password,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
        // The device id is sent alongside the credentials, and smsLogin sends it the same way, so
        // both login paths carry it.
        params.put("device_id", SystemTools.getPhoneId());
        Log.i("MM", "id=" + SystemTools.getPhoneId());
		MHttpUtils.connect(context, "https://api.rideapp.example/login/do_check", params, LOGIN, callback);
	}

    public static void smsLogin(
            Context context,
            String username,
            String sms_code,
            HttpCallback callback
    ) {
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("sms_code", sms_code);
        params.put("device_id", SystemTools.getPhoneId());
        Log.i("MM", "id=" + SystemTools.getPhoneId());
        MHttpUtils.connect(context, "https://api.rideapp.example/login/login_by_message", params, SMS_LOGIN, callback);
    }

	public static void checkCode(
			Context context,
			String username,
			String sms_code,
			int sms_type,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("sms_code", sms_code);
		params.put("sms_type", sms_type);
		MHttpUtils.connect(context, "https://api.rideapp.example/login/chk_sms_code", params, CHECK_CODE, callback);
	}

	public static void forgetPassword(
			Context context,
			String username,
			String password,
			String sms_code,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("sms_code", sms_code);
		MHttpUtils.connect(context, "https://api.rideapp.example/login/forget_pwd", params, FORGET_PASSWORD, callback);	
	}

	public static void revisePassword(
			Context context,
			String old_pwd,
			String new_pwd,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		// The user comes from Utils.getUserId rather than from a parameter, so the caller passes
		// only the two passwords.
		params.put("user_id", Utils.getUserId(context));
		params.put("old_pwd", old_pwd);
		params.put("new_pwd", new_pwd);
		MHttpUtils.connect(context, "https://api.rideapp.example/users/user/change_password", params, REVISE_PASSWORD, callback);
	}

	public static void loginOut(
			Context context,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		// Logout sends only the current user id, and nothing local is cleared here, so any cleanup
		// is left to whatever handles the callback.
		params.put("user_id", Utils.getUserId(context));
		MHttpUtils.connect(context, "https://api.rideapp.example/login/logout", params, LOGIN_OUT, callback);
	}

	public static void resetDevice(
			Context context,
			String username,
			String sms_code,
			HttpCallback callback
			) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		// type is always sent as 1 by this method, and callers cannot change it.
		params.put("type", 1);
		params.put("sms_code", sms_code);
		MHttpUtils.connect(context, "https://api.rideapp.example/login/reset_device", params, RESET_DEVICE, callback);
	}

}
