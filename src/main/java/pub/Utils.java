/*
 * Static helpers over the private config preferences file, plus order status labels: the stored
 * user id, image URLs built from server-relative paths, and access to or clearing of those
 * preferences.
 */
package pub;

import android.content.Context;
import android.content.SharedPreferences;

public class Utils {

	// 获取用户ID
	public static String getUserId(Context context) {

		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

		return sp.getString("user_id", "");
	}

	// 改变图片链接
	public static String getChangeStringImageUrl(String url) {
		String value = url;
		// Needs non-null input; an empty path is returned unchanged, any other gets the server
		// base prepended.
		if (!url.equals("")) {
			value = "http://api.example/" + url;
		}
		return value;
	}

	// 用户登录的信息
	public static SharedPreferences getMyAccountImf(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	// 清楚登录信息
	public static void clearMyImf(Context context) {
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key, user_id included; commit writes before returning.
		editor.clear();
		editor.commit();
	}

	public static String getStatusText(int value) {
		String status_s = "";
		switch (value) {
		case 0:
			status_s = "已取消";
			break;
		case 1:
			status_s = "待接单";
			break;
		case 2:
			status_s = "已接单";
			break;
		case 3:
			status_s = "已接客";
			break;
		case 4:
			status_s = "已到达";
			break;
		case 5:
			status_s = "待支付";
			break;
		case 6:
			status_s = "已支付";
			break;
		case 7:
			status_s = "已评价";
			break;
		case 8:
			status_s = "已爽约";
			break;
		case 9:
			status_s = "线上支付";
			break;
		}
		// Values outside 0 to 9 yield an empty label.
		return status_s;
	}
}
