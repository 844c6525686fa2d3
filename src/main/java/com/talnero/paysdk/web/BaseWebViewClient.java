/*
 * Watches page loads in the web activity and reports them to stats, while sending some navigations
 * and resource requests elsewhere. onPageStarted resets the chrome client's progress trackers,
 * stores the URL, refreshes the activity controller and records startTime. The error callbacks
 * keep only the most recent failure in lastError. onPageFinished reports the elapsed time together
 * with that error, clears it, and then runs a script patch looked up in WebDataStore. Resource
 * requests are answered from PreloadManager when it has a response, and URLs that the configured
 * SchemeResolver maps are launched through IntentLauncher instead of being loaded.
 */
package com.talnero.paysdk.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.util.Md5Utils;
import com.talnero.paysdk.core.config.ConfigManager;
import com.talnero.paysdk.utils.IntentLauncher;
import com.talnero.paysdk.preload.PreloadManager;
import com.talnero.paysdk.stats.EventBuilder;
import com.talnero.paysdk.stats.StatsManager;

import java.util.HashMap;
import java.util.Map;

public class BaseWebViewClient extends WebViewClient {

	private static final String TAG = "SPBaseWebViewClient";

	private SPWebActivity activity;
	private WebView webView;
	private BaseChromeClient chromeClient;
	private String currentUrl;

	private Map<String, ErrorInfo> pendingValues = new HashMap<>();

	public BaseWebViewClient(SPWebActivity activity, WebView webView, BaseChromeClient chromeClient) {
		this.activity = activity;
		this.webView = webView;
		this.chromeClient = chromeClient;
	}

	/**
	 * Returns true only when a resolver exists and maps the URL to a handler; the caller then
	 * cancels the WebView load.
	 */
	private boolean handleSpecialScheme(String url) {
		ConfigManager.SchemeResolver resolver = ConfigManager.getInstance().getSchemeResolver();
		if (resolver != null) {
			ConfigManager.SchemeHandler schemeHandler = resolver.resolve(url);
			if (schemeHandler != null) {
				Logger2.log(TAG, "open url by android intent for special schema. " + url + " " + schemeHandler.target + " " + schemeHandler.getUri());
				IntentLauncher.launch(activity, url, schemeHandler.getUri());
				return true;
			}
		}

		return false;
	}

	public String getCurrentUrl() {
		return currentUrl;
	}

	/**
	 * Set in reportStart at each page start; reportFinish and BaseChromeClient measure event
	 * durations from it.
	 */
	private long startTime;

	public long getStartTime() {
		return startTime;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		reportFinish(view, url);

		Logger2.log(TAG, "onPageFinished: " + url);
		runJsPatch();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		// Trackers are reset before the start report so that each new page can report its progress
		// thresholds again.
		chromeClient.resetTrackers();
		setCurrentUrl(url);
		if (activity != null) {
			activity.refreshController();
		}
		reportStart(url);

		Logger2.log(TAG, "onPageStarted: " + url);
	}

	/**
	 * Holds only the latest failure since the last finish report; each error callback replaces it,
	 * including callbacks for sub-resource errors.
	 */
	private ErrorInfo lastError;

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		super.onReceivedError(view, request, error);

		lastError = new ErrorInfo();

		if (request != null && request.getUrl() != null) {
			lastError.failedUrl = request.getUrl().toString();
		}

		if (error != null) {
			// The description comes from WebResourceError, or is an empty string when that has
			// none.
			lastError.description = error.getDescription() != null ? error.getDescription().toString() : "";
			lastError.errorCode = error.getErrorCode();
		}

		Logger2.log(TAG, "onReceivedError failedUrl=" + (request != null ? request.getUrl().toString() : "") + " error=" + (error != null ? error.getErrorCode() : ""));
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		super.onReceivedHttpError(view, request, errorResponse);

		lastError = new ErrorInfo();

		if (request != null && request.getUrl() != null) {
			lastError.failedUrl = request.getUrl().toString();
		}

		if (errorResponse != null) {
			lastError.description = errorResponse.getReasonPhrase();
			// Here errorCode holds the HTTP status, for example 404, rather than a WebView error
			// code.
			lastError.errorCode = errorResponse.getStatusCode();
		}

		Logger2.log(TAG, "onReceivedHttpError failedUrl=" + (request != null ? request.getUrl().toString() : "") + ", status=" + (errorResponse != null ? errorResponse.getStatusCode() : "") + ", des=" + (errorResponse != null ? errorResponse.getReasonPhrase() : ""));
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);

		lastError = new ErrorInfo();

		if (view != null) {
			// failedUrl is the page URL shown in the view, which is not necessarily the resource
			// that failed the SSL check.
			lastError.failedUrl = view.getUrl();
		}

		if (error != null) {
			lastError.description = error.toString();
			// Here errorCode holds the primary SslError value.
			lastError.errorCode = error.getPrimaryError();
		}
	}

	@Nullable
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Logger2.log(TAG, "shouldInterceptRequest url=" + (request != null ? request.getUrl().toString() : ""));
		}
		// A non-null preloaded response is served in place of a network request; null falls back
		// to normal loading.
		WebResourceResponse response = PreloadManager.getInstance().shouldInterceptRequest(activity, request);
		if (response != null) {
			return response;
		}
		return super.shouldInterceptRequest(view, request);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// A missing request yields an empty URL, which is still passed to the scheme resolver.
		String url = request != null && request.getUrl() != null ? request.getUrl().toString() : "";
		Logger2.log(TAG, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));
		if (handleSpecialScheme(url)) {
			// true makes WebView skip loading the URL because an external intent handles it.
			return true;
		}
		return super.shouldOverrideUrlLoading(view, request);
	}


	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger2.log(TAG, "shouldOverrideUrlLoading url1=" + url);

		if (handleSpecialScheme(url)) {
			return true;
		}
		return super.shouldOverrideUrlLoading(view, url);
	}

	private void reportStart(String url) {

		startTime = System.currentTimeMillis();

		// report start
		EventBuilder builder = new EventBuilder();
		// startTime is assigned before the event is built, so the start report and later durations
		// share the same timestamp.
		Map<String, String> params = builder.setOrderId(activity != null ? activity.getOrderId() : "").put("startTime", "" + startTime).getParams();
		// add url
		params.put("url", IntentLauncher.encodeUrl(url));
		StatsManager.getInstance().onEvent(activity, "VE_Stub", "/Cashier/LoadWeb/start", params);
	}

	public void setCurrentUrl(String url) {
		currentUrl = url;
	}

	private void reportFinish(WebView view, String url) {

		// The duration runs from the most recent onPageStarted; for example, a start at 1000 ms
		// and a finish at 3500 ms give 2500.
		long duration = System.currentTimeMillis() - startTime;

		EventBuilder builder = new EventBuilder();
		Map<String, String> params = builder.setOrderId(activity != null ? activity.getOrderId() : "").setDuration(duration)
				.getParams();
		// Error fields are added only when an error arrived since the previous finish, and
		// lastError is then cleared so the next load is reported without it.
		if (lastError != null) {
			params.put("errorCode", "" + lastError.errorCode);
			params.put("description", "" + lastError.description);
			params.put("failedUrl", "" + lastError.failedUrl);
		}
		params.put("url", url);
		StatsManager.getInstance().onEvent(activity, "VE_Stub", "/Cashier/LoadWeb/0", params);

		// reset
		lastError = null;
	}

	@Nullable
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		Logger2.log(TAG, "shouldInterceptRequestOld url=" + url);
		// This legacy overload looks up the preload cache by URL string rather than by request.
		WebResourceResponse response = PreloadManager.getInstance().getCachedResponse(activity, url);
		if (response != null) {
			return response;
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failedUrl) {
		super.onReceivedError(view, errorCode, description, failedUrl);
		// From API 23 the request-based onReceivedError records the error, and its super call can
		// forward main-frame errors here, so returning early leaves lastError as that overload set
		// it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return;
		}

		lastError = new ErrorInfo();
		lastError.failedUrl = failedUrl;
		lastError.description = description;
		lastError.errorCode = errorCode;

		Logger2.log(TAG, "onReceivedError old errorCode=" + errorCode + ",  failedUrl=" + failedUrl + ", description=" + description);
	}

	private void runJsPatch() {
		try {
			// The key comes from the URL in the activity's web parameters, not from the page that
			// just finished, so the same patch runs after every page load in this activity.
			if (activity != null && activity.getWebParam() != null) {
				String url = activity.getWebParam().getUrl();
				if (!TextUtils.isEmpty(url)) {
					// Patches are stored in WebDataStore under "webPatch_" plus the MD5 of that
					// URL.
					String urlKey = "webPatch_" + Md5Utils.md5(url);
					Object val = WebDataStore.getInstance().get(urlKey);

					Logger2.log(TAG, "runJsPatch urlKey=" + urlKey + " url=" + url + " val=" + val);

					// Values that are not strings are ignored.
					if (val != null && val instanceof String) {
						String js = (String) val;
						activity.runJs(js);
					}
				}
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed so that the patch step never makes
			// onPageFinished throw.
			e.printStackTrace();
		}

	}

	/**
	 * The meaning of errorCode depends on the source: a WebView error code, an HTTP status or an
	 * SSL primary error.
	 */
	public static class ErrorInfo {
		public int errorCode;
		public String description;
		public String failedUrl;
	}
}
