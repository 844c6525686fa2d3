package com.talnero.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talnero.aggregationsdk.ConfigHelper;
import com.talnero.beyla.store.EventStore;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.openapi.ShareItStats;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import localserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudConfigTest {
    private static final String PORTALS = "{\"common_config\":{\"version\":\"3\",\"configs\":"
            + "{\"greeting\":\"hi\",\"max_level\":40,\"ccf_version\":\"3\"}},"
            + "\"ad\":{\"version\":\"8\",\"configs\":{\"cache_ms\":\"9000000000\",\"ads_on\":true}}}";

    private final List<String> heard = new ArrayList<>();

    private static List<String> pullResults() {
        List<String> results = new ArrayList<>();
        for (EventStore.Event event : EventStore.getInstance().loadEvents(50)) {
            if (event.name.equals("CFG_PullResult")) {
                results.add(event.params.optString("portal") + ":" + event.params.optString("result"));
            }
        }
        return results;
    }

    private static void waitForPulls() throws InterruptedException {
        for (int i = 0; i < 200 && !ConfigHelper.hasConfig("ads_on", false); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void pulledValuesAreReadKeptUpdatedAndSurviveAFailedPull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShareItStats.init(app, null, "2.1.2.1", "app-1", null);
        File file = File.createTempFile("portals", ".json");
        Files.write(file.toPath(), PORTALS.getBytes(StandardCharsets.UTF_8));
        ConfigServer server = ConfigServer.start(file);
        System.setProperty(CloudConfigFetcher.CONFIG_URL_KEY, server.getConfigUrl());
        List<PortalConfig> portals = Arrays.asList(new PortalConfig("common_config", PortalConfig.STATUS_ENABLED),
                new PortalConfig("ad", PortalConfig.STATUS_ENABLED));

        CloudConfigManager.getInstance().init(app, portals);
        waitForPulls();
        assertEquals(Arrays.asList("common_config:10000", "ad:10000"), pullResults());
        assertEquals("hi", ConfigHelper.getStringConfig("greeting", "", false));
        assertEquals(40, ConfigHelper.getIntConfig("max_level", 0, false));
        assertEquals(9000000000L, ConfigHelper.getLongConfig("cache_ms", 0, false));
        assertTrue(ConfigHelper.getBooleanConfig("ads_on", false, true));
        assertEquals("3", CloudConfigReader.getString(app, "ccf_version"));
        assertEquals(40, CloudConfigReader.getInt(app, "max_level", 0));
        assertEquals("3", server.getRequests().get(1).getString("config_version"));
        // A missing key, or one that isn't a number, gives the default.
        assertEquals(7, ConfigHelper.getIntConfig("no_such_key", 7, false));
        assertEquals(7, ConfigHelper.getIntConfig("greeting", 7, false));
        assertFalse(ConfigHelper.hasConfig("no_such_key", false));

        CloudConfigManager.getInstance().registerListener("ad", (portal, values) -> heard.add(portal + "=" + values.get("ads_on")));
        CloudConfigManager.getInstance().updateConfig(app, "ad", "ads_on", "false");
        assertEquals(Arrays.asList("ad=false"), heard);
        assertFalse(ConfigHelper.getBooleanConfig("ads_on", true, false));

        // The stand-in goes down: the pull fails, is reported, and the values stay.
        server.stop();
        assertFalse(CloudConfigManager.getInstance().pull(app, "ad"));
        assertEquals("ad:1001", pullResults().get(2));
        assertEquals("hi", ConfigHelper.getStringConfig("greeting", "", false));

        // A restart reads the kept values back before any pull (the last pull is recent).
        CloudConfigManager.getInstance().init(app, portals);
        assertEquals(40, ConfigHelper.getIntConfig("max_level", 0, false));
        Map<String, Object> ad = CloudConfigReader.getAllValues("ad");
        assertEquals("false", ad.get("ads_on"));
        Thread.sleep(300);
        assertEquals(3, pullResults().size());
    }
}
