package com.talnero.paysdk.core.task;

import android.content.Context;

import com.talnero.common.utils.TaskHelper;
import com.talnero.paysdk.core.gateway.PayGateClient;
import com.talnero.paysdk.gateway.request.ApiResult;
import com.talnero.paysdk.gateway.request.GatewayRequest;

/**
 * Runs a gateway request in the background and answers on the main thread: onSuccess for a
 * successful result, else onFailure with the error (a GatewayException when no answer came) or
 * the failed result.
 */
public abstract class RequestTask extends TaskHelper.CancellableTask {
    private final Context context;
    private final GatewayRequest request;
    private ApiResult result;

    public RequestTask(Context context, GatewayRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void execute() throws Exception {
        result = request.parseResponseSafely(PayGateClient.send(request).getBody());
    }

    @Override
    public void callback(Exception error) {
        if (error == null && result != null && result.isSuccess()) {
            onSuccess(context, result);
        } else {
            onFailure(error, context, error == null ? result : null);
        }
    }

    protected abstract void onSuccess(Context context, ApiResult result);

    protected abstract boolean onFailure(Exception exception, Context context, ApiResult result);
}
