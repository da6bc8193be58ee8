package com.tallarix.camera.generic.furio.protocol.command;

/**
 * Class holds various Furio error codes.
 *
 */
public class FurioErrorCodes {
    //reason = error.feature.none
    public static final String ERR_NOFEATURE = "NOFEATURE";
    
    //reason = error.command
    public static final String ERR_COMMAND = "COMMAND";
    
    //reason = error.internal.comms.timeout
    public static final String ERR_INT_COMMS_TIMEOUT = "COMMSTIMEOUT";
    
    //reason = error.internal.comms.disconnect
    public static final String ERR_INT_COMMS_DISCONNECT = "COMMSDISCONNECT";
    
    //reason = error.internal.comms.abort
    public static final String ERR_INT_COMMS_ABORT = "COMMSABORT";
    
    //reason = error.internal.parse.fail
    public static final String ERR_INT_PARSE_FAIL = "PARSEFAIL";
    
    //reason = error.internal.command.nodata
    public static final String ERR_INT_NODATA = "NODATA";
    
    //reason = error.arguments.nonamearg
    public static final String ERR_NONAMEARG = "NONAMEARG";
}
