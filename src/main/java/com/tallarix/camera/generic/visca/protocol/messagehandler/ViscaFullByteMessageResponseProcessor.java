/*
 * Decodes a camera response whose data bytes each carry a full 8 bits, most significant byte
 * first, and turns them into one int plus an optional constant. The payload layout is fixed per
 * instance: startOffset header bytes, then dataLength data bytes, then one terminating byte. The
 * parent's processResponse calls handlePayload, then pushes the decoded value into the model under
 * the same OID. The length check is exact, so a processor only accepts responses that match its
 * configured layout.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;

/**
 * Processes incoming ViscaOverIP messages that are encoded as DDDDDDDD ..... where each byte is 
 * represented by a full byte.
 *
 */
public class ViscaFullByteMessageResponseProcessor extends ViscaSimpleMessageResponseProcessor 
{
    /**
     * Number of header bytes in front of the data when no extra offset is given.
     */
    private static final int BASE_START_OFFSET      = 2;
    
    private static final int SHIFT                  = 8; // 8 bits per byte
    /**
     * Index of the first data byte, which is the base header size plus any extra offset.
     */
    private final int startOffset;
    /**
     * Exact payload size that handlePayload accepts.
     */
    private final int payloadLength;
    private final int dataLength;
    private final int dataOffset;
    
    /**
     * Class Constructor.
     * 
     * @param dataLength Number of bytes used to represent the data.
     */
    public ViscaFullByteMessageResponseProcessor(final int dataLength)
    {
        this.dataLength = dataLength;
        this.startOffset = BASE_START_OFFSET;

        // data + other bytes, plus one bytes for termination
        this.payloadLength = dataLength + this.startOffset + 1;
        // A zero offset returns the decoded bytes unchanged.
        this.dataOffset = 0;

    }
    
    /**
     * Class Constructor.
     * 
     * @param dataLength Number of bytes used to represent the data.
     * @param startByteOffset Extra byte offset added to the base start offset of 2.
     */
    public ViscaFullByteMessageResponseProcessor(final int dataLength,
            final int startByteOffset)
    {
        this.dataLength = dataLength;
        // Example: startByteOffset 1 with dataLength 2 puts the data at indices 3 and 4, and gives
        // payloadLength 2 + 3 + 1 = 6.
        this.startOffset = BASE_START_OFFSET + startByteOffset;

        // data + other bytes, plus one bytes for termination
        this.payloadLength = dataLength + this.startOffset + 1;
        this.dataOffset = 0;
        
    }
    
    /**
     * Class Constructor.
     * 
     * @param dataLength Number of bytes used to represent the data.
     * @param startByteOffset Extra byte offset added to the base start offset of 2.
     * @param dataOffset Value added to the decoded data.
     */
    public ViscaFullByteMessageResponseProcessor(final int dataLength,
            final int startByteOffset, final int dataOffset)
    {
        this.dataLength = dataLength;
        this.startOffset = BASE_START_OFFSET + startByteOffset;
        // The offset is applied only after the bytes are assembled, so it shifts the final value
        // and not the raw bytes.
        this.dataOffset = dataOffset;

        // data + other bytes, plus one bytes for termination
        this.payloadLength = dataLength + this.startOffset + 1;
        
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
        // Any size other than header + data + terminator is rejected, even if the extra bytes
        // would be ignored.
        if(payload.length != this.payloadLength)
        {
            throw new MessageHandlerException("Message Processing failed for OID " + oidStr
                    + " - invalid data length " + payload.length 
                    + " - expecting " + this.payloadLength + " for message " 
                    + IGenericCameraLogger.getByteString(payload));
        }

        int value = 0;
        int dbyte;
        // The loop starts at the last data byte, so the byte nearest the terminator is the least
        // significant.
        int index = this.startOffset + this.dataLength - 1;
        int shift = 0;
        
       while (index >= this.startOffset)
       {
            dbyte = payload[index] & 0xFF;
            // Example: dataLength 2 with bytes 0x01 at index 2 and 0x02 at index 3 gives 0x02 <<
            // 0, then 0x01 << 8, which is 0x0102 or 258.
            value |= ( dbyte << shift);
            index--;
            shift += SHIFT;
       }
       
       // With a dataOffset of 10, the example above would return 268.
       return( value + this.dataOffset );
    }
    
}
