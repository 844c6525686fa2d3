/*
 * Item that triggers a manual update check. Its badge comes straight from
 * UpdateManager.needUpdate, bypassing the click, interval and daily limits of the base.
 */
package assistant.item;

import android.content.Context;
import android.widget.Toast;

import com.sunit.assistanttouch.R;
import com.talnero.update.openapi.UpdateManager;

public class UpdateItem extends AssistiveItem {

    public UpdateItem() {
        sort = 5;
        key = "5";
        iconRes = R.drawable.at_item_update;
        titleRes = R.string.at_update;
        uid = "5";
    }

    @Override
    public boolean needShowBadge(Context context) {
        return UpdateManager.needUpdate(context);
    }

    /**
     * The base bookkeeping runs at once without waiting for the callback, which shows a toast only
     * for result code 1001.
     */
    @Override
    public boolean recordClick(final Context context) {
        UpdateManager.manualUpdate(context, new UpdateManager.UpdateCallback() {
            @Override
            public void onResult(int errorCode, String errMessage) {
                if (errorCode == 1001) {
                    Toast.makeText(context, "No need to update!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        super.recordClick(context);
        return true;
    }
}
