package com.talnero.beyla;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talnero.analytics.collector.BaseAnalyticsCollector;
import com.talnero.beyla.device.DeviceHelper;
import com.talnero.beyla.entity.AppEntity;
import com.talnero.beyla.store.EventStore;
import com.talnero.beyla.util.BeylaIdHelper;
import com.talnero.beyla.util.ParamEncoder;
import com.talnero.common.monitor.BackgroundTaskManager;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;
import com.talnero.common.utils.TaskHelper;
import com.talnero.helper.ThirdLibInterface;
import com.talnero.openapi.EnvHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.game.HttpUtils;
import app.game.UrlResponse;

/**
 * Keeps the SDK's events in the EventStore and uploads them to the stats server, whose address is
 * the meta-data or system property UPLOAD_URL_KEY. An upload posts the events, oldest first, in
 * batches, and drops each batch once the server has answered ret_code 10000.
 */
public final class BeylaTracker {
    private static final String TAG = "Beyla.Tracker";
    public static final String UPLOAD_URL_KEY = "com.talnero.beyla.UPLOAD_URL";
    public static final String ACTION_ALARM = "com.talnero.beyla.action.BEYLA_ALARM";
    private static final long ALARM_INTERVAL = 3 * AlarmManager.INTERVAL_HOUR;
    private static final int BATCH_SIZE = 100;
    private static final int TIMEOUT = 15 * 1000;
    private static final String KEY_PROMOTION_CHANNEL = "promotion_channel";

    private static final BeylaTracker INSTANCE = new BeylaTracker();
    private static BaseAnalyticsCollector assistCollector;
    private static OtherProcessAssistor otherProcessAssistor;
    private static String appDeviceId;

    private Context context;
    private String resumedPage;
    private long resumedAt;

    /** Takes the events of a process other than the one the tracker uploads from. */
    public interface OtherProcessAssistor {
    }

    private BeylaTracker() {
    }

    public static BeylaTracker getInstance() {
        return INSTANCE;
    }

    /** Remembers the app key and sets the repeating alarm that asks DefaultReceiver to upload. */
    public void init(Context context, String appKey) {
        this.context = context.getApplicationContext();
        AppEntity.appKey = appKey;
        Intent alarm = new Intent(ACTION_ALARM).setPackage(this.context.getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(this.context, 0, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + ALARM_INTERVAL, ALARM_INTERVAL, pi);
    }

    public void trackEvent(String eventId, String type, int duration, List<?> values) {
        Map<String, String> params = null;
        if (values != null) {
            params = Collections.singletonMap("values", new JSONArray(values).toString());
        }
        trackEvent(eventId, type, duration, params);
    }

    public void trackEvent(String eventId, String type, int duration, Map<String, String> params) {
        JSONObject json = params == null ? null : new JSONObject(params);
        EventStore.getInstance().addEvent(new EventStore.Event(0, eventId, type, duration, json, System.currentTimeMillis()));
        Logger2.d(TAG, "trackEvent " + eventId + " " + json);
        if (assistCollector != null && params != null) {
            assistCollector.onEvent(context, eventId, new HashMap<>(params));
        }
    }

    public void onResume(Context context) {
        onResume(context.getClass().getSimpleName());
    }

    /** The app is in front: the background upload timer stops and the page's time starts. */
    public void onResume(String page) {
        BackgroundTaskManager.getInstance().stop();
        resumedPage = page;
        resumedAt = SystemClock.elapsedRealtime();
    }

    public void onPause(Context context) {
        onPause(context.getClass().getSimpleName());
    }

    public void onPause(String page) {
        trackPause(page, null);
    }

    public void trackPause(Context context, HashMap<String, String> data) {
        trackPause(context.getClass().getSimpleName(), data);
    }

    /** Records how long the page that was resumed stayed in front, as a page_view event. */
    private void trackPause(String page, HashMap<String, String> data) {
        if (page == null || !page.equals(resumedPage)) {
            return;
        }
        HashMap<String, String> params = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        params.put("page", page);
        trackEvent("page_view", null, (int) (SystemClock.elapsedRealtime() - resumedAt), params);
        resumedPage = null;
    }

    /** The app went to the background: uploads run on BackgroundTaskManager's timer from now. */
    public void onAppBackend() {
        BackgroundTaskManager.getInstance().start();
    }

    public void onAppDestroy() {
        BackgroundTaskManager.getInstance().stop();
        dispatch("destroy");
    }

    /** An upload started by a system broadcast, when there is something to send. */
    public void trigger(String reason) {
        if (EventStore.getInstance().getEventCount() > 0) {
            dispatchEvents(reason);
        }
    }

    public void dispatchEvents(String reason) {
        dispatch(reason);
    }

    /** Uploads on a worker thread. */
    public void dispatch(final String reason) {
        TaskHelper.exec(new TaskHelper.NamedTask("Beyla.Dispatch") {
            @Override
            public void execute() {
                syncDispatch(reason);
            }
        });
    }

    /** Uploads everything kept, on the calling thread. True when at least one event was sent. */
    public synchronized boolean syncDispatch(String reason) {
        String url = context == null ? null : EnvHelper.getServerUrl(context, UPLOAD_URL_KEY);
        if (url == null) {
            Logger2.warn(TAG, "no upload address, events stay kept");
            return false;
        }
        boolean sent = false;
        while (true) {
            List<EventStore.Event> events = EventStore.getInstance().loadEvents(BATCH_SIZE);
            if (events.isEmpty()) {
                return sent;
            }
            try {
                Map<String, String> body = Collections.singletonMap("param", ParamEncoder.encode(buildUpload(reason, events).toString()));
                UrlResponse response = HttpUtils.post(url, body, TIMEOUT, TIMEOUT);
                if (response.getStatusCode() != HttpURLConnection.HTTP_OK
                        || new JSONObject(response.getContent()).optInt("ret_code") != 10000) {
                    Logger2.warn(TAG, "upload refused: " + response);
                    return sent;
                }
            } catch (Exception e) {
                Logger2.warn(TAG, "upload failed: " + e);
                return sent;
            }
            EventStore.getInstance().removeEvents(events.get(events.size() - 1).id);
            sent = true;
        }
    }

    private JSONObject buildUpload(String reason, List<EventStore.Event> events) throws Exception {
        JSONObject upload = new JSONObject();
        upload.put("app_key", AppEntity.appKey);
        upload.put("app_pkg", context.getPackageName());
        upload.put("sdk_ver", AppEntity.unitSdkVerName);
        upload.put("beyla_id", BeylaIdHelper.getBeylaId());
        upload.put("device_id", appDeviceId != null ? appDeviceId : DeviceHelper.getDeviceId());
        upload.put("account", AppEntity.account);
        upload.put("portal", AppEntity.portal);
        upload.put("source_id", AppEntity.sourceId);
        upload.put("promotion_channel", new PrefStore(context).getString(KEY_PROMOTION_CHANNEL));
        upload.put("appsflyer_referrer", ThirdLibInterface.getAppsFlyerReferrer(context));
        upload.put("google_referrer", ThirdLibInterface.getGoogleReferrer(context));
        ThirdLibInterface.IGetAdjustListener adjust = ThirdLibInterface.getAdjustListener();
        upload.put("adjust_attribution", adjust == null ? null : adjust.onGetAdjustAttribution());
        upload.put("reason", reason);
        JSONArray list = new JSONArray();
        for (EventStore.Event event : events) {
            list.put(new JSONObject().put("name", event.name).put("type", event.type)
                    .put("duration", event.duration).put("params", event.params).put("time", event.time));
        }
        upload.put("events", list);
        return upload;
    }

    public static void setAccount(String account) {
        AppEntity.account = account;
    }

    public static void setUnitSdkVerName(String unitSdkVerName) {
        AppEntity.unitSdkVerName = unitSdkVerName;
    }

    /** A second collector that gets each event with parameters as well. */
    public static void setAssistCollector(BaseAnalyticsCollector collector) {
        assistCollector = collector;
    }

    public static void setOtherProcessAssistor(OtherProcessAssistor assistor) {
        otherProcessAssistor = assistor;
    }

    public static void setAppPortal(String portal, int sourceId) {
        AppEntity.portal = portal;
        AppEntity.sourceId = sourceId;
    }

    /** Uploads carry this id in place of DeviceHelper's. */
    public static void setAppDeviceId(String deviceId) {
        appDeviceId = deviceId;
    }

    public static void setPromotionChannel(Context context, String channel) {
        new PrefStore(context).putString(KEY_PROMOTION_CHANNEL, channel);
    }
}
