/*
 * Shows a dialog fragment promoting one app, filled from a JSON record given to setData, or read
 * from stored preferences when that record is null. setData has to run before the view is created,
 * because onViewCreated reads the record to fill the title, score, name and icon, attach the two
 * click listeners and start a one-second countdown on a main-thread Handler. When the countdown
 * reaches zero while the fragment is resumed, installApp dismisses the dialog, installs the
 * downloaded APK through a file-provider URI and reports the result "automatic". Manual install,
 * close and back each report their own result. Every view creation also reports a show event and
 * increments a stored per-package show count.
 */
package app.promotion;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.stats.StatsReporter;

import com.bumptech.glide.Glide;
import com.talnero.ads.download.DownloadUtils;
import com.talnero.ads.log.AdLogger;
import com.talnero.common.settings.Logger2;
import com.talnero.common.utils.FileProviderUtils;
import com.talnero.common.widget.BaseDialogFragment;
import com.talnero.promotion.core.R;
import com.talnero.promotion.core.data.InstallUtils;
import com.talnero.promotion.core.data.PromotionPrefs;
import com.talnero.promotion.core.view.RatingBar;

import java.io.File;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionDialog extends BaseDialogFragment {
    public static PromotionDialog current = null;
    /**
     * Promotion record. While it is null, onViewCreated leaves the views empty and installApp
     * skips the install.
     */
    public JSONObject data = null;
    public TextView installTimeText;
    public ImageView iconImage;
    public TextView titleText;
    public TextView contentText;
    public TextView actionButton;
    public ImageView closeButton;
    public RatingBar ratingBar;
    public TextView scoreText;
    /**
     * Seconds left before the automatic install. onViewCreated replaces it with the record's
     * value, and each timer tick lowers it by one.
     */
    public int countdown = 5;
    /**
     * Read from the record in setData. When missing from the JSON it becomes "". If setData never
     * stores a record it stays null, and that null still goes to the stats calls.
     */
    public String packageName;
    /**
     * Set to true only when onViewCreated starts the timer. Ticks that arrive while it is false
     * are ignored.
     */
    public boolean timerRunning = false;
    // Counts down once a second while the dialog is resumed; installs when the countdown runs out
    @SuppressLint({"HandlerLeak"})
    public Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message code 1 is the only tick code used. Any other message does nothing.
            if (msg.what == 1 && PromotionDialog.this.timerRunning) {
                // A tick that arrives while the fragment is not resumed does not count down. The
                // path below only re-arms it for another second, so the countdown pauses instead
                // of being lost.
                if (PromotionDialog.this.isResumed()) {
                    AdLogger.d("Promotion.Dialog", "timer 1s.");
                    PromotionDialog.this.countdown = PromotionDialog.this.countdown - 1;
                    PromotionDialog.this.installTimeText.setText(PromotionDialog.this.getString(R.string.dialog_show_time, Integer.valueOf(PromotionDialog.this.countdown)));
                    // With countdown 5, ticks one to four leave 4, 3, 2 and 1 and re-arm. The
                    // fifth tick leaves 0 and installs, about five seconds after the timer starts.
                    if (PromotionDialog.this.countdown > 0) {
                        // Clearing pending ticks before posting keeps a single tick in flight, so
                        // the count never drops faster than once a second.
                        PromotionDialog.this.timerHandler.removeMessages(1);
                        PromotionDialog.this.timerHandler.sendEmptyMessageDelayed(1, 1000);
                        return;
                    }
                    installApp(PromotionDialog.this, "automatic");
                    return;
                }
                PromotionDialog.this.timerHandler.removeMessages(1);
                PromotionDialog.this.timerHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * If the stored JSON cannot be parsed, data ends up null and packageName keeps its previous
     * value.
     */
    public void setData(JSONObject json) {
        if (json == null) {
            try {
                json = new JSONObject(PromotionPrefs.getPromotionApp(getContext()));
            } catch (JSONException e) {
                Logger2.d("Promotion.Dialog", e);
            }
        }
        this.data = json;
        if (this.data == null) {
            Logger2.d("Promotion.Dialog", "#setData return, json = null");
            return;
        }
        this.packageName = this.data.optString("packageName");
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_promotion_app, container, false);
    }

    /**
     * A back key-down reports "action_back", dismisses the dialog and consumes the event. Any
     * other key or key action goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        StatsReporter.collectInstallationClick(getContext(), this.packageName, "action_back");
        dismiss();
        return true;
    }

    /**
     * Without this, a pending tick would find the fragment not resumed and would keep re-posting
     * itself every second.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.timerHandler != null) {
            this.timerHandler.removeMessages(1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.installTimeText = (TextView) view.findViewById(R.id.promotion_install_time);
        this.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        this.scoreText = (TextView) view.findViewById(R.id.game_score);
        this.iconImage = (ImageView) view.findViewById(R.id.dialog_image);
        this.titleText = (TextView) view.findViewById(R.id.dialog_title);
        this.contentText = (TextView) view.findViewById(R.id.dialog_content);
        this.actionButton = (TextView) view.findViewById(R.id.dialog_button);
        this.closeButton = (ImageView) view.findViewById(R.id.dialog_close);
        // With no record, the views stay unfilled and no timer starts, but the show event and show
        // count below are still recorded.
        if (this.data == null) {
            Logger2.d("Promotion.Dialog", "#initData return, json = null");
        } else {
            this.titleText.setText(getString(R.string.dialog_recommend));
            String score = PromotionPrefs.getScoreNumber(getContext(), this.packageName);
            if (TextUtils.isEmpty(score)) {
                // No stored score yet: pick one between 9.0 and 9.9 and remember it
                float curScore = ((float) new Random().nextInt(10)) / 10.0f;
                // For example, if nextInt returns 3, the score is 9.0 + 0.3 = 9.3. It is stored as
                // a string so that later showings of this package reuse it.
                this.ratingBar.setStarMark(9.0f + curScore);
                this.scoreText.setText(String.valueOf(9.0f + curScore));
                PromotionPrefs.setScoreNumber(getContext(), this.packageName, String.valueOf(9.0f + curScore));
            } else {
                // A stored score that is not a valid float makes parseFloat throw
                // NumberFormatException, which is not caught here.
                float curScore2 = Float.parseFloat(score);
                this.ratingBar.setStarMark(curScore2);
                this.scoreText.setText(String.valueOf(curScore2));
            }
            // The countdown starts from the record's impressionDuration, or 5 when that key is
            // absent.
            this.countdown = this.data.optInt("impressionDuration", 5);
            this.installTimeText.setText(getString(R.string.dialog_show_time, Integer.valueOf(this.countdown)));
            this.contentText.setText(this.data.optString("gameName"));
            String icon = this.data.optString("thumbUrl");
            Glide.with(this).load(DownloadUtils.convertUrl(icon)).into(this.iconImage);
            Logger2.d("Promotion.Dialog", "#initData icon= " + icon);
            this.actionButton.setOnClickListener(new InstallClickListener(this));
            this.closeButton.setOnClickListener(new CloseClickListener(this));
            // The first tick is posted a full second out, so the starting value stays on screen
            // for one second before the first decrement.
            if (this.timerHandler != null) {
                this.timerRunning = true;
                this.timerHandler.removeMessages(1);
                this.timerHandler.sendEmptyMessageDelayed(1, 1000);
                Logger2.d("Promotion.Dialog", "#startTimer");
            }
        }
        // The show is reported and the per-package count rises on every view creation, including
        // when data is null.
        StatsReporter.collectInstallationShow(getContext(), this.packageName);
        int showCount = PromotionPrefs.getShowCount(getContext(), this.packageName);
        PromotionPrefs.setShowCount(getContext(), this.packageName, showCount + 1);
    }

    /**
     * Dismisses first. If there is a record, it passes downloadUrl through
     * DownloadUtils.convertUrl, treats the result as a file path, wraps that in a FileProvider
     * content URI and hands it to InstallUtils. The click is reported with the given result either
     * way.
     */
    public static void installApp(PromotionDialog dialog, String result) {
        dialog.dismiss();
        if (dialog.data == null) {
            Logger2.d("Promotion.Dialog", "#toInstallApp return, json = null");
        } else {
            String filePath = DownloadUtils.convertUrl(dialog.data.optString("downloadUrl"));
            Uri uri = FileProviderUtils.getUriForFile(dialog.getContext(), new File(filePath));
            InstallUtils.installApk(dialog.getActivity(), uri);
            Logger2.d("Promotion.Dialog", "#toInstallApp filePath = " + filePath);
        }
        StatsReporter.collectInstallationClick(dialog.getContext(), dialog.packageName, result);
    }
}
