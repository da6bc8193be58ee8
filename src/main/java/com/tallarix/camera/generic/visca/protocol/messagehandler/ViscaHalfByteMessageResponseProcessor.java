/*
 * Decodes a camera response in which each byte carries one 4-bit nibble of the value in its low
 * bits, most significant nibble first. An instance fixes the layout: startOffset header bytes,
 * then one byte per nibble, then a terminating byte. The parent's processResponse calls
 * handlePayload and pushes the result into the model. No constant is added to the assembled value.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;

/**
 * Processes incoming ViscaOverIP messages that are encoded as 0D 0D 0D 0D ..... 
 * where each byte carries one half byte of the data.
 *
 */
public class ViscaHalfByteMessageResponseProcessor extends ViscaSimpleMessageResponseProcessor 
{
    /**
     * Keeps only the low nibble of each byte, so any bits in the upper half of a data byte are
     * dropped.
     */
    private static final byte BYTE_MASK             = 0b1111;
    private static final int BASE_START_OFFSET      = 2;
    
    private static final int SHIFT                  = 4; // 4 bits per nibble
    private final int startOffset;
    private final int payloadLength;
    private final int dataLength;
    
    /**
     * Class Constructor.
     * 
     * @param numDataNibbles Number of nibbles used to represent the data.
     */
    public ViscaHalfByteMessageResponseProcessor(final int numDataNibbles)
    {
        // One byte holds one nibble, so the nibble count is also the number of data bytes.
        this.dataLength = numDataNibbles;
        this.startOffset = BASE_START_OFFSET;

        // data + other bytes, plus one byte for termination
        this.payloadLength = numDataNibbles + this.startOffset + 1;
    }
    
    /**
     * Class Constructor.
     * 
     * @param numDataNibbles Number of nibbles used to represent the data.
     * @param startByteOffset Extra byte offset added to the base start offset of 2.
     */
    public ViscaHalfByteMessageResponseProcessor(final int numDataNibbles,
            final int startByteOffset)
    {
        this.dataLength = numDataNibbles;
        // populateMap uses (2, 2): the two nibbles sit at indices 4 and 5, and payloadLength is 2
        // + 4 + 1 = 7.
        this.startOffset = BASE_START_OFFSET + startByteOffset;

        // data + other bytes, plus one byte for termination
        this.payloadLength = numDataNibbles + this.startOffset + 1;
    }

    /**
     * Handles the retrieval of the data for the message.
     * 
     * @param oidStr OID of the parameter.
     * @param payload Full data payload.
     * @return The full value.
     * @throws MessageHandlerException 
     */
    @Override
    protected int handlePayload(final String oidStr, final byte[] payload)
            throws MessageHandlerException
    {
        // The payload must be exactly header + nibbles + terminator long, or the message is
        // rejected.
        if(payload.length != this.payloadLength)
        {
            throw new MessageHandlerException("Message Processing failed for OID " + oidStr
                    + " - invalid data length " + payload.length 
                    + " - expecting " + this.payloadLength + " for message " 
                    + IGenericCameraLogger.getByteString(payload));
        }

        int value = 0;
        int dbyte;
       int index = this.startOffset + this.dataLength - 1;
       int shift = 0;
       
       // Each step moves one byte towards the header and 4 bits higher in the value.
       while (index >= this.startOffset)
       {
            dbyte = payload[index] & BYTE_MASK;
            // Example: 4 nibbles 0x01, 0x02, 0x03, 0x04 at indices 2 to 5 assemble to 0x1234, or
            // 4660.
            value |= ( dbyte << shift);
            index--;
            shift += SHIFT;
       }
       // The value is unsigned, because no sign bit of the top nibble is looked at.
       return( value );
    }
    
}
