package connect;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import pub.MHttpUtils;
import pub.Utils;

public class WalletConnect {

    public static final int WALLET_INFO = 1;
    public static void getWalletImf(Context mContext, MHttpUtils.HttpCallback httpCallback) {
        RequestParams params=new RequestParams();
        params.put("user_id", Utils.getUserId(mContext));
        MHttpUtils.connect(mContext, "http://api.service-host.example/users/user/get_my_wallet", params, WALLET_INFO, httpCallback);

    }
}
