/*
 * Handles a tap on the promotion dialog's close control by dismissing the dialog and then
 * reporting an installation-click event with the result "shutdown" for the dialog's package.
 */
package app.promotion;

import android.view.View;

import app.stats.StatsReporter;

public class CloseClickListener implements View.OnClickListener {
    public final PromotionDialog dialog;

    public CloseClickListener(PromotionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        StatsReporter.collectInstallationClick(dialog.getContext(), dialog.packageName, "shutdown");
    }
}
