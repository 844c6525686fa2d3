/*
 * Keeps the one VastPlayer currently playing and maps hardware volume keys onto its mute state.
 * setPlayer swaps the reference without releasing the old player, while releasePlayer releases and
 * clears it. onVolumeKey reads the system music volume and a saved volume through DisplayUtils to
 * choose between muting, unmuting with a restore, or showing the volume bar.
 */
package com.talnero.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

public class VideoPlayerManager {

    private static final String TAG = "VideoPlayerManager";

    //播放的player
    private VastPlayer player;

    private static volatile VideoPlayerManager instance;

    private VideoPlayerManager() {

    }

    /**
     * The whole method is synchronized, so every caller takes the class lock. The inner check
     * still builds the manager only once.
     */
    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    public VastPlayer getPlayer() {
        return player;
    }

    public void setPlayer(VastPlayer player) {
        this.player = player;
    }

    public void releasePlayer() {
        Log.d(TAG, "releaseVideoPlayer");
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public boolean onVolumeKey(int keyCode) {
        if (player != null && player.getContext() != null) {
            // Stays 0 when no AudioManager is available, which sends both keys down their
            // zero-volume branches.
            int currentVolume = 0;
            AudioManager audio = (AudioManager) player.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audio != null) {
                currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            // 记录关闭静音前系统声音大小，用于恢复系统声音
            int lastSystemVolume = DisplayUtils.getSavedVolume(player.getContext());

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume up at 0 with the restorable flag set unmutes, restores the saved
                    // level and clears the flag, so the restore happens once.
                    if (currentVolume == 0 && DisplayUtils.isVolumeRestorable(player.getContext())) {
                        setPlayerMuted(false);
                        if (audio != null) {
                            audio.setStreamVolume(AudioManager.STREAM_MUSIC, lastSystemVolume,
                                    AudioManager.FLAG_PLAY_SOUND);
                        }
                        DisplayUtils.setVolumeRestorable(player.getContext(), false);
                    } else if (currentVolume > 0) {
                        player.showVolumeBar();
                    }
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume down at 0 mutes if a restore is pending and clears the flag. At 0
                    // without the flag, the player is unmuted.
                    if (currentVolume == 0 && DisplayUtils.isVolumeRestorable(player.getContext())) {
                        setPlayerMuted(true);
                        DisplayUtils.setVolumeRestorable(player.getContext(), false);
                    } else if (currentVolume == 0) {
                        setPlayerMuted(false);
                    }
                    break;
                default:
                    break;
            }
        }
        // Returned in every case, including when no player is set.
        return false;
    }

    private void setPlayerMuted(boolean muted) {
        if (player != null) {
            player.setMuted(muted);
        }
    }
}
