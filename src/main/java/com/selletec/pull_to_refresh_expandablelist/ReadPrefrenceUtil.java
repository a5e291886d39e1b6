/*
 * Stores per-item read flags in the private "pull_to_refresh.xml" shared-preferences file. The
 * update-time methods keep no state: saving does nothing, and reading returns a constant empty
 * string.
 */
package com.selletec.pull_to_refresh_expandablelist;

import android.content.Context;
import android.content.SharedPreferences;

public class ReadPrefrenceUtil {
	private final static String FILENAME = "pull_to_refresh.xml";

	public static boolean getIsRead(Context context, String orignalID,
			String channelType) {
		SharedPreferences sp = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// For example, channelType "news" and orignalID "7" read the key "news_7". Keys that were
		// never set yield false.
		return sp.getBoolean(channelType + "_" + orignalID, false);
	}

	public static void setRead(Context context, String orignalID,
			String channelType) {
		SharedPreferences sp = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// commit writes the flag synchronously before the method returns.
		sp.edit().putBoolean(channelType + "_" + orignalID, true).commit();
	}

	public static void saveUpdateTimeState(String channelType, String state) {
	}

	public static String getUpdateTimeState(String channelType) {
		return "";
	}
}
