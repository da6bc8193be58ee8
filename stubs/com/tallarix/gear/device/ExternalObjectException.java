/*
 * Stand-in for the host framework's exception for an external object that cannot be produced.
 */
package com.tallarix.gear.device;

public class ExternalObjectException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExternalObjectException(String message) {
        super(message);
    }

    public ExternalObjectException(String message, Throwable cause) {
        super(message, cause);
    }
}
