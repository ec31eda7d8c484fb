package app.errors;

/**
 * Thrown when a lock log entry is not "I" followed by the 32 hex digits of one entry.
 */
public class NotificationParseException extends Exception {

    public NotificationParseException(String message) {
        super(message);
    }
}
