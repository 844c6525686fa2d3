package localserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game account (sign-in) service, which can't be had: it logs in the accounts it
 * was given (user id to name and avatar URL), answering code 0 with the account and a fresh token
 * valid for an hour; an unknown user id gets code 1001.
 */
public final class LoginServer extends LocalServer {
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();

    private LoginServer() throws IOException {
        server.createContext("/login", this::login);
        server.start();
    }

    public static LoginServer start() throws IOException {
        return new LoginServer();
    }

    public LoginServer addAccount(String userId, String name, String avatarUrl) {
        accounts.put(userId, new String[]{name, avatarUrl});
        return this;
    }

    public String getLoginUrl() {
        return baseUrl() + "/login";
    }

    private void login(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            String userId = readRequest(exchange).getString("user_id");
            String[] account = accounts.get(userId);
            if (account == null) {
                reply = new JSONObject().put("code", 1001).put("msg", "no such account");
            } else {
                reply = new JSONObject().put("code", 0).put("data", new JSONObject().put("user_id", userId)
                        .put("user_name", account[0]).put("avatar_url", account[1])
                        .put("token", UUID.randomUUID().toString()).put("expires_in", 3600));
            }
        } catch (Exception e) {
            refuse(exchange, e);
            return;
        }
        send(exchange, 200, reply.toString());
    }
}
