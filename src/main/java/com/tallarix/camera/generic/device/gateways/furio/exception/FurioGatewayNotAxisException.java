/*
 * Checked exception extending FurioGatewayException; a catch on the parent type also catches it,
 * and each constructor only forwards its message, cause and flags to the parent constructor of the
 * same shape.
 */
package com.tallarix.camera.generic.device.gateways.furio.exception;

/**
 * Exception class for errors thrown by FurioGateways.
 * 
 */
public class FurioGatewayNotAxisException extends FurioGatewayException {
    
    private static final long serialVersionUID = 8500512977985489433L;
    
    public FurioGatewayNotAxisException() {
        super();
    }
    
    public FurioGatewayNotAxisException(String message) {
        super(message);
    }
    
    public FurioGatewayNotAxisException(Throwable exception) {
        super(exception);
    }
    
    public FurioGatewayNotAxisException(String message, Throwable exception) {
        super(message, exception);
    }
    
    /**
     * Both flags reach the Throwable constructor as given, so a caller can skip stack-trace
     * capture or suppressed-exception recording here.
     */
    public FurioGatewayNotAxisException(String message, Throwable exception, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, exception, enableSuppression, writableStackTrace);
    }

}

// End of file.
