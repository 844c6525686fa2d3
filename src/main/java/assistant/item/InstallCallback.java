/*
 * Dialog callback that starts the given intent when the user confirms and does nothing on cancel;
 * a failed start is only logged.
 */
package assistant.item;

import android.content.Context;
import android.content.Intent;

import assistant.touch.dialog.PromoteDialog;

import com.talnero.common.settings.Logger2;

public class InstallCallback implements PromoteDialog.Callback {

    /**
     * Both fields are set once in the constructor; onConfirm starts the intent from this context.
     */
    public final Context context;
    public final Intent intent;

    public InstallCallback(ShareItem shareItem, Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onConfirm() {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.error("AT.Share", new StringBuilder().append("#installShareApp e = ").append(e.getMessage()).toString());
        }
    }

    @Override
    public void onCancel() {

    }

}
