// Stand-in for the Charsoogh site's server, which can't be had: a small HTTP server on this machine,
// seeded from stubs/site-data.json, that answers every action the app posts by really doing it on its
// in-memory data. The app reaches it through its own settings (R.string.HOST_ADDRESS).
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteServer {

    static final int PAGE = 10;

    interface Filter {
        boolean test(JSONObject post) throws JSONException;
    }
    // a blank 1x1 PNG for the seed's pictures
    static final byte[] BLANK_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");

    static SiteServer current;

    public final JSONObject data;
    public final List<JSONObject> reports = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final HttpServer http;
    int nextId = 5000;

    // Starts a fresh server, seeded anew, on the port of hostAddress ("host:port"); stops the one before
    public static synchronized SiteServer start(String hostAddress) throws Exception {
        Object before = System.getProperties().get("charsoogh.site");
        if (before instanceof HttpServer) {
            ((HttpServer) before).stop(0);
        }
        current = new SiteServer(Integer.parseInt(hostAddress.substring(hostAddress.lastIndexOf(':') + 1)));
        System.getProperties().put("charsoogh.site", current.http);
        return current;
    }

    public void stop() {
        http.stop(0);
    }

    SiteServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/site-data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/uploads/")) {
                byte[] image = uploads.get(path.substring(9));
                if (image == null && data.toString().replace("\\/", "/").contains(path.substring(1))) {
                    image = BLANK_PNG;
                }
                send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
            } else if (path.equals("/MapAndroid2")) {
                send(exchange, 200, "text/html; charset=utf-8", mapPage(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                Object answer;
                synchronized (this) {
                    answer = answer(form, base);
                }
                if (answer == null) {
                    send(exchange, 404, "application/json; charset=utf-8", "{\"state\":false}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // The action a form names, done on the data; null when what it names is not there
    Object answer(Map<String, String> f, String base) throws JSONException {
        String action = f.getOrDefault("action", "");
        String city = f.getOrDefault("city", "");
        int page = Integer.parseInt(f.getOrDefault("page", "1"));
        JSONObject user = user(f.get("userId"));
        switch (action) {
            case "getCities":
                return new JSONObject().put("cities", cityNames())
                        .put("wpml", settings().getString("wpml")).put("langs", settings().get("langs"));
            case "getIndex":
                return index(city, base);
            case "getHomePosts":
                return rows(published(p -> inCity(p, city)), page, base);
            case "getPremiumPosts":
                return rows(published(p -> inCity(p, city) && p.getBoolean("featured")), page, base);
            case "getFavorite":
                JSONArray ids = new JSONArray(f.getOrDefault("ids", "[]"));
                return rows(published(p -> contains(ids, p.getString("id"))), 0, base);
            case "getArchive":
            case "search":
                return rows(published(archiveFilter(f)), page, base);
            case "getCatFields":
                JSONObject category = category(f.get("catId"));
                return category == null || !category.has("fields") ? new JSONArray() : category.getJSONArray("fields");
            case "getSingle":
                return single(post(f.get("postId")), base);
            case "sendReport":
                if (post(f.get("postId")) == null) {
                    return state(false, "آگهی یافت نشد");
                }
                reports.add(new JSONObject().put("postId", f.get("postId")).put("reason", f.get("reason")).put("userId", f.getOrDefault("userId", "")));
                return state(true, "گزارش شما ثبت شد");
            case "getBlogPosts":
                return blog(f.get("catId"), page, base);
            case "getSingleBlog":
                JSONObject blogPost = byId(data.getJSONArray("blog"), f.get("postId"));
                return blogPost == null ? null : withImage(new JSONObject(blogPost.toString()), base);
            case "getPage":
                return byId(data.getJSONArray("pages"), f.get("pageId"));
            case "registerWithEmail":
                return register(f);
            case "login":
                return login(f);
            case "getProfile":
                return user == null ? null : new JSONObject().put("name", user.getString("name")).put("phone", user.getString("phone"))
                        .put("email", user.getString("email")).put("description", user.getString("description"));
            case "saveProfile":
                if (user == null || f.getOrDefault("name", "").trim().isEmpty()) {
                    return state(false, "نام را وارد کنید");
                }
                user.put("name", f.get("name").trim()).put("description", f.getOrDefault("description", ""));
                return state(true, "پروفایل ذخیره شد");
            case "getMyAds":
                return user == null ? new JSONArray() : rows(all(p -> p.getString("author").equals(user.getString("id"))
                        && inCity(p, city)), 0, base);
            case "deletePost":
                return deletePost(post(f.get("postId")), user);
            case "newPost":
                return savePost(user, null, f);
            case "getEditPost":
                JSONObject own = post(f.get("postId"));
                return own == null || user == null || !own.getString("author").equals(user.getString("id")) ? null : editCopy(own, base);
            case "editPost":
                return savePost(user, post(f.get("postId")), f);
            case "checkCoupon":
                JSONObject coupon = coupon(f.get("coupon"));
                return coupon == null ? new JSONObject().put("status", "false").put("msg", "کد تخفیف معتبر نیست")
                        : new JSONObject().put("status", "true").put("discount_type", coupon.getString("type")).put("amount", coupon.getString("amount"));
            case "getPlans":
                return new JSONObject().put("plans", data.getJSONArray("plans")).put("current", user == null ? "" : user.getString("plan"));
            case "setPlanOrder":
                return planOrder(user, f, base);
            case "activatePlan":
                return activatePlan(user, f);
            case "getUpgrades":
                return data.getJSONArray("upgrades");
            case "setUpgradeOrder":
                return upgradeOrder(user, post(f.get("postId")), f, base);
            case "getOrders":
                JSONArray orders = new JSONArray();
                for (JSONObject order : list(data.getJSONArray("orders"))) {
                    if (user != null && order.getString("user").equals(user.getString("id"))) {
                        orders.put(order);
                    }
                }
                return orders;
            default:
                return null;
        }
    }

    JSONObject settings() throws JSONException {
        return data.getJSONObject("settings");
    }

    static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject byId(JSONArray array, String id) throws JSONException {
        for (JSONObject object : list(array)) {
            if (object.getString("id").equals(id)) {
                return object;
            }
        }
        return null;
    }

    static JSONObject state(boolean state, String msg) throws JSONException {
        return new JSONObject().put("state", state).put("msg", msg);
    }

    public JSONObject post(String id) throws JSONException {
        return byId(data.getJSONArray("posts"), id);
    }

    public JSONObject user(String id) throws JSONException {
        return id == null || id.isEmpty() ? null : byId(data.getJSONArray("users"), id);
    }

    // "-1" and no city are every city
    static boolean inCity(JSONObject post, String city) throws JSONException {
        return city.isEmpty() || city.equals("-1") || post.getString("city").equals(city);
    }

    JSONObject city(String id) throws JSONException {
        return byId(data.getJSONArray("cities"), id);
    }

    JSONObject coupon(String code) throws JSONException {
        for (JSONObject coupon : list(data.getJSONArray("coupons"))) {
            if (coupon.getString("code").equalsIgnoreCase(code == null ? "" : code.trim())) {
                return coupon;
            }
        }
        return null;
    }

    JSONArray cityNames() throws JSONException {
        JSONArray cities = new JSONArray();
        for (JSONObject city : list(data.getJSONArray("cities"))) {
            cities.put(new JSONObject().put("id", city.getString("id")).put("name", city.getString("name")));
        }
        return cities;
    }

    // the category of that id and every category under it
    List<JSONObject> categoryTree(JSONArray level, String id, boolean inside) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject category : list(level)) {
            boolean match = inside || category.getString("id").equals(id);
            if (match) {
                found.add(category);
            }
            found.addAll(categoryTree(category.getJSONArray("children"), id, match));
        }
        return found;
    }

    JSONObject category(String id) throws JSONException {
        List<JSONObject> tree = categoryTree(data.getJSONArray("categories"), id, false);
        return tree.isEmpty() ? null : tree.get(0);
    }

    List<JSONObject> all(Filter filter) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject post : list(data.getJSONArray("posts"))) {
            if (filter.test(post)) {
                found.add(post);
            }
        }
        found.sort(Comparator.comparing((JSONObject p) -> p.optString("date")).reversed());
        return found;
    }

    List<JSONObject> published(Filter filter) throws JSONException {
        return all(p -> p.getString("post_status").equals("publish") && filter.test(p));
    }

    // page 0 is all of them
    JSONArray rows(List<JSONObject> posts, int page, String base) throws JSONException {
        JSONArray rows = new JSONArray();
        int from = page == 0 ? 0 : (page - 1) * PAGE;
        int to = page == 0 ? posts.size() : Math.min(posts.size(), from + PAGE);
        for (int i = from; i < to; i++) {
            rows.put(row(posts.get(i), base));
        }
        return rows;
    }

    // an ad as the lists show it
    JSONObject row(JSONObject post, String base) throws JSONException {
        JSONArray images = post.getJSONArray("images");
        JSONObject city = city(post.getString("city"));
        JSONArray cityCategories = new JSONArray().put(new JSONObject().put("term_id", city.getString("id")).put("name", city.getString("name")));
        JSONObject district = byId(city.getJSONArray("districts"), post.getString("district"));
        if (district != null) {
            cityCategories.put(new JSONObject().put("term_id", district.getString("id")).put("name", district.getString("name")));
        }
        long days = ChronoUnit.DAYS.between(LocalDate.parse(post.getString("date").substring(0, 10)), LocalDate.now());
        return new JSONObject().put("id", post.getString("id")).put("title", post.getString("title"))
                .put("image", images.length() == 0 ? "" : base + images.getString(0))
                .put("featured", String.valueOf(post.getBoolean("featured"))).put("cat", category(post.getString("cat_id")).getString("title"))
                .put("cat_id", post.getString("cat_id")).put("date", post.getString("date").substring(0, 10))
                .put("human_diff", days <= 0 ? "امروز" : days + " روز پیش").put("city_categories", cityCategories)
                .put("price", post.getString("price")).put("post_status", post.getString("post_status"))
                .put("paid_status", post.getString("paid_status")).put("admin_review", post.getString("admin_review"))
                .put("visit", post.getString("visit"));
    }

    JSONArray categoriesWithCounts(JSONArray level, String city) throws JSONException {
        JSONArray categories = new JSONArray();
        for (JSONObject category : list(level)) {
            List<JSONObject> tree = categoryTree(level, category.getString("id"), false);
            int count = published(p -> inCity(p, city) && tree.stream().anyMatch(c -> c.optString("id").equals(p.optString("cat_id")))).size();
            categories.put(new JSONObject().put("id", category.getString("id")).put("title", category.getString("title"))
                    .put("image", category.getString("image")).put("count", String.valueOf(count))
                    .put("children", categoriesWithCounts(category.getJSONArray("children"), city)));
        }
        return categories;
    }

    JSONObject index(String city, String base) throws JSONException {
        JSONObject settings = new JSONObject(settings().toString());
        JSONArray slider = new JSONArray(data.getJSONArray("slider").toString());
        for (JSONObject slide : list(slider)) {
            withImage(slide, base);
        }
        settings.put("slider", slider);
        JSONObject place = city(city);
        return new JSONObject().put("feed", rows(published(p -> inCity(p, city)), 1, base))
                .put("categories", categoriesWithCounts(data.getJSONArray("categories"), city))
                .put("stories", data.getJSONArray("stories")).put("settings", settings).put("cities", cityNames())
                .put("districts", place == null ? new JSONArray() : place.getJSONArray("districts"));
    }

    JSONObject withImage(JSONObject object, String base) throws JSONException {
        String image = object.getString("image");
        if (!image.isEmpty() && !image.startsWith("http")) {
            object.put("image", base + image);
        }
        return object;
    }

    Filter archiveFilter(Map<String, String> f) throws JSONException {
        String catId = f.getOrDefault("catId", "-1");
        String city = f.getOrDefault("city", "");
        String term = f.getOrDefault("term", "").trim();
        List<JSONObject> tree = catId.equals("-1") || catId.isEmpty() ? null : categoryTree(data.getJSONArray("categories"), catId, false);
        JSONArray filters = new JSONArray(f.getOrDefault("filters", "[]"));
        long min = parsePrice(f.get("min_price"), 0);
        long max = parsePrice(f.get("max_price"), Long.MAX_VALUE);
        return p -> {
            if (!inCity(p, city)) {
                return false;
            }
            if (tree != null && tree.stream().noneMatch(c -> c.optString("id").equals(p.optString("cat_id")))) {
                return false;
            }
            if (!term.isEmpty() && !(p.getString("title") + " " + p.getString("content")).contains(term)) {
                return false;
            }
            long price = parsePrice(p.getString("price"), 0);
            if ((min > 0 || max < Long.MAX_VALUE) && (price < min || price > max)) {
                return false;
            }
            for (JSONObject filter : list(filters)) {
                String have = "," + p.getJSONObject("fields").optString(filter.getString("meta_key")) + ",";
                for (String want : filter.getString("value").split(",")) {
                    if (!want.trim().isEmpty() && !have.contains("," + want.trim() + ",")) {
                        return false;
                    }
                }
            }
            return true;
        };
    }

    static String now(String pattern) {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern(pattern));
    }

    static long parsePrice(String price, long otherwise) {
        String digits = price == null ? "" : price.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? otherwise : Long.parseLong(digits);
    }

    JSONObject single(JSONObject post, String base) throws JSONException {
        if (post == null) {
            return null;
        }
        post.put("visit", String.valueOf(Integer.parseInt(post.getString("visit")) + 1));
        JSONObject single = row(post, base);
        JSONArray images = new JSONArray();
        for (int i = 0; i < post.getJSONArray("images").length(); i++) {
            images.put(base + post.getJSONArray("images").getString(i));
        }
        JSONArray fields = new JSONArray();
        for (JSONObject field : list(category(post.getString("cat_id")).getJSONArray("fields"))) {
            fields.put(new JSONObject().put("name", field.getString("row_name"))
                    .put("value", post.getJSONObject("fields").optString(field.getString("meta_key")))
                    .put("locked", field.optString("locked", "no")));
        }
        JSONArray related = new JSONArray();
        for (JSONObject other : published(p -> p.getString("cat_id").equals(post.getString("cat_id"))
                && p.getString("city").equals(post.getString("city")) && !p.getString("id").equals(post.getString("id")))) {
            JSONObject row = row(other, base);
            related.put(new JSONObject().put("id", row.getString("id")).put("title", row.getString("title")).put("image", row.getString("image")));
        }
        return single.put("content", post.getString("content")).put("images", images).put("fields", fields)
                .put("phone", post.getString("phone")).put("comments", post.getJSONArray("comments")).put("related", related)
                .put("lat", post.getString("lat")).put("lng", post.getString("lng"));
    }

    JSONObject blog(String catId, int page, String base) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        for (JSONObject post : list(data.getJSONArray("blog"))) {
            if (catId == null || catId.isEmpty() || post.getString("cat").equals(catId)) {
                posts.add(withImage(new JSONObject(post.toString()), base));
            }
        }
        JSONArray blog = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(posts.size(), page * PAGE); i++) {
            blog.put(posts.get(i));
        }
        return new JSONObject().put("blog", blog).put("categories", data.getJSONArray("blog_categories"));
    }

    JSONObject register(Map<String, String> f) throws JSONException {
        String email = f.getOrDefault("email", "").trim();
        String phone = f.getOrDefault("phone", "").trim();
        for (JSONObject user : list(data.getJSONArray("users"))) {
            if (user.getString("email").equalsIgnoreCase(email)) {
                return state(false, "این ایمیل قبلا ثبت شده است");
            }
            if (user.getString("phone").equals(phone)) {
                return state(false, "این شماره قبلا ثبت شده است");
            }
        }
        String id = String.valueOf(nextId++);
        data.getJSONArray("users").put(new JSONObject().put("id", id).put("email", email).put("phone", phone)
                .put("password", f.getOrDefault("password", "")).put("name", "").put("description", "").put("plan", ""));
        return state(true, "").put("userId", id);
    }

    JSONObject login(Map<String, String> f) throws JSONException {
        for (JSONObject user : list(data.getJSONArray("users"))) {
            if (user.getString("email").equalsIgnoreCase(f.getOrDefault("email", "").trim())) {
                if (!user.getString("password").equals(f.getOrDefault("password", ""))) {
                    return state(false, "رمز عبور اشتباه است");
                }
                return state(true, "").put("userId", user.getString("id")).put("phone", user.getString("phone")).put("email", user.getString("email"));
            }
        }
        return state(false, "کاربری با این ایمیل یافت نشد");
    }

    boolean owns(JSONObject user, JSONObject post) throws JSONException {
        return user != null && post != null && post.getString("author").equals(user.getString("id"));
    }

    JSONObject deletePost(JSONObject post, JSONObject user) throws JSONException {
        if (!owns(user, post)) {
            return state(false, "اجازه حذف این آگهی را ندارید");
        }
        JSONArray posts = data.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i) == post) {
                posts.remove(i);
                break;
            }
        }
        return state(true, "");
    }

    // the form of a post with its fields selected and its pictures listed by attachment id
    JSONObject editCopy(JSONObject post, String base) throws JSONException {
        JSONArray fields = new JSONArray();
        for (JSONObject field : list(category(post.getString("cat_id")).getJSONArray("fields"))) {
            JSONObject copy = new JSONObject(field.toString());
            String value = post.getJSONObject("fields").optString(field.getString("meta_key"));
            if (!value.isEmpty()) {
                copy.put("selected", field.getString("row_type").equals("checkbox") ? new JSONArray(List.of(value.split(","))) : value);
            }
            fields.put(copy);
        }
        JSONArray images = new JSONArray();
        for (int i = 0; i < post.getJSONArray("images").length(); i++) {
            String name = post.getJSONArray("images").getString(i);
            images.put(new JSONObject().put("id", name).put("url", base + name));
        }
        return new JSONObject().put("id", post.getString("id")).put("title", post.getString("title"))
                .put("content", post.getString("content")).put("price", post.getString("price")).put("phone", post.getString("phone"))
                .put("district", post.getString("district")).put("districts", city(post.getString("city")).getJSONArray("districts")).put("cat_id", post.getString("cat_id")).put("fields", fields).put("images", images);
    }

    // a new post (post null) or the owner's edit of one
    JSONObject savePost(JSONObject user, JSONObject post, Map<String, String> f) throws JSONException {
        if (user == null) {
            return state(false, "ابتدا وارد شوید");
        }
        if (post != null && !owns(user, post)) {
            return state(false, "اجازه ویرایش این آگهی را ندارید");
        }
        String catId = post == null ? f.getOrDefault("catId", "") : post.getString("cat_id");
        JSONObject category = category(catId);
        if (category == null || category.getJSONArray("children").length() > 0) {
            return state(false, "دسته‌بندی معتبر نیست");
        }
        if (f.getOrDefault("title", "").trim().isEmpty()) {
            return state(false, "عنوان را وارد کنید");
        }
        JSONObject values = new JSONObject();
        for (JSONObject sent : list(new JSONArray(f.getOrDefault("fields", "[]")))) {
            values.put(sent.getString("meta_key"), sent.getString("value"));
        }
        for (JSONObject field : list(category.getJSONArray("fields"))) {
            if (field.getString("is_force").equals("yes") && values.optString(field.getString("meta_key")).trim().isEmpty()) {
                return state(false, field.getString("row_name") + " را وارد کنید");
            }
        }
        JSONArray images = new JSONArray();
        for (String kept : f.getOrDefault("keep_images", "").split(",")) {
            if (post != null && contains(post.getJSONArray("images"), kept)) {
                images.put(kept);
            }
        }
        JSONArray uploaded = new JSONArray(f.getOrDefault("images", "[]"));
        for (int i = 0; i < uploaded.length(); i++) {
            String name = "uploads/" + (nextId++) + ".png";
            uploads.put(name.substring(8), Base64.getMimeDecoder().decode(uploaded.getString(i)));
            images.put(name);
        }
        if (post == null) {
            String city = f.getOrDefault("city", "");
            if (city(city) == null) {
                return state(false, "شهر معتبر نیست");
            }
            post = new JSONObject().put("id", String.valueOf(nextId++)).put("cat_id", catId).put("city", city).put("author", user.getString("id"))
                    .put("date", now("yyyy-MM-dd HH:mm:ss")).put("featured", false)
                    .put("post_status", "pending").put("paid_status", "").put("admin_review", "").put("lat", "").put("lng", "")
                    .put("visit", "0").put("comments", new JSONArray());
            data.getJSONArray("posts").put(post);
        }
        post.put("title", f.get("title").trim()).put("content", f.getOrDefault("content", "")).put("price", String.valueOf(parsePrice(f.get("price"), 0)))
                .put("phone", f.getOrDefault("phone", "")).put("district", f.getOrDefault("district", "")).put("fields", values).put("images", images);
        return state(true, "").put("postId", post.getString("id"));
    }

    long discounted(long price, JSONObject coupon) throws JSONException {
        if (coupon == null) {
            return price;
        }
        long amount = parsePrice(coupon.getString("amount"), 0);
        long result = coupon.getString("type").equals("percent") ? price * (100 - amount) / 100 : price - amount;
        return Math.max(0, result);
    }

    JSONObject order(JSONObject user, String title, long value, String cause, String base) throws JSONException {
        String id = String.valueOf(nextId++);
        data.getJSONArray("orders").put(new JSONObject().put("id", id).put("user", user.getString("id")).put("title", title)
                .put("value", String.valueOf(value)).put("date", now("yyyy MM dd HH:mm:ss"))
                .put("cause", cause).put("status", "pending").put("notes", new JSONArray()));
        return new JSONObject().put("status", "true").put("url", base + "pay/" + id);
    }

    JSONObject planOrder(JSONObject user, Map<String, String> f, String base) throws JSONException {
        JSONObject plan = plan(f.get("planIndex"));
        String code = f.getOrDefault("coupon", "");
        JSONObject coupon = coupon(code);
        if (user == null || plan == null) {
            return new JSONObject().put("status", "false").put("msg", "پلن یا کاربر معتبر نیست");
        }
        if (!code.trim().isEmpty() && coupon == null) {
            return new JSONObject().put("status", "false").put("msg", "کد تخفیف معتبر نیست");
        }
        long price = discounted(parsePrice(plan.getString("price"), 0), coupon);
        if (price == 0) {
            user.put("plan", plan.getString("index"));
            return new JSONObject().put("status", "true").put("url", base + "my-account");
        }
        return order(user, plan.getString("name"), price, "خرید پلن", base);
    }

    JSONObject plan(String index) throws JSONException {
        for (JSONObject plan : list(data.getJSONArray("plans"))) {
            if (plan.getString("index").equals(index)) {
                return plan;
            }
        }
        return null;
    }

    // after a payment through the store: a paid plan needs the purchase's token
    JSONObject activatePlan(JSONObject user, Map<String, String> f) throws JSONException {
        JSONObject plan = plan(f.get("planIndex"));
        if (user == null || plan == null) {
            return state(false, "پلن یا کاربر معتبر نیست");
        }
        if (parsePrice(plan.getString("price"), 0) > 0 && f.getOrDefault("purchaseToken", "").isEmpty()) {
            return state(false, "پرداخت انجام نشده است");
        }
        user.put("plan", plan.getString("index"));
        return state(true, "پلن شما فعال شد");
    }

    JSONObject upgradeOrder(JSONObject user, JSONObject post, Map<String, String> f, String base) throws JSONException {
        JSONObject upgrade = null;
        for (JSONObject option : list(data.getJSONArray("upgrades"))) {
            if (option.getString("type").equals(f.get("type"))) {
                upgrade = option;
            }
        }
        if (!owns(user, post) || upgrade == null) {
            return new JSONObject().put("status", "false").put("msg", "درخواست معتبر نیست");
        }
        if (parsePrice(upgrade.getString("price"), 0) > 0 && f.getOrDefault("purchaseToken", "").isEmpty()) {
            return order(user, post.getString("title"), parsePrice(upgrade.getString("price"), 0), upgrade.getString("title"), base);
        }
        if (upgrade.getString("type").equals("featured")) {
            post.put("featured", true);
        } else {
            post.put("date", now("yyyy-MM-dd HH:mm:ss"));
        }
        return new JSONObject().put("status", "true").put("url", base + "my-account");
    }

    // the site's map: ads that have a location as markers, narrowed by the filter's category and city
    String mapPage(Map<String, String> q) throws JSONException {
        Map<String, String> filter = new HashMap<>();
        String catId = q.getOrDefault("selectedCatId", "");
        filter.put("catId", catId.isEmpty() || catId.equals("false") ? "-1" : catId);
        filter.put("city", q.getOrDefault("selectedCityId", "-1"));
        StringBuilder markers = new StringBuilder();
        for (JSONObject post : published(archiveFilter(filter))) {
            if (!post.getString("lat").isEmpty()) {
                markers.append(markers.length() == 0 ? "" : ",").append(new JSONObject().put("id", post.getString("id"))
                        .put("title", post.getString("title")).put("lat", post.getString("lat")).put("lng", post.getString("lng")));
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0\"><div id=\"map\" style=\"position:relative;width:100vw;height:100vh;overflow:hidden\"></div><script>\n"
                + "var markers = [" + markers + "];\n"
                + "var center = {lat: " + settings().getString("default_lat") + ", lng: " + settings().getString("default_long") + "};\n"
                + "function draw() {\n"
                + "  var map = document.getElementById('map'); map.innerHTML = '';\n"
                + "  markers.forEach(function (m) {\n"
                + "    var b = document.createElement('button'); b.textContent = m.title; b.style.position = 'absolute';\n"
                + "    b.style.left = (50 + (m.lng - center.lng) * 400) + '%'; b.style.top = (50 - (m.lat - center.lat) * 400) + '%';\n"
                + "    b.onclick = function () { HTMLOUT.markerClick(m.id); }; map.appendChild(b);\n"
                + "  });\n"
                + "}\n"
                + "function panToLocation(lat, lng) { center = {lat: lat, lng: lng}; draw(); }\n"
                + "draw();\n"
                + "</script></body></html>";
    }
}
