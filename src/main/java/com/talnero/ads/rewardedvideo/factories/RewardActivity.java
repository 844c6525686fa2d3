package com.talnero.ads.rewardedvideo.factories;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talnero.ads.rewardedvideo.RewardListener;
import com.talnero.ads.sharemob.ShareAd;
import com.talnero.ads.video.VideoPlayerManager;
import com.talnero.common.util.Registry;

/**
 * Shows a rewarded house ad full screen in the layout of its kind (LayoutRegistry, 7: the VAST
 * video). Back works as the player's close button; the volume keys go to the player.
 */
public class RewardActivity extends Activity {
    /** The VAST video layout. */
    private static final int LAYOUT_VAST_VIDEO = 7;

    private AbstractAdLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object ad = Registry.remove(getIntent().getStringExtra(ShareAd.EXTRA_AD));
        layout = LayoutRegistry.getLayout(LAYOUT_VAST_VIDEO);
        setRequestedOrientation(layout.getOrientationMode(this));
        setContentView(layout.getLayoutId());
        layout.onCreate(savedInstanceState == null ? new Bundle() : savedInstanceState);
        if (!(ad instanceof ShareAd) || !layout.show(this, (ShareAd) ad)) {
            RewardListener listener = ad instanceof ShareAd ? ((ShareAd) ad).getRewardListener() : null;
            if (listener != null) {
                listener.onAdClosed();
            }
            layout = null;
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (layout != null) {
            layout.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (layout != null) {
            layout.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (layout != null) {
            layout.resume();
        }
    }

    @Override
    protected void onPause() {
        if (layout != null) {
            layout.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (layout != null) {
            layout.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (layout != null) {
            layout.destroy();
        }
        VideoPlayerManager.getInstance().releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (layout != null) {
            layout.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        if (VideoPlayerManager.getInstance().getPlayer() != null) {
            VideoPlayerManager.getInstance().getPlayer().handleDismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            VideoPlayerManager.getInstance().onVolumeKey(keyCode);
        }
        return super.onKeyDown(keyCode, event);
    }
}
