package weiboUtil;

/**
 * 微博分享参数；APP_KEY 由 MWeiboShare.register 传入
 */
public class Constants {
    /**
     * Mutable and shared; the last assignment is what every reader sees.
     */
    public static String APP_KEY = "";
}
