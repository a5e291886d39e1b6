/*
 * Requests the current user's share QR code and share details, each call sending the user id to
 * MHttpUtils.connect under its own request code and returning before the reply reaches the
 * callback.
 */
package connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import pub.MHttpUtils;
import pub.MHttpUtils.HttpCallback;
import pub.Utils;

public class ShareConnect {

    public static final int QR_CODE = 1;
    public static final int SHARE_IMF = 2;

    public static void getQRCode(
            Context context,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "http://api.rideapp.example/system/get_share_qrcode", params, QR_CODE, callback);
    }

    public static void getShareImf(
            Context context,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // type is fixed at 1 here, while the QR code call sends no type field.
        params.put("type", 1);
        MHttpUtils.connect(context, "http://api.rideapp.example/system/get_share", params, SHARE_IMF, callback);
    }

}
