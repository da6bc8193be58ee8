/*
 * Turns a generic camera command into the VISCA inquiry messages that ask the camera for a
 * setting's current value. A subclass fills two maps keyed by OID string: one maps each OID to the
 * generator that builds the inquiry bytes, and the optional other maps an OID to a translator that
 * expands one command into several requests. generateCommands tries a translator first and falls
 * back to the command alone. It then builds one message per request and stamps each message with
 * that request's OID. Both maps start empty, and this class never calls populateMap or
 * populateTranslator itself.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ViscaInquiryGenerator implements IViscaMessageGenerator {
    /**
     * A complete fixed message, handed whole to ViscaFixedInquiryGenerator rather than built from
     * a template and a command byte.
     */
    private static final byte[] CAM_VERSION_INQUIRY_MSGBYTES;
    static {
        byte[] msg = new byte[5];
        msg[0] = (byte) 0x80; // Address 1
        msg[1] = 0x09; // Command (Inquiry)
        msg[2] = 0x00; 
        msg[3] = 0x02; // Inquiry Type (Version)
        msg[4] = (byte) 0xFF; 
        CAM_VERSION_INQUIRY_MSGBYTES = msg;
    }
    
    // Map from system oid to message generator
    private HashMap<String, IViscaMessageByteGenerator> oidMap = new HashMap<>();
    
    /**
     * Optional translators, one per OID. An OID with no entry is sent as a single request.
     */
    private HashMap<String, IMessageTranslator> translatorMap = new HashMap<>();
    
    /**
     * Registers the default inquiries. The Std04 and Std06 inquiry classes report command index 3,
     * and Std7E01 reports index 4. A subclass can call this and then use addToMap to replace an
     * entry, because HashMap.put overwrites an existing key. It can also use removeFromMap to drop
     * an entry.
     */
    protected void populateMap() {
        addToMap("camera.version", new ViscaFixedInquiryGenerator(CAM_VERSION_INQUIRY_MSGBYTES));
        
        addToMap("onscreen.menu.on", new ViscaStd06InquiryGenerator((byte)0x06));
        
        addToMap("camera.power.on", new ViscaStd04InquiryGenerator((byte)0x00));
                
        addToMap("camera.invert.vert", new ViscaStd04InquiryGenerator((byte)0x66));
        
        addToMap("camera.ir.receive.ena", new ViscaStd06InquiryGenerator((byte)0x08));
       
        addToMap("video.format", new ViscaStd06InquiryGenerator((byte) 0x23));
        
        addToMap("camera.joystick.invert.horizontal", new ViscaStd7E01InquiryGenerator((byte)0x06));
        addToMap("camera.joystick.invert.vertical", new ViscaStd7E01InquiryGenerator((byte)0x09));

        addToMap("camera.flicker.on", new ViscaStd04InquiryGenerator((byte)0x32));
        
        addToMap("camera.tally", new ViscaStd7E01InquiryGenerator((byte)0x0A));
        
        addToMap("paintbox.autoexposure.mode", new ViscaStd04InquiryGenerator((byte)0x39));
        
        addToMap("paintbox.backlight.on", new ViscaStd04InquiryGenerator((byte)0x33));
        
        addToMap("paintbox.iris.control", new ViscaStd04InquiryGenerator((byte)0x4B));
        
        addToMap("paintbox.shutter.preset", new ViscaStd04InquiryGenerator((byte)0x4A));
        
        addToMap("paintbox.mastergain", new ViscaStd04InquiryGenerator((byte)0x4C));
        
        addToMap("paintbox.whitebalance.mode", new ViscaStd04InquiryGenerator((byte)0x35));
        
        addToMap("paintbox.whitebalance.gain.r", new ViscaStd04InquiryGenerator((byte)0x43));
        addToMap("paintbox.whitebalance.gain.b", new ViscaStd04InquiryGenerator((byte)0x44));
        
        addToMap("ptzjoystick.pos.pantilt", new ViscaStd06InquiryGenerator((byte)0x12));
        addToMap("ptzjoystick.pos.zoom", new ViscaStd04InquiryGenerator((byte)0x47));
        addToMap("ptzjoystick.focus.auto_on", new ViscaStd04InquiryGenerator((byte)0x38));
        addToMap("ptzjoystick.pos.focus", new ViscaStd04InquiryGenerator((byte)0x48));
                
        addToMap("camera.preset.active", new ViscaStd04InquiryGenerator((byte)0x3F));
        
        addToMap("paintbox.knee.on", new ViscaStd7E01InquiryGenerator((byte)0x6D));
        addToMap("paintbox.knee.auto.on", new ViscaStd7E01InquiryGenerator((byte)0x54));
        addToMap("paintbox.knee.slope.total", new ViscaStd7E01InquiryGenerator((byte)0x6F));
        addToMap("paintbox.knee.total.point", new ViscaStd7E01InquiryGenerator((byte)0x6E));
        addToMap("paintbox.knee.sat", new ViscaStd7E01InquiryGenerator((byte)0x70));
    }
 
    protected void addToMap(String oidStr, IViscaMessageByteGenerator messageGenerator) {
        oidMap.put(oidStr, messageGenerator);
    }

    protected void removeFromMap(String oidStr) {
        oidMap.remove(oidStr);
    }
    
    /**
     * Empty by default, so unless a subclass adds translators, every command maps to exactly one
     * inquiry.
     */
    protected void populateTranslator() {
        
    }
    protected void addToTranslator(String oidStr, IMessageTranslator messageTranslator) {
        translatorMap.put(oidStr, messageTranslator);
    }
    
    protected void removeFromTranslator(String oidStr) {
        translatorMap.remove(oidStr);
    }
    
    @Override
    public ViscaSerialCommand[] generateCommands(GenericCameraCommand command) throws MessageHandlerException {
     
        // See if theres a translator for the id
        GenericCameraCommand[] reqList = null;
        IMessageTranslator translator = translatorMap.get(command.getOidString());
        if (translator != null) {
            // A null result falls through to sending the command unchanged. An empty array leaves
            // nothing to send.
            reqList = translator.translate(command);
        }
        
        if (reqList == null) {
            reqList = new GenericCameraCommand[1];
            reqList[0] = command;
        }
                
        // Process each request in the request list.
        ArrayList<ViscaSerialCommand> cmdList = new ArrayList<>(reqList.length);
        // Requests are handled in array order. The first request with no generator, or with a null
        // result, aborts the whole call, so no partial list is ever returned.
        for (GenericCameraCommand req : reqList) {
            IViscaMessageByteGenerator generator = oidMap.get(req.getOidString());
            if (generator == null) {
                throw new MessageHandlerException(
                        "Message Inquiry Generator does not have a generator for message request " + req.getOidString());
            }
            // A value that is not an Integer fails here with ClassCastException, not
            // MessageHandlerException. A null value is passed on to the generator.
            ViscaSerialCommand visca = generator.getMessageBytes((Integer)req.getValue());
            if (visca == null) {
                throw new MessageHandlerException(
                        "Message Inquiry Generator returned null for message request " + req.getOidString());
            }
            // After translation, a request's OID can differ from the original command's OID, so
            // each message carries the OID of the request that produced it.
            visca.setOid(req.getOidString());
            cmdList.add(visca);
        }
        
        // Null only when a translator returned an empty array. Otherwise there is one message per
        // request, in request order.
        return (cmdList.isEmpty() ? null : cmdList.toArray(new ViscaSerialCommand[cmdList.size()]));
    }

}
