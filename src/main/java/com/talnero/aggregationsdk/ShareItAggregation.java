/*
 * Exposes a static facade that a game calls to start and use a group of SDKs: ads, pay, stats,
 * cloud config, location, login, rating and promotion video. initSdk, reached through init, wires
 * them in a fixed order. It reads the app id from manifest meta-data and gives each SDK adapters
 * that call back into the others, such as device id, user id, logging and cloud config lookups.
 * Later calls assume initSdk already ran. gameLevelStart uses the context initSdk stored in
 * Registry, and the ad adapters read the CloudConfigManager that initSdk started. The typed config
 * getters only forward to ConfigHelper.
 */
package com.talnero.aggregationsdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;

import com.sunit.promotionvideo.openapi.VideoHelper;
import com.sunit.rate.api.RateHelper;
import com.sunit.rate.core.RateManager;
import com.talnero.ads.cloud.CloudConfig;
import com.talnero.ads.common.device.DeviceIdManager;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.location.LocationManager;
import com.talnero.ads.location.bean.Place;
import com.talnero.ads.log.AdLogger;
import com.talnero.ads.layer.LayerInfo;
import com.talnero.ads.sdk.AdConfiguration;
import com.talnero.ads.sdk.AdSdk;
import com.talnero.ads.sharemob.AdPreloader;
import com.talnero.common.utils.TaskHelper;
import com.talnero.ads.sdk.TestModeHelper;
import com.talnero.ads.sdk.callback.IDeviceIdProvider;
import com.talnero.ads.sdk.callback.IUserIdProvider;
import com.talnero.aggregationsdk.keepalive.KeepAliveInitializer;
import com.talnero.aggregationsdk.libhelper.AdjustInitHelper;
import com.talnero.aggregationsdk.libhelper.ThirdLibraryManager;
import com.talnero.analytics.Stats;
import com.talnero.beyla.device.DeviceHelper;
import com.talnero.cloudconfig.CloudConfigManager;
import com.talnero.cloudconfig.PortalConfig;
import com.talnero.common.util.Registry;
import com.talnero.common.settings.Logger2;
import com.talnero.common.settings.PrefStore;
import com.talnero.helper.ThirdLibInterface;
import com.talnero.location.GeoLocator;
import com.talnero.location.util.LocationStarter;
import com.talnero.location.util.LocationUtils;
import com.talnero.logindialog.utils.GameLoginHelper;
import com.talnero.openapi.BaseStats;
import com.talnero.openapi.BeylaEventUtil;
import com.talnero.openapi.LocationHelper;
import com.talnero.openapi.PermissionsHelper;
import com.talnero.openapi.ShareItStats;
import com.talnero.openapi.UserInfoHelper;
import com.talnero.paysdk.pay.entry.SPInitInterface;
import com.talnero.paysdk.pay.entry.SPPayService;
import com.talnero.promotion.core.app.PromotionApp;
import com.talnero.update.openapi.StatsEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareItAggregation {

    private static final String SDK_VERSION = "2.1.2.1";
    private static final int SDK_VERSION_CODE = 212;
    private static final String TAG = "SHAREitAggregation";
    /**
     * Manifest meta-data key that getAppId reads. Its value is the app id passed to stats, pay and
     * login, and printed in the environment log line.
     */
    private static final String APP_ID_META_KEY = "com.talnero.ads.KEY_APP_ID";

    /**
     * The Cocos start: the SDK with the default ServiceConfig.
     */
    public static void init(Context context) {
        // Casts the application context to Application, which initSdk needs. The default
        // ServiceConfig comes from a builder with nothing set.
        initSdk((Application) context.getApplicationContext(), new ServiceConfig.ConfigBuilder().build());
    }

    @Deprecated
    public static void initLegacy(Application application, ServiceConfig config) {

    }

    /**
     * Order matters. Logger2 and Registry get the context before the rest. initServices starts
     * CloudConfigManager with its portals before initAds wraps it and registers the "ad" listener.
     * The app id is read once and shared by stats and pay. Must run on a thread with a Looper,
     * because initAds ends by creating a Handler.
     */
    static void initSdk(final Application app, ServiceConfig config) {
        Logger2.init(app, "SU.");
        Registry.setContext(app);
        ThirdLibraryManager.init(app);
        final String appId = getAppId(app);
        // Runs before initPay, so the pay build type is already set when SPPayService.init is
        // called.
        setEnvironment(config.getCallback(), app);
        initServices(app, config);
        initShareItStats(app, config.getServiceClass(), appId);
        initPay(app, appId);
        initAds(app, config);
        VideoHelper.init(app);
        PromotionApp.init(app);
        // Keep-alive runs in the main process (isMainProcess "1", or not given).
        if (!Boolean.FALSE.equals(config.getEnabled())) {
            // Skipped only when getEnabled() is exactly Boolean.FALSE; a null value counts as
            // enabled.
            KeepAliveInitializer.init(app);
        }
    }

    /**
     * Starts analytics with the SDK version string and the app id, resets the stored level flag,
     * then starts location updates for the same service class.
     */
    private static void initShareItStats(final Application app, Class serviceClass, String appId) {
        ShareItStats.init(app, serviceClass, SDK_VERSION, appId, new ThirdLibInterface.IGetAdjustListener() {
            @Override
            public String onGetAdjustAttribution() {
                // Adjust may not be on the classpath, so the class check keeps AdjustInitHelper
                // from being called then. An empty string means there is no attribution.
                if (ThirdLibraryManager.hasClazz("com.adjust.sdk.Adjust")) {
                    return AdjustInitHelper.getAdjustAttribution(app);
                } else {
                    return "";
                }
            }
        });
        // Clears the stored flag on each init; within this class only gameLevelStart sets it back
        // to true.
        setGameLevelStart(app, false);
        LocationStarter.start(app, serviceClass);
    }

    /**
     * Turns the chosen mode into test mode, the pay build type and SdkLogger.environment. Test
     * enables test mode, sets pay to "Test" and logs as Test. Debug also enables test mode and
     * logs as Test, but leaves the pay build type unset. Prod, null or any other value sets Prod
     * for both pay and the logger.
     */
    public static void setEnvironment(Environment2 currentEnv, Context context) {
        if (currentEnv == Environment2.Test) {
            TestModeHelper.enable(context);
            SPPayService.setBuildType("Test");
            SdkLogger.environment = Environment2.Test;
        } else if (currentEnv == Environment2.Debug) {
            TestModeHelper.enable(context);
            SdkLogger.environment = Environment2.Test;
        } else {
            SdkLogger.environment = Environment2.Prod;
            SPPayService.setBuildType("Prod");
        }
        // The app id is looked up again here, so a missing meta-data value shows as adAppId=null.
        SdkLogger.debug(TAG, "adAppId=" + getAppId(context) + " currentEnv=" + SdkLogger.environment);
    }


    public static void login(Context context, String userId, GameLoginHelper.OnLoginCompleteListener listener) {
        // The manifest app id is looked up on each call and sent with the caller's user id. The
        // user id GameLoginHelper then holds is what the ad and user-info providers report later.
        GameLoginHelper.getInstance().userLogin(context, getAppId(context), userId, listener);
    }

    @Deprecated
    public static void showRate(Context context, RateHelper.OnRateFailListener failListener) {
        // Older overload: same as the three-argument form with no completion listener.
        showRate(context, failListener, null);
    }

    /**
     * support for rate activity
     *
     * @param context
     */
    public static void showRate(Context context, RateHelper.OnRateFailListener failListener, RateHelper.OnRateCompleteListener completeListener) {
        RateManager.show(context, failListener, completeListener);
    }



    public static void setGameLevelStart(Context context, boolean isLevelStart) {
        // Saves whether a level is in progress under the "gameLevelStart" preference key, with a
        // new PrefStore for each call.
        new PrefStore(context).putBoolean("gameLevelStart", isLevelStart);
    }

    public static void gameLevelStart(String level) {
        // Marks the level as started in preferences first, using the context that initSdk saved in
        // Registry, so initSdk must have run. Then it reports to stats and notifies the ad SDK.
        setGameLevelStart(Registry.getContext(), true);
        BaseStats.gameLevelStart(level);
        AdSdk.onGameLevelStart();
    }

    @Deprecated
    public static void gameLevelEnd(String str) {
        // Older overload: reports the level as a success.
        gameLevelEnd(str, true);
    }

    public static void gameLevelEnd(String str, boolean isSuccess) {
        // Reports the result to stats, then tells the ad SDK the level ended. The stored
        // gameLevelStart flag is not touched here.
        BaseStats.gameLevelEnd(str, isSuccess);
        AdSdk.onGameLevelEnd();
    }

    /**
     * support the storage permission
     *
     * @param context
     */
    public static void checkSdCardPermission2(Context context) {
        Logger2.debug(TAG, "#checkSdCardPermission()");
        // Only logs and delegates; the permission check itself is done by PermissionsHelper.
        PermissionsHelper.checkStoragePermissions(context);
    }

    public static String getCountryCode(Context context) {
        // The value comes from LocationUtils and is logged, then returned unchanged.
        String lastCountryCode = LocationUtils.getCountryCode(context);
        Logger2.debug(TAG, "#getCountryCode:" + lastCountryCode);
        return lastCountryCode;
    }

    public static void createCharacterStart(Context context) {
        // The context argument is not used; only the stats event is sent. The same holds for the
        // other character and guide methods below.
        BaseStats.createCharacterStart();
    }

    public static void createCharacterEnd(Context context, String str) {
        BaseStats.createCharacterEnd(str);
    }

    public static void gameGuideStart(Context context) {
        BaseStats.gameGuideStart();
    }

    public static void gameGuideEnd(Context context, String str) {
        BaseStats.gameGuideEnd(str);
    }

    public static void onEvent2(Context context, String event, HashMap<String, String> parms) {
        // Forwards the event name and map to BeylaEventUtil; the context argument is not used.
        BeylaEventUtil.onEventWithParam(event, parms, true);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        // This two-argument form always reads with fromLocal set to false.
        return ConfigHelper.getBooleanConfig(key, defaultValue, false);
    }

    public static String getString2(String key, String defaultValue, boolean fromLocal) {
        // Each typed getter passes key, default and fromLocal to ConfigHelper, which decides where
        // the value comes from.
        return ConfigHelper.getStringConfig(key, defaultValue, fromLocal);
    }

    public static int getInt(String key, int defaultValue, boolean fromLocal) {
        return ConfigHelper.getIntConfig(key, defaultValue, fromLocal);
    }

    public static long getLong(String key, long defaultValue, boolean fromLocal) {
        return ConfigHelper.getLongConfig(key, defaultValue, fromLocal);
    }

    public static boolean getBoolean(String key, boolean defaultValue, boolean fromLocal) {
        return ConfigHelper.getBooleanConfig(key, defaultValue, fromLocal);
    }

    private static void initPay(Application app, String appId) {
        // Starts payments with the manifest app id and registers callbacks. The device id comes
        // from DeviceHelper and events go to Stats.
        SPPayService.init(app, appId);
        SPPayService.setInitInterface(new SPInitInterface() {
            @Override
            public String getDeviceIdentification() {
                return DeviceHelper.getDeviceId();
            }

            @Override
            public String getLatitude() {
                // Latitude and longitude are always empty strings, so no location reaches the pay
                // SDK.
                return "";
            }

            @Override
            public String getLongitude() {
                return "";
            }

            @Override
            public void onEvent(Context context, String key, HashMap<String, String> values) {
                Stats.onEvent(context, key, values);
            }
        });
    }

    /**
     * Builds the ad SDK configuration from adapters over the other SDKs and installs the device id
     * provider. It then starts the ad SDK, links house-ad preloading to cloud config updates and
     * schedules the device id check.
     */
    private static void initAds(final Application app, ServiceConfig config) {
        // Adapter from the ad SDK's config interface onto the CloudConfigManager singleton. Only
        // updateConfig passes the Context through; the getters ignore it. shouldLoad below reads
        // through this adapter.
        final CloudConfig.Provider configStore = new CloudConfig.Provider() {
            @Override
            public void updateConfig(Context context, String portal, String key, String value) {
                CloudConfigManager.getInstance().updateConfig(context, portal, key, value);
            }

            @Override
            public boolean hasConfig(Context context, String key) {
                return CloudConfigManager.getInstance().hasConfig(key);
            }

            @Override
            public String getString(Context context, String key, String defValue) {
                return CloudConfigManager.getInstance().getString(key, defValue);
            }

            @Override
            public int getInt(Context context, String key, int defValue) {
                return CloudConfigManager.getInstance().getInt(key, defValue);
            }

            @Override
            public long getLong(Context context, String key, long defValue) {
                return CloudConfigManager.getInstance().getLong(key, defValue);
            }

            @Override
            public boolean getBoolean(Context context, String key, boolean defValue) {
                return CloudConfigManager.getInstance().getBoolean(key, defValue);
            }

            @Override
            public Map<String, Object> getConfigMap(String portal) {
                return CloudConfigManager.getInstance().getConfigMap(portal);
            }
        };
        AdConfiguration request = new AdConfiguration.Builder()
                .setServiceClass(config.getServiceClass())
                .setChannel(config.getTag())
                .setUserIdProvider(new IUserIdProvider() {
                    @Override
                    public String getUserId() {
                        // Read at call time, so it gives whatever user id GameLoginHelper holds at
                        // that moment, after any login.
                        return GameLoginHelper.getInstance().getUserId();
                    }
                })
                .setPersistent(config.isPersistent())
                .setEnabled(config.getEnabled())
                .setStatsListener(new StatsEventListener() {
                    @Override
                    public void onEvent(Context context, String s, HashMap<String, String> hashMap) {
                        BeylaEventUtil.onEventWithFlurry(context, s, hashMap);
                    }

                    @Override
                    public void onRandomEvent(Context context, String s, HashMap<String, String> hashMap) {
                        BeylaEventUtil.onRandomEventWithFlurry(context, s, hashMap);
                    }

                    @Override
                    public void onHighRandomEvent(Context context, String s, HashMap<String, String> hashMap) {
                        BeylaEventUtil.onHighRandomEventWithFlurry(context, s, hashMap);
                    }

                    @Override
                    public void onSpecialEvent(Context context, String s, HashMap<String, String> hashMap, Class<?> aClass) {
                        BeylaEventUtil.onSpecialEventWithFlurry(context, s, hashMap, aClass);
                    }
                })
                .setLocationProvider(new LocationManager.LocationProvider() {
                    @Override
                    public String getCity() {
                        return GeoLocator.getInstance().getCity();
                    }

                    @Override
                    public Pair<String, String> getLatLng() {
                        return GeoLocator.getInstance().getLocation();
                    }

                    @Override
                    public com.talnero.ads.location.bean.Place getPlace() {
                        // Assumes getLastPlace() is not null. A place without a geohash gives null
                        // instead of a parsed Place.
                        String geohash = GeoLocator.getInstance().getLastPlace().getGeohash();
                        return geohash != null ? Place.Factory.parse(geohash) : null;
                    }
                })
                .setCloudConfig(configStore)
                .setAdConfig(new AdConfig() {
                    @Override
                    protected LayerInfo loadLayerInfo(String portal) {
                        return null;
                    }

                    @Override
                    protected LayerInfo getCachedLayerInfo(String portal) {
                        return null;
                    }

                    @Override
                    protected List<String> getFallbackLayerIds() {
                        return null;
                    }

                    @Override
                    public boolean isSdkEnabled() {
                        return false;
                    }

                    @Override
                    public boolean isDisabledLayer(String layerId) {
                        return false;
                    }

                    @Override
                    public String getStrategyName(AdRequest request) {
                        return "";
                    }

                    // Decides preloading from the "preload_sequence" boolean in the
                    // "ad_loader_config" cloud string. pid only has to be non-empty, and
                    // isSequence is only logged. Example: config {"preload_sequence":false} with
                    // defValue true returns false. An empty pid or an empty config returns
                    // defValue. JSON that cannot be parsed is caught, logged, and also gives
                    // defValue.
                    @Override
                    public boolean shouldLoad(String pid, boolean isSequence, boolean defValue) {
                        final String tag = "#needPreload2BackLoad";
                        try {
                            if (TextUtils.isEmpty(pid)) {
                                return defValue;
                            }
                            // Uses the Application captured in initAds for the lookup, not a
                            // caller's context.
                            String configStr = configStore.getString(app, "ad_loader_config", "");
                            if (TextUtils.isEmpty(configStr)) {
                                Logger2.debug(TAG, tag + " pid = " + pid + "; isAfterShown = " + isSequence + "; no Config defValue = " + defValue);
                                return defValue;
                            }
                            String PRELOAD_SEQUENCE = "preload_sequence";
                            // optBoolean falls back to defValue when the key is missing or cannot
                            // be read as a boolean.
                            boolean result = new JSONObject(configStr).optBoolean(PRELOAD_SEQUENCE, defValue);
                            Logger2.debug(TAG, tag + ": return = " + result);
                            return result;
                        } catch (Exception e) {
                            Logger2.debug(TAG, tag + " e = " + e);
                        }
                        Logger2.debug(TAG, tag + " pid = " + pid + "; isAfterShown = " + isSequence + "; defValue = " + defValue);
                        return defValue;
                    }
                })
                .setLogger(new AdLogger.LogDelegate() {
                    public boolean isDebugMode() {
                        return Logger2.isDebugMode();
                    }

                    public int getLogLevel() {
                        return Logger2.getLogLevel();
                    }

                    public boolean isLogEnabled() {
                        return Logger2.logEnabled;
                    }

                    public String getStackTraceString(Throwable tr) {
                        return Logger2.getStackTraceString(tr);
                    }

                    public void warn(String tag, String msg) {
                        Logger2.warn(tag, msg);
                    }

                    public void error(String tag, String msg) {
                        Logger2.error(tag, msg);
                    }

                    public void fatal(String tag, String msg) {
                        Logger2.fatal(tag, msg);
                    }

                    public void setLogLevel(int level) {
                        Logger2.setLogLevel(level);
                    }

                    public void verbose(String tag, String msg) {
                        Logger2.verbose(tag, msg);
                    }

                    public void verbose(String tag, String msg, Object... arg) {
                        Logger2.verbose(tag, msg, arg);
                    }

                    public void debug(String tag, String msg, Object... arg) {
                        Logger2.debug(tag, msg, arg);
                    }

                    public void verbose(String tag, String msg, Throwable tr) {
                        Logger2.verbose(tag, msg, tr);
                    }

                    public void verbose(String tag, Throwable tr) {
                        Logger2.verbose(tag, tr);
                    }

                    public void debug(String tag, String msg) {
                        Logger2.debug(tag, msg);
                    }

                    public void debug(String tag, String msg, Throwable tr) {
                        Logger2.debug(tag, msg, tr);
                    }

                    public void debug(String tag, Throwable tr) {
                        Logger2.debug(tag, tr);
                    }

                    public void info(String tag, String msg, Object... arg) {
                        Logger2.info(tag, msg, arg);
                    }

                    public void info(String tag, String msg) {
                        Logger2.info(tag, msg);
                    }

                    public void info(String tag, String msg, Throwable tr) {
                        Logger2.info(tag, msg, tr);
                    }

                    @Override
                    public void info(String tag, Throwable tr) {
                        Logger2.info(tag, tr);
                    }

                    public void warn(String tag, String msg, Throwable tr) {
                        Logger2.warn(tag, msg, tr);
                    }

                    public void error(String tag, String msg, Throwable tr) {
                        Logger2.error(tag, msg, tr);
                    }
                })
                .setDeviceIdProvider(new IDeviceIdProvider() {
                    // The same DeviceHelper id is given to pay, ads and DeviceIdManager.
                    public String getDeviceId() {
                        return DeviceHelper.getDeviceId();
                    }
                })
                .build();
        // Installed before AdSdk.init, so both the device id and the alternate id source are set
        // when the ad SDK starts.
        DeviceIdManager.setProvider(new DeviceIdManager.Provider() {
            @Override
            public String getDeviceId() {
                return DeviceHelper.getDeviceId();
            }

            @Override
            public String getAlternateId() {
                return DeviceHelper.getAlternateId();
            }
        });
        AdSdk.init(app, request);
        // A new "ad" portal config may ask the house ads' advance preload for more; one that came
        // before this listener did is taken now.
        CloudConfigManager.getInstance().registerListener("ad",
                (portal, values) -> TaskHelper.exec(AdPreloader::preloadCptAfterConfigUpdate));
        if (CloudConfigManager.getInstance().hasConfig("ad_advance_info")) {
            TaskHelper.exec(AdPreloader::preloadCptAfterConfigUpdate);
        }
        // Scheduled last, after AdSdk.init, because its delay comes from AdSdk.getInitDelay().
        scheduleStorageCheck();
    }

    /**
     * Sets up the location and user-info providers for the openapi helpers. Then it starts
     * CloudConfigManager with two enabled portals, which initAds depends on.
     */
    private static void initServices(Application application, ServiceConfig config) {
        LocationHelper.init(new LocationHelper.ILocation() {
            @Override
            public JSONObject createGeoInfo() {
                // Without a known location the result is an empty object. Example: location
                // ("12.5","3.25") gives {"lat":12.5,"lon":3.25,"station":...}, where station is
                // the base-station string from LocationUtils.
                JSONObject object = new JSONObject();
                Pair<String, String> location = GeoLocator.getInstance().getLocation();
                if (location != null) {
                    try {
                        object.put("lat", Float.valueOf(location.first));
                        object.put("lon", Float.valueOf(location.second));
                        object.put("station", LocationUtils.getBaseStations());
                    } catch (JSONException e) {
                        Logger2.error(TAG, "#createGeoInfo e = " + e);
                    }
                }
                return object;
            }

            @Override
            public Pair<String, String> getLocation() {
                return GeoLocator.getInstance().getLocation();
            }
            
            @Override
            public String getBaseStations() {
                return LocationUtils.getBaseStations();
            }
        });
        UserInfoHelper.init(new UserInfoHelper.IUserInfo() {
            @Override
            public String getUserId() {
                return GameLoginHelper.getInstance().getUserId();
            }

            @Override
            public String getChannel() {
                // Empty channel when no config is given. Otherwise it is the config tag, the same
                // value the ad SDK gets as its channel.
                return config == null ? "" : config.getTag();
            }
        });
        List<PortalConfig> portals = new ArrayList<>();
        portals.add(new PortalConfig("common_config", PortalConfig.STATUS_ENABLED));
        // "ad" is the portal initAds listens to for house-ad preload updates.
        portals.add(new PortalConfig("ad", PortalConfig.STATUS_ENABLED));
        CloudConfigManager.getInstance().init(application, portals);
    }

    private static void scheduleStorageCheck() {
        // The no-argument Handler binds to the calling thread's Looper, so that thread must have
        // one. The single posted check runs after the delay AdSdk.getInitDelay() gives. Outside
        // test mode it prepares the device id. In test mode an empty device id makes the task
        // throw IllegalStateException on that thread, with a message to call
        // checkStoragePermissions() at app start.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TestModeHelper.isEnabled()) {
                    DeviceHelper.prepareDeviceId();
                } else {
                    if (TextUtils.isEmpty(DeviceHelper.getDeviceId())) {
                        throw new IllegalStateException("[SUnit SDK]You should use checkStoragePermissions() " +
                                "method when app start.");
                    }
                }
            }

        }, AdSdk.getInitDelay());
    }

    /**
     * Reads the app id from the application's manifest meta-data. Returns null when the key is
     * absent, when there is no meta-data bundle (the NullPointerException is caught), or when the
     * package lookup fails. In the failing cases it prints the stack trace.
     */
    private static String getAppId(Context context) {
        String pkgName = context.getPackageName();
        PackageManager pm;
        try {
            pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            return bundle.getString(APP_ID_META_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isPromotionVideoReady(String portalId) {
        // Checks readiness for the given portal by delegating to VideoHelper.checkAndLog.
        return VideoHelper.checkAndLog(portalId);
    }

    public static void showPromotionVideo(int adPos, int streamId, String portalId, boolean isByByUser) {
        VideoHelper.showPromotion(adPos, streamId, portalId, isByByUser);
    }

    public static void loadPromotionVideo() {
        VideoHelper.closePromotion();
    }

}
