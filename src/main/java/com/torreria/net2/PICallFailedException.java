package com.torreria.net2;

/** The web service answered a call with an HTTP error. */
public class PICallFailedException extends Exception {
    public PICallFailedException(int code, String message) {
        super("HTTP " + code + ": " + message);
    }
}
