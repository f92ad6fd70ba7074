/*
 * Stateless string helpers.
 */
package utils;

public final class StringUtils {
    private StringUtils() {
    }

    /** The text without the suffix at its end; the text itself when it doesn't end with it. */
    public static String removeSuffix(String text, String suffix) {
        // Example: removeSuffix("chat.json", ".json") gives "chat"; an empty suffix returns the
        // text unchanged.
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }
}
