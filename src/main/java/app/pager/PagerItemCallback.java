/*
 * Declares an empty generic type that the pager adapter keeps as its callback.
 */
package app.pager;

public interface PagerItemCallback<VH> {

}
