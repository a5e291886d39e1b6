// Stand-in backend: the in-memory store (accounts, listings, orders, drivers, files) and its start data.
package standin;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

    /** 图片地址的前缀：经代理回到本服务 */
    static final String IMG = "http://api.rideapp.example/uploads/";
    /** 起始数据所在的城市中心（杭州，0571） */
    static final double CITY_LAT = 30.2741, CITY_LNG = 120.1551;

    static final class Sms {
        String code;
        long made;
        boolean used;
    }

    static final class Address {
        int id;
        String address;
        double lat, lng;
        int kind; // 2 家，3 公司
    }

    static final class Coupon {
        int id;
        double amount;
        String code, title, remark, failureTime;
        boolean used;
    }

    static final class Msg {
        String content;
        long sendDate;
    }

    static final class User {
        int id;
        String phone, password, deviceId;
        String nickname = "", avatar = IMG + "avatar_default.png", sex = "", age = "", signature = "";
        String store = "", address = "", addressDetail = "", industry = "", position = "";
        Double storeLat, storeLng;
        boolean online;
        final List<Address> addresses = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final List<Msg> messages = new ArrayList<>();
    }

    /** 一条发布（店铺条目）；店名、地址、电话与坐标取自发布者资料 */
    static final class Listing {
        int id, ownerId, catId;
        String title, price, intro;
        List<String> imgs = new ArrayList<>();
        int shelves = 1; // 1 在售，2 已下架
        long releaseTime;
        boolean deleted;
    }

    static final class Category {
        int id;
        String name, img;
    }

    static final class Banner {
        int id;
        String title, img;
    }

    static final class CarType {
        int id;
        String name, img;
        double startingFee, priceDistance, priceTime, minimumFee, remoteFee, remoteStart;
        String nightBegin = "23:00:00", nightEnd = "06:00:00";
    }

    static final class Driver {
        int id;
        String realname, plate, tel, avatar;
        double lat, lng;
        double starSum;
        int starCount;
        Integer orderId; // 正在服务的订单

        float level() {
            return starCount == 0 ? 5f : (float) (Math.round(starSum / starCount * 10) / 10.0);
        }
    }

    static final class Order {
        int id, userId, carType, passengers, notice, status;
        String departure, destination;
        double depLat, depLng, desLat, desLng;
        double estimate, estMileage, estTimer;
        long orderTime, startTime, endTime;
        Integer driverId;
        double driven;           // 已行驶公里
        double lastLat, lastLng; // 计算行驶距离用的上一个位置
        double fare, startingFee, mileageFee, timerFee, tips;
        boolean fareSet, deleted;
        int star;
        String content = "";
        int payType;
        String tradeNo;
        Integer couponId;
        double payPrice;
    }

    static final class File {
        final String type;
        final byte[] bytes;

        File(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Listing> listings = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    final List<Category> categories = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final List<CarType> carTypes = new ArrayList<>();
    final List<String> guideImgs = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>(); // {user_id, driver_id 或 "", content}
    final Map<String, File> files = new LinkedHashMap<>();
    String lawText;
    int appVersion = 1, appStatus = 1;
    int bannerLimit = -1; // 测试用：首页轮播图最多答几张，-1 不限
    String appNotes = "", appUrl = "";
    int nextUser = 1, nextListing = 1, nextOrder = 101, nextAddress = 1, nextCoupon = 1, nextFile = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** 两点间距离（公里） */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    Listing listing(String id) {
        try {
            Listing l = listings.get(Integer.parseInt(id.trim()));
            return l == null || l.deleted ? null : l;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    Order order(String id) {
        try {
            return orders.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    CarType carType(int id) {
        for (CarType c : carTypes) {
            if (c.id == id) return c;
        }
        return null;
    }

    String image(String name, int w, int h, int rgb) {
        files.put(name, new File("image/png", Http.png(w, h, rgb)));
        return IMG + name;
    }

    void message(User u, String content) {
        Msg m = new Msg();
        m.content = content;
        m.sendDate = now();
        u.messages.add(0, m);
    }

    User newUser(String phone, String password) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    // ---- 起始数据 ----

    private static final int[] PALETTE = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00897B, 0x1E88E5, 0x3949AB,
            0x8E24AA, 0x6D4C41, 0x546E7A};

    private static final String[] CAT_NAMES = {"美食", "酒店", "休闲娱乐", "丽人", "生活服务", "购物", "汽车服务"};

    // 店名、标题、价格；前 12 家属美食，其后每类 2 家
    private static final String[][] STORES = {
            {"湖畔面馆", "招牌片儿川", "18.00"}, {"西溪小厨", "家常三人套餐", "128.00"},
            {"龙井茶餐厅", "龙井虾仁套餐", "168.00"}, {"河坊街点心铺", "小笼包两笼", "26.00"},
            {"钱塘鱼庄", "清蒸鲈鱼套餐", "98.00"}, {"武林烧烤", "烤串双人餐", "88.00"},
            {"断桥甜品", "桂花藕粉", "15.00"}, {"南山火锅", "火锅四人套餐", "238.00"},
            {"吴山饺子馆", "鲜肉水饺一斤", "32.00"}, {"湖滨咖啡", "手冲咖啡", "35.00"},
            {"孤山素食", "素斋双人餐", "76.00"}, {"城站快餐", "工作日午餐", "22.00"},
            {"湖景酒店", "标准间一晚", "399.00"}, {"西湖客栈", "大床房一晚", "268.00"},
            {"星光影院", "双人观影券", "70.00"}, {"欢唱KTV", "小包三小时", "99.00"},
            {"青丝美发", "洗剪吹", "48.00"}, {"悦容美甲", "基础美甲", "68.00"},
            {"便民洗衣", "衬衫干洗", "12.00"}, {"安心家政", "两小时保洁", "80.00"},
            {"湖滨百货", "购物代金券", "90.00"}, {"文创小铺", "西湖明信片一套", "20.00"},
            {"快修汽车", "标准洗车", "30.00"}, {"车友养护", "小保养套餐", "299.00"},
    };

    void load() {
        image("avatar_default.png", 16, 16, 0x9E9E9E);
        for (int i = 0; i < CAT_NAMES.length; i++) {
            Category c = new Category();
            c.id = i + 1;
            c.name = CAT_NAMES[i];
            c.img = image("cat_" + c.id + ".png", 16, 16, PALETTE[i % PALETTE.length]);
            categories.add(c);
        }
        String[] bannerTitles = {"新用户乘车立减", "周边好店推荐", "顺风车上线"};
        for (int i = 0; i < bannerTitles.length; i++) {
            Banner b = new Banner();
            b.id = i + 1;
            b.title = bannerTitles[i];
            b.img = image("banner_" + b.id + ".png", 32, 16, PALETTE[(i + 5) % PALETTE.length]);
            banners.add(b);
        }
        carTypes.add(carType(1, "快车", 10.0, 2.0, 0.5, 10.0, 1.0, 20));
        carTypes.add(carType(2, "顺风车", 8.0, 1.5, 0.3, 8.0, 0.8, 30));
        for (int i = 1; i <= 3; i++) guideImgs.add(image("guide_" + i + ".png", 18, 32, PALETTE[i + 2]));
        // 司机端安装包：一个小小的占位文件，不是真的安装包，只供“成为车主”下载并交给安装器
        files.put("driver.apk", new File("application/vnd.android.package-archive",
                Http.utf8("司机端安装包占位文件，不是真的安装包")));
        lawText = "用户服务条款\n1. 用户注册时须提供本人手机号码并妥善保管密码。\n"
                + "2. 下单前请确认起点与终点，司机接单后取消可能影响信用。\n"
                + "3. 车费按里程与时长计算，行程结束后请及时支付。\n"
                + "4. 发布的店铺信息须真实有效，平台有权下架违规信息。";
        appNotes = "当前版本 1.0";
        String[][] ds = {{"张师傅", "浙A·D1234", "13900000001"}, {"李师傅", "浙A·F5678", "13900000002"},
                {"王师傅", "浙A·K9012", "13900000003"}};
        for (int i = 0; i < ds.length; i++) {
            Driver d = new Driver();
            d.id = i + 1;
            d.realname = ds[i][0];
            d.plate = ds[i][1];
            d.tel = ds[i][2];
            d.avatar = image("driver_" + d.id + ".png", 16, 16, PALETTE[(i + 7) % PALETTE.length]);
            d.lat = CITY_LAT + 0.006 * (i - 1);
            d.lng = CITY_LNG + 0.008 * ((i % 2) * 2 - 1);
            drivers.put(d.id, d);
        }
        long t = now() - 86400L * 3;
        for (int i = 0; i < STORES.length; i++) {
            // 商家账号：无密码，不能登录，只作为店铺资料的来源
            User m = newUser(String.format("1370000%04d", i + 1), null);
            m.nickname = STORES[i][0];
            m.store = STORES[i][0];
            m.address = "浙江省杭州市";
            m.addressDetail = "上城区示例路" + (i + 1) + "号";
            double ring = 0.004 + 0.0012 * i; // 由近到远
            double ang = i * 2.4;
            m.storeLat = CITY_LAT + ring * Math.sin(ang);
            m.storeLng = CITY_LNG + ring * Math.cos(ang) * 1.15;
            Listing l = new Listing();
            l.id = nextListing++;
            l.ownerId = m.id;
            l.catId = i < 12 ? 1 : 2 + (i - 12) / 2;
            l.title = STORES[i][1];
            l.price = STORES[i][2];
            l.intro = "<p>" + STORES[i][0] + "：" + STORES[i][1] + "，到店出示即可使用。</p>";
            int n = 1 + i % 3;
            for (int k = 0; k < n; k++) {
                l.imgs.add(image("store_" + l.id + "_" + k + ".png", 24, 24, PALETTE[(i + k) % PALETTE.length]));
            }
            l.releaseTime = t + i * 600;
            listings.put(l.id, l);
        }
    }

    private CarType carType(int id, String name, double start, double perKm, double perMin, double min,
                            double remote, double remoteStart) {
        CarType c = new CarType();
        c.id = id;
        c.name = name;
        c.img = image("car_" + id + ".png", 24, 16, id == 1 ? 0x1E88E5 : 0x43A047);
        c.startingFee = start;
        c.priceDistance = perKm;
        c.priceTime = perMin;
        c.minimumFee = min;
        c.remoteFee = remote;
        c.remoteStart = remoteStart;
        return c;
    }
}
