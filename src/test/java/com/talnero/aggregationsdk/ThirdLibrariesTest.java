package com.talnero.aggregationsdk;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.talnero.openapi.BeylaEventUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Facebook's and Flurry's helpers with the game's keys in the manifest: the SDK's start builds both
 * real libraries, and an event in BeylaEventUtil's Flurry form reaches Flurry. The libraries start
 * once per process (ThirdLibraryManager), so the run without a key is ThirdLibrariesSkipTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLibrariesTest {
    static final String AD_PORTAL = "{\"ad\":{\"version\":\"1\",\"configs\":{\"layer_config\":["
            + AdNetworksTest.layer("itl_main", "itl", "fyberitl:spot_itl") + "]}}}";

    /** What Flurry recorded: its frames (files/.fstreaming), as text. */
    static String flurryFrames(Context context) throws Exception {
        File dir = new File(context.getFilesDir(), ".fstreaming");
        if (!dir.exists()) {
            return "";
        }
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            StringBuilder text = new StringBuilder();
            for (Path file : files) {
                text.append(new String(Files.readAllBytes(file), ISO_8859_1));
            }
            return text.toString();
        }
    }

    /** Flurry's record of an event's name (Base64 in its frames). */
    static String flurryEventName(String name) {
        return "\"fl.event.name\":\"" + Base64.getEncoder().encodeToString(name.getBytes(ISO_8859_1)) + "\"";
    }

    static void waitForFacebook() throws InterruptedException {
        for (int i = 0; i < 100 && !FacebookSdk.isInitialized(); i++) {
            StartHost.settle(20);
        }
    }

    @Test
    public void withTheKeysFacebookAndFlurryStartAndFlurryGetsTheEventsOfTheFlurryForm() throws Exception {
        StartHost.configServer(AD_PORTAL);
        Activity game = StartHost.startUnity();
        waitForFacebook();
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("1234567890", FacebookSdk.getApplicationId());

        HashMap<String, String> params = new HashMap<>();
        params.put("item", "sword");
        BeylaEventUtil.onEventWithFlurry(game, "shop_buy", params);
        String frames = flurryFrames(game);
        for (int i = 0; i < 100 && !frames.contains(flurryEventName("shop_buy")); i++) {
            StartHost.settle(50);
            frames = flurryFrames(game);
        }
        assertTrue(frames, frames.contains("\"fl.apikey\":\"EXAMPLEFLURRYKEY0000\""));
        assertTrue(frames, frames.contains(flurryEventName("shop_buy")));
    }
}
