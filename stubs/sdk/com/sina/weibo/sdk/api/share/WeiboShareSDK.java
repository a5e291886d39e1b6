// Stand-in for the Weibo SDK (old v3 API): no Weibo app; each request sent is kept in getSent().
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
    private static final List<BaseRequest> sent = new ArrayList<BaseRequest>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                sent.add(request);
                return true;
            }
        };
    }

    /** 发出过的请求，先后为序 */
    public static List<BaseRequest> getSent() {
        return sent;
    }
}
