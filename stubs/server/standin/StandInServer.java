// Stand-in for the app's backend: one HTTP server for every *.example host (reached through the HTTP proxy
// setting, routed by path; https requests come as CONNECT tunnels to the same routes over TLS, with the key of
// the keystore that the javax.net.ssl.trustStore property names) plus the socket.io server that pushes new_msg
// to "u" + user_id.
package standin;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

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
    private HttpsServer https;
    private ServerSocket front;
    private SocketIOServer io;
    private ExecutorService pool;
    private int httpPort, socketPort;
    // 以明文（非 TLS）收到过的路径
    private final Set<String> inClear = Collections.synchronizedSet(new HashSet<String>());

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
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-http");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        };
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(pool);
        http.createContext("/", handler);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.setExecutor(pool);
        https.createContext("/", handler);
        https.start();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        httpPort = front.getLocalPort();
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!front.isClosed()) {
                    try {
                        final Socket client = front.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                relay(client);
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
    }

    /** 服务端密钥：javax.net.ssl.trustStore 所指的密钥库（PKCS12），即应用所信任的证书 */
    private static SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** 代理入口：CONNECT 建立到 HTTPS 服务的隧道，其余请求原样转给 HTTP 服务 */
    private void relay(final Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') break;
            }
            boolean tunnel = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            final Socket server = new Socket("127.0.0.1", (tunnel ? https : http).getAddress().getPort());
            if (tunnel) {
                client.getOutputStream().write(Http.utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
            } else {
                server.getOutputStream().write(head.toByteArray());
            }
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    copy(server, client);
                }
            });
            copy(client, server);
        } catch (IOException e) {
            close(client);
        }
    }

    /** 把 from 读到的字节写给 to，直到一端关闭；然后两端都关掉 */
    private static void copy(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // 另一端已关闭
        }
        close(from);
        close(to);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // 已关闭
        }
    }

    public int httpPort() {
        return httpPort;
    }

    public int socketPort() {
        return socketPort;
    }

    public void stop() {
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
            // 已关闭
        }
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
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
            if (!(ex instanceof HttpsExchange)) inClear.add(r.path);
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

    /** 是否以明文（非 TLS）收到过该路径的请求 */
    public boolean heardInClear(String path) {
        return inClear.contains(path);
    }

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

    /** 首页轮播图最多答 n 张；-1 恢复为全部 */
    public void bannerLimit(int n) {
        synchronized (db) {
            db.bannerLimit = n;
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
