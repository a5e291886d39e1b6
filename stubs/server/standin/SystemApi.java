// Stand-in backend: app update, law and help texts, socket host, share and its QR code (zxing), the driver app,
// web pages and stored files.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;

import standin.Data.Banner;
import standin.Data.CarType;
import standin.Data.User;
import standin.Http.Raw;
import standin.Http.Req;

import static standin.Http.fail;
import static standin.Http.money;
import static standin.Http.obj;
import static standin.Http.ok;

final class SystemApi {

    private final Data db;
    private final StandInServer server;

    SystemApi(Data db, StandInServer server) {
        this.db = db;
        this.server = server;
    }

    Object handle(Req r) {
        String p = r.path;
        if (p.startsWith("system/app_update")) {
            return ok("", obj("code", db.appVersion, "id", db.appVersion, "status", db.appStatus,
                    "content", db.appNotes, "url", db.appUrl));
        }
        if (p.startsWith("uploads/")) {
            Data.File f = db.files.get(p.substring("uploads/".length()));
            if (f == null) return new Raw(404, "text/plain; charset=utf-8", Http.utf8("not found"));
            return new Raw(200, f.type, f.bytes);
        }
        if (p.startsWith("index/banner/")) {
            for (Banner b : db.banners) {
                if (p.equals("index/banner/" + b.id)) return Raw.html(b.title, "<img src=\"" + b.img + "\" width=\"100%\">");
            }
            return new Raw(404, "text/plain; charset=utf-8", Http.utf8("not found"));
        }
        if (p.startsWith("share/")) {
            User u = db.user(p.substring("share/".length()));
            if (u == null) return new Raw(404, "text/plain; charset=utf-8", Http.utf8("not found"));
            return Raw.html("邀请注册", "<p>好友 " + mask(u.phone) + " 邀请您注册乘车，新用户得乘车券。</p>");
        }
        switch (p) {
            case "": return Raw.html("官方网站", "<p>出行与周边好店。</p>");
            case "driver/get/get_law": return ok("", db.lawText);
            case "system/helper": return ok("", obj("img", new ArrayList<>(db.guideImgs)));
            case "system/get_socket_host":
                return ok("", server.socketHosts());
            case "system/get_share_qrcode": return qrCode(r);
            case "system/get_share": return share(r);
            case "system/get_price_detail": return priceDetail();
            case "system/get_apk/driver": {
                Data.File apk = db.files.get("driver.apk"); // 起始数据里的占位安装包
                return new Raw(200, apk.type, apk.bytes);
            }
            default: return null;
        }
    }

    private static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    private Object qrCode(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        String name = "qrcode_" + u.id + ".png";
        if (!db.files.containsKey(name)) {
            // 该用户分享链接的二维码，黑码白底
            BitMatrix m;
            try {
                m = new QRCodeWriter().encode(shareUrl(u), BarcodeFormat.QR_CODE, 200, 200);
            } catch (WriterException e) {
                throw new IllegalStateException(e);
            }
            db.files.put(name, new Data.File("image/png",
                    Http.png(m.getWidth(), m.getHeight(), (x, y) -> m.get(x, y) ? 0x000000 : 0xFFFFFF)));
        }
        return ok("", obj("img", Data.IMG + name));
    }

    private static String shareUrl(User u) {
        return "http://api.rideapp.example/share/" + u.id;
    }

    private Object share(Req r) {
        User u = db.user(r.s("user_id"));
        if (u == null) return fail("请先登录");
        return ok("", obj("title", "邀请好友注册", "content", "好友 " + mask(u.phone) + " 邀请您注册，新用户得"
                        + "乘车券。", "img", db.banners.get(0).img, "url", shareUrl(u)));
    }

    private Raw priceDetail() {
        StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>车型</th><th>起步价</th><th>里程费</th>"
                + "<th>时长费</th><th>最低消费</th><th>远途费</th></tr>");
        for (CarType c : db.carTypes) {
            sb.append("<tr><td>").append(c.name).append("</td><td>").append(money(c.startingFee))
                    .append("元</td><td>").append(money(c.priceDistance)).append("元/公里</td><td>")
                    .append(money(c.priceTime)).append("元/分钟</td><td>").append(money(c.minimumFee))
                    .append("元</td><td>超过").append((int) c.remoteStart).append("公里每公里加")
                    .append(money(c.remoteFee)).append("元</td></tr>");
        }
        sb.append("</table><p>顺风车车费按乘车人数计算。</p>");
        return Raw.html("计价规则", sb.toString());
    }
}
