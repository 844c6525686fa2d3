/*
 * Gives a gateway request's callback a default way to tell the user about failures: toasts for
 * timeouts, lost network and generic errors, and a dialog for bizCode "0011". Subclasses still
 * supply onSuccess and onFailure from GatewayCallback. GatewayRequest.setErrorHandler stores the
 * request here, and the toasts are shown only when no request is linked or when that request
 * allows error tips.
 */
package com.talnero.paysdk.gateway.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talnero.paysdk.R;
import com.talnero.paysdk.core.dialog.DialogActions;
import com.talnero.paysdk.core.dialog.DialogHelper;
import com.talnero.paysdk.util.ToastHelper;

public abstract class DefaultErrorHandler implements GatewayCallback
{

    /**
     * Linked by GatewayRequest.setErrorHandler and read only to check isShowErrorTips.
     */
    private GatewayRequest request;

    public void setRequest(GatewayRequest request)
    {
        this.request = request;
    }

    /**
     * 处理网关超时错误
     */
    public void handleTimeout(Exception e, Context context, ApiResult result)
    {
        if (context != null)
        {
            if (request == null || request.isShowErrorTips())
            {
                ToastHelper.show(context,
                        getStringOrDefault(context,
                                R.string.sp_common_connect_time_out,
                                "Network connection timeout"));
            }
        }
    }

    /**
     * 处理没有网络的情况
     */
    public void handleNoNetwork(Exception e, Context context, ApiResult result)
    {
        if (context != null)
        {
            if (request == null || request.isShowErrorTips())
            {
                ToastHelper.show(context,
                        getStringOrDefault(context, R.string.sp_common_no_network,
                                "No network, please check your network settings."));
            }
        }
    }

    /**
     * bizCode = 0011
     */
    public void handleBackRequest(Exception e, Context context, ApiResult result)
    {
        // Unlike the toast handlers, this path ignores showErrorTips, and with a null or
        // non-FragmentActivity context nothing is shown.
        showBackDialog(e, context, result, R.string.sp_common_back_request);
    }

    /**
     * 处理其他未知错误
     */
    public void handleGenericError(Exception e, Context context, ApiResult result)
    {
        if (context != null)
        {
            if (request == null || request.isShowErrorTips())
            {
                if (result != null)
                {
                    // Prefers the user-facing text and otherwise shows message, which parse leaves
                    // as an empty string when that key is missing.
                    if (!TextUtils.isEmpty(result.getDisplayMsg()))
                    {
                        ToastHelper.show(context, result.getDisplayMsg());
                    } else
                    {
                        ToastHelper.show(context, result.getMessage());
                    }
                } else
                {
                    ToastHelper.show(context, context.getString(R.string.sp_unknown_error));
                }
            }
        }
    }

    private void showBackDialog(final Exception e, final Context context, final ApiResult result, int stringId)
    {
        FragmentManager fragmentManager = null;
        if (context instanceof FragmentActivity)
        {
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        }
        // A FragmentActivity is always an Activity, so this in effect requires a FragmentActivity
        // context.
        if (fragmentManager != null && context instanceof Activity)
        {
            DialogHelper.show((Activity) context, fragmentManager,
                    result.getDisplayMsg(), stringId,
                    new DialogActions.DialogCallback()
                    {
                        @Override
                        public void onConfirm()
                        {
                            // Both buttons route back to onFailure, so the callback hears of the
                            // failure again after the user closes the dialog, and its return value
                            // is ignored.
                            onFailure(e, context, result);
                        }

                        @Override
                        public void onCancel()
                        {
                            onFailure(e, context, result);
                        }
                    });
        }
    }

    private String getStringOrDefault(Context context, int stringId, String defaultString)
    {
        // The English fallback is used only when there is no context to read resources from.
        if (context != null)
        {
            return context.getString(stringId);
        }
        return defaultString;
    }
}
