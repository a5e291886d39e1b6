// Stand-in for the Weibo SDK (old v3 API): receiver of Weibo answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
