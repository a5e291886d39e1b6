// Stand-in for the app's backend: one HTTP server for every *.example host (reached through the HTTP proxy
// setting, routed by path) plus the socket.io server that pushes new_msg to "u" + user_id.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.Data.Order;
import standin.Http.Raw;
import standin.Http.Req;

import static standin.Http.fail;
import static standin.Http.ok;

public class StandInServer {

    private final Data db = new Data();
    private final AccountApi accounts = new AccountApi(db);
    private final ShopApi shops = new ShopApi(db);
    private final OrderApi orders;
    private final SystemApi system;
    private HttpServer http;
    private SocketIOServer io;
    private ExecutorService pool;
    private int httpPort, socketPort;

    private StandInServer() {
        orders = new OrderApi(db, new OrderApi.Pusher() {
            @Override
            public void push(int userId, Object payload) {
                io.getRoomOperations("u" + userId).sendEvent("new_msg", payload);
            }
        });
        system = new SystemApi(db, this);
        db.load();
    }

    /** HTTP 与 socket.io 都在 127.0.0.1 的空闲端口上，起始数据已载入 */
    public static StandInServer start() throws IOException {
        return start(0, 0);
    }

    /** 指定端口启动；0 表示取空闲端口 */
    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        StandInServer s = new StandInServer();
        s.startSocket(socketPort == 0 ? freePort() : socketPort);
        s.startHttp(httpPort);
        return s;
    }

    private static int freePort() throws IOException {
        ServerSocket ss = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        try {
            return ss.getLocalPort();
        } finally {
            ss.close();
        }
    }

    private void startSocket(int port) {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        io = new SocketIOServer(config);
        // 客户端连上后 emit("login", "u" + user_id)：加入同名房间
        io.addEventListener("login", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String room, AckRequest ack) {
                if (room != null && room.startsWith("u")) client.joinRoom(room);
            }
        });
        io.start();
        socketPort = port;
    }

    private void startHttp(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-http");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
        httpPort = http.getAddress().getPort();
    }

    public int httpPort() {
        return httpPort;
    }

    public int socketPort() {
        return socketPort;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (io != null) io.stop();
    }

    List<String> socketHosts() {
        // 本机回环地址不经代理
        return Collections.singletonList("http://127.0.0.1:" + socketPort);
    }

    private void serve(HttpExchange ex) throws IOException {
        Object reply;
        int status = 200;
        try {
            Req r = Http.parse(ex);
            if (Boolean.getBoolean("standin.log")) System.err.println("stand-in: " + r.method + " " + r.path + " " + r.p.keySet());
            synchronized (db) {
                reply = route(r);
            }
            if (reply == null) {
                status = 404;
                reply = fail("unknown path: " + r.path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = fail("server error: " + e);
        }
        byte[] body;
        String type;
        if (reply instanceof Raw) {
            Raw raw = (Raw) reply;
            status = raw.status;
            type = raw.type;
            body = raw.body;
        } else {
            type = "application/json; charset=utf-8";
            body = Http.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object route(Req r) {
        if (r.path.startsWith("stand-in/")) return admin(r);
        Object reply = accounts.handle(r);
        if (reply == null) reply = shops.handle(r);
        if (reply == null) reply = orders.handle(r);
        if (reply == null) reply = system.handle(r);
        return reply;
    }

    /** 手动运行时的管理路径：/stand-in/sms_code、driver、paid、push、current */
    private Object admin(Req r) {
        switch (r.path) {
            case "stand-in/sms_code": {
                Data.Sms s = db.sms.get(r.s("phone"));
                return s == null ? fail("no code for this phone") : ok("", s.code);
            }
            case "stand-in/current": {
                Data.User u = db.user(r.s("user_id"));
                Integer id = u == null ? null : orders.newestId(u.id);
                return id == null ? fail("no order") : ok("", String.valueOf(id));
            }
            case "stand-in/push": {
                io.getRoomOperations("u" + r.s("user_id")).sendEvent("new_msg", r.s("message"));
                return ok("sent", null);
            }
            case "stand-in/paid":
            case "stand-in/driver": {
                Order o = db.order(r.s("order_id"));
                if (o == null) return fail("no such order");
                String a = r.path.equals("stand-in/paid") ? "paid" : r.s("action");
                String err;
                switch (a) {
                    case "accept": err = orders.accept(o); break;
                    case "start": err = orders.start(o); break;
                    case "move": err = orders.move(o, r.d("lat", Double.NaN), r.d("lng", Double.NaN)); break;
                    case "end": err = orders.end(o, r.d("fare", -1)); break;
                    case "paid": err = orders.paid(o); break;
                    default: err = "action must be accept|start|move|end";
                }
                return err == null ? ok("status " + o.status, o.status) : fail(err);
            }
            default: return null;
        }
    }

    // ---- 测试用的 Java 接口 ----

    /** 该号码最近一次生成的验证码 */
    public String smsCode(String phone) {
        synchronized (db) {
            Data.Sms s = db.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /** 该用户最新的订单号 */
    public String currentOrderId(String userId) {
        synchronized (db) {
            Data.User u = db.user(userId);
            Integer id = u == null ? null : orders.newestId(u.id);
            return id == null ? null : String.valueOf(id);
        }
    }

    /** 订单当前状态（0 取消，1 等待接单 ... 7 已评价） */
    public int orderStatus(String orderId) {
        synchronized (db) {
            return order(orderId).status;
        }
    }

    private Order order(String orderId) {
        Order o = db.order(orderId);
        if (o == null) throw new IllegalArgumentException("no such order: " + orderId);
        return o;
    }

    private static void check(String err) {
        if (err != null) throw new IllegalStateException(err);
    }

    public void driverAccept(String orderId) {
        synchronized (db) {
            check(orders.accept(order(orderId)));
        }
    }

    /** 快车：到达并开始行程（3）；顺风车：到达上车点，待乘客支付（5），付款后进入行程 */
    public void driverStart(String orderId) {
        synchronized (db) {
            check(orders.start(order(orderId)));
        }
    }

    public void driverMoveTo(String orderId, double lat, double lng) {
        synchronized (db) {
            check(orders.move(order(orderId), lat, lng));
        }
    }

    /** 快车：结束并待支付（4）；顺风车（已先付款）：结束并待评价（6） */
    public void driverEnd(String orderId, double fare) {
        synchronized (db) {
            check(orders.end(order(orderId), fare));
        }
    }

    public void markPaid(String orderId) {
        synchronized (db) {
            check(orders.paid(order(orderId)));
        }
    }

    /** 乘客端新版本：app_update 答 version 与 notes，下载地址给出 apk；version 1 即无更新 */
    public void offerAppUpdate(int version, String notes, byte[] apk) {
        synchronized (db) {
            db.appVersion = version;
            db.appNotes = notes;
            db.files.put("app.apk", new Data.File("application/vnd.android.package-archive", apk));
            db.appUrl = Data.IMG + "app.apk";
        }
    }

    /** 用户 "u" + userId 房间里的 socket.io 连接数 */
    public int connections(String userId) {
        return io.getRoomOperations("u" + userId).getClients().size();
    }

    /** 断开该用户的 socket.io 连接，如同网络中断 */
    public void drop(String userId) {
        io.getRoomOperations("u" + userId).disconnect();
    }

    public void push(String userId, String message) {
        io.getRoomOperations("u" + userId).sendEvent("new_msg", message);
    }

    /** 参数可选：HTTP 端口、socket.io 端口 */
    public static void main(String[] args) throws Exception {
        int hp = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        int sp = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        StandInServer s = start(hp, sp);
        System.out.println("stand-in http 127.0.0.1:" + s.httpPort() + " socket.io 127.0.0.1:" + s.socketPort());
        System.out.flush();
        Thread.sleep(Long.MAX_VALUE);
    }
}
