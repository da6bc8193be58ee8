/*
 * Turns generic camera commands into VISCA serial messages by looking up a byte generator for each
 * command's OID string. generateCommands first passes the incoming command to any translator
 * registered for its OID, which may expand it into several commands. It then builds one message
 * per resulting command from oidMap and tags each message with that command's OID. The two maps
 * are per-instance state, filled through populateMap, populateTranslator and the add and remove
 * helpers, which subclasses call or override. Subclasses must also supply getMaxPresets, which
 * populateMap reads to bound the three preset generators.
 */
package com.tallarix.camera.generic.visca.protocol.messagegenerator;

import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.protocol.ViscaSerialCommand;
import com.tallarix.camera.generic.visca.protocol.messagehandler.MessageHandlerException;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class ViscaCommandGenerator implements IViscaMessageGenerator {

    /**
     * Passed as the second constructor argument of ViscaStdHalfByteArgCommandGenerator for the
     * iris, shutter, master gain and R and B gain direct-value OIDs. The zoom and focus direct
     * positions pass 0 instead.
     */
    protected static final int EXPOSURE_DIRECT_ARG_OFFSET = 2;

    /**
     * Each byte is handed to a ViscaPresetCommandGenerator as its command byte. The OID
     * "camera.preset.cut" uses the recall byte, so no OID named "camera.preset.recall" exists.
     */
    protected static final byte CAM_PRESET_RESET_CMDBYTE = 0x0;
    protected static final byte CAM_PRESET_SET_CMDBYTE = 0x1;
    protected static final byte CAM_PRESET_RECALL_CMDBYTE = 0x2;
    
    // Fixed messages for generating hard-wired messages
    private static final byte[] CAM_MENU_BACK_COMMAND_MSGBYTES = {(byte)0x80,0x1,0x06,0x06,0x10,(byte)0xff};
    /**
     * Each fixed array is wrapped in a ViscaFixedCommandGenerator, which clones it on every call,
     * so generating messages never alters these shared static arrays.
     */
    private static final byte[] CAM_MENU_ENTER_COMMAND_MSGBYTES = {(byte)0x80,0x1,0x7e,0x1,0x2,0x0,0x1,(byte)0xff};
    private static final byte[] CAM_MENU_UP_COMMAND_MSGBYTES = {(byte)0x80,0x1, 0x6,0x1, 0x0, 0x18, 0x3, 0x1, (byte)0xff};
    private static final byte[] CAM_MENU_DOWN_COMMAND_MSGBYTES = {(byte)0x80,0x1, 0x6,0x1, 0x0, 0x18, 0x3, 0x2, (byte)0xff};
    private static final byte[] CAM_MENU_LEFT_COMMAND_MSGBYTES = {(byte)0x80,0x1, 0x6,0x1,0x18, 0x0, 0x1, 0x3, (byte)0xff};
    private static final byte[] CAM_MENU_RIGHT_COMMAND_MSGBYTES = {(byte)0x80,0x1, 0x6,0x1,0x18, 0x0, 0x2, 0x3, (byte)0xff};
    private static final byte[] CAM_WB_ONEPUSH_COMMAND_MSGBYTES = {(byte)0x80,0x1,0x4,0x10, 0x5, (byte)0xff};
    private static final byte[] CAM_FOCUS_ONEPUSH_COMMAND_MSGBYTES = {(byte)0x80,0x1,0x4,0x18,0x1, (byte)0xff};
    
    private static final byte[] CAM_PANTILT_HOME_COMMAND_MSGBYTES ={(byte)0x80,0x1,0x6,0x4,  (byte)0xff}; 
    private static final byte[] CAM_PANTILT_RESET_COMMAND_MSGBYTES = {(byte)0x80,0x1,0x6,0x5,  (byte)0xff};

    // Length of args for 7E01 (short param) commands
    protected static final int COMMAND_7E0X_SHORT_ARG_LENGTH = 1;
    /**
     * Passed as the second argument of ViscaStd7E01HalfByteArgCommandGenerator. Knee on and knee
     * auto on use the short length; joystick inversion and knee slope, point and saturation use
     * the long length.
     */
    protected static final int COMMAND_7E0X_LONG_ARG_LENGTH = 2;
    protected static final int COMMAND_7E0X_LONG_6_ARG_LENGTH = 3;
    
    // Map of OID to message generator
    private HashMap<String, IViscaMessageByteGenerator> oidMap = new HashMap<String, IViscaMessageByteGenerator>();
    /**
     * Keyed by the incoming command's OID and consulted once per generateCommands call, before
     * oidMap. It stays empty unless a subclass registers translators, because populateTranslator
     * adds none here.
     */
    private HashMap<String, IMessageTranslator> translatorMap = new HashMap<String, IMessageTranslator>();

    /**
     * Read once per populateMap call and given to all three preset generators, so a later change
     * in the returned value does not reach generators already registered.
     */
    protected abstract int getMaxPresets();
    
    /**
     * oidMap is empty until this runs, and generateCommands throws for any OID not in it. Because
     * this calls getMaxPresets, the subclass must be able to answer that call at this point. An
     * override can call super and then use addToMap or removeFromMap to replace or drop entries.
     */
    protected void populateMap() {
        // Onscreen menu
        addToMap("onscreen.menu.on", new ViscaStd06CommandGenerator((byte) 0x06));
        addToMap("onscreen.menu.up", new ViscaFixedCommandGenerator(CAM_MENU_UP_COMMAND_MSGBYTES));
        addToMap("onscreen.menu.down", new ViscaFixedCommandGenerator(CAM_MENU_DOWN_COMMAND_MSGBYTES));
        addToMap("onscreen.menu.left", new ViscaFixedCommandGenerator(CAM_MENU_LEFT_COMMAND_MSGBYTES));
        addToMap("onscreen.menu.right", new ViscaFixedCommandGenerator(CAM_MENU_RIGHT_COMMAND_MSGBYTES));
        addToMap("onscreen.menu.back", new ViscaFixedCommandGenerator(CAM_MENU_BACK_COMMAND_MSGBYTES));
        addToMap("onscreen.menu.enter", new ViscaFixedCommandGenerator(CAM_MENU_ENTER_COMMAND_MSGBYTES));

        // Camera Settings
        addToMap("camera.power.on", new ViscaStd04CommandGenerator((byte) 0x00));
        addToMap("camera.invert.vert", new ViscaStd04CommandGenerator((byte) 0x66));
        addToMap("camera.ir.receive.ena", new ViscaStd06CommandGenerator((byte) 0x08));
        addToMap("camera.joystick.invert.horizontal", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x06, COMMAND_7E0X_LONG_ARG_LENGTH));
        addToMap("camera.joystick.invert.vertical", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x09, COMMAND_7E0X_LONG_ARG_LENGTH));
        addToMap("camera.flicker.on", new ViscaStd04CommandGenerator((byte) 0x32));
        
        // NB: Note flicker freq is set via a translator.
          
        // Paintbox
        addToMap("paintbox.autoexposure.mode", new ViscaStd04CommandGenerator((byte) 0x39));
        addToMap("paintbox.backlight.on", new ViscaStd04CommandGenerator((byte) 0x33));

        // One generator instance serves both the inc and dec OIDs. generateCommands hands a
        // generator only the request value, never the OID, so the value alone must carry the
        // direction. The same holds for shutter, gain, R and B gain, and the zoom and focus speed
        // entries.
        ViscaStd04CommandGenerator irisGen = new ViscaStd04CommandGenerator((byte) 0x0b);
        addToMap("paintbox.iris.control.inc", irisGen);
        addToMap("paintbox.iris.control.dec", irisGen);
        // The direct-value iris OID gets its own half-byte generator with a different command byte
        // from the one the inc and dec OIDs share.
        addToMap("paintbox.iris.control", new ViscaStdHalfByteArgCommandGenerator((byte) 0x4b, EXPOSURE_DIRECT_ARG_OFFSET));

        ViscaStd04CommandGenerator shutterGen = new ViscaStd04CommandGenerator((byte) 0x0a);
        addToMap("paintbox.shutter.preset.inc", shutterGen);
        addToMap("paintbox.shutter.preset.dec", shutterGen);
        addToMap("paintbox.shutter.preset", new ViscaStdHalfByteArgCommandGenerator((byte) 0x4a, EXPOSURE_DIRECT_ARG_OFFSET));

        ViscaStd04CommandGenerator gainGen = new ViscaStd04CommandGenerator((byte) 0x0c);
        addToMap("paintbox.mastergain.inc", gainGen);
        addToMap("paintbox.mastergain.dec", gainGen);
        addToMap("paintbox.mastergain", new ViscaStdHalfByteArgCommandGenerator((byte) 0x4c, EXPOSURE_DIRECT_ARG_OFFSET));
        
        addToMap("paintbox.whitebalance.mode", new ViscaStd04CommandGenerator((byte) 0x35));        
        addToMap("paintbox.whitebalance.onepush.trigger", new ViscaFixedCommandGenerator(CAM_WB_ONEPUSH_COMMAND_MSGBYTES));
        
        ViscaStd04CommandGenerator rgainGen = new ViscaStd04CommandGenerator((byte) 0x03);
        addToMap("paintbox.whitebalance.gain.r.inc", rgainGen);
        addToMap("paintbox.whitebalance.gain.r.dec", rgainGen);
        addToMap("paintbox.whitebalance.gain.r", new ViscaStdHalfByteArgCommandGenerator((byte) 0x43, EXPOSURE_DIRECT_ARG_OFFSET));
        
        ViscaStd04CommandGenerator bgainGen = new ViscaStd04CommandGenerator((byte) 0x04);
        addToMap("paintbox.whitebalance.gain.b.inc", bgainGen);
        addToMap("paintbox.whitebalance.gain.b.dec", bgainGen);
        addToMap("paintbox.whitebalance.gain.b", new ViscaStdHalfByteArgCommandGenerator((byte) 0x44, EXPOSURE_DIRECT_ARG_OFFSET));
            
        // PTZ Control
        
        // Home
        addToMap("ptzjoystick.pos.pantilt.home", new ViscaFixedCommandGenerator(CAM_PANTILT_HOME_COMMAND_MSGBYTES));
        
        // Reset
        addToMap("ptzjoystick.pantilt.reset", new ViscaFixedCommandGenerator(CAM_PANTILT_RESET_COMMAND_MSGBYTES));
        
        // Zoom
        addToMap("ptzjoystick.pos.zoom", new ViscaStdHalfByteArgCommandGenerator((byte) 0x47, 0));
        
        // Stop, tele and wide share one instance, so the request value alone must tell the
        // generator whether to stop or which way to move.
        ViscaStd04CommandGenerator zoomFixed = new ViscaStd04CommandGenerator((byte) 0x07);
        addToMap("ptzjoystick.vel.zoom.stop", zoomFixed);
        addToMap("ptzjoystick.vel.zoom.tele.fixed", zoomFixed);
        addToMap("ptzjoystick.vel.zoom.wide.fixed", zoomFixed);
        // The two extra bytes are given as 0x20 then 0x30 for zoom, while focus speed passes the
        // same pair in the reverse order.
        addToMap("ptzjoystick.vel.zoom", new ViscaVarVelCommandGenerator((byte) 0x07, (byte) 0x20, (byte) 0x30));
        
        // Focus

        // Focus mode
        addToMap("ptzjoystick.focus.auto_on", new ViscaStd04CommandGenerator((byte) 0x38));
        
        // Focus onepush
        addToMap("ptzjoystick.focus.onepush.trigger", new ViscaFixedCommandGenerator(CAM_FOCUS_ONEPUSH_COMMAND_MSGBYTES));
        
        // Focus Direct
        addToMap("ptzjoystick.pos.focus", new ViscaStdHalfByteArgCommandGenerator((byte) 0x48, 0));
        
        // Focus speed
        ViscaStd04CommandGenerator focusFixed = new ViscaStd04CommandGenerator((byte) 0x08);
        addToMap("ptzjoystick.vel.focus.stop", focusFixed);
        addToMap("ptzjoystick.vel.focus.far.fixed", focusFixed);
        addToMap("ptzjoystick.vel.focus.near.fixed", focusFixed);
        addToMap("ptzjoystick.vel.focus", new ViscaVarVelCommandGenerator((byte) 0x08, (byte) 0x30, (byte) 0x20));

        // NB: DZoom On/Mode is set via a translator.

        // Knee Adjustments
        
        // Knee On
        addToMap("paintbox.knee.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x6d, COMMAND_7E0X_SHORT_ARG_LENGTH));

        // Knee Auto On
        addToMap("paintbox.knee.auto.on", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x54, COMMAND_7E0X_SHORT_ARG_LENGTH));

        // Knee Slope
        addToMap("paintbox.knee.slope.total", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x6f, COMMAND_7E0X_LONG_ARG_LENGTH));

        // Knee Point
        addToMap("paintbox.knee.total.point", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x6e, COMMAND_7E0X_LONG_ARG_LENGTH));

        // Knee Saturation
        addToMap("paintbox.knee.sat", new ViscaStd7E01HalfByteArgCommandGenerator((byte) 0x70, COMMAND_7E0X_LONG_ARG_LENGTH));
                
        // Presets
        // Each of the 3 preset commands is limited to maxPresets.
        int maxPresets = getMaxPresets();
        // All three preset generators share the single limit read above.
        addToMap("camera.preset.reset", new ViscaPresetCommandGenerator(CAM_PRESET_RESET_CMDBYTE, maxPresets));
        addToMap("camera.preset.set", new ViscaPresetCommandGenerator(CAM_PRESET_SET_CMDBYTE, maxPresets));
        addToMap("camera.preset.cut", new ViscaPresetCommandGenerator(CAM_PRESET_RECALL_CMDBYTE, maxPresets));

    }
    
    /**
     * Uses HashMap.put, so registering an OID that is already present replaces its generator. A
     * null generator is stored as given, and generateCommands later throws for that OID as if it
     * were unmapped.
     */
    protected void addToMap(String oidStr, IViscaMessageByteGenerator messageGenerator) {
        oidMap.put(oidStr, messageGenerator);
    }

    /**
     * Later requests for a removed OID throw in generateCommands; removing an OID that is absent
     * does nothing.
     */
    protected void removeFromMap(String oidStr) {
        oidMap.remove(oidStr);
    }
    
    /**
     * Empty here, so without an override every command is generated as received. The flicker and
     * DZoom translators emit "camera.flicker.freq" and "ptzjoystick.dzoom.mode", and DZoom also
     * passes "ptzjoystick.dzoom.on" through. populateMap registers none of these OIDs, so adding
     * those translators also needs generators for them.
     */
    protected void populateTranslator() {
        // No pre-defined translators
    }

    /**
     * Replaces any translator already set for the OID, and the key must match the incoming
     * command's OID string exactly.
     */
    protected void addToTranslator(String oidStr, IMessageTranslator messageTranslator) {
        translatorMap.put(oidStr, messageTranslator);
    }

    protected void removeFromTranslator(String oidStr) {
        translatorMap.remove(oidStr);
    }

        
    /**
     * generateCommands
     * 
     * Generates the VISCA commands for a GenericCameraCommand.
     * Generally, there will be one command per generic command.  However, if a translator
     * is registered for the OID, the generic command may be expanded into multiple
     * camera commands.
     * 
     * @param command GenericCameraCommand
     * @return array of generated commands, or null if none were generated
     * @throws MessageHandlerException thrown if error in generating message
     */
    @Override
    public ViscaSerialCommand[] generateCommands(GenericCameraCommand command) throws MessageHandlerException {
        
        // Run the command through the message translator before generating the message.
        GenericCameraCommand reqList[] = null;
        // The lookup uses only the incoming OID. Commands a translator returns go straight to
        // oidMap and are never translated again, so translations do not chain.
        IMessageTranslator translator = translatorMap.get(command.getOidString());
        if (translator != null) {
            // A translator may return null to mean no translation. It may also return an empty
            // array, which builds no commands and makes this method return null.
            reqList = translator.translate(command);
        }
        
        // No mapping exists.  Use the original request
        if (reqList == null) {
            reqList = new GenericCameraCommand[] {command};
        }
        
        ArrayList<ViscaSerialCommand> cmdList = new ArrayList<ViscaSerialCommand>(reqList.length);
        // Requests are generated in order. If any one fails, the exception discards the messages
        // already built for earlier requests, so the caller gets either all of them or none.
        for (GenericCameraCommand req : reqList) {
            // Find the message generator
            IViscaMessageByteGenerator generator = oidMap.get(req.getOidString());
            if (generator == null) {
                throw new MessageHandlerException("Message Inquiry Generator does not have a generator for message request " + req.getOidString()); 
            }
                
            // Now generate the bytes for the message
            ViscaSerialCommand visca = generator.getMessageBytes(req.getValue());
            if (visca == null) {
                throw new MessageHandlerException("Message Inquiry Generator returned null for message request " + req.getOidString()); 
            }
            // Tags the message with the OID of the request that produced it. For a translated
            // command this is the translated OID, for example "camera.flicker.on" rather than the
            // incoming "camera.flicker".
            visca.setOid(req.getOidString());
            cmdList.add(visca);
        }
        
        // Returns null rather than an empty array when nothing was built. That happens only when a
        // translator returned an empty array, for example a ViscaFixedCommandTranslator with no
        // commands and appendOrig false.
        return (!cmdList.isEmpty()) ? cmdList.toArray(new ViscaSerialCommand[cmdList.size()]) : null;
    }
        

}
