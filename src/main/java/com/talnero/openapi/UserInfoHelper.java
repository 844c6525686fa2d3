package com.talnero.openapi;

/**
 * The game's user and channel, as the host hands them in; "" until then.
 */
public final class UserInfoHelper {
    private static IUserInfo userInfo;

    public interface IUserInfo {
        String getUserId();

        String getChannel();
    }

    private UserInfoHelper() {
    }

    public static void init(IUserInfo info) {
        userInfo = info;
    }

    public static String getUserId() {
        String id = userInfo == null ? null : userInfo.getUserId();
        return id == null ? "" : id;
    }

    public static String getChannel() {
        String channel = userInfo == null ? null : userInfo.getChannel();
        return channel == null ? "" : channel;
    }
}
