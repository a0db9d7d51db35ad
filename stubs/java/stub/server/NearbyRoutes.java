package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Nearby people and the profile: the users of data/nearby.json with their places, my modules
 * around my location (none when nobody is within 50 km), praises (the data's "greeters" have praised every account), greetings,
 * reports, visibility, bans, the sincere match queue and each account's profile with its
 * uploaded avatars. The caller is the account of its auth token.
 */
public class NearbyRoutes {
    private static final int LIKES_PAGE = 10;
    private static final long QUEUE_TIMEOUT_MS = 10000;
    private static final double RANGE_METERS = 50000;
    private static JsonObject sData;
    private static StubServer sServer;
    private static final Map<String, JsonObject> sUsers = new ConcurrentHashMap<>();
    /** Praise records: {recordId, from, to, time}. */
    private static final List<JsonObject> sPraises = new CopyOnWriteArrayList<>();
    private static final AtomicInteger sRecordIds = new AtomicInteger();
    private static final Set<String> sHidden = ConcurrentHashMap.newKeySet();
    private static final Set<String> sSeeded = ConcurrentHashMap.newKeySet();
    private static final Map<String, JsonObject> sForbidden = new ConcurrentHashMap<>();
    private static final Map<String, Set<String>> sReports = new ConcurrentHashMap<>();
    private static final List<String> sGreetings = new CopyOnWriteArrayList<>();
    private static final Map<String, Long> sQueue = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> sMatches = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sRefreshes = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> sProfiles = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> sMedia = new ConcurrentHashMap<>();

    static void register(StubServer s) throws IOException {
        sServer = s;
        sData = JsonParser.parseString(s.data("nearby.json")).getAsJsonObject();
        reset();
        s.route("/nearby/persons", exchange -> withUser(exchange, user -> persons(exchange, user)));
        s.route("/nearby/module/refresh", exchange -> withUser(exchange, user -> refresh(exchange, user)));
        s.route("/nearby/likes", exchange -> withUser(exchange, user -> likes(exchange, user)));
        s.route("/nearby/praise", exchange -> withUser(exchange, user -> {
            String to = StubServer.query(exchange).get("user_id");
            if (!praise(user, to)) {
                StubServer.sendJson(exchange, 200, "{\"result_code\":4003}");
                return;
            }
            ok(exchange, String.valueOf(praiseCount(to)));
        }));
        s.route("/nearby/visible", exchange -> withUser(exchange, user -> {
            if ("0".equals(StubServer.query(exchange).get("visible"))) {
                sHidden.add(user);
            } else {
                sHidden.remove(user);
            }
            ok(exchange, "null");
        }));
        s.route("/nearby/greeting", exchange -> withUser(exchange, user -> {
            Map<String, String> q = StubServer.query(exchange);
            sGreetings.add(user + ">" + q.get("user_id") + ":" + q.get("kind"));
            ok(exchange, "null");
        }));
        s.route("/nearby/report", exchange -> withUser(exchange, user -> {
            sReports.computeIfAbsent(user, k -> ConcurrentHashMap.newKeySet()).add(StubServer.query(exchange).get("user_id"));
            ok(exchange, "null");
        }));
        s.route("/nearby/sincere/match", exchange -> withUser(exchange, user -> ok(exchange, match(user).toString())));
        s.route("/nearby/media/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] data = sMedia.get(path.substring(path.lastIndexOf('/') + 1));
            StubServer.sendBytes(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data);
        });
        s.route("/andes/profile/update", exchange -> withUser(exchange, user -> {
            JsonObject profile = profile(user);
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull() && !"user_id".equals(e.getKey())) {
                    profile.add(e.getKey(), e.getValue());
                }
            }
            ok(exchange, profile.toString());
        }));
        s.route("/andes/profile/avatar", exchange -> withUser(exchange, user -> {
            JsonElement avatar = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject().get("avatar");
            if (avatar == null || avatar.isJsonNull()) {
                StubServer.sendJson(exchange, 200, "{\"result_code\":4000}");
                return;
            }
            String name = "avatar_" + user + "_" + System.nanoTime() + ".jpg";
            sMedia.put(name, Base64.getDecoder().decode(avatar.getAsString()));
            profile(user).addProperty("avatar", s.url() + "/nearby/media/" + name);
            ok(exchange, profile(user).toString());
        }));
    }

    /** Back to the data's state. */
    public static void reset() {
        sUsers.clear();
        for (JsonElement user : sData.getAsJsonArray("users")) {
            sUsers.put(user.getAsJsonObject().get("userId").getAsString(), user.getAsJsonObject());
        }
        sPraises.clear();
        sHidden.clear();
        sSeeded.clear();
        sForbidden.clear();
        sReports.clear();
        sGreetings.clear();
        sQueue.clear();
        sMatches.clear();
        sRefreshes.clear();
        sProfiles.clear();
    }

    /** Bans the account from the nearby page. */
    public static void forbid(String userId, String reason, String endTime) {
        JsonObject info = new JsonObject();
        info.addProperty("reason", reason);
        info.addProperty("endTime", endTime);
        sForbidden.put(userId, info);
    }

    /** Puts a user in the sincere match queue, as if that user were looking for a match now. */
    public static void joinSincereQueue(String userId) {
        sQueue.put(userId, System.currentTimeMillis());
    }

    public static boolean isHidden(String userId) {
        return sHidden.contains(userId);
    }

    public static int praiseCount(String userId) {
        return (int) sPraises.stream().filter(p -> p.get("to").getAsString().equals(userId)).count();
    }

    /** "from>to:kind" of each greeting. */
    public static List<String> greetings() {
        return sGreetings;
    }

    public static Set<String> reported(String userId) {
        return sReports.getOrDefault(userId, Set.of());
    }

    public static JsonObject profile(String userId) {
        return sProfiles.computeIfAbsent(userId, k -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("user_id", k);
            return profile;
        });
    }

    public static boolean praise(String from, String to) {
        if (to == null || hasPraised(from, to)) {
            return false;
        }
        JsonObject record = new JsonObject();
        record.addProperty("recordId", sRecordIds.incrementAndGet());
        record.addProperty("from", from);
        record.addProperty("to", to);
        record.addProperty("time", System.currentTimeMillis());
        sPraises.add(record);
        return true;
    }

    private interface UserHandler {
        void handle(String userId) throws IOException;
    }

    private static void withUser(HttpExchange exchange, UserHandler handler) throws IOException {
        String user = DiscoveryRoutes.userOf(StubServer.query(exchange).get("_token"));
        if (user == null) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4001}");
            return;
        }
        if (sSeeded.add(user)) {
            for (JsonElement greeter : sData.getAsJsonArray("greeters")) {
                praise(greeter.getAsString(), user);
            }
        }
        handler.handle(user);
    }

    private static void persons(HttpExchange exchange, String user) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("whetherHidden", sHidden.contains(user) ? 1 : 0);
        JsonArray modules = new JsonArray();
        if (sForbidden.containsKey(user)) {
            result.addProperty("forbiddenEnable", 1);
            result.add("forbidden", sForbidden.get(user));
        } else if (!candidates(exchange, user).isEmpty()) {
            for (JsonElement module : sData.getAsJsonArray("modules")) {
                modules.add(module(exchange, user, module.getAsJsonObject()));
            }
        }
        result.add("moduleList", modules);
        ok(exchange, result.toString());
    }

    private static void refresh(HttpExchange exchange, String user) throws IOException {
        String name = StubServer.query(exchange).get("name");
        for (JsonElement module : sData.getAsJsonArray("modules")) {
            if (module.getAsJsonObject().get("name").getAsString().equals(name)) {
                sRefreshes.merge(user + ":" + name, 1, Integer::sum);
                ok(exchange, module(exchange, user, module.getAsJsonObject()).toString());
                return;
            }
        }
        StubServer.sendJson(exchange, 200, "{\"result_code\":4004}");
    }

    /** The module as the user sees it now: its users (sincere: 3 at a time) or banners (2 at a time). */
    private static JsonObject module(HttpExchange exchange, String user, JsonObject def) {
        JsonObject module = def.deepCopy();
        String name = def.get("name").getAsString();
        int turn = sRefreshes.getOrDefault(user + ":" + name, 0);
        List<JsonObject> candidates = candidates(exchange, user);
        JsonArray users = new JsonArray();
        if ("praise".equals(name)) {
            List<JsonObject> praises = praisesTo(user);
            module.addProperty("praiseCount", praises.size());
            for (int i = 0; i < Math.min(3, praises.size()); i++) {
                users.add(person(exchange, user, user(praises.get(i).get("from").getAsString())));
            }
        } else if ("sincere".equals(name)) {
            candidates.removeIf(c -> !c.get("sincere").getAsBoolean());
            for (int i = 0; i < Math.min(3, candidates.size()); i++) {
                users.add(candidates.get((turn * 3 + i) % candidates.size()));
            }
        } else if ("banner_diversion".equals(name)) {
            JsonArray all = sData.getAsJsonArray("banners");
            JsonArray banners = new JsonArray();
            for (int i = 0; i < 2; i++) {
                banners.add(all.get((turn * 2 + i) % all.size()));
            }
            module.add("banners", banners);
            return module;
        } else {
            candidates.forEach(users::add);
        }
        module.add("userList", users);
        return module;
    }

    /** The users I may see, nearest first: within range, not me, not hidden, not reported by me, of the asked sex. */
    private static List<JsonObject> candidates(HttpExchange exchange, String user) {
        String lookSex = StubServer.query(exchange).getOrDefault("look_sex", "");
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject u : sUsers.values()) {
            String id = u.get("userId").getAsString();
            if (!id.equals(user) && !sHidden.contains(id) && !reported(user).contains(id)
                    && (lookSex.isEmpty() || lookSex.equals(u.get("gender").getAsString()))) {
                JsonObject person = person(exchange, user, u);
                if (person.get("meters").getAsDouble() <= RANGE_METERS) {
                    result.add(person);
                }
            }
        }
        result.sort(Comparator.comparingDouble(p -> p.get("meters").getAsDouble()));
        return result;
    }

    private static JsonObject person(HttpExchange exchange, String viewer, JsonObject user) {
        JsonObject person = user.deepCopy();
        String id = user.get("userId").getAsString();
        Map<String, String> q = StubServer.query(exchange);
        double meters = !user.has("latitude") ? 0 : meters(Double.parseDouble(q.getOrDefault("latitude", "0")),
                Double.parseDouble(q.getOrDefault("longitude", "0")), user.get("latitude").getAsDouble(), user.get("longitude").getAsDouble());
        person.addProperty("meters", user.has("latitude") ? meters : 0);
        person.addProperty("distance", meters < 1000 ? Math.round(meters / 10) * 10 + "m" : String.format("%.1fkm", meters / 1000));
        person.addProperty("avatar", avatar(id));
        person.addProperty("praiseCount", praiseCount(id));
        person.addProperty("canBePraise", hasPraised(viewer, id) ? 0 : 1);
        return person;
    }

    private static void likes(HttpExchange exchange, String user) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        String target = q.get("user_id") == null ? user : q.get("user_id");
        int before = Integer.parseInt(q.getOrDefault("record_id", "0"));
        List<JsonObject> praises = praisesTo(target);
        JsonArray page = new JsonArray();
        int left = 0;
        for (JsonObject praise : praises) {
            int recordId = praise.get("recordId").getAsInt();
            if (before > 0 && recordId >= before) {
                continue;
            }
            if (page.size() == LIKES_PAGE) {
                left++;
                continue;
            }
            String from = praise.get("from").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("recordId", recordId);
            row.addProperty("userId", from);
            row.add("nickName", user(from).get("nickName"));
            row.addProperty("avatar", avatar(from));
            row.addProperty("praiseTime", ago(praise.get("time").getAsLong()));
            row.addProperty("canBePraise", hasPraised(user, from) ? 0 : 1);
            page.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("userList", page);
        result.addProperty("withoutData", left > 0 ? 0 : 1);
        result.addProperty("praiseCount", praises.size());
        ok(exchange, result.toString());
    }

    /** Matched: the one who waited longer asks first. Otherwise I wait in the queue. */
    private static JsonObject match(String user) {
        JsonObject result = new JsonObject();
        JsonObject mine = sMatches.remove(user);
        if (mine == null) {
            long now = System.currentTimeMillis();
            sQueue.entrySet().removeIf(e -> now - e.getValue() > QUEUE_TIMEOUT_MS);
            String other = sQueue.keySet().stream().filter(id -> !id.equals(user)).findFirst().orElse(null);
            if (other == null) {
                sQueue.put(user, now);
                result.addProperty("success", 0);
                return result;
            }
            sQueue.remove(other);
            sQueue.remove(user);
            sMatches.put(other, matchOf(user, 1));
            mine = matchOf(other, 0);
        }
        return mine;
    }

    /** A match; without other info when the server holds nothing of the other user (neither in the data nor a profile). */
    private static JsonObject matchOf(String other, int isAsked) {
        JsonObject result = new JsonObject();
        result.addProperty("success", 1);
        result.addProperty("isAsked", isAsked);
        if (!sUsers.containsKey(other) && !sProfiles.containsKey(other)) {
            return result;
        }
        JsonObject info = new JsonObject();
        info.addProperty("userId", other);
        info.add("nickName", user(other).get("nickName"));
        info.addProperty("avatar", avatar(other));
        result.add("otherInfo", info);
        return result;
    }

    /** A data user, or an account known only by its id and profile. */
    private static JsonObject user(String userId) {
        JsonObject user = sUsers.get(userId);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", userId);
            JsonElement nickname = profile(userId).get("nickname");
            user.addProperty("nickName", nickname == null ? userId : nickname.getAsString());
            user.addProperty("gender", "");
        }
        return user;
    }

    private static String avatar(String userId) {
        JsonElement uploaded = sProfiles.containsKey(userId) ? sProfiles.get(userId).get("avatar") : null;
        return uploaded != null ? uploaded.getAsString() : sServer.url() + "/media/avatar_" + userId + ".png";
    }

    private static List<JsonObject> praisesTo(String userId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject p : sPraises) {
            if (p.get("to").getAsString().equals(userId)) {
                result.add(0, p);
            }
        }
        return result;
    }

    private static boolean hasPraised(String from, String to) {
        return sPraises.stream().anyMatch(p -> p.get("from").getAsString().equals(from) && p.get("to").getAsString().equals(to));
    }

    private static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static String ago(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60000;
        return minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes / 60 + "小时前";
    }

    private static void ok(HttpExchange exchange, String result) throws IOException {
        StubServer.sendJson(exchange, 200, "{\"result_code\":2000,\"result\":" + result + "}");
    }
}
