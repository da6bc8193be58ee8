/*
 * Checked exception extending FurioGatewayException, so it can be caught alone or along with the
 * other gateway failures; each constructor forwards its arguments unchanged to the matching parent
 * constructor.
 */
package com.tallarix.camera.generic.device.gateways.furio.exception;

/**
 * Exception class for errors thrown by FurioGateways.
 * 
 */
public class FurioGatewayNotMasterException extends FurioGatewayException {
    
    private static final long serialVersionUID = 8500512977985489433L;
    
    public FurioGatewayNotMasterException() {
        super();
    }
    
    public FurioGatewayNotMasterException(String message) {
        super(message);
    }
    
    public FurioGatewayNotMasterException(Throwable exception) {
        super(exception);
    }
    
    public FurioGatewayNotMasterException(String message, Throwable exception) {
        super(message, exception);
    }
    
    /**
     * The suppression and stack-trace flags are passed on as given, letting a caller build this
     * exception without a stack trace or suppressed-exception list.
     */
    public FurioGatewayNotMasterException(String message, Throwable exception, boolean enableSuppression,
            boolean writableStackTrace) {
        super(message, exception, enableSuppression, writableStackTrace);
    }

}

// End of file.
