/*
 * Base class for one gateway API call: a subclass supplies the path, the API name and the response
 * parsing, while this class keeps the headers, parameters and timeouts and runs the call through a
 * RequestTask. execute starts the task and routes its success and failure to the linked
 * DefaultErrorHandler. On failure the handler's own onFailure runs first, and only if it returns
 * false is the error sorted into timeout, no network, back request or generic handling. Each
 * handle method does nothing when no handler is set.
 */
package com.talnero.paysdk.gateway.request;

import android.content.Context;
import android.os.Build;

import com.talnero.common.util.Registry;
import com.talnero.common.utils.TaskHelper;
import com.talnero.common.utils.PackageUtils;
import com.talnero.ads.ad.AppInfoUtils;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.core.gateway.GatewayException;
import com.talnero.paysdk.core.task.RequestTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网关请求基类
 */
public abstract class GatewayRequest
{
    /**
     * Both default timeouts are in milliseconds, 15 seconds each, and are applied by the
     * constructor; the setters can change them later.
     */
    private final int defaultConnectTimeout = 15 * 1000;
    private final int defaultReadTimeout = 15 * 1000;
    private final int defaultRetries = 1;

    //默认实现的错误处理
    protected DefaultErrorHandler errorHandler;

    //是否显示出错的提示信息
    private boolean showErrorTips = true;

    private Map<String, String> requestParams = new HashMap<String, String>();
    private Map<String, String> headers = new HashMap<String, String>();

    /**
     * Sent as the api_version header, and read only once, during construction.
     */
    private int apiVersion = 1;
    private String httpMethod = "GET";
    //连接超时时间
    private int connectTimeout;
    //读取超时时间
    private int readTimeout;

    /**
     * The task from the latest execute call, kept so that a new call can cancel it.
     */
    private RequestTask task;

    public GatewayRequest()
    {
        super();
        // Headers are filled before any subclass constructor code runs, so a subclass can
        // overwrite them with putHeader afterwards.
        initDefaultHeaders();
        setConnectTimeout(defaultConnectTimeout);
        setReadTimeout(defaultReadTimeout);
    }

    private void initDefaultHeaders()
    {
        putHeader("api_version", apiVersion + "");
        headers.put("os_type", "android");
        headers.put("os_version", Build.VERSION.SDK_INT + "");
        // Failures while reading app information are swallowed; headers put before the failing
        // call stay, while app_version and sdk_version may be left out.
        try
        {
            PackageUtils.getAppName(Registry.getContext());
            AppInfoUtils.getVersionName(Registry.getContext());
            headers.put("app_version", AppInfoUtils.getVersionCode(Registry.getContext()) + "");
            headers.put("sdk_version", "10203");
        } catch (Exception e)
        {
        }
    }

    /**
     * 获取请求的路径
     */
    public abstract String getPath();

    /**
     * 解析回包，每一个具体响应类需实现该方法来确定回包的格式
     */
    protected abstract ApiResult parseResponse(JSONObject jsonObject) throws Exception;

    public Map<String, String> getRequestParams()
    {
        return requestParams;
    }

    /**
     * 往http请求参数添加k-v 参数
     */
    public void putParam(String key, String value)
    {
        requestParams.put(key, value);
    }

    public Map<String, String> getHeaders()
    {
        return headers;
    }

    public void putHeader(String key, String value)
    {
        // A null value is stored as an empty string instead.
        if (value == null)
        {
            headers.put(key, "");
        } else
        {
            headers.put(key, value);
        }
    }

    /**
     * 处理通用错误
     */
    protected void handleGenericError(Exception exception, Context context, ApiResult response)
    {
        if (errorHandler != null)
        {
            errorHandler.handleGenericError(exception, context, response);
        }
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    public int getReadTimeout()
    {
        return readTimeout;
    }

    /**
     * 设置连接超时时间
     */
    public void setConnectTimeout(int connectTimeout)
    {
        this.connectTimeout = connectTimeout;
    }

    /**
     * 处理无网络错误
     */
    protected void handleNoNetwork(Exception exception, Context context, ApiResult response)
    {
        if (errorHandler != null)
        {
            errorHandler.handleNoNetwork(exception, context, response);
        }
    }

    public ApiResult parseResponseSafely(JSONObject jsonObject) throws Exception
    {
        try
        {
            // Any exception from the subclass parser, including a malformed body, becomes a result
            // with bizCode "10004", so isSuccess reports false instead of the exception
            // propagating.
            return parseResponse(jsonObject);
        } catch (Exception e)
        {
            e.printStackTrace();
            ApiResult apiResult = new ApiResult();
            JSONObject errorJson = new JSONObject(
                    "{\"bizCode\":\"10004\",\"message\":\"The format of data is error.\"}");
            apiResult.parse(errorJson);
            return apiResult;
        }
    }

    /**
     * 设置read超时时间
     */
    public void setReadTimeout(int readTimeout)
    {
        this.readTimeout = readTimeout;
    }

    /**
     * 处理bizCode为0011的情况
     */
    protected void handleBackRequest(Exception exception, Context context, ApiResult response)
    {
        if (errorHandler != null)
        {
            errorHandler.handleBackRequest(exception, context, response);
        }
    }

    public String getFullUrl()
    {
        // Base and path are joined as they are, with no separator added, so the slash must come
        // from one of them.
        return getBaseUrl() + getPath();
    }

    public String getBaseUrl()
    {
        // The base URL is looked up by getConfigKey, which is "gateWay" unless a subclass
        // overrides it.
        return ServerUrlManager.getInstance().getUrl(getConfigKey());
    }

    public String getRequestUrl()
    {
        return getFullUrl();
    }

    /**
     * 获取跟云端配置对应的key，跟ServerUrlManager实现配合使用。
     */
    protected String getConfigKey()
    {
        return "gateWay";
    }

    /**
     * 发起任务
     */
    public void execute(Context context)
    {
        // A repeated execute cancels the earlier task before replacing it.
        if (task != null) task.cancel(true);

        task = new RequestTask(context, this)
        {
            @Override
            protected void onSuccess(final Context c, ApiResult result)
            {
                if (errorHandler != null)
                {
                    errorHandler.onSuccess(c, result);
                }
            }

            @Override
            protected boolean onFailure(Exception exception, Context c, ApiResult result)
            {
                boolean ret = false;

                if (errorHandler != null)
                {
                    ret = errorHandler.onFailure(exception, c, result);
                }

                // When the handler returns false: a GatewayException with code 10008 goes to
                // handleTimeout, 10007 goes to handleNoNetwork, and any other code gets no
                // handling; otherwise a result whose bizCode is "0011" goes to handleBackRequest,
                // and everything else, including a null result, goes to handleGenericError.
                if (!ret)
                {
                    if (exception != null && (exception instanceof GatewayException))
                    {
                        GatewayException gateWayException = (GatewayException) exception;
                        int code = gateWayException.code;

                        if (code == 10008)
                        {
                            handleTimeout(exception, c, result);
                        } else if (code == 10007)
                        {
                            handleNoNetwork(exception, c, result);
                        }

                    } else
                    {
                        if (result != null && result.getBizCode().equals("0011"))
                        {
                            handleBackRequest(exception, c, result);
                        } else
                        {
                            handleGenericError(exception, c, result);
                        }
                    }
                }

                // Reports the failure to the task as handled, whichever path was taken above.
                return true;
            }
        };
        TaskHelper.exec(task);
    }

    public void setErrorHandler(DefaultErrorHandler handler)
    {
        if (handler != null)
        {
            // Links the handler back to this request so it can check isShowErrorTips.
            handler.setRequest(this);
        }

        this.errorHandler = handler;
    }

    protected void handleTimeout(Exception exception, Context context, ApiResult response)
    {
        if (errorHandler != null)
        {
            errorHandler.handleTimeout(exception, context, response);
        }
    }

    public boolean isShowErrorTips()
    {
        return showErrorTips;
    }

    public void setShowErrorTips(boolean showErrorTips)
    {
        this.showErrorTips = showErrorTips;
    }

    public abstract String getApiName();
}
