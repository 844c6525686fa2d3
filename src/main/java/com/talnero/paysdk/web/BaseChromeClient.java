/*
 * Relays WebView chrome events to a BridgeHost and reports page-load progress milestones to stats.
 * The constructor builds trackers from config; each tracker holds a URL prefix and progress
 * thresholds. The paired BaseWebViewClient resets the trackers at every page start and supplies
 * the start time used for event durations. Progress updates drive the host's progress bar and
 * ready callback, then trackProgress sends at most one stat event per threshold per page. File
 * chooser requests keep the page's callback in public fields and launch a system content picker
 * from the host activity.
 */
package com.talnero.paysdk.web;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.talnero.common.settings.Logger2;
import com.talnero.paysdk.config.ServerUrlManager;
import com.talnero.paysdk.core.config.ConfigManager;
import com.talnero.paysdk.stats.EventBuilder;
import com.talnero.paysdk.stats.StatsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class BaseChromeClient extends WebChromeClient {

	private static final String TAG = "SPBaseChromeClient";

	/**
	 * Set after construction through setWebViewClient; until then getStartTime yields 0.
	 */
	private BaseWebViewClient webViewClient;

	private BridgeHost listener;
	public ValueCallback<Uri> fileCallback;
	public ValueCallback<Uri[]> fileCallbackArray;
	/**
	 * Each ProgressStat keeps its own reached flags, so a threshold is reported only once until
	 * resetTrackers clears them.
	 */
	private List<ProgressStat> trackers = new ArrayList<>();

	public void setWebViewClient(BaseWebViewClient webViewClient) {
		this.webViewClient = webViewClient;
	}

	public void resetTrackers() {
		if (trackers.size() == 0) {
			return;
		}

		for (int i = 0; i < trackers.size(); i++) {
			ProgressStat stat = trackers.get(i);
			stat.reset();
		}
	}

	public BaseChromeClient(BridgeHost listener) {
		this.listener = listener;
		// Trackers must exist before any progress callback arrives, since trackProgress walks this
		// list.
		loadTrackers();
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (listener != null) {
			listener.updateProgress(newProgress);
			if (newProgress == 100) {
				// hide progress bar
				listener.setProgressBarVisibility(View.GONE);
			}
			// This runs on every update above 20, not only the first one, so onReady may be called
			// several times in one load.
			if (newProgress > 20) {
				listener.onReady();
			}

			Logger2.log(TAG, "onProgressChanged url=" + (view != null ? view.getUrl() : "") + " progress=" + newProgress);

			trackProgress(view, newProgress);
		}
	}

	private void trackProgress(WebView view, int newProgress) {
		if (view == null || listener == null) return;
		String url = view.getUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Only the first tracker whose URL is a prefix of the page URL is used; the outer break
		// ends the search after it.
		for (int i = 0; i < trackers.size(); i++) {
			ProgressStat stat = trackers.get(i);
			if (url.startsWith(stat.url)) {

				// Thresholds are scanned from highest to lowest, and only the highest one reached
				// is considered. With {10, 50} and a first update of 60, index 1 is marked and one
				// event is sent, while index 0 stays unmarked and is never reported for that page.
				// A later update of 70 finds index 1 already marked and stops.
				for (int j = stat.thresholds.length - 1; j >= 0; j--) {

					// the current progress is still less than the threshold
					if (newProgress < stat.thresholds[j]) {
						continue;
					}

					// if already tracked
					if (stat.reached[j]) {
						break;
					}

					stat.reached[j] = true;
					reportProgress(view, newProgress);
					break;
				}

				break;
			}
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		if (listener != null) {
			listener.updateTitle(title);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		// Returning true tells WebView that this client takes over filePathCallback and will
		// invoke it.
		boolean allowMultiple = fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE;
		Logger2.log(TAG, "onShowFileChooser allowMultiple=" + allowMultiple);
		openFileChooser(null, filePathCallback, allowMultiple);
		return true;
	}

	private void reportProgress(WebView view, int newProgress) {
		long duration = System.currentTimeMillis() - getStartTime();
		EventBuilder builder = new EventBuilder()
				.setDuration(duration)
				.put("progress", "" + newProgress);
		Map<String, String> params = builder.setOrderId(listener != null ? listener.getOrderId() : "")
				.put("url", view != null ? view.getUrl() : "")
				.getParams();
		StatsManager.getInstance().onEvent(listener.getActivity(), "VE_Stub", "/Cashier/LoadWeb/progress", params);
	}

	public long getStartTime() {
		return webViewClient != null ? webViewClient.getStartTime() : 0;
	}

	private void openFileChooser(ValueCallback<Uri> uploadFile, ValueCallback<Uri[]> uploadFileArray, boolean allowMultiple) {
		// A callback left over from an earlier chooser request is completed with null before it is
		// replaced, so WebView is not left waiting on it.
		if (fileCallback != null) {
			fileCallback.onReceiveValue(null);
		}
		fileCallback = uploadFile;

		if (fileCallbackArray != null) {
			fileCallbackArray.onReceiveValue(null);
		}
		fileCallbackArray = uploadFileArray;

		// Without an activity no picker opens, but the new callbacks stay stored.
		if (listener == null || listener.getActivity() == null) {
			return;
		}

		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		if (allowMultiple && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}

		listener.getActivity().startActivityForResult(Intent.createChooser(intent, ""), 7);
	}

	public void loadTrackers() {
		trackers.clear();

		// The config value is a JSON array of URL prefixes; when it is absent or empty, a single
		// tracker for the cashier URL is used.
		String urls = (String) ConfigManager.getInstance().getValue("stats_progress_urls");
		if (TextUtils.isEmpty(urls)) {
			String orderUrl = ServerUrlManager.getInstance().getUrl("cashierUrl");
			trackers.add(new ProgressStat(orderUrl));
		} else {
			try {
				JSONArray array = new JSONArray(urls);
				for (int i = 0; i < array.length(); i++) {
					trackers.add(new ProgressStat(array.getString(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class ProgressStat {
		public String url;
		/**
		 * thresholds and reached are paired by index, so both arrays must keep the same length.
		 */
		public int[] thresholds = new int[]{10, 50};
		public boolean[] reached = new boolean[2];

		public ProgressStat(String url) {
			this.url = url;
		}

		public void reset() {
			for (int i = 0; i < reached.length; i++) {
				reached[i] = false;
			}
		}
	}
}
