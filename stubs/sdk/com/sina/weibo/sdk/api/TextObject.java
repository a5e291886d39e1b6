// Stand-in for the Weibo SDK (old v3 API): text part of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
