package app.util;

/**
 * Null-safe string utility helpers.
 */
public class StringUtils {

    /**
     * Determines whether a value is null, empty, or whitespace-only after string conversion.
     *
     * @param object value to inspect
     * @return {@code true} when the value has no meaningful content
     */
    public static boolean isBlank(Object object) {
        // The literal text "null" also counts as blank. Any other object is judged by its trimmed
        // toString().
        return object == null || "".equals(object) || "null".equals(object) || "".equals(object.toString().trim());
    }
}
