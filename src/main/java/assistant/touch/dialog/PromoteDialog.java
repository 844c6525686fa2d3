package assistant.touch.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sunit.assistanttouch.R;

/** Asks the player to install an app (title, content); the callback hears Install or Cancel. */
public class PromoteDialog {
    public static PromoteDialog instance;
    public String title;
    public String content;
    public Callback callback;

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    public void show(Activity activity, DialogInterface.OnDismissListener onDismiss) {
        final Callback answer = callback;
        new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                .setPositiveButton(R.string.at_install, (dialog, which) -> answer.onConfirm())
                .setNegativeButton(R.string.at_cancel, (dialog, which) -> answer.onCancel())
                .setOnDismissListener(onDismiss).show();
    }
}
