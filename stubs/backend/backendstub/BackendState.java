// Stand-in of the app's backend (the real backend can't be had here), used by the tests and by the
// start command. This file: the seeded state and every endpoint's behaviour. All answers are
// computed from the state loaded from the data file and from the requests received since.
package backendstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BackendState {

    // ---------------------------------------------------------------- request / reply types

    /** One API request, as the HTTP layer hands it over. */
    static final class Request {
        String method;
        /** The path after the API prefix, e.g. "order/detail/100001". */
        String endpoint;
        /** Query parameters, decoded. */
        Map<String, String> params = new HashMap<>();
        String authorization;
        String contentType;
        byte[] body = new byte[0];
    }

    /** What the HTTP layer sends back. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        /** The envelope code, for the request log (-1 for non-JSON replies). */
        final int code;

        Reply(int status, String contentType, byte[] body, int code) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.code = code;
        }
    }

    /** A refused request: answered HTTP 200 with code 1 and this message. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    private static final class Session {
        final String memberId;
        final long issuedAt;
        /** The token issued when this one was first used after it expired, or null. */
        String renewal;

        Session(String memberId, long issuedAt) {
            this.memberId = memberId;
            this.issuedAt = issuedAt;
        }
    }

    private static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    // ---------------------------------------------------------------- endpoint table

    private static final String JSON_TYPE = "application/json;charset=utf-8";
    /** Nulls are written, so that "content":null appears. */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final int CODE_OK = 0;
    static final int CODE_REFUSED = 1;
    static final int CODE_RENEWED = 2019;

    /** Endpoint name -> HTTP method. order/detail and order/reject take the order id as a path segment. */
    private static final Map<String, String> METHODS = new LinkedHashMap<>();
    private static final Set<String> PUBLIC = Set.of(
            "login", "register", "getRegisterCaptcha", "getRegisterCaptchaCheck",
            "getForgetPwdCaptcha", "getForgetPwdCaptchaCheck", "resetPwd",
            "protocol/merchant_entry_protocol", "store/openProtocol");
    private static final Set<String> WITH_PATH_ID = Set.of("order/detail", "order/reject");

    static {
        String[][] table = {
                {"login", "POST"}, {"logout", "POST"}, {"register", "POST"},
                {"getRegisterCaptcha", "POST"}, {"getRegisterCaptchaCheck", "POST"},
                {"getForgetPwdCaptcha", "POST"}, {"getForgetPwdCaptchaCheck", "POST"},
                {"resetPwd", "POST"}, {"currentUser", "GET"}, {"changePwd", "POST"},
                {"order/list", "GET"}, {"order/detail", "GET"}, {"order/receipt", "POST"},
                {"order/reject", "POST"}, {"order/distribute", "POST"},
                {"order/cancel-reason", "GET"}, {"getReceiptCaptcha", "POST"},
                {"order/return-submission", "POST"}, {"store/members", "GET"},
                {"store/toggleOnSale", "POST"}, {"store/orgTypes", "GET"},
                {"product/services", "GET"}, {"store/openApplyStep1", "POST"},
                {"store/openApplyStep2", "POST"}, {"store/applyInfo", "GET"},
                {"protocol/merchant_entry_protocol", "GET"}, {"store/openProtocol", "GET"},
        };
        for (String[] row : table) {
            METHODS.put(row[0], row[1]);
        }
    }

    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);

    // ---------------------------------------------------------------- state

    private final SecureRandom random = new SecureRandom();
    private String filesBaseUrl = "http://localhost/files/";

    private long tokenTtlMillis;
    private String merchantEntryProtocol;
    private String openProtocol;
    private JsonArray orgTypes;
    private JsonArray cancelReasons;
    private JsonArray serviceCategories;

    private final Map<String, JsonObject> stores = new LinkedHashMap<>();
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();      // by memberId
    private final Map<String, JsonObject> applications = new LinkedHashMap<>();  // by id
    private final Map<String, JsonObject> orders = new LinkedHashMap<>();        // by orderId
    private final Map<String, StoredFile> files = new HashMap<>();

    private final Map<String, Session> sessions = new HashMap<>();               // by token
    private final Map<String, String> lastCodeByPhone = new HashMap<>();
    private final Map<String, String> registerCodes = new HashMap<>();           // phone -> code
    private final Map<String, String> forgetCodes = new HashMap<>();             // phone -> code
    private final Map<String, String> receiptCodes = new HashMap<>();            // orderId -> code
    private final Set<String> registerVerified = new HashSet<>();                // phones
    private final Set<String> resetVerified = new HashSet<>();                   // phones
    private long fileCounter;

    BackendState(String dataJson) {
        load(dataJson);
    }

    synchronized void setFilesBaseUrl(String filesBaseUrl) {
        this.filesBaseUrl = filesBaseUrl;
    }

    /** Replaces all state (accounts, tokens, codes, orders, applications, files) with the seed. */
    synchronized void load(String dataJson) {
        JsonObject root = JsonParser.parseString(dataJson).getAsJsonObject();

        stores.clear();
        accounts.clear();
        applications.clear();
        orders.clear();
        files.clear();
        sessions.clear();
        lastCodeByPhone.clear();
        registerCodes.clear();
        forgetCodes.clear();
        receiptCodes.clear();
        registerVerified.clear();
        resetVerified.clear();
        fileCounter = 0;

        tokenTtlMillis = (root.has("tokenTtlSeconds") ? root.get("tokenTtlSeconds").getAsLong() : 7200) * 1000L;
        merchantEntryProtocol = str(root, "merchantEntryProtocol");
        openProtocol = str(root, "openProtocol");
        orgTypes = array(root, "orgTypes");
        cancelReasons = array(root, "cancelReasons");
        serviceCategories = array(root, "serviceCategories");

        for (JsonElement e : array(root, "files")) {
            JsonObject f = e.getAsJsonObject();
            byte[] data = Base64.getDecoder().decode(str(f, "base64"));
            String type = str(f, "contentType");
            files.put(str(f, "name"), new StoredFile(type != null ? type : typeFromName(str(f, "name")), data));
        }
        for (JsonElement e : array(root, "stores")) {
            JsonObject s = e.getAsJsonObject();
            normalizeString(s, "storeId");
            stores.put(str(s, "storeId"), s);
        }
        for (JsonElement e : array(root, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            normalizeString(a, "memberId");
            normalizeString(a, "storeId");
            accounts.put(str(a, "memberId"), a);
        }
        for (JsonElement e : array(root, "applications")) {
            JsonObject app = e.getAsJsonObject();
            normalizeString(app, "memberId");
            applications.put(str(app, "id"), app);
        }
        for (JsonElement e : array(root, "orders")) {
            JsonObject o = e.getAsJsonObject();
            normalizeString(o, "orderId");
            normalizeString(o, "orderState");
            normalizeString(o, "storeId");
            normalizeString(o, "servicePersonalId");
            orders.put(str(o, "orderId"), o);
        }
    }

    // ---------------------------------------------------------------- accessors for tests

    synchronized String lastCode(String phone) {
        return lastCodeByPhone.get(phone);
    }

    synchronized JsonObject order(String orderId) {
        JsonObject o = orders.get(orderId);
        return o == null ? null : renderOrder(o);
    }

    synchronized JsonObject account(String phone) {
        JsonObject a = accountByPhone(phone);
        return a == null ? null : a.deepCopy();
    }

    synchronized JsonObject application(String phone) {
        JsonObject a = accountByPhone(phone);
        JsonObject app = a == null ? null : applicationOf(str(a, "memberId"));
        return app == null ? null : app.deepCopy();
    }

    synchronized boolean onSale(String storeId) {
        JsonObject s = stores.get(storeId);
        return s != null && bool(s, "onSale");
    }

    // ---------------------------------------------------------------- request handling

    /** GET /files/<name>. */
    synchronized Reply file(String method, String name) {
        StoredFile f = files.get(name);
        if (!method.equals("GET") || f == null) {
            return new Reply(404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8), -1);
        }
        return new Reply(200, f.contentType, f.data, -1);
    }

    synchronized Reply handle(Request req) {
        String name = req.endpoint;
        String pathId = null;
        for (String withId : WITH_PATH_ID) {
            if (req.endpoint.startsWith(withId + "/")) {
                name = withId;
                pathId = req.endpoint.substring(withId.length() + 1);
            }
        }
        String method = METHODS.get(name);
        if (method == null || (WITH_PATH_ID.contains(name) && (pathId == null || pathId.isEmpty()))) {
            return envelope(404, 404, "接口不存在", JsonNull.INSTANCE);
        }
        if (!method.equals(req.method)) {
            return envelope(405, 405, "请求方法不支持", JsonNull.INSTANCE);
        }

        JsonObject caller = null;
        String token = null;
        if (!PUBLIC.contains(name)) {
            token = bearerToken(req.authorization);
            Session session = token == null ? null : sessions.get(token);
            if (session != null && session.renewal == null
                    && System.currentTimeMillis() - session.issuedAt > tokenTtlMillis) {
                session.renewal = issueToken(session.memberId);
            }
            // Every request with an expired token gets its renewal, until that one is logged out.
            if (session != null && session.renewal != null && !sessions.containsKey(session.renewal)) {
                session = null;
            }
            caller = session == null ? null : accounts.get(session.memberId);
            if (caller == null) {
                return envelope(401, 401, "登录已失效，请重新登录", JsonNull.INSTANCE);
            }
            if (session.renewal != null) {
                JsonObject renewed = new JsonObject();
                renewed.addProperty("token", session.renewal);
                return envelope(200, CODE_RENEWED, "登录已续期，请重试", renewed);
            }
        }

        try {
            JsonElement content = dispatch(name, pathId, req, caller, token);
            return envelope(200, CODE_OK, "成功", content == null ? JsonNull.INSTANCE : content);
        } catch (Refused refused) {
            return envelope(200, CODE_REFUSED, refused.getMessage(), JsonNull.INSTANCE);
        }
    }

    private JsonElement dispatch(String name, String pathId, Request req, JsonObject caller, String token) {
        Map<String, String> p = req.params;
        switch (name) {
            case "login": return login(p);
            case "logout": sessions.remove(token); return null;
            case "getRegisterCaptcha": return getRegisterCaptcha(p);
            case "getRegisterCaptchaCheck": return getRegisterCaptchaCheck(p);
            case "register": return register(p);
            case "getForgetPwdCaptcha": return getForgetPwdCaptcha(p);
            case "getForgetPwdCaptchaCheck": return getForgetPwdCaptchaCheck(p);
            case "resetPwd": return resetPwd(p);
            case "currentUser": return currentUser(caller);
            case "changePwd": return changePwd(p, caller);
            case "store/toggleOnSale": return toggleOnSale(p, caller);
            case "order/list": return orderList(p, caller);
            case "order/detail": return orderDetail(pathId, caller);
            case "order/receipt": return receipt(p, caller);
            case "order/reject": return reject(pathId, p, caller);
            case "store/members": return storeMembers(caller);
            case "order/distribute": return distribute(p, caller);
            case "order/cancel-reason": return cancelReasons.deepCopy();
            case "getReceiptCaptcha": return getReceiptCaptcha(p, caller);
            case "order/return-submission": return returnSubmission(multipart(req), caller);
            case "store/orgTypes": return orgTypes.deepCopy();
            case "product/services": return serviceCategories.deepCopy();
            case "store/openApplyStep1": return openApplyStep1(p, caller);
            case "store/openApplyStep2": return openApplyStep2(multipart(req), caller);
            case "store/applyInfo": return applyInfo(caller);
            case "protocol/merchant_entry_protocol": return text(merchantEntryProtocol);
            case "store/openProtocol": return text(openProtocol);
            default: throw new IllegalStateException("no handler for " + name);
        }
    }

    // ---------------------------------------------------------------- accounts

    private JsonElement login(Map<String, String> p) {
        String phone = required(p, "mobilePhone");
        String password = requiredRaw(p, "password");
        JsonObject account = accountByPhone(phone);
        if (account == null) {
            throw new Refused("账号不存在");
        }
        if (!password.equals(str(account, "password"))) {
            throw new Refused("密码错误");
        }
        JsonObject store = storeOf(account);
        JsonObject out = new JsonObject();
        out.addProperty("realName", str(account, "realName"));
        out.addProperty("token", issueToken(str(account, "memberId")));
        out.addProperty("memberId", str(account, "memberId"));
        out.addProperty("storeName", store == null ? null : str(store, "storeName"));
        out.addProperty("mobilePhone", str(account, "mobilePhone"));
        out.addProperty("onSale", store != null && bool(store, "onSale"));
        out.addProperty("role", role(account));
        return out;
    }

    private JsonElement getRegisterCaptcha(Map<String, String> p) {
        String phone = required(p, "phoneNumber");
        if (accountByPhone(phone) != null) {
            throw new Refused("该手机号已注册");
        }
        registerCodes.put(phone, sendSms(phone));
        return null;
    }

    private JsonElement getRegisterCaptchaCheck(Map<String, String> p) {
        String phone = required(p, "phoneNumber");
        String code = required(p, "code");
        if (accountByPhone(phone) != null) {
            throw new Refused("该手机号已注册");
        }
        checkCode(registerCodes, phone, code);
        registerCodes.remove(phone);
        registerVerified.add(phone);
        return null;
    }

    private JsonElement register(Map<String, String> p) {
        String phone = required(p, "mobilePhone");
        String password = requiredRaw(p, "password");
        // The app always sends an empty realName, so it is optional.
        String realName = p.getOrDefault("realName", "").trim();
        if (accountByPhone(phone) != null) {
            throw new Refused("该手机号已注册");
        }
        if (!registerVerified.remove(phone)) {
            throw new Refused("请先完成手机号验证");
        }

        long next = nextId(accounts, 20180001);
        JsonObject account = new JsonObject();
        account.addProperty("memberId", String.valueOf(next));
        account.addProperty("mobilePhone", phone);
        account.addProperty("password", password);
        account.addProperty("role", 1);
        account.addProperty("realName", realName);
        account.addProperty("avatar", "");
        account.add("storeId", JsonNull.INSTANCE);
        account.addProperty("score", 0);
        account.addProperty("createTime", now());
        accounts.put(String.valueOf(next), account);
        return null;
    }

    /** The id after the largest numeric key of the map, and no less than first. */
    private static long nextId(Map<String, JsonObject> byId, long first) {
        long next = first;
        for (String id : byId.keySet()) {
            try {
                next = Math.max(next, Long.parseLong(id) + 1);
            } catch (NumberFormatException ignored) {
                // non-numeric ids do not take part in numbering
            }
        }
        return next;
    }

    private JsonElement getForgetPwdCaptcha(Map<String, String> p) {
        String phone = required(p, "phoneNumber");
        if (accountByPhone(phone) == null) {
            throw new Refused("账号不存在");
        }
        forgetCodes.put(phone, sendSms(phone));
        return null;
    }

    private JsonElement getForgetPwdCaptchaCheck(Map<String, String> p) {
        String phone = required(p, "phoneNumber");
        String code = required(p, "code");
        if (accountByPhone(phone) == null) {
            throw new Refused("账号不存在");
        }
        checkCode(forgetCodes, phone, code);
        forgetCodes.remove(phone);
        resetVerified.add(phone);
        return null;
    }

    private JsonElement resetPwd(Map<String, String> p) {
        String password = requiredRaw(p, "password");
        String phone = required(p, "phoneNumber");
        JsonObject account = accountByPhone(phone);
        if (account == null) {
            throw new Refused("账号不存在");
        }
        if (!resetVerified.remove(phone)) {
            throw new Refused("请先完成手机号验证");
        }
        account.addProperty("password", password);
        return null;
    }

    private JsonElement currentUser(JsonObject caller) {
        JsonObject store = storeOf(caller);
        double score = role(caller) == 1
                ? (store == null ? 0 : num(store, "score"))
                : num(caller, "score");
        JsonObject out = new JsonObject();
        out.addProperty("avatar", fileUrl(str(caller, "avatar")));
        out.addProperty("mobilePhone", str(caller, "mobilePhone"));
        out.addProperty("realName", str(caller, "realName"));
        out.addProperty("score", score);
        return out;
    }

    private JsonElement changePwd(Map<String, String> p, JsonObject caller) {
        String oldPwd = requiredRaw(p, "oldPwd");
        String newPwd = requiredRaw(p, "newPwd");
        if (!oldPwd.equals(str(caller, "password"))) {
            throw new Refused("原密码错误");
        }
        caller.addProperty("password", newPwd);
        return null;
    }

    private JsonElement toggleOnSale(Map<String, String> p, JsonObject caller) {
        boolean onSale = Boolean.parseBoolean(required(p, "onSale"));
        if (role(caller) != 1) {
            throw new Refused("仅店长可操作");
        }
        JsonObject store = storeOf(caller);
        if (store == null) {
            throw new Refused("店铺不存在");
        }
        store.addProperty("onSale", onSale);
        return null;
    }

    // ---------------------------------------------------------------- orders

    private JsonElement orderList(Map<String, String> p, JsonObject caller) {
        int pageNum = Integer.parseInt(p.getOrDefault("pageNum", "1"));
        int pageSize = Integer.parseInt(p.getOrDefault("pageSize", "10"));
        int filter = Integer.parseInt(p.getOrDefault("orderState", "1"));
        String me = str(caller, "memberId");
        String myStore = str(caller, "storeId");

        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            boolean mine = me.equals(str(o, "servicePersonalId"));
            boolean inScope = role(caller) == 1
                    ? myStore != null && myStore.equals(str(o, "storeId"))
                    : mine;
            if (inScope && matchesFilter(filter, str(o, "orderState"), mine)) {
                selected.add(o);
            }
        }
        // Newest first; the readable times sort as text.
        selected.sort(Comparator.comparing((JsonObject o) -> nullToEmpty(str(o, "orderTime")))
                .thenComparing(o -> nullToEmpty(str(o, "orderId")))
                .reversed());

        JsonArray rows = new JsonArray();
        int from = (int) Math.min((long) (pageNum - 1) * pageSize, selected.size());
        int to = Math.min(from + pageSize, selected.size());
        for (JsonObject o : selected.subList(from, to)) {
            JsonObject row = renderOrder(o);
            // The list bean declares totalEvaluation as int.
            row.addProperty("totalEvaluation", Math.round(num(o, "totalEvaluation")));
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.addProperty("pageNo", pageNum);
        out.addProperty("pageSize", pageSize);
        out.addProperty("totalPages", (selected.size() + pageSize - 1) / pageSize);
        out.addProperty("totalCount", selected.size());
        out.add("objs", rows);
        return out;
    }

    /** The list filter codes of the app (OrderCenterContract.Status.serverCode). */
    private static boolean matchesFilter(int filter, String state, boolean mine) {
        switch (filter) {
            case 1: return true;                          // all
            case 2: return "1".equals(state);             // waiting to be accepted
            case 3: return "3".equals(state);             // waiting service
            case 4: return "3".equals(state);             // receivable: served, not yet settled
            case 5: return "4".equals(state);             // finished
            case 6: return "-1".equals(state);            // cancelled
            case 7: return "3".equals(state) && mine;     // my waiting service
            case 8: return "2".equals(state);             // accepted
            case 9: return mine;                          // all of mine
            default: return false;
        }
    }

    private JsonElement orderDetail(String orderId, JsonObject caller) {
        JsonObject order = findOrder(orderId);
        if (!isStoreManagerOf(caller, order) && !isDispatchedTo(caller, order)) {
            throw new Refused("无权操作该订单");
        }
        return renderOrder(order);
    }

    private JsonElement receipt(Map<String, String> p, JsonObject caller) {
        JsonObject order = findOrder(required(p, "orderId"));
        if (!isStoreManagerOf(caller, order)) {
            throw new Refused("无权操作该订单");
        }
        requireState(order, "1");
        String actualToDoorTime = required(p, "actualToDoorTime");
        order.addProperty("orderState", "2");
        order.addProperty("actualToDoorTime", actualToDoorTime);
        order.addProperty("receiptTime", now());
        return null;
    }

    private JsonElement reject(String orderId, Map<String, String> p, JsonObject caller) {
        JsonObject order = findOrder(orderId);
        if (!isStoreManagerOf(caller, order)) {
            throw new Refused("无权操作该订单");
        }
        requireState(order, "1");
        String reasonId = required(p, "cancelReasonId");
        JsonObject reason = null;
        for (JsonElement e : cancelReasons) {
            if (reasonId.equals(str(e.getAsJsonObject(), "id"))) {
                reason = e.getAsJsonObject();
            }
        }
        if (reason == null) {
            throw new Refused("取消原因不存在");
        }
        String text = p.getOrDefault("cancelReason", "").trim();
        order.addProperty("orderState", "-1");
        order.addProperty("cancelReasonId", reasonId);
        order.addProperty("cancelReason", text.isEmpty() ? str(reason, "cancelReason") : text);
        order.addProperty("storeCancelFlag", true);
        order.addProperty("cancelTime", now());
        return null;
    }

    private JsonElement storeMembers(JsonObject caller) {
        String storeId = str(caller, "storeId");
        JsonArray out = new JsonArray();
        for (JsonObject a : accounts.values()) {
            if (storeId != null && storeId.equals(str(a, "storeId")) && role(a) == 2) {
                JsonObject m = new JsonObject();
                m.addProperty("memberId", str(a, "memberId"));
                m.addProperty("realName", str(a, "realName"));
                m.addProperty("storeId", storeId);
                m.addProperty("recId", str(a, "memberId"));
                m.addProperty("avatar", fileUrl(str(a, "avatar")));
                m.addProperty("mobilePhone", str(a, "mobilePhone"));
                out.add(m);
            }
        }
        return out;
    }

    private JsonElement distribute(Map<String, String> p, JsonObject caller) {
        JsonObject order = findOrder(required(p, "orderId"));
        if (!isStoreManagerOf(caller, order)) {
            throw new Refused("无权操作该订单");
        }
        requireState(order, "2");
        JsonObject staff = accounts.get(required(p, "servicePersonalId"));
        if (staff == null || role(staff) != 2 || !str(order, "storeId").equals(str(staff, "storeId"))) {
            throw new Refused("服务人员不存在");
        }
        order.addProperty("orderState", "3");
        order.addProperty("servicePersonalId", str(staff, "memberId"));
        order.addProperty("distributeTime", now());
        return null;
    }

    private JsonElement getReceiptCaptcha(Map<String, String> p, JsonObject caller) {
        JsonObject order = findOrder(required(p, "orderId"));
        if (!isDispatchedTo(caller, order)) {
            throw new Refused("无权操作该订单");
        }
        requireState(order, "3");
        receiptCodes.put(str(order, "orderId"), sendSms(required(p, "phoneNumber")));
        return null;
    }

    private JsonElement returnSubmission(MultipartForm form, JsonObject caller) {
        Map<String, String> f = form.fields;
        JsonObject order = findOrder(required(f, "orderId"));
        if (!isDispatchedTo(caller, order)) {
            throw new Refused("无权操作该订单");
        }
        requireState(order, "3");
        String materialCost = required(f, "materialCost");
        String serviceCost = required(f, "serviceCost");
        String describe = f.getOrDefault("returnDescribe", "").trim();
        String gatheringType = required(f, "gatheringType");
        String returnCode = required(f, "returnCode");
        String expected = receiptCodes.get(str(order, "orderId"));
        if (expected == null) {
            throw new Refused("请先获取回执码");
        }
        if (!expected.equals(returnCode)) {
            throw new Refused("回执码错误");
        }

        receiptCodes.remove(str(order, "orderId"));
        order.addProperty("orderState", "4");
        order.addProperty("materialCost", materialCost);
        order.addProperty("serviceCost", serviceCost);
        order.addProperty("returnDescribe", describe);
        order.addProperty("gatheringType", gatheringType);
        order.addProperty("returnPics", storeUploads(form.files("returnPic")));
        order.addProperty("returnTime", now());
        return null;
    }

    // ---------------------------------------------------------------- store entry

    private JsonElement openApplyStep1(Map<String, String> p, JsonObject caller) {
        if (role(caller) != 1) {
            throw new Refused("仅店长可申请入驻");
        }
        if (storeOf(caller) != null) {
            throw new Refused("已入驻，无需重复申请");
        }
        JsonObject existing = applicationOf(str(caller, "memberId"));
        if (existing != null) {
            int state = (int) num(existing, "auditState");
            if (state == 1) {
                throw new Refused("入驻申请审核中，请勿重复提交");
            }
            if (state == 2) {
                throw new Refused("已入驻，无需重复申请");
            }
        }
        long id = nextId(applications, 1);
        JsonObject app = new JsonObject();
        app.addProperty("id", id);
        app.addProperty("memberId", str(caller, "memberId"));
        app.addProperty("auditState", 0);
        for (String field : new String[]{"orgType", "storeName", "legalName", "applyDate", "streetAddress",
                "detailAddress", "floorSpace", "employeesNum", "chargeName", "mobile", "tel"}) {
            app.addProperty(field, required(p, field));
        }

        if (existing != null) {
            applications.remove(str(existing, "id"));
        }
        applications.put(String.valueOf(id), app);
        return new JsonPrimitive(id);
    }

    private JsonElement openApplyStep2(MultipartForm form, JsonObject caller) {
        Map<String, String> f = form.fields;
        JsonObject app = applicationOf(str(caller, "memberId"));
        String applyId = required(f, "applyId");
        if (app == null || !applyId.equals(str(app, "id"))) {
            throw new Refused("入驻申请不存在");
        }
        if ((int) num(app, "auditState") != 0) {
            throw new Refused("申请状态不正确");
        }
        String creditCode = required(f, "creditCode");
        String scopeBusiness = required(f, "scopeBusiness");
        String serviceArea = required(f, "serviceArea");
        String remark = f.getOrDefault("remark", "").trim();
        String services = required(f, "services");

        app.addProperty("creditCode", creditCode);
        app.addProperty("scopeBusiness", scopeBusiness);
        app.addProperty("serviceArea", serviceArea);
        app.addProperty("remark", remark);
        app.addProperty("services", services);
        for (String pic : new String[]{"pic1", "pic2", "pic3"}) {
            app.addProperty(pic, storeUploads(form.files(pic)));
        }
        app.addProperty("submitTime", now());
        app.addProperty("auditState", 1);
        return null;
    }

    private JsonElement applyInfo(JsonObject caller) {
        JsonObject app = applicationOf(str(caller, "memberId"));
        if (app == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        for (String field : new String[]{"orgType", "storeName", "legalName", "floorSpace", "employeesNum",
                "streetAddress", "detailAddress", "chargeName", "mobile", "tel"}) {
            info.add(field, app.get(field));
        }
        info.addProperty("orgName", orgTypeText(str(app, "orgType")));
        info.addProperty("applyTime", epochMillisOfDate(str(app, "applyDate")));
        JsonObject out = new JsonObject();
        out.addProperty("auditState", (int) num(app, "auditState"));
        out.add("applyInfo", info);
        return out;
    }

    // ---------------------------------------------------------------- order rendering

    /** The order as the app reads it: the stored fields plus store, staff and picture URLs. */
    private JsonObject renderOrder(JsonObject order) {
        JsonObject out = order.deepCopy();
        JsonObject store = stores.get(str(order, "storeId"));
        out.addProperty("storeName", store == null ? null : str(store, "storeName"));
        out.addProperty("storeLogo", store == null ? null : fileUrl(str(store, "storeLogo")));

        JsonObject staff = accounts.get(nullToEmpty(str(order, "servicePersonalId")));
        out.addProperty("servicePersonalName", staff == null ? null : str(staff, "realName"));
        out.addProperty("servicePersonalContact", staff == null ? null : str(staff, "mobilePhone"));

        out.addProperty("returnPics", fileUrls(str(order, "returnPics")));
        return out;
    }

    // ---------------------------------------------------------------- helpers: lookups and checks

    private JsonObject accountByPhone(String phone) {
        if (phone == null) {
            return null;
        }
        for (JsonObject a : accounts.values()) {
            if (phone.equals(str(a, "mobilePhone"))) {
                return a;
            }
        }
        return null;
    }

    private JsonObject storeOf(JsonObject account) {
        String storeId = str(account, "storeId");
        return storeId == null ? null : stores.get(storeId);
    }

    private JsonObject applicationOf(String memberId) {
        for (JsonObject app : applications.values()) {
            if (memberId != null && memberId.equals(str(app, "memberId"))) {
                return app;
            }
        }
        return null;
    }

    private JsonObject findOrder(String orderId) {
        JsonObject order = orderId == null ? null : orders.get(orderId.trim());
        if (order == null) {
            throw new Refused("订单不存在");
        }
        return order;
    }

    private static void requireState(JsonObject order, String state) {
        if (!state.equals(str(order, "orderState"))) {
            throw new Refused("订单状态不正确");
        }
    }

    private static int role(JsonObject account) {
        return (int) num(account, "role");
    }

    private static boolean isStoreManagerOf(JsonObject caller, JsonObject order) {
        String storeId = str(caller, "storeId");
        return role(caller) == 1 && storeId != null && storeId.equals(str(order, "storeId"));
    }

    private static boolean isDispatchedTo(JsonObject caller, JsonObject order) {
        return str(caller, "memberId").equals(str(order, "servicePersonalId"));
    }

    private String orgTypeText(String symbol) {
        for (JsonElement e : orgTypes) {
            JsonObject t = e.getAsJsonObject();
            if (symbol != null && symbol.equals(str(t, "symbol"))) {
                return str(t, "text");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers: tokens and codes

    private String issueToken(String memberId) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        sessions.put(token.toString(), new Session(memberId, System.currentTimeMillis()));
        return token.toString();
    }

    private static String bearerToken(String authorization) {
        if (authorization == null) {
            return null;
        }
        String value = authorization.trim();
        if (value.regionMatches(true, 0, "Bearer ", 0, 7)) {
            value = value.substring(7).trim();
        }
        return value.isEmpty() ? null : value;
    }

    /** The SMS gateway stand-in: makes a random 6-digit code and "sends" it by printing it. */
    private String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodeByPhone.put(phone, code);
        System.out.println("[SMS] " + phone + ": " + code);
        return code;
    }

    private static void checkCode(Map<String, String> codes, String phone, String code) {
        String expected = codes.get(phone);
        if (expected == null) {
            throw new Refused("请先获取验证码");
        }
        if (!expected.equals(code)) {
            throw new Refused("验证码错误");
        }
    }

    // ---------------------------------------------------------------- helpers: files

    private MultipartForm multipart(Request req) {
        String type = req.contentType == null ? "" : req.contentType.toLowerCase(Locale.ROOT);
        if (!type.startsWith("multipart/form-data")) {
            throw new Refused("请求格式错误");
        }
        try {
            return MultipartForm.parse(req.body, req.contentType);
        } catch (IllegalArgumentException e) {
            throw new Refused("请求格式错误");
        }
    }

    /** Keeps the uploads and returns their generated names, comma-joined. */
    private String storeUploads(List<MultipartForm.FilePart> parts) {
        List<String> names = new ArrayList<>();
        for (MultipartForm.FilePart part : parts) {
            String name = "up-" + ++fileCounter + extensionOf(part.fileName);
            String type = part.contentType;
            if (type == null || type.isEmpty() || type.contains("*")) {
                type = typeFromName(name);
            }
            files.put(name, new StoredFile(type, part.data));
            names.add(name);
        }
        return String.join(",", names);
    }

    private static String extensionOf(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        return ext.matches("[a-z0-9]{1,5}") ? "." + ext : "";
    }

    private static String typeFromName(String name) {
        String n = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** A stored picture name as a URL; empty values and absolute URLs are kept as they are. */
    private String fileUrl(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        return filesBaseUrl + name;
    }

    private String fileUrls(String commaJoinedNames) {
        if (commaJoinedNames == null || commaJoinedNames.trim().isEmpty()) {
            return null;
        }
        List<String> urls = new ArrayList<>();
        for (String name : commaJoinedNames.split(",")) {
            if (!name.trim().isEmpty()) {
                urls.add(fileUrl(name.trim()));
            }
        }
        return String.join(",", urls);
    }

    // ---------------------------------------------------------------- helpers: parameters and JSON

    private static String required(Map<String, String> p, String name) {
        String v = trimmed(p.get(name));
        if (v == null || v.isEmpty()) {
            throw new Refused("缺少参数：" + name);
        }
        return v;
    }

    /** Like required, but keeps surrounding spaces (passwords). */
    private static String requiredRaw(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) {
            throw new Refused("缺少参数：" + name);
        }
        return v;
    }

    private static String trimmed(String s) {
        return s == null ? null : s.trim();
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String now() {
        return LocalDateTime.now().withNano(0).format(DATE_TIME);
    }

    private static String epochMillisOfDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return String.valueOf(LocalDate.parse(date, DATE)
                    .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static JsonElement text(String s) {
        return new JsonPrimitive(s == null ? "" : s);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray().deepCopy();
    }

    /** Stores an id given as a JSON number in the data file as a string. */
    private static void normalizeString(JsonObject o, String key) {
        String v = str(o, key);
        if (v != null) {
            o.addProperty(key, v);
        }
    }

    private static Reply envelope(int status, int code, String message, JsonElement content) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("content", content);
        return new Reply(status, JSON_TYPE, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), code);
    }
}
