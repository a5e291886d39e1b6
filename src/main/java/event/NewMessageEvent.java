/*
 * Value holder carrying a single message string, set at construction.
 */
package event;

public class NewMessageEvent {
    public String message;

    public NewMessageEvent(String message) {
        this.message = message;
    }
}
