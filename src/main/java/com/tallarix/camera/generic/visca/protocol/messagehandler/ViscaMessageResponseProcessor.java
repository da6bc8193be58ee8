/*
 * Routes each camera response to the processor registered for its OID string, after checks that
 * apply to every message. The OID table starts empty; this class does not call populateMap, so
 * until it or addToMap runs, every OID is rejected as unsupported. populateMap sets up defaults
 * using the full-byte, half-byte and power decoders with their layouts. Subclasses can then change
 * entries with addToMap and removeFromMap. processResponse first validates the payload, then looks
 * up the OID and delegates. The chosen processor handles length and data decoding and updates the
 * model.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;

import java.util.HashMap;

public abstract class ViscaMessageResponseProcessor implements IViscaMessageResponseProcessor
{

    /**
     * Keyed by exact OID string; each OID has at most one processor.
     */
    private HashMap<String, IViscaMessageResponseProcessor> oidMap = new HashMap<String, IViscaMessageResponseProcessor>();
    
    /**
     * Registers the default processors for each supported OID.
     */
    protected void populateMap()
    {
        // Power responses get a processor that also switches the model's standby flag.
        this.addToMap("camera.power.on", new ViscaPowerMessageResponseProcessor() );

        // One full data byte at index 2, so the expected payload is 4 bytes.
        this.addToMap("onscreen.menu.on", new ViscaFullByteMessageResponseProcessor(1));

        this.addToMap("camera.ir.receive.ena", new ViscaFullByteMessageResponseProcessor(1));
        this.addToMap("camera.joystick.invert.horizontal", new ViscaFullByteMessageResponseProcessor(1));
        this.addToMap("camera.joystick.invert.vertical", new ViscaFullByteMessageResponseProcessor(1));

        this.addToMap("video.format", new ViscaFullByteMessageResponseProcessor(1));
        
        this.addToMap("camera.preset.active", new ViscaFullByteMessageResponseProcessor(1));

        // Four nibbles at indices 2 to 5 and a 7-byte payload, giving values up to 0xFFFF.
        this.addToMap("ptzjoystick.pos.zoom", new ViscaHalfByteMessageResponseProcessor(4));
        this.addToMap("ptzjoystick.focus.auto_on", new ViscaFullByteMessageResponseProcessor(1));
        this.addToMap("ptzjoystick.pos.focus", new ViscaHalfByteMessageResponseProcessor(4));
        
        this.addToMap("paintbox.autoexposure.mode", new ViscaFullByteMessageResponseProcessor(1));
        this.addToMap("paintbox.backlight.on", new ViscaFullByteMessageResponseProcessor(1));

        // Two nibbles placed two bytes later, at indices 4 and 5, also within a 7-byte payload.
        this.addToMap("paintbox.iris.control", new ViscaHalfByteMessageResponseProcessor(2, 2));
        this.addToMap("paintbox.shutter.preset", new ViscaHalfByteMessageResponseProcessor(2, 2));
        this.addToMap("paintbox.mastergain", new ViscaHalfByteMessageResponseProcessor(2, 2));

        this.addToMap("paintbox.whitebalance.mode", new ViscaFullByteMessageResponseProcessor(1));
        this.addToMap("paintbox.whitebalance.gain.b", new ViscaHalfByteMessageResponseProcessor(2, 2));        
        this.addToMap("paintbox.whitebalance.gain.r", new ViscaHalfByteMessageResponseProcessor(2, 2));        

        this.addToMap("paintbox.knee.on", new ViscaFullByteMessageResponseProcessor(1));
        this.addToMap("paintbox.knee.auto.on", new ViscaFullByteMessageResponseProcessor(1));
        this.addToMap("paintbox.knee.slope.total", new ViscaHalfByteMessageResponseProcessor(2, 2));
        this.addToMap("paintbox.knee.total.point", new ViscaHalfByteMessageResponseProcessor(2, 2));
        this.addToMap("paintbox.knee.sat", new ViscaHalfByteMessageResponseProcessor(2, 2));



        
    }
    
    /**
     * Registers a processor for an OID.
     * 
     * @param oidStr OID of the parameter.
     * @param messageProcessor Processor handling responses for the OID.
     */
    protected void addToMap(final String oidStr, final IViscaMessageResponseProcessor messageProcessor)
    {
        // put replaces any earlier entry, so a later call overrides a default from populateMap.
        this.oidMap.put(oidStr, messageProcessor);
    }
    
    /**
     * Removes the processor registered for an OID.
     * 
     * @param oidStr OID of the parameter.
     */
    protected void removeFromMap(final String oidStr)
    {
        // After removal, processResponse throws "Unsupported message" for this OID.
        this.oidMap.remove(oidStr);
    }
    
    /**
     * Checks that the payload is present, long enough and terminated by 0xFF.
     * 
     * @param payload Full data payload.
     * @return <true> if the payload is valid.
     * @throws MessageHandlerException if the payload is invalid.
     */
    protected boolean validateMessage(final byte[] payload)
            throws MessageHandlerException
    {
        // Checks run in order and the first failure sets the reject text: null, then fewer than 2
        // bytes, then a last byte other than 0xFF.
        String rejectMsg = null;
        
        if(payload == null)
        {
            rejectMsg = "null payload.";
        }
        else if(payload.length < 2)
        {
            rejectMsg = "invalid payload length " + payload.length;
        }
        else if(payload[payload.length-1] != (byte) 0xFF)
        {
            rejectMsg = "invalid payload termination " + payload[payload.length-1];
        }
        
        if(rejectMsg != null)
        {
         // invalid query
            throw new MessageHandlerException("Invalid message payload " 
                    + IGenericCameraLogger.getByteString(payload) + " - " + rejectMsg);
        }
        // The method returns true or throws, never false.
        return( true );
    }
    
    
    @Override
    public boolean processResponse(final AllInOneCameraModel cameraModel, 
            final String oidStr, final byte[] payload, final int target)
            throws MessageHandlerException
    {
        // return <true> if message was handled

        // conduct basic validation of message payload that is same for all messages
        validateMessage(payload);
        
        // Only the exact OID string is matched; there is no prefix or fallback lookup.
        IViscaMessageResponseProcessor px = this.oidMap.get(oidStr);
        if(px == null)
        {
            // invalid query
            throw new MessageHandlerException("Unsupported message " 
                    + IGenericCameraLogger.getByteString(payload));
        }
        
        // The target is passed through unchanged, and the processor's result is returned as is.
        return( px.processResponse(cameraModel, oidStr, payload, target) );
    }
}
