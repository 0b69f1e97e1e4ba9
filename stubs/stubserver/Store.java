// Stand-in for the app server's back end (the real server can't be had): store and API logic.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Stands in for the app server's back end: an in-memory store seeded from seed.json and the logic
 * of every API method the app calls.
 * Image fields hold "files/name" and h5 links "h5/table/id"; the HTTP side makes them absolute.
 */
class Store {

    /** A failed call: non-zero msgcode and a Chinese message. */
    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A file part of a multipart request. */
    static class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** Favourite type → table, and the table's city field for the city filter. */
    static final Map<String, String> FAV_TABLE = new HashMap<>();
    static final Map<String, String> TABLE_FAV = new HashMap<>();
    static final Map<String, String> CITY_KEY = new HashMap<>();
    static {
        String[] fav = {"model", "models", "deviceSale", "deviceSales", "deviceRent", "deviceRents", "tender", "tenders",
                "industryInfo", "industryInfos", "studyInfo", "studyInfos", "jobInfo", "jobInfos", "exhibitionInfo", "exhibitionInfos"};
        for (int i = 0; i < fav.length; i += 2) {
            FAV_TABLE.put(fav[i], fav[i + 1]);
            TABLE_FAV.put(fav[i + 1], fav[i]);
        }
        CITY_KEY.put("deviceSales", "city");
        CITY_KEY.put("deviceRents", "city");
        CITY_KEY.put("tenders", "city");
        CITY_KEY.put("jobInfos", "area");
        CITY_KEY.put("users", "liveCity");
    }
    static final List<String> WHOLE_COUNTRY = Arrays.asList("全国", "不限", "全部");
    static final List<String> JOB_FIELDS = Arrays.asList("title", "degree", "experience", "area", "category", "salary",
            "description", "phone", "email", "welfare", "validDate", "age");
    static final List<String> DEVICE_FIELDS = Arrays.asList("title", "brand", "product", "model", "newOldDegree", "price",
            "contact", "contactPhone", "city", "description");
    static final List<String> FIXED_USER_FIELDS = Arrays.asList("method", "username", "passwd", "type", "id", "unionid",
            "tel", "level", "mine", "personalAuth", "corpAuth");

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final JsonObject update;
    private final JsonObject config;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final File uploadDir;
    private final Random random = new Random();
    private int nextId = 100;

    Store(JsonObject seed, File uploadDir) {
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    t(e.getKey()).add(row.getAsJsonObject());
                }
            }
        }
        update = seed.getAsJsonObject("update");
        config = seed.getAsJsonObject("config");
        this.uploadDir = uploadDir;
    }

    File uploadDir() {
        return uploadDir;
    }

    synchronized String lastCode(String tel) {
        return lastCodes.get(tel);
    }

    /** Runs one API method; returns the "response" object, or null when there is none. */
    synchronized JsonObject call(String m, Map<String, String> p, Map<String, Upload> f) {
        String user = p.get("username");
        JsonObject r = new JsonObject();
        JsonObject u;
        JsonObject row;
        List<JsonObject> rows;
        switch (m) {
            case "getProducts":
            case "getBanners":
            case "getIndustryInfos":
            case "getStudyInfos":
            case "getTenders":
            case "getDeviceSales":
            case "getDeviceRents":
            case "getJobInfos": {
                String table = Character.toLowerCase(m.charAt(3)) + m.substring(4);
                r.add(table, page(table, rows(table, p, null), p));
                break;
            }
            case "getJobEmployees":
                r.add("jobEmployees", page("users", rows("users", p,
                        x -> num(s(x, "type"), 0) == 0 && !s(x, "name").isEmpty()), p));
                break;
            case "getGoodses":
                req(p, "username");
                r.add("goodses", page("goodses", rows("goodses", p, x -> s(x, "username").equals(user)), p));
                break;
            case "getRecommendProducts":
            case "getRecommendProductsByProductCode":
                r.add("models", page("models", rows("models", p, x -> bool(x, "recommend")), p));
                break;
            case "getRecommendHotProducts":
            case "getRecommendHotProductsByProductCode":
                r.add("models", page("models", rows("models", p, x -> bool(x, "hot")), p));
                break;
            case "getModelsByBrandId":
                req(p, "brandId");
                r.add("models", page("models", rows("models", p, null), p));
                break;
            case "searchProducts":
                r.add("models", page("models", rows("models", p, null), p));
                break;
            case "getModelDetail":
                row = find("models", "id", req(p, "modelId"));
                if (row == null) {
                    throw new ApiError(2, "产品不存在");
                }
                return view("models", row, p);
            case "getRecommendDealers":
            case "getRecommendDealersByProductCode":
                r.add("dealers", page("dealers", rows("dealers", p, x -> bool(x, "recommend")), p));
                break;
            case "getDealersByModelId":
                req(p, "modelId");
                r.add("dealers", page("dealers", rows("dealers", p, null), p));
                break;
            case "getBrandsByProductCode":
                req(p, "productCode");
                r.add("brands", page("brands", rows("brands", p, null), p));
                r.add("recommendBrands", page("brands", rows("brands", p, x -> bool(x, "recommend")), p));
                break;
            case "getCorporationUserInfoById": {
                u = find("users", "id", req(p, "corporationUserId"));
                if (u == null || num(s(u, "type"), 0) != 1) {
                    throw new ApiError(2, "企业不存在");
                }
                final String owner = s(u, "username");
                r = view("users", u, p);
                r.add("goodses", page("goodses", rows("goodses", new HashMap<String, String>(),
                        x -> s(x, "username").equals(owner)), new HashMap<String, String>()));
                return r;
            }
            case "checkUpdate":
                if (newer(s(update, "serverVersion"), p.get("clientVersion"))) {
                    return update.deepCopy();
                }
                return null;
            case "getGlobalConfiguration":
                return config.deepCopy();
            case "getFavoritesByType": {
                String table = FAV_TABLE.get(req(p, "type"));
                if (table == null) {
                    throw new ApiError(1, "收藏类型错误");
                }
                rows = new ArrayList<>();
                for (JsonObject fav : t("favorites")) {
                    row = find(table, "id", s(fav, "contentId"));
                    if (row != null && s(fav, "username").equals(user) && s(fav, "type").equals(p.get("type"))) {
                        rows.add(row);
                    }
                }
                r.add(table, page(table, rows, p));
                break;
            }
            case "addFavorite":
            case "deleteFavorite": {
                requireUser(p);
                String type = req(p, "type");
                String id = req(p, "contentId");
                if (!FAV_TABLE.containsKey(type)) {
                    throw new ApiError(1, "收藏类型错误");
                }
                JsonObject fav = favorite(user, type, id);
                if (m.equals("deleteFavorite")) {
                    t("favorites").remove(fav);
                } else if (find(FAV_TABLE.get(type), "id", id) == null) {
                    throw new ApiError(2, "内容不存在");
                } else if (fav == null) {
                    fav = new JsonObject();
                    fav.addProperty("username", user);
                    fav.addProperty("type", type);
                    fav.addProperty("contentId", id);
                    t("favorites").add(0, fav);
                }
                break;
            }
            case "getJobDelivers":
                rows = new ArrayList<>();
                for (JsonObject d : t("jobDelivers")) {
                    row = find("jobInfos", "id", s(d, "jobId"));
                    if (row != null && s(d, "username").equals(user)) {
                        rows.add(row);
                    }
                }
                r.add("jobDelivers", page("jobInfos", rows, p));
                break;
            case "addJobDeliver":
                requireUser(p);
                if (find("jobInfos", "id", req(p, "jobId")) == null) {
                    throw new ApiError(2, "职位不存在");
                }
                if (delivered(user, p.get("jobId"))) {
                    throw new ApiError(5, "您已投递过该职位");
                }
                row = new JsonObject();
                row.addProperty("username", user);
                row.addProperty("jobId", p.get("jobId"));
                row.addProperty("date", now());
                t("jobDelivers").add(0, row);
                break;
            case "getJobCandidatesByJobId":
                req(p, "jobId");
                rows = new ArrayList<>();
                for (JsonObject d : t("jobDelivers")) {
                    u = find("users", "username", s(d, "username"));
                    if (u != null && s(d, "jobId").equals(p.get("jobId"))) {
                        rows.add(u);
                    }
                }
                r.add("jobCandidates", page("users", rows, p));
                break;
            case "getResumeOverviewForJob": {
                JsonArray jobs = new JsonArray();
                for (JsonObject job : rows("jobInfos", new HashMap<String, String>(), x -> s(x, "username").equals(user))) {
                    int total = count(s(job, "id"));
                    if (total > 0) {
                        JsonObject o = new JsonObject();
                        o.addProperty("jobId", s(job, "id"));
                        o.addProperty("jobTitle", s(job, "title"));
                        o.addProperty("area", s(job, "area"));
                        o.addProperty("jobSalary", s(job, "salary"));
                        o.addProperty("resumeTotal", total);
                        jobs.add(o);
                    }
                }
                JsonArray paged = new JsonArray();
                int start = Math.max(1, num(p.get("start"), 1));
                int size = num(p.get("offset"), Integer.MAX_VALUE);
                for (int i = start - 1; i < jobs.size() && paged.size() < size; i++) {
                    paged.add(jobs.get(i));
                }
                r.add("jobCandidates", paged);
                break;
            }
            case "isRegisted":
                r.addProperty("isRegisted", byTel(req(p, "tel")) != null);
                break;
            case "validateCode": {
                String tel = req(p, "tel");
                if ("resetPwd".equals(p.get("usage")) && byTel(tel) == null) {
                    throw new ApiError(2, "该手机号未注册");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel + "|" + p.get("usage"), code);
                lastCodes.put(tel, code);
                // Nothing is texted here, unlike the app's server, which sends the code to the
                // phone by SMS. The code is only printed and kept in lastCodes, so tests can read
                // it through lastCode.
                System.out.println("SMS code for " + tel + ": " + code);
                break;
            }
            case "register": {
                String tel = req(p, "tel");
                req(p, "passwd");
                if (byTel(tel) != null) {
                    throw new ApiError(5, "该手机号已注册");
                }
                checkCode(tel, "register", p.get("validateCode"));
                u = newUser(tel, tel, num(p.get("type"), 0));
                u.addProperty("passwd", p.get("passwd"));
                return view("users", u, p);
            }
            case "resetPwd":
                u = byTel(req(p, "tel"));
                req(p, "passwd");
                if (u == null) {
                    throw new ApiError(2, "该手机号未注册");
                }
                checkCode(p.get("tel"), "resetPwd", p.get("validateCode"));
                u.addProperty("passwd", p.get("passwd"));
                break;
            case "login":
                u = byTel(req(p, "username"));
                if (u == null) {
                    throw new ApiError(3, "用户不存在");
                }
                if (!s(u, "passwd").equals(req(p, "passwd"))) {
                    throw new ApiError(3, "密码错误");
                }
                return view("users", u, p);
            case "weixinLogin": {
                u = find("users", "unionid", req(p, "unionid"));
                String tel = p.get("tel");
                if (u == null && tel != null && !tel.isEmpty()) {
                    checkCode(tel, "register", p.get("validateCode"));
                    u = byTel(tel);
                }
                if (u == null) {
                    boolean hasTel = tel != null && !tel.isEmpty();
                    u = newUser(hasTel ? tel : "wx_" + p.get("unionid"), hasTel ? tel : "", num(p.get("type"), 0));
                    u.addProperty("name", str(p.get("nickname")));
                    u.addProperty("avatar", str(p.get("headimgurl")));
                    u.addProperty("sex", str(p.get("sex")));
                    u.addProperty("liveCity", str(p.get("city")));
                }
                u.addProperty("unionid", p.get("unionid"));
                return view("users", u, p);
            }
            case "updateUserInfo":
                u = requireUser(p);
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (e.getKey().equals("educations") || e.getKey().equals("experiences")) {
                        JsonElement a = e.getValue() == null ? null : JsonParser.parseString(e.getValue());
                        u.add(e.getKey(), a != null && a.isJsonArray() ? a : new JsonArray());
                    } else if (!FIXED_USER_FIELDS.contains(e.getKey())) {
                        u.addProperty(e.getKey(), str(e.getValue()));
                    }
                }
                u.addProperty("updateDate", now());
                return view("users", u, p);
            case "userPhotoSetting":
                u = requireUser(p);
                if (f.get("file") == null) {
                    throw new ApiError(1, "缺少参数: file");
                }
                u.addProperty("avatar", save(f.get("file")));
                r.addProperty("link", s(u, "avatar"));
                break;
            case "feedback":
                row = new JsonObject();
                row.addProperty("username", str(user));
                row.addProperty("text", req(p, "text"));
                row.addProperty("date", now());
                t("feedbacks").add(row);
                break;
            case "getConfirmPersonalUserInfoResult":
                return auth(requireUser(p), "personalAuth", "name", "idCard", "frontImg", "backImg").deepCopy();
            case "getConfirmCorporationUserInfoResult":
                return auth(requireUser(p), "corpAuth", "contactName", "contactIdCard", "companyName", "companyAddress",
                        "contactFrontImg", "contactBackImg", "businessLicenseImg").deepCopy();
            case "confirmPersonalUserInfo":
            case "confirmCorporationUserInfo": {
                u = requireUser(p);
                boolean personal = m.equals("confirmPersonalUserInfo");
                JsonObject a = personal ? auth(u, "personalAuth", "name", "idCard", "frontImg", "backImg")
                        : auth(u, "corpAuth", "contactName", "contactIdCard", "companyName", "companyAddress",
                        "contactFrontImg", "contactBackImg", "businessLicenseImg");
                String tel = p.get("tel");
                if (tel != null && !tel.isEmpty()) {
                    checkCode(tel, "register", p.get("validateCode"));
                    u.addProperty("tel", tel);
                }
                for (String k : personal ? new String[]{"name", "idCard"}
                        : new String[]{"contactName", "contactIdCard", "companyName", "companyAddress"}) {
                    a.addProperty(k, req(p, k));
                }
                images(f, a, personal ? new String[]{"frontImg", "backImg"}
                        : new String[]{"contactFrontImg", "contactBackImg", "businessLicenseImg"});
                a.addProperty("passed", false);
                u.add(personal ? "personalAuth" : "corpAuth", a);
                return a.deepCopy();
            }
            case "addJobInfo":
            case "updateJobInfo":
                requireUser(p);
                row = m.equals("addJobInfo") ? insert("jobInfos", "id", p) : own("jobInfos", "id", req(p, "jobId"), user);
                for (String k : JOB_FIELDS) {
                    if (p.get(k) != null) {
                        row.addProperty(k, p.get(k));
                    }
                }
                if (p.get("numbers") != null) {
                    row.addProperty("numbers", num(p.get("numbers"), 0));
                }
                r.addProperty("jobId", s(row, "id"));
                break;
            case "deleteJobInfo":
                t("jobInfos").remove(own("jobInfos", "id", req(p, "jobId"), user));
                for (Iterator<JsonObject> it = t("jobDelivers").iterator(); it.hasNext(); ) {
                    if (s(it.next(), "jobId").equals(p.get("jobId"))) {
                        it.remove();
                    }
                }
                break;
            case "addGoods":
            case "updateGoods":
                requireUser(p);
                row = m.equals("addGoods") ? insert("goodses", "goodsId", p) : own("goodses", "goodsId", req(p, "goodsId"), user);
                for (String k : new String[]{"brand", "product", "model"}) {
                    if (p.get(k) != null) {
                        row.addProperty(k, p.get(k));
                    }
                }
                images(f, row, "img1", "img2", "img3");
                for (String k : new String[]{"goodsId", "img1", "img2", "img3"}) {
                    r.addProperty(k, s(row, k));
                }
                break;
            case "deleteGoods":
                t("goodses").remove(own("goodses", "goodsId", req(p, "goodsId"), user));
                break;
            case "addDeviceSale":
            case "addDeviceRent":
            case "updateDeviceSale":
            case "updateDeviceRent": {
                requireUser(p);
                boolean rent = m.endsWith("Rent");
                String table = rent ? "deviceRents" : "deviceSales";
                String idKey = rent ? "deviceRentId" : "deviceSaleId";
                if (m.startsWith("add")) {
                    row = insert(table, "id", p);
                    row.addProperty("status", 100);
                    row.addProperty("publishDate", now());
                } else {
                    row = own(table, "id", req(p, idKey), user);
                }
                for (String k : DEVICE_FIELDS) {
                    if (p.get(k) != null) {
                        row.addProperty(k, p.get(k));
                    }
                }
                images(f, row, "image", "image2", "image3");
                r.addProperty(idKey, s(row, "id"));
                for (String k : new String[]{"image", "image2", "image3"}) {
                    r.addProperty(k, s(row, k));
                }
                break;
            }
            case "updateCorporationUserInfo":
                u = requireUser(p);
                for (String k : new String[]{"companyPhone", "companyDescription", "companyName", "companyAddress", "companyLocation"}) {
                    if (p.get(k) != null) {
                        u.addProperty(k, p.get(k));
                    }
                }
                images(f, u, "companyImg1", "companyImg2", "companyImg3");
                for (String k : new String[]{"companyImg1", "companyImg2", "companyImg3"}) {
                    r.addProperty(k, s(u, k));
                }
                break;
            default:
                throw new ApiError(404, "未知的接口: " + m);
        }
        return r;
    }

    /** Rows of a table that pass the extra test and the filters the params ask for. */
    private List<JsonObject> rows(String table, Map<String, String> p, Predicate<JsonObject> extra) {
        String user = p.get("username");
        String city = p.get("city");
        boolean byCity = CITY_KEY.containsKey(table) && city != null && !city.trim().isEmpty()
                && !WHOLE_COUNTRY.contains(city.trim());
        String keyword = str(p.get("keyword")).toLowerCase();
        String productCode = str(p.get("productCode"));
        String brandId = str(p.get("brandId"));
        String modelId = str(p.get("modelId"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : t(table)) {
            boolean own = !s(x, "username").isEmpty() && s(x, "username").equals(user);
            if ((extra != null && !extra.test(x))
                    || (byCity && !cityName(s(x, CITY_KEY.get(table))).equals(cityName(city)))
                    || (!keyword.isEmpty() && !(s(x, "title") + " " + s(x, "name")).toLowerCase().contains(keyword))
                    || (!productCode.isEmpty() && (x.has("productCodes") ? !contains(x, "productCodes", productCode)
                        : x.has("productCode") && !s(x, "productCode").equals(productCode)))
                    || (!brandId.isEmpty() && x.has("brandId") && !s(x, "brandId").equals(brandId))
                    || (!modelId.isEmpty() && x.has("modelIds") && !contains(x, "modelIds", modelId))
                    || ("1".equals(p.get("mine")) && !own)
                    || (x.has("status") && num(s(x, "status"), 0) != 200 && !own)) {
                continue;
            }
            out.add(x);
        }
        return out;
    }

    /** One page (start = 1-based first row, offset = page size) of rows, as the client sees them. */
    private JsonArray page(String table, List<JsonObject> rows, Map<String, String> p) {
        JsonArray a = new JsonArray();
        int start = Math.max(1, num(p.get("start"), 1));
        int size = num(p.get("offset"), Integer.MAX_VALUE);
        for (int i = start - 1; i < rows.size() && a.size() < size; i++) {
            a.add(view(table, rows.get(i), p));
        }
        return a;
    }

    /** A row as sent to the client: a copy with the derived fields added and secrets removed. */
    private JsonObject view(String table, JsonObject row, Map<String, String> p) {
        String user = p.get("username");
        JsonObject c = row.deepCopy();
        String id = s(row, "id");
        switch (table) {
            case "models":
                c.addProperty("brandName", s(find("brands", "id", s(row, "brandId")), "name"));
                c.addProperty("productName", s(find("products", "code", s(row, "productCode")), "name"));
                break;
            case "jobInfos": {
                JsonObject o = find("users", "username", s(row, "username"));
                c.addProperty("company", s(o, "companyName"));
                c.addProperty("address", s(o, "companyAddress"));
                c.addProperty("website", s(o, "companyWebsite"));
                c.addProperty("scale", s(o, "companyScale"));
                c.addProperty("companyDescription", s(o, "companyDescription"));
                c.addProperty("passed", o != null && o.has("corpAuth") && bool(o.getAsJsonObject("corpAuth"), "passed"));
                c.addProperty("jobDeliverStatus", delivered(user, id));
                c.addProperty("resumeTotal", count(id));
                c.addProperty("jobId", id);
                break;
            }
            case "dealers": {
                JsonObject o = find("users", "id", s(row, "corporationUserId"));
                c.addProperty("name", s(o, "companyName"));
                c.addProperty("addressDetail", s(o, "companyAddress"));
                c.addProperty("city", s(o, "companyLocation"));
                c.addProperty("phone", s(o, "companyPhone"));
                c.addProperty("companyImg", s(o, "companyImg1"));
                c.addProperty("level", num(s(o, "level"), 0));
                c.addProperty("addressLongitude", num(s(o, "companyAddressLongitude")));
                c.addProperty("addressLatitude", num(s(o, "companyAddressLatitude")));
                JsonArray imgs = new JsonArray();
                int total = 0;
                for (JsonObject g : t("goodses")) {
                    if (o != null && s(g, "username").equals(s(o, "username"))) {
                        total++;
                        if (!s(g, "img1").isEmpty()) {
                            imgs.add(s(g, "img1"));
                        }
                    }
                }
                c.add("goodsImgs", imgs);
                c.addProperty("goodsTotal", total);
                break;
            }
            case "users":
                for (String k : new String[]{"passwd", "unionid", "personalAuth", "corpAuth"}) {
                    c.remove(k);
                }
                for (String k : new String[]{"educations", "experiences"}) {
                    if (!c.has(k)) {
                        c.add(k, new JsonArray());
                    }
                }
                break;
        }
        String fav = TABLE_FAV.get(table);
        if (fav != null) {
            c.addProperty("favorited", favorite(user, fav, id) != null);
            if (!c.has("h5Url")) {
                c.addProperty("h5Url", "h5/" + table + "/" + id);
            }
        }
        return c;
    }

    synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject x : t(table)) {
            if (s(x, key).equals(value)) {
                return x;
            }
        }
        return null;
    }

    private List<JsonObject> t(String table) {
        List<JsonObject> l = tables.get(table);
        if (l == null) {
            tables.put(table, l = new ArrayList<>());
        }
        return l;
    }

    private JsonObject byTel(String tel) {
        JsonObject u = find("users", "tel", tel);
        return u != null ? u : find("users", "username", tel);
    }

    private JsonObject requireUser(Map<String, String> p) {
        JsonObject u = find("users", "username", str(p.get("username")));
        if (u == null) {
            throw new ApiError(3, "用户不存在，请先登录");
        }
        return u;
    }

    private JsonObject newUser(String username, String tel, int type) {
        JsonObject u = new JsonObject();
        u.addProperty("id", String.valueOf(nextId++));
        u.addProperty("username", username);
        u.addProperty("tel", tel);
        u.addProperty("type", type);
        u.addProperty("level", 0);
        u.addProperty("resumeStatus", 0);
        u.addProperty("updateDate", now());
        t("users").add(u);
        return u;
    }

    /** The user's verification record, or an empty one (empty id card = nothing submitted). */
    private JsonObject auth(JsonObject u, String key, String... fields) {
        if (u.has(key)) {
            return u.getAsJsonObject(key).deepCopy();
        }
        JsonObject a = new JsonObject();
        for (String k : fields) {
            a.addProperty(k, "");
        }
        a.addProperty("passed", false);
        return a;
    }

    private void checkCode(String tel, String usage, String code) {
        if (code == null || !code.equals(codes.get(tel + "|" + usage))) {
            throw new ApiError(4, "验证码错误");
        }
        codes.remove(tel + "|" + usage);
    }

    /** A new row at the top of the table, owned by the caller. */
    private JsonObject insert(String table, String idKey, Map<String, String> p) {
        JsonObject row = new JsonObject();
        row.addProperty(idKey, String.valueOf(nextId++));
        row.addProperty("username", p.get("username"));
        if (table.equals("jobInfos")) {
            row.addProperty("date", now());
        }
        t(table).add(0, row);
        return row;
    }

    /** The caller's own row, or an error. */
    private JsonObject own(String table, String idKey, String id, String user) {
        JsonObject row = find(table, idKey, id);
        if (row == null) {
            throw new ApiError(2, "内容不存在");
        }
        if (!s(row, "username").equals(user)) {
            throw new ApiError(6, "无权操作");
        }
        return row;
    }

    private void images(Map<String, Upload> f, JsonObject row, String... keys) {
        for (String k : keys) {
            if (f.get(k) != null) {
                row.addProperty(k, save(f.get(k)));
            }
        }
    }

    /** Stores an upload; returns its relative URL "files/name". */
    private String save(Upload up) {
        String name = (nextId++) + "_" + str(up.filename).replaceAll("[^A-Za-z0-9._-]", "_");
        try {
            Files.write(new File(uploadDir, name).toPath(), up.data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "files/" + name;
    }

    private JsonObject favorite(String user, String type, String id) {
        for (JsonObject x : t("favorites")) {
            if (s(x, "username").equals(user) && s(x, "type").equals(type) && s(x, "contentId").equals(id)) {
                return x;
            }
        }
        return null;
    }

    private boolean delivered(String user, String jobId) {
        for (JsonObject d : t("jobDelivers")) {
            if (s(d, "username").equals(user) && s(d, "jobId").equals(jobId)) {
                return true;
            }
        }
        return false;
    }

    private int count(String jobId) {
        int n = 0;
        for (JsonObject d : t("jobDelivers")) {
            if (s(d, "jobId").equals(jobId)) {
                n++;
            }
        }
        return n;
    }

    static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isEmpty()) {
            throw new ApiError(1, "缺少参数: " + k);
        }
        return v;
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : o.get(k).toString();
    }

    static boolean bool(JsonObject o, String k) {
        return "true".equals(s(o, k));
    }

    static boolean contains(JsonObject o, String k, String v) {
        for (JsonElement e : o.getAsJsonArray(k)) {
            if (e.getAsString().equals(v)) {
                return true;
            }
        }
        return false;
    }

    static String str(String v) {
        return v == null ? "" : v;
    }

    static int num(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String cityName(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** True when dotted version a is newer than b ("2.1.0" > "2.0.9"; missing parts count as 0). */
    static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = str(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i].replaceAll("\\D", ""), 0) : 0;
            int n = i < y.length ? num(y[i].replaceAll("\\D", ""), 0) : 0;
            if (m != n) {
                return m > n;
            }
        }
        return false;
    }
}
