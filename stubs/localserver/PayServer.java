package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the pay SDK's billing service, which can't be had: its gateway and its cashier
 * site. POST /api/gateway takes a call's fields (JSON body, token in the headers): "sdkCreate"
 * creates an unpaid trade of the order (a positive totalAmount is needed, else bizCode 1001),
 * "cashierUserAccess" takes a stats event (Base64 JSON in extraInfo); anything else is refused.
 * GET /index.html?token=... is the cashier page of that trade: it talks to the app through the
 * real bridge (window.SPBridge.invokeNative) and reports the order as not paid (code 4), unless
 * a test called pay() for the order first (code 0).
 */
public final class PayServer extends LocalServer {
    private final Map<String, JSONObject> tradesByToken = new ConcurrentHashMap<>();
    private final List<JSONObject> trades = new CopyOnWriteArrayList<>();
    private final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> paid = new ConcurrentHashMap<>();
    private volatile boolean statsDown;

    private PayServer() throws IOException {
        server.createContext("/api/gateway", this::gateway);
        server.createContext("/index.html", this::cashier);
        server.start();
    }

    public static PayServer start() throws IOException {
        return new PayServer();
    }

    /** The base of the gateway and stat urls. */
    public String getBaseUrl() {
        return baseUrl() + "/";
    }

    public String getCashierUrl() {
        return baseUrl() + "/index.html#/";
    }

    /** The fields of each trade created (and its tradeNo and tradeToken), in order. */
    public List<JSONObject> getTrades() {
        return new ArrayList<>(trades);
    }

    /** The stats events received, in order. */
    public List<JSONObject> getEvents() {
        return new ArrayList<>(events);
    }

    /** A test's own call: the order is paid. */
    public void pay(String orderId) {
        paid.put(orderId, true);
    }

    /** The stat endpoint answers 500 while down. */
    public void setStatsDown(boolean down) {
        statsDown = down;
    }

    private void gateway(HttpExchange exchange) throws IOException {
        JSONObject call;
        try {
            call = new JSONObject(new String(readAll(exchange), StandardCharsets.UTF_8));
        } catch (Exception e) {
            refuse(exchange, e);
            return;
        }
        String bizType = call.optString("bizType");
        try {
            if ("sdkCreate".equals(bizType)) {
                createTrade(exchange, call);
            } else if ("cashierUserAccess".equals(bizType) && !statsDown) {
                String event = new String(Base64.getDecoder().decode(call.getString("extraInfo")), StandardCharsets.UTF_8);
                events.add(new JSONObject(event));
                send(exchange, 200, "{\"bizCode\":\"0000\",\"message\":\"success\"}");
            } else if ("cashierUserAccess".equals(bizType)) {
                send(exchange, 500, "stats are down");
            } else {
                send(exchange, 200, answer("1002", "unsupported bizType " + bizType).toString());
            }
        } catch (Exception e) {
            refuse(exchange, e);
        }
    }

    private void createTrade(HttpExchange exchange, JSONObject call) throws Exception {
        double amount;
        try {
            amount = Double.parseDouble(call.optString("totalAmount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) {
            send(exchange, 200, answer("1001", "totalAmount must be a positive number").toString());
            return;
        }
        JSONObject trade = new JSONObject(call.toString());
        trade.put("token", exchange.getRequestHeaders().getFirst("token"));
        trade.put("tradeNo", "T" + (trades.size() + 1));
        trade.put("tradeToken", "K" + Long.toHexString(System.nanoTime()));
        trades.add(trade);
        tradesByToken.put(trade.getString("tradeToken"), trade);
        JSONObject data = new JSONObject().put("orderId", trade.optString("orderId")).put("tradeNo", trade.get("tradeNo"))
                .put("tradeToken", trade.get("tradeToken")).put("requestUrl", getCashierUrl()).put("status", "UNPAID")
                .put("errorCode", "").put("errorMsg", "");
        send(exchange, 200, answer("0000", "success").put("data", data).toString());
    }

    private static JSONObject answer(String bizCode, String message) throws Exception {
        return new JSONObject().put("bizCode", bizCode).put("message", message).put("displayMsg", "");
    }

    /** The page's bridge call as its script makes it (a JS string literal). */
    private static String call(String service, String action, String callback, JSONObject params) {
        String request = "shareitpay://" + new JSONArray().put(service).put(action).put(callback).put(params);
        return "SPBridge.invokeNative('" + request.replace("\\", "\\\\").replace("'", "\\'") + "');\n";
    }

    private void cashier(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String token = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("token=")) {
                token = URLDecoder.decode(pair.substring(6), "UTF-8");
            }
        }
        JSONObject trade = tradesByToken.get(token);
        if (trade == null) {
            send(exchange, 404, "no trade for token " + token);
            return;
        }
        try {
            String order = trade.optString("orderId");
            boolean isPaid = paid.containsKey(order);
            JSONObject message = new JSONObject().put("orderId", order).put("tradeNo", trade.getString("tradeNo"));
            if (isPaid) {
                message.put("payOrderNo", "P" + trade.getString("tradeNo")).put("respTime", String.valueOf(System.currentTimeMillis()));
            } else {
                message.put("errorMsg", "not paid").put("errorCode", "");
            }
            String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Cashier</title></head><body>\n"
                    + "<h3>Order " + order + "</h3><p>" + trade.optString("totalAmount") + " " + trade.optString("currency")
                    + "</p><p id=\"status\">" + (isPaid ? "paid" : "not paid") + "</p>\n<script>\n"
                    + "function show(r) { document.getElementById('status').textContent += ' ' + JSON.stringify(r); }\n"
                    + call("knowNothing", "setTitle", "", new JSONObject().put("isShow", true).put("title", "Cashier"))
                    + call("knowNothing", "showLoading", "", new JSONObject().put("type", 1).put("content", "Checking the order"))
                    + call("snow", "getContext", "show", new JSONObject().put("key", "token"))
                    + call("snow", "tempStorage", "", new JSONObject().put("flag", "put").put("key", "orderId").put("value", order))
                    + call("snow", "tempStorage", "show", new JSONObject().put("flag", "get").put("key", "orderId"))
                    + call("knowNothing", "showLoading", "", new JSONObject().put("type", 0))
                    + call("payment", "notifyPayuResult", "show", new JSONObject().put("code", isPaid ? 0 : 4).put("message", message))
                    + call("knowNothing", "closeAllWebView", "", new JSONObject())
                    + "</script></body></html>\n";
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            refuse(exchange, e);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
