/*
 * Decodes a combined pan/tilt position response and updates four model parameters from it. The
 * payload holds two header bytes, then panLength pan nibbles, then tiltLength tilt nibbles, one
 * per byte with the most significant first, and finally a terminator. readData reads each field as
 * a signed two's-complement number of the field's width. The signed values are converted to
 * degrees by the protocol adapter. They are then masked back to the field width for the raw
 * parameters. Raw pan, raw tilt, degree pan and degree tilt are pushed in that order.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.protocol.AllInOneProtocolAdapter;

public class ViscaPanTiltPositionMessageResponseProcessor implements IViscaMessageResponseProcessor
{
    private static final int BASE_OFFSET    = 2;
    private static final int BYTE_MASK      = 0x0F;
    /**
     * Bit 3 of the most significant nibble is the sign bit of each field.
     */
    private static final int SIGNMASK       = 0x08;
    private static final int SHIFT          = 4; // 4 bits per nibble

    private final int panShift;
    private final int panMask;
    private final int tiltMask;
    private final int panLength;
    private final int tiltLength;
    private final int payloadLength;
    private final int panOffset;
    private final int tiltOffset;
    
    /**
     * Class Constructor.
     * 
     * @param panLength Number of nibbles used to represent the pan position.
     * @param tiltLength Number of nibbles used to represent the tilt position.
     */
    public ViscaPanTiltPositionMessageResponseProcessor(final int panLength, final int tiltLength)
    {
        // panLength nibbles for pan, tiltLength for tilt
        this.panLength = panLength;
        // Example: panLength 4 and tiltLength 4 put pan at indices 2 to 5 and tilt at 6 to 9,
        // giving an 11-byte payload.
        this.tiltLength = tiltLength;
        this.panOffset = BASE_OFFSET; // start of data
        this.tiltOffset = this.panOffset + this.panLength; // tilt data follows pan data
        this.payloadLength = panLength + tiltLength + BASE_OFFSET + 1; // data + other bytes, plus one byte for termination

        this.panShift = tiltLength * SHIFT; // number of bits to the right
        // A field of n nibbles gets a mask of the low 4n bits, for example 0xFFFF for 4 nibbles.
        this.tiltMask = (1 << (tiltLength * SHIFT)) - 1;
        this.panMask = (1 << (panLength * SHIFT)) - 1;
    }

    /**
     * Reads a signed value stored one nibble per byte, most significant nibble first.
     * 
     * @param offset Byte offset of the first nibble.
     * @param length Number of nibbles.
     * @param payload Full data payload.
     * @return The sign-extended value.
     * @throws MessageHandlerException if the payload is too short.
     */
    private int readData(final int offset, final int length, final byte[] payload)
            throws MessageHandlerException
    {        
        // Checks that this one field fits in the payload, on top of the exact length check done by
        // the caller.
        if(payload.length < offset + length)
        {
        throw new MessageHandlerException("Failed to read data for pan/tilt message - invalid data length " 
                + payload.length + " for message " 
                + IGenericCameraLogger.getByteString(payload));
        }
    
       int value = 0;
       int dbyte = 0;
 
       int index = offset + length - 1;
       int shift = 0;

       // The loop's last pass reads index == offset, so afterwards dbyte holds the most
       // significant nibble that the sign test uses. A zero length leaves dbyte at 0, which reads
       // as positive.
       while (index >= offset)
       {
           dbyte = payload[index] & BYTE_MASK;
           value |= ( dbyte << shift);
           index--;
           shift += SHIFT;
       }
       
       // sign is taken from the most significant nibble
       boolean isNeg = (dbyte & SIGNMASK) == SIGNMASK;
       
       // Example: nibbles F, F, F, E assemble to 0xFFFE. The top nibble F has bit 3 set, so
       // nibbles 16 to 28 are filled with 1s, giving 0xFFFFFFFE, which is -2.
       if(isNeg)
       {
           // if negative then fill the remaining upper nibbles with 1111
           while(shift < 32)
           {
               value |= ( 0xF << shift);
               shift += SHIFT;    
           }
       }
       
        return( value );
    }
    
    @Override
    public boolean processResponse(final AllInOneCameraModel cameraModel, 
            final String oidStr, final byte[] payload, final int target) 
                    throws MessageHandlerException
    {
        // return <true> if message was handled
        if(payload.length != this.payloadLength)
        {
            throw new MessageHandlerException("Message Processing failed for " + oidStr 
                    + " - invalid payload length " + this.payloadLength + " for message " 
                    + IGenericCameraLogger.getByteString(payload));
        }
          
        // Pan is read before tilt; a failure in either throws before any parameter is updated.
        int panValue = readData(this.panOffset, this.panLength, payload);
        int tiltValue = readData(this.tiltOffset, this.tiltLength, payload);
        
        // convert raw pan position to degrees
        float panDeg = cameraModel.getProtocolAdapter().convertPanToDeg(panValue);
        
        // convert raw tilt position to degrees
        float tiltDeg = cameraModel.getProtocolAdapter().convertTiltToDeg(tiltValue);
        
        // remove sign extension
        panValue= panValue & this.panMask;
        // Masking comes after the degree conversion, so in the -2 example the degrees are computed
        // from -2 while the raw parameter receives 0xFFFE (65534).
        tiltValue = tiltValue & this.tiltMask;
        
        // trigger update of these parameters
        AllInOneProtocolAdapter protocolAdapter = cameraModel.getProtocolAdapter(); 
        // Updates are sent one by one, so if one throws, the later ones are not sent.
        protocolAdapter.updateCameraParam(cameraModel, "ptzjoystick.pos.pantilt.pan", panValue);
        protocolAdapter.updateCameraParam(cameraModel, "ptzjoystick.pos.pantilt.tilt", tiltValue);
        protocolAdapter.updateCameraParam(cameraModel, "ptzjoystick.pos.pantilt.deg.pan", panDeg);
        protocolAdapter.updateCameraParam(cameraModel, "ptzjoystick.pos.pantilt.deg.tilt", tiltDeg);
        
        // Returns true only after all four updates succeed.
        return( true );        
    }

}
