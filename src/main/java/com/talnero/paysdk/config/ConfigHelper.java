package com.talnero.paysdk.config;

import android.text.TextUtils;

import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.device.info.AppInfo;
import com.talnero.paysdk.core.gateway.PayGateClient;
import com.talnero.paysdk.gateway.request.HttpResponse;
import com.talnero.paysdk.preload.PreloadManager;
import com.talnero.paysdk.core.preload.bean.CloudConfig;
import com.talnero.paysdk.core.preload.bean.ConfigRequest;
import com.talnero.net.NetworkUtils;

import java.util.List;

public class ConfigHelper {

    private CloudConfig config;
    private static volatile ConfigHelper instance = null;
    private UpdatePolicy updatePolicy;
    private String buildType;


    private ConfigHelper() {
        buildType = ServerUrlManager.getBuildType();
        loadConfig();
        PreloadManager.getInstance();
        Logger2.debug("SPConfigHelper", "SPConfigHelper configBean " + (config != null ? config.toString() : "null"));
    }

    private void startPreload() {
        if (config != null && config.isPreloadEnabled()) {
            PreloadManager.getInstance().preloadFiles(config);
        } else {
            Logger2.debug("SPConfigHelper", "startPreload disable preload");
        }
    }


    public static ConfigHelper getInstance() {
        if (instance == null) {
            synchronized (ConfigHelper.class) {
                if (instance == null) {
                    instance = new ConfigHelper();
                }
            }
        }
        return instance;
    }

    private void loadConfig() {
        String value = ConfigStore.getConfig(prefixKey("spCloudConfig"));
        config = new CloudConfig();
        config.parse(value);
        updatePolicy = new UpdatePolicy(config);

        int configUrlIndex = ConfigStore.getConfigInt(prefixKey("spCloudConfigUrlIndex"), 0);
        Logger2.debug("SPConfigHelper", "read configUrlIndex=" + configUrlIndex);
        if (!TextUtils.isEmpty(value)) {
            config.setAllConfigUrls(ServerUrlManager.getInstance().getAllConfigUrls());
            ServerUrlManager.getInstance().setCashierUrls(config.getCashierUrls());
            ServerUrlManager.getInstance().setGateWayUrls(config.getGateWayUrls());
            ServerUrlManager.getInstance().setStatUrls(config.getStatUrls());
            ServerUrlManager.getInstance().setConfigUrls(config.getConfigUrls()); // use fetched config urls
        }

        ServerUrlManager.getInstance().setConfigIndex(configUrlIndex); // overwrite index
    }

    public String getConfigVersion() {
        return config != null ? config.getConfigVersion() : "";
    }

    public CloudConfig getConfig() {
        return config;
    }

    public void initConfig(long delay, final int type) {
        Logger2.debug("SPConfigHelper", "init config tid\uff1d" + Thread.currentThread().getId() + " type=" + type);
        TaskHelper.exec(new TaskHelper.CancellableTask() {
            @Override
            public void execute() throws Exception {
                buildType = ServerUrlManager.getBuildType();
                loadConfig();
                Logger2.debug("SPConfigHelper", "getConfig configBean " + (config != null ? config.toString() : "null"));
                if (!NetworkUtils.isNetworkAvailable(Registry.getContext())) {
                    Logger2.debug("SPConfigHelper", "network is no available");
                    return;
                }
                // check update time is arrival
                if (!updatePolicy.needUpdate(type)) {
                    Logger2.debug("SPConfigHelper", "doesn't need config");
                    startPreload();
                    return;
                }
                Logger2.debug("SPConfigHelper", "start get config tid=" + Thread.currentThread().getId());
                int configUrlIndex = ServerUrlManager.getInstance().getConfigIndex();
                List<String> configUrls = ServerUrlManager.getInstance().getConfigUrls();
                if (configUrls != null && configUrlIndex > configUrls.size() - 1) {
                    configUrlIndex = 0;
                    ServerUrlManager.getInstance().setConfigIndex(configUrlIndex);
                }
                int startIndex = configUrlIndex;
                boolean isFinished = false;
                while (!isFinished) {
                    try {
                        ConfigRequest request = new ConfigRequest();
                        AppInfo info = AppInfo.from(Registry.getContext());
                        request.setClientId(info.clientId);
                        request.setClientTag(info.clientTag);
                        HttpResponse response = PayGateClient.send(request);
                        CloudConfig bean = (CloudConfig) request.parseResponse(response.getBody());
                        if (!TextUtils.isEmpty(bean.getCode())) {

                            if (bean.isSuccess() && bean.isValid()) {
                                ConfigStore.putConfig(prefixKey("spCloudConfig"), bean.getData().toString());
                                ConfigStore.putConfig(prefixKey("spCloudConfigUrlIndex"), configUrlIndex + "");
                                loadConfig();
                                Logger2.debug("SPConfigHelper", "get config success: " + bean.toString());
                            } else {
                                Logger2.debug("SPConfigHelper", "get config biz error. " + bean.toString());
                            }

                            UpdatePolicy.markUpdated(type);
                            isFinished = true;
                            break;
                        } else {
                            configUrlIndex = nextConfigUrlIndex(configUrlIndex);
                            Logger2.debug("SPConfigHelper", "get config failed. nextIndex: " + configUrlIndex + " msg: " + (response != null ? response.toString() : "unknown error"));
                            if (configUrlIndex == startIndex) { // req all bad urls
                                isFinished = true;
                                break;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        configUrlIndex = nextConfigUrlIndex(configUrlIndex);
                        Logger2.debug("SPConfigHelper", "get config failed for exception. nextIndex: " + configUrlIndex + " msg: " + e.getMessage());
                        if (configUrlIndex == startIndex) { // req all bad urls
                            isFinished = true;
                            break;
                        }
                    }
                }
                Logger2.debug("SPConfigHelper", "getConfig finish");
                startPreload();
            }

            @Override
            public void callback(Exception e) {

            }

        }, delay);
    }

    private int nextConfigUrlIndex(int curIndex) {
        List<String> configUrls = ServerUrlManager.getInstance().getConfigUrls();
        if (configUrls != null && configUrls.size() > 0) {
            if (curIndex > configUrls.size() - 1) {
                curIndex = 0;
            } else {
                curIndex = (curIndex + 1) % configUrls.size();
            }
        }
        ServerUrlManager.getInstance().setConfigIndex(curIndex);
        return curIndex;
    }

    private String prefixKey(String key) {
        return key + buildType;
    }
}
