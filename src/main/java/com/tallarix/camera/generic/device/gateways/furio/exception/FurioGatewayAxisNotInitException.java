/*
 * Checked exception, a subtype of FurioGatewayException, so callers can catch it apart from other
 * gateway failures; every constructor hands its arguments unchanged to the matching parent
 * constructor.
 */
package com.tallarix.camera.generic.device.gateways.furio.exception;

/**
 * Exception class for errors thrown by FurioGateways.
 * 
 */
public class FurioGatewayAxisNotInitException extends FurioGatewayException {
    
    private static final long serialVersionUID = 8500512977985489433L;
    
    public FurioGatewayAxisNotInitException() {
        super();
    }
    
    public FurioGatewayAxisNotInitException(String message) {
        super(message);
    }
    
    public FurioGatewayAxisNotInitException(Throwable exception) {
        super(exception);
    }
    
    public FurioGatewayAxisNotInitException(String message, Throwable exception) {
        super(message, exception);
    }
    
    /**
     * Both flags go through as given, so a caller can turn off suppressed-exception recording or
     * stack-trace capture for this exception.
     */
    public FurioGatewayAxisNotInitException(String message, Throwable exception, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, exception, enableSuppression, writableStackTrace);
    }

}

// End of file.
