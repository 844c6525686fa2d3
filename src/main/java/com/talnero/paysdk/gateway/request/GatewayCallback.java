package com.talnero.paysdk.gateway.request;

import android.content.Context;

/**
 * 请求回调接口
 */
public interface GatewayCallback
{
    /**
     * 请求成功的回调
     */
    public void onSuccess(Context context, ApiResult response);

    /**
     * 请求失败的回调，返回true表示已自行处理错误
     */
    public boolean onFailure(Exception exception, Context context, ApiResult response);
}
