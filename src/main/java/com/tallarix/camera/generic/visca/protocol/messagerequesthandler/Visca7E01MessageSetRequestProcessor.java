package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;

/**
 * Visca message processing delegate for Visca single byte message bytes starting with the 7E 01 sequence. Such messages all set a camera variable of some kind to a value represented by an argument byte of the
 * message.
 */
public class Visca7E01MessageSetRequestProcessor implements IViscaMessageRequestProcessor {
    /**
     * Short message length.
     *
     */
    private static final int MSG_LENGTH_SHORT = 7;
    
    /**
     * Long message length.
     *
     */
    private static final int MSG_LENGTH_LONG = 8;
    
    /**
     * Command OID index.
     *
     */
    private static final int CMD_BYTE_INDEX = 4;
    
    /**
     * Arg byte index.
     *
     */
    private static final int ARG_INDEX = 5;
    
    /**
     * Arg byte 2 index.
     *
     */
    private static final int ARG_INDEX2 = 6;
    
    /*
     * (non-Javadoc)
     *
     * @see com.tallarix.camera.generic.visca.protocol.messagerequesthandler.IViscaMessageRequestProcessor#processRequest(com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice, byte[],
     * com.tallarix.camera.generic.device.ISessionId)
     */
    @Override
    public byte[]
           processRequest(
               IViscaGatewayDevice device,
               byte inBytes[],
               ISessionId sessionId) {

        // Stays null unless the length check passes, so callers must handle a null response.
        byte retBytes[] = null;

        // Both 7 and 8 byte forms are accepted; every index read below is at most 6, so both
        // lengths are in range.
        if ((inBytes.length == MSG_LENGTH_SHORT) || (inBytes.length == MSG_LENGTH_LONG)) {
            // Read Argument byte.
            byte cmdByte = inBytes[CMD_BYTE_INDEX];
            // The value is taken from index 5 (ARG_INDEX) in the 7 byte form and from index 6 (ARG_INDEX2) in the 8 byte form.
            byte argByte = inBytes[(inBytes.length == MSG_LENGTH_SHORT) ? ARG_INDEX : ARG_INDEX2];
            String tgtOid = null;
            int newVal = 0;
            switch (cmdByte) {
                case (byte) 0x0A: {
                    tgtOid = "camera.tally.on";
                    // The byte is sign-extended, so argument bytes 0x80 to 0xFF become negative
                    // values.
                    newVal = argByte;
                    break;
                }
            }
            // A null OID means the command byte matched no case.
            if (tgtOid != null) {
                // Attempt to update camera value based on OID and argument.
                IViscaGatewayDevice.ViscaGatewayResponseType resp = device.handleViscaGatewaySetRequest(
                    tgtOid,
                    newVal,
                    sessionId);
                // Maps the device result onto the Visca reply; any result other than the three
                // listed is answered as a syntax error.
                switch (resp) {
                    case Done: {
                        retBytes = getAckDoneResp();
                        break;
                    }
                    case InProgress: {
                        retBytes = getAckResp();
                        break;
                    }
                    case NotExecutable: {
                        retBytes = getCmdNotExecutableErr();
                        break;
                    }
                    default: {
                        retBytes = getSyntaxErr();
                        break;
                    }
                }
            } else {
                // An unknown command byte is logged and answered with a syntax error.
                logParseError(
                    device,
                    inBytes,
                    "unsupported message");
                retBytes = getSyntaxErr();
            }
    }
    else
    {
        // No reply bytes are built on this path, so null is returned.
        logParseError(
            device,
            inBytes,
            "invalid message length for 7E01 command message");
    }
        return retBytes;
    }
}
