/*
 * Static string helpers for joining, trimming, random text, lenient number parsing, byte
 * conversion and compact count formatting, the last using a shared "0.#" DecimalFormat.
 */
package com.talnero.ads.ad;

import android.content.Context;

import com.talnero.ads.common.R;
import com.talnero.ads.common.utils.CloseUtils;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public final class StringUtils {
    public static final String SPACE            = " ";
    public static final String COMMA_SPACE      = ", ";
    public static final String NEWLINE          = "\n";

    /**
     * Shows at most one fraction digit, and none when it is zero: 3.0 formats as "3" and 2.46 as
     * "2.5".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("0.#");

    /** The text cut to at most max characters (null stays null). */
    public static String trimTo(String text, int max) {
        return text == null || text.length() <= max ? text : text.substring(0, max);
    }

    public static String join(String[] strings) {
        return joinWithSeparator(strings, SPACE);
    }

    /**
     * A separator is added only once the builder holds text, so leading empty strings add none
     * (["", "a"] gives "a"). Null elements appear as "null", and the final trim also drops
     * whitespace at either end of the joined result.
     */
    public static String joinWithSeparator(String[] strings, String separator) {
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String string : strings) {
                if (sb.length() > 0)
                    sb.append(separator);
                sb.append(string);
            }
        }
        return sb.toString().trim();
    }

    public static String join(List<String> strings) {
        return joinWithSeparator(strings, SPACE);
    }

    public static String joinWithSeparator(List<String> strings, String separator) {
        StringBuilder sb = new StringBuilder();
        if (strings != null) {
            for (String string : strings) {
                if (sb.length() > 0)
                    sb.append(separator);
                sb.append(string);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Each character is drawn from the 62 letters and digits in base, and a length of zero or less
     * returns "".
     */
    public static String randomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++)
            sb.append(base.charAt(random.nextInt(base.length())));
        return sb.toString();
    }

    /**
     * Any parse failure returns defValue, including surrounding spaces or a value past the Integer
     * range such as "2147483648".
     */
    public static int parseIntOrDefault(String value, int defValue) {
        if (value == null)
            return defValue;

        try {
            return Integer.parseInt(value);
        } catch(Exception e) {
            return defValue;
        }
    }

    public static long parseLongOrDefault(String value, long defValue) {
        if (value == null)
            return defValue;

        try {
            return Long.parseLong(value);
        } catch(Exception e) {
            return defValue;
        }
    }

    /**
     * Empty input gives a zero-length array; otherwise the bytes are encoded in the platform
     * default charset.
     */
    public static byte[] toBytes(String str) {
        if (CloseUtils.isEmpty(str))
            return new byte[0];
        return str.getBytes(Charset.defaultCharset());
    }

    public static String formatDecimal(double number) {
        return decimalFormat.format(number);
    }

    /**
     * The thresholds pick the unit. 12,345,678 gives 12 plus the m unit string, by integer
     * division. 1,500,000 gives "1.5" plus m, and 15,600 gives 15 plus the k unit. 1,234 gives
     * "1.2" plus k, while 999 and negative counts print as plain numbers.
     */
    public static String formatCount(Context context, int playCount) {
        if(playCount >= 10000000)
            return "" + (playCount / 1000000) + context.getString(R.string.ads_sz_media_view_times_unit_m);
        else if(playCount >= 1000000)
            return "" + decimalFormat.format(playCount / 1000000f).replace(".0","") + context.getString(R.string.ads_sz_media_view_times_unit_m);
        else if(playCount >= 10000)
            return "" + (playCount / 1000) + context.getString(R.string.ads_sz_media_view_times_unit_k);
        else if(playCount >= 1000)
            return "" + decimalFormat.format(playCount / 1000f).replace(".0","") + context.getString(R.string.ads_sz_media_view_times_unit_k);
        else return String.valueOf(playCount);
    }

    /**
     * Blank means null, empty, or made only of characters that trim removes, such as spaces and
     * tabs.
     */
    public static boolean isBlank(String str) {
        return str == null || "".equals(str) || "".equals(str.trim());
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
