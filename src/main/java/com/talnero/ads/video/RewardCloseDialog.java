/*
 * Shows a confirm/cancel dialog over the reward video player and reports the choice through
 * optional listeners. The setters return the dialog for chaining before show(). onCreate builds
 * the view through setupLayout, where both buttons share one click handler that branches on view
 * id. The window width is derived from the screen's shorter side.
 */
package com.talnero.ads.video;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.talnero.buildinfo.R;

/**
 * 激励视屏播放界面关闭dialog
 */
public class RewardCloseDialog extends Dialog {
    private Context context;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;


    public RewardCloseDialog(@NonNull Context context) {
        // Applies the columbus_player_reward_dialog style at construction. The stored context is
        // used later to inflate the layout and to measure the screen.
        super(context, R.style.columbus_player_reward_dialog);
        this.context = context;
    }

    public RewardCloseDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return RewardCloseDialog.this;

    }

    public RewardCloseDialog setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
        return RewardCloseDialog.this;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    public void setupLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.adshonor_reward_close_dialog, null);
        setContentView(view);
        Button confirmButton = (Button) view.findViewById(R.id.btn_player_close_confirm);
        Button cancelButton = (Button) view.findViewById(R.id.btn_player_close_cancel);
        confirmButton.setOnClickListener(new CloseButtonListener());
        cancelButton.setOnClickListener(new CloseButtonListener());

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int minScreenSize = DisplayUtils.getMinScreenSize(context);
        int maxScreenSize = DisplayUtils.getMaxScreenSize(context);

        // A non-square screen gets 92% of its shorter side, so 1080x2340 gives 993 after
        // truncation. A square screen gets half, so 1080 gives 540.
        if (maxScreenSize > minScreenSize) {
            lp.width = (int) (minScreenSize * 0.92);
        } else {
            lp.width = (int) (minScreenSize * 0.5);
        }
        dialogWindow.setAttributes(lp);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    private class CloseButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Confirm leaves the dialog open and only calls its listener, so that listener decides
            // what closes. Cancel dismisses first and then notifies. Null listeners are skipped.
            if (view.getId() == R.id.btn_player_close_confirm) {
                if (null != confirmListener) {
                    confirmListener.onConfirm();
                }
            } else if (view.getId() == R.id.btn_player_close_cancel) {
                dismiss();
                if (null != cancelListener) {
                    cancelListener.onCancel();
                }
            }
        }
    }
}
