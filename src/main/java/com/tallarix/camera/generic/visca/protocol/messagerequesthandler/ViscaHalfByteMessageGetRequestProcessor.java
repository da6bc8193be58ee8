package com.tallarix.camera.generic.visca.protocol.messagerequesthandler;

import com.tallarix.camera.generic.device.gateways.IViscaGatewayDevice;

/**
 * Extension of the Visca message processing delegate for the Visca half-byte protocol based Visca message bytes where the response contains a dedicated byte offset specifying the beginning of the message
 * bytes containing the value. The value is a positive number and each byte in the range of the response bytes uses only its bottom four bits to represent the value of the digit.
 */
public class ViscaHalfByteMessageGetRequestProcessor extends ViscaStdMessageGetRequestProcessor {
    /**
     * Base offset of start of value bytes in message byte string.
     *
     */
    private static final int BASE_ARG_START_INDEX = 2;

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
     * The base byte sequence of all Visca get responses.
     *
     */
    private static final byte RESP_BYTES_PREFIX[] = { (byte) 0x90, 0x50 };

    /**
     * Position of first data byte in returned response.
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
     * A fully formed get response message with arg bytes set to 0x00 with prefix and suffix, but without values for the argument set therein.
     *
     */
    private final byte[] baseRespBytes;

    /**
     * Constructor for a delegate for processing Visca requests which consist of a prefix OID, a dedicated value position offset, and a Visca byte based with the argument shifted into the low order 4 bits
     * of each response byte.
     *
     * @param cmdOidStr The OID corresponding to the command message. This OID of the Command Variable is used to send a getter to the device on behalf of the controller.
     * @param argStartOffset The offset from the end of the response prefix at which the first byte of the value is placed in the response.
     * @param argLength The length of the number based form of the argument (size of returned data element list).
     */
    public ViscaHalfByteMessageGetRequestProcessor(String cmdOidStr, int argStartOffset, int argLength) {
        super(cmdOidStr);
        // Offset 2 skips the two prefix bytes 90 50. For example, offset 0 puts the first digit at
        // index 2.
        argStartIndex = BASE_ARG_START_INDEX + argStartOffset;
        this.argLength = argLength;
        // argStartIndex already counts the prefix bytes.
        int msgLength = argStartIndex + (this.argLength) + 1;
        // Prefix, padding, digits and the FF terminator. For example, offset 0 and length 4 give
        // 2+4+1 = 7 bytes: 90 50 00 00 00 00 FF.
        baseRespBytes = new byte[msgLength];
        int index = 0;
        for (int i = 0; i < RESP_BYTES_PREFIX.length; i++) {
            baseRespBytes[index++] = RESP_BYTES_PREFIX[i];
        }
        // Fills the gap from offset and the digit bytes with zeros, stopping one short of the end
        // so the last slot is left for FF.
        while (index < (msgLength - 1)) {
            baseRespBytes[index++] = (byte) 0x00;
        }
        baseRespBytes[index] = (byte) 0xFF;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tallarix.camera.generic.visca.protocol.messagerequesthandler.ViscaStdMessageGetRequestProcessor#getResponseBytes(com.tallarix.camera.generic.device.gateways.
     * IViscaGatewayDevice, java.lang.Object)
     */
    @Override
    protected
              byte[]
              getResponseBytes(
                  IViscaGatewayDevice device,
                  Object respValue) {
        byte retBytes[];
        // A null value is logged as an error and answered with a syntax error.
        if (respValue == null) {
            device.getLogger()
                    .error("Device response to get request for " + (getCmdOidStr()) + " returned null value.");
            retBytes = getSyntaxErr();
        }
        else {
            if (respValue instanceof Number) {
                int respVal = ((Number) respValue).intValue();
                // Cloned so the template is never changed between calls.
                retBytes = baseRespBytes.clone();
                // Writes from the last digit backwards, lowest nibble first. For example, 0x1234
                // with length 4 gives 01 02 03 04.
                int index = argStartIndex + argLength - 1;
                while (index >= (argStartIndex)) {
                    retBytes[index--] = (byte) (respVal & HALF_BYTE_MASK);
                    // The unsigned shift fills with zeros. Nibbles beyond argLength are dropped,
                    // so a value too big for the field, or a negative one, is truncated.
                    respVal >>>= HALF_BYTE_SHIFT;
                }
            }
            else {
        // Any non-Number value is answered with a syntax error.
        device.getLogger()
                        .error("Device response to get request for " + (getCmdOidStr()) + " returned non-numerical value " + (respValue.toString()));
        retBytes = getSyntaxErr();
    }
        }
        return retBytes;
    }
}
