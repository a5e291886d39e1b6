/*
 * Requests the signed-in user's wallet data by posting the user id from Utils.getUserId through
 * MHttpUtils.connect, tagged with WALLET_INFO for the callback.
 */
package connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import pub.MHttpUtils;
import pub.Utils;

public class WalletConnect {

    public static final int WALLET_INFO = 1;
    public static void getWalletImf(Context context, MHttpUtils.HttpCallback httpCallback) {
        RequestParams params=new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "http://api.service-host.example/users/user/get_my_wallet", params, WALLET_INFO, httpCallback);

    }
}
