// Stand-in for the Weibo SDK (old v3 API): an answer from the Weibo app (only named as a callback type).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
}
