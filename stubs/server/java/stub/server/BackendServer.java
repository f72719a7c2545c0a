/* Stand-in for the app's backend (stubs/server, see its README): BackendServer. */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's backend. The app reaches it as an HTTP proxy, so every host is served
 * the same way by path. Content comes from the data directory, what users do is kept in
 * {@link Store}.
 */
public class BackendServer implements HttpHandler {
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    public final Store store;
    /**
     * One line per request: method, host, path and query. The tests read it while the app's
     * requests still come in, so each read sees a copy that no request changes under it.
     */
    public final List<String> requestLog = new CopyOnWriteArrayList<String>();
    private final HttpServer server;
    private final Pages pages;

    /** One request: host, path, decoded query and who sends it. */
    static class Request {
        String host, path;
        Map<String, String> q = new LinkedHashMap<>();
        Store.Account account;
        /** The logged-in user's state, else the device's. */
        Store.State state;
        /** Always the device's state. */
        Store.State device;

        String get(String key) {
            return q.getOrDefault(key, "");
        }
    }

    /** A reply to send: status, content type, body and an optional redirect location. */
    static class Reply {
        int status = 200;
        String type, location;
        byte[] body = new byte[0];

        static Reply of(int status, String type, byte[] body) {
            Reply reply = new Reply();
            reply.status = status;
            reply.type = type;
            reply.body = body;
            return reply;
        }

        static Reply html(String html) {
            return of(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private BackendServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        pages = new Pages(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099,
                args.length > 1 ? args[1] : "stubs/server/data");
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port() + ", data " + backend.store.dataDir);
    }

    public static BackendServer start(int port) throws IOException {
        return start(port, "stubs/server/data");
    }

    public static BackendServer start(int port, String dataDir) throws IOException {
        BackendServer backend = new BackendServer(port, new File(dataDir));
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Request r = new Request();
        r.host = uri.getHost() != null ? uri.getRawAuthority() : exchange.getRequestHeaders().getFirst("Host");
        r.path = uri.getRawPath();
        String line = exchange.getRequestMethod() + " " + r.host + " " + r.path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
        System.out.println(line);
        requestLog.add(line);
        Reply reply;
        try {
            parseQuery(uri.getRawQuery(), r.q);
            identify(r);
            reply = route(r);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        if (reply == null) {
            reply = Reply.of(404, "text/plain; charset=UTF-8", ("not found: " + r.path).getBytes(StandardCharsets.UTF_8));
        }
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        if (reply.type != null) exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
        exchange.close();
    }

    static void parseQuery(String raw, Map<String, String> q) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                q.put(key, value);
            }
        }
    }

    /** _uid counts only when _uvk matches MD5(s + u + s.substring(13)) of that user's secret. */
    private void identify(Request r) {
        Store.Account account = store.accountsByUid.get(r.get("_uid"));
        if (account != null && account.secret != null && Store.uvk(account).equalsIgnoreCase(r.get("_uvk"))) {
            r.account = account;
            account.signedIn = true;
        }
        r.device = store.state("m:" + r.get("_mid"));
        r.state = r.account != null ? store.state("u:" + r.account.uid) : r.device;
    }

    private Reply route(Request r) throws IOException {
        String p = r.path;
        JsonNode json = null;
        if (p.equals("/api/appDailyAttire")) json = daily(r);
        else if (p.equals("/api/appUAMisc")) json = misc(r);
        else if (p.equals("/api/item")) json = item(r);
        else if (p.equals("/api/user")) json = favourites(r);
        else if (p.equals("/api/appTaurusItem")) json = r.account == null ? needLogin() : orders(r);
        else if (p.equals("/api/appTaurusAlipay") || p.equals("/api/wxpay")) json = r.account == null ? needLogin() : sign(r, p.equals("/api/wxpay"));
        else if (p.equals("/api/register")) json = login(r);
        else if (p.equals("/api/login")) json = logout(r);
        else if (p.equals("/api/profile")) json = r.account == null ? needLogin() : profile(r);
        else if (p.equals("/th")) json = track(r);
        else if (p.startsWith("/fqimage/") || p.startsWith("/image/")) return file("images", p.substring(p.lastIndexOf('/') + 1), ".png", ".jpg");
        else if (p.startsWith("/api/audio/")) return file("audio", p.substring("/api/audio/".length()), "");
        else if (p.startsWith("/download/")) return file("download", p.substring("/download/".length()), "");
        else return pages.handle(r);
        return Reply.of(200, "application/json; charset=UTF-8", Store.JSON.writeValueAsBytes(json));
    }

    private Reply file(String dir, String name, String... suffixes) throws IOException {
        if (!name.matches("[A-Za-z0-9_.-]+") || name.startsWith(".")) return null;
        for (String suffix : suffixes) {
            File f = new File(new File(store.dataDir, dir), name + suffix);
            if (f.isFile()) {
                String type = Files.probeContentType(f.toPath());
                if (f.getName().endsWith(".apk")) type = "application/vnd.android.package-archive";
                return Reply.of(200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
            }
        }
        return null;
    }

    static ObjectNode ok() {
        return Store.JSON.createObjectNode();
    }

    static ObjectNode error(String err, String errStr) {
        ObjectNode o = ok();
        o.put("err", err);
        o.put("errStr", errStr);
        return o;
    }

    static ObjectNode needLogin() {
        return error("needLogin", "请先登录");
    }

    static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static String now() {
        return LocalDateTime.now(ZONE).format(MINUTE);
    }

    /** The client's own time, from its "yyyyMMdd HH:mmZ" text. */
    static LocalDateTime clientTime(String datetime) {
        try {
            return OffsetDateTime.parse(datetime, DateTimeFormatter.ofPattern("yyyyMMdd HH:mmZ")).toLocalDateTime();
        } catch (Exception e) {
            return LocalDateTime.now(ZONE);
        }
    }

    /** The attire day for the client's time: that day until 20:30, the next day after. */
    static LocalDate attireDate(String datetime) {
        LocalDateTime time = clientTime(datetime);
        return time.toLocalTime().isBefore(LocalTime.of(20, 30)) ? time.toLocalDate() : time.toLocalDate().plusDays(1);
    }

    // ---- /api/appDailyAttire

    private JsonNode daily(Request r) {
        String cmd = r.get("cmd");
        JsonNode keyword = Store.find(store.keywords.path("keywords"), "_id", r.get("kid"));
        switch (cmd) {
            case "getWeatherAttire":
                return weatherAttire(r);
            case "keywords": {
                ObjectNode o = keywordsHead(attireDate(r.get("datetime")));
                ArrayNode list = o.putArray("keywords");
                for (JsonNode k : store.keywords.path("keywords")) list.add(keywordEntry(k));
                o.put("total", list.size());
                return o;
            }
            case "kwdFavList": {
                ObjectNode o = keywordsHead(attireDate(""));
                List<String> kids = new ArrayList<>(r.state.keywordFavs.keySet());
                Collections.reverse(kids);
                int start = Math.max(0, toInt(r.get("start"), 0));
                int size = toInt(r.get("size"), 8);
                ArrayNode list = o.putArray("keywords");
                for (int i = start; i < Math.min(kids.size(), start + size); i++) {
                    JsonNode k = Store.find(store.keywords.path("keywords"), "_id", kids.get(i));
                    if (k != null) list.add(keywordEntry(k).put("date", r.state.keywordFavs.get(kids.get(i))));
                }
                o.put("total", kids.size());
                return o;
            }
        }
        if (cmd.startsWith("kwd") || cmd.endsWith("Keyword") || cmd.equals("getUserKeywordInfo")) {
            if (keyword == null) return error("noKeyword", "关键词不存在");
            switch (cmd) {
                case "kwdDetail": {
                    ObjectNode o = keyword.deepCopy();
                    o.remove("things");
                    return o;
                }
                case "getUserKeywordInfo":
                    return store.userKeywordInfo(r.get("kid"), r.state);
                case "voteKeyword": {
                    ObjectNode vote = ok();
                    vote.put("kid", r.get("kid"));
                    vote.put("city", r.get("city"));
                    vote.put("voteTo", r.get("voteTo"));
                    int button = -1;
                    JsonNode texts = store.keywords.path("voteButtons");
                    for (int i = 0; i < texts.size() && i < 6; i++) {
                        if (texts.get(i).asText().equals(r.get("voteTo"))) button = i;
                    }
                    vote.put("button", button);
                    vote.put("voter", r.state.key);
                    vote.put("time", now());
                    store.votes.add(vote);
                    return ok();
                }
                case "kwdFav":
                    r.state.keywordFavs.remove(r.get("kid"));
                    r.state.keywordFavs.put(r.get("kid"), now());
                    return ok();
                case "kwdUnfav":
                    r.state.keywordFavs.remove(r.get("kid"));
                    return ok();
                case "kwdThings": {
                    JsonNode things = keyword.path("things");
                    ObjectNode o = ok();
                    o.put("title", things.path("title").asText());
                    ArrayNode l = o.putArray("l");
                    for (JsonNode t : things.path("l")) {
                        ObjectNode thing = t.path("type").asInt() == 0 ? store.itemJson(t.path("item").asText(), r.state) : t.deepCopy();
                        if (thing != null) l.add(thing.put("type", t.path("type").asInt()));
                    }
                    o.put("size", l.size());
                    return o;
                }
            }
        }
        switch (cmd) {
            case "getLastPages": {
                ObjectNode o = store.pages.path("lastPages").deepCopy();
                o.put("event", newest(store.pages.path("events"), "page") + ".html");
                o.put("topic", newest(store.pages.path("topics"), "page") + ".html");
                o.put("shop", newest(store.pages.path("shops"), "id"));
                o.put("styles", store.styles.path("version").asText());
                return o;
            }
            case "shareurl": {
                String id = store.newId();
                ObjectNode share = ok();
                for (String key : new String[]{"city", "cityStr", "id", "date", "temp"}) share.put(key, r.get(key));
                share.put("by", r.state.key);
                store.shares.put(id, share);
                return ok().put("url", "http://" + r.host + "/api/taurusShare/" + id);
            }
            case "getStyles": {
                ObjectNode o = ok();
                o.set("styles", store.styles.path("styles").deepCopy());
                o.put("u_style", r.state.style);
                return o;
            }
            case "quizNew": {
                JsonNode style = Store.find(store.styles.path("styles"), "id", r.get("q1"));
                if (style == null) return error("noStyle", "风格不存在");
                r.state.style = style.path("id").asInt();
                return ok();
            }
        }
        return error("unknownCmd", "unknown cmd: " + cmd);
    }

    static String newest(JsonNode list, String field) {
        String newest = "";
        for (JsonNode n : list) {
            if (n.path(field).asText().compareTo(newest) > 0) newest = n.path(field).asText();
        }
        return newest;
    }

    private ObjectNode keywordsHead(LocalDate date) {
        ObjectNode o = ok();
        o.put("title", store.keywords.path("title").asText());
        o.put("subTitle", store.keywords.path("subTitle").asText());
        o.put("date", date.format(DAY));
        o.put("pic", store.keywords.path("pic").asText());
        return o;
    }

    private static ObjectNode keywordEntry(JsonNode keyword) {
        ObjectNode o = keyword.deepCopy();
        o.remove("pages");
        o.remove("things");
        return o;
    }

    /** Attires for the user's style first, each group turned by the day and the city; weather by weekday. */
    private JsonNode weatherAttire(Request r) {
        JsonNode city = store.city(r.get("city"));
        if (city == null) return error("noCity", "不支持的城市: " + r.get("city"));
        LocalDate date = attireDate(r.get("datetime"));
        int turn = (int) (date.toEpochDay() + city.path("code").asInt());
        List<JsonNode> mine = new ArrayList<>(), others = new ArrayList<>();
        for (JsonNode a : store.attires.path("attires")) (a.path("style").asInt() == r.state.style ? mine : others).add(a);
        if (!mine.isEmpty()) Collections.rotate(mine, -(turn % mine.size()));
        if (!others.isEmpty()) Collections.rotate(others, -(turn % others.size()));
        mine.addAll(others);

        ObjectNode o = ok();
        // The weather starts from the client's own day, also when the attire is already tomorrow's.
        LocalDate today = clientTime(r.get("datetime")).toLocalDate();
        ArrayNode w = Store.JSON.createArrayNode();
        for (int i = 0; i < 5; i++) {
            ObjectNode day = city.path("week").get(today.plusDays(i).getDayOfWeek().getValue() - 1).deepCopy();
            day.put("temp", String.valueOf((day.path("tempHigh").asInt() + day.path("tempLow").asInt()) / 2));
            w.add(day);
        }
        o.put("temp", w.get(0).path("temp").asText());
        o.set("recm", store.attires.path("recm").deepCopy());
        o.putArray("l").add(attire(mine.get(0), date, r.state));
        if (mine.size() > 1) o.putArray("ol").add(attire(mine.get(1), date, r.state));
        o.set("w", w);
        return o;
    }

    private ObjectNode attire(JsonNode data, LocalDate date, Store.State state) {
        ObjectNode o = data.deepCopy();
        o.remove("style");
        o.put("date", date.format(DAY));
        ArrayNode items = o.putArray("items");
        for (JsonNode id : data.path("items")) {
            ObjectNode item = store.itemJson(id.asText(), state);
            if (item != null && items.size() < 6) items.add(item);
        }
        return o;
    }

    // ---- /api/appUAMisc

    private JsonNode misc(Request r) {
        switch (r.get("cmd")) {
            case "getDataState": {
                if (!r.get("city").isEmpty()) r.device.city = r.get("city");
                if (!r.get("pos").isEmpty()) r.device.pos = r.get("pos");
                r.device.appVersion = r.get("appVersion");
                JsonNode site = store.site;
                boolean newer = compareVersions(site.path("version").asText(), r.get("appVersion")) > 0;
                ObjectNode o = ok();
                o.put("needUpdate", newer ? 1 : 0);
                o.put("serviceTel", site.path("serviceTel").asText());
                o.set("serviceMemo", site.path("serviceMemo").deepCopy());
                o.put("version", site.path("version").asText());
                o.put("newVersionUrl", newer ? site.path("apk").asText() : "");
                ArrayNode images = o.putArray("welcomeImages");
                for (JsonNode wi : site.path("welcomeImages")) {
                    // startDate goes before validDays: the client computes the end from the start.
                    images.addObject().put("id", wi.path("id").asInt())
                            .put("startDate", Store.weekStart(LocalDate.now(ZONE)).format(DAY))
                            .put("validDays", wi.path("validDays").asInt());
                }
                return o;
            }
            case "getPushMsg": {
                int lastSeen = toInt(r.get("lastseen"), -1);
                r.device.pushLastSeen = String.valueOf(lastSeen);
                ObjectNode o = ok();
                ArrayNode l = o.putArray("l");
                for (JsonNode m : store.site.path("push")) {
                    if (m.path("_id").asInt() > lastSeen) l.add(m.deepCopy());
                }
                return o;
            }
            case "upData": {
                try {
                    r.device.pushToken = Store.JSON.readTree(r.get("data")).path("token").asText();
                } catch (IOException e) {
                    return error("badData", "data is not JSON");
                }
                return ok();
            }
        }
        return error("unknownCmd", "unknown cmd: " + r.get("cmd"));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = toInt(i < x.length ? x[i] : "0", 0) - toInt(i < y.length ? y[i] : "0", 0);
            if (d != 0) return d;
        }
        return 0;
    }

    // ---- /api/item and /api/user

    private JsonNode item(Request r) {
        switch (r.get("cmd")) {
            case "getItemInfo": {
                ObjectNode item = store.itemJson(r.get("id"), r.state);
                return item != null ? item : error("noItem", "商品不存在");
            }
            case "getItemStates": {
                ObjectNode o = ok();
                ArrayNode s = o.putArray("s");
                for (String id : r.get("ids").isEmpty() ? new String[0] : r.get("ids").split(",")) {
                    JsonNode item = store.item(id);
                    s.addObject().put("canBuy", item == null ? 0 : store.canBuy(item))
                            .put("payType", item == null ? 0 : item.path("payType").asInt())
                            .put("stock", store.stock.getOrDefault(id, 0));
                }
                return o;
            }
        }
        return error("unknownCmd", "unknown cmd: " + r.get("cmd"));
    }

    private JsonNode favourites(Request r) {
        String cmd = r.get("cmd"), id = r.get("id");
        Map<String, Integer> favs = r.state.itemFavs;
        if (cmd.equals("favList")) {
            List<String> liked = new ArrayList<>();
            for (Map.Entry<String, Integer> e : favs.entrySet()) if (e.getValue() == 1) liked.add(e.getKey());
            Collections.reverse(liked);
            int start = Math.max(0, toInt(r.get("last_seen"), 0));
            int size = toInt(r.get("size"), 10);
            ObjectNode o = ok();
            ArrayNode l = o.putArray("l");
            for (int i = start; i < Math.min(liked.size(), start + size); i++) l.add(store.itemJson(liked.get(i), r.state));
            o.put("seen", start + l.size());
            o.put("total", liked.size());
            o.put("size", size);
            return o;
        }
        if (!cmd.matches("addFav|addUnfav|delFav|delUnfav")) return error("unknownCmd", "unknown cmd: " + cmd);
        if (store.item(id) == null) return error("noItem", "商品不存在");
        int value = cmd.endsWith("Unfav") ? 2 : 1;
        if (cmd.startsWith("add")) {
            favs.remove(id);
            favs.put(id, value);
        } else if (favs.getOrDefault(id, 0) == value) {
            favs.remove(id);
        }
        return ok();
    }

    // ---- /api/appTaurusItem (addresses, orders), login only

    private JsonNode orders(Request r) {
        Store.State st = r.state;
        String id = r.get("id");
        ObjectNode address = null;
        for (ObjectNode a : st.addresses) if (a.path("id").asText().equals(id)) address = a;
        switch (r.get("cmd")) {
            case "listAddresses": {
                ObjectNode o = ok();
                o.put("dft", st.defaultAddress);
                ArrayNode a = o.putArray("a");
                for (ObjectNode each : st.addresses) a.add(each.deepCopy().put("dft", each.path("id").asText().equals(st.defaultAddress) ? 1 : 0));
                return o;
            }
            case "addAddr": {
                if (r.get("receiver").isEmpty() || r.get("address").isEmpty() || r.get("phone1").isEmpty()) return error("badAddress", "收货人、地址和电话不能为空");
                for (ObjectNode a : st.addresses) {
                    if (a.path("receiver").asText().equals(r.get("receiver")) && a.path("address").asText().equals(r.get("address"))
                            && a.path("phone1").asText().equals(r.get("phone1")) && a.path("phone2").asText().equals(r.get("phone2"))) {
                        return ok().put("id", a.path("id").asText()).put("added", 0);
                    }
                }
                ObjectNode a = ok().put("id", store.newId());
                for (String key : new String[]{"receiver", "address", "phone1", "phone2"}) a.put(key, r.get(key));
                st.addresses.add(a);
                if (r.get("dft").equals("1") || st.defaultAddress.isEmpty()) st.defaultAddress = a.path("id").asText();
                return ok().put("id", a.path("id").asText()).put("added", 1);
            }
            case "delAddr":
                if (address == null) return error("noAddress", "地址不存在");
                st.addresses.remove(address);
                if (st.defaultAddress.equals(id)) st.defaultAddress = st.addresses.isEmpty() ? "" : st.addresses.get(0).path("id").asText();
                return ok();
            case "setDftAddr":
                if (address == null) return error("noAddress", "地址不存在");
                st.defaultAddress = id;
                return ok();
            case "checkOrder":
                return checkOrder(r);
            case "listOrders": {
                int size = toInt(r.get("size"), 5);
                int start = Math.max(0, toInt(r.get("page"), 0)) * size;
                List<ObjectNode> list = new ArrayList<>(st.orders);
                Collections.reverse(list);
                ObjectNode o = ok();
                ArrayNode i = o.putArray("i");
                for (int n = start; n < Math.min(list.size(), start + size); n++) i.add(list.get(n));
                o.put("size", size);
                return o;
            }
        }
        return error("unknownCmd", "unknown cmd: " + r.get("cmd"));
    }

    /** Creates the order: every item must be buyable with the pay type (1 COD, 2 Alipay, 3 WeChat). */
    private JsonNode checkOrder(Request r) {
        if (r.get("receiver").isEmpty() || r.get("address").isEmpty() || r.get("phone1").isEmpty()) return error("badAddress", "收货人、地址和电话不能为空");
        int payType = toInt(r.get("payType"), 0);
        if (payType < 1 || payType > 3) return error("badPayType", "不支持的支付方式");
        int payBit = payType == 3 ? 4 : payType;
        ObjectNode order = ok();
        ArrayNode p = Store.JSON.createArrayNode();
        BigDecimal total = BigDecimal.ZERO;
        boolean available = true;
        for (String id : r.get("ids").split(",")) {
            JsonNode item = store.item(id);
            if (item == null) return error("noItem", "商品不存在: " + id);
            available &= store.canBuy(item) == 1 && (item.path("payType").asInt() & payBit) != 0;
            total = total.add(new BigDecimal(item.path("price").asText()));
            p.add(store.itemJson(id, r.state));
        }
        order.put("is_success", available);
        order.set("p", p);
        if (!available) return order;
        for (JsonNode item : p) store.stock.merge(item.path("_id").asText(), -1, Integer::sum);
        BigDecimal price = store.discounted(total, r.get("coupons"));
        ObjectNode info = ok();
        info.put("oid", "T" + LocalDateTime.now(ZONE).format(DAY) + store.newId());
        info.put("time", now());
        info.set("p", p);
        info.put("price", Store.price(price));
        info.put("oPrice", price.compareTo(total) != 0 ? Store.price(total) : "");
        ArrayNode coupons = info.putArray("coupons");
        for (String cid : r.get("coupons").split(",")) if (!cid.isEmpty()) coupons.add(cid);
        order.put("oid", info.path("oid").asText());
        order.put("price", info.path("price").asText());
        order.put("oPrice", info.path("oPrice").asText());
        order.put("payType", payType);
        order.put("status", payType == 1 ? 3 : 6);
        for (String key : new String[]{"receiver", "address", "phone1", "phone2"}) order.put(key, r.get(key));
        for (ObjectNode a : r.state.addresses) {
            if (a.path("receiver").asText().equals(r.get("receiver")) && a.path("address").asText().equals(r.get("address"))) order.put("addr_id", a.path("id").asText());
        }
        order.set("coupons", coupons.deepCopy());
        order.set("info", info);
        r.state.orders.add(order);
        return order;
    }

    /** Pay parameters for an unpaid order of this user. They are not signed with real keys. */
    private JsonNode sign(Request r, boolean wechat) {
        ObjectNode order = null;
        for (ObjectNode o : r.state.orders) if (o.path("oid").asText().equals(r.get("orderId"))) order = o;
        if (order == null) return error("noOrder", "订单不存在");
        if (order.path("payType").asInt() != (wechat ? 3 : 2)) return error("badPayType", "订单的支付方式不符");
        if (order.path("status").asInt() != 6) return error("notUnpaid", "订单不是未支付状态");
        String oid = order.path("oid").asText();
        if (wechat) {
            ObjectNode params = ok();
            params.put("appid", "wxstub000000000000");
            params.put("partnerid", "1900000000");
            params.put("prepayid", "wx" + oid);
            params.put("package", "Sign=WXPay");
            params.put("noncestr", store.randomHex(16));
            params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            params.put("sign", Store.md5(oid + params.path("noncestr").asText()).toUpperCase());
            params.put("app_signature", Store.md5(params.path("sign").asText()));
            ObjectNode o = ok();
            o.set("params", params);
            return o;
        }
        String notify = Pages.enc("http://" + r.host + "/api/appTaurusAlipay?cmd=notify");
        String request = "partner=\"2088000000000000\"&seller_id=\"stub@example.com\"&out_trade_no=\"" + oid
                + "\"&subject=\"" + order.path("p").path(0).path("title").asText() + "\"&body=\"" + order.path("p").size()
                + "\"&total_fee=\"" + order.path("price").asText() + "\"&notify_url=\"" + notify
                + "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"UTF-8\"&return_url=\"" + notify
                + "\"&payment_type=\"1\"&it_b_pay=\"1d\"";
        return ok().put("requestParam", request + "&sign=\"" + Store.md5(request) + "\"&sign_type=\"RSA\"");
    }

    // ---- /api/register, /api/login, /api/profile

    private JsonNode login(Request r) {
        if (!r.get("cmd").equals("tplogin")) return error("unknownCmd", "unknown cmd: " + r.get("cmd"));
        if (r.get("type").isEmpty() || r.get("id").isEmpty()) return error("badLogin", "缺少登录平台或用户");
        String key = r.get("type") + ":" + r.get("id");
        Store.Account account = store.accounts.get(key);
        if (account == null) {
            account = new Store.Account();
            account.uid = store.newId();
            account.type = r.get("type");
            account.platformId = r.get("id");
            store.accounts.put(key, account);
            store.accountsByUid.put(account.uid, account);
        }
        if (account.secret == null) account.secret = store.randomHex(12);
        account.nick = r.get("nick");
        account.signedIn = true;
        Store.State st = store.state("u:" + account.uid);
        if (st.profile == null) {
            JsonNode data = Store.JSON.createObjectNode();
            try {
                data = Store.JSON.readTree(r.get("data").isEmpty() ? "{}" : r.get("data"));
            } catch (IOException ignore) {
            }
            String image = data.path("profileImage").asText();
            // tplogin sends 0 male, 1 female, 2 secret; the profile uses 1 male, 2 female.
            int gender = data.path("gender").asText().equals("0") ? 1 : data.path("gender").asText().equals("1") ? 2 : 0;
            st.profile = ok().put("gender", gender).put("email", "").put("disp_name", account.nick).put("phone", "")
                    .put("age", 0).put("constellation", "").put("city", r.device.city == null ? "" : r.device.city)
                    .put("aurl", image.startsWith("http") ? image : store.site.path("avatar").asText());
            st.profile.putArray("birthday");
        }
        return ok().put("u", account.uid).put("s", account.secret);
    }

    private JsonNode logout(Request r) {
        if (!r.get("cmd").equals("exit")) return error("unknownCmd", "unknown cmd: " + r.get("cmd"));
        if (r.account != null) r.account.signedIn = false;
        return ok();
    }

    private JsonNode profile(Request r) {
        ObjectNode profile = store.state("u:" + r.account.uid).profile;
        switch (r.get("cmd")) {
            case "getBasic": {
                ObjectNode o = ok();
                o.put("nick", r.account.nick);
                o.put("aid", r.account.uid);
                o.put("email", profile.path("email").asText());
                o.set("profile", profile.deepCopy());
                return o;
            }
            case "upBasic":
                // A single backspace means "clear"; absent keys stay as they are.
                for (String key : new String[]{"aurl", "disp_name", "phone", "email"}) {
                    if (r.q.containsKey(key)) profile.put(key, r.get(key).equals("\b") ? "" : r.get(key));
                }
                for (String key : new String[]{"age", "gender"}) {
                    if (r.q.containsKey(key)) profile.put(key, toInt(r.get(key), 0));
                }
                return ok();
        }
        return error("unknownCmd", "unknown cmd: " + r.get("cmd"));
    }

    // ---- /th

    private JsonNode track(Request r) {
        ObjectNode batch = ok();
        batch.put("mid", r.get("mid").isEmpty() ? r.get("_mid") : r.get("mid"));
        batch.put("uid", r.account == null ? "" : r.account.uid);
        batch.put("v", r.get("v"));
        batch.put("ch", r.get("ch"));
        batch.put("time", now());
        try {
            batch.set("events", Store.JSON.readTree(r.get("data")));
        } catch (IOException e) {
            // Event texts are written unescaped by the client, so keep what does not parse as text.
            batch.put("raw", r.get("data"));
        }
        store.trackBatches.add(batch);
        return ok();
    }
}
