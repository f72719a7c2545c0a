/* Stand-in for the app's backend (stubs/server, see its README): Store. */
package stub.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Content read from the data directory, and what users do, kept in memory while the server runs.
 */
public class Store {
    static final ObjectMapper JSON = new ObjectMapper();

    public final File dataDir;
    public final JsonNode site, cities, items, attires, keywords, styles, pages;

    /** Per user ("u:" + uid) or per device ("m:" + _mid) state. */
    public final Map<String, State> states = new ConcurrentHashMap<>();
    /** Third-party logins by "type:platform id", and the same accounts by uid. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public final Map<String, Account> accountsByUid = new ConcurrentHashMap<>();
    /** Keyword votes: kid, city, voteTo, button (index or -1), voter, time. */
    public final List<ObjectNode> votes = Collections.synchronizedList(new ArrayList<ObjectNode>());
    /** Tracking uploads: mid, uid, v, ch, time, events (parsed array) or raw (text). */
    public final List<ObjectNode> trackBatches = Collections.synchronizedList(new ArrayList<ObjectNode>());
    /** Shared attires by share id. */
    public final Map<String, ObjectNode> shares = new ConcurrentHashMap<>();
    /** Current stock per item id, lowered by orders. */
    public final Map<String, Integer> stock = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextId = 100000;

    public static class Account {
        public String uid, secret, type, platformId, nick;
        /** False after /api/login?cmd=exit, until the user's uid and key come again (the app keeps them an hour). */
        public boolean signedIn;
    }

    public static class State {
        public final String key;
        public int style;
        /** Item id to 1 (like) or 2 (dislike), oldest first. */
        public final LinkedHashMap<String, Integer> itemFavs = new LinkedHashMap<>();
        /** Keyword id to favourite time "yyyy-MM-dd HH:mm", oldest first. */
        public final LinkedHashMap<String, String> keywordFavs = new LinkedHashMap<>();
        public final List<ObjectNode> addresses = new ArrayList<>();
        public String defaultAddress = "";
        /** Orders, oldest first. */
        public final List<ObjectNode> orders = new ArrayList<>();
        public ObjectNode profile;
        public String pushToken, pushLastSeen, city, pos, appVersion;

        State(String key) {
            this.key = key;
        }
    }

    public Store(File dataDir) throws IOException {
        this.dataDir = dataDir;
        site = read("site.json");
        cities = read("cities.json");
        items = read("items.json");
        attires = read("attires.json");
        keywords = read("keywords.json");
        styles = read("styles.json");
        pages = read("pages.json");
        for (JsonNode item : items) {
            stock.put(item.path("_id").asText(), item.path("stock").asInt());
        }
    }

    private JsonNode read(String name) throws IOException {
        return JSON.readTree(new File(dataDir, name));
    }

    public State state(String key) {
        return states.computeIfAbsent(key, State::new);
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The _uvk the client sends for this account: MD5(s + u + s.substring(13)). */
    static String uvk(Account account) {
        String s = account.secret;
        return md5(s + account.uid + (s.length() > 13 ? s.substring(13) : ""));
    }

    static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode n : array) {
            if (n.path(field).asText().equals(value)) return n;
        }
        return null;
    }

    JsonNode item(String id) {
        return find(items, "_id", id);
    }

    JsonNode city(String code) {
        return find(cities, "code", code);
    }

    /** The item as the app reads it, with current stock and this user's like state. */
    ObjectNode itemJson(String id, State state) {
        JsonNode item = item(id);
        if (item == null) return null;
        ObjectNode o = item.deepCopy();
        int stockLeft = stock.getOrDefault(id, 0);
        o.put("stock", stockLeft);
        o.put("canBuy", canBuy(item));
        o.put("fav", state == null ? 0 : state.itemFavs.getOrDefault(id, 0));
        o.remove("mPrice");
        return o;
    }

    int canBuy(JsonNode item) {
        return item.path("canBuy").asInt() == 1 && stock.getOrDefault(item.path("_id").asText(), 0) > 0 ? 1 : 0;
    }

    static String price(BigDecimal value) {
        return value.setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Price after the coupons given as comma-joined ids; coupons whose minimum is not met are skipped. */
    BigDecimal discounted(BigDecimal total, String cids) {
        BigDecimal result = total;
        if (cids != null) {
            for (String cid : cids.split(",")) {
                JsonNode coupon = find(site.path("coupons"), "cid", cid.trim());
                if (coupon != null && total.compareTo(coupon.path("min").decimalValue()) >= 0) {
                    result = result.subtract(coupon.path("minus").decimalValue());
                }
            }
        }
        return result.max(BigDecimal.ZERO);
    }

    /** The six vote counts, people and favourites of a keyword as seen by this user. */
    ObjectNode userKeywordInfo(String kid, State state) {
        int[] counts = new int[6];
        java.util.Set<String> voters = new java.util.HashSet<>();
        synchronized (votes) {
            for (ObjectNode v : votes) {
                if (!v.path("kid").asText().equals(kid)) continue;
                voters.add(v.path("voter").asText());
                int button = v.path("button").asInt();
                if (button >= 0) counts[button]++;
            }
        }
        int favNum = 0;
        for (State s : states.values()) {
            if (s.keywordFavs.containsKey(kid)) favNum++;
        }
        int people = voters.size();
        int type = people == 0 ? 0 : people < keywords.path("manyVoters").asInt() ? 1 : 2;
        ObjectNode o = JSON.createObjectNode();
        o.put("type", type);
        o.put("fav", state.keywordFavs.containsKey(kid) ? 1 : 0);
        o.put("favNum", favNum);
        o.put("peopleNumber", people);
        // The app draws each result as that button's share in percent.
        int votesCast = 0;
        for (int c : counts) votesCast += c;
        ArrayNode results = o.putArray("btnResults");
        for (int c : counts) results.add(votesCast == 0 ? 0 : Math.round(100f * c / votesCast));
        ArrayNode captions = o.putArray("captions");
        for (JsonNode c : keywords.path("captions").path(String.valueOf(type))) {
            captions.add(c.asText().replace("{n}", String.valueOf(people)));
        }
        return o;
    }

    /** Monday of the week containing the date, as the start of the welcome images. */
    static LocalDate weekStart(LocalDate date) {
        return date.minusDays(date.getDayOfWeek().getValue() - 1);
    }
}
