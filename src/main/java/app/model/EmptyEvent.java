/*
 * Class with no members, so only its type tells it apart.
 */
package app.model;

public class EmptyEvent {
}
