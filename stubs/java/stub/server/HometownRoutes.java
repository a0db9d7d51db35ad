/*
 * Keeps the hometown posts, comments, likes, follows, finished tasks and rewards in static
 * collections that reset rebuilds from data/hometown.json, with most access holding the class
 * lock. Requests pass through withUser, which maps _token to a user signed in through
 * DiscoveryRoutes. Post and body routes then go through withTweet or withBody, which run the
 * answer under the lock and turn a null answer into 4004 or 4003. Finishing a task for the first
 * time appends a reward, and assets sums these rewards.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The hometown backend: posts of the circles with their comments and likes, follows between
 * users, the task center with the rewards in each user's wallet, and the ad server's native ads.
 * It starts from data/hometown.json; reset() brings that state back.
 */
public class HometownRoutes {
    private static final int PAGE_SIZE = 10;
    /**
     * New posts and comments share this counter, so the first new ids are t101, then c102; reset
     * does not rewind it.
     */
    private static final AtomicInteger sIds = new AtomicInteger(100);
    private static StubServer sServer;
    private static JsonObject sData;
    private static final Map<String, JsonObject> sUsers = new HashMap<>();
    /**
     * Each follow is stored as "follower>followee", so a mutual follow takes two entries.
     */
    private static final Set<String> sFollows = new LinkedHashSet<>();
    private static final Map<String, Tweet> sTweets = new LinkedHashMap<>();
    private static final Map<String, Set<String>> sFinishedTasks = new HashMap<>();
    private static final Map<String, List<String[]>> sRewards = new HashMap<>();

    static class Tweet {
        String id, author, circle, content, picture, video;
        int type, width, height, duration, playCount;
        long createdAt;
        final Set<String> likes = new LinkedHashSet<>();
        /** Newest first. */
        final List<Comment> comments = new ArrayList<>();
        final Map<String, Integer> uploads = new HashMap<>();
    }

    static class Comment {
        String id, user, content, replyTo;
        long createdAt;
        boolean first;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static void register(StubServer s) throws IOException {
        sServer = s;
        sData = JsonParser.parseString(s.data("hometown.json")).getAsJsonObject();
        reset();
        s.route("/hometown/task/all", e -> withUser(e, HometownRoutes::tasks));
        s.route("/hometown/task/rule.html", e -> {
            e.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            StubServer.sendBytes(e, 200, "<html><body><h1>任务规则</h1><p>完成任务即得现金奖励，奖励存入钱包。</p></body></html>"
                    .getBytes(StandardCharsets.UTF_8));
        });
        s.route("/hometown/user/assets", e -> withUser(e, HometownRoutes::assets));
        s.route("/hometown/user/follow", e -> withUser(e, HometownRoutes::follow));
        s.route("/hometown/tweet/detail", e -> withTweet(e, StubServer.query(e).get("tweet_id"), (user, t) -> {
            JsonObject result = new JsonObject();
            result.add("tweetInfo", tweetJson(t, user));
            JsonArray liked = new JsonArray();
            List<String> likers = new ArrayList<>(t.likes);
            // Walking the insertion-ordered set backwards lists likers newest first, while /likes
            // gives them oldest first.
            for (int i = likers.size() - 1; i >= 0; i--) {
                liked.add(userJson(likers.get(i), user));
            }
            result.add("likedUserBeanList", liked);
            return result;
        }));
        s.route("/hometown/tweet/likes", e -> withTweet(e, StubServer.query(e).get("tweet_id"), (user, t) -> {
            JsonArray liked = new JsonArray();
            for (String liker : t.likes) {
                liked.add(userJson(liker, user));
            }
            return liked;
        }));
        s.route("/hometown/tweet/comments", e -> withTweet(e, StubServer.query(e).get("tweet_id"), (user, t) -> {
            int page = Integer.parseInt(StubServer.query(e).getOrDefault("page", "0"));
            JsonArray list = new JsonArray();
            // Each page holds PAGE_SIZE comments, so page 1 covers indexes 10 to 19. withoutData
            // becomes 1 once no comment lies past the page: with 15 comments, page 0 gives 0 and
            // page 1 gives 1.
            for (int i = page * PAGE_SIZE; i < Math.min(t.comments.size(), (page + 1) * PAGE_SIZE); i++) {
                list.add(commentJson(t.comments.get(i), user));
            }
            JsonObject result = new JsonObject();
            result.addProperty("withoutData", (page + 1) * PAGE_SIZE < t.comments.size() ? 0 : 1);
            result.add("tweetCommentBeanList", list);
            return result;
        }));
        s.route("/hometown/tweet/list", e -> withUser(e, (ex, user) -> {
            String of = StubServer.query(ex).get("user_id");
            JsonArray list = new JsonArray();
            synchronized (HometownRoutes.class) {
                List<Tweet> tweets = new ArrayList<>(sTweets.values());
                for (int i = tweets.size() - 1; i >= 0; i--) {
                    if (of == null || of.isEmpty() || of.equals(tweets.get(i).author)) {
                        list.add(tweetJson(tweets.get(i), user));
                    }
                }
            }
            ok(ex, list);
        }));
        s.route("/hometown/tweet/publish", e -> withUser(e, HometownRoutes::publish));
        s.route("/hometown/tweet/delete", e -> withBody(e, (user, body) -> {
            Tweet t = sTweets.get(str(body, "tweet_id"));
            if (t == null || !t.author.equals(user)) {
                return null;
            }
            sTweets.remove(t.id);
            return new JsonObject();
        }));
        s.route("/hometown/tweet/read", e -> withBody(e, (user, body) -> {
            Tweet t = sTweets.get(str(body, "tweet_id"));
            if (t == null) {
                return null;
            }
            t.playCount++;
            JsonObject result = new JsonObject();
            result.addProperty("playCount", t.playCount);
            return result;
        }));
        s.route("/hometown/tweet/like", e -> withBody(e, (user, body) -> {
            Tweet t = sTweets.get(str(body, "tweet_id"));
            if (t == null) {
                return null;
            }
            if (body.get("like").getAsInt() == 1) {
                t.likes.add(user);
                finishTask(user, "like");
            } else {
                t.likes.remove(user);
            }
            return likeJson(t.likes, user);
        }));
        s.route("/hometown/comment/add", e -> withBody(e, HometownRoutes::addComment));
        s.route("/hometown/comment/like", e -> withBody(e, (user, body) -> {
            Comment c = findComment(str(body, "comment_id"));
            if (c == null) {
                return null;
            }
            if (body.get("like").getAsInt() == 1) {
                c.likes.add(user);
            } else {
                c.likes.remove(user);
            }
            return likeJson(c.likes, user);
        }));
        s.route("/hometown/comment/delete", e -> withBody(e, (user, body) -> {
            String id = str(body, "commentId");
            for (Tweet t : sTweets.values()) {
                for (Comment c : t.comments) {
                    if (c.id.equals(id) && (c.user.equals(user) || t.author.equals(user))) {
                        t.comments.remove(c);
                        JsonObject result = new JsonObject();
                        result.addProperty("commentCount", t.comments.size());
                        return result;
                    }
                }
            }
            return null;
        }));
        s.route("/ad/native", e -> {
            int count = Integer.parseInt(StubServer.query(e).getOrDefault("count", "1"));
            JsonArray ads = new JsonArray();
            for (int i = 0; i < Math.min(count, sData.getAsJsonArray("ads").size()); i++) {
                ads.add(sData.getAsJsonArray("ads").get(i));
            }
            JsonObject answer = new JsonObject();
            answer.add("ads", ads);
            StubServer.sendJson(e, 200, answer.toString());
        });
    }

    /** Back to the posts, comments, likes, follows and tasks of data/hometown.json. */
    public static synchronized void reset() {
        sUsers.clear();
        sFollows.clear();
        sTweets.clear();
        sFinishedTasks.clear();
        sRewards.clear();
        for (JsonElement u : sData.getAsJsonArray("users")) {
            sUsers.put(str(u.getAsJsonObject(), "userId"), u.getAsJsonObject());
        }
        for (JsonElement f : sData.getAsJsonArray("follows")) {
            sFollows.add(f.getAsJsonArray().get(0).getAsString() + ">" + f.getAsJsonArray().get(1).getAsString());
        }
        JsonArray texts = sData.getAsJsonArray("comment_texts");
        String[] users = sUsers.keySet().toArray(new String[0]);
        long now = System.currentTimeMillis();
        for (JsonElement element : sData.getAsJsonArray("tweets")) {
            JsonObject json = element.getAsJsonObject();
            Tweet t = new Tweet();
            t.id = str(json, "id");
            t.author = str(json, "author");
            t.circle = str(json, "circle");
            t.type = json.get("type").getAsInt();
            t.content = str(json, "content");
            t.picture = str(json, "picture");
            t.width = json.get("width").getAsInt();
            t.height = json.get("height").getAsInt();
            t.video = str(json, "video");
            t.duration = json.has("duration") ? json.get("duration").getAsInt() : 0;
            t.playCount = json.has("playCount") ? json.get("playCount").getAsInt() : 0;
            t.createdAt = now - 86400000L;
            for (JsonElement liker : json.getAsJsonArray("likes")) {
                t.likes.add(liker.getAsString());
            }
            int comments = json.get("comments").getAsInt();
            // Seeded comments are built from the highest number down so the list stays newest
            // first. With 3 comments, c3 is dated one minute ago and c1, marked first, three
            // minutes ago.
            for (int i = comments - 1; i >= 0; i--) {
                Comment c = new Comment();
                c.id = t.id + "c" + (i + 1);
                c.user = users[i % users.length];
                c.content = texts.get(i % texts.size()).getAsString() + " #" + (i + 1);
                c.createdAt = now - (comments - i) * 60000L;
                c.first = i == 0;
                t.comments.add(c);
            }
            sTweets.put(t.id, t);
        }
    }

    /** The ids of a user's posts, newest last. */
    public static synchronized List<String> tweetsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (Tweet t : sTweets.values()) {
            if (t.author.equals(userId)) {
                ids.add(t.id);
            }
        }
        return ids;
    }

    /** content, type, counts and the uploaded files' sizes of a post, or null. */
    public static synchronized Map<String, Object> tweet(String id) {
        Tweet t = sTweets.get(id);
        if (t == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<>(t.uploads);
        info.put("content", t.content);
        info.put("type", t.type);
        info.put("circle", t.circle);
        info.put("likes", t.likes.size());
        info.put("comments", t.comments.size());
        info.put("plays", t.playCount);
        return info;
    }

    public static synchronized boolean follows(String follower, String followee) {
        return sFollows.contains(follower + ">" + followee);
    }

    interface UserHandler {
        void handle(HttpExchange exchange, String user) throws IOException;
    }

    interface TweetAnswer {
        JsonElement answer(String user, Tweet tweet);
    }

    interface BodyAnswer {
        /** Null: not allowed or not found. */
        JsonElement answer(String user, JsonObject body);
    }

    private static void withUser(HttpExchange exchange, UserHandler handler) throws IOException {
        String user = DiscoveryRoutes.userOf(StubServer.query(exchange).get("_token"));
        if (user == null) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4001}");
        } else {
            handler.handle(exchange, user);
        }
    }

    private static void withTweet(HttpExchange exchange, String tweetId, TweetAnswer answer) throws IOException {
        String user = DiscoveryRoutes.userOf(StubServer.query(exchange).get("_token"));
        JsonElement result;
        synchronized (HometownRoutes.class) {
            Tweet t = sTweets.get(tweetId);
            result = t == null ? null : answer.answer(user, t);
        }
        if (result == null) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4004}");
        } else {
            ok(exchange, result);
        }
    }

    private static void withBody(HttpExchange exchange, BodyAnswer answer) throws IOException {
        withUser(exchange, (e, user) -> {
            JsonObject body = JsonParser.parseString(StubServer.body(e)).getAsJsonObject();
            JsonElement result;
            synchronized (HometownRoutes.class) {
                result = "POST".equals(e.getRequestMethod()) ? answer.answer(user, body) : null;
            }
            if (result == null) {
                StubServer.sendJson(e, 200, "{\"result_code\":4003}");
            } else {
                ok(e, result);
            }
        });
    }

    private static synchronized void tasks(HttpExchange exchange, String user) throws IOException {
        Set<String> finished = sFinishedTasks.getOrDefault(user, new LinkedHashSet<>());
        JsonArray all = new JsonArray();
        for (JsonElement element : sData.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            JsonObject bean = new JsonObject();
            bean.addProperty("title", str(task, "title"));
            bean.addProperty("desc", str(task, "desc"));
            bean.addProperty("reward", "+" + str(task, "reward") + "元");
            bean.addProperty("finished", finished.contains(str(task, "id")));
            all.add(bean);
        }
        JsonObject result = new JsonObject();
        result.add("allTasks", all);
        result.addProperty("firstComment", finished.contains("first_comment"));
        ok(exchange, result);
    }

    private static synchronized void assets(HttpExchange exchange, String user) throws IOException {
        long cents = 0;
        JsonArray records = new JsonArray();
        for (String[] reward : sRewards.getOrDefault(user, new ArrayList<>())) {
            // Amounts are summed in whole cents so that double error does not build up: rewards
            // "0.5" and "1.25" give 175 cents, shown as "1.75".
            cents += Math.round(Double.parseDouble(reward[1]) * 100);
            JsonObject record = new JsonObject();
            record.addProperty("title", reward[0]);
            record.addProperty("reward", reward[1]);
            records.add(record);
        }
        JsonObject result = new JsonObject();
        result.addProperty("cash", String.format("%d.%02d", cents / 100, cents % 100));
        result.add("records", records);
        ok(exchange, result);
    }

    /** The reward when this finishes the task for the first time, else null. */
    private static JsonObject finishTask(String user, String taskId) {
        // The set's add returns false for a task that is already finished, so a second like or
        // publish earns no second reward.
        if (!sFinishedTasks.computeIfAbsent(user, u -> new LinkedHashSet<>()).add(taskId)) {
            return null;
        }
        for (JsonElement element : sData.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (str(task, "id").equals(taskId)) {
                sRewards.computeIfAbsent(user, u -> new ArrayList<>()).add(new String[]{str(task, "title"), str(task, "reward")});
                JsonObject reward = new JsonObject();
                reward.addProperty("taskTitle", str(task, "title"));
                reward.addProperty("reward", str(task, "reward"));
                return reward;
            }
        }
        return null;
    }

    private static void follow(HttpExchange exchange, String user) throws IOException {
        JsonObject body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        String other = str(body, "user_id");
        JsonObject result = new JsonObject();
        synchronized (HometownRoutes.class) {
            if (body.get("follow").getAsInt() == 1 && !other.equals(user)) {
                sFollows.add(user + ">" + other);
            } else {
                sFollows.remove(user + ">" + other);
            }
            result.addProperty("followed", followState(user, other));
        }
        ok(exchange, result);
    }

    private static JsonElement addComment(String user, JsonObject body) {
        Tweet t = sTweets.get(str(body, "tweet_id"));
        String content = str(body, "content");
        if (t == null || content == null || content.trim().isEmpty()) {
            return null;
        }
        Comment c = new Comment();
        c.id = "c" + sIds.incrementAndGet();
        c.user = user;
        c.content = content.trim();
        c.replyTo = str(body, "reply_comment_id");
        c.createdAt = System.currentTimeMillis();
        c.first = t.comments.isEmpty();
        // New comments go to the front, which keeps the list newest first; first is true only when
        // the post had no comments.
        t.comments.add(0, c);
        JsonObject result = new JsonObject();
        result.addProperty("commentId", c.id);
        result.addProperty("commentCount", t.comments.size());
        JsonObject reward = finishTask(user, "first_comment");
        if (reward != null) {
            result.add("reward", reward);
        }
        return result;
    }

    private static synchronized void publish(HttpExchange exchange, String user) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(exchange.getRequestMethod()) || type == null || !type.contains("boundary=")) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4000}");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, Integer> files = new HashMap<>();
        // The boundary is taken from the Content-Type after "boundary=", with quotes stripped, and
        // is prefixed with "--" as it appears between parts.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] raw = exchange.getRequestBody().readAllBytes();
        // Decoding the body as ISO-8859-1 maps each byte to one char. File sizes are therefore
        // byte counts, and text fields are re-decoded as UTF-8 below.
        for (String part : new String(raw, StandardCharsets.ISO_8859_1).split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (split < 0 || nameAt < 0 || nameAt > split) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (part.substring(0, split).contains("filename=")) {
                files.put(name, value.length());
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        boolean video = "2".equals(fields.get("type"));
        String content = fields.getOrDefault("content", "").trim();
        // Type 2 needs a non-empty video part, any other type needs a picture part, and the
        // content must be non-blank; otherwise the answer is 4000.
        if (content.isEmpty() || files.getOrDefault(video ? "video" : "picture", 0) == 0) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4000}");
            return;
        }
        Tweet t = new Tweet();
        t.id = "t" + sIds.incrementAndGet();
        t.author = user;
        t.circle = fields.get("circle_id");
        t.type = video ? 2 : 1;
        t.content = content;
        t.picture = sServer.url() + "/media/tweet_" + t.id + ".png";
        t.width = 720;
        t.height = video ? 1280 : 720;
        t.video = video ? sServer.url() + "/media/tweet_" + t.id + ".mp4" : null;
        t.createdAt = System.currentTimeMillis();
        t.uploads.putAll(files);
        sTweets.put(t.id, t);
        finishTask(user, "publish");
        JsonObject result = new JsonObject();
        result.addProperty("tweetId", t.id);
        ok(exchange, result);
    }

    private static int followState(String follower, String followee) {
        if (!sFollows.contains(follower + ">" + followee)) {
            return 0;
        }
        // The result is 0 when not following, 1 for a one-way follow and 2 for a mutual follow.
        return sFollows.contains(followee + ">" + follower) ? 2 : 1;
    }

    private static JsonObject userJson(String userId, String viewer) {
        JsonObject user = sUsers.get(userId);
        // Known users are deep-copied so that the added followed field never reaches sUsers.
        // Unknown ids get a nickname and avatar built from the id.
        JsonObject json = user == null ? new JsonObject() : user.deepCopy();
        if (user == null) {
            json.addProperty("userId", userId);
            json.addProperty("nickName", "睡眠达人" + userId.substring(1));
            json.addProperty("hometowns", "");
            json.addProperty("avatar", sServer.url() + "/media/avatar_" + userId + ".png");
        }
        json.addProperty("followed", viewer == null ? 0 : followState(viewer, userId));
        return json;
    }

    private static JsonObject tweetJson(Tweet t, String viewer) {
        JsonObject tweet = new JsonObject();
        tweet.addProperty("id", t.id);
        tweet.addProperty("content", t.content);
        tweet.addProperty("type", t.type);
        for (String key : new String[]{"pictures", "blurPictures", "originPictures"}) {
            JsonArray list = new JsonArray();
            list.add(t.picture);
            tweet.add(key, list);
        }
        JsonArray widths = new JsonArray();
        widths.add(t.width);
        tweet.add("picturesWidth", widths);
        JsonArray heights = new JsonArray();
        heights.add(t.height);
        tweet.add("picturesHeight", heights);
        tweet.addProperty("commentCount", t.comments.size());
        tweet.addProperty("likesCount", t.likes.size());
        tweet.addProperty("liked", t.likes.contains(viewer) ? 1 : 0);
        JsonObject video = new JsonObject();
        video.addProperty("duration", t.duration);
        video.addProperty("playCount", t.playCount);
        if (t.video != null) {
            video.addProperty("url", t.video);
        }
        tweet.add("video", video);
        JsonObject model = new JsonObject();
        model.add("user", userJson(t.author, viewer));
        model.add("tweet", tweet);
        return model;
    }

    private static JsonObject commentJson(Comment c, String viewer) {
        JsonObject user = userJson(c.user, viewer);
        JsonObject commentUser = new JsonObject();
        for (String key : new String[]{"userId", "nickName", "avatar", "userLevelPic"}) {
            if (user.has(key)) {
                commentUser.add(key, user.get(key));
            }
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("commentId", c.id);
        bean.addProperty("content", c.content);
        bean.addProperty("createAtTimestamp", c.createdAt);
        bean.addProperty("isFirst", c.first);
        bean.addProperty("likesCount", c.likes.size());
        bean.addProperty("liked", c.likes.contains(viewer) ? 1 : 0);
        JsonObject json = new JsonObject();
        json.add("commentUser", commentUser);
        json.add("commentBean", bean);
        return json;
    }

    private static JsonObject likeJson(Set<String> likes, String user) {
        JsonObject result = new JsonObject();
        result.addProperty("liked", likes.contains(user) ? 1 : 0);
        result.addProperty("likesCount", likes.size());
        return result;
    }

    private static Comment findComment(String id) {
        for (Tweet t : sTweets.values()) {
            for (Comment c : t.comments) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static String str(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    private static void ok(HttpExchange exchange, JsonElement result) throws IOException {
        StubServer.sendJson(exchange, 200, "{\"result_code\":2000,\"result\":" + result + "}");
    }
}
