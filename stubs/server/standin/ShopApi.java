// Stand-in backend: home banners and categories, store lists, search, store detail, and the user's own listings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.Data.Banner;
import standin.Data.Category;
import standin.Data.Listing;
import standin.Data.User;
import standin.Http.Req;

import static standin.Http.fail;
import static standin.Http.obj;
import static standin.Http.ok;

final class ShopApi {

    static final int PAGE = 10;

    private final Data db;

    ShopApi(Data db) {
        this.db = db;
    }

    Object handle(Req r) {
        switch (r.path) {
            case "index/get_banners": return banners(r);
            case "index/get_category": return categories(r);
            case "index/get_stores": return nearby(r);
            case "index/search": return search(r);
            case "store/get_store_list": return storeList(r);
            case "index/get_cat_stores": return categoryStores(r);
            case "store/store_info": return storeInfo(r);
            case "users/user/release": return release(r);
            case "users/user/edit_release": return editRelease(r);
            case "users/user/my_release": return myReleases(r);
            case "users/user/get_release": return getRelease(r);
            case "users/user/delete_release": return deleteRelease(r);
            default: return null;
        }
    }

    private Object banners(Req r) {
        int n = r.has("nums") ? r.i("nums", db.banners.size()) : db.banners.size();
        if (db.bannerLimit >= 0) n = Math.min(n, db.bannerLimit);
        List<Object> list = new ArrayList<>();
        for (Banner b : db.banners) {
            if (list.size() >= n) break;
            list.add(obj("id", b.id, "img", b.img, "slide_url", "http://api.rideapp.example/index/banner/" + b.id));
        }
        return ok("", list); // 客户端不看 code，data 总是数组
    }

    private Object categories(Req r) {
        int n = r.has("nums") ? r.i("nums", db.categories.size()) : db.categories.size();
        List<Object> list = new ArrayList<>();
        for (Category c : db.categories) {
            if (list.size() >= n) break;
            list.add(obj("cate_name", c.name, "id", c.id, "img", c.img));
        }
        if (list.isEmpty()) return fail("暂无分类", list);
        return ok("", list);
    }

    /** 在售的条目，按与 (lat,lng) 的距离由近到远 */
    private List<Listing> onSale(final double lat, final double lng, String keyword, int catId) {
        List<Listing> out = new ArrayList<>();
        String kw = keyword == null ? null : keyword.toLowerCase(Locale.ROOT);
        for (Listing l : db.listings.values()) {
            if (l.deleted || l.shelves != 1) continue;
            User o = db.users.get(l.ownerId);
            if (o == null || o.storeLat == null) continue;
            if (catId > 0 && l.catId != catId) continue;
            if (kw != null) {
                String cat = "";
                for (Category c : db.categories) if (c.id == l.catId) cat = c.name;
                String text = (l.title + " " + o.store + " " + o.address + o.addressDetail + " " + cat).toLowerCase(Locale.ROOT);
                if (!text.contains(kw)) continue;
            }
            out.add(l);
        }
        Collections.sort(out, new Comparator<Listing>() {
            @Override
            public int compare(Listing a, Listing b) {
                return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
            }
        });
        return out;
    }

    double distance(Listing l, double lat, double lng) {
        User o = db.users.get(l.ownerId);
        return Http.round2(Data.km(lat, lng, o.storeLat, o.storeLng));
    }

    private Object item(Listing l, double lat, double lng) {
        User o = db.users.get(l.ownerId);
        return obj("address", o.address + o.addressDetail, "cur_price", l.price, "distance", distance(l, lat, lng),
                "img", l.imgs.isEmpty() ? "" : l.imgs.get(0), "store", o.store, "store_id", l.id, "tel", o.phone,
                "title", l.title);
    }

    private List<Object> page(List<Listing> all, int page, double lat, double lng) {
        List<Object> list = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(all.size(), (page + 1) * PAGE); i++) list.add(item(all.get(i), lat, lng));
        return list;
    }

    private Object nearby(Req r) {
        double lat = r.d("cur_latitude", 0), lng = r.d("cur_longitude", 0);
        List<Object> list = page(onSale(lat, lng, null, 0), 0, lat, lng);
        if (list.isEmpty()) return fail("附近暂无店铺", list);
        return ok("", list);
    }

    /** num 从 0 起算的页码 */
    private Object search(Req r) {
        String kw = r.s("keyword");
        if (kw.isEmpty()) return fail("请输入搜索内容", new ArrayList<>());
        double lat = r.d("cur_latitude", 0), lng = r.d("cur_longitude", 0);
        List<Object> list = page(onSale(lat, lng, kw, 0), Math.max(0, r.i("num", 0)), lat, lng);
        return ok(list.isEmpty() ? "暂无搜索内容" : "", list);
    }

    /** num 从 1 起算的页码 */
    private Object storeList(Req r) {
        double lat = r.d("cur_latitude", 0), lng = r.d("cur_longitude", 0);
        List<Object> list = page(onSale(lat, lng, null, 0), Math.max(1, r.i("num", 1)) - 1, lat, lng);
        return ok(list.isEmpty() ? "没有更多数据了" : "", list);
    }

    private Object categoryStores(Req r) {
        int cat = r.i("cat_id", -1);
        boolean known = false;
        for (Category c : db.categories) if (c.id == cat) known = true;
        if (!known) return fail("分类不存在", new ArrayList<>());
        double lat = r.d("cur_latitude", 0), lng = r.d("cur_longitude", 0);
        List<Object> list = page(onSale(lat, lng, null, cat), Math.max(1, r.i("num", 1)) - 1, lat, lng);
        return ok(list.isEmpty() ? "没有更多数据了" : "", list);
    }

    private Object detail(Listing l, Double lat, Double lng) {
        User o = db.users.get(l.ownerId);
        String dist = "";
        if (lat != null && o.storeLat != null) dist = Http.money(Data.km(lat, lng, o.storeLat, o.storeLng));
        return obj("address", o.address, "address_detail", o.addressDetail, "cat_id", l.catId, "cur_price", l.price,
                "distance", dist, "img", new ArrayList<>(l.imgs), "intro", l.intro,
                "latitude", o.storeLat == null ? "" : String.valueOf(o.storeLat),
                "longitude", o.storeLng == null ? "" : String.valueOf(o.storeLng),
                "store", o.store, "tel", o.phone, "title", l.title,
                "shelves", l.shelves, "store_id", l.id);
    }

    private Object storeInfo(Req r) {
        Listing l = db.listing(r.s("store_id"));
        if (l == null) return fail("店铺不存在");
        return ok("", detail(l, r.d("cur_latitude", 0), r.d("cur_longitude", 0)));
    }

    /** 检查发布的字段；返回错误信息，无误时为 null */
    private String fill(Listing l, Req r) {
        int cat = r.i("cat_id", -1);
        boolean known = false;
        for (Category c : db.categories) if (c.id == cat) known = true;
        if (!known) return "请选择分类";
        if (r.s("title").isEmpty()) return "请填写标题";
        double price;
        try {
            price = Double.parseDouble(r.s("cur_price"));
        } catch (NumberFormatException e) {
            return "请填写正确的价格";
        }
        if (price < 0) return "请填写正确的价格";
        List<String> imgs = new ArrayList<>();
        try {
            JsonElement e = JsonParser.parseString(r.s("img"));
            JsonArray arr = e.getAsJsonArray();
            for (JsonElement x : arr) imgs.add(x.getAsString());
        } catch (RuntimeException e) {
            return "图片参数错误";
        }
        if (imgs.isEmpty() || imgs.size() > 4) return "请上传1到4张图片";
        l.catId = cat;
        l.title = r.s("title");
        l.price = Http.money(price);
        l.intro = r.s("intro");
        l.imgs = imgs;
        return null;
    }

    private Object release(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        if (!AccountApi.hasStore(u)) return fail("请先设置店铺名和店铺详细地址");
        Listing l = new Listing();
        String err = fill(l, r);
        if (err != null) return fail(err);
        l.id = db.nextListing++;
        l.ownerId = u.id;
        l.releaseTime = Data.now();
        db.listings.put(l.id, l);
        return ok("发布成功", obj("store_id", String.valueOf(l.id)));
    }

    private Listing own(Req r, User u) {
        Listing l = db.listing(r.s("store_id"));
        return l != null && l.ownerId == u.id ? l : null;
    }

    /** 带 cat_id/title 的是修改；只带 shelves 的是上下架（请求 2 上架，1 下架） */
    private Object editRelease(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Listing l = own(r, u);
        if (l == null) return fail("发布信息不存在");
        if (r.has("shelves") && !r.has("cat_id") && !r.has("title")) {
            int s = r.i("shelves", 0);
            if (s == 2) {
                l.shelves = 1;
                return ok("已上架", null);
            }
            if (s == 1) {
                l.shelves = 2;
                return ok("已下架", null);
            }
            return fail("上下架参数错误");
        }
        Listing tmp = new Listing();
        String err = fill(tmp, r);
        if (err != null) return fail(err);
        l.catId = tmp.catId;
        l.title = tmp.title;
        l.price = tmp.price;
        l.intro = tmp.intro;
        l.imgs = tmp.imgs;
        l.releaseTime = Data.now();
        return ok("更新成功", null);
    }

    /** num 从 0 起算的页码 */
    private Object myReleases(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        List<Listing> mine = new ArrayList<>();
        for (Listing l : db.listings.values()) if (!l.deleted && l.ownerId == u.id) mine.add(0, l);
        int page = Math.max(0, r.i("num", 0));
        List<Object> list = new ArrayList<>();
        for (int i = page * PAGE; i < Math.min(mine.size(), (page + 1) * PAGE); i++) {
            Listing l = mine.get(i);
            list.add(obj("store_id", String.valueOf(l.id), "img", l.imgs.isEmpty() ? "" : l.imgs.get(0),
                    "store", u.store, "address", u.address, "address_detail", u.addressDetail,
                    "cur_price", l.price, "release_time", String.valueOf(l.releaseTime), "shelves", l.shelves,
                    "title", l.title));
        }
        if (mine.isEmpty()) return fail("您还没有发布信息", list);
        return ok(list.isEmpty() ? "没有更多数据了" : "", list);
    }

    private Object getRelease(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Listing l = own(r, u);
        if (l == null) return fail("发布信息不存在");
        return ok("", detail(l, null, null));
    }

    private Object deleteRelease(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Listing l = own(r, u);
        if (l == null) return fail("发布信息不存在");
        l.deleted = true;
        return ok("删除成功", null);
    }
}
