/*
 * Checked exception extending FurioGatewayException, so a handler can catch it on its own or
 * through the parent type; each constructor passes its message, cause and flags straight to the
 * parent constructor with the same parameters.
 */
package com.tallarix.camera.generic.device.gateways.furio.exception;

/**
 * Exception class for errors thrown by FurioGateways.
 * 
 */
public class FurioGatewayInvalidValueException extends FurioGatewayException {
    
    private static final long serialVersionUID = 8500512977985489433L;
    
    public FurioGatewayInvalidValueException() {
        super();
    }
    
    public FurioGatewayInvalidValueException(String message) {
        super(message);
    }
    
    public FurioGatewayInvalidValueException(Throwable exception) {
        super(exception);
    }
    
    public FurioGatewayInvalidValueException(String message, Throwable exception) {
        super(message, exception);
    }
    
    /**
     * The suppression and stack-trace flags are forwarded unchanged, so this exception can be
     * built without recording suppressed exceptions or capturing a stack trace.
     */
    public FurioGatewayInvalidValueException(String message, Throwable exception, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, exception, enableSuppression, writableStackTrace);
    }

}

// End of file.
