/*
 * Mutable holder for a single int value set at construction.
 */
package app.model;

public class CodeHolder {
    public int value;

    public CodeHolder(int val) {
        this.value = val;
    }
}
