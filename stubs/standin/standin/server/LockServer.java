/*
 * Stands in for the real lock management server that the app talks to over REST (api/UserApi,
 * api/LockApi, api/AdminApi, api/CommonApi): accounts and tokens, locks from an inventory, one-time
 * unlock/reset codes, operation logs, repair and retrieval requests, the admin endpoints, the latest
 * version and its download. Everything is kept in memory, loaded from inventory.json beside this file;
 * SMS codes and mails are "sent" by printing them to the log. It listens on 127.0.0.1 at the port of
 * the app's server_url setting. Run it from the project root: java -cp ... standin.server.LockServer
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LockServer {
    static final String SETTINGS = "src/main/res/values/settings.xml";
    static final String DATA = "stubs/standin/standin/server/inventory.json";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    // Answers leave out the transient (server-only) fields; the data file and request bodies fill them.
    private static final Gson OUT = new Gson();
    private static final Gson IN = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Object UNKNOWN = new Object();

    /** An account; its JSON is the app's Member. */
    static class Account {
        int userId;
        String userName, userPhone, userMail, company, address;
        boolean admin;
        transient String password; // MD5 hex; plain for an old-system account
        transient boolean oldSystem;
        transient String unionId;
    }

    /** A lock of the inventory; its JSON is the app's Lock. Registered while ownerId is set. */
    static class Unit {
        int lockId;
        String lockName, serialNumber, registerCode;
        int unLockRemainCount, resetRemainCount, lockType, status;
        transient String uid, auth, owner;
        transient int ownerId;
    }

    static class Log {
        int operationType;
        String operationTime, password;
        transient int lockId;
    }

    static class Repair {
        String description, contactPerson, contactPhone, contactAddress, repairTime;
        transient int userId, lockId;
    }

    static class Retrieve {
        String serialNumber;
        int type, status;
        String retrieveTime;
        transient int userId;
        transient String file;
    }

    static class Data {
        List<Account> accounts;
        List<Unit> locks;
        JsonObject latestVersion, about;
    }

    /** A failed call: answered as {code, message}. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final String baseUrl;
    private final File uploadDir;
    private Data data;
    private int nextUserId, nextLockId;
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> mails = new HashMap<String, String>();
    private final List<Log> logs = new ArrayList<Log>();
    private final List<Repair> repairs = new ArrayList<Repair>();
    private final List<Retrieve> retrieves = new ArrayList<Retrieve>();

    private LockServer() throws IOException {
        String xml = new String(read(new FileInputStream(SETTINGS)), UTF8);
        Matcher m = Pattern.compile("<string name=\"server_url\"[^>]*>([^<]+)</string>").matcher(xml);
        if (!m.find()) {
            throw new IOException("no server_url in " + SETTINGS);
        }
        URI url = URI.create(m.group(1).trim());
        baseUrl = url.toString().endsWith("/") ? url.toString() : url + "/";
        uploadDir = Files.createTempDirectory("lockserver-uploads").toFile();
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort() < 0 ? 80 : url.getPort()), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        System.out.println("[LockServer] listening on " + baseUrl + ", uploads go to " + uploadDir);
    }

    /** Starts a fresh server with the data file loaded. */
    public static LockServer start() throws IOException {
        return new LockServer();
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    public void stop() {
        http.stop(0);
    }

    /** Forgets everything done so far and loads the data file again. */
    public synchronized void reset() throws IOException {
        data = IN.fromJson(new String(read(new FileInputStream(DATA)), UTF8), Data.class);
        tokens.clear();
        smsCodes.clear();
        mails.clear();
        logs.clear();
        repairs.clear();
        retrieves.clear();
        nextUserId = 1;
        nextLockId = 1;
        for (Account a : data.accounts) {
            a.userId = nextUserId++;
            if (!a.oldSystem) {
                a.password = md5(a.password);
            }
        }
        for (Unit u : data.locks) {
            Account owner = u.owner == null ? null : byLoginName(u.owner);
            if (owner != null) {
                register(u, owner, u.lockName);
            }
        }
    }

    /** The last SMS code sent to this phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The text of the last mail sent to this address, or null. */
    public synchronized String lastMail(String address) {
        return mails.get(address);
    }

    /** Where uploaded retrieval zips are saved, as SERIAL-N.zip. */
    public File uploadDir() {
        return uploadDir;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String file = "/download/" + data.latestVersion.get("file").getAsString();
        if (ex.getRequestMethod().equals("GET") && path.equals(file)) {
            send(ex, 200, "application/vnd.android.package-archive", apk());
            return;
        }
        Map<String, String> p = new HashMap<String, String>();
        parse(ex.getRequestURI().getRawQuery(), p);
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, UTF8), p);
        }
        String token = ex.getRequestHeaders().getFirst("token");
        Account me = token == null || !tokens.containsKey(token) ? null : byId(tokens.get(token));
        JsonObject answer = new JsonObject();
        try {
            Object result = route(ex.getRequestMethod() + " " + path, p, body, type, me);
            if (result == UNKNOWN) {
                answer.addProperty("code", 404);
                answer.addProperty("message", "接口不存在");
                send(ex, 404, "application/json; charset=utf-8", answer.toString().getBytes(UTF8));
                return;
            }
            answer.addProperty("code", 200);
            answer.addProperty("message", "成功");
            answer.add("data", OUT.toJsonTree(result));
        } catch (Fail f) {
            answer.addProperty("code", f.code);
            answer.addProperty("message", f.getMessage());
        } catch (JsonParseException | IllegalStateException e) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "请求格式错误");
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer.addProperty("code", 500);
            answer.addProperty("message", "服务器错误");
        }
        send(ex, 200, "application/json; charset=utf-8", OUT.toJson(answer).getBytes(UTF8));
    }

    private Object route(String call, Map<String, String> p, byte[] body, String type, Account me) throws IOException {
        switch (call) {
            case "GET /api/security/login": {
                Account a = byLoginName(p.get("loginName"));
                if (a != null && a.oldSystem) {
                    throw new Fail(203, "原系统账号，请使用原系统密码登录");
                }
                if (a == null || !a.password.equalsIgnoreCase(str(p, "password"))) {
                    throw new Fail(400, "用户名或密码错误");
                }
                return token(a);
            }
            case "GET /api/security/oldLogin": {
                Account a = byLoginName(p.get("loginName"));
                // the old system's form: SHA-1 of the account name and the password, hex
                if (a == null || !a.oldSystem
                        || !digest("SHA-1", p.get("loginName") + a.password).equalsIgnoreCase(str(p, "password"))) {
                    throw new Fail(400, "用户名或密码错误");
                }
                return token(a);
            }
            case "GET /api/security/wxlogin": {
                for (Account a : data.accounts) {
                    if (a.unionId != null && a.unionId.equals(p.get("unionId"))) {
                        return token(a);
                    }
                }
                throw new Fail(404, "该微信未绑定账号");
            }
            case "GET /api/user/getUser": {
                Account u = caller(call, me);
                Account a = byId(integer(p, "userId"));
                if (a == null) {
                    throw new Fail(404, "用户不存在");
                }
                if (a != u && !u.admin) {
                    throw new Fail(403, "无权查看该用户");
                }
                return a;
            }
            case "POST /api/user/registerByMail": {
                String mail = mail(p, "userMail");
                if (byLoginName(mail) != null) {
                    throw new Fail(409, "该邮箱已注册");
                }
                return newAccount(null, mail, required(p, "password"));
            }
            case "POST /api/user/registerByPhone": {
                String phone = phone(p);
                if (byLoginName(phone) != null) {
                    throw new Fail(409, "该手机号已注册");
                }
                String password = required(p, "password");
                useSmsCode(phone, p.get("verificationCode"));
                return newAccount(phone, null, password);
            }
            case "POST /api/user/modifyUser": {
                Account u = caller(call, me);
                JsonObject m = new JsonParser().parse(new String(body, UTF8)).getAsJsonObject();
                String phone = text(m, "userPhone");
                if (phone != null && !phone.equals(u.userPhone)) {
                    Map<String, String> q = new HashMap<String, String>();
                    q.put("userPhone", phone);
                    phone(q);
                    if (byLoginName(phone) != null) {
                        throw new Fail(409, "该手机号已被其他账号使用");
                    }
                    u.userPhone = phone;
                }
                u.userName = m.has("userName") ? text(m, "userName") : u.userName;
                u.company = m.has("company") ? text(m, "company") : u.company;
                u.address = m.has("address") ? text(m, "address") : u.address;
                return u;
            }
            case "GET /api/sms/getSmsVerificationCode": {
                String phone = phone(p);
                String code = digits(6);
                smsCodes.put(phone, code);
                System.out.println("[LockServer] 短信 -> " + phone + "：您的验证码是 " + code);
                return "验证码已发送";
            }
            case "POST /api/user/resetPassword": {
                Account u = caller(call, me);
                if (u.oldSystem || !u.password.equalsIgnoreCase(str(p, "pwd_old"))) {
                    throw new Fail(400, "原密码错误");
                }
                setPassword(u, required(p, "pwd_new"));
                return u;
            }
            case "POST /api/user/bindPhone": {
                Account u = caller(call, me);
                String phone = phone(p);
                Account other = byLoginName(phone);
                if (other != null && other != u) {
                    throw new Fail(409, "该手机号已被其他账号绑定");
                }
                useSmsCode(phone, p.get("verificationCode"));
                u.userPhone = phone;
                return u;
            }
            case "POST /api/user/bindUnionId": {
                Account u = caller(call, me);
                if (integer(p, "userId") != u.userId) {
                    throw new Fail(403, "只能绑定当前登录的账号");
                }
                String unionId = required(p, "unionId");
                for (Account a : data.accounts) {
                    if (a != u && unionId.equals(a.unionId)) {
                        throw new Fail(409, "该微信已绑定其他账号");
                    }
                }
                u.unionId = unionId;
                return null;
            }
            case "POST /api/user/bindMail": {
                Account u = caller(call, me);
                String mail = mail(p, "userMail");
                Account other = byLoginName(mail);
                if (other != null && other != u) {
                    throw new Fail(409, "该邮箱已被其他账号绑定");
                }
                u.userMail = mail;
                sendMail(mail, "邮箱绑定", "您好，" + u.userName + "：您的门锁管理账号已绑定邮箱 " + mail + "。");
                return u;
            }
            case "POST /api/user/resetPasswordByPhone": {
                String phone = phone(p);
                Account a = byLoginName(phone);
                if (a == null) {
                    throw new Fail(404, "该手机号未注册");
                }
                String password = required(p, "newPassword");
                useSmsCode(phone, p.get("verificationCode"));
                setPassword(a, password);
                return null;
            }
            case "POST /api/user/resetPasswordByMail": {
                String mail = mail(p, "userMail");
                Account a = byLoginName(mail);
                if (a == null) {
                    throw new Fail(404, "该邮箱未注册");
                }
                String password = digits(8);
                setPassword(a, md5(password));
                sendMail(mail, "重置密码", "您好，" + a.userName + "：您的密码已重置为 " + password + "，请登录后及时修改。");
                return null;
            }
            case "GET /api/lock/exists":
            case "GET /api/admin/exists": {
                caller(call, me);
                Unit u = unit(p.get("serialNumber"));
                return u != null && u.ownerId != 0;
            }
            case "POST /api/lock/registerLock":
            case "POST /api/admin/registerLock": {
                Account owner = caller(call, me);
                Unit u = unit(p.get("serialNumber"));
                if (u == null) {
                    throw new Fail(404, "钥匙编号不存在");
                }
                if (u.lockType != 5 && !u.registerCode.equalsIgnoreCase(str(p, "registerCode").trim())) {
                    throw new Fail(400, "注册码错误");
                }
                if (u.ownerId != 0) {
                    throw new Fail(409, "该钥匙已被注册");
                }
                register(u, owner, p.get("lockName"));
                return u;
            }
            case "GET /api/lock/getLockList":
            case "GET /api/admin/getLockList":
            case "GET /api/lock/searchLock":
            case "GET /api/admin/searchLock": {
                Account u = caller(call, me);
                String word = str(p, "searchWord").trim().toLowerCase();
                List<Unit> found = new ArrayList<Unit>();
                for (Unit l : locks(call, u)) {
                    if (l.lockName.toLowerCase().contains(word) || l.serialNumber.toLowerCase().contains(word)) {
                        found.add(l);
                    }
                }
                return page(found, p);
            }
            case "GET /api/lock/getLock":
            case "GET /api/admin/getLock":
                return lock(call, caller(call, me), p);
            case "GET /api/lock/getLockBySno": {
                for (Unit l : locks(call, caller(call, me))) {
                    if (l.serialNumber.equalsIgnoreCase(str(p, "sno").trim())) {
                        return l;
                    }
                }
                throw new Fail(404, "您还没有绑定该钥匙");
            }
            case "GET /api/lock/getNfcInfo": {
                caller(call, me);
                for (Unit l : data.locks) {
                    if (l.lockType == 5 && (l.serialNumber.equalsIgnoreCase(str(p, "sno").trim())
                            || l.uid.equalsIgnoreCase(str(p, "uid").trim()))) {
                        JsonObject o = new JsonObject();
                        o.addProperty("sno", l.serialNumber);
                        o.addProperty("uid", l.uid);
                        o.addProperty("auth", l.auth);
                        return o;
                    }
                }
                throw new Fail(404, "未找到该NFC锁");
            }
            case "POST /api/lock/modifyLock":
            case "POST /api/admin/modifyLock": {
                Unit l = lock(call, caller(call, me), p);
                if (str(p, "lockName").trim().isEmpty()) {
                    throw new Fail(400, "钥匙名称不能为空");
                }
                l.lockName = p.get("lockName").trim();
                return l;
            }
            case "POST /api/lock/deleteLock":
            case "POST /api/admin/deleteLock":
            case "POST /api/admin/deleteUserLock": {
                Unit l = lock(call, caller(call, me), p);
                l.ownerId = 0;
                l.lockId = 0;
                l.lockName = null;
                return null;
            }
            case "POST /api/lock/transferOwner": {
                Account u = caller(call, me);
                Unit l = lock(call, u, p);
                Account to = byLoginName(str(p, "newOwner").trim());
                if (to == null) {
                    throw new Fail(404, "该用户不存在");
                }
                if (to == u) {
                    throw new Fail(400, "不能移交给自己");
                }
                l.ownerId = to.userId;
                return null;
            }
            case "GET /api/admin/chgLockStatus": {
                Unit l = lock(call, caller(call, me), p);
                int status = integer(p, "lockStatus");
                if (status != 0 && status != 1) {
                    throw new Fail(400, "状态错误");
                }
                l.status = status;
                return null;
            }
            case "GET /api/operation/getUnlockPassword":
            case "GET /api/admin/getUnlockPassword":
            case "GET /api/operation/getResetPassword":
            case "GET /api/admin/getResetPassword": {
                Unit l = lock(call, caller(call, me), p);
                boolean unlock = call.endsWith("getUnlockPassword");
                if (l.status == 1) {
                    throw new Fail(403, "此锁已禁用，请联系管理员");
                }
                int left = unlock ? l.unLockRemainCount : l.resetRemainCount;
                if (left <= 0) {
                    throw new Fail(400, unlock ? "开锁密码次数已用完" : "复位密码次数已用完");
                }
                left--;
                if (unlock) {
                    l.unLockRemainCount = left;
                } else {
                    l.resetRemainCount = left;
                }
                String password = digits(15);
                log(l, unlock ? 1 : 2, password);
                JsonObject o = new JsonObject();
                o.addProperty("password", password);
                o.addProperty("remainCount", left);
                return o;
            }
            case "POST /api/operation/addOperationLog": {
                Unit l = lock(call, caller(call, me), p);
                int operationType = integer(p, "operationType");
                if (operationType < 3 || operationType > 6) {
                    throw new Fail(400, "操作类型错误");
                }
                log(l, operationType, str(p, "password"));
                return null;
            }
            case "GET /api/operation/getOperationLog":
            case "GET /api/admin/getOperationLog": {
                Unit l = lock(call, caller(call, me), p);
                List<Log> found = new ArrayList<Log>();
                for (Log g : logs) {
                    if (g.lockId == l.lockId) {
                        found.add(g);
                    }
                }
                return page(found, p);
            }
            case "POST /api/repair/repairLock": {
                Account u = caller(call, me);
                Unit l = lock(call, u, p);
                Repair r = IN.fromJson(new String(body, UTF8), Repair.class);
                if (r == null || r.description == null || r.description.trim().isEmpty()) {
                    throw new Fail(400, "请输入故障描述");
                }
                r.userId = u.userId;
                r.lockId = l.lockId;
                r.repairTime = now();
                repairs.add(0, r);
                System.out.println("[LockServer] 报修 " + l.serialNumber + "：" + r.description);
                return null;
            }
            case "GET /api/repair/getRepairList": {
                Account u = caller(call, me);
                List<Repair> found = new ArrayList<Repair>();
                for (Repair r : repairs) {
                    if (r.userId == u.userId) {
                        found.add(r);
                    }
                }
                return page(found, p);
            }
            case "POST /api/retrieve/addRetrieve": {
                Account u = caller(call, me);
                Unit l = unit(p.get("serialNumber"));
                if (l == null) {
                    throw new Fail(404, "钥匙编号不存在");
                }
                int retrieveType = integer(p, "type");
                if (retrieveType != 1 && retrieveType != 2) {
                    throw new Fail(400, "挂失类型错误");
                }
                byte[] zip = part(body, type, "file");
                if (zip == null || zip.length == 0) {
                    throw new Fail(400, "请上传资料");
                }
                Retrieve r = new Retrieve();
                r.serialNumber = l.serialNumber;
                r.type = retrieveType;
                r.status = 1; // 审核中
                r.retrieveTime = now();
                r.userId = u.userId;
                File saved = new File(uploadDir, l.serialNumber + "-" + (retrieves.size() + 1) + ".zip");
                FileOutputStream out = new FileOutputStream(saved);
                try {
                    out.write(zip);
                } finally {
                    out.close();
                }
                r.file = saved.getPath();
                retrieves.add(0, r);
                System.out.println("[LockServer] 挂失 " + l.serialNumber + "，资料保存在 " + r.file);
                return null;
            }
            case "GET /api/retrieve/getRetrieveList": {
                Account u = caller(call, me);
                List<Retrieve> found = new ArrayList<Retrieve>();
                for (Retrieve r : retrieves) {
                    if (r.userId == u.userId) {
                        found.add(r);
                    }
                }
                return page(found, p);
            }
            case "GET /api/setting/getLatestVersion": {
                JsonObject o = new JsonObject();
                o.addProperty("version", data.latestVersion.get("version").getAsString());
                o.addProperty("url", baseUrl + "download/" + data.latestVersion.get("file").getAsString());
                return o;
            }
            case "GET /api/setting/getAboutInfo":
                return data.about;
            default:
                return UNKNOWN;
        }
    }

    private static Account caller(String call, Account me) {
        if (me == null) {
            throw new Fail(401, "请先登录");
        }
        if (call.contains(" /api/admin/") && !me.admin) {
            throw new Fail(403, "无管理员权限");
        }
        return me;
    }

    private JsonObject token(Account a) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, a.userId);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("userId", a.userId);
        return o;
    }

    private Account byId(int userId) {
        for (Account a : data.accounts) {
            if (a.userId == userId) {
                return a;
            }
        }
        return null;
    }

    /** The account whose phone or mail this is. */
    private Account byLoginName(String name) {
        for (Account a : data.accounts) {
            if (name != null && !name.isEmpty() && (name.equals(a.userPhone) || name.equalsIgnoreCase(a.userMail))) {
                return a;
            }
        }
        return null;
    }

    private Account newAccount(String phone, String mail, String password) {
        Account a = new Account();
        a.userId = nextUserId++;
        a.userName = phone != null ? phone : mail;
        a.userPhone = phone;
        a.userMail = mail;
        a.password = password.toLowerCase();
        data.accounts.add(a);
        return a;
    }

    /** A new password (MD5 hex) also moves an old-system account to this system. */
    private static void setPassword(Account a, String md5) {
        a.password = md5.toLowerCase();
        a.oldSystem = false;
    }

    private void useSmsCode(String phone, String code) {
        if (code == null || !code.trim().equals(smsCodes.get(phone))) {
            throw new Fail(400, "验证码错误");
        }
        smsCodes.remove(phone);
    }

    private void sendMail(String address, String subject, String text) {
        mails.put(address, text);
        System.out.println("[LockServer] 邮件 -> " + address + "【" + subject + "】" + text);
    }

    private Unit unit(String serialNumber) {
        for (Unit u : data.locks) {
            if (serialNumber != null && u.serialNumber.equalsIgnoreCase(serialNumber.trim())) {
                return u;
            }
        }
        return null;
    }

    private void register(Unit u, Account owner, String lockName) {
        u.lockId = nextLockId++;
        u.ownerId = owner.userId;
        u.lockName = lockName == null || lockName.trim().isEmpty() ? u.serialNumber : lockName.trim();
    }

    /** Registered locks the call may see, newest first: admin endpoints all, the others the caller's. */
    private List<Unit> locks(String call, Account u) {
        List<Unit> found = new ArrayList<Unit>();
        for (Unit l : data.locks) {
            if (l.ownerId != 0 && (l.ownerId == u.userId || call.contains(" /api/admin/"))) {
                found.add(l);
            }
        }
        Collections.sort(found, new Comparator<Unit>() {
            @Override
            public int compare(Unit a, Unit b) {
                return b.lockId - a.lockId;
            }
        });
        return found;
    }

    private Unit lock(String call, Account u, Map<String, String> p) {
        int lockId = integer(p, "lockId");
        for (Unit l : locks(call, u)) {
            if (l.lockId == lockId) {
                return l;
            }
        }
        throw new Fail(404, "钥匙不存在");
    }

    private void log(Unit l, int operationType, String password) {
        Log g = new Log();
        g.lockId = l.lockId;
        g.operationType = operationType;
        g.operationTime = now();
        g.password = password;
        logs.add(0, g);
    }

    private static JsonObject page(List<?> all, Map<String, String> p) {
        int size = Math.max(1, integer(p, "pageSize"));
        int number = Math.max(1, integer(p, "pageNumber"));
        int from = Math.min((number - 1) * size, all.size());
        JsonObject o = new JsonObject();
        o.add("list", OUT.toJsonTree(all.subList(from, Math.min(from + size, all.size()))));
        o.addProperty("pageNumber", number);
        o.addProperty("pageSize", size);
        o.addProperty("totalPage", (all.size() + size - 1) / size);
        o.addProperty("totalRow", all.size());
        return o;
    }

    private static String str(Map<String, String> p, String name) {
        return p.get(name) == null ? "" : p.get(name);
    }

    private static String required(Map<String, String> p, String name) {
        if (str(p, name).trim().isEmpty()) {
            throw new Fail(400, "缺少参数 " + name);
        }
        return p.get(name).trim();
    }

    private static int integer(Map<String, String> p, String name) {
        try {
            return Integer.parseInt(str(p, name).trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误 " + name);
        }
    }

    private static String phone(Map<String, String> p) {
        String phone = str(p, "userPhone").trim();
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(400, "手机号格式不正确");
        }
        return phone;
    }

    private static String mail(Map<String, String> p, String name) {
        String mail = str(p, name).trim();
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "邮箱格式不正确");
        }
        return mail;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String digits(int count) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < count; i++) {
            s.append(RANDOM.nextInt(10));
        }
        return s.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static String md5(String plain) {
        return digest("MD5", plain);
    }

    private static String digest(String algorithm, String plain) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(plain.getBytes(UTF8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The package offered for download: a small zip naming the version. */
    private byte[] apk() throws IOException {
        // The download is a zip holding only version.txt, served as an Android package; without a
        // manifest or code, an installer cannot install it, unlike a real package.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("lockmanager " + data.latestVersion.get("version").getAsString() + "\n").getBytes(UTF8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** Adds the pairs of a URL-encoded query or form body. */
    private static void parse(String encoded, Map<String, String> p) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            p.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    private static byte[] part(byte[] body, String type, String name) {
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        for (String part : new String(body, LATIN1).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end >= 0 && part.substring(0, end).contains("name=\"" + name + "\"")) {
                String content = part.substring(end + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                return content.getBytes(LATIN1);
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
