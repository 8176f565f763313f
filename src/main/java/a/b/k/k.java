package a.b.k;

/**
 * The app's own static helpers, called as {@code k.i_2.X(...)} from the screens and services.
 */
public class k {

    public static class i_2 {
    }
}
