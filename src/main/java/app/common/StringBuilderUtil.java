package app.common;

/**
 * Shared string building for command lines.
 */
public class StringBuilderUtil {

    public static StringBuilder create(String head) {
        return new StringBuilder(head);
    }
}
