package com.sunit.assistanttouch.openapi;

import android.content.Context;

import com.talnero.common.settings.PrefStore;

/** The assistant's context (set when AssistantZygoteProvider starts it), its settings and its id. */
public final class AssistantHelper {
    private static Context context;

    private AssistantHelper() {
    }

    static void init(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }

    /** The file the balls' places and the items' badges are kept in. */
    public static PrefStore createStorage() {
        return new PrefStore(context);
    }

    /** The game's package: the apps the assistant opens get "atsdk_" + it as their portal. */
    public static String getCachedId() {
        return context == null ? "" : context.getPackageName();
    }
}
