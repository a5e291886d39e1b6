// Stand-in for the Weibo SDK (old v3 API): a Weibo error.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
