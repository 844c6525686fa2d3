/*
 * Item that starts a share flow and, when no share target can be started, offers to install one
 * from an app store. jumpUrl and jumpAction from params choose the share intent; without a
 * jumpUrl, a fixed custom action carrying this package's name is used. isValid needs either the
 * share intent or the market intent to resolve. recordClick tries them in that order and shows the
 * install prompt through a shared PromoteDialog.
 */
package assistant.item;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import assistant.touch.dialog.PromoteDialog;

import com.sunit.assistanttouch.R;
import com.sunit.assistanttouch.openapi.AssistantHelper;
import com.sunit.assistanttouch.openapi.AssistantZygoteProvider;
import com.talnero.common.settings.Logger2;
import com.talnero.common.widget.ToastUtils;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareItem extends AssistiveItem {

    public String jumpAction;
    public String jumpUrl;

    public String promoteTitle;
    public String promoteContent;

    public ShareItem() {
        sort = 1;
        key = "1";
        iconRes = R.drawable.at_item_share;
        titleRes = R.string.at_share;
        uid = "1";
    }

    /**
     * Missing keys become empty strings, so an empty jumpUrl selects the default share action.
     */
    @Override
    public void parseParams(Context context, String sParams) throws JSONException {
        super.parseParams(context, sParams);
        JSONObject params = new JSONObject(sParams);
        jumpAction = params.optString("jumpAction");
        jumpUrl = params.optString("jumpUrl");
        promoteTitle = params.optString("promoteTitle");
        promoteContent = params.optString("promoteContent");
    }

    @Override
    public boolean isValid(Context context) {
        return super.isValid(context) && (resolveShareIntent(context) != null || resolveMarketIntent(context) != null);
    }

    /**
     * The install prompt needs a current host activity; without one the failure is only logged.
     * The base click bookkeeping runs whether or not anything was launched.
     */
    @Override
    public boolean recordClick(Context context) {
        Intent intent = resolveShareIntent(context);
        boolean launched = false;
        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                launched = true;
            } catch (Exception e) {
                launched = false;
            }
        }

        if (!launched) {
            // 跳转失败，弹窗提示去安装

            if (AssistantZygoteProvider.getCurrentActivity() == null) {
                Logger2.error("AT.Share", "#installShareApp break cause of has no hostAct");
            } else {
                Intent marketIntent = resolveMarketIntent(context);
                if (marketIntent == null || marketIntent.resolveActivity(context.getPackageManager()) == null) {
                    ToastUtils.show(R.string.at_toast_install_failed, Toast.LENGTH_SHORT);
                } else {
                    // Reuses the single PromoteDialog instance and replaces its title, content and
                    // callback each time; confirming starts the market intent through
                    // InstallCallback.
                    if (PromoteDialog.instance == null) {
                        PromoteDialog.instance = new PromoteDialog();
                    }
                    PromoteDialog dialog = PromoteDialog.instance;
                    dialog.title = promoteTitle;
                    dialog.content = promoteContent;
                    dialog.callback = new InstallCallback(this, context, marketIntent);
                    dialog.show(AssistantZygoteProvider.getCurrentActivity(), null);
                }
            }
        }
        super.recordClick(context);
        return true;
    }

    /**
     * The parsed URI loses its explicit component, its selector and any URI permission-grant
     * flags, so launching it grants no URI access. If parsing fails, the intent stays empty apart
     * from the action. Returns null when no activity resolves.
     */
    public final Intent resolveShareIntent(Context context) {
        Intent intent = new Intent();
        if (TextUtils.isEmpty(jumpUrl)) {
            intent.setAction("com.talnero.action.external.SEND_SELF");
            intent.putExtra("package_name", context.getPackageName());
            intent.putExtra("portal", "atsdk_" + AssistantHelper.getCachedId());
        } else {
            try {
                intent = Intent.parseUri(jumpUrl, Intent.URI_INTENT_SCHEME);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            intent.setAction(TextUtils.isEmpty(jumpAction) ? Intent.ACTION_VIEW : jumpAction);
        }

        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if (cn == null) {
            return null;
        }
        return intent;
    }

    /**
     * Points at a fixed store details page and limits it to one store package; returns null when
     * that package cannot handle it.
     */
    public final Intent resolveMarketIntent(Context context) {
        Uri uri = Uri.parse("market://details?id=com.lenovo.anyshare.gps");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.android.vending");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if (cn == null) {
            return null;
        }
        return intent;
    }

}
