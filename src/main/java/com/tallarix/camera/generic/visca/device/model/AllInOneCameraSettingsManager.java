package com.tallarix.camera.generic.visca.device.model;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.CameraPresetRequest;
import com.tallarix.camera.generic.device.model.requests.CameraSettingsRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.Map;

/**
 * Manager class for dealing with "settings" commands
 */
public class AllInOneCameraSettingsManager {
    /** Device holds parameter structure */
    private final GenericCameraDevice device;
    /** Camera model for which we manage settings */
    private final AllInOneCameraModel cameraModel;
    /** The device logger    */
    private final IGenericCameraLogger log;

    /**
     * Joint initializing CTOR for this instance
     *
     * @param cameraModel Camera model for which we manage settings
     */
    public AllInOneCameraSettingsManager(AllInOneCameraModel cameraModel) {
        this.cameraModel = cameraModel;
        this.device = cameraModel.getDevice();
        log = cameraModel.getLogger();
    }

    /**
     * Handle a camera preset request, by sending each valid preset command in the
     * request to the camera and updating the matching param
     *
     * @param request the incoming request with a map of the preset id, preset field, and the field's new value
     * @return request following user-message adjustment, ready to return to the client.
     */
    public ICameraModelRequest handleCameraPresetRequest(CameraPresetRequest request) {
        GenericCommandSender cmdSender = cameraModel.getCommandSender();
        if (cmdSender != null) {
            // Now actually handle the request
            Map<String, Object> cmdArgs = request.getArgs();
            StringBuilder errMsg = new StringBuilder("Failed to send: ");
            int cmdFailures = 0;
            int cmdSent = 0;
            int cmdInvalid = 0;

            for (Map.Entry<String, Object> arg: cmdArgs.entrySet()) {
                String tgtOid = arg.getKey();
                Object tgtValue = arg.getValue();
                // Param may be null for an unknown oid; the resulting NullPointerException is
                // caught below, so that entry is only logged and counted in no total.
                Param<?> param = device.locateParam(tgtOid);
                try {
                    // Only preset oids are sent; any other key counts as invalid and its param is
                    // reset to its current value, so the client sees the unchanged state echoed
                    // back.
                    if (GenericProtocolAdapter.isCameraPresetParameter(tgtOid)) {
                        // Ask the camera to update
                        GenericCameraCommand toSendCommand =
                                new GenericCameraCommand(tgtOid, tgtValue, true);
                        boolean success = cmdSender.sendCommandToCamera(toSendCommand);
                        if (!success) {
                            errMsg.append("Cmd ").append(tgtOid).append(" with val ")
                                .append(tgtValue).append("; ");
                            cmdFailures++;
                             // Error - put the old value back in
                            ((Param) param).setValue(device, param.getValue(0), 0,
                                Param.UpdateType.SetResponse);
                        } else {
                            // Update the value locally
                            cmdSent++;
                            ((Param) param).setValue(device, tgtValue, 0,
                                    Param.UpdateType.SetResponse);
                        }
                    } else {
                        cmdInvalid++;
                        errMsg.append("Cmd ").append(tgtOid).append(" is invalid; ");
                         // Probably this is a user mistake -- put the old value back in
                        ((Param) param).setValue(device, param.getValue(0), 0,
                            Param.UpdateType.SetResponse);
                    }
                } catch (NullPointerException | ParameterEncodingException e) {
                    log.exception(e, "Updating parameter " + tgtOid);
                }
            }
            // Build the summary message
            StringBuilder msg = new StringBuilder();
            boolean fail = false;
            if (cmdSent > 0) {
                msg.append(cmdSent).append(" successfully sent to camera; ");
            }
            if (cmdFailures > 0) {
                msg.append(cmdFailures).append(" rejected by camera; ");
                fail = true;
            }
            if (cmdInvalid > 0) {
                msg.append(cmdInvalid).append(" invalid requests; ");
                fail = true;
            }
            // Any rejected or invalid entry turns the whole request into a failure, even when
            // others were sent; for example 2 sent and 1 invalid gives "2 successfully sent to
            // camera; 1 invalid requests; Failed to send: Cmd x is invalid; ".
            if (fail) {
                msg.append(errMsg);
                request.setResponse(GenericCameraModelResponseFactory
                    .getFailResponse(msg.toString()));
            } else {
                request.setResponse(GenericCameraModelResponseFactory
                    .getDoneResponse(msg.toString()));
            }
        } else {
            // Without a command sender nothing is sent and no param is touched.
            request.setResponse(GenericCameraModelResponseFactory
                .getFailResponse("Camera not connected"));
        }
        return request;
    }

    /**
     * Handle a camera settings request, by sending commands to the device, except in
     * the case of one push commands or menu commands, which get special handling.
     *
     * @param request the incoming request with a map <okey, value> pairs
     * @return request following user-message adjustment, ready to return
     *      to the client.
     */
    public ICameraModelRequest handleCameraSettingsRequest(CameraSettingsRequest request) {
        GenericCommandSender cmdSender = cameraModel.getCommandSender();
        if (cmdSender != null) {
            // Now actually handle the request
            Map<String, Object> cmdArgs = request.getArgs();
            StringBuilder errMsg = new StringBuilder("Failed to send: ");
            int cmdFailures = 0;
            int cmdSent = 0;
            int cmdInvalid = 0;

            for (Map.Entry<String, Object> arg: cmdArgs.entrySet()) {
                String tgtOid = arg.getKey();
                Object tgtValue = arg.getValue();
                Param<?> param = device.locateParam(tgtOid);
                try {
                    if (GenericProtocolAdapter.isCameraSettingsParameter(tgtOid)) {
                        /*
                         * Pre-process the command when needed - otherwise,
                         * just proceed with the requested value, which gets
                         * sent to the camera...
                         */
                        GenericCameraCommand reqCommand =
                                new GenericCameraCommand(tgtOid, tgtValue, true);
                        // The returned command may be null (do not send), the same command, or one
                        // with a different oid or value, so oid, value and param are taken from it
                        // after this call.
                        GenericCameraCommand toSendCommand =
                                handleSpecialSettingValues(reqCommand);
                        if (toSendCommand == null) {
                            // A wiper or washer release is not sent, but it is not an invalid request
                            if (!"camera.wiper".equals(tgtOid) && !"camera.washer".equals(tgtOid)) {
                                cmdInvalid++;
                                errMsg.append("Cmd ").append(tgtOid).append(" is rejected; ");
                            }
                             //  Just put the old value back in
                            ((Param) param).setValue(device, param.getValue(0), 0,
                                Param.UpdateType.SetResponse);
                            // Skipping to the next entry keeps a rejected entry from being sent or
                            // counted twice.
                            continue;    // Just move on
                        } else if (!reqCommand.equals(toSendCommand)) {
                            /*
                             * The requested command has been replaced by a
                             * different one -- follow the replacement's oid,
                             * value and param.
                             */
                            tgtOid = toSendCommand.getOidString();
                            tgtValue = toSendCommand.getValue();
                            // The param is looked up again so the local update lands on the param
                            // whose command was actually sent.
                            param = device.locateParam(tgtOid);
                        }
                        // Ask the camera to update
                        boolean success = cmdSender.sendCommandToCamera(toSendCommand);
                        if (!success) {
                            errMsg.append("Cmd ").append(tgtOid).append(" with val ")
                                    .append(tgtValue).append("; ");
                            cmdFailures++;
                            // Error - put the old value back in
                            ((Param) param).setValue(device, param.getValue(0), 0,
                                    Param.UpdateType.SetResponse);
                        } else {
                            cmdSent++;
                            // A one-push command is sent and counted as sent, but the param keeps
                            // its old value, because a push is an action, not a stored setting.
                            if (toSendCommand.isReject()) {
                                 // Just put the old value back in
                                ((Param) param).setValue(device, param.getValue(0), 0,
                                        Param.UpdateType.SetResponse);
                                continue;    // Just move on
                            } else {
                                // Put new value in
                                ((Param) param).setValue(device, tgtValue, 0,
                                        Param.UpdateType.SetResponse);
                             }
                        }
                    } else {
                        cmdInvalid++;
                        errMsg.append("Cmd ").append(tgtOid).append(" is invalid; ");
                         // Probably this is a user mistake -- put the old value back in
                        ((Param) param).setValue(device, param.getValue(0), 0, Param.UpdateType.SetResponse);
                     }
                } catch (NullPointerException | ParameterEncodingException e) {
                    log.exception(e, "Updating parameter " + tgtOid);
                }
            }
             // Build the summary message
            StringBuilder msg = new StringBuilder();
            boolean fail = false;
            if (cmdSent > 0) {
                msg.append(cmdSent).append(" successfully sent to camera; ");
            }
            if (cmdFailures > 0) {
                msg.append(cmdFailures).append(" rejected by camera; ");
                fail = true;
            }
            if (cmdInvalid > 0) {
                msg.append(cmdInvalid).append(" invalid requests; ");
                fail = true;
            }
            if (fail) {
                msg.append(errMsg);
                request.setResponse(GenericCameraModelResponseFactory
                    .getFailResponse(msg.toString()));
            } else {
                request.setResponse(GenericCameraModelResponseFactory
                    .getDoneResponse(msg.toString()));
             }
        } else {
            request.setResponse(GenericCameraModelResponseFactory
                .getFailResponse("Camera not connected"));
         }
        return request;
    }

    /**
     * Handle the special settings values - wiper, washer, menu buttons and power on.
     * Wiper and washer are handled as one push requests; menu buttons are only
     * accepted while the on-screen menu is displayed; a power on request is
     * passed on to the camera model.
     *
     * @param command a generic camera command with a requested value to be applied or not
     * @return the command, possibly changed in value/type, if it needs to be sent to the device,
     *      or NULL if not
     */
    protected GenericCameraCommand handleSpecialSettingValues(GenericCameraCommand command) {
        GenericCameraCommand retCommand = command;
        String tgtOid = command.getOidString();
        // The cast assumes every settings value is an Integer; any other type throws
        // ClassCastException, which the caller's catch does not handle.
        Integer tgtVal = (Integer)command.getValue();
        switch(tgtOid) {
            case "camera.wiper":
                retCommand = handleOnePushRequest(command);
                break;
            case "camera.washer":
                retCommand = handleOnePushRequest(command);
                break;
            case "onscreen.menu.enter":
            case "onscreen.menu.up":
            case "onscreen.menu.down":
            case "onscreen.menu.left":
            case "onscreen.menu.right":
            case "onscreen.menu.back":
                /*
                 * Menu buttons are only valid while the camera is in the
                 * menu state; otherwise the request is rejected.
                 */
                 if (cameraModel.getState() != AllInOneCameraStateMachine.GenericCameraState.Menu) {
                    log.warn("Invalid request for " + tgtOid
                        + " when menus not onscreen");
                    retCommand = null;
                }
                break;
            case "camera.power.on":
                /*
                 * Tell the camera model whether power on or off was
                 * requested; the command itself is still sent.
                 */
                boolean isOnReq = cameraModel.getProtocolAdapter().isPwrOnValue(tgtVal);
                cameraModel.powerReq(isOnReq);
                break;
            default:
                break;
        }
        return retCommand;
    }
    /**
     * Process a onepush request.  A value of 1 is a "push": the command is sent,
     * but marked as rejected so the param keeps its old value.  Any other value
     * is not sent, and the param is reset to its current value.
     *
     * @param command The actual generic camera command on which the device will operate
     * @return null if the request should not be sent to the device; otherwise the
     *      command, marked as rejected
     */
    protected GenericCameraCommand handleOnePushRequest(GenericCameraCommand command) {
        GenericCameraCommand retCommand;
        // Only the value 1 counts as a push. Any other value, such as 0 when a button is released,
        // sends nothing and restores the param.
        if (((Integer)command.getValue()) == 1) {
            // This is just a request to "push" the button, not to set the value
            retCommand = command;
            // The reject mark is set on the caller's own command object, which is the same
            // instance that is returned.
            command.setReject(true);
        } else {
            // This is just a setting to the "off" position
            retCommand = null;
            // This reset happens here because returning null makes the caller reset the param as
            // well, so the param gets set to its current value twice.
            Param<?> param = device.locateParam(command.getOidString());
            try {
                ((Param) param).setValue(device, param.getValue(0), 0, Param.UpdateType.SetResponse);
            } catch (ParameterEncodingException | NullPointerException ex) {
                log.exception(ex, "When handling onepush request for "
                    + command.getOidString()
                    + " with value " + command.getValue());
            }
        }
        return retCommand;
    }

    public void close() {}
}
