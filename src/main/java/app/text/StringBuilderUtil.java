package app.text;

/**
 * Shared string building for log and error texts.
 */
public class StringBuilderUtil {

    /** Prints the exception's stack trace and starts a builder with the message head. */
    public static StringBuilder forException(Exception e, String head) {
        e.printStackTrace();
        return new StringBuilder(head);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static StringBuilder newBuilder(String head) {
        return new StringBuilder(head);
    }
}
