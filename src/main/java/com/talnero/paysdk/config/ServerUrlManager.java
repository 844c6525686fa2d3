package com.talnero.paysdk.config;

import android.text.TextUtils;
import android.util.Log;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.core.preload.bean.CloudConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerUrlManager {

    private Map<String, List<String>> gateWayUrls = new HashMap<String, List<String>>();
    private Map<String, List<String>> cashierUrls = new HashMap<String, List<String>>();
    private Map<String, List<String>> statUrls = new HashMap<String, List<String>>();
    private Map<String, List<String>> configUrls = new HashMap<String, List<String>>();
    private Map<String, List<String>> allConfigUrls = new HashMap<String, List<String>>();
    private static volatile ServerUrlManager instance;
    private static String buildType = "Prod";

    private int gateWayIndex = 0;
    private int cashierIndex = 0;
    private int statIndex = 0;
    private int configIndex = 0;


    public ServerUrlManager() {
        initDefaultUrls();
    }

    public static ServerUrlManager getInstance() {
        if (instance == null) {
            synchronized (ServerUrlManager.class) {
                if (instance == null) {
                    instance = new ServerUrlManager();
                }
            }
        }
        return instance;
    }

    public static void setBuildType(String buildType) {
        ServerUrlManager.buildType = buildType;
        if (isProd()) {
            Logger2.setLevel(Log.WARN);
        } else {
            Logger2.setLevel(Log.VERBOSE);
        }
    }

    public static boolean isProd() {
        String type = ServerUrlManager.buildType;
        if (type != null && type.equals("Prod")) {
            return true;
        }
        return false;
    }

    public void initDefaultUrls() {
        if (gateWayUrls.size() == 0) {
            List<String> testGateWayUrl = new ArrayList<String>();
            testGateWayUrl.add("https://pay-gate-uat.acmewallet.example/aggregate-pay-gate/"); // test
            gateWayUrls.put("Test", testGateWayUrl);
            List<String> prodGateWayUrl = new ArrayList<String>();
            prodGateWayUrl.add("https://pay-gate.acmewallet.example/aggregate-pay-gate/");
            gateWayUrls.put("Prod", prodGateWayUrl);
        }

        if (cashierUrls.size() == 0) {
            List<String> testCashierUrl = new ArrayList<String>();
            testCashierUrl.add("https://cashier-uat.acmewallet.example/index.html#/"); // test
            cashierUrls.put("Test", testCashierUrl);
            List<String> prodCashierUrl = new ArrayList<String>();
            prodCashierUrl.add("https://cashier.acmewallet.example/index.html#/");
            cashierUrls.put("Prod", prodCashierUrl);
        }

        if (statUrls.size() == 0) {
            List<String> testStatUrl = new ArrayList<String>();
            testStatUrl.add("https://pay-gate-uat.acmewallet.example/aggregate-pay-gate/"); // test
            statUrls.put("Test", testStatUrl);

            List<String> prodStatUrl = new ArrayList<String>();
            prodStatUrl.add("http://report.acmewallet.example/aggregate-pay-gate/");
            statUrls.put("Prod", prodStatUrl);
        }

        if (allConfigUrls.size() == 0) {
            List<String> testCfgUrl = new ArrayList<String>();
            testCfgUrl.add("https://pay-gate-uat.acmewallet.example/aggregate-pay-gate/"); // test
            testCfgUrl.add("https://pay-gate-uat.globexremit.example/aggregate-pay-gate/"); // test
            allConfigUrls.put("Test", testCfgUrl);
            List<String> prodCfgUrl = new ArrayList<String>();
            prodCfgUrl.add("https://pay-gate.acmewallet.example/aggregate-pay-gate/");
            prodCfgUrl.add("https://pay-gate.globexremit.example/aggregate-pay-gate/");
            allConfigUrls.put("Prod", prodCfgUrl);
        }

        if (configUrls.size() == 0) {
            configUrls.put("Test", new ArrayList<String>(allConfigUrls.get("Test")));
            configUrls.put("Prod", new ArrayList<String>(allConfigUrls.get("Prod")));
        }
    }


    public boolean needsUpdateCheck() {
        CloudConfig cloudConfig = ConfigHelper.getInstance().getConfig();
        if (cloudConfig != null) {
            return cloudConfig.needsUpdateCheck();
        }
        return true;
    }

    public String getUrl(String key) {
        return resolveUrl(key, buildType);
    }

    public String resolveUrl(String key, String env) {
        String url = "";
        if (env == null) {
            Log.e("SPConfigManager", "The buildType is null. You must set the value of SPBuildType .");
            return "";
        }

        if ("gateWay".equals(key)) {
            List<String> gateWayUrl;
            if (gateWayUrls.containsKey(env)) {
                gateWayUrl = gateWayUrls.get(env);
            } else {
                return "";
            }

            if (gateWayUrl.size() > 0) {
                if (gateWayIndex < 0 || gateWayIndex >= gateWayUrl.size()) {
                    url = gateWayUrl.get(0);
                } else {
                    url = gateWayUrl.get(gateWayIndex);
                }
            }
        } else if ("cashierUrl".equals(key)) {
            List<String> cashierUrl;

            if (cashierUrls.containsKey(env)) {
                cashierUrl = cashierUrls.get(env);
            } else {
                return "";
            }

            if (cashierUrl.size() > 0) {
                if (cashierIndex < 0 || cashierIndex >= cashierUrl.size()) {
                    url = cashierUrl.get(0);
                } else {
                    url = cashierUrl.get(cashierIndex);
                }
            }
        } else if ("statUrl".equals(key)) {
            List<String> statUrl;

            if (statUrls.containsKey(env)) {
                statUrl = statUrls.get(env);
            } else {
                return "";
            }

            if (statUrl.size() > 0) {
                if (statIndex < 0 || statIndex >= statUrl.size()) {
                    url = statUrl.get(0);
                } else {
                    url = statUrl.get(statIndex);
                }
            }
        } else if ("configUrl".equals(key)) {
            List<String> cfgUrl;

            if (configUrls.containsKey(env)) {
                cfgUrl = configUrls.get(env);
            } else {
                return "";
            }

            if (cfgUrl.size() > 0) {
                if (configIndex < 0 || configIndex >= cfgUrl.size()) {
                    url = cfgUrl.get(0);
                } else {
                    url = cfgUrl.get(configIndex);
                }
            }
        }
        return url;
    }

    public void setGateWayUrls(List<String> gateWayurl) {
        if (gateWayurl != null && gateWayurl.size() > 0) {
            gateWayUrls.put(buildType, gateWayurl);
        }
    }

    public void setConfigUrls(List<String> cfgUrl) {
        if (cfgUrl != null && cfgUrl.size() > 0) {
            configUrls.put(buildType, cfgUrl);
        }
    }

    public List<String> getConfigUrls() {
        return configUrls.get(buildType);
    }

    public List<String> getAllConfigUrls() {
        if (allConfigUrls.containsKey(getBuildType())) {
            return allConfigUrls.get(getBuildType());
        }
        return null;
    }

    public int getConfigIndex() {
        return configIndex;
    }

    public void setCashierUrls(List<String> cashierUrl) {
        if (cashierUrl != null && cashierUrl.size() > 0) {
            cashierUrls.put(buildType, cashierUrl);
        }
    }

    public void setStatUrls(List<String> statUrl) {
        if (statUrl != null && statUrl.size() > 0) {
            statUrls.put(buildType, statUrl);
        }
    }

    public static String getBuildType() {
        return buildType;
    }


    public void setConfigIndex(int index) {
        if (configUrls.get(buildType) != null
                && index >= 0 && index < configUrls.get(buildType).size()) {
            configIndex = index;
        }
    }

    public void putUrl(String key, String env, String url) {
        if (TextUtils.isEmpty(env) || TextUtils.isEmpty(url)) {
            return;
        }

        List<String> urls = new ArrayList<String>();
        urls.add(url);

        putUrls(key, env, urls);
    }

    public void putUrls(String key, String env, List<String> urls) {
        if (TextUtils.isEmpty(env) || urls == null || urls.size() == 0) {
            return;
        }

        if ("gateWay".equals(key)) {
            gateWayUrls.put(env, urls);
        } else if ("cashierUrl".equals(key)) {
            cashierUrls.put(env, urls);
        } else if ("statUrl".equals(key)) {
            statUrls.put(env, urls);
        } else if ("configUrl".equals(key)) {
            configUrls.put(env, urls);
            allConfigUrls.put(env, urls);
        }
    }

    public void initConfig(long delay, int type) {
        ConfigHelper.getInstance().initConfig(delay, type);
    }
}
