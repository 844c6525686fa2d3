/*
 * Item that opens a target described by a jumpUrl and an optional jumpAction from params.
 * resolveIntent builds the intent and returns null when no activity handles it. isValid stores the
 * result in the intent field, which recordClick then reuses.
 */
package assistant.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sunit.assistanttouch.R;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class IntentItem extends AssistiveItem {

    public String jumpAction;
    public String jumpUrl;
    public Intent intent;

    public IntentItem() {
        sort = 4;
        key = "4";
        iconRes = R.drawable.at_item_skip_icon;
        uid = "4";
    }

    /**
     * jumpUrl keeps its preset value when params omit it.
     */
    @Override
    public void parseParams(Context context, String sParams) throws JSONException {
        JSONObject params = new JSONObject(sParams);
        jumpAction = params.optString("jumpAction");
        jumpUrl = params.optString("jumpUrl", jumpUrl);
    }

    @Override
    public boolean isValid(Context context) {
        return super.isValid(context) && (intent = resolveIntent(context)) != null;
    }

    /**
     * When starting the activity fails, it returns false before the base bookkeeping, so the click
     * is not recorded.
     */
    @Override
    public boolean recordClick(Context context) {
        if (intent == null) {
            intent = resolveIntent(context);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }
        super.recordClick(context);
        return true;
    }

    /**
     * Returns the stored intent when one is present. For a parsed URI it clears the component and
     * selector, sets the action to jumpAction or ACTION_VIEW, and replaces all flags with
     * FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context needs. If the URI cannot
     * be parsed, it uses a plain intent with jumpUrl as its data.
     */
    public Intent resolveIntent(Context context) {
        if (intent != null) {
            return intent;
        }
        if (TextUtils.isEmpty(jumpUrl)) {
            return null;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            intent = new Intent();
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
            intent.setData(Uri.parse(jumpUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if (cn == null) {
            return null;
        }
        return intent;
    }

}
