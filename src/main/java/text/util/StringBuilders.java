/*
 * Starts a StringBuilder already holding the given text, for chained appends.
 */
package text.util;

public class StringBuilders {
    public static StringBuilder newBuilder(String initData) {
        return new StringBuilder().append(initData);
    }
}
