/*
 * Shows a VAST video interstitial. bindAd checks the ad's player config and passes it to
 * setupVastAd. setupVastAd resets the per-show reporting state, builds a VastPlayer wired to a
 * tracking listener, adds it to the ad container, attaches, prepares and plays it, then broadcasts
 * a show action. The listener turns player callbacks into stats reports tagged with request id,
 * placement id and creative type. It tracks the furthest stage reached, so resume and skip reports
 * carry that stage. Boolean latches limit video clicks, resumes and companion clicks to one report
 * per setup, while clicks and dismissals from the base factory are forwarded to the player.
 */
package com.talnero.ads.interstitial.factories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;

import com.talnero.ads.interstitial.broadcast.InterstitialBroadcasts;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.player.vast.PlayerConfig;
import com.talnero.ads.sharemob.ShareAd;
import com.talnero.ads.sharemob.stats.AdStatsReporter;
import com.talnero.ads.video.PlayerEventListener;
import com.talnero.ads.video.VastPlayer;
import com.talnero.buildinfo.R;

public class VastVideoInterstitial extends BaseInterstitialFactory {
    /**
     * Null until setupVastAd runs, which is why onClicked and onDismissed check it before
     * forwarding.
     */
    private VastPlayer player;
    private Activity activity;
    private ShareAd shareAd;

    private String rid;
    private String pid;
    private String creativeType;

    /**
     * Latch that lets only the first video click of a setup be reported.
     */
    private boolean clickReported = false;
    /**
     * Stage values are 0 before start, 1 start, 2 first quartile, 3 midpoint, 4 third quartile and
     * 5 complete, sent as a string; a skip after the midpoint reports "3".
     */
    private int reportStage;
    /**
     * Only gates the onPause log line; no stats are sent for a pause.
     */
    private boolean pauseReported = false;
    private boolean resumeReported = false;
    /**
     * Set once playback completes; it chooses the position label attached to a later video click.
     */
    private boolean completed = false;
    /**
     * Latch for the companion click report, separate from the video click latch.
     */
    private boolean companionClickReported = false;

    @Override
    protected int getLayoutId() {
        return R.layout.adshonor_vast_video;
    }

    @Override
    protected boolean bindAd(Activity activity, ShareAd shareAd) {
        // Any missing link (ad, its data, or player config) returns false before any player or
        // view is created.
        if (shareAd == null || shareAd.getAdshonorData() == null
                || shareAd.getAdshonorData().getPlayerConfig() == null) {
            return false;
        }
        // Must be set before setupVastAd, which reads this field for the placement and request
        // ids, and the listener reads it for every report.
        this.shareAd = shareAd;
        return setupVastAd(activity, shareAd.getAdshonorData().getPlayerConfig());
    }

    protected boolean setupVastAd(Activity activity, PlayerConfig adConfig) {
        if (adConfig == null) {
            Logger2.e("AD.InterstitialVast", "config is null");
            return false;
        }
        // Resets all latches and the stage, so calling setup again on the same instance reports
        // from stage 0 again.
        this.activity = activity;
        this.clickReported = false;
        this.reportStage = 0;
        this.pauseReported = false;
        this.resumeReported = false;
        this.completed = false;
        this.companionClickReported = false;
        this.player = createPlayer(this.activity, adConfig, VastPlayer.STYLE_INTERSTITIAL);
        ((ViewGroup) activity.findViewById(R.id.adContainer)).addView(this.player);

        this.player.attach(this.activity);

        this.player.prepare();
        this.player.play();

        this.pid = shareAd.getPlacementId();
        this.rid = this.shareAd.getRequestId();
        // Fixed for every report this factory sends.
        this.creativeType = "interstitial";

        Logger2.d("AD.InterstitialVast", "pid-" + this.pid + " rid-" + this.rid + " creativeType-" + this.creativeType);
        // report show event
        InterstitialBroadcasts.send(this.activity, "com.talnero.ads.action.interstitial.show");
        return true;
    }

    @Override
    protected void onClicked() {
        super.onClicked();
        if (player != null) {
            player.handleClick();
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (player != null) {
            player.handleDismiss();
        }
    }

    /**
     * Returns null for every width, so this factory supplies no computed size.
     */
    @Override
    protected Point getAdSize(int width) {
        return null;
    }

    /**
     * Countdown display and close binding are left empty, so this factory shows no countdown and
     * binds no close handler of its own.
     */
    @Override
    protected void showCountdown(String secs) {
    }

    @Override
    protected void updateCountdown(String secs) {
    }

    @Override
    protected void bindClose(final Activity activity) {
    }

    /**
     * The listener reads rid, pid, creativeType and shareAd from the factory's fields at callback
     * time, not when the listener is created, so values assigned later in setupVastAd are the ones
     * reported.
     */
    private VastPlayer createPlayer(Context context, PlayerConfig config, int styleId) {
        VastPlayer vastPlayer = new VastPlayer(context, styleId);
        vastPlayer.setAd(config);
        vastPlayer.setTrackListener(new PlayerEventListener() {
            @Override
            public void onCreativeView() {
                Logger2.d("AD.InterstitialVast", "onCreativeView");
            }

            @Override
            public void onStart(String url) {
                Logger2.d("AD.InterstitialVast", "onStart");
                // Each progress callback overwrites the stage and reports it with the "non"
                // action, with no latch, so a repeated callback reports again.
                reportStage = 1;
                AdStatsReporter.reportVideoEvent(rid, pid, creativeType, reportStage + "", "non", shareAd.getAdshonorData());
            }

            @Override
            public void onFirstQuartile(String url) {
                reportStage = 2;
                AdStatsReporter.reportVideoEvent(rid, pid, creativeType, reportStage + "", "non", shareAd.getAdshonorData());
                Logger2.d("AD.InterstitialVast", "onFirstQuartile");
            }

            @Override
            public void onMidpoint(String url) {
                Logger2.d("AD.InterstitialVast", "onMidpoint");
                reportStage = 3;
                AdStatsReporter.reportVideoEvent(rid, pid, creativeType, reportStage + "", "non", shareAd.getAdshonorData());
            }

            @Override
            public void onThirdQuartile(String url) {
                Logger2.d("AD.InterstitialVast", "onThirdQuartile");
                reportStage = 4;
                AdStatsReporter.reportVideoEvent(rid, pid, creativeType, reportStage + "", "non", shareAd.getAdshonorData());
            }

            @Override
            public void onComplete(String url) {
                // Set before the stage-5 report so that a later video click is tagged "tailbutton"
                // instead of "cardbutton".
                completed = true;
                reportStage = 5;
                AdStatsReporter.reportVideoEvent(rid, pid, creativeType, reportStage + "", "non", shareAd.getAdshonorData());
                Logger2.d("AD.InterstitialVast", "onComplete");
            }

            @Override
            public void onMute(String url) {
                Logger2.d("AD.InterstitialVast", "onMute");
            }

            @Override
            public void onUnmute(String url) {
                Logger2.d("AD.InterstitialVast", "onUnmute");
            }

            @Override
            public void onPause(String url) {
                // Logs only the first pause; nothing is reported for it.
                if (pauseReported == false) {
                    Logger2.d("AD.InterstitialVast", "onPause");
                    pauseReported = true;
                }
            }

            @Override
            public void onRewind(String url) {
                Logger2.d("AD.InterstitialVast", "onRewind");
            }

            @Override
            public void onResume(String url) {
                // Only the first resume is reported, carrying the current stage; for example, a
                // resume after the first quartile sends "2".
                if (resumeReported == false) {
                    Logger2.d("AD.InterstitialVast", "report onResume");
                    AdStatsReporter.reportVideoEvent(rid, pid, creativeType, reportStage + "", "resume", shareAd.getAdshonorData());
                    resumeReported = true;
                }
            }

            @Override
            public void onFullScreen(String url) {
                Logger2.d("AD.InterstitialVast", "onFullScreen");
            }

            @Override
            public void onExitFullScreen(String url) {
                Logger2.d("AD.InterstitialVast", "onExitFullScreen");
            }

            @Override
            public void onExpand(String url) {
                Logger2.d("AD.InterstitialVast", "onExpand");
            }

            @Override
            public void onCollapse(String url) {
                Logger2.d("AD.InterstitialVast", "onCollapse");
            }

            @Override
            public void onClick(String urls) {
                // urls is parsed with Long.parseLong, so a non-numeric value throws
                // NumberFormatException before the latch is set. The label is "tailbutton" after
                // completion and "cardbutton" otherwise; for example, a click at stage 3 sends
                // "cardbutton".
                if (clickReported == false) {
                    Logger2.d("AD.InterstitialVast", "report click");
                    AdStatsReporter.reportClick(1, pid, rid, creativeType,
                            shareAd.getAdshonorData(), 1,
                            Long.parseLong(urls), completed ? "tailbutton" : "cardbutton");
                    clickReported = true;
                }
            }

            @Override
            public void onClosed(String url) {
                Logger2.d("AD.InterstitialVast", "onClosed");
            }

            @Override
            public void onSkip(String url) {
                // Skips are not latched, so every skip callback is reported with the stage reached
                // so far.
                AdStatsReporter.reportVideoEvent(rid, pid, creativeType, reportStage + "", "skip", shareAd.getAdshonorData());
                Logger2.d("AD.InterstitialVast", "onSkip");
            }

            @Override
            public void onProgress(String url) {
                Logger2.d("AD.InterstitialVast", "onProgress");
            }

            @Override
            public void onCreativeCompanionView() {
                Logger2.d("AD.InterstitialVast", "report onCreativeCompanionView");
                // Reported on every callback with a fixed stage "1" and the position "middlepage".
                AdStatsReporter.reportCompanionShow(rid, pid, creativeType, "1", "middlepage", shareAd.getAdshonorData());
            }

            @Override
            public void onClickCompanionView(String urls) {
                // Reported at most once, with 0L in place of the parsed value the video click
                // sends, and labeled "tailnonbutton".
                if (companionClickReported == false) {
                    Logger2.d("AD.InterstitialVast", "report onClickCompanionView  " + urls);
                    AdStatsReporter.reportClick(1, pid, rid, creativeType,
                            shareAd.getAdshonorData(), 1, 0L, "tailnonbutton");
                    companionClickReported = true;
                }
            }

            @Override
            public void onCompanionClickTracking(String url) {
                Logger2.d("AD.InterstitialVast", "onClickCompanionView");
                // Unlike the click above, this tracking report has no latch and passes the
                // callback's url on every call.
                AdStatsReporter.reportCompanionClick(url, rid, pid, creativeType, shareAd.getAdshonorData());
            }
        });
        return vastPlayer;
    }
}
