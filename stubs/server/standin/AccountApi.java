// Stand-in backend: accounts, SMS codes, device binding, profile, uploads, addresses, messages, wallet, feedback.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Data.Address;
import standin.Data.Coupon;
import standin.Data.Msg;
import standin.Data.User;
import standin.Http.Req;

import static standin.Http.fail;
import static standin.Http.obj;
import static standin.Http.ok;

final class AccountApi {

    static final int PAGE = 10;
    private static final long SMS_TTL = 600; // 秒

    private final Data db;

    AccountApi(Data db) {
        this.db = db;
    }

    Object handle(Req r) {
        switch (r.path) {
            case "login/get_sms_code": return sendCode(r);
            case "login/chk_sms_code": return checkCode(r);
            case "register": return register(r);
            case "login/do_check": return login(r);
            case "login/login_by_message": return smsLogin(r);
            case "login/forget_pwd": return forgetPassword(r);
            case "login/reset_device": return resetDevice(r);
            case "login/logout": return logout(r);
            case "users/user/change_password": return changePassword(r);
            case "users/user/get_info": return info(r);
            case "users/user/edit": return edit(r);
            case "system/upload_img": return upload(r);
            case "users/user/get_my_address": return addresses(r);
            case "users/user/add_my_address": return saveAddress(r, false);
            case "users/user/edit_my_address": return saveAddress(r, true);
            case "users/user/del_my_address": return deleteAddress(r);
            case "users/user/set_store_address": return storeAddress(r);
            case "users/user/get_message": return messages(r);
            case "users/user/get_my_wallet": return wallet(r);
            case "users/user/feedback": return feedback(r);
            default: return null;
        }
    }

    static boolean isPhone(String s) {
        return s.matches("1\\d{10}");
    }

    /** 为号码生成验证码并保存 */
    String makeCode(String phone) {
        Data.Sms s = new Data.Sms();
        s.code = String.valueOf(100000 + db.random.nextInt(900000));
        s.made = Data.now();
        db.sms.put(phone, s);
        return s.code;
    }

    private boolean codeValid(String phone, String code) {
        Data.Sms s = db.sms.get(phone);
        return s != null && !s.used && s.code.equals(code) && Data.now() - s.made <= SMS_TTL;
    }

    private void useCode(String phone) {
        db.sms.get(phone).used = true;
    }

    private Object sendCode(Req r) {
        String phone = r.s("username");
        int type = r.i("sms_type", 0);
        if (!isPhone(phone)) return fail("请输入正确的手机号");
        User u = db.byPhone(phone);
        if (type == 1 && u != null) return fail("该手机号已注册");
        if ((type == 2 || type == 7) && u == null) return fail("该手机号未注册");
        if (type != 1 && type != 2 && type != 7) return fail("短信类型错误");
        makeCode(phone);
        return ok("验证码已发送", null);
    }

    private Object checkCode(Req r) {
        if (!codeValid(r.s("username"), r.s("sms_code"))) return fail("验证码错误或已过期");
        return ok("验证成功", null);
    }

    private Object register(Req r) {
        String phone = r.s("username");
        String pwd = r.s("password");
        if (!isPhone(phone)) return fail("请输入正确的手机号");
        if (db.byPhone(phone) != null) return fail("该手机号已注册");
        if (pwd.length() < 6) return fail("密码不能少于6位");
        if (!codeValid(phone, r.s("phone_code"))) return fail("验证码错误或已过期");
        useCode(phone);
        User u = db.newUser(phone, pwd);
        u.online = true;
        Coupon c = new Coupon();
        c.id = db.nextCoupon++;
        c.amount = 5;
        c.code = "NEW" + u.id;
        c.title = "新人乘车券";
        c.remark = "乘车支付时抵扣";
        c.failureTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date((Data.now() + 30 * 86400L) * 1000));
        u.coupons.add(c);
        db.message(u, "欢迎注册，已为您发放" + Http.money(c.amount) + "元新人乘车券。");
        return ok("注册成功", obj("user_id", String.valueOf(u.id)));
    }

    private Map<String, Object> loginReply(User u, String deviceId) {
        if (u.deviceId == null) {
            u.deviceId = deviceId; // 首次登录绑定设备
        } else if (!u.deviceId.equals(deviceId)) {
            return fail("您正在新设备上登录，请先验证手机号", "device_false");
        }
        u.online = true;
        return ok("登录成功", obj("user_id", String.valueOf(u.id), "avatar", u.avatar, "nickname", u.nickname));
    }

    private Object login(Req r) {
        User u = db.byPhone(r.s("username"));
        if (u == null || u.password == null) return fail("该手机号未注册", "");
        if (!u.password.equals(r.s("password"))) return fail("密码错误", "");
        return loginReply(u, r.s("device_id"));
    }

    private Object smsLogin(Req r) {
        String phone = r.s("username");
        User u = db.byPhone(phone);
        if (u == null || u.password == null) return fail("该手机号未注册", "");
        if (!codeValid(phone, r.s("sms_code"))) return fail("验证码错误或已过期", "");
        Map<String, Object> reply = loginReply(u, r.s("device_id"));
        if (Boolean.TRUE.equals(reply.get("code"))) useCode(phone);
        return reply;
    }

    private Object forgetPassword(Req r) {
        String phone = r.s("username");
        User u = db.byPhone(phone);
        if (u == null || u.password == null) return fail("该手机号未注册");
        if (r.s("password").length() < 6) return fail("密码不能少于6位");
        if (!codeValid(phone, r.s("sms_code"))) return fail("验证码错误或已过期");
        useCode(phone);
        u.password = r.s("password");
        return ok("密码已重置，请重新登录", null);
    }

    private Object resetDevice(Req r) {
        String phone = r.s("username");
        User u = db.byPhone(phone);
        if (u == null || u.password == null) return fail("该手机号未注册");
        if (!codeValid(phone, r.s("sms_code"))) return fail("验证码错误或已过期");
        useCode(phone);
        u.deviceId = null; // 下次登录绑定新设备
        return ok("验证成功，请重新登录", null);
    }

    private Object logout(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        u.online = false;
        return ok("已退出登录", null);
    }

    private Object changePassword(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        if (!r.s("old_pwd").equals(u.password)) return fail("原密码错误");
        if (r.s("new_pwd").length() < 6) return fail("新密码不能少于6位");
        u.password = r.s("new_pwd");
        return ok("密码修改成功", null);
    }

    private Object info(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        return ok("", obj("address", u.address, "address_detail", u.addressDetail, "age", u.age,
                "avatar", u.avatar, "nickname", u.nickname, "sex", u.sex, "signature", u.signature,
                "store", u.store, "tel", u.phone));
    }

    private Object edit(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        boolean any = false;
        String[] keys = {"nickname", "signature", "industry", "position", "store", "address", "age", "sex", "address_detail"};
        for (String k : keys) {
            if (!r.has(k)) continue;
            String v = r.s(k);
            if (k.equals("sex") && !v.equals("0") && !v.equals("1")) return fail("性别参数错误");
            switch (k) {
                case "nickname": u.nickname = v; break;
                case "signature": u.signature = v; break;
                case "industry": u.industry = v; break;
                case "position": u.position = v; break;
                case "store": u.store = v; break;
                case "address": u.address = v; break;
                case "age": u.age = v; break;
                case "sex": u.sex = v; break;
                default: u.addressDetail = v; break;
            }
            any = true;
        }
        if (r.has("store_latitude") && r.has("store_longitude")) {
            double lat = r.d("store_latitude", Double.NaN), lng = r.d("store_longitude", Double.NaN);
            if (Double.isNaN(lat) || Double.isNaN(lng)) return fail("坐标参数错误");
            u.storeLat = lat;
            u.storeLng = lng;
            any = true;
        }
        if (!any) return fail("没有要修改的内容");
        return ok("修改成功", null);
    }

    private Object upload(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        Http.Part part = r.files.get("upfile");
        if (part == null || part.bytes.length == 0) return fail("请选择图片");
        String ext = "jpg";
        int dot = part.filename.lastIndexOf('.');
        if (dot >= 0 && dot < part.filename.length() - 1) ext = part.filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (!ext.matches("[a-z0-9]{1,5}")) ext = "jpg";
        String name = "up_" + u.id + "_" + (db.nextFile++) + "." + ext;
        String type = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : "image/jpeg";
        db.files.put(name, new Data.File(type, part.bytes));
        String url = Data.IMG + name;
        if (r.s("img_type").equals("1")) u.avatar = url;
        return ok("上传成功", obj("img_url", url));
    }

    private Object addresses(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        if (u.addresses.isEmpty()) return fail("暂无常用地址", new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (Address a : u.addresses) {
            list.add(obj("id", String.valueOf(a.id), "address", a.address, "status", String.valueOf(a.kind),
                    "latitude", String.valueOf(a.lat), "longitude", String.valueOf(a.lng)));
        }
        return ok("", list);
    }

    private Object saveAddress(Req r, boolean edit) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        int kind = r.i("status", 0);
        double lat = r.d("latitude", Double.NaN), lng = r.d("longitude", Double.NaN);
        if (kind != 2 && kind != 3) return fail("地址类型错误");
        if (r.s("address").isEmpty() || Double.isNaN(lat) || Double.isNaN(lng)) return fail("地址信息不完整");
        Address a = null;
        for (Address x : u.addresses) {
            if (edit ? String.valueOf(x.id).equals(r.s("id")) : x.kind == kind) a = x;
        }
        if (edit && a == null) return fail("地址不存在");
        if (a == null) {
            a = new Address();
            a.id = db.nextAddress++;
            u.addresses.add(a);
        }
        a.kind = kind;
        a.address = r.s("address");
        a.lat = lat;
        a.lng = lng;
        return ok(edit ? "修改成功" : "添加成功", null);
    }

    private Object deleteAddress(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        for (Address a : u.addresses) {
            if (String.valueOf(a.id).equals(r.s("id"))) {
                u.addresses.remove(a);
                return ok("删除成功", null);
            }
        }
        return fail("地址不存在");
    }

    private Object storeAddress(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        if (hasStore(u)) return ok("已设置店铺名和地址", null);
        return fail(""); // msg 为空时客户端提示去设置
    }

    static boolean hasStore(User u) {
        return !u.store.isEmpty() && !u.addressDetail.isEmpty() && u.storeLat != null && u.storeLng != null;
    }

    private Object messages(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        List<Object> list = new ArrayList<>();
        int page = Math.max(1, r.i("page", 1));
        for (int i = (page - 1) * PAGE; i < Math.min(u.messages.size(), page * PAGE); i++) {
            Msg m = u.messages.get(i);
            list.add(obj("content", m.content, "send_date", String.valueOf(m.sendDate)));
        }
        if (list.isEmpty()) return fail("没有更多消息了", list);
        return ok("", list);
    }

    private Object wallet(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        List<Object> list = new ArrayList<>();
        double sum = 0;
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (Coupon c : u.coupons) {
            if (c.used || c.failureTime.compareTo(today) < 0) continue;
            sum += c.amount;
            list.add(obj("id", String.valueOf(c.id), "amount", c.amount, "coupon_code", c.code,
                    "failure_time", c.failureTime, "remark", c.remark, "title", c.title));
        }
        return ok("", obj("amount", Http.round2(sum), "coupon", list));
    }

    /** 有 driver_id 的是投诉，没有的是意见反馈 */
    private Object feedback(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        String content = r.s("content");
        if (content.isEmpty()) return fail("请填写内容");
        boolean complaint = r.has("driver_id");
        if (complaint && (r.s("driver_id").isEmpty() || db.drivers.get(r.i("driver_id", -1)) == null)) {
            return fail("司机不存在");
        }
        db.feedback.add(new String[]{String.valueOf(u.id), complaint ? r.s("driver_id") : "", content});
        return ok(complaint ? "投诉已提交，我们会尽快处理" : "感谢您的反馈", null);
    }
}
