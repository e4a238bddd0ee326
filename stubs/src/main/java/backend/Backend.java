// Small working replacement of the app's REST backend, for running and testing the app here.
package backend;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the endpoints of the app's api/*.kt interfaces from in-memory state, answering the
 * HttpResult envelope {code, msg, data}: 200 is success, 400 a refused request, 401 a missing or
 * unknown token. Also serves uploaded files (/files/..), generated images (/img/NAME.png), QR
 * codes (/qr?text=..) and a user's invite page (/v1/user/extension/TOKEN). Start it with {@link #main} (port argument, default 8080) or {@link #start}.
 */
public final class Backend implements HttpHandler {
    static final int PAGE_SIZE = 20;
    static final int MAIN = 0, TRANS = 1;
    private static volatile Backend current;

    /** The server's own settings: system info, notice, rates, fees, limits and mining rates. */
    public static final class Settings {
        public int system = 1, miner = 1, task = 1, withdraw = 1;
        public String reason = "The system is under maintenance, please come back later.";
        public String version = "1.0.0", versionDesc = "Bug fixes and improvements.", downloadUrl = "";
        public double lscWithdrawLimit = 10, ethWithdrawLimit = 0.01;
        public String noticeTitle = "Welcome to LSC Planet";
        public String noticeContent = "<h3>Welcome to LSC Planet</h3><p>Run miners, finish tasks and collect your LSC every day.</p>";
        /** USD value of one LSC and one ETH. */
        public double rateLsc = 0.05, rateEth = 2000;
        /** Withdrawal fee in ETH: amount (in ETH value) times the rate, at least the minimum. */
        public double withdrawFeeRate = 0.005, withdrawFeeMin = 0.001;
        /** Fee in ETH for moving an amount from the trading to the main account. */
        public double transferFeeRate = 0.0001;
        /** LSC one unit of power yields per hour; pits are made once at least pitMinLsc is due. */
        public double lscPerPowerHour = 0.36, pitMinLsc = 0.0001;
        public int maxPits = 8, basePower = 10, codeMinutes = 5, rankSize = 50;
        /** Main-account deposit every new user starts with. */
        public double initialLsc = 100, initialEth = 1;
    }

    public final Settings settings = new Settings();
    private HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Set<String> replacedTokens = new HashSet<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final List<Model> models = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<String[]> feedbacks = new ArrayList<>();
    private final User seed;
    private final String seedInviteCode;
    private int nextId = 1;
    private String message;

    static final class User {
        int id, emailStatus, googleStatus, infoStatus, taskPower;
        String tel, password, nick, thumb, email = "", inviteCode, address, cloudToken, payPassword;
        String realName, idNumber, bankCard, alipay;
        String[] faces;
        byte[] googleSecret;
        final double[][] balance = new double[2][2];
        final double[] frozen = new double[2];
        long lastPitAt;
        final List<Owned> miners = new ArrayList<>();
        final List<Pit> pits = new ArrayList<>();
        final List<Record> records = new ArrayList<>();
        final List<Map<String, Object>> minerIncome = new ArrayList<>(), taskIncome = new ArrayList<>();
        final Map<Integer, Long> tasksDone = new HashMap<>();
    }

    static final class Model {
        int id, power, life, stock, limit;
        String name;
        double lsc, eth;
    }

    static final class Owned {
        int id, open;
        Model model;
        String code;
        long startedAt, lastPitAt;
        double collected;
    }

    static final class Pit {
        int id;
        double lsc, hours;
        Owned miner;
    }

    static final class Record {
        int account, type, coin, status;
        double amount;
        String createdAt;
    }

    static final class Task {
        int id, power, status;
        String name, content, kind;
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private Backend() {
        model("Mini Miner", 10, 30, 50, 0.05, 100, 5);
        model("Standard Miner", 50, 60, 200, 0.2, 50, 3);
        model("Super Miner", 200, 90, 700, 0.7, 0, 1);
        task("Invite friends", "Earn power for every friend who registers with your invite code", 20, 1, "invite");
        task("Share", "Share the app with your friends", 10, 0, "once");
        task("Install an app", "Install the recommended app", 10, 1, "once");
        task("Watch a video", "Watch a video once a day", 5, 1, "daily");
        task("Feedback", "Tell us what you think", 50, 1, "feedback");
        seed = newUser("13800000000", "Planet@2024", null);
        seed.nick = "Planet";
        seedInviteCode = seed.inviteCode;
    }

    /** Starts a backend on 127.0.0.1 at the port (0 picks a free one); see {@link #port()}. */
    public static synchronized Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend);
        backend.server.start();
        backend.seed.thumb = backend.baseUrl() + "img/Planet.png";
        current = backend;
        log("listening on " + backend.baseUrl() + " ; seeded inviter 13800000000 / Planet@2024, invite code "
                + backend.seedInviteCode);
        return backend;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        if (current == this) current = null;
    }

    /** The backend started last. */
    public static Backend current() {
        return current;
    }

    /** Last SMS code sent to a phone number, or email code sent to an address; null if none. */
    public static String lastCode(String telOrEmail) {
        Backend b = current;
        synchronized (b) {
            String[] code = b.codes.get(telOrEmail);
            return code == null ? null : code[0];
        }
    }

    /** Current Google authenticator code of the user with this phone; null before showGoogle. */
    public static String googleCode(String tel) {
        Backend b = current;
        synchronized (b) {
            User u = b.byTel(tel);
            return u == null || u.googleSecret == null ? null : totp(u.googleSecret, System.currentTimeMillis() / 30000);
        }
    }

    /** Invite code of the seeded inviter. */
    public static String inviteCode() {
        return current.seedInviteCode;
    }

    /** The cloud id (IM user id) a cloud token was issued for, or null. */
    public static String cloudUserId(String cloudToken) {
        Backend b = current;
        synchronized (b) {
            for (User u : b.users) if (cloudToken != null && cloudToken.equals(u.cloudToken)) return "u" + u.id;
            return null;
        }
    }

    /** A deposit reaching the user's recharge address: type 1 LSC, 2 ETH, into the main account. */
    public static void deposit(String tel, int type, double amount) {
        Backend b = current;
        synchronized (b) {
            User u = b.byTel(tel);
            if (u == null) throw new IllegalArgumentException("no user " + tel);
            b.add(u, MAIN, type, amount);
            b.record(u, MAIN, 1, type, amount, 3);
        }
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        synchronized (this) {
            Map<String, Object> answer = new LinkedHashMap<>();
            message = "success";
            out = null;
            try {
                if (path.startsWith("/files/") && uploads.containsKey(path)) {
                    out = uploads.get(path);
                    type = uploadTypes.get(path);
                } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                    out = solidPng(path.substring(5, path.length() - 4));
                    type = "image/png";
                } else if (path.equals("/qr")) {
                    out = qrPng(params(exchange.getRequestURI().getRawQuery()).get("text"));
                    type = "image/png";
                } else if (path.startsWith("/v1/user/extension/")) {
                    User u = user(path.substring("/v1/user/extension/".length()));
                    out = ("<html><body><h3>Invite friends</h3><p>" + u.nick + " invites you to join.</p>"
                            + "<p>Invite code: <b>" + u.inviteCode + "</b></p></body></html>").getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    Map<String, String> form = params(exchange.getRequestURI().getRawQuery());
                    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                    if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                        form.putAll(params(new String(body, StandardCharsets.UTF_8)));
                    }
                    Object data = route(path, form, body, contentType, exchange.getRequestHeaders().getFirst("token"), base);
                    answer.put("code", 200);
                    answer.put("msg", message);
                    answer.put("data", data != null ? data : new LinkedHashMap<>());
                }
            } catch (Fail fail) {
                if (fail.code == 404) status = 404;
                answer.put("code", fail.code);
                answer.put("msg", fail.getMessage());
            }
            if (out == null) out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private Object route(String path, Map<String, String> f, byte[] body, String contentType, String token, String base) {
        switch (path) {
            case "/v1/system": return system();
            case "/v1/notice": return map("title", settings.noticeTitle, "content", settings.noticeContent);
            case "/v1/sendCode": return sendCode(f.get("tel"));
            case "/v1/register": return register(f);
            case "/v1/login": return login(f.get("tel"), f.get("password"));
            case "/v1/resetPwd": return resetPassword(f);
            case "/v1/upload": return upload(body, contentType, base);
            default: break;
        }
        if (!path.startsWith("/v1/")) throw new Fail(404, "Not found: " + path);
        User u = user(token);
        switch (path) {
            case "/v1/user/info": return profile(u);
            case "/v1/verify/tel": return verifyTel(u, f);
            case "/v1/user/feedback": return feedback(u, f);
            case "/v1/wallet/setPwd": return setPayPassword(u, f);
            case "/v1/editThumb": u.thumb = required(f, "thumb", "Please choose an avatar"); return null;
            case "/v1/editNickname": u.nick = required(f, "nick_name", "Please enter a nickname"); return null;
            case "/v1/verify/sendMail": return sendMail(u, f.get("email"));
            case "/v1/verify/email": return verifyEmail(u, f);
            case "/v1/verify/transPwd": return verifyPayPassword(u, f.get("password"));
            case "/v1/verify/showGoogle": return showGoogle(u, base);
            case "/v1/verify/google": return verifyGoogle(u, f.get("code"));
            case "/v1/card": return bindCard(u, f);
            case "/v1/face": return face(u, f, base);
            case "/v1/user/certMsg": return certMessage(u);
            case "/v1/miner/lists": return minerList(u, base);
            case "/v1/miner/buy": return buyMiner(u, f);
            case "/v1/user/miner": return myMiners(u, base);
            case "/v1/miner/start": return startMiner(u, f);
            case "/v1/miner/detail": return minerDetail(u, f);
            case "/v1/task/lists": return taskList(u, base);
            case "/v1/task/doTask": return doTask(u, f);
            case "/v1/pit/pitLists": return pitList(u);
            case "/v1/pit/collect": return collect(u, f);
            case "/v1/pit/lists": return ranking(integer(f, "type"));
            case "/v1/miner/profit": return page(u.minerIncome, integer(f, "page"));
            case "/v1/task/profit": return page(u.taskIncome, integer(f, "page"));
            case "/v1/wallet/info": return wallet(u);
            case "/v1/wallet/mainToTrans": return mainToTrans(u, f);
            case "/v1/wallet/transToMainPoundage": return map("poundage", transferFee(number(f, "amount")));
            case "/v1/wallet/transToMain": return transToMain(u, f);
            case "/v1/wallet/recharge": return recharge(u, coin(f), base);
            case "/v1/wallet/mainRecords": return records(u, MAIN, f);
            case "/v1/wallet/transRecords": return records(u, TRANS, f);
            case "/v1/wallet/withdrawPoundage": return map("poundage", withdrawFee(coin(f), number(f, "amount")));
            case "/v1/wallet/withdraw": return withdraw(u, f);
            default: throw new Fail(404, "Not found: " + path);
        }
    }

    // ---- guest ----

    private Object system() {
        return map("system", settings.system, "version", settings.version, "miner", settings.miner,
                "task", settings.task, "withdraw", settings.withdraw, "reason", settings.reason,
                "download_url", settings.downloadUrl, "version_desc", settings.versionDesc,
                "eth_withdraw_limit", settings.ethWithdrawLimit, "lsc_withdraw_limit", settings.lscWithdrawLimit);
    }

    private Object sendCode(String tel) {
        if (tel == null || !tel.matches("1[3-9]\\d{9}")) throw new Fail(400, "Please enter a valid phone number");
        issueCode(tel, "SMS");
        message = "The verification code has been sent";
        return null;
    }

    private Object register(Map<String, String> f) {
        String tel = f.get("tel");
        if (tel == null || !tel.matches("1[3-9]\\d{9}")) throw new Fail(400, "Please enter a valid phone number");
        if (byTel(tel) != null) throw new Fail(400, "This phone number is already registered");
        String password = required(f, "password", "Please enter a password");
        checkCode(tel, f.get("auth_code"));
        User inviter = null;
        for (User u : users) if (u.inviteCode.equalsIgnoreCase(String.valueOf(f.get("code")))) inviter = u;
        if (inviter == null) throw new Fail(400, "Unknown invite code");
        User u = newUser(tel, password, required(f, "thumb", "Please choose an avatar"));
        codes.remove(tel);
        for (Task t : tasks) if (t.kind.equals("invite") && t.status == 1) inviter.taskPower += t.power;
        message = "Registered";
        return tokenFor(u);
    }

    private Object login(String tel, String password) {
        User u = byTel(tel);
        if (u == null) throw new Fail(400, "This phone number is not registered");
        if (!u.password.equals(password)) throw new Fail(400, "Wrong phone number or password");
        message = "Logged in";
        return tokenFor(u);
    }

    private Object resetPassword(Map<String, String> f) {
        User u = byTel(f.get("tel"));
        if (u == null) throw new Fail(400, "This phone number is not registered");
        String password = required(f, "password", "Please enter a password");
        if (!password.equals(f.get("secondPassword"))) throw new Fail(400, "The two passwords differ");
        checkCode(u.tel, f.get("auth_code"));
        codes.remove(u.tel);
        u.password = password;
        message = "Password changed";
        return null;
    }

    private Object upload(byte[] body, String contentType, String base) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) throw new Fail(400, "No file uploaded");
        byte[] delimiter = ("--" + contentType.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headStart = start + delimiter.length + 2;
            int dataStart = indexOf(body, headEnd, headStart);
            int next = indexOf(body, delimiter, headStart);
            if (dataStart < 0 || next < 0) break;
            String head = new String(body, headStart, dataStart - headStart, StandardCharsets.UTF_8);
            int name = head.indexOf("filename=\"");
            if (name >= 0) {
                String file = head.substring(name + 10, head.indexOf('"', name + 10)).replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] data = new byte[next - 2 - (dataStart + 4)];
                System.arraycopy(body, dataStart + 4, data, 0, data.length);
                String path = "/files/" + (nextId++) + "/" + (file.isEmpty() ? "file" : file);
                uploads.put(path, data);
                uploadTypes.put(path, data.length > 3 && data[1] == 'P' && data[2] == 'N' ? "image/png"
                        : data.length > 2 && (data[0] & 255) == 0xFF && (data[1] & 255) == 0xD8 ? "image/jpeg"
                        : "application/octet-stream");
                log("stored upload " + path + " (" + data.length + " bytes)");
                message = "Uploaded";
                return map("img", base + path.substring(1));
            }
            start = next;
        }
        throw new Fail(400, "No file uploaded");
    }

    private User newUser(String tel, String password, String thumb) {
        User u = new User();
        u.id = nextId++;
        u.tel = tel;
        u.password = password;
        u.thumb = thumb;
        u.nick = "User" + tel.substring(tel.length() - 4);
        u.inviteCode = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        u.address = "0x" + randomText("0123456789abcdef", 40);
        u.lastPitAt = System.currentTimeMillis();
        users.add(u);
        if (settings.initialLsc > 0) deposit(u, 1, settings.initialLsc);
        if (settings.initialEth > 0) deposit(u, 2, settings.initialEth);
        log("user " + tel + " created, invite code " + u.inviteCode);
        return u;
    }

    private void deposit(User u, int coin, double amount) {
        add(u, MAIN, coin, amount);
        record(u, MAIN, 1, coin, amount, 3);
    }

    private Object tokenFor(User u) {
        for (Map.Entry<String, User> e : new ArrayList<>(tokens.entrySet())) {
            if (e.getValue() == u) {
                tokens.remove(e.getKey());
                replacedTokens.add(e.getKey());
            }
        }
        String token = randomText("0123456789abcdef", 32);
        tokens.put(token, u);
        u.cloudToken = randomText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", 40);
        return map("token", token, "cloud_id", "u" + u.id, "cloud_token", u.cloudToken);
    }

    private User user(String token) {
        if (token == null || token.isEmpty()) throw new Fail(401, "Please log in first");
        User u = tokens.get(token);
        if (u != null) return u;
        throw new Fail(401, replacedTokens.contains(token) ? "Your account has signed in on another device"
                : "Your login has expired, please log in again");
    }

    private User byTel(String tel) {
        for (User u : users) if (u.tel.equals(tel)) return u;
        return null;
    }

    // ---- codes and verification ----

    private void issueCode(String key, String kind) {
        String code = randomText("0123456789", 6);
        codes.put(key, new String[]{code, String.valueOf(System.currentTimeMillis() + settings.codeMinutes * 60000L)});
        log(kind + " code for " + key + ": " + code);
    }

    private void checkCode(String key, String code) {
        if (code == null || code.isEmpty()) throw new Fail(400, "Please enter the verification code");
        String[] issued = codes.get(key);
        if (issued == null || !issued[0].equals(code)) throw new Fail(400, "Wrong verification code");
        if (Long.parseLong(issued[1]) < System.currentTimeMillis()) throw new Fail(400, "The verification code has expired");
    }

    private Object verifyTel(User u, Map<String, String> f) {
        if (!u.tel.equals(f.get("tel"))) throw new Fail(400, "This is not your phone number");
        checkCode(u.tel, f.get("code"));
        codes.remove(u.tel);
        message = "Verified";
        return null;
    }

    private Object sendMail(User u, String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email address");
        for (User other : users) {
            if (other != u && email.equalsIgnoreCase(other.email)) throw new Fail(400, "This email is bound to another account");
        }
        issueCode(email, "Email");
        message = "The verification code has been sent to " + email;
        return null;
    }

    private Object verifyEmail(User u, Map<String, String> f) {
        String email = required(f, "email", "Please enter your email address");
        checkCode(email, f.get("auth_code"));
        codes.remove(email);
        u.email = email;
        u.emailStatus = 2;
        message = "Email bound";
        return null;
    }

    private Object setPayPassword(User u, Map<String, String> f) {
        String password = required(f, "password", "Please enter a pay password");
        if (f.containsKey("auth_code") || f.containsKey("tel")) {
            if (!u.tel.equals(f.get("tel"))) throw new Fail(400, "This is not your phone number");
            if (!password.equals(f.get("secondPassword"))) throw new Fail(400, "The two passwords differ");
            checkCode(u.tel, f.get("auth_code"));
            codes.remove(u.tel);
        } else if (u.payPassword != null) {
            throw new Fail(400, "The pay password is already set; change it with an SMS code");
        }
        u.payPassword = password;
        message = "Pay password set";
        return null;
    }

    private Object verifyPayPassword(User u, String password) {
        if (u.payPassword == null) throw new Fail(400, "Please set a pay password first");
        if (!u.payPassword.equals(password)) throw new Fail(400, "Wrong pay password");
        message = "Verified";
        return null;
    }

    private Object showGoogle(User u, String base) {
        if (u.googleSecret == null) {
            u.googleSecret = new byte[10];
            random.nextBytes(u.googleSecret);
        }
        String key = base32(u.googleSecret);
        String uri = "otpauth://totp/LSC%20Planet:" + u.tel + "?secret=" + key + "&issuer=LSC%20Planet";
        return map("google_key", key, "google_qr", base + "qr?text=" + encode(uri));
    }

    private Object verifyGoogle(User u, String code) {
        if (u.googleSecret == null) throw new Fail(400, "Please set up the Google authenticator first");
        long step = System.currentTimeMillis() / 30000;
        for (long s = step - 1; s <= step + 1; s++) {
            if (totp(u.googleSecret, s).equals(code)) {
                u.googleStatus = 2;
                message = "Verified";
                return null;
            }
        }
        throw new Fail(400, "Wrong Google verification code");
    }

    static String totp(byte[] secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 15;
            int bin = ((h[o] & 127) << 24) | ((h[o + 1] & 255) << 16) | ((h[o + 2] & 255) << 8) | (h[o + 3] & 255);
            return String.format(Locale.US, "%06d", bin % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String base32(byte[] bytes) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder out = new StringBuilder();
        int buffer = 0, bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 255);
            bits += 8;
            while (bits >= 5) {
                out.append(alphabet.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) out.append(alphabet.charAt((buffer << (5 - bits)) & 31));
        return out.toString();
    }

    // ---- profile and real name ----

    private Object profile(User u) {
        return map("nick_name", u.nick, "thumb", u.thumb, "tel", u.tel, "email_status", u.emailStatus,
                "google_status", u.googleStatus, "info_status", u.infoStatus,
                "lsc", String.format(Locale.US, "%.8f", u.balance[TRANS][0]), "miner_count", u.miners.size(),
                "profit", power(u), "trans_pwd_status", u.payPassword == null ? 0 : 1, "email", u.email,
                "address", u.address);
    }

    private Object feedback(User u, Map<String, String> f) {
        int type = integer(f, "type");
        if (type < 1 || type > 3) throw new Fail(400, "Please choose a feedback type");
        String content = required(f, "content", "Please enter your feedback");
        feedbacks.add(new String[]{u.tel, String.valueOf(type), content, f.get("email"), f.get("wechat")});
        log("feedback from " + u.tel + ": " + content);
        for (Task t : tasks) {
            if (t.kind.equals("feedback") && t.status == 1 && !finished(u, t)) {
                u.taskPower += t.power;
                u.tasksDone.put(t.id, System.currentTimeMillis());
            }
        }
        message = "Thank you for your feedback";
        return null;
    }

    private Object bindCard(User u, Map<String, String> f) {
        if (u.infoStatus == 2) throw new Fail(400, "Your real name is already verified");
        u.realName = required(f, "name", "Please enter your real name");
        u.idNumber = required(f, "id_number", "Please enter your ID number");
        u.bankCard = required(f, "bank_card", "Please enter your bank card number");
        u.alipay = required(f, "alipay", "Please enter your Alipay account");
        u.infoStatus = 1;
        message = "Information saved";
        return null;
    }

    private Object face(User u, Map<String, String> f, String base) {
        if (u.infoStatus == 0) throw new Fail(400, "Please fill in your real-name information first");
        if (u.infoStatus == 2) throw new Fail(400, "Your real name is already verified");
        String[] faces = {f.get("id_face"), f.get("id_back"), f.get("hold_face")};
        for (String url : faces) {
            String path = url == null ? "" : url.replaceFirst("^https?://[^/]+", "");
            if (!uploads.containsKey(path)) throw new Fail(400, "Please upload all three ID photos");
        }
        u.faces = faces;
        u.infoStatus = 2;
        message = "Real-name verification passed";
        return null;
    }

    private Object certMessage(User u) {
        if (u.infoStatus == 0) throw new Fail(400, "No real-name information yet");
        return map("name", u.realName, "id_number", u.idNumber, "back_card", u.bankCard, "alipay", u.alipay);
    }

    // ---- miners, tasks, pits, rankings ----

    private Object minerList(User u, String base) {
        List<Object> list = new ArrayList<>();
        for (Model m : models) {
            list.add(map("id", m.id, "name", m.name, "profit", m.power, "life", m.life, "lsc", m.lsc, "eth", m.eth,
                    "image", base + "img/miner" + m.id + ".png", "detail_image", base + "img/miner" + m.id + "-detail.png",
                    "surplus_number", m.stock, "is_buy", settings.miner == 1 && owned(u, m) < m.limit ? 1 : 0));
        }
        return list;
    }

    private Object buyMiner(User u, Map<String, String> f) {
        if (settings.miner != 1) throw new Fail(400, "Miner sales are closed for maintenance");
        int pay = coin(f), num = integer(f, "num"), id = integer(f, "id");
        Model m = null;
        for (Model model : models) if (model.id == id) m = model;
        if (m == null) throw new Fail(400, "Unknown miner");
        if (num < 1) throw new Fail(400, "Please choose how many to buy");
        if (m.stock < num) throw new Fail(400, "This miner is out of stock");
        if (owned(u, m) + num > m.limit) throw new Fail(400, "You can own at most " + m.limit + " of this miner");
        double price = r8((pay == 1 ? m.lsc : m.eth) * num);
        if (available(u, TRANS, pay) < price) {
            throw new Fail(400, "Not enough " + coinName(pay) + " in your trading account");
        }
        add(u, TRANS, pay, -price);
        record(u, TRANS, 2, pay, price, 2);
        m.stock -= num;
        for (int i = 0; i < num; i++) {
            Owned o = new Owned();
            o.id = nextId++;
            o.model = m;
            o.code = "LSC" + String.format(Locale.US, "%08d", o.id);
            u.miners.add(o);
        }
        String order = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + randomText("0123456789", 4);
        message = "Purchase successful";
        return map("name", m.name, "num", num, "price", price, "type", pay, "order_number", order);
    }

    private Object myMiners(User u, String base) {
        List<Object> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Owned o : u.miners) {
            long days = o.open == 1 ? Math.max(0, (end(o) - now + 86399999L) / 86400000L) : o.model.life;
            list.add(map("id", o.id, "name", o.model.name, "profit", o.model.power, "open", o.open, "code", o.code,
                    "image", base + "img/miner" + o.model.id + ".png", "time", (int) days));
        }
        return list;
    }

    private Object startMiner(User u, Map<String, String> f) {
        Owned o = ownedMiner(u, integer(f, "id"));
        if (o.open == 1) throw new Fail(400, "This miner is already running");
        o.open = 1;
        o.startedAt = o.lastPitAt = System.currentTimeMillis();
        message = "Miner started";
        return null;
    }

    private Object minerDetail(User u, Map<String, String> f) {
        Owned o = ownedMiner(u, integer(f, "id"));
        if (o.open != 1) throw new Fail(400, "This miner is not running");
        double pending = due(o.model.power, o.lastPitAt, Math.min(System.currentTimeMillis(), end(o)));
        for (Pit p : u.pits) if (p.miner == o) pending += p.lsc;
        return map("last", r8(pending), "profit", (float) o.model.power, "total", r8(o.collected + pending));
    }

    private Object taskList(User u, String base) {
        List<Object> list = new ArrayList<>();
        for (Task t : tasks) {
            boolean done = finished(u, t);
            list.add(map("id", t.id, "name", t.name, "content", t.content, "icon", base + "img/task" + t.id + ".png",
                    "profit", t.power, "status", t.status, "click", t.status == 1 && !done ? 1 : 0, "finish", done ? 1 : 0,
                    "gray_icon", base + "img/task" + t.id + "-gray.png"));
        }
        return list;
    }

    private Object doTask(User u, Map<String, String> f) {
        if (settings.task != 1) throw new Fail(400, "Tasks are closed for maintenance");
        int id = integer(f, "id");
        Task t = null;
        for (Task task : tasks) if (task.id == id) t = task;
        if (t == null) throw new Fail(400, "Unknown task");
        if (t.status != 1) throw new Fail(400, "This task is not open yet");
        if (t.kind.equals("invite")) throw new Fail(400, "This task completes when a friend registers with your invite code");
        if (t.kind.equals("feedback")) throw new Fail(400, "This task completes when you submit feedback");
        if (finished(u, t)) throw new Fail(400, t.kind.equals("daily") ? "You have done this task today" : "You have done this task");
        u.taskPower += t.power;
        u.tasksDone.put(t.id, System.currentTimeMillis());
        message = "Task completed, power +" + t.power;
        return new ArrayList<>();
    }

    private boolean finished(User u, Task t) {
        Long at = u.tasksDone.get(t.id);
        if (at == null) return false;
        if (!t.kind.equals("daily")) return true;
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.format(new Date(at)).equals(day.format(new Date()));
    }

    /** Turns the output due from the user's own power and each running miner into pits. */
    private Object pitList(User u) {
        long now = System.currentTimeMillis();
        double own = due(u.taskPower + settings.basePower, u.lastPitAt, now);
        if (u.pits.size() < settings.maxPits && own >= settings.pitMinLsc) {
            newPit(u, null, own, u.lastPitAt, now);
            u.lastPitAt = now;
        }
        for (Owned o : u.miners) {
            long until = Math.min(now, end(o));
            double out = o.open == 1 ? due(o.model.power, o.lastPitAt, until) : 0;
            if (u.pits.size() < settings.maxPits && out >= settings.pitMinLsc) {
                newPit(u, o, out, o.lastPitAt, until);
                o.lastPitAt = until;
            }
        }
        List<Object> list = new ArrayList<>();
        for (Pit p : u.pits) list.add(map("id", p.id, "lsc", String.format(Locale.US, "%.8f", p.lsc)));
        return list;
    }

    private void newPit(User u, Owned miner, double lsc, long from, long until) {
        Pit p = new Pit();
        p.id = nextId++;
        p.lsc = r8(lsc);
        p.miner = miner;
        p.hours = (until - from) / 3600000.0;
        u.pits.add(p);
    }

    private Object collect(User u, Map<String, String> f) {
        int id = integer(f, "id");
        Pit pit = null;
        for (Pit p : u.pits) if (p.id == id) pit = p;
        if (pit == null) throw new Fail(400, "This coin has already been collected");
        u.pits.remove(pit);
        add(u, TRANS, 1, pit.lsc);
        record(u, TRANS, 1, 1, pit.lsc, 2);
        if (pit.miner != null) {
            pit.miner.collected = r8(pit.miner.collected + pit.lsc);
            u.minerIncome.add(0, map("name", pit.miner.model.name, "code", pit.miner.code, "lsc", pit.lsc,
                    "time", String.format(Locale.US, "%.2f", pit.hours), "created_at", now()));
        } else {
            u.taskIncome.add(0, map("name", "Power output", "time", String.format(Locale.US, "%.2f", pit.hours),
                    "lsc", pit.lsc, "created_at", now()));
        }
        message = "Collected " + fmt(pit.lsc) + " LSC";
        return null;
    }

    private Object ranking(int type) {
        if (type != 1 && type != 2) throw new Fail(400, "Unknown ranking");
        List<User> sorted = new ArrayList<>(users);
        final boolean byLsc = type == 1;
        Collections.sort(sorted, (a, b) -> byLsc
                ? Double.compare(b.balance[MAIN][0] + b.balance[TRANS][0], a.balance[MAIN][0] + a.balance[TRANS][0])
                : Integer.compare(power(b), power(a)));
        List<Object> list = new ArrayList<>();
        for (User u : sorted.subList(0, Math.min(settings.rankSize, sorted.size()))) {
            list.add(map("nick_name", u.nick, "thumb", u.thumb, "lsc", r8(u.balance[MAIN][0] + u.balance[TRANS][0]),
                    "profit", String.valueOf(power(u))));
        }
        return list;
    }

    private int power(User u) {
        int power = settings.basePower + u.taskPower;
        long now = System.currentTimeMillis();
        for (Owned o : u.miners) if (o.open == 1 && end(o) > now) power += o.model.power;
        return power;
    }

    private double due(int power, long from, long until) {
        return until <= from ? 0 : power * settings.lscPerPowerHour * (until - from) / 3600000.0;
    }

    private long end(Owned o) {
        return o.startedAt + o.model.life * 86400000L;
    }

    private int owned(User u, Model m) {
        int n = 0;
        for (Owned o : u.miners) if (o.model == m) n++;
        return n;
    }

    private Owned ownedMiner(User u, int id) {
        for (Owned o : u.miners) if (o.id == id) return o;
        throw new Fail(400, "You have no such miner");
    }

    // ---- wallet ----

    private Object wallet(User u) {
        return map("rate", map("lsc", settings.rateLsc, "eth", settings.rateEth),
                "main", account(u, MAIN, u.frozen[0], u.frozen[1]), "trans", account(u, TRANS, 0.0, 0.0));
    }

    private Object account(User u, int account, double frozenLsc, double frozenEth) {
        return map("lsc", u.balance[account][0], "eth", u.balance[account][1], "unable_lsc", frozenLsc,
                "unable_eth", frozenEth, "status", 1);
    }

    private Object mainToTrans(User u, Map<String, String> f) {
        int coin = coin(f);
        double amount = positive(f);
        if (available(u, MAIN, coin) < amount) throw new Fail(400, "Not enough " + coinName(coin) + " in your main account");
        add(u, MAIN, coin, -amount);
        add(u, TRANS, coin, amount);
        record(u, MAIN, 3, coin, -amount, 3);
        record(u, TRANS, 3, coin, amount, 2);
        message = "Transfer successful";
        return null;
    }

    private Object transToMain(User u, Map<String, String> f) {
        int coin = coin(f);
        double amount = positive(f), fee = transferFee(amount);
        if (available(u, TRANS, coin) < amount) throw new Fail(400, "Not enough " + coinName(coin) + " in your trading account");
        if (available(u, MAIN, 2) + (coin == 2 ? amount : 0) < fee) {
            throw new Fail(400, "Not enough ETH in your main account for the fee of " + fmt(fee) + " ETH");
        }
        add(u, TRANS, coin, -amount);
        add(u, MAIN, coin, amount);
        add(u, MAIN, 2, -fee);
        record(u, TRANS, 4, coin, amount, 2);
        record(u, MAIN, 3, coin, amount, 3);
        if (fee > 0) record(u, MAIN, 3, 2, -fee, 3);
        message = "Transfer successful";
        return null;
    }

    private Object recharge(User u, int coin, String base) {
        return map("qrcode", base + "qr?text=" + encode(u.address), "address", u.address);
    }

    private Object records(User u, int account, Map<String, String> f) {
        int type = integer(f, "type"), coin = integer(f, "category");
        List<Object> list = new ArrayList<>();
        for (int i = u.records.size() - 1; i >= 0; i--) {
            Record r = u.records.get(i);
            if (r.account == account && r.type == type && r.coin == coin) {
                list.add(map("amount", r.amount, "created_at", r.createdAt, "status", r.status));
            }
        }
        return page(list, integer(f, "page"));
    }

    private Object withdraw(User u, Map<String, String> f) {
        if (settings.withdraw != 1) throw new Fail(400, "Withdrawals are closed for maintenance");
        int coin = coin(f);
        double amount = positive(f);
        String to = required(f, "address", "Please enter the withdrawal address");
        if (to.equalsIgnoreCase(u.address)) throw new Fail(400, "You cannot withdraw to your own address");
        double limit = coin == 1 ? settings.lscWithdrawLimit : settings.ethWithdrawLimit;
        if (amount < limit) throw new Fail(400, "The minimum withdrawal is " + fmt(limit) + " " + coinName(coin));
        double fee = withdrawFee(coin, amount);
        if (available(u, MAIN, coin) < amount) throw new Fail(400, "Not enough " + coinName(coin) + " in your main account");
        if (available(u, MAIN, 2) - (coin == 2 ? amount : 0) < fee) {
            throw new Fail(400, "Not enough ETH for the fee of " + fmt(fee) + " ETH");
        }
        u.frozen[coin - 1] = r8(u.frozen[coin - 1] + amount);
        add(u, MAIN, 2, -fee);
        record(u, MAIN, 2, coin, -amount, 1);
        if (fee > 0) record(u, MAIN, 2, 2, -fee, 3);
        log("withdrawal of " + fmt(amount) + " " + coinName(coin) + " from " + u.tel + " to " + to + " is under review");
        message = "Withdrawal submitted for review";
        return null;
    }

    private double withdrawFee(int coin, double amount) {
        double inEth = coin == 1 ? amount * settings.rateLsc / settings.rateEth : amount;
        return r8(Math.max(settings.withdrawFeeMin, inEth * settings.withdrawFeeRate));
    }

    private double transferFee(double amount) {
        return r8(Math.max(0, amount) * settings.transferFeeRate);
    }

    private double available(User u, int account, int coin) {
        return r8(u.balance[account][coin - 1] - (account == MAIN ? u.frozen[coin - 1] : 0));
    }

    private void add(User u, int account, int coin, double amount) {
        u.balance[account][coin - 1] = r8(u.balance[account][coin - 1] + amount);
    }

    private void record(User u, int account, int type, int coin, double amount, int status) {
        Record r = new Record();
        r.account = account;
        r.type = type;
        r.coin = coin;
        r.amount = r8(amount);
        r.status = status;
        r.createdAt = now();
        u.records.add(r);
    }

    // ---- helpers ----

    private void model(String name, int power, int life, double lsc, double eth, int stock, int limit) {
        Model m = new Model();
        m.id = models.size() + 1;
        m.name = name;
        m.power = power;
        m.life = life;
        m.lsc = lsc;
        m.eth = eth;
        m.stock = stock;
        m.limit = limit;
        models.add(m);
    }

    private void task(String name, String content, int power, int status, String kind) {
        Task t = new Task();
        t.id = tasks.size() + 1;
        t.name = name;
        t.content = content;
        t.power = power;
        t.status = status;
        t.kind = kind;
        tasks.add(t);
    }

    private static List<Object> page(List<?> all, int page) {
        int from = Math.max(0, (page - 1) * PAGE_SIZE);
        return new ArrayList<Object>(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String required(Map<String, String> f, String key, String msg) {
        String value = f.get(key);
        if (value == null || value.trim().isEmpty()) throw new Fail(400, msg);
        return value.trim();
    }

    private static int integer(Map<String, String> f, String key) {
        try {
            return Integer.parseInt(f.get(key).trim());
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid " + key);
        }
    }

    private static double number(Map<String, String> f, String key) {
        try {
            double value = Double.parseDouble(f.get(key).trim());
            if (Double.isNaN(value) || Double.isInfinite(value)) throw new NumberFormatException();
            return value;
        } catch (RuntimeException e) {
            throw new Fail(400, "Invalid " + key);
        }
    }

    private static double positive(Map<String, String> f) {
        double amount = r8(number(f, "amount"));
        if (amount <= 0) throw new Fail(400, "The amount must be greater than zero");
        return amount;
    }

    private static int coin(Map<String, String> f) {
        int coin = integer(f, "type");
        if (coin != 1 && coin != 2) throw new Fail(400, "Unknown currency");
        return coin;
    }

    private static String coinName(int coin) {
        return coin == 1 ? "LSC" : "ETH";
    }

    static double r8(double x) {
        return Math.round(x * 1e8) / 1e8;
    }

    private static String fmt(double x) {
        return BigDecimal.valueOf(x).setScale(8, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private String randomText(String alphabet, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) out.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return out.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        try {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) out.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail(400, "Malformed request");
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- images ----

    /** A 96x96 PNG of one colour picked from the name; names with "gray" are gray. */
    private static byte[] solidPng(String name) {
        int[] palette = {0x3F51B5, 0x009688, 0xFF9800, 0xE91E63, 0x4CAF50, 0x9C27B0, 0x2196F3, 0x795548};
        int rgb = name.contains("gray") ? 0x9E9E9E : palette[(name.hashCode() & 0x7FFFFFFF) % palette.length];
        int[] pixels = new int[96 * 96];
        java.util.Arrays.fill(pixels, rgb);
        return png(96, 96, pixels);
    }

    private static byte[] qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text == null ? "" : text, BarcodeFormat.QR_CODE, 240, 240);
            int w = matrix.getWidth(), h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? 0 : 0xFFFFFF;
            return png(w, h, pixels);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(int w, int h, int[] rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                int p = rgb[y * w + x];
                raw.write(p >> 16 & 255);
                raw.write(p >> 8 & 255);
                raw.write(p & 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) z.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put(new byte[3]).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).array();
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
