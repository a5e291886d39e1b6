/*
 * Sends requests for the profile, saved addresses, storefronts and listings: reading and editing
 * the user profile, managing common addresses, loading home-page banners, categories and nearby
 * stores, searching, and creating, editing, listing, shelving and deleting a user's published
 * items. Each static method fills a RequestParams and hands it to MHttpUtils.connect with a fixed
 * endpoint, a request code and the callback, returning before any reply. Position-based calls read
 * the static MyApplication.currLat and currLng at call time, except get_stores, which takes its
 * coordinates as arguments. Several home-page calls send no user id at all.
 */
package connect;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import pub.MHttpUtils;
import pub.MHttpUtils.HttpCallback;
import pub.MyApplication;
import pub.Utils;

public class PersonConnect {

    /**
     * Request codes for MHttpUtils.connect. They are not in numeric order, but all are distinct
     * here, 7 and 19 are unused, and the values 1 to 6 repeat those of LoginConnect and the other
     * connect classes.
     */
    public static final int PERSON_INFO = 1;
    public static final int PERSON_INFO_EDIT = 2;
    public static final int GET_COMMON_ADDRESS = 3;
    public static final int ADD_COMMON_ADDRESS = 4;
    public static final int UPDATE_COMMON_ADDRESS = 5;
    public static final int DELETE_COMMON_ADDRESS = 6;

    public static final int GET_BANNERS = 8;
    public static final int GET_STORES = 9;
    public static final int GET_CATEGORY = 11;

    public static final int SEARCH = 20;

    public static final int SHOPADDRESS = 21;
    public static final int GET_PUBLISH_DETAIL = 22;

    public static final int GET_CATEGORY_LIST = 15;
    public static final int GET_STORE_DETAIL = 10;//商铺详情信息
    public static final int PUBLISH_EDIT = 12;
    public static final int GET_MY_PUBLISH = 14;
    public static final int DELETE_PUBLISH = 16;
    public static final int PUBLISH_UPDATE = 17;
    public static final int PUBLISH_SHELVES = 18;
    public static final int GET_STORES_LIST = 13;

    public static void getPersonImf(
            Context context,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        // No argument besides the callback is taken, so the user id alone selects whose profile is
        // read.
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/get_info", params, PERSON_INFO, callback);
    }

    public static void personImfEdit(
            Context context,
            String key,
            String value,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // The caller names the profile field, so each call edits one field and several changes
        // need several requests.
        params.put(key, value);

        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/edit", params, PERSON_INFO_EDIT, callback);
    }

    public static void getCommonAddress(
            Context context,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();

        params.put("user_id", Utils.getUserId(context));

        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/get_my_address", params, GET_COMMON_ADDRESS, callback);
    }

    public static void addCommonAddress(
            Context context,
            String address,
            double longitude,
            double latitude,
            int status,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("address", address);
        // Coordinates go through Double.toString, so 116.4 is sent as "116.4" but 0.0001 becomes
        // "1.0E-4".
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        // status is also sent as decimal text, so 1 becomes "1".
        params.put("status", status + "");

        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/add_my_address", params, ADD_COMMON_ADDRESS, callback);
    }

    public static void updateCommonAddress(
            Context context,
            String id,
            String address,
            double longitude,
            double latitude,
            int status,

            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // id selects the saved address, and the address, coordinates and status are sent with it
        // in the same text form as in addCommonAddress.
        params.put("id", id);
        params.put("address", address);
        params.put("longitude", longitude + "");
        params.put("latitude", latitude + "");
        params.put("status", status + "");

        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/edit_my_address", params, UPDATE_COMMON_ADDRESS, callback);
    }

    //根据id删除常用地址
    public static void delCommonAddress(Context context, String id, HttpCallback callback){
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // Only the owner's user id and the address id are sent, so the address to remove is picked
        // by id alone.
        params.put("id", id);
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/del_my_address", params, DELETE_COMMON_ADDRESS, callback);
    }

    //获取首页banners信息
    public static void get_banners(Context context, int nums, HttpCallback httpCallback){
        RequestParams params = new RequestParams();
        // nums is the only field, and this call carries no user id.
        params.put("nums", nums);
        MHttpUtils.connect(context, "http://api.rideapp.example/index/get_banners", params, GET_BANNERS, httpCallback);
    }

    //获取首页分类信息
    public static void get_category(Context context, int nums, HttpCallback httpCallback){
        RequestParams params = new RequestParams();
        // Same shape as get_banners: nums is the only field and no user id is sent.
        params.put("nums", nums);
        MHttpUtils.connect(context, "http://api.rideapp.example/index/get_category", params, GET_CATEGORY, httpCallback);
    }

    //获取当前位置附近的商铺
    public static void get_stores(Context context, double currLat, double currLng, HttpCallback httpCallback){
        RequestParams params = new RequestParams();
        // The coordinates come from the arguments here, not from MyApplication, so the caller
        // chooses which point to search around.
        params.put("cur_latitude", currLat);
        params.put("cur_longitude", currLng);
        // The log reads the user id even though this request does not include it.
        Log.i("MM", "get_stores user_id = " + Utils.getUserId(context)
                + " - currLat = " + currLat + "   currLng = " + currLng);
        MHttpUtils.connect(context, "http://api.rideapp.example/index/get_stores", params, GET_STORES, httpCallback);
    }

    //获取当前位置附近的商铺---纯列表
    public static void get_stores_list(Context context, int num,  HttpCallback httpCallback){
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("num", num);
        // Unlike get_stores, the position comes from MyApplication's static fields at call time,
        // so this sends whatever values are stored there when it runs.
        params.put("cur_latitude", MyApplication.currLat);
        params.put("cur_longitude", MyApplication.currLng);
        Log.i("MM", "get_stores user_id = " + Utils.getUserId(context)
                + " - currLat = " + MyApplication.currLat + "   currLng = " + MyApplication.currLng);
        MHttpUtils.connect(context, "http://api.rideapp.example/store/get_store_list", params, GET_STORES_LIST, httpCallback);
    }
    public static void getStoreDetail(
            Context context,
            String store_id,

            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("store_id", store_id);
        // The position is read from MyApplication at call time, and the store id is sent with no
        // user id.
        params.put("cur_latitude", MyApplication.currLat);
        params.put("cur_longitude", MyApplication.currLng);
        MHttpUtils.connect(context, "http://api.rideapp.example/store/store_info", params, GET_STORE_DETAIL, callback);
    }
    public static void getPublishDetail(
            Context context,
            String store_id,

            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // The store id is sent together with the user id, unlike getStoreDetail, which pairs
        // store_id with the position only.
        params.put("store_id", store_id);
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/get_release", params, GET_PUBLISH_DETAIL, callback);
    }
    public static void getCategoryList(
            Context context,
            String cat_id,
            int num,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("cat_id", cat_id);
        params.put("cur_latitude", MyApplication.currLat);
        params.put("cur_longitude", MyApplication.currLng);
        // num is sent unchanged along with the category and the stored position.
        params.put("num", num);
        MHttpUtils.connect(context, "http://api.rideapp.example/index/get_cat_stores", params, GET_CATEGORY_LIST, callback);
    }

    public static void publish_edit(
            Context context,
            String cat_id,
            String cur_price,
            String intro,
            String title,
            String img,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("cat_id", cat_id);//商家分类id
        params.put("cur_price", cur_price);//现价
        params.put("intro", intro);//商品描述
        params.put("title", title);//商品标题
        // img is put as a plain string field rather than attached as a file, so the request
        // carries only that text.
        params.put("img", img);
        // The log includes every field of the item before it is sent.
        Log.i("dali", "user_id = " + Utils.getUserId(context) + "cat_id = " + cat_id + "cur_price = " + cur_price
                + "intro = " + intro + "title = " + title + "img path = " + img);
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/release", params, PUBLISH_EDIT, callback);
    }

    public static void publish_update(
            Context context,
            String store_id,
            String cat_id,
            String cur_price,
            String intro,
            String title,
            String img,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // store_id picks the item to change, and the remaining fields match publish_edit and are
        // all sent again.
        params.put("store_id", store_id);//商户id
        params.put("cat_id", cat_id);//商家分类id
        params.put("cur_price", cur_price);//现价
        params.put("intro", intro);//商品描述
        params.put("title", title);//商品标题
        params.put("img", img);

        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/edit_release", params, PUBLISH_UPDATE, callback);
    }

    public static void publish_shelves(
            Context context,
            String store_id,
            int shelves,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        params.put("store_id", store_id);//商户id
        // shelves is sent as an int, and no other item fields are included.
        params.put("shelves", shelves);


        // Posts to the same edit endpoint as publish_update, but with only store_id and shelves
        // and under its own code PUBLISH_SHELVES instead of PUBLISH_UPDATE.
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/edit_release", params, PUBLISH_SHELVES, callback);
    }

    public static void getMyPublish(
            Context context,
            int num,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        // Only the user id and num are sent, and num passes through unchecked.
        params.put("user_id", Utils.getUserId(context));
        params.put("num", num);
        Log.i("MM", "num = " + num);
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/my_release", params, GET_MY_PUBLISH, callback);
    }

    public static void deletePublishItem(
            Context context,
            String store_id,

            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getUserId(context));
        // The item to delete is chosen by store_id together with the user id.
        params.put("store_id", store_id);
        Log.i("MM", "num = " + store_id);
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/delete_release", params, DELETE_PUBLISH, callback);
    }


    public static void search(
            Context context,
            String keyword,
            int num,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        // keyword is sent unchanged along with the stored position, and no user id is included.
        params.put("keyword", keyword);
        params.put("num", num);
        params.put("cur_latitude", MyApplication.currLat);
        params.put("cur_longitude", MyApplication.currLng);
        Log.i("MM", "num = " + num);
        MHttpUtils.connect(context, "http://api.rideapp.example/index/search", params, SEARCH, callback);
    }

    //查询我的店铺信息
    public static void haveShopAddress(
            Context context,
            HttpCallback callback
            ) {
        RequestParams params = new RequestParams();
        // Only the user id is sent, and this method carries no address fields.
        params.put("user_id", Utils.getUserId(context));
        MHttpUtils.connect(context, "http://api.rideapp.example/users/user/set_store_address", params, SHOPADDRESS, callback);
    }



}
