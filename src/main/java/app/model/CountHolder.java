/*
 * Mutable holder for a single int count set at construction.
 */
package app.model;

public class CountHolder {
    public int count;

    public CountHolder(int val) {
        count = val;
    }
}
