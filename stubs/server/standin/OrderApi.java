// Stand-in backend: car types, fare estimates, orders (call, cancel, current, list, detail, pay, tip, rate) and the driver's moves.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.Data.CarType;
import standin.Data.Coupon;
import standin.Data.Driver;
import standin.Data.Order;
import standin.Data.User;
import standin.Http.Req;

import static standin.Http.fail;
import static standin.Http.money;
import static standin.Http.obj;
import static standin.Http.ok;
import static standin.Http.round2;

final class OrderApi {

    /** 把 new_msg 推给乘客 */
    interface Pusher {
        void push(int userId, Object payload);
    }

    static final int PAGE = 10;
    /** 下单时通知这个半径（公里）内的空闲司机 */
    static final double NOTIFY_KM = 5;

    private final Data db;
    private final Pusher pusher;

    OrderApi(Data db, Pusher pusher) {
        this.db = db;
        this.pusher = pusher;
    }

    Object handle(Req r) {
        switch (r.path) {
            case "users/user/get_car_type": return carTypes(r);
            case "orders/add/cos_estimate": return estimate(r, 1);
            case "ride/orders/cos_estimate": return estimate(r, 2);
            case "orders/add": return call(r, 1);
            case "ride/orders": return call(r, 2);
            case "orders/get/current": return current(r);
            case "orders/save/cancel": return cancel(r, 1);
            case "ride/orders/cancel": return cancel(r, 2);
            case "orders/get/location": return location(r);
            case "orders/add/driver_tips": return tips(r, 1);
            case "ride/orders/driver_tips": return tips(r, 2);
            case "orders/get/order_list": return list(r);
            case "orders/get/detail": return detail(r);
            case "orders/save/del": return delete(r);
            case "users/user/assessment": return assess(r);
            case "orders/pay/submit": return paySubmit(r);
            case "orders/notify/alipay": return notifyPaid(r, 1);
            case "orders/notify/wxpay": return notifyPaid(r, 2);
            default: return null;
        }
    }

    static boolean active(int status) {
        return (status >= 1 && status <= 5) || status == 9;
    }

    /** {起步费, 里程费, 时长费, 合计} */
    static double[] fare(CarType c, double km, double minutes) {
        double mileage = km * c.priceDistance + Math.max(0, km - c.remoteStart) * c.remoteFee;
        double timer = minutes * c.priceTime;
        double total = Math.max(c.minimumFee, c.startingFee + mileage + timer);
        return new double[]{c.startingFee, round2(mileage), round2(timer), round2(total)};
    }

    private Object carTypes(Req r) {
        List<Object> list = new ArrayList<>();
        for (CarType c : db.carTypes) {
            list.add(obj("additional_fee", "0.00", "dynamic_fee", "1", "id", c.id, "img", c.img,
                    "minimun_fee", money(c.minimumFee), "name", c.name, "night_fee", "0.00",
                    "night_time_begin", c.nightBegin, "night_time_end", c.nightEnd,
                    "price_distance", money(c.priceDistance), "price_time", money(c.priceTime),
                    "remote_fee", money(c.remoteFee), "remote_start", String.valueOf((int) c.remoteStart),
                    "return_fee", "0.00", "starting_fee", money(c.startingFee), "status", "1"));
        }
        return ok("", list);
    }

    /** distance 公里，duration 分钟；顺风车按人数计 */
    private Object estimate(Req r, int type) {
        double km = r.d("distance", -1), min = r.d("duration", -1);
        if (km < 0 || min < 0) return fail("缺少里程或时长");
        int n = type == 2 ? r.i("number", 1) : 1;
        if (n < 1 || n > 9) return fail("乘车人数错误");
        double[] f = fare(db.carType(type), km, min);
        return ok("", obj("total_amount", money(f[3] * n), "mileage_fee", round2(f[1] * n), "timer_fee", round2(f[2] * n)));
    }

    private Order newest(int userId, boolean onlyActive) {
        Order best = null;
        for (Order o : db.orders.values()) {
            if (o.userId != userId || (onlyActive && !active(o.status))) continue;
            if (best == null || o.id > best.id) best = o;
        }
        return best;
    }

    Integer newestId(int userId) {
        Order o = newest(userId, false);
        return o == null ? null : o.id;
    }

    private Object call(Req r, int type) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        if (r.i("car_type_id", type) != type) return fail("车型与下单接口不符");
        if (newest(u.id, true) != null) return fail("您有未完成的行程，请先完成");
        double depLat = r.d("dep_latitude", Double.NaN), depLng = r.d("dep_longitude", Double.NaN);
        double desLat = r.d("des_latitude", Double.NaN), desLng = r.d("des_longitude", Double.NaN);
        if (Double.isNaN(depLat) || Double.isNaN(depLng) || Double.isNaN(desLat) || Double.isNaN(desLng)) {
            return fail("请选择起点和终点");
        }
        double amount = r.d("order_amount", 0);
        if (amount <= 0) return fail("请先估算车费");
        int n = r.i("number", 1);
        if (n < 1 || n > 9) return fail("乘车人数错误");
        Order o = new Order();
        o.id = db.nextOrder++;
        o.userId = u.id;
        o.carType = type;
        o.passengers = n;
        o.departure = r.s("departure");
        o.destination = r.s("destination");
        o.depLat = depLat;
        o.depLng = depLng;
        o.desLat = desLat;
        o.desLng = desLng;
        o.estimate = round2(amount);
        o.estMileage = round2(r.d("mileage_fee", 0));
        o.estTimer = round2(r.d("timer_fee", 0));
        o.orderTime = Data.now();
        o.status = 1;
        for (Driver d : db.drivers.values()) {
            if (d.orderId == null && Data.km(d.lat, d.lng, depLat, depLng) <= NOTIFY_KM) o.notice++;
        }
        db.orders.put(o.id, o);
        return ok("下单成功，正在为您通知司机", obj("order_id", String.valueOf(o.id), "notice", o.notice));
    }

    private double due(Order o) {
        return round2((o.fareSet ? o.fare : o.estimate) + o.tips);
    }

    private Object current(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Order o = newest(u.id, true);
        if (o == null) return fail("当前没有进行中的行程");
        Driver d = o.driverId == null ? null : db.drivers.get(o.driverId);
        CarType c = db.carType(o.carType);
        String total = money(due(o));
        if (o.status == 3 && o.carType == 1) {
            double min = (Data.now() - o.startTime) / 60.0;
            total = money(fare(c, o.driven, min)[3] + o.tips);
        }
        Map<String, Object> m = obj("id", String.valueOf(o.id), "status", o.status, "car_type_id", o.carType,
                "order_time", o.orderTime, "notify", o.notice,
                "driver_id", d == null ? "" : String.valueOf(d.id), "realname", d == null ? "" : d.realname,
                "avatar", d == null ? "" : d.avatar, "number", d == null ? "" : d.plate, "tel", d == null ? "" : d.tel,
                "level_star", d == null ? 0f : d.level(), "nickname", u.nickname,
                "order_amount", due(o), "total_amount", total,
                "starting_fee", money(o.fareSet ? o.startingFee : c.startingFee),
                "mileage_fee", money(o.fareSet ? o.mileageFee : o.estMileage),
                "timer_fee", money(o.fareSet ? o.timerFee : o.estTimer),
                "driver_tips", money(o.tips),
                "distance", money(o.driven),
                "un_distance", money(d == null ? Data.km(o.depLat, o.depLng, o.desLat, o.desLng) : Data.km(d.lat, d.lng, o.desLat, o.desLng)),
                "dep_latitude", o.depLat, "dep_longitude", o.depLng, "des_latitude", o.desLat, "des_longitude", o.desLng);
        if (d != null) {
            m.put("cur_latitude", d.lat);
            m.put("cur_longitude", d.lng);
        }
        return ok("", m);
    }

    private Order own(Req r, User u) {
        Order o = db.order(r.s("order_id"));
        return o != null && o.userId == u.id && !o.deleted ? o : null;
    }

    private Object cancel(Req r, int type) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Order o = own(r, u);
        if (o == null || o.carType != type) return fail("订单不存在");
        if (o.status != 1 && o.status != 2) return fail("当前状态不能取消行程");
        o.status = 0;
        freeDriver(o);
        db.message(u, "您的订单" + o.id + "已取消。");
        return ok("行程已取消", null);
    }

    private void freeDriver(Order o) {
        if (o.driverId != null) {
            Driver d = db.drivers.get(o.driverId);
            if (d != null && Integer.valueOf(o.id).equals(d.orderId)) d.orderId = null;
        }
    }

    private Object location(Req r) {
        Order o = db.order(r.s("order_id"));
        if (o == null) return fail("订单不存在");
        if (o.driverId == null) return fail("司机尚未接单");
        Driver d = db.drivers.get(o.driverId);
        return ok("", obj("cur_latitude", d.lat, "cur_longitude", d.lng));
    }

    private Object tips(Req r, int type) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Order o = own(r, u);
        if (o == null || o.carType != type) return fail("订单不存在");
        if (o.status != 1) return fail("司机已接单，不能再加小费");
        int amount;
        try {
            amount = Integer.parseInt(r.s("amount"));
        } catch (NumberFormatException e) {
            return fail("小费金额错误");
        }
        if (amount < 1) return fail("小费金额错误");
        o.tips += amount;
        return ok("已加小费" + amount + "元，共" + money(o.tips) + "元", null);
    }

    private Object listItem(Order o) {
        return obj("id", String.valueOf(o.id), "uid", String.valueOf(o.userId), "user_status", "1",
                "departure_time", String.valueOf(o.orderTime), "departure", o.departure,
                "destination", o.destination, "status", o.status, "car_type_id", o.carType);
    }

    /** page 从 1 起算 */
    private Object list(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        List<Order> mine = new ArrayList<>();
        for (Order o : db.orders.values()) if (o.userId == u.id && !o.deleted) mine.add(0, o);
        int page = Math.max(1, r.i("page", 1));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(mine.size(), page * PAGE); i++) list.add(listItem(mine.get(i)));
        if (list.isEmpty()) return fail(page == 1 ? "暂无行程" : "没有更多了", list);
        return ok("", list);
    }

    private Object detail(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Order o = own(r, u);
        if (o == null) return fail("订单不存在");
        Driver d = o.driverId == null ? null : db.drivers.get(o.driverId);
        return ok("", obj("id", String.valueOf(o.id), "status", o.status, "car_type_id", o.carType,
                "order_time", String.valueOf(o.orderTime), "departure", o.departure, "destination", o.destination,
                "driver_id", d == null ? "" : String.valueOf(d.id), "avatar", d == null ? "" : d.avatar,
                "realname", d == null ? "" : d.realname, "number", d == null ? "" : d.plate,
                "tel", d == null ? "" : d.tel, "level_star", d == null ? 0f : d.level(),
                "star", o.star, "content", o.content, "order_amount", due(o),
                "distance", money(o.driven),
                "mileage_fee", money(o.fareSet ? o.mileageFee : o.estMileage),
                "timer_fee", money(o.fareSet ? o.timerFee : o.estTimer),
                "driver_tips", money(o.tips)));
    }

    private Object delete(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Order o = own(r, u);
        if (o == null) return fail("订单不存在");
        if (active(o.status)) return fail("进行中的行程不能删除");
        o.deleted = true;
        return ok("删除成功", null);
    }

    private Object assess(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Order o = own(r, u);
        if (o == null) return fail("订单不存在");
        if (o.status != 6) return fail("该行程当前不能评价");
        if (r.has("driver_id") && !r.s("driver_id").equals(String.valueOf(o.driverId))) return fail("司机信息不符");
        int star = r.has("star") ? r.i("star", 0) : 5;
        if (star < 1 || star > 5) return fail("评分须为1到5星");
        o.star = star;
        o.content = r.s("content");
        o.status = 7;
        Driver d = db.drivers.get(o.driverId);
        if (d != null) {
            d.starSum += star;
            d.starCount++;
        }
        return ok("评价成功，感谢您的反馈", null);
    }

    private Object paySubmit(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Order o = own(r, u);
        if (o == null) return fail("订单不存在");
        if (o.status != 4 && o.status != 5 && o.status != 9) return fail("该订单当前不需要支付");
        int type = r.i("pay_type", 0);
        if (type != 1 && type != 2) return fail("请选择支付方式");
        Coupon coupon = null;
        String cid = r.s("pay_coupon");
        if (!cid.isEmpty() && !cid.equals("-1")) {
            for (Coupon c : u.coupons) if (String.valueOf(c.id).equals(cid) && !c.used) coupon = c;
            if (coupon == null) return fail("优惠券不可用");
        }
        double price = Math.max(0.01, round2(due(o) - (coupon == null ? 0 : coupon.amount)));
        o.payType = type;
        o.couponId = coupon == null ? null : coupon.id;
        o.payPrice = price;
        o.tradeNo = "T" + o.id + "N" + (db.nextFile++);
        Map<String, Object> m = obj("code", true, "msg", "请完成支付", "alipay", null, "wxpay", null);
        Object pay;
        if (type == 1) {
            pay = obj("out_trade_no", o.tradeNo, "price", money(price), "productName", "车费",
                    "productDescription", "行程" + o.id + "：" + o.departure + " 至 " + o.destination);
            m.put("alipay", pay);
        } else {
            String nonce = Long.toHexString(db.random.nextLong());
            String ts = String.valueOf(Data.now());
            String prepay = "wx" + o.tradeNo;
            pay = obj("appid", "YOUR_WECHAT_APP_ID", "noncestr", nonce, "partnerid", "YOUR_WECHAT_PARTNER_ID",
                    "prepayid", prepay, "sign", md5(prepay + nonce + ts + money(price)), "timestamp", ts);
            m.put("wxpay", pay);
        }
        m.put("data", pay);
        return m;
    }

    private static String md5(String s) {
        try {
            byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 支付平台的回调（应用自己不调用）：order_id 或 out_trade_no */
    private Object notifyPaid(Req r, int type) {
        Order o = db.order(r.s("order_id"));
        if (o == null && !r.s("out_trade_no").isEmpty()) {
            for (Order x : db.orders.values()) if (r.s("out_trade_no").equals(x.tradeNo)) o = x;
        }
        if (o == null) return fail("订单不存在");
        if (o.payType == 0) o.payType = type;
        String err = paid(o);
        return err == null ? ok("success", null) : fail(err);
    }

    // ---- 司机一方与支付结果：返回错误信息，成功为 null ----

    private void push(Order o, String msg) {
        User u = db.users.get(o.userId);
        db.message(u, "订单" + o.id + "：" + msg);
        pusher.push(o.userId, obj("msg", msg, "order_id", o.id, "status", o.status, "ts", System.currentTimeMillis()));
    }

    String accept(Order o) {
        if (o.status != 1) return "订单不在等待接单状态";
        Driver best = null;
        for (Driver d : db.drivers.values()) {
            if (d.orderId != null) continue;
            if (best == null || Data.km(d.lat, d.lng, o.depLat, o.depLng) < Data.km(best.lat, best.lng, o.depLat, o.depLng)) best = d;
        }
        if (best == null) return "没有空闲司机";
        best.orderId = o.id;
        o.driverId = best.id;
        o.status = 2;
        push(o, best.realname + "已接单，正在赶来");
        return null;
    }

    /** 快车：到达并开始行程（3）；顺风车：到达上车点，等乘客确认上车并支付（5） */
    String start(Order o) {
        if (o.status != 2) return "订单不在已接单状态";
        Driver d = db.drivers.get(o.driverId);
        d.lat = o.depLat;
        d.lng = o.depLng;
        if (o.carType == 2) {
            o.status = 5;
            push(o, "司机已到达上车点，请确认上车并支付车费");
        } else {
            begin(o);
            push(o, "司机已接到您，行程开始");
        }
        return null;
    }

    private void begin(Order o) {
        o.status = 3;
        o.startTime = Data.now();
        o.driven = 0;
        Driver d = db.drivers.get(o.driverId);
        o.lastLat = d.lat;
        o.lastLng = d.lng;
    }

    String move(Order o, double lat, double lng) {
        if (o.driverId == null || !active(o.status)) return "订单没有正在服务的司机";
        Driver d = db.drivers.get(o.driverId);
        d.lat = lat;
        d.lng = lng;
        if (o.status == 3) {
            o.driven = round2(o.driven + Data.km(o.lastLat, o.lastLng, lat, lng));
            o.lastLat = lat;
            o.lastLng = lng;
        }
        return null;
    }

    /** 快车：结束行程，待支付（4）；顺风车已先付款：结束即待评价（6） */
    String end(Order o, double fare) {
        if (o.status != 3) return "订单不在行程中";
        if (fare < 0) return "车费不能为负";
        CarType c = db.carType(o.carType);
        double min = (Data.now() - o.startTime) / 60.0;
        o.fare = round2(fare);
        o.startingFee = Math.min(o.fare, c.startingFee);
        o.mileageFee = round2(Math.min(o.fare - o.startingFee, fare(c, o.driven, 0)[1]));
        o.timerFee = round2(o.fare - o.startingFee - o.mileageFee);
        o.fareSet = true;
        o.endTime = Data.now();
        freeDriver(o);
        if (o.carType == 2) {
            o.status = 6;
            push(o, "行程结束，请为司机评价");
        } else {
            o.status = 4;
            push(o, "行程结束，本次车费" + money(due(o)) + "元，请支付");
        }
        return null;
    }

    /** 快车付款后待评价（6）；顺风车在上车点付款后开始行程（3） */
    String paid(Order o) {
        if (o.status != 4 && o.status != 5 && o.status != 9) return "订单不在待支付状态";
        User u = db.users.get(o.userId);
        if (o.couponId != null) {
            for (Coupon c : u.coupons) if (c.id == o.couponId) c.used = true;
        }
        if (o.carType == 2 && o.status == 5) {
            begin(o);
            push(o, "支付成功，行程开始");
        } else {
            o.status = 6;
            push(o, "支付成功，请为司机评价");
        }
        return null;
    }
}
