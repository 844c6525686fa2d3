package com.talnero.ads.sharemob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.ads.sharemob.views.MediaView;
import com.talnero.buildinfo.R;
import com.talnero.common.util.Registry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import localserver.AdServer;

/** A feed MediaView plays the example's house video ad when its cover is tapped. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewTest {
    @Test
    public void aTappedCoverPlaysTheVideoReportsItsStartAndShowsTheEndFrame() throws Exception {
        Registry.setContext(RuntimeEnvironment.getApplication());
        AdServer server = AdServer.start(new File("example/ads.json"), new File("example/media"));
        String base = server.getAdsUrl().replace("/ads", "");
        JSONArray ads = new JSONObject(new String(Files.readAllBytes(new File("example/ads.json").toPath()))
                .replace("${server}", base)).getJSONArray("ads");
        JSONObject video = null;
        for (int i = 0; i < ads.length(); i++) {
            if ("house_video".equals(ads.getJSONObject(i).getString("ad_id"))) {
                video = ads.getJSONObject(i);
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaView view = new MediaView(activity);
        view.setNativeAd(new NativeAd2(new AdItem(video), "r1", 0));
        int[] playing = {0};
        view.setOnVideoEventChangedCallback(event -> playing[0] += event == 1 ? 1 : 0);
        activity.setContentView(view, new FrameLayout.LayoutParams(-1, -1));

        view.findViewById(R.id.cover_image).performClick();
        for (int i = 0; i < 80 && !server.getTrackHits().contains("start?ad=house_video"); i++) {
            settle();
        }
        assertTrue(server.getTrackHits().toString(), server.getTrackHits().contains("start?ad=house_video"));
        assertTrue(playing[0] > 0);
        assertEquals(View.GONE, view.findViewById(R.id.cover_image).getVisibility());

        View endFrame = view.findViewById(R.id.fl_complete);
        for (int i = 0; i < 100 && endFrame.getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        assertEquals(View.VISIBLE, endFrame.getVisibility());
        assertTrue(view.isPlayingVideo());
        server.stop();
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
