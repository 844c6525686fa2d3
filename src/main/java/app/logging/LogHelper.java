/*
 * Helps build debug log lines: newBuilder seeds a StringBuilder, then appendAndLog appends a
 * Printable's text to that same builder and logs the whole buffer under a tag.
 */
package app.logging;

import com.talnero.common.settings.Logger2;

import app.model.Printable;

public class LogHelper {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    public static void appendAndLog(Printable printable, StringBuilder builder, String tag) {
        builder.append(printable.toString());
        Logger2.d(tag, builder.toString());
    }
}
