package com.talnero.ads.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talnero.ads.player.view.InterstitialMediaView;
import com.talnero.ads.sharemob.NativeAd2;
import com.talnero.ads.sharemob.data.AdItem;
import com.talnero.buildinfo.R;
import com.talnero.common.util.Registry;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import localserver.MediaServer;

/** The ad video player, its stand-in ExoPlayer and the media views, on the example's 3 s clip. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String CLIP = new File("example/media/clip.mp4").getAbsolutePath();

    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Registry.setContext(RuntimeEnvironment.getApplication());
    }

    /** Lets time pass on the main looper while the player's thread runs. */
    private static void play(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private AdPlayerListener listen(AdPlayerListener player) {
        player.setPlayerListener(new PlayerListener() {
            public void onPreparing() {
                heard.add("preparing");
            }

            public void onBuffering() {
                heard.add("buffering");
            }

            public void onPrepared() {
                heard.add("prepared");
            }

            public void onStarted() {
                heard.add("started");
            }

            public void onCompleted() {
                heard.add("completed");
            }

            public void onSeekCompleted() {
                heard.add("seeked");
            }

            public void onInterrupt() {
            }

            public void onError(String reason, Throwable throwable) {
                heard.add("error " + reason);
            }
        });
        player.setProgressListener(new AdPlayerListener.ProgressListener() {
            public void onBufferingUpdate(int percent) {
            }

            public void onProgressUpdate(int position) {
                heard.add("at " + position);
            }

            public void onDurationChanged(int duration) {
                heard.add("duration " + duration);
            }
        });
        player.setEventListener(event -> heard.add("event " + event));
        player.init();
        return player;
    }

    private void playToEnd(AdPlayerListener player) throws InterruptedException {
        for (int i = 0; i < 100 && !heard.contains("completed") && player.getState() != PlayerState.ERROR; i++) {
            play(100);
        }
        play(100);
    }

    @Test
    public void theSharedPlayerPlaysAFileToTheEnd() throws Exception {
        AdPlayerListener player = listen(PlayerManager.getInstance().getPlayer());
        player.start(CLIP, 0);
        playToEnd(player);

        assertEquals(3000, player.getDuration());
        assertEquals(new Point(320, 180), player.getVideoSize());
        assertEquals(PlayerState.COMPLETED, player.getState());
        assertTrue(heard.toString(), heard.indexOf("preparing") < heard.indexOf("prepared")
                && heard.indexOf("prepared") < heard.indexOf("started")
                && heard.indexOf("started") < heard.indexOf("completed"));
        assertTrue(heard.contains("event 1") && heard.contains("event 4"));
        // The position is reported as it moves while playing, and at the end as the duration.
        int last = -1;
        int between = 0;
        for (String event : heard) {
            if (event.startsWith("at ")) {
                int position = Integer.parseInt(event.substring(3));
                assertTrue(heard.toString(), position >= last);
                between += position > 0 && position < 3000 ? 1 : 0;
                last = position;
            }
        }
        assertTrue(heard.toString(), between >= 3);
        assertEquals(3000, last);

        // The same clip given as a file:// url plays as well.
        heard.clear();
        player.start("file://" + CLIP, 0);
        play(500);
        assertTrue(heard.toString(), heard.contains("started") && !heard.toString().contains("error"));
        assertTrue(player.updatePlayPosition(false) > 0);
    }

    @Test
    public void pauseResumeSeekAndVolumeChangeWhatItReports() throws Exception {
        AdPlayerListener player = listen(PlayerManager.getInstance().getPlayer());
        player.start(CLIP, 0);
        play(1000);
        player.pause();
        play(100);
        int pausedAt = player.updatePlayPosition(false);
        play(1000);
        assertEquals(PlayerState.PAUSED, player.getState());
        assertTrue(heard.contains("event 2"));
        assertEquals(pausedAt, player.getCurrentPosition());

        player.resume();
        play(500);
        assertTrue(player.isPlaying());
        assertTrue(player.updatePlayPosition(false) + " " + pausedAt, player.updatePlayPosition(false) > pausedAt);

        // Stopped, a restart plays the clip again from its start.
        player.stop();
        play(100);
        assertTrue(player.restart());
        play(500);
        int restartedAt = player.updatePlayPosition(false);
        assertTrue(restartedAt + "", player.isPlaying() && restartedAt > 0 && restartedAt <= 500);

        player.seekTo(2500);
        play(200);
        assertTrue(heard.contains("seeked"));
        assertTrue(player.getCurrentPosition() >= 2500);

        player.setVolume(30);
        play(50);
        assertEquals(30, player.getVolume());
        playToEnd(player);
        assertEquals(PlayerState.COMPLETED, player.getState());
    }

    @Test
    public void aMissingOrUnreadableFileIsAnError() throws Exception {
        AdPlayerListener player = listen(PlayerManager.getInstance().getPlayer());
        player.start(new File("example/media/missing.mp4").getAbsolutePath(), 0);
        play(200);
        assertEquals("[error file_not_exist, event 5]", heard.toString());
        assertEquals(PlayerState.ERROR, player.getState());

        // A file that holds no media fails in the player, as an I/O error of its source.
        File text = File.createTempFile("notes", ".mp4");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no video here".getBytes("UTF-8"));
        }
        heard.clear();
        player.start(text.getAbsolutePath(), 0);
        play(500);
        assertTrue(heard.toString(), heard.contains("error error_io"));
        assertFalse(heard.contains("started"));
    }

    @Test
    public void theSingleWrapperPlaysOnItsCallersThread() throws Exception {
        AdPlayerListener player = listen(PlayerManager.getInstance().createPlayer());
        player.setPlayWhenReady(true);
        player.prepare(CLIP);
        playToEnd(player);

        assertTrue(heard.toString(), heard.contains("duration 3000"));
        assertTrue(heard.indexOf("started") < heard.indexOf("completed"));
        assertTrue(heard.contains("event 1") && heard.contains("event 4"));
        assertEquals(PlayerState.COMPLETED, player.getState());

        // Stopped, a restart plays the clip again.
        heard.clear();
        player.stop();
        assertTrue(player.restart());
        play(500);
        assertTrue(heard.toString(), heard.contains("started") && player.updatePlayPosition(false) > 0);
    }

    @Test
    public void aMediaViewShowsProgressMutesAndEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialMediaView view = new InterstitialMediaView(activity);
        view.setNativeAd(new NativeAd2(new AdItem(new JSONObject()
                .put("creative", new JSONObject().put("type", 4).put("video_url", CLIP))), "", 0));
        view.setMuteState(true);
        activity.setContentView(view, new FrameLayout.LayoutParams(-1, -1));
        ProgressBar seek = view.findViewById(R.id.min_seek);
        View sound = view.findViewById(R.id.img_sound);
        AdPlayerListener player = PlayerManager.getInstance().getPlayer();

        play(1500);
        assertEquals(3000, seek.getMax());
        assertTrue(seek.getProgress() >= 1000);
        assertEquals(View.VISIBLE, seek.getVisibility());
        assertEquals(0, player.getVolume());
        sound.performClick();
        play(50);
        assertEquals(100, player.getVolume());
        assertTrue(sound.isSelected());

        play(2000);
        assertEquals(PlayerState.COMPLETED, player.getState());
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_cover_image).getVisibility());
        assertEquals(View.GONE, seek.getVisibility());
        assertEquals(View.GONE, sound.getVisibility());
    }

    @Test
    public void aMediaViewOffersToContinueAfterAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialMediaView view = new InterstitialMediaView(activity);
        File text = File.createTempFile("broken", ".mp4");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("no video here".getBytes("UTF-8"));
        }
        view.setNativeAd(new NativeAd2(new AdItem(new JSONObject()
                .put("creative", new JSONObject().put("type", 4).put("video_url", text.getAbsolutePath()))), "", 0));
        activity.setContentView(view, new FrameLayout.LayoutParams(-1, -1));
        play(500);

        assertEquals(View.VISIBLE, view.findViewById(R.id.continue_layout).getVisibility());
        assertEquals(activity.getString(R.string.adshonor_media_network_err_new_msg),
                ((TextView) view.findViewById(R.id.continue_message)).getText().toString());
    }

    @Test
    public void aVideoUrlIsCachedUntilRemoved() throws Exception {
        MediaServer media = MediaServer.start(new File("example/media"));
        AdPlayerListener player = PlayerManager.getInstance().getPlayer();
        String url = media.getUrl("clip.mp4");
        assertFalse(PlayerManager.getInstance().isCached(url));
        player.startLoad(url, new PlayerMetadata() {
            public void onLoadSuccess(long elapsedMs) {
                heard.add("loaded");
            }

            public void onLoadFailed() {
                heard.add("failed");
            }
        });
        assertEquals("[loaded]", heard.toString());
        assertTrue(PlayerManager.getInstance().isCached(url));

        player.removeCache(url);
        assertFalse(PlayerManager.getInstance().isCached(url));
        player.startLoad(media.getUrl("none.mp4"), new PlayerMetadata() {
            public void onLoadSuccess(long elapsedMs) {
                heard.add("loaded");
            }

            public void onLoadFailed() {
                heard.add("failed");
            }
        });
        assertEquals("[loaded, failed]", heard.toString());
        media.stop();
    }
}
