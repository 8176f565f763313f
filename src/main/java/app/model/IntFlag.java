/*
 * Mutable int holder whose isSet reports whether the value is nonzero.
 */
package app.model;

public class IntFlag {
    public int value = 0;

    public IntFlag(int val) {
        value = val;
    }

    public boolean isSet() {
        return value != 0;
    }
}
