/*
 * Shows an update prompt with confirm and cancel buttons, then swaps the buttons for a progress
 * bar and size text while a download runs. One shared instance is handed out by getInstance and
 * cleared in dismiss. Callers must call setContentArgs before the view is created, because
 * setupViews reads the message text and the cancellable flag from the arguments. Button taps and
 * the back key are reported through the listener. The progress methods fill in the bar and text
 * whenever their views exist.
 */
package app.update.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.sunit.update.R;
import com.talnero.common.settings.Logger2;
import com.talnero.ads.video.DisplayUtils;
import com.talnero.common.widget.BaseDialogFragment;

public class UpdateDialog extends BaseDialogFragment {

    public interface UpdateDialogListener {
        void onConfirm();
        void onCancel();
    }

    /**
     * Shared dialog; dismiss sets it back to null so the next getInstance builds a fresh fragment
     * with fresh arguments.
     */
    private static UpdateDialog instance;
    private UpdateDialogListener listener;
    private TextView contentText;
    private View buttonLayout;
    private View progressLayout;
    private TextView downloadText;
    private ProgressBar progressBar;
    private TextView confirmButton;
    private TextView cancelButton;
    /**
     * Set true only after super.show returns without throwing and reset in dismiss, so isShowing
     * reports this flag, not the real window state.
     */
    private boolean showing = false;

    public static UpdateDialog getInstance() {
        if (instance == null) {
            instance = new UpdateDialog();
        }
        return instance;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
        instance = null;
    }

    /**
     * Reached only from the back key; it clears the listener after onCancel so later events do not
     * reach it, unlike the cancel button, which keeps it.
     */
    private void dismissAndNotify() {
        dismiss();
        if (listener != null) {
            listener.onCancel();
            listener = null;
        }
    }

    /**
     * Only in full-screen mode: it stretches the dialog window to the default display's pixel
     * width and height. Any exception leaves the window as it was.
     */
    private void adjustWindowSize() {
        try {
            Dialog dialog = getDialog();
            if (dialog != null && DisplayUtils.FullScreenMode.isEnabled()) {
                Window w = dialog.getWindow();
                WindowManager.LayoutParams lp = w.getAttributes();
                WindowManager wm = (WindowManager) w.getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                if (wm != null) {
                    wm.getDefaultDisplay().getMetrics(dm);
                }
                lp.width = dm.widthPixels;
                lp.height = dm.heightPixels;
                w.setAttributes(lp);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The configuration change re-runs setupViews to rebind text, click handlers and the key
        // listener before resizing the window.
        setupViews();
        adjustWindowSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentText = view.findViewById(R.id.tv_update_content);
        downloadText = view.findViewById(R.id.download_text);
        progressLayout = view.findViewById(R.id.progress_layout);
        progressBar = view.findViewById(R.id.download_progress);
        confirmButton = view.findViewById(R.id.btn_confirm);
        cancelButton = view.findViewById(R.id.btn_cancel);
        buttonLayout = view.findViewById(R.id.btn_layout);
        setupViews();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removes this fragment in its own transaction before super.show adds it again; if
            // either step throws, the error is logged and showing stays unchanged.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
            showing = true;
        } catch (Exception e) {
            Logger2.e("UpdateDialog", e);
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public void setListener(UpdateDialogListener listener) {
        this.listener = listener;
    }

    private void setupViews() {
        // getArguments must already hold the bundle from setContentArgs; the views are used
        // directly here, so this runs only after onViewCreated has looked them up.
        contentText.setText(getArguments().getString("updateContent"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        // When cancelOutside is false, the cancel button is disabled and drawn in white, and the
        // back key below is consumed.
        final boolean cancelable = getArguments().getBoolean("cancelOutside");
        if (cancelable) {
            cancelButton.setTextColor(getResources().getColorStateList(R.color.dialog_button_cancel_text_color));
        } else {
            cancelButton.setTextColor(Color.WHITE);
        }
        cancelButton.setEnabled(cancelable);

        if (getDialog() != null) {
            // The back key closes the dialog only when cancelling is allowed, otherwise it is swallowed
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (cancelable) {
                            dismissAndNotify();
                        }
                        // Returning true consumes the back press, so a dialog that can't be
                        // cancelled stays open. When it can be cancelled, dismissAndNotify has
                        // already run and the event is not consumed.
                        return !cancelable;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Replaces any earlier arguments; setupViews reads the "updateContent" and "cancelOutside"
     * keys back from this bundle.
     */
    public void setContentArgs(String content, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putString("updateContent", content);
        bundle.putBoolean("cancelOutside", cancelable);
        setArguments(bundle);
    }

    public void updateProgress(float progress, long totalLength) {
        // progress is a fraction: 0.425 gives 42 on a bar of 100, and with totalLength 2,000,000
        // the text shows the size of 850,000 bytes over 2,000,000. Unlike updateProgressWithSize,
        // this does not hide the buttons or reveal the progress layout.
        int progressInt = (int) (progress * 100);
        if (progressBar != null) {
            progressBar.setProgress(progressInt);
            progressBar.setMax(100);
        }
        String progressString = progressInt + "% loading..."
                + UpdateUtils.formatSize((long) (progress * totalLength)) + "/" + UpdateUtils.formatSize(totalLength);
        if (downloadText != null) {
            downloadText.setText(progressString);
        }
    }

    /**
     * Puts the dialog into progress mode at 0% before any bytes are counted, showing only the
     * total size.
     */
    public void showInitialProgress(int totalLength) {
        String progressString = "0% loading... 0KB/" + UpdateUtils.formatSize(totalLength);
        showProgress(0, progressString);
    }

    /**
     * Builds the same text as updateProgress, but through showProgress, so the buttons are hidden
     * and the progress layout is shown.
     */
    public void updateProgressWithSize(float progress, int totalLength) {
        int progressInt = (int) (progress * 100);
        String progressString = progressInt + "% loading..."
                + UpdateUtils.formatSize((long) (progress * totalLength)) + "/" + UpdateUtils.formatSize(totalLength);
        showProgress(progressInt, progressString);
    }

    /**
     * Each view is null-checked because these methods can be called before onViewCreated has run.
     */
    private void showProgress(int progressInt, String displayText) {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setProgress(progressInt);
            progressBar.setMax(100);
        }
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (downloadText != null) {
            downloadText.setText(displayText);
        }
    }
}
