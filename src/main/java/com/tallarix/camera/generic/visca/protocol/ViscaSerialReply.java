/*
 * Parses one VISCA reply and classifies its status byte. The constructor copies bytes up to and
 * including the first 0xFF terminator, then reads the camera number and status from that copy;
 * every check and getErrorType reads the same copy. getErrorType turns the status, and for errors
 * the byte after it, into a message, appending the payload in hex for errors and unrecognised
 * types.
 */
package com.tallarix.camera.generic.visca.protocol;

import javax.xml.bind.DatatypeConverter;

public class ViscaSerialReply {
    
    public static final byte VISCA_ADDRESS_IDX = 0;
    public static final byte VISCA_BROADCAST_BYTE = (byte)0x88;
    public static final byte VISCA_TX_ADDR_MASK = 0x0F;
    public static final byte VISCA_END_BYTE = (byte)0xFF;
        
    public static final int CAM_BYTE_INDEX = 0;
    public static final int STATUS_BYTE_INDEX = 1;
    public static final int ERROR_BYTE_INDEX = 2;
    
    /**
     * Clears the low two bits, which carry the socket, so statuses 0x60 to 0x63 all count as an
     * error.
     */
    public static final int SOCKET_MASK = 0xFC;
    public static final int STATUS_CMD_ACK1 = 0x41;
    public static final int STATUS_CMD_DONE1 = 0x51;
    public static final int STATUS_CMD_ACK2 = 0x42;
    public static final int STATUS_CMD_DONE2 = 0x52;
    public static final int STATUS_CMD_ERROR = 0x60;
    public static final int STATUS_CMD_REPLY = 0x50;
    public static final int STATUS_CMD_ALTREPLY = 0x07;
    
    public static final int ERROR_CMD_SYNTAX = 0x02;
    public static final int ERROR_CMD_BUFFER_FULL = 0x03;
    public static final int ERROR_SKT_CMD_CANCELLED = 0x04;
    public static final int ERROR_NO_SKT = 0x05;
    public static final int ERROR_CMD_NOTEXECUTABLE = 0x41;
    
    public static final String CAM_SYNTAX_ERR = "Camera syntax error ";
    public static final String CAM_BUFFER_FULL_ERR = "Camera Buffer full error ";
    public static final String CAM_CMD_CANCELLED = "Camera Command cancelled ";
    public static final String CAM_NO_SOCKET = "Camera Invalid socket error ";
    public static final String CAM_NOTEXECUTABLE_ERR = "Camera not executable error ";
    public static final String CAM_UNKNOWN_ERR = "Camera unknown error ";
    public static final String CAM_ACK = "ACK";
    public static final String CAM_DONE = "DONE";
    public static final String CAM_REPLY = "REPLY";
    public static final String CAM_UNKNOWN_MSG = "Camera unkown message type ";
    
    private byte[] payload;  // contains processed reply for this camera
    private int camNum;
    private int status;
    
    public ViscaSerialReply(byte[] bytestream) {
        this(bytestream, 0);
    }
    
    public ViscaSerialReply(byte[] bytestream, int offset) {
        this(bytestream, offset, bytestream.length - offset);
    }
        
    public ViscaSerialReply(byte[] bytestream, int offset, int length) {
        
        // scan for the end byte
        boolean found = false;
        // If no 0xFF terminator is found, the whole requested length is taken. The scan stays
        // within the requested length.
        int payloadLength = length;
        int index = offset;
        
        for (; index < offset + length; index++) {
            if (bytestream[index] == VISCA_END_BYTE)  {
                found = true;
                break;
            }
        }
        
        // The terminator is kept: at offset 8, bytes 90 41 FF stop the scan at index 10, giving 10
        // - 8 + 1 = 3.
        if (found) payloadLength = index - offset + 1;
        
        payload = new byte[payloadLength];
        
        // copy
        System.arraycopy(bytestream, offset, payload, 0, payload.length);
        
        // need to also read these out to know where to send the result
        camNum = (payload[CAM_BYTE_INDEX] & 0x7F) >> 4;
        // A payload under two bytes, such as one starting with 0xFF, makes this read throw. The
        // line before drops the top bit and keeps the next three, so address 0x90 gives camera 1.
        status = payload[STATUS_BYTE_INDEX] & 0xFF;

    }
    
    public byte[] getPayload() { return payload; }
    
    public int getCamNum() { return camNum; }
    public int getStatus() { return status; }

    public boolean isAck() {
        // Only sockets 1 and 2 count, so 0x40 or 0x43 is not an ACK here.
        if (payload[STATUS_BYTE_INDEX] == STATUS_CMD_ACK1  || 
             payload[STATUS_BYTE_INDEX] == STATUS_CMD_ACK2) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isCommandComplete() {
        if (payload[STATUS_BYTE_INDEX] == STATUS_CMD_DONE1  || 
             payload[STATUS_BYTE_INDEX] == STATUS_CMD_DONE2) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isCommandReply() {
        // Exactly 0x50, with no socket bits; 0x51 counts as completion instead.
        if (payload[STATUS_BYTE_INDEX] == STATUS_CMD_REPLY) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isError() {
        // With the socket bits cleared, 0x61 & 0xFC = 0x60 is an error.
        if ((payload[STATUS_BYTE_INDEX] & 0xFF & SOCKET_MASK) == STATUS_CMD_ERROR) {
            return true;
        }
        else {
            return false;
        }
    }
       
    // if there is a specific response -- map it to a description
    public String getErrorType() {        
        String etype = null;
        // Error replies read byte 2, so they need three bytes; 90 61 41 FF yields "Camera not
        // executable error 906141FF".
        if (isError()) {
            // determine the error specifically using the payload
            if (payload[ERROR_BYTE_INDEX] == ERROR_CMD_NOTEXECUTABLE) etype = CAM_NOTEXECUTABLE_ERR;
            else if (payload[ERROR_BYTE_INDEX] == ERROR_CMD_SYNTAX) etype = CAM_SYNTAX_ERR;
            else if (payload[ERROR_BYTE_INDEX] == ERROR_CMD_BUFFER_FULL) etype = CAM_BUFFER_FULL_ERR;
            else if (payload[ERROR_BYTE_INDEX] == ERROR_SKT_CMD_CANCELLED) etype = CAM_CMD_CANCELLED;
            else if (payload[ERROR_BYTE_INDEX] == ERROR_NO_SKT) etype = CAM_NO_SOCKET;
            else etype = CAM_UNKNOWN_ERR;
            
            // include the message
            etype += DatatypeConverter.printHexBinary(payload);
        }
        else {
            // Checked in order ACK, DONE, REPLY; each branch assigns etype, so null is never
            // returned.
            if (isAck()) etype = CAM_ACK;
            else if (isCommandComplete()) etype = CAM_DONE;
            else if (isCommandReply()) etype = CAM_REPLY;
            else etype = CAM_UNKNOWN_MSG + DatatypeConverter.printHexBinary(payload);
        }
        
        return etype;
    }
    
}
