/*
 * Stand-in for the host framework's checked exception for a parameter value that cannot be
 * stored (wrong type, index out of range).
 */
package com.tallarix.gear.param;

public class ParameterEncodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParameterEncodingException(String message) {
        super(message);
    }

    public ParameterEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
