/*
 * Supplies a title comparator for download items: titles go through PinyinUtils, become a sort key
 * in titleBucket, and compareTitles orders the keys with a Locale.CHINA collator.
 */
package com.talnero.ads.download.base;

import android.text.TextUtils;

import com.talnero.ads.download.item.DownloadItem;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Comparator;
import java.util.Locale;

public final class ItemTitleComparator {

	public static Comparator<DownloadItem> comparator() {
		// Raw anonymous comparator casts both arguments to DownloadItem, so any other object type
		// throws ClassCastException.
		return new Comparator() {
			@Override
			public int compare(Object ob1, Object ob2) {
				return compareItems((DownloadItem) ob1, (DownloadItem) ob2);
			}

			public int compareItems(DownloadItem paramC1, DownloadItem paramC2) {
				return ItemTitleComparator.compareTitles(paramC1.getTitle(),
						paramC2.getTitle());
			}
		};
	}

	/* Titles in the "#" bucket sort before all others. */
	private static int compareTitles(String ob1, String ob2) {
		String bucket1 = ItemTitleComparator.titleBucket(ob1);
		String bucket2 = ItemTitleComparator.titleBucket(ob2);
		if ((bucket1.equals("#")) && (!bucket2.equals("#")))
			return -1;
		else if ((!bucket1.equals("#")) && (bucket2.equals("#")))
			return 1;
		else
			return ((RuleBasedCollator) Collator.getInstance(Locale.CHINA))
					.compare(bucket1, bucket2);
	}

	/* Converted title if it starts with a Latin letter, otherwise "#". */
	private static String titleBucket(String paramString) {
		paramString = PinyinUtils.toPinyin(paramString);
		if (TextUtils.isEmpty(paramString))
			return "#";
		String firstLetter = paramString.substring(0, 1);
		// Case is ignored, so a converted title starting with "m" keeps its text while one
		// starting with "9" becomes "#".
		if ((firstLetter.compareToIgnoreCase("A") < 0)
				|| (firstLetter.compareToIgnoreCase("Z") > 0))
			return "#";
		return paramString;
	}

}
