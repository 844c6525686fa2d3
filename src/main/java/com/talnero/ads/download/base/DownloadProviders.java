/*
 * Keeps one static map from content type to download service; register fills only the APP entry,
 * so getProvider for any other type, or before register, fails its non-null assertion.
 */
package com.talnero.ads.download.base;

import android.content.Context;

import com.talnero.common.settings.Preconditions2;

import java.util.HashMap;
import java.util.Map;

public final class DownloadProviders {
	/* provider map */
	private static Map<ContentType, DownloadService2> providers = new HashMap();

	public static void register(Context context, ContentSource s) {
		providers.put(ContentType.APP, new AppDownloadService(context, s));
	}

	public static DownloadService2 getProvider(ContentType paramPT) {
		DownloadService2 ret = providers.get(paramPT);
		Preconditions2.assertNotNull(ret);
		return ret;
	}

}
