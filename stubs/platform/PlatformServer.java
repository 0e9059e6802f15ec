/*
 * Stand-in for the SDK's platform servers, which can't be had here: the login server
 * (play-platform/...), the pay server (common/..., zfbpay/..., wxpay/..., tiktokpay/...) and the
 * log store (logstores/{logstore}/track). One small HTTP server on this machine, state in memory.
 * It is a billing stand-in too: an order is unpaid unless a test's own call to markPaid says so.
 *
 * Start it by itself:  java -cp target/classes:<fastjson jar> platform.PlatformServer 8080
 * or in-process:       PlatformServer server = PlatformServer.start(0); server.pointSdk();
 */
package platform;

import com.alibaba.fastjson.JSONObject;
import com.evsanex.sdk.XgPay;
import com.evsanex.sdk.XgSdk;
import com.evsanex.sdk.login.LoginApi;
import com.evsanex.sdk.utils.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the SDK's login, pay and log-store requests from in-memory maps, all through one
 * synchronized handler. handle merges the query and body fields and records them per path. It then
 * routes by path prefix to login, to the log list, to the H5 page or to pay, and a null answer
 * from pay becomes a 404. Accounts are made by accountForPhone and looked up by find through three
 * maps. Orders are made by the preH5Order and preGenOrder calls and read by CheckOrder, paycheck
 * and checkSVip, and the test accessors share the same lock.
 */
public class PlatformServer {

    /** A platform account. */
    public static class Account {
        public String uniqueId;
        public String phone = "";
        public int authType;
        public int isAdult;
        public int sex;
        public int age;
        public String gameUserId = "";
        public long createTime = System.currentTimeMillis() / 1000;
        public String unionid = "";
    }

    /** An order of the pay server. */
    public static class Order {
        public String platformOrderId;
        public String gameUserId;
        public int payMoney;
        public boolean paid;
    }

    public final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<String, Account> byThirdId = new HashMap<>();
    private final Map<String, Boolean> seenOpenIds = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> logHits = new ArrayList<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private int payType = 2;
    private String otherType = "6,30";
    private int svipAmount = 648;

    private PlatformServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the given loopback port; 0 takes a free one. */
    public static PlatformServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        PlatformServer platform = new PlatformServer(http);
        http.createContext("/", platform::handle);
        http.start();
        return platform;
    }

    public static void main(String[] args) throws IOException {
        PlatformServer platform = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("platform stand-in listening on " + platform.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the SDK's server URLs at this stand-in, keeping their paths. */
    public void pointSdk() {
        String base = baseUrl();
        LoginApi.loginUrl = base + "play-platform/";
        XgPay.getPayType = base + "common/getAppPayEnv";
        XgPay.xgPayUrl = new String[]{base + "zfbpay/", base + "wxpay/", base + "sdbpay/", base + "tiktokpay/",
                base + "common/yeepay/", base + "wxpay/"};
        XgSdk.url = base + "logstores/{logstore}/track?APIVersion=0.6.0";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- what a run or test sets and reads ----

    public synchronized void setPaySetting(int payType, String otherType) {
        this.payType = payType;
        this.otherType = otherType;
    }

    public synchronized void setSvipAmount(int amount) {
        svipAmount = amount;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Account account(String uniqueId) {
        return accounts.get(uniqueId);
    }

    public synchronized Order order(String platformOrderId) {
        return orders.get(platformOrderId);
    }

    /** Billing stand-in: only a test's own call marks an order paid. */
    public synchronized void markPaid(String platformOrderId) {
        orders.get(platformOrderId).paid = true;
    }

    /** The fields of the last request to a path such as "/common/getAppPayEnv". */
    public synchronized Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The log-store hits so far, oldest first; each holds "logstore" and the query fields. */
    public synchronized List<Map<String, String>> logHits() {
        return new ArrayList<>(logHits);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = "";
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            // Body fields are added after query fields, so when a name appears in both, the body's
            // value wins.
            form.putAll(parse(Request.read(exchange.getRequestBody())));
            synchronized (this) {
                lastRequests.put(path, form);
                if (path.startsWith("/play-platform/")) {
                    body = login(path.substring("/play-platform/".length()), form).toJSONString();
                } else if (path.startsWith("/logstores/") && path.endsWith("/track")) {
                    form.put("logstore", path.substring("/logstores/".length(), path.length() - "/track".length()));
                    logHits.add(form);
                    System.out.println("log store " + form);
                } else if (path.equals("/h5/pay")) {
                    type = "text/html; charset=utf-8";
                    body = "<html><body><h1>订单 " + escape(form.get("order")) + "</h1><p>支付页面（替身）</p></body></html>";
                } else {
                    JSONObject answer = pay(path.substring(1), form);
                    if (answer == null) {
                        status = 404;
                    } else {
                        body = answer.toJSONString();
                    }
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer that no body follows, which is how an empty log-store
        // reply is sent.
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                fields.put(key, value);
            }
        }
        return fields;
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String field(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    // ---- login server: {"Code", "Msg", "Data"} ----

    private static JSONObject answer(String codeKey, int code, String msgKey, String msg, String dataKey, Object data) {
        JSONObject json = new JSONObject(true);
        json.put(codeKey, code);
        json.put(msgKey, msg);
        json.put(dataKey, data == null ? new JSONObject() : data);
        return json;
    }

    private static JSONObject ok(Object data) {
        return answer("Code", 0, "Msg", "success", "Data", data);
    }

    private static JSONObject refuse(int code, String msg) {
        return answer("Code", code, "Msg", "fail：" + msg, "Data", null);
    }

    private JSONObject login(String api, Map<String, String> form) {
        switch (api) {
            case "sms/sendSms": {
                String phone = field(form, "phone");
                if (!phone.matches("\\d{11}")) {
                    return refuse(2, "手机号格式错误");
                }
                // Six digits, zero-padded, so 42 becomes "000042". A new code for the same phone
                // replaces the old one, and checkCode removes a code once it is used.
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("sms sent to " + phone + ": " + code);
                return ok(null);
            }
            case "user/Login": {
                String uniqueId = field(form, "unique_id");
                String loginType = field(form, "login_type");
                Account account;
                if ("phone".equals(loginType)) {
                    if (!checkCode(uniqueId, field(form, "code"))) {
                        return refuse(2, "验证码错误");
                    }
                    account = accountForPhone(uniqueId);
                } else if ("fusion".equals(loginType)) {
                    if (uniqueId.isEmpty()) {
                        return refuse(2, "手机号不能为空");
                    }
                    account = accountForPhone(uniqueId);
                } else if ("wx".equals(loginType)) {
                    account = byThirdId.get(uniqueId);
                    if (account == null) {
                        return refuse(1, "该微信账号需先绑定手机号");
                    }
                } else {
                    return refuse(3, "不支持的登录方式");
                }
                if (!field(form, "unionid").isEmpty()) {
                    account.unionid = form.get("unionid");
                }
                return ok(data(account));
            }
            case "user/bindPhone": {
                String threeId = field(form, "unique_id");
                String phone = field(form, "phone");
                if (threeId.isEmpty()) {
                    return refuse(2, "第三方账号不能为空");
                }
                if (!checkCode(phone, field(form, "code"))) {
                    return refuse(2, "验证码错误");
                }
                Account account = accountForPhone(phone);
                byThirdId.put(threeId, account);
                return ok(data(account));
            }
            case "auth/realAuth":
            case "aliPay/consult": {
                Account account = find(field(form, "unique_id"));
                if (account == null) {
                    return refuse(3, "账号不存在");
                }
                if (api.startsWith("aliPay") && field(form, "auth_code").isEmpty()) {
                    return refuse(2, "支付宝授权失败");
                }
                String idCard = field(form, "idcard");
                if (field(form, "user_name").isEmpty() || !verify(account, idCard)) {
                    return refuse(2, "姓名或身份证号不正确");
                }
                return ok(data(account));
            }
            case "user/Binding": {
                Account account = find(field(form, "unique_id"));
                if (account == null) {
                    return refuse(3, "账号不存在");
                }
                if (field(form, "game_userid").isEmpty()) {
                    return refuse(2, "游戏id不能为空");
                }
                account.gameUserId = form.get("game_userid");
                return ok(data(account));
            }
            case "fusionauth/VerifyWithFusionAuthTokenForPhone": {
                String token = field(form, "fusion_auth_token");
                JSONObject mobile = new JSONObject();
                // Any non-empty token gives an 11-digit number starting with 13, the same number
                // for the same token. An empty token gives an empty Mobile.
                mobile.put("Mobile", token.isEmpty() ? "" : "13" + String.format("%09d", Math.floorMod(token.hashCode(), 1000000000)));
                JSONObject data = new JSONObject();
                data.put("GetMobileResultDTO", mobile);
                return ok(data);
            }
            case "wx/getOpenId": {
                String code = field(form, "code");
                if (code.isEmpty()) {
                    return refuse(2, "code不能为空");
                }
                JSONObject data = new JSONObject();
                data.put("open_id", "wx" + Integer.toHexString(code.hashCode()));
                data.put("unionid", "un" + Integer.toHexString(code.hashCode()));
                return ok(data);
            }
            case "douyin/getOpenId": {
                String token = field(form, "access_token");
                if (token.isEmpty()) {
                    return refuse(2, "access_token不能为空");
                }
                String openId = "dy" + Integer.toHexString(token.hashCode());
                JSONObject data = new JSONObject();
                data.put("open_id", openId);
                // -1 (unknown age) the first time, so the SDK asks for real-name verification;
                // 4 (adult) after that
                data.put("age_type", seenOpenIds.put(openId, true) == null ? "-1" : "4");
                return ok(data);
            }
            case "svip/checkSVip":
            case "svip/showSVip":
            case "svip/jiaqun": {
                String gameUserId = field(form, "game_userid");
                if (gameUserId.isEmpty()) {
                    return refuse(2, "游戏id不能为空");
                }
                JSONObject data = new JSONObject();
                if (api.equals("svip/checkSVip")) {
                    int paid = 0;
                    for (Order order : orders.values()) {
                        if (order.paid && gameUserId.equals(order.gameUserId)) {
                            paid += order.payMoney;
                        }
                    }
                    // Sums the paid orders of this game user. With the default svipAmount of 648,
                    // paid orders of 300 and 348 give is_svip 1.
                    data.put("is_svip", paid >= svipAmount ? 1 : 0);
                } else {
                    data.put("url", baseUrl() + (api.equals("svip/showSVip") ? "pages/svip" : "pages/group") + "?game_userid=" + gameUserId);
                }
                return ok(data);
            }
            default:
                return refuse(404, "接口不存在");
        }
    }

    private boolean checkCode(String phone, String code) {
        if (!code.isEmpty() && code.equals(smsCodes.get(phone))) {
            smsCodes.remove(phone);
            return true;
        }
        return false;
    }

    private Account accountForPhone(String phone) {
        Account account = byPhone.get(phone);
        if (account == null) {
            account = new Account();
            // Ids count up from accounts.size(), so the first account is xg100000 and the second
            // is xg100001.
            account.uniqueId = "xg" + (100000 + accounts.size());
            account.phone = phone;
            accounts.put(account.uniqueId, account);
            byPhone.put(phone, account);
        }
        return account;
    }

    private Account find(String uniqueId) {
        Account account = accounts.get(uniqueId);
        if (account == null) {
            account = byThirdId.get(uniqueId);
        }
        // Looks up by unique id first, then by third-party id, then by phone.
        return account == null ? byPhone.get(uniqueId) : account;
    }

    /** An 18-character id card with a valid past birth date verifies the account. */
    private static boolean verify(Account account, String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        LocalDate birth;
        try {
            birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            return false;
        }
        LocalDate today = LocalDate.now();
        if (birth.isAfter(today)) {
            return false;
        }
        account.authType = 1;
        // Age is in whole years and at least 1; is_adult is 1 from 18 up, else 2; an odd 17th
        // character gives sex 1, an even one 2. For example, a birth date of 20000101 checked on
        // 2020-06-01 gives age 20 and is_adult 1.
        account.age = Math.max(1, birth.until(today).getYears());
        account.isAdult = account.age >= 18 ? 1 : 2;
        account.sex = (idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2;
        return true;
    }

    private static JSONObject data(Account account) {
        JSONObject data = new JSONObject(true);
        data.put("unique_id", account.uniqueId);
        data.put("auth_type", account.authType);
        data.put("is_adult", account.isAdult);
        data.put("sex", account.sex);
        data.put("age", account.age);
        data.put("game_userid", account.gameUserId);
        data.put("create_time", String.valueOf(account.createTime));
        data.put("unionid", account.unionid);
        return data;
    }

    // ---- pay server: {"code", "msg", "data"} ----

    private static JSONObject payAnswer(int code, String msg, Object data) {
        return answer("code", code, "msg", msg, "data", data);
    }

    private JSONObject pay(String api, Map<String, String> form) {
        if (api.equals("common/getAppPayEnv")) {
            JSONObject data = new JSONObject();
            data.put("payType", payType);
            data.put("otherType", otherType);
            return payAnswer(0, "success", data);
        }
        if (api.endsWith("CheckOrder") || api.equals("common/yeepay/paycheck")) {
            Order order = orders.get(field(form, "platformOrderId"));
            if (order == null) {
                return payAnswer(3, "订单不存在", null);
            }
            return order.paid ? payAnswer(0, "已支付", null) : payAnswer(1, "未支付", null);
        }
        if (!api.endsWith("preH5Order") && !api.endsWith("preGenOrder")) {
            return null;
        }
        Order order = new Order();
        try {
            order.payMoney = Integer.parseInt(field(form, "payMoney"));
        } catch (NumberFormatException e) {
            return payAnswer(2, "支付金额错误", null);
        }
        order.gameUserId = field(form, "userId");
        // The first order is P100000, with third-party id T100000. An unknown api removes the
        // order again below, so the next id is not skipped.
        order.platformOrderId = "P" + (100000 + orders.size());
        orders.put(order.platformOrderId, order);
        String threeOrderId = "T" + order.platformOrderId.substring(1);
        String gameAppId = field(form, "gameAppId");
        String page = baseUrl() + "h5/pay?order=" + order.platformOrderId;
        JSONObject data = new JSONObject(true);
        data.put("platformOrderId", order.platformOrderId);
        switch (api) {
            case "zfbpay/preH5Order":
                data.put("threeOrderId", threeOrderId);
                data.put("GameAppId", gameAppId);
                data.put("Paymoney", page);
                data.put("UserId", order.gameUserId);
                break;
            case "wxpay/preH5Order":
                data.put("threeOrderId", threeOrderId);
                data.put("GameAppId", gameAppId);
                data.put("h5Url", page);
                data.put("userId", order.gameUserId);
                break;
            case "common/yeepay/preGenOrder": {
                data.put("ThreeOrderId", threeOrderId);
                JSONObject result = new JSONObject();
                result.put("miniProgramOrgId", "gh_standin");
                result.put("prePayTn", "pages/pay/index?order=" + order.platformOrderId);
                data.put("Result", result);
                break;
            }
            case "wxpay/preGenOrder":
                data.put("UserId", order.gameUserId);
                data.put("threeOrderId", threeOrderId);
                data.put("GameAppId", gameAppId);
                data.put("wxpay", "wx" + threeOrderId);
                data.put("MchId", "1900000000");
                data.put("nonceStr", Long.toHexString(random.nextLong()));
                data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.put("Sign", Integer.toHexString(data.toJSONString().hashCode()));
                break;
            case "tiktokpay/preGenOrder":
                data.put("orderId", threeOrderId);
                data.put("notifyUrl", baseUrl() + "tiktokpay/notify");
                break;
            default:
                orders.remove(order.platformOrderId);
                return null;
        }
        return payAnswer(0, "success", data);
    }
}
