/*
 * Builds and reads the fixed header that precedes a VISCA serial payload over IP: byte 0 is the
 * message type, byte 1 the subtype, bytes 2-3 a big-endian payload length and bytes 4-7 a
 * big-endian sequence number. The static factories pair a type with a subtype and fill the length
 * from a ViscaSerialCommand, leaving the 0xFF sequence placeholder, so the real number is set
 * afterwards. A header built from received bytes reads and writes that array in place.
 */
package com.tallarix.camera.generic.visca.protocol;

public class ViscaIPHeader {

    public static final byte DEVICE_COMMAND_TYPE = 0x01;        
    public static final byte CONTROL_COMMAND_TYPE = 0x02;
    
    public static final byte DEVICE_COMMAND_SET_TYPE = 0x00;    
    public static final byte DEVICE_COMMAND_QUERY_TYPE = 0x10;
    public static final byte DEVICE_COMMAND_REPLY_TYPE = 0x11;
    public static final byte DEVICE_COMMAND_SYSTEM_TYPE = 0x20;

    public static final byte CONTROL_COMMAND_SET_TYPE = 0x00;
    public static final byte CONTROL_COMMAND_REPLY_TYPE = 0x01;

    public static final int COMMAND_TYPE_INDEX = 0;
    public static final int COMMAND_SUBTYPE_INDEX = 1;
    public static final int PAYLOAD_LEN_MSB_INDEX = 2;  // two byte field
    public static final int SEQUENCE_NUM_MSB_INDEX = 4; // four byte field

    public static final int SEQUENCE_NUM_SIZE = 4;
    /**
     * 2 + 2 + 4 = 8 bytes, which is also the index where the payload starts in a full packet.
     */
    public static final int HEADER_SIZE = PAYLOAD_LEN_MSB_INDEX + 2 + SEQUENCE_NUM_SIZE;

    /**
     * Static, so every header shares it; only setSequenceNumber(int) updates it, not the
     * placeholder or packet-array setters.
     */
    protected static int nextSequenceNum = 0;  // one past the last sequence number explicitly set

    protected byte[] header;

    public ViscaIPHeader(byte cmdtype, byte subtype) {
        super();
        header = new byte[HEADER_SIZE];
        header[COMMAND_TYPE_INDEX] = cmdtype;
        header[COMMAND_SUBTYPE_INDEX] = subtype;
        setSequenceNumber();  // placeholder sequence number (all bytes 0xFF)
    }

    public ViscaIPHeader(byte[] bytestream) {
        super();
        // Keeps the caller's array itself, so setters write into it; nothing checks that it holds
        // HEADER_SIZE bytes.
        header = bytestream;  // assume it's initialized correctly
    }
    
    public ViscaIPHeader(byte cmdtype, byte subtype, ViscaSerialCommand payload) {
        this(cmdtype, subtype);
        setPayloadLength(payload.getCommand().length);
    }
    
    public static ViscaIPHeader getDeviceSetHeader(ViscaSerialCommand command) {
        ViscaIPHeader header = new ViscaIPHeader(DEVICE_COMMAND_TYPE, DEVICE_COMMAND_SET_TYPE);
        header.setPayloadLength(command);
        return header;
    }
    
    public static ViscaIPHeader getDeviceQueryHeader(ViscaSerialCommand command) {
        ViscaIPHeader header = new ViscaIPHeader(DEVICE_COMMAND_TYPE, DEVICE_COMMAND_QUERY_TYPE);
        header.setPayloadLength(command);
        return header;
    }
    
    public static ViscaIPHeader getDeviceSystemHeader(ViscaSerialCommand command) {
        ViscaIPHeader header = new ViscaIPHeader(DEVICE_COMMAND_TYPE, DEVICE_COMMAND_SYSTEM_TYPE);
        header.setPayloadLength(command);
        return header;
    }
    
    public static ViscaIPHeader getControlCommandHeader(ViscaSerialCommand command) {
        ViscaIPHeader header = new ViscaIPHeader(CONTROL_COMMAND_TYPE, CONTROL_COMMAND_SET_TYPE);
        header.setPayloadLength(command);
        return header;
    }

    public int getSequenceNumber() {
        int sqnum = 0;
        // Each byte is masked before shifting to stop sign extension; bytes 00 00 01 2C give 300,
        // and the all-0xFF placeholder gives -1.
        sqnum = (header[SEQUENCE_NUM_MSB_INDEX] & 0xFF) << 24;  // msb
        sqnum += (header[SEQUENCE_NUM_MSB_INDEX + 1] & 0xFF) << 16;
        sqnum += (header[SEQUENCE_NUM_MSB_INDEX + 2] & 0xFF) << 8;
        sqnum += header[SEQUENCE_NUM_MSB_INDEX + 3] & 0xFF;

        return sqnum;
    }

    public boolean isDeviceMessage() {
        if (getType() == DEVICE_COMMAND_TYPE) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isControlMessage() {
        if (getType() == CONTROL_COMMAND_TYPE) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isControlSetMessage() {
        if (getType() == CONTROL_COMMAND_TYPE &&
            getSubType() == CONTROL_COMMAND_SET_TYPE) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public boolean isControlReplyMessage() {
        if (getType() == CONTROL_COMMAND_TYPE &&
            getSubType() == CONTROL_COMMAND_REPLY_TYPE) {
            return true;
        }
        else {
            return false;
        }
    }
    
    public byte getType() { return header[COMMAND_TYPE_INDEX]; }
    
    public byte getSubType() { return header[COMMAND_SUBTYPE_INDEX]; }
    
    public int getPayloadSize() {
        int psize = 0;
        // Both bytes are masked, so the result is 0 to 65535; bytes 01 2C give 256 + 44 = 300.
        psize += (header[PAYLOAD_LEN_MSB_INDEX] & 0xFF) << 8;  // msb
        psize += header[PAYLOAD_LEN_MSB_INDEX + 1] & 0xFF;
        return psize;
    }

    // static methods for setting a sequence number value in a packet
    public static void setSequenceNumber(byte[] packet, int sqnum) {
        // put it into the appropriate place in the provided array (big-endian)
        for (int i = SEQUENCE_NUM_MSB_INDEX + SEQUENCE_NUM_SIZE - 1; i >= SEQUENCE_NUM_MSB_INDEX; i--) {
            // Fills from byte 7 back to byte 4 with the low 8 bits each pass, so 0x01020304 lands
            // as 01 02 03 04.
            packet[i] = (byte)(sqnum & 0xFF);
            sqnum >>= 8;
        }
    }

    public void resetSequenceNumber() {
        // Also sets the shared nextSequenceNum to 1.
        setSequenceNumber(0);
    }

    public void setSequenceNumber() {
        try {
            // The first write is at index 7, so on a shorter array it throws before changing
            // anything; the exception is printed, not rethrown.
            for (int i = SEQUENCE_NUM_MSB_INDEX + SEQUENCE_NUM_SIZE - 1; i >= SEQUENCE_NUM_MSB_INDEX; i--) {
                header[i] = (byte)0xFF;
            }
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return;
    }

    public void setSequenceNumber(int sqnum) {
        // remember the following number, then put this one into the array (big-endian)
        nextSequenceNum = sqnum + 1;
        for (int i = SEQUENCE_NUM_MSB_INDEX + SEQUENCE_NUM_SIZE - 1; i >= SEQUENCE_NUM_MSB_INDEX; i--) {
            header[i] = (byte)(sqnum & 0xFF);
            sqnum >>= 8;
        }
    }

    public void setPayloadLength(int length) {
        // Only the low 16 bits are kept: 300 (0x012C) writes 01 then 2C, and 65536 writes 00 00.
        header[PAYLOAD_LEN_MSB_INDEX] = (byte)((length >> 8) & 0xFF);
        header[PAYLOAD_LEN_MSB_INDEX + 1] = (byte)(length & 0xFF);
    }

    public void setPayloadLength(byte[] command) {
        setPayloadLength(command.length);
    }
    
    public void setPayloadLength(ViscaSerialCommand command) {
        setPayloadLength(command.getCommand().length);
    }
    
    public int getPayloadLength() {
        // calculate this using the array data
        return (header[PAYLOAD_LEN_MSB_INDEX] << 8) + (header[PAYLOAD_LEN_MSB_INDEX+1] & 0xFF);
    }
    
    /**
     * Returns the live array, so later setter calls change bytes already handed out.
     */
    public byte[] getBytes() { return header; }
}
