/*
 * Root checked exception for gateway errors: the other exceptions in this package extend it, so
 * catching this type catches all of them, and each constructor forwards its arguments to the
 * Exception constructor of the same shape.
 */
package com.tallarix.camera.generic.device.gateways.furio.exception;

/**
 * Exception class for errors thrown by FurioGateways.
 * 
 */
public class FurioGatewayException extends Exception {
    
    private static final long serialVersionUID = 8500512977985489433L;
    
    public FurioGatewayException() {
        super();
    }
    
    public FurioGatewayException(String message) {
        super(message);
    }
    
    public FurioGatewayException(Throwable exception) {
        super(exception);
    }
    
    public FurioGatewayException(String message, Throwable exception) {
        super(message, exception);
    }
    
    /**
     * Passing false for writableStackTrace skips stack-trace capture, and false for
     * enableSuppression stops suppressed exceptions from being recorded.
     */
    public FurioGatewayException(String message, Throwable exception, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, exception, enableSuppression, writableStackTrace);
    }

}

// End of file.
