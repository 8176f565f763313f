/*
 * Class with no members, so instances differ only by type and identity.
 */
package app.model;

public class Marker {
}
