/*
 * Checked exception, with a message, for a rejected Application Control parameter such as a
 * malformed time.
 */
package com.telteno.applicationcontrol;

/**
 * Thrown when an Application Control parameter is not valid.
 */
public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
