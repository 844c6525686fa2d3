package com.talnero.aggregationsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.talnero.app.DefaultService;
import com.talnero.ccf.cloud.CloudConfigFetcher;
import com.talnero.cloudconfig.CloudConfigManager;
import com.talnero.beyla.BeylaTracker;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import localserver.ConfigServer;
import localserver.StatsServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The host's and the system's part in the start tests. */
final class StartHost {
    private StartHost() {
    }

    /** A cloud config server serving these portals (a JSON text); the SDK is pointed at it. */
    static ConfigServer configServer(String portals) throws IOException {
        File file = File.createTempFile("portals", ".json");
        Files.write(file.toPath(), portals.getBytes(StandardCharsets.UTF_8));
        ConfigServer config = ConfigServer.start(file);
        System.setProperty(CloudConfigFetcher.CONFIG_URL_KEY, config.getConfigUrl());
        return config;
    }

    /** The game's activity, with the SDK started the Unity way in Prod and its ad layers pulled. */
    static Activity startUnity() throws InterruptedException {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HashMap<String, String> params = new HashMap<>();
        params.put("env", "Prod");
        GameWrapper.init2(game, params);
        for (int i = 0; i < 100 && !CloudConfigManager.getInstance().hasConfig("layer_config"); i++) {
            settle(50);
        }
        return game;
    }

    static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fires the upload alarm, starts the service it asks for, and gives "name params" of each event the server got. */
    static List<String> upload(Activity game, StatsServer stats) throws Exception {
        game.sendBroadcast(new Intent(BeylaTracker.ACTION_ALARM).setPackage(game.getPackageName()));
        settle(50);
        Robolectric.buildService(DefaultService.class, shadowOf(game.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        for (int i = 0; i < 200 && stats.getUploads().isEmpty(); i++) {
            settle(50);
        }
        List<String> events = new ArrayList<>();
        for (JSONObject event : stats.getEvents()) {
            events.add(event.getString("name") + " " + event.opt("params"));
        }
        return events;
    }
}
