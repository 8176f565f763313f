package common.text;

/**
 * Shared string building for log texts.
 */
public class StringBuilderUtil {

    public static StringBuilder startWith(String head) {
        return new StringBuilder(head);
    }

    /** Prints the exception's stack trace and starts a builder with the message head. */
    public static StringBuilder fromException(Exception e, String head) {
        e.printStackTrace();
        return new StringBuilder(head);
    }
}
