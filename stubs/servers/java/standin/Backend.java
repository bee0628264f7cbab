/* Stand-in (not the product's code) for the backend that the app reaches at
 * http://SERIP:SERPORT/pyapp, and for the UserInfoService plugin of the IM host (:9090).
 * A plain server that commands devices: it keeps users, families, devices, scenes, timed orders
 * and pushes in memory and answers each CMD from what it was sent. The devices are the Device
 * stand-ins; what they do on a command comes back as pushes (A3A0 list) and through the GET
 * long-polls. Binds 127.0.0.1 only. It also serves POST /feedback (FeedbackService).
 *
 * Use: Backend b = new Backend().start(0);  // 0 = any free port; plugin on 9090
 *      new Backend().start(port, pluginPort); b.port(); b.pluginPort(); b.stop();
 *      b.addDevice(userId, devId, "KG"|"KGHW", devName) gives a user a device, as a device that
 *      bound itself would; user ids come from standin.UserStore. */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {

    /** How the plugin's UpdatePassword reaches the IM server's accounts. */
    public interface PasswordStore {
        /** Sets userName's password (the MD5 text the app sends); false if there is no such user. */
        boolean updatePassword(String userName, String password);
    }

    private static final Map<Integer, Backend> RUNNING = new HashMap<Integer, Backend>();

    /** The running backend listening on port, or null. */
    static Backend at(int port) {
        synchronized (RUNNING) {
            return RUNNING.get(port);
        }
    }

    // ------------------------------------------------------------------ catalog

    /** Device types (typeName to bigType), as the app's Constants.gettypemap names them. */
    private static final Map<String, String> DEV_TYPES = new LinkedHashMap<String, String>();
    /** devTypeID of each type name. */
    private static final Map<String, String> DEV_TYPE_IDS = new HashMap<String, String>();
    /** IR code sets: infraTypeID to {typeName, devType}. */
    private static final Map<String, String[]> INFRA_TYPES = new LinkedHashMap<String, String[]>();
    /** Talk styles (wordSeq to label). */
    private static final Map<String, String> SAY_WORDS = new LinkedHashMap<String, String>();

    static {
        String[][] types = {{"空调", "KGHW"}, {"电视", "KGHW"}, {"遥控电风扇", "KGHW"}, {"电视机顶盒", "KGHW"},
                {"遥控音箱", "KGHW"}, {"DVD播放器", "KGHW"}, {"空气净化器", "KGHW"}, {"玩具", "KGHW"},
                {"插座", "KG"}, {"台灯", "KG"}, {"开关", "KG"}, {"电灯", "KG"}, {"空净", "KGKJ"}};
        int kghw = 100;
        int kg = 200;
        int other = 300;
        for (String[] t : types) {
            DEV_TYPES.put(t[0], t[1]);
            int id = "KGHW".equals(t[1]) ? ++kghw : "KG".equals(t[1]) ? ++kg : ++other;
            DEV_TYPE_IDS.put(t[0], String.valueOf(id));
        }
        String[][] brands = {{"空调", "格力", "美的", "海尔"}, {"电视", "创维", "海信", "TCL"}};
        for (String devType : DEV_TYPES.keySet()) {
            if (!"KGHW".equals(DEV_TYPES.get(devType))) {
                continue;
            }
            String[] names = {"通用"};
            for (String[] b : brands) {
                if (b[0].equals(devType)) {
                    names = new String[b.length - 1];
                    System.arraycopy(b, 1, names, 0, names.length);
                }
            }
            for (int i = 0; i < names.length; i++) {
                String infraTypeID = DEV_TYPE_IDS.get(devType) + "-" + (i + 1);
                INFRA_TYPES.put(infraTypeID, new String[]{names[i] + devType, devType});
            }
        }
        SAY_WORDS.put("0", "简洁");
        SAY_WORDS.put("1", "标准");
        SAY_WORDS.put("7", "活泼");
        SAY_WORDS.put("8", "ENGLISH");
    }

    // ------------------------------------------------------------------ state

    private static class User {
        final String id;
        String familyID;
        String familyName;
        int familyVersion = 1;
        final List<String> devIds = new ArrayList<String>();
        String lng = "";
        String lat = "";
        String city = "";
        String area = "";
        String scene = "";
        String wordSeq = "1";
        String secret;
        final List<String> actions = new ArrayList<String>();
        final List<JSONObject> pushes = new ArrayList<JSONObject>();
        final List<Scene> scenes = new ArrayList<Scene>();

        User(String id) {
            this.id = id;
        }
    }

    private static class Record {
        final String devId;
        String ownerId;
        String devName;
        String devType;
        String brand = "";
        String model = "";
        String buyDay = "";
        String devSerial = "";
        String frequency = "";
        String coolingRatedPowerInput = "";
        String heatingRatedPowerInput = "";
        String coolingMaxPower = "";
        String heatingMaxPowerInput = "";
        String threshold;
        String seed;
        String scene = "";
        JSONObject position = new JSONObject(true);
        /** IR panels: infraTypeID to the last code sent to it. */
        final Map<String, String> infra = new LinkedHashMap<String, String>();
        final Map<String, Object> answers = new HashMap<String, Object>();
        final List<Order> orders = new ArrayList<Order>();
        /** Result of the last command, handed out once by the device long-poll. */
        JSONObject lastResult;

        Record(String devId) {
            this.devId = devId;
        }
    }

    private static class Order {
        String actionID;
        String inst;
        String text;
        String exeTime;
        String duration;
        String putTime;
        String infraTypeID;
        String devTypeID;
        String sender;
        String operGroup;
        long due;
    }

    private static class Scene {
        String operGroup;
        String groupName;
        String note;
        String devType;
        String bigType;
        String infraTypeID;
        String devID;
        String sender;
        JSONArray instList = new JSONArray();
        JSONArray cycleList = new JSONArray();
    }

    private static class Pending {
        String userId;
        String familyName;
        JSONObject position;
    }

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Record> records = new HashMap<String, Record>();
    private final Map<String, Pending> seeds = new HashMap<String, Pending>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<String>> cityPrices = new LinkedHashMap<String, List<String>>();
    private final Map<String, JSONObject> weather = new HashMap<String, JSONObject>();
    private final Map<String, Object[]> files = new HashMap<String, Object[]>();
    private final Random random = new Random();
    private PasswordStore passwordStore;
    private final FeedbackService feedback = new FeedbackService();
    private int appVersion;
    private String appUrl;
    private String appNote;
    private String latestRom;
    private int seq;
    private long userPollMillis = 25000;
    private long devicePollMillis = 12000;

    private HttpServer server;
    private HttpServer pluginServer;
    private ExecutorService pool;
    private Thread scheduler;
    private volatile boolean running;

    // ------------------------------------------------------------------ life cycle

    /** Starts on port (0 = any free port), the plugin on 9090. */
    public Backend start(int port) throws IOException {
        return start(port, 9090);
    }

    /** Starts on port and the plugin on pluginPort (0 = any free port for either). */
    public synchronized Backend start(int port, int pluginPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pool = Executors.newCachedThreadPool();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 50);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.createContext("/feedback", feedback);
        server.setExecutor(pool);
        pluginServer = HttpServer.create(new InetSocketAddress(loopback, pluginPort), 50);
        pluginServer.createContext("/plugins/UserInfoService/userinfoservice", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                servePlugin(exchange);
            }
        });
        pluginServer.setExecutor(pool);
        running = true;
        server.start();
        pluginServer.start();
        scheduler = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    runDueOrders();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "backend-orders");
        scheduler.setDaemon(true);
        scheduler.start();
        synchronized (RUNNING) {
            RUNNING.put(port(), this);
        }
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public int pluginPort() {
        return pluginServer.getAddress().getPort();
    }

    public void stop() {
        synchronized (RUNNING) {
            if (server != null) {
                RUNNING.remove(port());
            }
        }
        running = false;
        synchronized (this) {
            notifyAll();
        }
        if (scheduler != null) {
            scheduler.interrupt();
        }
        if (server != null) {
            server.stop(0);
        }
        if (pluginServer != null) {
            pluginServer.stop(0);
        }
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    // ------------------------------------------------------------------ API for tests and start

    /**
     * Gives user userId the device devId (bigType "KG" or "KGHW"), as if it had bound itself; the
     * device stand-in is made if new. devName null gives "新控控" and the id's last 4 characters.
     */
    public Device addDevice(String userId, String devId, String bigType, String devName) {
        Device device = Devices.create(devId, bigType);
        synchronized (this) {
            User u = user(userId);
            JSONObject position = position(u.lng, u.lat, u.city, u.area);
            bind(device, userId, devName, position, null);
        }
        return device;
    }

    /** The feedback service mounted at /feedback. */
    public FeedbackService feedback() {
        return feedback;
    }

    /** Where the user's phone is, as its A8A0 would report it; devices added later are bound there. */
    public synchronized void setLocation(String userId, String lng, String lat, String city, String area) {
        updatePosition(user(userId), position(lng, lat, city, area));
    }

    /** Queues an item for the user's next A3A0 (type 0 system, 1/4 device push, 2 device text, 3 health). */
    public void push(String userId, int type, String devId, String content, String url, JSONObject notify) {
        JSONObject item = new JSONObject(true);
        item.put("devID", devId);
        item.put("type", type);
        item.put("content", content);
        item.put("url", url);
        if (notify != null) {
            item.put("notify", type == 1 ? notify.toJSONString() : notify);
        }
        synchronized (this) {
            queue(userId, item);
        }
    }

    /** Announces an app version for A5A0 (upgrade when it is above the app's versionCode). */
    public synchronized void setAppVersion(int versionCode, String url, String note) {
        this.appVersion = versionCode;
        this.appUrl = url;
        this.appNote = note;
    }

    /** Announces a device firmware for AWA0/AXA0 (an update when it differs from the device's). */
    public synchronized void setLatestRom(String romVersion) {
        this.latestRom = romVersion;
    }

    /**
     * Weather for A9A0 get=weather, for a city ("" for any city): {city, area, temNow, tem1,
     * tem2, url1, url2, windDir, windState, humidity, stateDetailed, time}.
     */
    public synchronized void setWeather(String city, JSONObject weatherInfo) {
        weather.put(city == null ? "" : city, weatherInfo);
    }

    /** Serves data at path (e.g. "/files/app.apk"). */
    public synchronized void putFile(String path, byte[] data, String contentType) {
        files.put(path, new Object[]{data, contentType});
    }

    /** Mounts another handler on the backend's address (e.g. a feedback service). */
    public void mount(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The code the last SendSMS sent to mobile (the SMS itself goes nowhere). */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /**
     * Where UpdatePassword writes; by default the running ImServer's accounts (the backend also
     * keeps the new password itself, see password()).
     */
    public synchronized void setPasswordStore(PasswordStore store) {
        this.passwordStore = store;
    }

    /** The password UpdatePassword last set for userName. */
    public synchronized String password(String userName) {
        return passwords.get(userName);
    }

    /** How long the GET long-polls wait for news before answering empty. */
    public synchronized void setPollTimeouts(long userMillis, long deviceMillis) {
        this.userPollMillis = userMillis;
        this.devicePollMillis = deviceMillis;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            if ("/pyapp".equals(path)) {
                String body = readBody(exchange);
                JSONObject request = parseRequest(body.trim().length() > 0 ? body : query.get("info"));
                JSONObject reply = request == null ? reply("", false, "请求格式错误") : dispatch(request, host(exchange));
                send(exchange, 200, reply.toJSONString(), "application/json;charset=UTF-8");
            } else if ("/sups".equals(path)) {
                send(exchange, 200, pollUser(strip(query.get("suid"), "su")), "text/plain;charset=UTF-8");
            } else if ("/sdps".equals(path)) {
                send(exchange, 200, pollDevice(strip(query.get("sdid"), "sd")), "text/plain;charset=UTF-8");
            } else if ("/share".equals(path)) {
                send(exchange, 200, sharePage(query.get("token")), "text/html;charset=UTF-8");
            } else {
                Object[] file;
                synchronized (this) {
                    file = files.get(path);
                }
                if (file != null) {
                    send(exchange, 200, (byte[]) file[0], (String) file[1]);
                } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                    send(exchange, 200, image(path), "image/png");
                } else {
                    send(exchange, 404, "not found", "text/plain;charset=UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e), "text/plain;charset=UTF-8");
        }
    }

    /** The app's calls come as a raw JSON body, RequestMaker's as form field info=JSON. */
    private static JSONObject parseRequest(String body) {
        String text = body == null ? "" : body.trim();
        if (!text.startsWith("{")) {
            text = parseForm(text).get("info");
        }
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return JSONObject.parseObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null || form.length() == 0) {
            return map;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                map.put(key, value);
            } catch (IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }

    private static String strip(String value, String prefix) {
        if (value == null) {
            return null;
        }
        return value.startsWith(prefix) ? value.substring(prefix.length()) : value;
    }

    private String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null ? "127.0.0.1:" + port() : host;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String text, String type) throws IOException {
        send(exchange, code, text.getBytes("UTF-8"), type);
    }

    private static void send(HttpExchange exchange, int code, byte[] data, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        if (data.length > 0) {
            out.write(data);
        }
        out.close();
    }

    // ------------------------------------------------------------------ long-polls

    /** GET /sups?suid=su<account>: answers at once when pushes wait, else waits for one. */
    private String pollUser(String account) {
        if (account == null || account.length() == 0) {
            return "";
        }
        String userId = UserStore.userId(account);
        long end = System.currentTimeMillis() + userPollMillis;
        synchronized (this) {
            User u = user(userId);
            while (running && u.pushes.isEmpty()) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return "";
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return "";
                }
            }
            if (u.pushes.isEmpty()) {
                return "";
            }
            JSONObject news = new JSONObject(true);
            news.put("suid", account);
            news.put("count", u.pushes.size());
            return news.toJSONString();
        }
    }

    /** GET /sdps?sdid=sd<devId>: the result of the device's last command, once; waits for it. */
    private String pollDevice(String devId) {
        if (devId == null) {
            return "";
        }
        long end = System.currentTimeMillis() + devicePollMillis;
        synchronized (this) {
            while (running) {
                Record r = records.get(devId);
                if (r != null && r.lastResult != null) {
                    JSONObject result = r.lastResult;
                    r.lastResult = null;
                    return result.toJSONString();
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return "";
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    return "";
                }
            }
            return "";
        }
    }

    // ------------------------------------------------------------------ plugin (:9090)

    private void servePlugin(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = parseRequest(readBody(exchange));
            JSONObject reply = new JSONObject(true);
            String type = request == null ? null : request.getString("type");
            if ("SendSMS".equals(type)) {
                String mobile = request.getString("mobile");
                String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
                synchronized (this) {
                    smsCodes.put(mobile, code);
                    if (request.getString("username") != null) {
                        smsCodes.put(request.getString("username"), code);
                    }
                }
                reply.put("msg", "成功");
            } else if ("UpdatePassword".equals(type)) {
                String userName = request.getString("username");
                String captcha = request.getString("captcha");
                String password = request.getString("password");
                PasswordStore store;
                boolean codeOk;
                synchronized (this) {
                    codeOk = captcha != null && captcha.equals(smsCodes.get(userName));
                    store = passwordStore;
                }
                if (!codeOk) {
                    reply.put("msg", "验证码错误");
                } else if (password == null || password.length() == 0) {
                    reply.put("msg", "密码不能为空");
                } else if (!updatePassword(store, userName, password)) {
                    reply.put("msg", "用户不存在");
                } else {
                    synchronized (this) {
                        smsCodes.remove(userName);
                        passwords.put(userName, password);
                    }
                    reply.put("msg", "成功");
                }
            } else {
                reply.put("msg", "未知的请求类型");
            }
            send(exchange, 200, reply.toJSONString(), "application/json;charset=UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e), "text/plain;charset=UTF-8");
        }
    }

    /** The IM server's account gets the new password (ImServer, when it runs, unless a store is set). */
    private static boolean updatePassword(PasswordStore store, String userName, String password) throws Exception {
        if (store != null) {
            return store.updatePassword(userName, password);
        }
        try {
            return ImServer.changePassword(userName, password);
        } catch (IllegalStateException notRunning) {
            return true;
        }
    }

    // ------------------------------------------------------------------ commands

    private synchronized JSONObject dispatch(JSONObject req, String host) {
        String cmd = req.getString("CMD");
        if (cmd == null) {
            return reply("", false, "缺少CMD");
        }
        String uid = first(req.getString("userID"), req.getString("sender"));
        if ("A3A0".equals(cmd) && notEmpty(req.getString("userName"))) {
            uid = UserStore.userId(req.getString("userName"));
        }
        if ("A0A0".equals(cmd)) {
            return familyInfo(cmd, uid, host);
        } else if ("A3A0".equals(cmd)) {
            return pushes(cmd, uid);
        } else if ("A4A0".equals(cmd)) {
            return answer(cmd, req);
        } else if ("A5A0".equals(cmd)) {
            return appVersion(cmd, req);
        } else if ("A6A0".equals(cmd)) {
            return bindRequest(cmd, uid, req);
        } else if ("A7A0".equals(cmd)) {
            return text(cmd, uid, req);
        } else if ("A8A0".equals(cmd)) {
            return location(cmd, uid, req);
        } else if ("A9A0".equals(cmd)) {
            return query(cmd, uid, req, host);
        } else if ("ABA0".equals(cmd)) {
            return cancelOrders(cmd, req);
        } else if ("ACA0".equals(cmd)) {
            return scenes(cmd, uid, req);
        } else if ("ADA0".equals(cmd)) {
            return saveScene(cmd, uid, req);
        } else if ("AEA0".equals(cmd)) {
            return control(cmd, uid, req);
        } else if ("AFA0".equals(cmd)) {
            return runScene(cmd, uid, req);
        } else if ("AGA0".equals(cmd)) {
            JSONArray actions = req.getJSONArray("actionList");
            if (actions != null) {
                for (Object action : actions) {
                    user(uid).actions.add(String.valueOf(action));
                }
            }
            return reply(cmd, true, "上传成功");
        } else if ("AHA0".equals(cmd)) {
            return deleteScene(cmd, uid, req);
        } else if ("AIA0".equals(cmd)) {
            Record r = records.get(req.getString("devID"));
            if (r == null) {
                return reply(cmd, false, "设备不存在");
            }
            r.threshold = req.getString("threshold");
            return reply(cmd, true, "设置成功");
        } else if ("AKA0".equals(cmd)) {
            return share(cmd, uid, req, host);
        } else if ("AVA0".equals(cmd)) {
            return unbind(cmd, req);
        } else if ("AWA0".equals(cmd) || "AXA0".equals(cmd)) {
            return rom(cmd, req);
        } else if ("AZA0".equals(cmd)) {
            String city = first(req.getString("city"), "默认电价");
            String price = formatNumber(req.getFloatValue("price"));
            List<String> prices = cityPrices.get(city);
            if (prices == null) {
                prices = new ArrayList<String>();
                cityPrices.put(city, prices);
            }
            if (!prices.contains(price)) {
                prices.add(price);
            }
            return reply(cmd, true, "设置成功");
        } else if ("D8A0".equals(cmd)) {
            return deviceQuery(cmd, req, host);
        } else if ("F0A0".equals(cmd)) {
            return saveDevice(cmd, req);
        } else if ("F2A0".equals(cmd)) {
            Record r = records.get(req.getString("devID"));
            if (r == null || r.infra.remove(first(req.getString("infraTypeID"), "")) == null) {
                return reply(cmd, false, "红外设备不存在");
            }
            familyChanged(r.ownerId);
            return reply(cmd, true, "删除成功");
        } else if ("F8A0".equals(cmd)) {
            JSONObject set = req.getJSONObject("set");
            if (set == null) {
                return reply(cmd, false, "缺少set");
            }
            User u = user(uid);
            if (set.containsKey("wordSeq")) {
                u.wordSeq = set.getString("wordSeq");
            }
            if (set.containsKey("secret")) {
                u.secret = set.getString("secret");
            }
            return reply(cmd, true, "设置成功");
        }
        return reply(cmd, false, "未知指令");
    }

    /** A0A0: the user's family with its devices (an empty list when the user has none). */
    private JSONObject familyInfo(String cmd, String uid, String host) {
        if (uid == null) {
            return reply(cmd, false, "缺少用户");
        }
        User u = user(uid);
        JSONArray families = new JSONArray();
        if (u.familyID != null) {
            JSONObject family = new JSONObject(true);
            family.put("familyID", u.familyID);
            family.put("familyName", u.familyName);
            family.put("version", String.valueOf(u.familyVersion));
            family.put("position", position(u.lng, u.lat, u.city, u.area));
            JSONArray devices = new JSONArray();
            for (String devId : u.devIds) {
                Record r = records.get(devId);
                Device d = Devices.get(devId);
                if (r != null && d != null) {
                    devices.add(deviceJson(r, d));
                }
            }
            family.put("device", devices);
            families.add(family);
        }
        JSONObject reply = reply(cmd, true, "查询成功");
        reply.put("familyInfo", families);
        return reply;
    }

    private JSONObject deviceJson(Record r, Device d) {
        JSONObject dev = new JSONObject(true);
        dev.put("devID", r.devId);
        dev.put("devName", r.devName);
        dev.put("bigType", d.getBigType());
        dev.put("devType", r.devType);
        dev.put("infraName", infraName(r));
        dev.put("brand", r.brand);
        dev.put("DevStatus", d.devStatus());
        dev.put("lastInst", lastInst(d));
        dev.put("position", r.position);
        dev.put("uniteDevices", panels(r, d));
        if (r.seed != null) {
            dev.put("seed", r.seed);
        }
        return dev;
    }

    /** The device's state as its last instruction: the plug code in actionID, or the AC's 6 characters. */
    private static JSONObject lastInst(Device d) {
        String[] last = d.lastCommand();
        JSONObject inst = new JSONObject(true);
        if ("KGHW".equals(d.getBigType())) {
            inst.put("actionID", "6");
            inst.put("inst", d.stateInst());
        } else {
            inst.put("actionID", d.stateInst());
            inst.put("inst", "");
        }
        inst.put("exeTime", last[2]);
        inst.put("sender", last[3]);
        return inst;
    }

    /** The device's panels: the plug, or the AC plus each IR appliance set up on it. */
    private JSONArray panels(Record r, Device d) {
        JSONArray panels = new JSONArray();
        if (!"KGHW".equals(d.getBigType())) {
            panels.add(panel(DEV_TYPE_IDS.containsKey(r.devType) ? DEV_TYPE_IDS.get(r.devType) : DEV_TYPE_IDS.get("插座"),
                    "", r.devType, d.getBigType(), d.getBigType(), "", d.stateInst()));
            return panels;
        }
        boolean hasAc = false;
        for (Map.Entry<String, String> e : r.infra.entrySet()) {
            String[] type = INFRA_TYPES.get(e.getKey());
            boolean ac = "空调".equals(type[1]);
            hasAc |= ac;
            panels.add(panel(DEV_TYPE_IDS.get(type[1]), e.getKey(), type[1], "KGHW", ac ? "KGHW" : "GENE", type[0],
                    ac ? d.stateInst() : e.getValue()));
        }
        if (!hasAc) {
            panels.add(0, panel(DEV_TYPE_IDS.get("空调"), "", "空调", "KGHW", "KGHW", "", d.stateInst()));
        }
        return panels;
    }

    private static JSONObject panel(String devTypeID, String infraTypeID, String devType, String bigType,
                                    String panelType, String infraName, String lastInst) {
        JSONObject p = new JSONObject(true);
        p.put("devTypeID", devTypeID);
        p.put("infraTypeID", infraTypeID);
        p.put("devType", devType);
        p.put("bigType", bigType);
        p.put("panelType", panelType);
        p.put("subWeight", "1");
        p.put("lastInst", lastInst);
        p.put("infraName", infraName);
        p.put("logoSet", logoSet("GENE".equals(panelType) ? "ir_" + devTypeID : bigType.toLowerCase(Locale.US)).toJSONString());
        return p;
    }

    private static JSONObject logoSet(String name) {
        JSONObject logo = new JSONObject(true);
        logo.put("off", "img/logo/" + name + "_off.png");
        logo.put("onl", "img/logo/" + name + "_onl.png");
        logo.put("act", "img/logo/" + name + "_act.png");
        return logo;
    }

    private static String infraName(Record r) {
        for (String infraTypeID : r.infra.keySet()) {
            return INFRA_TYPES.get(infraTypeID)[0];
        }
        return "";
    }

    /** A3A0: every item waiting for the user, once. */
    private JSONObject pushes(String cmd, String uid) {
        if (uid == null) {
            return reply(cmd, false, "缺少用户");
        }
        User u = user(uid);
        if (u.pushes.isEmpty()) {
            return reply(cmd, false, "没有新消息");
        }
        JSONObject reply = reply(cmd, true, "");
        reply.put("code", 0);
        reply.put("list", new JSONArray(new ArrayList<Object>(u.pushes)));
        u.pushes.clear();
        return reply;
    }

    /** A4A0: the answer to an interactive dialog of a device. */
    private JSONObject answer(String cmd, JSONObject req) {
        Record r = records.get(req.getString("devID"));
        if (r == null) {
            return reply(cmd, false, "设备不存在");
        }
        r.answers.put(first(req.getString("id"), ""), req.get("value"));
        return reply(cmd, true, "保存成功");
    }

    /** The action records (AGA0 actionList items) uploaded for the user, in order. */
    public synchronized List<String> actionsOf(String userId) {
        return new ArrayList<String>(user(userId).actions);
    }

    /** Where the user last reported being (A8A0) and in which scene: {lng, lat, city, area, scene}. */
    public synchronized JSONObject locationOf(String userId) {
        User u = user(userId);
        JSONObject where = position(u.lng, u.lat, u.city, u.area);
        where.put("scene", u.scene);
        return where;
    }

    /** The scene last reported for the device (A8A0 with devID, e.g. leavefence/intofence), or null. */
    public synchronized String sceneOf(String devId) {
        Record r = records.get(devId);
        return r == null ? null : r.scene;
    }

    /** The answers given to a device's interactive dialogs (A4A0), by dialog id. */
    public synchronized Object answerOf(String devId, String id) {
        Record r = records.get(devId);
        return r == null ? null : r.answers.get(id);
    }

    /** A5A0: an upgrade when setAppVersion announced a higher version than the app's. */
    private JSONObject appVersion(String cmd, JSONObject req) {
        int version;
        try {
            version = Integer.parseInt(first(req.getString("version"), "0").trim());
        } catch (NumberFormatException e) {
            version = 0;
        }
        if (appUrl == null || appVersion <= version) {
            return reply(cmd, false, "已是最新版本");
        }
        JSONObject reply = reply(cmd, true, "有新版本");
        reply.put("version", String.valueOf(appVersion));
        reply.put("url", appUrl);
        reply.put("note", appNote == null ? "" : appNote);
        return reply;
    }

    /**
     * A6A0 without devID: the app starts pairing with a seed the device will bring. With devID:
     * the app binds a device it has talked to (it must have reached the server).
     */
    private JSONObject bindRequest(String cmd, String uid, JSONObject req) {
        if (uid == null) {
            return reply(cmd, false, "缺少用户");
        }
        User u = user(uid);
        JSONObject position = position(req.getString("lng"), req.getString("lat"), req.getString("city"),
                req.getString("area"));
        String familyName = req.getString("familyName");
        family(u, familyName);
        String devId = req.getString("devID");
        if (notEmpty(devId)) {
            Device d = Devices.get(devId);
            if (d == null) {
                return reply(cmd, false, "设备未连接服务器");
            }
            bind(d, uid, req.getString("devName"), position, req.getString("seed"));
        } else if (notEmpty(req.getString("seed"))) {
            Pending p = new Pending();
            p.userId = uid;
            p.familyName = familyName;
            p.position = position;
            seeds.put(req.getString("seed"), p);
        }
        updatePosition(u, position);
        JSONObject reply = reply(cmd, true, "绑定成功");
        reply.put("familyID", u.familyID);
        reply.put("familyName", u.familyName);
        return reply;
    }

    /** Devices.bind: a paired device reports with the seed an A6A0 left. */
    synchronized boolean bindBySeed(Device d, String seed) {
        Pending p = seeds.remove(seed);
        if (p == null) {
            return false;
        }
        family(user(p.userId), p.familyName);
        bind(d, p.userId, null, p.position, seed);
        return true;
    }

    private void bind(Device d, String uid, String devName, JSONObject position, String seed) {
        User u = user(uid);
        family(u, null);
        Record r = records.get(d.getDevId());
        if (r == null) {
            r = new Record(d.getDevId());
            r.devType = "KGHW".equals(d.getBigType()) ? "空调" : "插座";
            records.put(d.getDevId(), r);
        }
        String oldOwner = r.ownerId;
        if (oldOwner != null && !oldOwner.equals(uid)) {
            User old = user(oldOwner);
            old.devIds.remove(r.devId);
            old.familyVersion++;
            JSONObject notify = notify("N2A0", r.devId);
            notify.put("userName", userName(oldOwner));
            notify.put("newUserName", userName(uid));
            queue(oldOwner, item(1, r.devId, "", notify));
            r.orders.clear();
        }
        r.ownerId = uid;
        if (notEmpty(devName)) {
            r.devName = devName;
        } else if (r.devName == null) {
            String id = d.getDevId();
            r.devName = "新控控" + id.substring(Math.max(0, id.length() - 4));
        }
        if (position != null) {
            position.put("upTime", Device.format("yyyyMMddHHmmss", System.currentTimeMillis()));
            r.position = position;
        }
        if (seed != null) {
            r.seed = seed;
        }
        if (!u.devIds.contains(r.devId)) {
            u.devIds.add(r.devId);
        }
        u.familyVersion++;
        d.attach(this);
    }

    /** A7A0: text to a device; what it understands is run as a command. */
    private JSONObject text(String cmd, String uid, JSONObject req) {
        Record r = records.get(req.getString("devID"));
        Device d = r == null ? null : Devices.get(r.devId);
        String words = first(req.getString("msg"), "").trim();
        JSONObject reply;
        if (d == null) {
            reply = reply(cmd, false, "设备不存在");
            reply.put("word", "设备不存在");
            return reply;
        }
        String[] command = understand(d, words);
        Device.Result result = null;
        if (!d.isOnline()) {
            result = new Device.Result(false, "设备不在线");
        } else if (command != null) {
            result = d.execute(command[0], command[1], "", uid);
        }
        if (result != null && result.ok) {
            reply = reply(cmd, true, result.text);
            reply.put("word", result.text);
            executed(r, d, command[0], req.getString("infraTypeID"), false, null);
        } else {
            String word = result == null ? "抱歉，我没听懂：" + words : result.text;
            reply = new JSONObject(true);
            reply.put("RTN", "A7B4");
            reply.put("msg", msg("A7B4", word));
            reply.put("word", word);
        }
        reply.put("DevStatus", d.devStatus());
        reply.put("devID", r.devId);
        reply.put("infraTypeID", req.getString("infraTypeID"));
        reply.put("devTypeID", req.getString("devTypeID"));
        return reply;
    }

    /** {actionID, inst} for what the words ask, or null. */
    private static String[] understand(Device d, String words) {
        if (!"KGHW".equals(d.getBigType())) {
            if (words.contains("关")) {
                return new String[]{"0", ""};
            } else if (words.contains("开")) {
                return new String[]{"2", ""};
            }
            return null;
        }
        if (words.contains("关")) {
            return new String[]{"6", "0" + d.getInst().substring(1)};
        }
        if (words.matches(".*(升高|调高|高一点|热一点).*")) {
            return new String[]{"6", "T+1"};
        }
        if (words.matches(".*(降低|调低|低一点|冷一点).*")) {
            return new String[]{"6", "T-1"};
        }
        String inst = "1" + d.getInst().substring(1);
        boolean asked = words.contains("开");
        for (int i = 0; i < Device.MODES.length; i++) {
            if (words.contains(Device.MODES[i])) {
                inst = inst.substring(0, 1) + i + inst.substring(2);
                asked = true;
            }
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{2})\\s*(度|℃)").matcher(words);
        if (m.find()) {
            int temp = Integer.parseInt(m.group(1));
            if (temp >= Device.MIN_TEMP && temp <= Device.MAX_TEMP) {
                inst = inst.substring(0, 2) + String.format(Locale.US, "%02d", temp - Device.MIN_TEMP) + inst.substring(4);
                asked = true;
            }
        }
        for (int i = 1; i < Device.FANS.length; i++) {
            if (words.contains(Device.FANS[i])) {
                inst = inst.substring(0, 4) + i + inst.substring(5);
                asked = true;
            }
        }
        return asked ? new String[]{"6", inst} : null;
    }

    /** A8A0: where the user (or the device's owner) is, and the scene the app is in. */
    private JSONObject location(String cmd, String uid, JSONObject req) {
        if (uid != null) {
            User u = user(uid);
            updatePosition(u, position(req.getString("lng"), req.getString("lat"), req.getString("city"),
                    req.getString("area")));
            if (req.getString("scene") != null) {
                u.scene = req.getString("scene");
            }
        }
        Record r = records.get(req.getString("devID"));
        if (r != null && req.getString("scene") != null) {
            r.scene = req.getString("scene");
        }
        return reply(cmd, true, "上报成功");
    }

    private static void updatePosition(User u, JSONObject position) {
        String lat = position.getString("lat");
        String lng = position.getString("lng");
        if (notEmpty(lat) && notEmpty(lng) && !(isZero(lat) && isZero(lng))) {
            u.lat = lat;
            u.lng = lng;
        }
        if (notEmpty(position.getString("city"))) {
            u.city = position.getString("city");
        }
        if (notEmpty(position.getString("area"))) {
            u.area = position.getString("area");
        }
    }

    /** A9A0 with get = weather, provider, devType, infraType, infraTypeConfig, sayWords or powerPrice. */
    private JSONObject query(String cmd, String uid, JSONObject req, String host) {
        String get = first(req.getString("get"), "");
        Record r = records.get(req.getString("devID"));
        if ("weather".equals(get)) {
            String city = first(req.getString("city"), r == null ? null : r.position.getString("city"),
                    uid == null ? null : user(uid).city);
            JSONObject w = weather.get(city == null ? "" : city);
            if (w == null) {
                w = weather.get("");
            }
            if (w == null) {
                return reply(cmd, false, "暂无天气信息");
            }
            JSONObject reply = reply(cmd, true, "查询成功");
            reply.put("weather", w);
            return reply;
        } else if ("provider".equals(get)) {
            if (r == null) {
                return reply(cmd, false, "设备不存在");
            }
            Device d = Devices.get(r.devId);
            JSONObject reply = reply(cmd, true, "查询成功");
            reply.put("MANAME", d != null && "KGHW".equals(d.getBigType()) ? "控控空调伴侣" : "控控智能插座");
            reply.put("400TEL", "");
            reply.put("website", "www.vendor.example");
            reply.put("fullName", "");
            reply.put("addr", "");
            return reply;
        } else if ("devType".equals(get)) {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : DEV_TYPES.entrySet()) {
                JSONObject t = new JSONObject(true);
                t.put("typeName", e.getKey());
                t.put("bigType", e.getValue());
                list.add(t);
            }
            JSONObject reply = reply(cmd, true, "查询成功");
            reply.put("devType", list);
            return reply;
        } else if ("infraType".equals(get)) {
            String devType = req.getString("devType");
            boolean known = devType != null && hasInfraTypes(devType);
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String[]> e : INFRA_TYPES.entrySet()) {
                if (known && !devType.equals(e.getValue()[1])) {
                    continue;
                }
                JSONObject t = new JSONObject(true);
                t.put("typeName", e.getValue()[0]);
                t.put("bigType", DEV_TYPES.get(e.getValue()[1]));
                t.put("infraTypeID", e.getKey());
                list.add(t);
            }
            JSONObject reply = reply(cmd, true, "查询成功");
            reply.put("infraType2", list);
            return reply;
        } else if ("infraTypeConfig".equals(get)) {
            String infraTypeID = infraTypeIdByName(req.getString("infraName"));
            if (infraTypeID == null) {
                return reply(cmd, false, "没有该红外类型");
            }
            JSONObject reply = reply(cmd, true, "查询成功");
            putInfraConfig(reply, infraTypeID, host);
            return reply;
        } else if ("sayWords".equals(get)) {
            JSONObject reply = reply(cmd, true, "查询成功");
            reply.put("wordSeq", uid == null ? "1" : user(uid).wordSeq);
            reply.put("sayWords", new JSONObject(new LinkedHashMap<String, Object>(SAY_WORDS)));
            return reply;
        } else if ("powerPrice".equals(get)) {
            List<String> cities = new ArrayList<String>();
            Object city = req.get("city");
            if (city instanceof JSONArray) {
                for (Object c : (JSONArray) city) {
                    cities.add(String.valueOf(c));
                }
            } else if (city != null) {
                cities.add(String.valueOf(city));
            }
            JSONArray powerPrice = new JSONArray();
            for (String c : cities) {
                JSONObject price = new JSONObject(true);
                price.put("city", c);
                JSONArray distribute = new JSONArray();
                List<String> prices = cityPrices.get(c);
                if (prices != null) {
                    for (int i = 0; i < prices.size(); i++) {
                        JSONObject p = new JSONObject(true);
                        p.put("order", (long) (i + 1));
                        p.put("price", prices.get(i));
                        distribute.add(p);
                    }
                }
                price.put("distribute", distribute);
                powerPrice.add(price);
            }
            if (powerPrice.isEmpty()) {
                return reply(cmd, false, "没有城市");
            }
            JSONObject reply = reply(cmd, true, "查询成功");
            reply.put("powerPrice", powerPrice);
            return reply;
        }
        return reply(cmd, false, "未知的查询");
    }

    private static boolean hasInfraTypes(String devType) {
        for (String[] t : INFRA_TYPES.values()) {
            if (t[1].equals(devType)) {
                return true;
            }
        }
        return false;
    }

    private static String infraTypeIdByName(String infraName) {
        for (Map.Entry<String, String[]> e : INFRA_TYPES.entrySet()) {
            if (e.getValue()[0].equals(infraName)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** IR code set settings: the AC's temperatures, or a generic panel's keys. */
    private static void putInfraConfig(JSONObject json, String infraTypeID, String host) {
        String[] type = INFRA_TYPES.get(infraTypeID);
        if ("空调".equals(type[1])) {
            JSONObject config = new JSONObject(true);
            config.put("maxTemp", Device.MAX_TEMP);
            config.put("minTemp", Device.MIN_TEMP);
            config.put("switchSame", false);
            json.put("infraConfig", config);
            return;
        }
        JSONObject panel = new JSONObject(true);
        panel.put("panelID", infraTypeID);
        panel.put("panelType", "GENE");
        panel.put("dirURL", "http://" + host + "/img/panel/");
        panel.put("logoSet", logoSet("ir_" + DEV_TYPE_IDS.get(type[1])));
        JSONArray items = new JSONArray();
        for (String[] key : panelKeys(type[1])) {
            JSONObject item = new JSONObject(true);
            item.put("text", key[0]);
            item.put("inst", key[1]);
            items.add(item);
        }
        panel.put("itemList", items);
        json.put("panel", panel);
    }

    private static String[][] panelKeys(String devType) {
        if ("遥控电风扇".equals(devType)) {
            return new String[][]{{"开关", "POWER"}, {"风速", "SPEED"}, {"摇头", "SWING"}, {"定时", "TIMER"}};
        } else if ("空气净化器".equals(devType)) {
            return new String[][]{{"开关", "POWER"}, {"模式", "MODE"}, {"风速", "SPEED"}};
        } else if ("玩具".equals(devType)) {
            return new String[][]{{"开关", "POWER"}};
        }
        return new String[][]{{"开关", "POWER"}, {"音量+", "VOL+"}, {"音量-", "VOL-"}, {"频道+", "CH+"},
                {"频道-", "CH-"}, {"静音", "MUTE"}};
    }

    /** AEA0: a command now, or at exeTime / after duration seconds (a timed order). */
    private JSONObject control(String cmd, String uid, JSONObject req) {
        Record r = records.get(req.getString("devID"));
        Device d = r == null ? null : Devices.get(r.devId);
        if (d == null) {
            return reply(cmd, false, "设备不存在");
        }
        String exeTime = req.getString("exeTime");
        String duration = req.getString("duration");
        JSONObject reply;
        if (notEmpty(exeTime) || (notEmpty(duration) && !"0".equals(duration.trim()))) {
            Order o = new Order();
            o.actionID = first(req.getString("actionID"), "6");
            o.inst = first(req.getString("inst"), "");
            o.text = req.getString("text");
            o.infraTypeID = first(req.getString("infraTypeID"), "");
            o.devTypeID = req.getString("devTypeID");
            o.sender = uid;
            o.duration = first(duration, "");
            if (!schedule(o, exeTime, o.duration, System.currentTimeMillis())) {
                return reply(cmd, false, "执行时间不正确");
            }
            r.orders.add(o);
            reply = reply(cmd, true, "已设定" + exeTimeText(o.exeTime) + "执行");
        } else {
            String inst = req.getString("inst");
            if ("X_TRANS".equals(inst)) {
                inst = req.getString("param");
            }
            Device.Result result = run(r, d, first(req.getString("actionID"), "6"), inst, req.getString("infraTypeID"),
                    req.getString("text"), uid, false);
            reply = reply(cmd, result.ok, result.text);
        }
        reply.put("DevStatus", d.devStatus());
        reply.put("devID", r.devId);
        reply.put("infraTypeID", req.getString("infraTypeID"));
        reply.put("devTypeID", req.getString("devTypeID"));
        return reply;
    }

    /**
     * Runs a command on the device, or sends a key through its IR emitter when infraTypeID is a
     * generic panel. Success queues N5A0 and N0A0 for the owner (and a text when timed).
     */
    private Device.Result run(Record r, Device d, String actionID, String inst, String infraTypeID, String text,
                              String sender, boolean timed) {
        Device.Result result;
        String[] type = infraTypeID == null ? null : INFRA_TYPES.get(infraTypeID);
        if (type != null && !"空调".equals(type[1]) && r.infra.containsKey(infraTypeID)) {
            String label = text;
            for (String[] key : panelKeys(type[1])) {
                if (!notEmpty(label) && key[1].equals(inst)) {
                    label = key[0];
                }
            }
            result = d.sendIr(inst, label);
            if (result.ok) {
                r.infra.put(infraTypeID, inst);
            }
        } else {
            result = d.execute(actionID, inst, "", sender);
        }
        if (result.ok) {
            executed(r, d, actionID, infraTypeID, timed, timed ? "定时任务已执行：" + first(text, result.text) : null);
        }
        return result;
    }

    /** After a command ran: the pushes it causes, and the result for the device long-poll. */
    private void executed(Record r, Device d, String actionID, String infraTypeID, boolean timed, String chat) {
        JSONObject n5 = notify("N5A0", r.devId);
        if ("KGHW".equals(d.getBigType())) {
            n5.put("actionID", "6");
            String[] type = infraTypeID == null ? null : INFRA_TYPES.get(infraTypeID);
            n5.put("inst", type != null && !"空调".equals(type[1]) ? first(r.infra.get(infraTypeID), "") : d.stateInst());
        } else {
            n5.put("actionID", d.stateInst());
            n5.put("inst", "");
        }
        n5.put("bigType", d.getBigType());
        n5.put("infraTypeID", first(infraTypeID, ""));
        r.lastResult = n5;
        if (r.ownerId != null && !d.reportsLost()) {
            List<JSONObject> report = new ArrayList<JSONObject>();
            report.add(item(1, r.devId, "", n5));
            report.add(item(1, r.devId, "", statusNotify(d)));
            if (chat != null) {
                JSONObject item = item(2, r.devId, chat, null);
                item.put("devTypeID", panelDevTypeId(r, d, infraTypeID));
                report.add(item);
            }
            report(r.ownerId, report);
        }
        notifyAll();
    }

    /**
     * The device's report of a command reaches the server over the device's own link, a moment
     * after the server has answered the command (the app parks the answer until this push).
     */
    private void report(final String userId, final List<JSONObject> items) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (Backend.this) {
                    for (JSONObject item : items) {
                        queue(userId, item);
                    }
                }
            }
        });
    }

    private String panelDevTypeId(Record r, Device d, String infraTypeID) {
        String[] type = infraTypeID == null ? null : INFRA_TYPES.get(infraTypeID);
        if (type != null) {
            return DEV_TYPE_IDS.get(type[1]);
        }
        return "KGHW".equals(d.getBigType()) ? DEV_TYPE_IDS.get("空调") : DEV_TYPE_IDS.get(r.devType);
    }

    private static JSONObject statusNotify(Device d) {
        JSONObject n0 = notify("N0A0", d.getDevId());
        n0.put("devStatus", d.devStatus());
        n0.put("level", formatNumber(d.power()));
        return n0;
    }

    /** Device.setOnline: the owner hears the new status. */
    synchronized void deviceStatusChanged(Device d) {
        Record r = records.get(d.getDevId());
        if (r != null && r.ownerId != null) {
            queue(r.ownerId, item(1, r.devId, "", statusNotify(d)));
        }
    }

    /** Device.irSignal: the quick identification found code set infraTypeID. */
    synchronized void deviceIdentified(Device d, String infraTypeID) {
        Record r = records.get(d.getDevId());
        if (r == null || !INFRA_TYPES.containsKey(infraTypeID)) {
            return;
        }
        setInfra(r, d, infraTypeID);
    }

    /** Sets up IR code set infraTypeID on the device and tells the owner (N1A0). */
    private void setInfra(Record r, Device d, String infraTypeID) {
        String[] type = INFRA_TYPES.get(infraTypeID);
        if ("空调".equals(type[1])) {
            Iterator<String> it = r.infra.keySet().iterator();
            while (it.hasNext()) {
                if ("空调".equals(INFRA_TYPES.get(it.next())[1])) {
                    it.remove();
                }
            }
        }
        if (!r.infra.containsKey(infraTypeID)) {
            r.infra.put(infraTypeID, "");
        }
        familyChanged(r.ownerId);
        if (r.ownerId != null) {
            JSONObject n1 = notify("N1A0", r.devId);
            n1.put("devType", type[1]);
            n1.put("infratype", infraTypeID);
            n1.put("bigType", d.getBigType());
            putInfraConfig(n1, infraTypeID, "127.0.0.1:" + port());
            queue(r.ownerId, item(1, r.devId, "", n1));
        }
    }

    /** AFA0: a scene switched on (cycleList) or off (empty cycleList), or an operation run now (operMode). */
    private JSONObject runScene(String cmd, String uid, JSONObject req) {
        String operMode = req.getString("operMode");
        Record r = records.get(req.getString("devID"));
        Device d = r == null ? null : Devices.get(r.devId);
        if (notEmpty(operMode)) {
            if (d == null) {
                return reply(cmd, false, "设备不存在");
            }
            Scene scene = scene(uid, operMode);
            JSONObject reply;
            if (scene != null) {
                startScene(scene, r, uid, true);
                reply = reply(cmd, true, "已执行" + first(scene.groupName, ""));
            } else {
                Device.Result result = run(r, d, "6", operMode, req.getString("infraTypeID"), null, uid, false);
                reply = reply(cmd, result.ok, result.text);
            }
            reply.put("DevStatus", d.devStatus());
            reply.put("devID", r.devId);
            return reply;
        }
        Scene scene = scene(uid, req.getString("operGroup"));
        if (scene == null) {
            return reply(cmd, false, "情景不存在");
        }
        JSONArray cycle = cycleList(req.get("cycleList"));
        removeSceneOrders(scene);
        scene.cycleList = cycle;
        if (!cycle.isEmpty()) {
            if (r == null && !notEmpty(req.getString("devID"))) {
                r = records.get(scene.devID);
            }
            if (r == null) {
                scene.cycleList = new JSONArray();
                return reply(cmd, false, "设备不存在");
            }
            scene.devID = r.devId;
            startScene(scene, r, uid, false);
            return reply(cmd, true, "情景已开启");
        }
        return reply(cmd, true, "情景已关闭");
    }

    private static JSONArray cycleList(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof String && ((String) value).trim().startsWith("[")) {
            return JSONArray.parseArray((String) value);
        }
        return new JSONArray();
    }

    /** Turns the scene's instructions into timed orders (or runs them now when now is set). */
    private void startScene(Scene scene, Record r, String uid, boolean now) {
        Device d = Devices.get(r.devId);
        long base = System.currentTimeMillis();
        for (int i = 0; i < scene.instList.size(); i++) {
            JSONObject inst = scene.instList.getJSONObject(i);
            Order o = new Order();
            o.actionID = first(inst.getString("actionID"), "6");
            o.inst = first(inst.getString("inst"), "");
            o.text = inst.getString("text");
            o.infraTypeID = first(scene.infraTypeID, "");
            o.sender = uid;
            o.operGroup = now ? null : scene.operGroup;
            String exeTime = now ? null : inst.getString("exeTime");
            o.duration = first(inst.getString("duration"), "");
            if (now && (o.duration.length() == 0 || "0".equals(o.duration)) && d != null) {
                run(r, d, o.actionID, o.inst, o.infraTypeID, o.text, uid, false);
                continue;
            }
            if (notEmpty(exeTime) && exeTime.length() == 4) {
                o.due = nextDay(scene.cycleList, exeTime, base);
                o.exeTime = formatLocal(o.due);
                o.putTime = formatLocal(System.currentTimeMillis());
            } else if (!schedule(o, exeTime, o.duration, base)) {
                continue;
            }
            base = o.due;
            r.orders.add(o);
        }
    }

    /** The next time HH:mm on a day of cycleList (0..6 = Sun..Sat, 7 = once), after from. */
    private static long nextDay(JSONArray cycleList, String hhmm, long from) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(2, 4)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            int day = c.get(Calendar.DAY_OF_WEEK) - 1;
            boolean allowed = cycleList.contains(day) || cycleList.contains(7) || cycleList.isEmpty();
            if (allowed && c.getTimeInMillis() > from) {
                return c.getTimeInMillis();
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }

    /** Sets the order's time: exeTime yyyyMMddHHmm[ss] (the phone's clock), or duration seconds after base. */
    private static boolean schedule(Order o, String exeTime, String duration, long base) {
        long now = System.currentTimeMillis();
        if (notEmpty(exeTime)) {
            String digits = exeTime.replaceAll("[^0-9]", "");
            if (digits.length() == 12) {
                digits = digits + "00";
            }
            if (digits.length() != 14) {
                return false;
            }
            try {
                o.due = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(digits).getTime();
            } catch (ParseException e) {
                return false;
            }
            o.exeTime = digits;
        } else {
            try {
                o.due = base + Long.parseLong(duration.trim()) * 1000L;
            } catch (NumberFormatException e) {
                return false;
            }
            o.exeTime = formatLocal(o.due);
        }
        o.putTime = formatLocal(now);
        return true;
    }

    /** The scheduler: runs the orders whose time has come, and repeats weekly scenes. */
    private synchronized void runDueOrders() {
        long now = System.currentTimeMillis();
        for (Record r : new ArrayList<Record>(records.values())) {
            Device d = Devices.get(r.devId);
            Iterator<Order> it = r.orders.iterator();
            List<Order> again = new ArrayList<Order>();
            while (it.hasNext()) {
                Order o = it.next();
                if (o.due > now) {
                    continue;
                }
                it.remove();
                if (d == null) {
                    continue;
                }
                run(r, d, o.actionID, o.inst, o.infraTypeID, o.text, o.sender, true);
                Scene scene = o.operGroup == null ? null : sceneOf(r.ownerId, o.operGroup);
                if (scene != null && hasWeekday(scene.cycleList) && o.exeTime.length() >= 12) {
                    Order next = copy(o);
                    next.due = nextDay(scene.cycleList, o.exeTime.substring(8, 12), now + 60000L);
                    next.exeTime = formatLocal(next.due);
                    again.add(next);
                }
            }
            r.orders.addAll(again);
            closeFinishedOnceScenes(r);
        }
    }

    private static boolean hasWeekday(JSONArray cycleList) {
        for (int i = 0; i < 7; i++) {
            if (cycleList.contains(i)) {
                return true;
            }
        }
        return false;
    }

    private void closeFinishedOnceScenes(Record r) {
        User owner = r.ownerId == null ? null : users.get(r.ownerId);
        if (owner == null) {
            return;
        }
        for (Scene s : owner.scenes) {
            if (!r.devId.equals(s.devID) || s.cycleList.isEmpty() || hasWeekday(s.cycleList)) {
                continue;
            }
            boolean pending = false;
            for (Order o : r.orders) {
                pending |= s.operGroup.equals(o.operGroup);
            }
            if (!pending) {
                s.cycleList = new JSONArray();
            }
        }
    }

    private static Order copy(Order o) {
        Order c = new Order();
        c.actionID = o.actionID;
        c.inst = o.inst;
        c.text = o.text;
        c.duration = o.duration;
        c.infraTypeID = o.infraTypeID;
        c.devTypeID = o.devTypeID;
        c.sender = o.sender;
        c.operGroup = o.operGroup;
        c.putTime = formatLocal(System.currentTimeMillis());
        return c;
    }

    /** ABA0: cancels the device's orders from afterTime to beforeTime. */
    private JSONObject cancelOrders(String cmd, JSONObject req) {
        Record r = records.get(req.getString("devID"));
        if (r == null) {
            return reply(cmd, false, "设备不存在");
        }
        String after = first(req.getString("afterTime"), "");
        String before = first(req.getString("beforeTime"), "");
        String infraTypeID = req.getString("infraTypeID");
        int removed = 0;
        Iterator<Order> it = r.orders.iterator();
        while (it.hasNext()) {
            Order o = it.next();
            if (notEmpty(infraTypeID) && notEmpty(o.infraTypeID) && !infraTypeID.equals(o.infraTypeID)) {
                continue;
            }
            if (o.exeTime.compareTo(after) >= 0 && o.exeTime.compareTo(before) <= 0) {
                it.remove();
                removed++;
            }
        }
        return reply(cmd, removed > 0, removed > 0 ? "已取消" + removed + "条" : "没有待执行的指令");
    }

    /** ACA0: the user's scenes for this device type / IR type / device. */
    private JSONObject scenes(String cmd, String uid, JSONObject req) {
        if (uid == null) {
            return reply(cmd, false, "缺少用户");
        }
        String devType = req.getString("devType");
        String infraTypeID = req.getString("infraTypeID");
        String devId = req.getString("devID");
        JSONArray list = new JSONArray();
        for (Scene s : user(uid).scenes) {
            boolean match = (notEmpty(devType) && devType.equals(s.devType))
                    || (notEmpty(infraTypeID) && infraTypeID.equals(s.infraTypeID))
                    || (notEmpty(devId) && devId.equals(s.devID));
            if (!match) {
                continue;
            }
            JSONObject scene = new JSONObject(true);
            scene.put("note", s.note);
            scene.put("groupName", s.groupName);
            scene.put("operGroup", s.operGroup);
            scene.put("sender", s.sender);
            scene.put("instList", s.instList);
            scene.put("cycleList", s.cycleList);
            list.add(scene);
        }
        JSONObject reply = reply(cmd, true, "查询成功");
        reply.put("list", list);
        return reply;
    }

    /** ADA0: a new scene from the instructions sent; with cycleList it starts at once. */
    private JSONObject saveScene(String cmd, String uid, JSONObject req) {
        if (uid == null) {
            return reply(cmd, false, "缺少用户");
        }
        JSONArray instList = req.getJSONArray("instList");
        if (instList == null || instList.isEmpty()) {
            return reply(cmd, false, "情景没有指令");
        }
        Scene s = new Scene();
        s.operGroup = "G" + (++seq);
        s.groupName = req.getString("groupName");
        s.note = req.getString("note");
        s.devType = req.getString("devType");
        s.bigType = req.getString("bigType");
        s.infraTypeID = req.getString("infraTypeID");
        s.devID = req.getString("devID");
        s.sender = uid;
        s.instList = instList;
        user(uid).scenes.add(s);
        JSONArray cycle = cycleList(req.get("cycleList"));
        Record r = records.get(s.devID);
        if (!cycle.isEmpty() && r != null) {
            s.cycleList = cycle;
            startScene(s, r, uid, false);
        }
        JSONObject reply = reply(cmd, true, "保存成功");
        reply.put("operGroup", s.operGroup);
        return reply;
    }

    /** AHA0: deletes a scene and its orders. */
    private JSONObject deleteScene(String cmd, String uid, JSONObject req) {
        Scene s = scene(uid, req.getString("operGroup"));
        if (s == null) {
            return reply(cmd, false, "情景不存在");
        }
        removeSceneOrders(s);
        user(uid).scenes.remove(s);
        return reply(cmd, true, "删除成功");
    }

    private void removeSceneOrders(Scene s) {
        for (Record r : records.values()) {
            Iterator<Order> it = r.orders.iterator();
            while (it.hasNext()) {
                if (s.operGroup.equals(it.next().operGroup)) {
                    it.remove();
                }
            }
        }
    }

    private Scene scene(String uid, String operGroup) {
        return uid == null ? null : sceneOf(uid, operGroup);
    }

    private Scene sceneOf(String uid, String operGroup) {
        User u = uid == null ? null : users.get(uid);
        if (u == null || operGroup == null) {
            return null;
        }
        for (Scene s : u.scenes) {
            if (operGroup.equals(s.operGroup)) {
                return s;
            }
        }
        return null;
    }

    /** AKA0: a share code for the device; the secret must be the one set with F8A0. */
    private JSONObject share(String cmd, String uid, JSONObject req, String host) {
        Record r = records.get(req.getString("devID"));
        if (r == null) {
            return reply(cmd, false, "设备不存在");
        }
        String secret = req.getString("secret");
        if (uid == null || secret == null || !secret.equals(user(uid).secret)) {
            return reply(cmd, false, "分享码已失效，请刷新");
        }
        String token = md5(r.devId + "|" + secret);
        JSONObject reply = reply(cmd, true, "分享成功");
        reply.put("token_url", "http://" + host + "/share?token=" + token);
        reply.put("img_url", "http://" + host + "/img/share/" + token + ".png");
        return reply;
    }

    private synchronized String sharePage(String token) {
        for (Record r : records.values()) {
            User owner = r.ownerId == null ? null : users.get(r.ownerId);
            if (owner != null && owner.secret != null && md5(r.devId + "|" + owner.secret).equals(token)) {
                return "<html><body><p>" + r.devName + "</p><p>" + r.devId + "</p></body></html>";
            }
        }
        return "<html><body><p>分享已失效</p></body></html>";
    }

    /** AVA0: the device leaves its owner's family. */
    private JSONObject unbind(String cmd, JSONObject req) {
        Record r = records.get(req.getString("devID"));
        if (r == null || r.ownerId == null) {
            return reply(cmd, false, "设备未绑定");
        }
        User u = user(r.ownerId);
        u.devIds.remove(r.devId);
        u.familyVersion++;
        r.ownerId = null;
        r.orders.clear();
        r.seed = null;
        return reply(cmd, true, "解除绑定成功");
    }

    /** AWA0 asks whether a firmware newer than the device's exists; AXA0 installs it. */
    private JSONObject rom(String cmd, JSONObject req) {
        Record r = records.get(req.getString("devID"));
        Device d = r == null ? null : Devices.get(r.devId);
        if (d == null) {
            return reply(cmd, false, "设备不存在");
        }
        boolean newer = latestRom != null && !latestRom.equals(d.getRomVersion());
        if ("AWA0".equals(cmd)) {
            return reply(cmd, newer, newer ? "有新版本" + latestRom : "当前已经是最新版本");
        }
        if (!newer || !d.isOnline()) {
            return reply(cmd, false, newer ? "设备不在线" : "当前已经是最新版本");
        }
        d.setRomVersion(latestRom);
        return reply(cmd, true, "升级成功");
    }

    /** D8A0: what "return" asks for. */
    private JSONObject deviceQuery(String cmd, JSONObject req, String host) {
        String what = first(req.getString("return"), "");
        JSONArray list = req.getJSONArray("list");
        if (list != null) {
            JSONArray infos = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                Record r = records.get(item.getString("devID"));
                Device d = r == null ? null : Devices.get(r.devId);
                if (d != null) {
                    JSONObject info = powerInfo(r, d, req.getString("start"), req.getString("end"));
                    info.put("devID", r.devId);
                    infos.add(info);
                }
            }
            JSONObject reply = reply(cmd, true, "查询成功");
            reply.put("devCurrInfo", infos);
            return reply;
        }
        Record r = records.get(req.getString("devID"));
        Device d = r == null ? null : Devices.get(r.devId);
        if (d == null) {
            return reply(cmd, false, "设备不存在");
        }
        JSONObject info = new JSONObject(true);
        if ("DevStatus".equals(what)) {
            info.put("DevStatus", d.devStatus());
            info.put("uniteDevices", panels(r, d));
        } else if ("CMDList".equals(what)) {
            String infraTypeID = req.getString("infraTypeID");
            List<Order> orders = new ArrayList<Order>(r.orders);
            Collections.sort(orders, new Comparator<Order>() {
                @Override
                public int compare(Order a, Order b) {
                    return a.exeTime.compareTo(b.exeTime);
                }
            });
            JSONArray cmdList = new JSONArray();
            for (Order o : orders) {
                if (notEmpty(infraTypeID) && notEmpty(o.infraTypeID) && !infraTypeID.equals(o.infraTypeID)) {
                    continue;
                }
                JSONObject c = new JSONObject(true);
                c.put("actionID", o.actionID);
                c.put("duration", o.duration);
                c.put("exeTime", o.exeTime);
                c.put("inst", o.inst);
                c.put("type", first(o.text, ""));
                c.put("text", o.text);
                c.put("param", "");
                c.put("putTime", o.putTime);
                c.put("silent", false);
                cmdList.add(c);
            }
            info.put("CMDList", cmdList);
        } else if ("historyPower".equals(what) || "power".equals(what)) {
            info = powerInfo(r, d, req.getString("start"), req.getString("end"));
        } else if ("version".equals(what)) {
            info.put("devID", r.devId);
            JSONObject version = new JSONObject(true);
            version.put("ROMVersion", d.getRomVersion());
            info.put("version", version);
        } else {
            for (String field : what.split(",")) {
                String name = field.trim();
                if (name.length() > 0) {
                    info.put(name, field(r, d, name));
                }
            }
        }
        JSONObject reply = reply(cmd, true, "查询成功");
        reply.put("devID", r.devId);
        reply.put("devCurrInfo", info);
        return reply;
    }

    private String field(Record r, Device d, String name) {
        if ("devName".equals(name)) {
            return r.devName;
        } else if ("devType".equals(name)) {
            return r.devType;
        } else if ("model".equals(name)) {
            return r.model;
        } else if ("brand".equals(name)) {
            return r.brand;
        } else if ("infraType".equals(name) || "infraName".equals(name)) {
            return infraName(r);
        } else if ("buyDay".equals(name)) {
            return r.buyDay;
        } else if ("devSerial".equals(name)) {
            return r.devSerial;
        } else if ("version".equals(name)) {
            return d.getRomVersion();
        } else if ("frequency".equals(name)) {
            return r.frequency;
        } else if ("coolingRatedPowerInput".equals(name)) {
            return r.coolingRatedPowerInput;
        } else if ("heatingRatedPowerInput".equals(name)) {
            return r.heatingRatedPowerInput;
        } else if ("coolingMaxPower".equals(name)) {
            return r.coolingMaxPower;
        } else if ("heatingMaxPowerInput".equals(name)) {
            return r.heatingMaxPowerInput;
        } else if ("XHBG".equals(name)) {
            return "Y";
        } else if ("DevStatus".equals(name)) {
            return d.devStatus();
        } else if ("secret".equals(name)) {
            User owner = r.ownerId == null ? null : users.get(r.ownerId);
            return owner == null ? null : owner.secret;
        } else if ("threshold".equals(name)) {
            return r.threshold;
        }
        return null;
    }

    /** Energy and power of a device: historyPower (kWh per day start..end), power, usedPower. */
    private JSONObject powerInfo(Record r, Device d, String start, String end) {
        long now = System.currentTimeMillis();
        String today = Device.format("yyyyMMdd", now);
        String yesterday = Device.format("yyyyMMdd", now - 86400000L);
        List<String> days = days(start, end, now);
        JSONArray history = new JSONArray();
        for (String day : days) {
            history.add(round(d.energy(day)));
        }
        JSONObject info = new JSONObject(true);
        info.put("historyPower", history);
        info.put("threshold", r.threshold);
        info.put("maxThreshold", "2500");
        JSONObject power = new JSONObject(true);
        power.put("socketOut_P", formatNumber(d.power()));
        power.put("socketOut_W", String.format(Locale.US, "%.3f", d.energy(today)));
        power.put("socketOutY_W", String.format(Locale.US, "%.3f", d.energy(yesterday)));
        power.put("upTime", Device.format("yyyyMMddHHmmss", now));
        info.put("power", power);
        Calendar c = Calendar.getInstance(Device.ZONE);
        c.setTimeInMillis(now);
        double lastWeek = 0;
        for (int i = 1; i <= 7; i++) {
            lastWeek += d.energy(Device.format("yyyyMMdd", now - i * 86400000L));
        }
        String thisMonthKey = Device.format("yyyyMM", now);
        c.add(Calendar.MONTH, -1);
        String lastMonthKey = Device.format("yyyyMM", c.getTimeInMillis());
        double thisMonth = 0;
        double lastMonth = 0;
        for (int i = 0; i <= 62; i++) {
            long t = now - i * 86400000L;
            String month = Device.format("yyyyMM", t);
            if (month.equals(thisMonthKey)) {
                thisMonth += d.energy(Device.format("yyyyMMdd", t));
            } else if (month.equals(lastMonthKey)) {
                lastMonth += d.energy(Device.format("yyyyMMdd", t));
            }
        }
        JSONObject used = new JSONObject(true);
        used.put("lastDay", round(d.energy(yesterday)));
        used.put("lastWeek", round(lastWeek));
        used.put("lastMonth", round(lastMonth));
        used.put("thisMonth", round(thisMonth));
        used.put("upTime", Device.format("yyyyMMddHHmmss", now));
        info.put("usedPower", used);
        return info;
    }

    /** The days from start to end (yyyyMMdd), at most 62; without them the 7 days before today. */
    private static List<String> days(String start, String end, long now) {
        List<String> days = new ArrayList<String>();
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        f.setTimeZone(Device.ZONE);
        try {
            if (notEmpty(start) && notEmpty(end)) {
                Calendar c = Calendar.getInstance(Device.ZONE);
                c.setTime(f.parse(start.trim()));
                long last = f.parse(end.trim()).getTime();
                while (c.getTimeInMillis() <= last && days.size() < 62) {
                    days.add(f.format(c.getTime()));
                    c.add(Calendar.DAY_OF_MONTH, 1);
                }
                return days;
            }
        } catch (ParseException e) {
            days.clear();
        }
        for (int i = 7; i >= 1; i--) {
            days.add(Device.format("yyyyMMdd", now - i * 86400000L));
        }
        return days;
    }

    /** F0A0: the device info form, or the start of a quick IR identification. */
    private JSONObject saveDevice(String cmd, JSONObject req) {
        Record r = records.get(req.getString("devID"));
        Device d = r == null ? null : Devices.get(r.devId);
        if (d == null) {
            return reply(cmd, false, "设备不存在");
        }
        if (req.containsKey("regIrDaRequest")) {
            if (!d.isOnline()) {
                return reply(cmd, false, "设备不在线");
            }
            d.setIdentifying(true);
            return reply(cmd, true, "请用遥控器对准设备按任意键");
        }
        if (notEmpty(req.getString("devName"))) {
            r.devName = req.getString("devName");
        }
        if (notEmpty(req.getString("devType"))) {
            r.devType = req.getString("devType");
        }
        r.model = first(req.getString("model"), r.model);
        r.brand = first(req.getString("brand"), r.brand);
        r.buyDay = first(req.getString("buyDay"), r.buyDay);
        r.devSerial = first(req.getString("devSerial"), r.devSerial);
        r.frequency = first(req.getString("frequency"), r.frequency);
        r.coolingRatedPowerInput = first(req.getString("coolingRatedPowerInput"), r.coolingRatedPowerInput);
        r.heatingRatedPowerInput = first(req.getString("heatingRatedPowerInput"), r.heatingRatedPowerInput);
        r.coolingMaxPower = first(req.getString("coolingMaxPower"), r.coolingMaxPower);
        r.heatingMaxPowerInput = first(req.getString("heatingMaxPowerInput"), r.heatingMaxPowerInput);
        String infraTypeID = req.getString("infraTypeID");
        if (notEmpty(infraTypeID)) {
            if (!INFRA_TYPES.containsKey(infraTypeID) || !"KGHW".equals(d.getBigType())) {
                return reply(cmd, false, "红外类型不正确");
            }
            setInfra(r, d, infraTypeID);
        } else {
            familyChanged(r.ownerId);
        }
        return reply(cmd, true, "保存成功");
    }

    // ------------------------------------------------------------------ helpers

    private User user(String userId) {
        String id = userId == null ? "" : userId;
        User u = users.get(id);
        if (u == null) {
            u = new User(id);
            users.put(id, u);
        }
        return u;
    }

    private static void family(User u, String familyName) {
        if (u.familyID == null) {
            u.familyID = "F" + u.id;
            String name = userName(u.id);
            u.familyName = notEmpty(familyName) ? familyName : (name == null ? u.id : name) + "的家庭";
        }
    }

    private void familyChanged(String userId) {
        if (userId != null) {
            user(userId).familyVersion++;
        }
    }

    private static String userName(String userId) {
        String name = UserStore.userName(userId);
        return name == null ? userId : name;
    }

    private void queue(String userId, JSONObject item) {
        item.put("_id", "P" + (++seq));
        item.put("pushTime", Device.format("yyyyMMddHHmmss", System.currentTimeMillis()));
        user(userId).pushes.add(item);
        notifyAll();
    }

    private static JSONObject item(int type, String devId, String content, JSONObject notify) {
        JSONObject item = new JSONObject(true);
        item.put("devID", devId);
        item.put("type", type);
        item.put("url", "");
        item.put("content", content);
        if (notify != null) {
            item.put("notify", notify.toJSONString());
        }
        return item;
    }

    private static JSONObject notify(String cmd, String devId) {
        JSONObject n = new JSONObject(true);
        n.put("CMD", cmd);
        n.put("devID", devId);
        n.put("uptime", Device.format("yyyyMMddHHmmss", System.currentTimeMillis()));
        return n;
    }

    private static JSONObject reply(String cmd, boolean ok, String content) {
        String rtn = (cmd.length() == 4 ? cmd.substring(0, 2) : cmd) + (ok ? "B0" : "B2");
        JSONObject reply = new JSONObject(true);
        reply.put("RTN", rtn);
        reply.put("msg", msg(rtn, content));
        return reply;
    }

    private static JSONObject msg(String id, String content) {
        JSONObject msg = new JSONObject(true);
        msg.put("ID", id);
        msg.put("Content", content);
        return msg;
    }

    private static JSONObject position(String lng, String lat, String city, String area) {
        JSONObject p = new JSONObject(true);
        p.put("city", first(city, ""));
        p.put("upTime", Device.format("yyyyMMddHHmmss", System.currentTimeMillis()));
        p.put("fence", "");
        p.put("area", first(area, ""));
        p.put("lat", first(lat, ""));
        p.put("lng", first(lng, ""));
        return p;
    }

    private static String exeTimeText(String exeTime) {
        if (exeTime == null || exeTime.length() < 12) {
            return "";
        }
        return String.format(" %s-%s %s:%s ", exeTime.substring(4, 6), exeTime.substring(6, 8), exeTime.substring(8, 10),
                exeTime.substring(10, 12));
    }

    private static String formatLocal(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new java.util.Date(time));
    }

    private static String formatNumber(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }

    private static double round(double value) {
        return Math.round(value * 1000d) / 1000d;
    }

    private static boolean isZero(String value) {
        try {
            return Double.parseDouble(value) == 0d;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The first value that is not empty, else the last value given (e.g. a default ""). */
    private static String first(String... values) {
        for (String v : values) {
            if (notEmpty(v)) {
                return v;
            }
        }
        return values.length == 0 ? null : values[values.length - 1];
    }

    private static boolean notEmpty(String value) {
        return value != null && value.trim().length() > 0;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain PNG for an image path: a square whose colour and pattern come from the path. */
    private static byte[] image(String path) throws IOException {
        int hash = path.hashCode();
        int size = path.startsWith("/img/share/") ? 210 : 96;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int color = 0xff000000 | (hash & 0x7f7f7f) | 0x303030;
        if (path.endsWith("_off.png")) {
            color = 0xff9e9e9e;
        }
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int cell = (x / 15) * 31 + (y / 15);
                boolean dark = path.startsWith("/img/share/") && ((hash >>> (cell % 31)) & 1) == 1;
                img.setRGB(x, y, dark ? 0xff000000 : color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
