package com.talnero.logindialog.utils;

import android.content.Context;
import android.text.TextUtils;

import com.talnero.beyla.device.DeviceHelper;
import com.talnero.beyla.util.ParamEncoder;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.TaskHelper;
import com.talnero.game.GameSettings;
import com.talnero.openapi.EnvHelper;
import com.talnero.openapi.UserInfoHelper;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Collections;

import app.game.HttpUtils;
import app.game.UrlResponse;

/**
 * Logs the game's player in to the game account service, whose address is the meta-data or system
 * property LOGIN_URL_KEY, and keeps the account's id and token in GameSettings. A player counts as
 * logged in while the token is valid.
 */
public final class GameLoginHelper {
    private static final String TAG = "GameLogin";
    public static final String LOGIN_URL_KEY = "com.talnero.login.SERVER_URL";
    private static final int TIMEOUT = 15 * 1000;
    private static final GameLoginHelper INSTANCE = new GameLoginHelper();

    /** Called on the main thread once the account service has logged the player in. */
    public interface OnLoginCompleteListener {
        void onLoginSuccess(String userId, String userName, String avatarUrl);
    }

    private GameLoginHelper() {
    }

    public static GameLoginHelper getInstance() {
        return INSTANCE;
    }

    /** A failed login is logged and the listener is not called. */
    public void userLogin(final Context context, final String appId, final String userId,
                          final OnLoginCompleteListener listener) {
        TaskHelper.exec(new TaskHelper.CancellableTask() {
            private JSONObject account;

            @Override
            public void execute() throws Exception {
                String url = EnvHelper.getServerUrl(context, LOGIN_URL_KEY);
                if (url == null) {
                    throw new IllegalStateException("no game account service set");
                }
                JSONObject request = new JSONObject().put("app_id", appId).put("user_id", userId)
                        .put("device_id", DeviceHelper.getDeviceId()).put("channel", UserInfoHelper.getChannel());
                UrlResponse response = HttpUtils.post(url, Collections.singletonMap("param", ParamEncoder.encode(request.toString())), TIMEOUT, TIMEOUT);
                JSONObject reply = new JSONObject(response.getContent());
                if (response.getStatusCode() != HttpURLConnection.HTTP_OK || reply.optInt("code", -1) != 0) {
                    throw new IllegalStateException("login refused: " + response.getContent());
                }
                account = reply.getJSONObject("data");
                GameSettings.setUserId(account.getString("user_id"));
                GameSettings.setToken(account.getString("token"), account.getInt("expires_in"));
            }

            @Override
            public void callback(Exception error) {
                if (error != null) {
                    Logger2.warn(TAG, "login of " + userId + " failed: " + error);
                    return;
                }
                if (listener != null) {
                    listener.onLoginSuccess(account.optString("user_id"), account.optString("user_name"), account.optString("avatar_url"));
                }
            }
        });
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(GameSettings.getValidToken());
    }

    /** The logged-in player's id, "" when nobody is logged in. */
    public String getUserId() {
        return isLogin() ? GameSettings.getUserId() : "";
    }

    /** Forgets the account; false when nobody was logged in. */
    public boolean logout() {
        boolean wasLoggedIn = isLogin();
        GameSettings.setUserId("");
        GameSettings.setToken("", 0);
        return wasLoggedIn;
    }
}
