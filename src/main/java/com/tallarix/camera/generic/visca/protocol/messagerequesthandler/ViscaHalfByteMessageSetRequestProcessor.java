package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;

/**
 * Extension of the Visca message processing delegate for the Visca half-byte protocol based Visca message bytes where the command contains a dedicated byte offset specifying the beginning of the message
 * bytes containing the arguments. The value of this command is a positive number and each byte in the range of the input bytes uses only its bottom four bits to represent the value of the digit.
 */
public class ViscaHalfByteMessageSetRequestProcessor extends ViscaStdMessageSetRequestProcessor {
    /**
     * Base offset of start of value bytes in message byte string.
     *
     */
    private static final int BASE_ARG_START_INDEX = 4;

    /**
     * Mask for digit bits.
     *
     */
    private static final int HALF_BYTE_MASK = 0xF;

    /**
     * Number of bits to which values will be shifted to accommodate new low byte.
     *
     */
    private static final int HALF_BYTE_SHIFT = 4;

    /**
     * Position of first data byte in message bytes.
     * 
     */
    private final int argStartIndex;

    /**
     * Length of the number based form for the data.
     * <P>
     * Value is a number of character represented in the message, with the data bits shifted into the least-significant bits of each byte for output.
     */
    private final int argLength;

    /**
     * Length of a correctly formatted message.
     * 
     */
    private final int msgLength;

    /**
     * Constructor for a delegate for processing Visca requests which consist of a prefix OID, a dedicated value position offset, and a Visca byte based with the argument shifted into the low order 4 bits
     * of each input byte.
     *
     * @param cmdOidStr The OID corresponding to the command message. This OID of the Command Variable is used to send a setter on behalf of the controller.
     * @param argStartOffset The offset from the end of the base set command argument offset at which the first byte of the set command argument for the message.
     * @param argLength The length of the number based form of the argument (size of returned data element list).
     */
    public ViscaHalfByteMessageSetRequestProcessor(String cmdOidStr, int argStartOffset, int argLength) {
        super(cmdOidStr);
        // Offset 4 is the base position of set arguments. For example, offset 0 puts the digits at
        // index 4 onward.
        argStartIndex = BASE_ARG_START_INDEX + argStartOffset;
        this.argLength = argLength;
        // Header, digits and one FF terminator. For example, offset 0 and length 4 give 4+4+1 = 9
        // bytes.
        msgLength = argStartIndex + (this.argLength) + 1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tallarix.camera.generic.visca.protocol.messagerequesthandler.ViscaStdMessageSetRequestProcessor#getMsgLength()
     */
    @Override
    protected int getMsgLength() {
        // The length the base set processor expects a well-formed message to have.
        return msgLength;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tallarix.camera.generic.visca.protocol.messagerequesthandler.ViscaStdMessageSetRequestProcessor#readValueBytes(com.tallarix.camera.generic.device.gateways.
     * IViscaGatewayDevice, byte[])
     */
    @Override
    protected
              int
              readValueBytes(
                  IViscaGatewayDevice device,
                  byte[] inBytes) {

        int value = 0;
        // Reads from the last digit backwards so that each earlier byte lands 4 bits higher.
        int index = argStartIndex + argLength - 1;
        int dbyte;
        int shift = 0;
        while (index >= (argStartIndex)) {
            // Only the low nibble of each byte is used; the high bits are ignored.
            dbyte = inBytes[index] & HALF_BYTE_MASK;
            // For example, bytes 01 02 03 04 give 0x1234. More than 8 digits would push nibbles
            // past the 32 bits of an int.
            value |= (dbyte << shift);
            index--;
            shift += HALF_BYTE_SHIFT;
        }
        return value;
    }
}
