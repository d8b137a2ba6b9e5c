package com.gartalio.domain.exception;

/**
 * A failure whose message is a text meant for the user, shown as it is.
 */
public class ErrorTextException extends RuntimeException {

    public ErrorTextException(String message) {
        super(message);
    }

}
