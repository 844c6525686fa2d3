/*
 * Handles a tap on the promotion dialog's install button by calling PromotionDialog.installApp
 * with the result "manual", which dismisses, installs and reports.
 */
package app.promotion;

import android.view.View;

public class InstallClickListener implements View.OnClickListener {
    public final PromotionDialog dialog;

    public InstallClickListener(PromotionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        PromotionDialog.installApp(dialog, "manual");
    }
}
