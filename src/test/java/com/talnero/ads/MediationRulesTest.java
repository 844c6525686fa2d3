package com.talnero.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.talnero.ads.ad.AdTabUtils;
import com.talnero.ads.cloud.CloudConfig;
import com.talnero.ads.config.AdConfig;
import com.talnero.ads.config.AdError2;
import com.talnero.ads.config.AdGroupLoadListener;
import com.talnero.ads.config.AdLoader;
import com.talnero.ads.config.AdRequest;
import com.talnero.ads.config.AdWrapper;
import com.talnero.ads.config.InterstitialAd;
import com.talnero.ads.config.PreloadListener;
import com.talnero.ads.layer.AdInfo;
import com.talnero.ads.layer.LayerAdWrapper;
import com.talnero.ads.layer.LayerInfo;
import com.talnero.ads.sdk.AdConfiguration;
import com.talnero.ads.sdk.AdSdk;
import com.talnero.aggregationsdk.AdNetworksTest;
import com.talnero.common.util.Registry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adnetworks.StandInAds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mediation's rules, with the host's config store and two loaders that the test answers for. */
@RunWith(RobolectricTestRunner.class)
public class MediationRulesTest {
    private final Map<String, String> values = new HashMap<>();
    private FakeLoader a;
    private FakeLoader b;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Registry.setContext(app);
        values.put("layer_config", "[" + layer("L1", "srca:p1", "srca:p2") + "," + layer("L2", "srca:q1", "srcb:q2")
                + "," + layer("L3", "srca:r1", "srcb:r2") + "," + layer("L4", "srcb:t0", "srca:t1", "srca:t2")
                + "," + layer("L5", "srca:u1", "srca:u2") + "," + layer("L6", "srca:v1", "srca:v2")
                + "," + layer("F", "fyberitl:f1") + "," + layer("G", "fyberitl:f2") + "]");
        AdConfig adConfig = new AdConfig() {
            protected LayerInfo loadLayerInfo(String layerId) {
                return null;
            }

            protected LayerInfo getCachedLayerInfo(String layerId) {
                return null;
            }

            protected List<String> getFallbackLayerIds() {
                return null;
            }

            public boolean isSdkEnabled() {
                return true;
            }

            public boolean isDisabledLayer(String layerId) {
                return false;
            }

            public String getStrategyName(AdRequest request) {
                return "";
            }

            public boolean shouldLoad(String layerId, boolean forceUseCache, boolean defValue) {
                return defValue;
            }
        };
        AdSdk.init(app, new AdConfiguration.Builder().setCloudConfig(new MapStore()).setAdConfig(adConfig).build());
        a = new FakeLoader(adConfig, "srca");
        b = new FakeLoader(adConfig, "srcb");
        AdWrapperCache.registerLoader("srca", config -> a);
        AdWrapperCache.registerLoader("srcb", config -> b);
    }

    private static String layer(String unit, String... sources) {
        return AdNetworksTest.layer(unit, "itl", sources);
    }

    private static AdInfo unit(String unit) {
        AdInfo info = AdTabUtils.parseLayerInfo("ad:layer_" + unit);
        info.setAdType("itl");
        return info;
    }

    private static String placements(List<AdWrapper> wrappers) {
        List<String> ids = new ArrayList<>();
        for (AdWrapper wrapper : wrappers) {
            ids.add(wrapper.getRequest().adId);
        }
        return ids.toString();
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void sourcesAreAskedInTheLayersOrderAndALoadOfALoadingLayerJoinsIt() {
        Result first = new Result();
        Result second = new Result();
        AdWrapperCache.loadWrappers(unit("L1"), first);
        AdWrapperCache.loadWrappers(unit("L1"), second);
        assertEquals("[p1]", a.started());
        assertTrue(AdWrapperCache.isRequesting(unit("L1")));
        a.answer("p1", false);
        assertEquals("[p1, p2]", a.started());
        a.answer("p2", true);
        assertEquals("loaded [p2]", first.text);
        assertEquals("loaded [p2]", second.text);
        LayerAdWrapper wrapper = (LayerAdWrapper) first.wrappers.get(0);
        assertEquals("L1", wrapper.getUnitId());
        assertEquals("srca", wrapper.getPrefix());
        assertFalse(AdWrapperCache.isRequesting(unit("L1")));
        Result none = new Result();
        AdWrapperCache.loadWrappers(unit("none"), none);
        assertEquals("error 1003", none.text);
    }

    @Test
    public void aLayerIdWithAnExtraAfterItsPartsLoadsPastALayerEntryWithoutPosId() {
        values.put("layer_config", "[{\"layer_id\":\"K\",\"ad_type\":\"itl\"}," + layer("H", "srca:h1") + "]");
        Result result = new Result();
        AdWrapperCache.loadWrappers(unit("H&&x_i_1##%7B%7D"), result);
        a.answer("h1", true);
        assertEquals("loaded [h1]", result.text);
    }

    @Test
    public void parallelSourcesWaitForABetterSourceUpToTheCacheWait() {
        values.put("ad_loader_config", "{\"parallel_count\":{\"itl\":2},\"cache_wait_time_range\":{\"default\":\"1000\"}}");
        Result waited = new Result();
        AdWrapperCache.loadWrappers(unit("L2"), waited);
        assertEquals("[q1]", a.started());
        assertEquals("[q2]", b.started());
        b.answer("q2", true);
        assertEquals(null, waited.text);
        play(1000);
        assertEquals("loaded [q2]", waited.text);
        // The better ad that came late is kept for later.
        a.answer("q1", true);
        assertEquals("[q1]", placements(AdWrapperCache.getWrappers(unit("L2"))));

        Result better = new Result();
        AdWrapperCache.loadWrappers(unit("L3"), better);
        b.answer("r2", true);
        a.answer("r1", true);
        assertEquals("loaded [r1, r2]", better.text);
    }

    @Test
    public void failedSourcesWaitOutTheirPunishmentAndDisabledTypesAreSkipped() {
        values.put("ad_loader_config", "{\"punishment_time_range\":{\"default\":\"60000\"}}");
        values.put("ad_disable_type", "[\"srcb\"]");
        Result result = new Result();
        AdWrapperCache.loadWrappers(unit("L4"), result);
        a.answer("t1", false);
        a.answer("t2", false);
        assertEquals("[]", b.started());
        assertEquals("error 1001", result.text);
        assertTrue(result.message, result.message.contains("srcb: 9001"));

        AdWrapperCache.loadWrappers(unit("L4"), result);
        assertEquals("[t1, t2]", a.started());
        assertTrue(result.message, result.message.contains("srca: 1001"));
        AdInfo reset = unit("L4");
        reset.resetLoadState();
        AdWrapperCache.loadWrappers(reset, result);
        assertEquals("[t1, t2, t1]", a.started());
    }

    @Test
    public void aPreloadFillsTheCacheWithOneOrEverySourceAndWrappersExpire() {
        PreloadListener quiet = new PreloadListener() {
            @Override
            public void onAdError(String groupId, String layerId, String placement, AdError2 adError) {
            }
        };
        AdWrapperCache.preload(unit("L5"), true, quiet);
        a.answer("u1", true);
        assertEquals("[u1]", placements(AdWrapperCache.getWrappers(unit("L5"))));
        assertEquals("[u1]", a.started());

        values.put("ad_expired", "{\"srca\":50}");
        AdWrapperCache.preload(unit("L6"), false, quiet);
        a.answer("v1", true);
        a.answer("v2", true);
        assertEquals("[v1, v2]", placements(AdWrapperCache.getWrappers(unit("L6"))));
        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertEquals("[]", placements(AdWrapperCache.getWrappers(unit("L6"))));
    }

    @Test
    public void aNetworkLoaderRefusesAPlacementHoldingAnUnshownAdOrThatHadNoFillLately() {
        values.put("omc_app_key", "{\"fyber\":\"app1\"}");
        values.put("ad_loader_config", "{\"no_fill_interval\":60000}");
        System.setProperty(StandInAds.NO_FILL_PROPERTY, "f2");
        Result result = new Result();
        AdWrapperCache.loadWrappers(unit("F"), result);
        play(StandInAds.FILL_DELAY_MS);
        assertEquals("loaded [f1]", result.text);
        AdWrapperCache.loadWrappers(unit("F"), result);
        assertTrue(result.message, result.message.contains("fyberitl: 1001"));
        ((InterstitialAd) result.wrappers.get(0).getAd()).show();
        AdWrapperCache.loadWrappers(unit("F"), result);
        play(StandInAds.FILL_DELAY_MS);
        assertEquals("loaded [f1]", result.text);

        AdWrapperCache.loadWrappers(unit("G"), result);
        play(StandInAds.FILL_DELAY_MS);
        assertTrue(result.message, result.message.contains("NO_FILL"));
        AdWrapperCache.loadWrappers(unit("G"), result);
        assertTrue(result.message, result.message.contains("fyberitl: 1001"));
    }

    private static final class Result implements AdGroupLoadListener {
        String text;
        String message;
        List<AdWrapper> wrappers;

        @Override
        public void onAdLoaded(String groupId, List<AdWrapper> adWrappers) {
            wrappers = adWrappers;
            text = "loaded " + placements(adWrappers);
        }

        @Override
        public void onAdError(String groupId, String layerId, String placement, AdError2 adError) {
            text = "error " + adError.getCode();
            message = adError.getMessage();
        }
    }

    /** A network whose requests the test answers. */
    private static final class FakeLoader extends AdLoader {
        private final List<AdRequest> requests = new ArrayList<>();

        FakeLoader(AdConfig config, String prefix) {
            super(config);
            this.prefix = prefix;
        }

        @Override
        public int checkRequest(AdRequest request) {
            return isAlreadyLoaded(request) ? 1001 : super.checkRequest(request);
        }

        @Override
        protected void doStartLoad(AdRequest request) {
            requests.add(request);
        }

        String started() {
            List<AdWrapper> wrappers = new ArrayList<>();
            for (AdRequest request : requests) {
                wrappers.add(new AdWrapper(request, 0, null, null));
            }
            return placements(wrappers);
        }

        void answer(String placement, boolean fill) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                AdRequest request = requests.get(i);
                if (request.adId.equals(placement)) {
                    if (fill) {
                        notifyLoaded(request, Collections.singletonList(new AdWrapper(request, 60000, placement, createTrackingKey(request))));
                    } else {
                        notifyError(request, new AdError2(0, "NO_FILL"));
                    }
                    return;
                }
            }
        }
    }

    /** The host's config store, in memory. */
    private final class MapStore implements CloudConfig.Provider {
        public void updateConfig(Context context, String portal, String key, String value) {
            values.put(key, value);
        }

        public boolean hasConfig(Context context, String key) {
            return values.containsKey(key);
        }

        public String getString(Context context, String key, String defValue) {
            return values.containsKey(key) ? values.get(key) : defValue;
        }

        public int getInt(Context context, String key, int defValue) {
            return (int) getLong(context, key, defValue);
        }

        public long getLong(Context context, String key, long defValue) {
            try {
                return Long.parseLong(values.get(key));
            } catch (NumberFormatException e) {
                return defValue;
            }
        }

        public boolean getBoolean(Context context, String key, boolean defValue) {
            return values.containsKey(key) ? Boolean.parseBoolean(values.get(key)) : defValue;
        }

        public Map<String, Object> getConfigMap(String portal) {
            return new HashMap<String, Object>(values);
        }
    }
}
