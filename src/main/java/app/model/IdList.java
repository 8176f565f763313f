/*
 * Holds a list of integer ids and keeps the list reference it is given.
 */
package app.model;

import java.util.List;

public class IdList {
    public List<Integer> ids;

    public IdList(List<Integer> val) {
        ids = val;
    }
}
