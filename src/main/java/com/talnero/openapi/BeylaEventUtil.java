package com.talnero.openapi;

import android.content.Context;

import com.talnero.analytics.Stats;
import com.talnero.common.monitor.FlurryEventUtil;
import com.talnero.common.util.Registry;

import java.util.HashMap;
import java.util.Random;

/**
 * Sends events to the stats collectors and, in the WithFlurry forms, to Flurry as well. Random
 * events are sampled: RANDOM_RATE of them are kept, and HIGH_RANDOM_RATE of the high-frequency
 * ones.
 */
public final class BeylaEventUtil {
    static final float RANDOM_RATE = 0.1f;
    static final float HIGH_RANDOM_RATE = 0.01f;
    private static final Random random = new Random();

    private BeylaEventUtil() {
    }

    public static void onEventWithParam(String eventId, HashMap<String, String> params, boolean withFlurry) {
        Stats.onEvent(Registry.getContext(), eventId, params);
        if (withFlurry) {
            FlurryEventUtil.logEventWithParams(eventId, params);
        }
    }

    public static void onEventWithFlurry(Context context, String eventId, HashMap<String, String> params) {
        Stats.onEvent(context, eventId, params);
        FlurryEventUtil.logEventWithParams(eventId, params);
    }

    public static void onRandomEventWithFlurry(Context context, String eventId, HashMap<String, String> params) {
        if (random.nextFloat() < RANDOM_RATE) {
            onEventWithFlurry(context, eventId, params);
        }
    }

    public static void onHighRandomEventWithFlurry(Context context, String eventId, HashMap<String, String> params) {
        if (random.nextFloat() < HIGH_RANDOM_RATE) {
            onEventWithFlurry(context, eventId, params);
        }
    }

    /** Goes only to the collectors of collectorClass, and to Flurry. */
    public static void onSpecialEventWithFlurry(Context context, String eventId, HashMap<String, String> params, Class<?> collectorClass) {
        Stats.onSpecialEvent(context, collectorClass, eventId, params);
        FlurryEventUtil.logEventWithParams(eventId, params);
    }
}
