/*
 * Holds the addresses of the server endpoints the app calls, almost all built by appending a
 * relative path to one base host. The surrounding headings group them into login and registration,
 * personal center, home page, sharing, orders, payment callbacks and image upload. Ride-sharing
 * variants use paths under ride/ next to their ordinary order counterparts. Every member is a
 * static final String made only of literals and other such constants, so each is a compile-time
 * constant that the Java compiler copies into the classes using it. Two pairs resolve to the same
 * address: COMPLAIN and SUGGEST, and UPLOAD_IMG and UPLOAD_PIC.
 */
package pub;

/**
 * 项目配置信息类
 */

public class Mconfig {
    /**
     * A bare value, not an address: unlike the endpoint constants it does not start with HOSTNAME,
     * so nothing here joins it to the host.
     */
    public static final String ACCOUNT_IMF = "config";

    /**
     * Base for every address below. It ends with a slash, so each appended path is written without
     * a leading one; LOGIN, for example, is this value followed directly by login/do_check.
     * Because these constants are inlined at compile time, a changed host reaches only classes
     * recompiled along with this one. Any new path must also omit its leading slash, or the
     * address gets a doubled separator.
     */
    public static final String HOSTNAME = "https://api.carapp.example/";

    /**
     * 登录注册
     */

    /**
     * 登录
     */
    public static final String LOGIN = HOSTNAME + "login/do_check";

    /**
     * 重置设备登录url("login/reset_device");
     */
    public static final String RESET_DEVICE = HOSTNAME + "login/reset_device";

    /**
     * 注册
     */
    public static final String REGISTER = HOSTNAME + "register";


    /**
     * 短信登录接口地址url("login/login_by_message");
     */
    public static final String SMS_LOGIN = HOSTNAME + "login/login_by_message";

    /**
     * 忘记密码接口地址("login/forget_pwd");
     */
    public static final String FORGET_PASSWORD = HOSTNAME + "login/forget_pwd";


    /**
     * 获取验证码接口地址("login/get_sms_code");
     */
    public static final String MESSAGE_CODE = HOSTNAME + "login/get_sms_code";

    /**
     * app更新接口地址("system/app_update/1");
     */
    public static final String UPDATE = HOSTNAME + "system/app_update/1";
    /**
     * 下载司机端的接口地址("system/get_apk/driver");
     */
    public static final String DOWNLOAD_DRIVER = HOSTNAME + "system/get_apk/driver";

    /**
     * 验证验证码接口地址url("login/chk_sms_code");
     */
    public static final String CHECK_CODE = HOSTNAME + "login/chk_sms_code";

    /**
     * 获取帮助信息
     */
    public static final String GET_HELPER = HOSTNAME + "system/helper";
    /**
     * 个人中心
     */

    /**
     * 获取个人信息
     */
    public static final String PERSON_INFO = HOSTNAME + "users/user/get_info";

    /**
     * 编辑个人信息
     */
    public static final String PERSON_INFO_EDIT = HOSTNAME + "users/user/edit";

    /**
     * 修改密码
     */
    public static final String REVISE_PASSWORD = HOSTNAME + "users/user/change_password";

    /**
     * 吐槽/ 投诉
     */
    public static final String COMPLAIN = HOSTNAME + "users/user/feedback";

    /**
     * 意见/建议
     */
    public static final String SUGGEST = HOSTNAME + "users/user/feedback";

    /**
     * 登出账号
     */
    public static final String LOGIN_OUT = HOSTNAME + "login/logout";

    /**
     * 钱包信息明细
     */
    public static final String WALLET_INFO = HOSTNAME + "users/user/get_my_wallet";

    /**
     * 常用地址Url
     */
    public static final String GET_COMMON_ADDRESS = HOSTNAME + "users/user/get_my_address";

    /**
     * 设置常用地址Url
     */
    public static final String ADD_COMMON_ADDRESS = HOSTNAME + "users/user/add_my_address";

    /**
     * 修改常用地址Url
     */
    public static final String UPDATE_COMMON_ADDRESS = HOSTNAME + "users/user/edit_my_address";

    /**
     * 删除常用地址Url
     */
    public static final String DELETE_COMMON_ADDRESS = HOSTNAME + "users/user/del_my_address";

    /**
     * 设置店铺地址url("users/user/set_store_address");
     */
    public static final String SHOPADDRESS = HOSTNAME + "users/user/set_store_address";

    /**
     * 系统消息
     */
    public static final String SYETEM_MESSAGE = HOSTNAME + "users/user/get_message";

    /**
     * 我的发布
     */
    public static final String GET_MY_PUBLISH = HOSTNAME + "users/user/my_release";
    /**
     * 已发布信息详情
     */
    public static final String GET_PUBLISH_DETAIL = HOSTNAME + "users/user/get_release";
    /**
     * 发布信息编辑
     */
    public static final String PUBLISH_EDIT = HOSTNAME + "users/user/release";
    /**
     * 发布信息修改
     */
    public static final String PUBLISH_UPDATE = HOSTNAME + "users/user/edit_release";
    /**
     * 删除发布信息
     */
    public static final String DELETE_PUBLISH = HOSTNAME + "users/user/delete_release";


    /**
     * 首页
     */

    public static final String SEARCH = HOSTNAME + "index/search";
    //    店铺详情
    public static final String GET_STORE_DETAIL = HOSTNAME + "store/store_info";
    //   获取店铺列表
    public static final String GET_STORES_LIST = HOSTNAME + "store/get_store_list";
    //  获取地址
    public static final String LOCATION = HOSTNAME + "orders/get/location";
    //    获取分类
    public static final String GET_CATEGORY = HOSTNAME + "index/get_category";
    //   获取首页店铺
    public static final String GET_STORES = HOSTNAME + "index/get_stores";
    //   获取横幅
    public static final String GET_BANNERS = HOSTNAME + "index/get_banners";
    //   获取分类下的店铺
    public static final String GET_CATEGORY_LIST = HOSTNAME + "index/get_cat_stores";


    /**
     * 二维码分享
     */
    public static final String QR_CODE = HOSTNAME + "system/get_share_qrcode";

    /**
     * 分享内容及地址的Url
     */
    public static final String SHARE_IMF = HOSTNAME + "system/get_share";


    /**
     * 订单
     */

    /**
     * 订单列表
     */
    public static final String ORDER_LIST = HOSTNAME + "orders/get/order_list";

    /**
     * 评价订单url("users/user/assessment");
     */
    public static final String EVALUATE_ORDER = HOSTNAME + "users/user/assessment";
    /**
     * 给司机小费url("orders/add/driver_tips");
     */
    public static final String DRIVER_TIPS = HOSTNAME + "orders/add/driver_tips";
    /**
     * 给司机小费url("ride/orders/driver_tips");  顺风车
     */
    public static final String DRIVER_TIPS_SFC = HOSTNAME + "ride/orders/driver_tips";
    /**
     * 订单详情url("orders/get/detail");
     */
    public static final String ORDER_DETAIL = HOSTNAME + "orders/get/detail";

    /**
     * 当前订单url("orders/get/current");
     */
    public static final String CURRENT_ORDER = HOSTNAME + "orders/get/current";

    /**
     * 提交支付url("orders/pay/submit");
     */
    public static final String PAY_ORDER = HOSTNAME + "orders/pay/submit";

    /**
     * 取消订单url("orders/save/cancel");
     */
    public static final String CANCEL_ORDER = HOSTNAME + "orders/save/cancel";

    /**
     * 顺风车费用预估url("ride/orders/cos_estimate");
     */
    public static final String SF_FEE_REQUEST = HOSTNAME + "ride/orders/cos_estimate";
    /**
     * 顺风车叫车url("ride/orders");
     */
    public static final String SF_CALL_CAR = HOSTNAME + "ride/orders";

    /**
     * 顺风车取消订单url("ride/orders/cancel");
     */
    public static final String SF_CANCEL_ORDER = HOSTNAME + "ride/orders/cancel";

    /**
     * 删除订单url("orders/save/del");
     */
    public static final String DEL_ORDER = HOSTNAME + "orders/save/del";

    /**
     * 叫车Url("orders/add");
     */
    public static final String CALL_CAR = HOSTNAME + "orders/add";

    /**
     * 叫车费用请求url("orders/add/cos_estimate");
     */
    public static final String FEE_REQUEST = HOSTNAME + "orders/add/cos_estimate";


    //叫车费用明细url("system/get_price_detail");
    public static final String CAR_FEE_DETAIL = HOSTNAME + "system/get_price_detail";

    //车型url("users/user/get_car_type");
    public static final String CAR_TYPE = HOSTNAME + "users/user/get_car_type";

    /**
     * 支付宝支付回调链接("orders/notify/alipay");
     */
    public static final String ALIPAY_NOTIURL = HOSTNAME + "orders/notify/alipay";

    /**
     * 微信支付回调链接("orders/notify/wxpay");
     */
    public static final String WECHATPAY_NOTIURL = HOSTNAME + "orders/notify/wxpay";

    /**
     * 获取规则说明
     */
    public static final String GET_LAW = HOSTNAME + "driver/get/get_law";

    /**
     * 图片上传接口地址("system/upload_img");
     */
    public static final String UPLOAD_IMG = HOSTNAME + "system/upload_img";

    /**
     * The only address that already carries a query string, type=1. Any extra parameter has to be
     * joined with an ampersand, not a question mark, and no further path segment can be appended
     * to it.
     */
    public static final String SOCKET = HOSTNAME + "system/get_socket_host?type=1";

    /**
     * Like ACCOUNT_IMF this is a bare value, not a URL, and it is not prefixed with the host.
     */
    public static final String SOCKET_HOST = "HOST";

    /**
     * Resolves to exactly the same address as UPLOAD_IMG, since both append system/upload_img to
     * the host. The two constants are still independent, so editing one leaves the other
     * unchanged.
     */
    public static final String UPLOAD_PIC = HOSTNAME + "system/upload_img";
}
