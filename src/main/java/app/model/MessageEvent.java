/*
 * Carries one public message string; UserSession posts it as a sticky event.
 */
package app.model;

public class MessageEvent {
    public String message;
}
