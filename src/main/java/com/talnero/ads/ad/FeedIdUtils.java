/*
 * Parses feed and ad ids. Each id is an optional "ad:" prefix followed by "&&"-separated parts,
 * each a key, "_" and a value, or a typed key that FeedIdConfig's pattern recognises, plus an
 * optional "##" section. The lookups strip the prefix first and share extractParamValue, which
 * finds where a key's value begins.
 */
package com.talnero.ads.ad;

import android.text.TextUtils;
import android.util.Pair;

import com.talnero.ads.config.FeedIdConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FeedIdUtils {
    private FeedIdUtils() {}

    /**
     * An empty id gives, for example, "feed_layer_unknown", while "5" with type "layer" gives
     * "feed_layer_5".
     */
    public static String buildFeedId(String id, String type) {
        if(TextUtils.isEmpty(id)) {
            return "feed_" + type + "_unknown";
        }
        return "feed_" + type + "_" + id;
    }

    /**
     * The key is the text before a part's first "_". For "ad:x&&pos_12", "x" is skipped for
     * lacking "_". When the type pattern finds no match, "pos_12" gives the pair (pos, 12).
     */
    public static Pair<String, String> parseFeedPair(String feed) {
        feed = stripAdPrefix(feed);
        if(TextUtils.isEmpty(feed)) return null;

        String[] parts = feed.split("&&");
        for(String part : parts) {
            int index = part.indexOf("_");
            if(index == -1 || index + 1 >= part.length()) {
                continue;
            }
            String key = part.substring(0, index);
            String value = extractParamValue(part, key);
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                return new Pair<String, String>(key, value);
            }
        }

        return null;
    }
    /**
     * Returns null for an empty id and "" when no part starts with param. The match is a prefix
     * test, so "layer" also matches a part starting with "layerX".
     */
    public static String getParamValue(String feedId, String param) {
        feedId = stripAdPrefix(feedId);
        if(TextUtils.isEmpty(feedId))
            return null;

        String[] params = feedId.split("&&");
        for(String part : params)
            if(part.startsWith(param))
                return extractParamValue(part, param);
        return "";
    }

    public static String getParamType(String feedId, String param) {
        feedId = stripAdPrefix(feedId);
        if(TextUtils.isEmpty(feedId))
            return null;

        String[] params = feedId.split("&&");
        for(String part : params)
            if(part.startsWith(param))
                return getParamTypeCode(part, param);
        return "";
    }

    private static String extractParamValue(String param, String keyword) {
        // A typed key ("key_i_...") has a three-character separator, a plain key only "_".
        String valuePrefix = "_";
        int type = -1;
        Matcher mc = Pattern.compile(keyword + FeedIdConfig.getTypePattern()).matcher(param);
        if (mc.find()) {
            type = mc.start();
        }

        if(type != -1) {
            valuePrefix = "_i_";
        }

        int index = type;
        if(index == -1) {
            index = param.indexOf(keyword);
        }
        if(index == -1) return null;
        // For the untyped "pos_12", the index is 0 + 3 + 1 = 4 and "12" is returned. A typed match
        // always skips three characters past the key, whatever the type letter. A value that would
        // start at or past the end yields null, as for "pos_".
        index += keyword.length() + valuePrefix.length();
        if(index >= param.length())
            return null;

        return param.substring(index, param.length());
    }

    private static String getParamTypeCode(String param, String keyword) {

        // Only the character right after the key and "_" is tested, in the order i, b, t, p, so an
        // untyped value such as "pos_big" also reads as "b".
        if(param.startsWith(keyword + "_i")){
            return "i";
        }else if(param.startsWith(keyword + "_b")){
            return "b";
        }else if(param.startsWith(keyword + "_t")){
            return "t";
        }else if(param.startsWith(keyword + "_p")){
            return "p";
        }
        return "";
    }

    private static String stripAdPrefix(String feed) {
        if(TextUtils.isEmpty(feed)) {
            return null;
        }
        if(!feed.startsWith("ad:")) {
            return feed;
        } else {
            return feed.substring(3, feed.length());
        }
    }

    /**
     * Removes from "##" up to the next "&&", or to the end: "a##x&&b" gives "a&&b".
     */
    public static String stripHashSection(String adId) {
        if (!TextUtils.isEmpty(adId) && adId.contains("##")) {
            String stripSection = adId.substring(adId.indexOf("##"), hashSectionEnd(adId));
            // String.replace removes every copy of the section, so "a##x&&b##x" gives "a&&b".
            return adId.replace(stripSection, "");
        } else {
            return adId;
        }

    }

    public static String getHashSection(String adId) {
        if (!TextUtils.isEmpty(adId) && adId.contains("##")) {
            // "a##x&&b" gives "x"; with no "##" the result is null.
            return adId.substring(adId.indexOf("##") + 2, hashSectionEnd(adId));
        } else {
            return null;
        }
    }

    /** Where the "##" section ends: at the next "&&" after it, or at the end of the id. */
    private static int hashSectionEnd(String adId) {
        int end = adId.indexOf("&&", adId.indexOf("##"));
        return end != -1 ? end : adId.length();
    }

    /**
     * Unlike parseFeedPair, this treats the whole stripped id as one part, so an untyped
     * "pos_12&&a_b" returns "12&&a_b". The original feed comes back whenever a step leaves
     * nothing.
     */
    public static String extractFeedValue(String feed) {
        String pos;
        String result = stripHashSection(feed);
        if (TextUtils.isEmpty(result)) {
            return feed;
        } else {
            result = stripAdPrefix(result);
            if (TextUtils.isEmpty(result)) {
                return feed;
            } else {
                int index = result.indexOf("_");
                assert result != null;

                if (index != -1 && index + 1 < result.length()) {
                    String key = result.substring(0, index);
                    pos = extractParamValue(result, key);
                    return TextUtils.isEmpty(pos) ? feed : pos;
                } else {
                    return feed;
                }
            }
        }
    }

}
