/*
 * Pairs an error message with its stack trace text. Both start null and are filled only through
 * the setters.
 */
package de.aldara.simpleshoppinglist.util.api.model;

/**
 * Sent by Gson as {"message": …, "stackTrace": …}.
 */
public class MailRequest {
    private String message;
    private String stackTrace;

    public String getMessage() {
        return message;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }
}
