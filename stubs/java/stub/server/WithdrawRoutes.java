package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cash withdrawal of each signed-in user: the withdraw home (balance, amounts, the bound Alipay
 * account, whether real-name info is wanted), the consent and binding of the Alipay account, the
 * withdrawal requests and their history. Starting values from data/withdraw.json.
 */
public class WithdrawRoutes {
    private static final Map<String, Wallet> sWallets = new ConcurrentHashMap<>();
    private static JsonObject sData;

    private static class Wallet {
        int balance = sData.get("balance").getAsInt();
        boolean agreed;
        String targetId;
        String alipayUserId;
        String infoHash;
        final List<JsonObject> history = new ArrayList<>();
    }

    static void register(StubServer s) throws IOException {
        sData = JsonParser.parseString(s.data("withdraw.json")).getAsJsonObject();
        s.route("/withdraw/index", exchange -> withWallet(exchange, w -> index(exchange, w)));
        s.route("/withdraw/alipay/agree", exchange -> withWallet(exchange, w -> {
            w.agreed = true;
            return "null";
        }));
        s.route("/withdraw/alipay/auth_info", exchange -> withWallet(exchange, w -> {
            if (!w.agreed) {
                return null;
            }
            w.targetId = UUID.randomUUID().toString().replace("-", "");
            String info = "apiname=com.alipay.account.auth&app_id=2021000000000000&method=alipay.open.auth.sdk.code.get"
                    + "&pid=2088000000000000&scope=kuaijie&sign_type=RSA2&target_id=" + w.targetId;
            // The sign is the hex of Java's String.hashCode over the info string. It is not an
            // RSA2 signature, although sign_type says RSA2, and Alipay expects an RSA2 signature
            // made with the merchant's private key.
            return "\"" + info + "&sign=" + Integer.toHexString(info.hashCode()) + "\"";
        }));
        s.route("/withdraw/alipay/bind", exchange -> withWallet(exchange, w -> bind(StubServer.query(exchange), w)));
        s.route("/withdraw/request", exchange -> withWallet(exchange, w -> request(StubServer.body(exchange), w)));
        s.route("/withdraw/history", exchange -> withWallet(exchange, w -> {
            JsonArray list = new JsonArray();
            for (int i = w.history.size() - 1; i >= 0; i--) {
                list.add(w.history.get(i));
            }
            return list.toString();
        }));
        s.route("/web/internal/activities/earning_strategy/charge_detail_matrix.html", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            StubServer.sendBytes(exchange, 200, ("<html><body><h3>服务费说明</h3><p>每笔提现收取提现金额的"
                    + sData.get("service_charge_rate").getAsInt() + "%作为服务费。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Forgets every user's wallet. */
    public static void reset() {
        sWallets.clear();
    }

    public static int balance(String userId) {
        return wallet(userId).balance;
    }

    public static boolean isBound(String userId) {
        return wallet(userId).alipayUserId != null;
    }

    private static Wallet wallet(String userId) {
        return sWallets.computeIfAbsent(userId, id -> new Wallet());
    }

    private interface Answer {
        /** The result JSON, or null for a refused request (4003). */
        String of(Wallet wallet) throws IOException;
    }

    private static void withWallet(HttpExchange exchange, Answer answer) throws IOException {
        String userId = DiscoveryRoutes.userOf(StubServer.query(exchange).get("_token"));
        if (userId == null) {
            StubServer.sendJson(exchange, 200, "{\"result_code\":4001}");
            return;
        }
        String result;
        synchronized (WithdrawRoutes.class) {
            result = answer.of(wallet(userId));
        }
        StubServer.sendJson(exchange, 200, result == null ? "{\"result_code\":4003}" : "{\"result_code\":2000,\"result\":" + result + "}");
    }

    /** version 2 wants real-name info unless info_hash is that of the info already given. */
    private static String index(HttpExchange exchange, Wallet w) {
        Map<String, String> q = StubServer.query(exchange);
        boolean newWithdraw = "2".equals(q.get("version"));
        JsonObject result = new JsonObject();
        result.addProperty("phone", "");
        result.addProperty("confirm_note", sData.get("confirm_note").getAsString());
        result.addProperty("new_withdraw", newWithdraw);
        result.addProperty("need_user_info", newWithdraw && (w.infoHash == null || !w.infoHash.equals(q.get("info_hash"))));
        result.addProperty("balance", w.balance);
        result.add("amounts", sData.get("amounts"));
        result.addProperty("service_charge_rate", sData.get("service_charge_rate").getAsInt());
        result.add("account", account(w));
        return result.toString();
    }

    private static JsonObject account(Wallet w) {
        JsonObject account = new JsonObject();
        account.addProperty("bind_status", w.alipayUserId != null ? 1 : 0);
        if (w.alipayUserId != null) {
            account.addProperty("nick_name", sData.get("alipay_nick_name").getAsString());
            account.addProperty("avatar", sData.get("alipay_avatar").getAsString());
        }
        return account;
    }

    private static String bind(Map<String, String> q, Wallet w) {
        JsonObject result = new JsonObject();
        String code = q.get("auth_code");
        String alipayUser = q.get("alipay_user_id");
        if (!w.agreed || w.targetId == null || code == null || code.isEmpty() || alipayUser == null || alipayUser.isEmpty()) {
            result.addProperty("bind_result", 0);
            result.addProperty("error_msg", w.agreed ? "支付宝授权无效，请重试" : "请先同意提供手机号给支付宝");
            return result.toString();
        }
        w.targetId = null;
        w.alipayUserId = alipayUser;
        result.addProperty("bind_result", 1);
        JsonObject account = account(w);
        result.add("nick_name", account.get("nick_name"));
        result.add("avatar", account.get("avatar"));
        return result.toString();
    }

    /** request_result 1 done, 2 bad amount, 3 no account, 4 real-name info wanted (version 2). */
    private static String request(String body, Wallet w) {
        JsonObject p = JsonParser.parseString(body).getAsJsonObject();
        int amount = p.has("amount") ? p.get("amount").getAsInt() : 0;
        String hash = text(p, "userInfoHash");
        int code;
        if (w.alipayUserId == null) {
            code = 3;
        } else if (amount <= 0 || amount > w.balance) {
            code = 2;
        } else if (p.has("version") && p.get("version").getAsInt() >= 2 && w.infoHash == null
                && (hash.isEmpty() || text(p, "userId").isEmpty() || text(p, "userName").isEmpty())) {
            code = 4;
        } else {
            if (!hash.isEmpty()) {
                w.infoHash = hash;
            }
            int charge = amount * sData.get("service_charge_rate").getAsInt() / 100;
            w.balance -= amount;
            JsonObject item = new JsonObject();
            item.addProperty("amount", amount);
            item.addProperty("arrive_amount", amount - charge);
            item.addProperty("time", System.currentTimeMillis());
            item.addProperty("status", "审核中");
            w.history.add(item);
            code = 1;
        }
        return "{\"request_result\":" + code + "}";
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
