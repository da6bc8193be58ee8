/*
 * Mirrors the numeric paint-control and focus-mode parameters of one selected camera device into
 * the local FurioModel, and forwards paint control requests back to that camera. Enabling reads
 * the configured primary id, looks the device up through the device finder, checks the camera's
 * reported model against supportedCameras, and on success creates local copies of the matching
 * parameters. A single CameraListener then keeps values, constraints and access in sync, and tears
 * the copies down when parameters or the device close. The current camera and the list of mirrored
 * OIDs are shared state changed under cameraLock, and each outcome of connecting or disconnecting
 * is published through params.paintconfig.status.
 */
package com.tallarix.camera.generic.furio.device.model;

import com.tallarix.camera.generic.device.DeviceFinder;
import com.tallarix.camera.generic.device.model.ICameraModelRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.responses.GenericCameraModelResponseFactory;
import com.tallarix.camera.generic.furio.protocol.FurioProtocolAdapter;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceListener;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamListener;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamStructureListener;
import com.tallarix.gear.param.ParamTable;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Passed as the listener in each finder request from locateCamera, so a camera that is absent at
 * lookup time can still be connected later through onDeviceLocated.
 */
public class PaintCameraManager implements DeviceFinder.IDeviceFinderListener {

    /**
     * Model names are matched by exact string equality against the value read from the camera's
     * model parameter, so a camera that reports any other spelling is treated as invalid.
     */
    public static final String PAINT_MODEL_ACID = "Ross-Cam-UHCR";
    public static final String PAINT_MODEL_AC_H200 = "AC-H200-UCHR";
    public static final String PAINT_MODEL_AC_Z50 = "AC-Z50-UCHR";
    public static final String PAINT_MODEL_HITACHI_H200 = "DK-H200";
    public static final String PAINT_MODEL_HITACHI_Z50 = "DK-Z50";
    public static final String PAINT_MODEL_SONY_SSP = "Sony SSP Camera";
    public static final String PAINT_MODEL_PANASONIC = "Panasonic HK1500/HK1800";
    public static final String PAINT_MODEL_CANON = "Canon EOS C500 Mark II";

    /**
     * Serves as the placeholder for unset camera name, model and frame, as a primary id meaning no
     * camera is chosen, and as the failure text when no camera is connected.
     */
    public static final String NO_CAMERA_MSG = "N/A";

    /**
     * One of these values is written to params.paintconfig.extobj when a camera model is accepted,
     * and PAINT_EXTOBJ_NONE is written whenever the configuration is reset.
     */
    public static final String PAINT_EXTOBJ_ACID_BASIC = "eo://0x05";
    public static final String PAINT_EXTOBJ_ACID_FULL = "eo://0x06";
    public static final String PAINT_EXTOBJ_ACID = PAINT_EXTOBJ_ACID_FULL;
    public static final String PAINT_EXTOBJ_SONY = PAINT_EXTOBJ_ACID_BASIC;
    public static final String PAINT_EXTOBJ_PANASONIC = PAINT_EXTOBJ_ACID_BASIC;
    public static final String PAINT_EXTOBJ_CANON = PAINT_EXTOBJ_ACID_BASIC;
    public static final String PAINT_EXTOBJ_NONE = "";

    public static final String CAMERA_LIST_SEPARATOR = ",";

    /**
     * Maps each accepted model name to its extobj value; as a HashMap its iteration order is
     * unspecified, so the order of names in the published supported-camera list is not fixed.
     */
    private static final Map<String, String> supportedCameras = new HashMap<>();

    static {
        supportedCameras.put(PAINT_MODEL_SONY_SSP, "eo://0x05");
        supportedCameras.put(PAINT_MODEL_PANASONIC, "eo://0x05");
        supportedCameras.put(PAINT_MODEL_AC_H200, "eo://0x06");
        supportedCameras.put(PAINT_MODEL_AC_Z50, "eo://0x06");
        supportedCameras.put(PAINT_MODEL_HITACHI_H200, "eo://0x06");
        supportedCameras.put(PAINT_MODEL_HITACHI_Z50, "eo://0x06");
        supportedCameras.put(PAINT_MODEL_ACID, "eo://0x06");
        supportedCameras.put(PAINT_MODEL_CANON, "eo://0x05");
    }

    private final FurioModel model;
    /**
     * Only true between enable and disable; onDeviceLocated and primary id changes are ignored
     * while it is false.
     */
    private volatile boolean enabled;
    /**
     * Caches the last status written, so setPaintStatus can skip a write that would not change it.
     */
    private volatile int status;
    /**
     * Kept even when the lookup fails, so a later onDeviceLocated can still match a device against
     * it.
     */
    private String cameraPrimaryId;
    /**
     * Non-null only between a successful createCameraParameters and the next
     * destroyCameraParameters; code that reads it outside cameraLock first copies it to a local
     * variable.
     */
    private Device cameraDevice;
    private CameraListener cameraListener;
    /**
     * Holds the OIDs of the local parameters created for the current camera; teardown removes
     * exactly these, so a parameter whose local creation failed is never listed.
     */
    private List<String> cameraParamOids;
    private volatile boolean suppressIris;

    /**
     * The enable parameter is cast to Integer, so it must hold an Integer value; 1 enables and
     * looks up the camera, and any other value publishes the disabled status and clears the camera
     * fields.
     */
    public PaintCameraManager(FurioModel model) {
        this.model = model;
        buildSupportedCameraString();
        Integer reqEnable = (Integer) model.getParamValue("params.paintconfig.enable");
        
        if (reqEnable.intValue() == 1) {
            enable();
        } else {
            setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_DISABLED);
            resetPaintConfig();
        }
    }

    public void close() {
        disable();
    }

    /**
     * Copies cameraDevice once, so a concurrent disconnect that clears the field cannot make the
     * loop dereference null. Each argument key is treated as a camera OID; keys the camera does
     * not have are skipped and encoding failures are logged, yet the response is still "OK". For
     * example, args {a: 1, b: 2} on a camera that only has a send a to 1, skip b, and answer done.
     */
    public ICameraModelRequest handlePaintControlRequest(PaintControlRequest request) {
        Device localCameraDevice = cameraDevice;
        if (localCameraDevice != null) {
            for (Map.Entry<String, Object> arg : request.getArgs().entrySet()) {
                String strOid = arg.getKey();
                Object value = arg.getValue();
                Param<?> param = localCameraDevice.locateParam(strOid);
                if (param != null) {
                    try {
                        model.getLogger().debug("Sending camera request to set " + strOid + " to " + value);
                        localCameraDevice.requestParamChange(param, 0, value);
                    } catch (ParameterEncodingException e) {
                        model.getLogger().exception(e, "when handling paint control request to set " + strOid
                                + " to value " + value);
                    }
                }
            }
            request.setResponse(GenericCameraModelResponseFactory.getDoneResponse("OK"));
        } else {
            request.setResponse(GenericCameraModelResponseFactory.getFailResponse(NO_CAMERA_MSG));
        }
        return request;
    }

    /**
     * Acts only on a real change; with no camera connected the flag is just stored and is applied
     * by createCameraParameters at the next connect.
     */
    public void suppressIris(boolean suppressIris) {
        if (suppressIris != this.suppressIris) {
            this.suppressIris = suppressIris;
            if (cameraDevice != null) {
                onSuppressIrisChanged();
            }
        }
    }

    /**
     * When the manager was disabled, enabled becomes true only after locateCamera returns, so
     * onDeviceLocated ignores any report that arrives during the lookup.
     */
    private void enable() {
        model.getLogger().user("Enabling paint control");
        String reqPrimaryId = (String) model.getParamValue("params.paintconfig.primaryid");
        locateCamera(reqPrimaryId);
        enabled = true;
    }

    /**
     * The status is set to disabled before the forced disconnect, so listeners never see a
     * connected status once disabling starts.
     */
    private void disable() {
        model.getLogger().user("Disabling paint control");
        setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_DISABLED);
        disconnectCamera(cameraDevice, true);
        enabled = false;
    }

    /**
     * Logs and publishes only when the value differs, so repeating the same status causes no
     * parameter update.
     */
    private void setPaintStatus(int newStatus) {
        if (newStatus != status) {
            model.getLogger()
                    .info("Updating Paint Configuration Status from " + status + " to " + newStatus);
            status = newStatus;
            model.setParamValue("params.paintconfig.status", status, false);
        }
    }

    /**
     * Slot -1 stands for no slot, alongside the N/A text in the string fields.
     */
    private void resetPaintConfig() {
        model.setParamValue("params.paintconfig.camera.name", NO_CAMERA_MSG, false);
        model.setParamValue("params.paintconfig.camera.model", NO_CAMERA_MSG, false);
        model.setParamValue("params.paintconfig.camera.slot", -1, false);
        model.setParamValue("params.paintconfig.camera.frame", NO_CAMERA_MSG, false);
        model.setParamValue("params.paintconfig.extobj", PAINT_EXTOBJ_NONE, false);
    }

    /**
     * Camera name and model come from the camera parameters at numeric OIDs 65281 and 261, falling
     * back to N/A when absent; slot and frame name are read directly from the device, so getFrame
     * must not return null here.
     */
    private void readPaintConfig(Device cameraDevice) {
        setPaintConfig(cameraDevice, 65281, "params.paintconfig.camera.name",
                NO_CAMERA_MSG);
        setPaintConfig(cameraDevice, 261, "params.paintconfig.camera.model",
                NO_CAMERA_MSG);
        int slot = cameraDevice.getSlot();
        model.setParamValue("params.paintconfig.camera.slot", slot, false);
        String frameId = cameraDevice.getFrame().getName();
        model.setParamValue("params.paintconfig.camera.frame", frameId, false);
    }

    /**
     * Only index 0 of the camera parameter's value is copied into the local parameter.
     */
    private void setPaintConfig(Device cameraDevice, int cameraOid, String localOid, Object defaultValue) {
        Param<?> param = cameraDevice.locateParam(cameraOid);
        if (param != null) {
            Object value = param.getValue(0);
            model.setParamValue(localOid, value, false);
        } else {
            model.setParamValue(localOid, defaultValue, false);
        }
    }

    /**
     * Joins the keys with the separator placed only between names, so three models give "A,B,C"
     * and an empty map gives an empty string.
     */
    private void buildSupportedCameraString() {
        StringBuilder supportedModels = new StringBuilder();
        boolean first = true;
        for (String camModel : supportedCameras.keySet()) {
            if (first) {
                first = false;
            } else {
                supportedModels.append(PaintCameraManager.CAMERA_LIST_SEPARATOR);
            }
            supportedModels.append(camModel);
        }
        model.setParamValue("params.paintconfig.supportedcameras", supportedModels.toString(), true);
    }

    /**
     * Reacts only when the changed device is the current camera; reconnecting re-reads its
     * configuration and rebuilds all mappings, so added or removed camera parameters are picked
     * up.
     */
    private void updateCamera(Device deviceToUpdate) {
        Device localCameraDevice = cameraDevice;
        if (localCameraDevice != null && localCameraDevice == deviceToUpdate) {
            disconnectCamera(cameraDevice, true);
            connectCamera(deviceToUpdate);
        }
    }

    /**
     * The id is recorded first, and the old camera is disconnected and the fields reset before the
     * lookup, so a failed lookup leaves no stale mappings or camera details behind.
     */
    private void locateCamera(String newPrimaryId) {
        cameraPrimaryId = newPrimaryId;
        disconnectCamera(cameraDevice, true);
        resetPaintConfig();
        // Null, empty, or "N/A" means no camera is chosen: NO_CAMERA_SET.
        if (newPrimaryId == null || newPrimaryId.length() == 0 || newPrimaryId.equals(NO_CAMERA_MSG)) {
            model.getLogger().user("Paint Manager does not have camera configured");
            setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_NO_CAMERA_SET);
        } else {
            // The request carries this manager as listener; when no device is returned, the status
            // becomes CAMERA_NOT_FOUND and onDeviceLocated connects a matching device if one is
            // reported later.
            Device newDevice = model.getDevice()
                    .findDeviceWithPrimaryId(new DeviceFinder.DeviceFinderRequest(newPrimaryId, this));
            if (newDevice != null) {
                connectCamera(newDevice);
            } else {
                model.getLogger().user("Paint Manager unable to locate camera with primary ID " + newPrimaryId);
                setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_CAMERA_NOT_FOUND);
            }
        }
    }

    // Sets paint status based on connection success
    private void connectCamera(Device cameraDevice) {
        // The model checked below is the one readPaintConfig just stored; a camera without the
        // model parameter stores N/A, which is not in supportedCameras, so it ends as
        // CAMERA_INVALID rather than in the null branch.
        readPaintConfig(cameraDevice); // reads camera name, model, slot, frame id
        String camModel = (String) model.getParamValue("params.paintconfig.camera.model");
        boolean validModel = false;
        if (camModel != null) {
            // Only models listed in supportedCameras are accepted; any other model gives CAMERA_INVALID
            // and no parameters are mirrored.
            String extObj = supportedCameras.get(camModel);
            if (extObj != null) {
                model.setParamValue("params.paintconfig.extobj", extObj, false);
                validModel = true;
            } else {
                model.getLogger().warn("Paint Manager - device with primary ID "
                        + cameraDevice.getPrimaryIdentifier() + " has invalid model " + camModel);
            }
        } else {
            model.getLogger()
                    .warn("Paint Manager - unable to locate camera model for device with primary ID "
                            + cameraDevice.getPrimaryIdentifier());
        }

        if (validModel) {
            // One listener instance is reused across every camera, so the remove calls in teardown
            // always find the same object that was added.
            initializeCameraListener();
            // This returns false when the device closed before mapping; CAMERA_CLOSED is then reported
            // instead of CAMERA_CONNECTED.
            if (!createCameraParameters(cameraDevice)) {
                setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_CAMERA_CLOSED);
            } else {
                setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_CAMERA_CONNECTED);
                // A device refresh is requested only after the local parameters exist, so the
                // refresh includes them.
                model.getDevice().requestDeviceRefresh();
            }
        } else {
            setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_CAMERA_INVALID);
        }

    }

    // With force set, the current camera is disconnected even if it is not the given device.
    // Without it, only the given device is disconnected if it is still the current camera.
    private boolean disconnectCamera(Device camDeviceToDisconnect, boolean force) {
        // A refresh is requested only when parameters were actually torn down, and the return
        // value tells deviceClosed whether the closed device was the current camera.
        if (destroyCameraParameters(camDeviceToDisconnect, force)) {
            model.getDevice().requestDeviceRefresh();
            return true;
        }
        return false;
    }

    /**
     * Called when the camera reports one parameter closed. The local copy is removed only if its
     * OID is still listed, so a parameter already dropped by iris suppression or by a disconnect
     * is not removed twice.
     */
    protected void cameraParameterClosed(Param<?> camParam) {
        String strOid = camParam.getOid().getStrOID();
        Device localCameraDevice = cameraDevice;
        if (localCameraDevice != null) {
            model.getLogger().info("Deleting parameter " + strOid + " for camera " 
                    + localCameraDevice.getPrimaryIdentifier() + " which has been closed on camera.");
        }
        camParam.removeParamListener(cameraListener);
        camParam.removeParamStructureListener(cameraListener);
        synchronized (cameraLock) {
            if (cameraParamOids.remove(strOid)) {
                model.removeAndCloseParam(strOid);
            }
        }
    }

    /**
     * Suppressing removes each listed iris OID from the mirror and detaches the listener. Exposing
     * recreates any missing iris OID from the camera's current value and constraint, with access
     * value 1 where createCameraParameters copies the camera's access. Both branches hold
     * cameraLock and do nothing without a connected camera.
     */
    protected void onSuppressIrisChanged() {
        if (suppressIris) {
            model.getLogger().info("Suppressing camera iris");
            synchronized (cameraLock) {
                if (cameraDevice != null) {
                    // Remove the iris paramids
                    for (String strOid : IRIS_PARAMS) {
                        // remove returns true only for an OID that was mirrored, so an iris
                        // parameter that was never created is left alone.
                        if (cameraParamOids.remove(strOid)) {
                            Param<?> cameraParam = cameraDevice.locateParam(strOid);
                            if (cameraParam != null) {
                                cameraParam.removeParamListener(cameraListener);
                                cameraParam.removeParamStructureListener(cameraListener);
                            }
                            model.removeAndCloseParam(strOid);
                        }
                    }
                }
            }
        } else {
            model.getLogger().info("Exposing camera iris");
            synchronized (cameraLock) {
                if (cameraDevice != null) {
                    // restore the iris paramids
                    for (String strOid : IRIS_PARAMS) {
                        // The contains check stops a second local copy from being created when the
                        // iris is already exposed.
                        if (!cameraParamOids.contains(strOid)) {
                            Param<?> cameraParam = cameraDevice.locateParam(strOid);
                            if (cameraParam != null && cameraParam instanceof ParamNumber) {
                                if (cameraParam != null && cameraParam instanceof ParamNumber) {
                                    Param<?> localParam = model.createNumberParam(strOid, 1,
                                            cameraParam.getType(), cameraParam.getWidgetHint(),
                                            (Number[]) cameraParam.getValue(), 0,
                                            (ConstraintNumber) cameraParam.getConstraint());
                                    if (localParam != null) {
                                        cameraParamOids.add(strOid);
                                        cameraParam.addParamListener(cameraListener);
                                        cameraParam.addParamStructureListener(cameraListener);
                                        model.getLogger().debug("Created parameter " + strOid + " locally.");
                                    } else {
                                        model.getLogger().error("Failed to create parameter " + strOid
                                                + " locally when exposing iris for "
                                                + cameraDevice.getPrimaryIdentifier());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * An enable value of 1 always runs enable, so setting it again re-runs the camera lookup; any
     * other value disables. A primary id change acts only while enabled and only if it differs
     * from the recorded id; while disabled it is ignored here, but enable reads the parameter
     * again.
     */
    public void onPaintConfigOptionChanged(Param<?> param) {
        String strOid = param.getOid().getStrOID();
        if (strOid.equals("params.paintconfig.enable")) {
            Integer enable = (Integer) param.getValue(0);
            boolean reqEnable = enable.intValue() == 1;
            if (reqEnable) {
                enable();
            } else if (!reqEnable) {
                disable();
            }
        } else if (strOid.contentEquals("params.paintconfig.primaryid") && enabled) {
            String reqPrimaryId = param.getValueAsString(0);
            model.getLogger().user("Selected camera updated to " + reqPrimaryId);
            if (!reqPrimaryId.equals(cameraPrimaryId)) {
                locateCamera(reqPrimaryId);
            }
        }
    }

    /**
     * Connects only when enabled, no camera is connected, and the reported id matches;
     * String.valueOf turns a null id into "null" instead of throwing.
     */
    @Override
    public void onDeviceLocated(Device device) {
        if (enabled && cameraDevice == null
                && String.valueOf(device.getPrimaryIdentifier()).equals(cameraPrimaryId)) {
            connectCamera(device);
        }
    }

    /**
     * Created lazily once and then kept for the manager's whole life.
     */
    protected void initializeCameraListener() {
        if (cameraListener == null) {
            cameraListener = new CameraListener();
        }
    }

    /**
     * Builds the new OID list locally and publishes it at the end, under the same lock as
     * destroyCameraParameters. A device already closed gives false and nothing is mapped. Only
     * ParamNumber entries whose OID passes the paint-control or focus-mode check are copied, minus
     * suppressed iris OIDs. For example, three qualifying parameters with one iris OID and
     * suppression on give two local parameters and the log "Successfully added 2".
     */
    protected boolean createCameraParameters(Device cameraDevice) {
        List<String> localCameraParamOids = new LinkedList<>();
        List<String> suppressedOids;
        if (suppressIris) {
            suppressedOids = Arrays.asList(PaintCameraManager.IRIS_PARAMS);
        } else {
            suppressedOids = new ArrayList<>();
        }
        model.getLogger().info("Creating parameter mappings for camera " + cameraDevice.getPrimaryIdentifier());
        synchronized (cameraLock) {
            if (cameraDevice.isClosed()) {
                return false;
            } else {
                this.cameraDevice = cameraDevice;
                // The device listener is attached before the parameters are copied, so device
                // close or change events are received while mapping proceeds.
                cameraDevice.addDeviceListener(cameraListener);

                ParamTable cameraParamTable = cameraDevice.getParams();
                for (Param<?> cameraParam : cameraParamTable) {
                    if (cameraParam != null && cameraParam instanceof ParamNumber) {
                        String strOid = cameraParam.getOid().getStrOID();
                        if (GenericProtocolAdapter.isPaintControlParameter(strOid)
                                || GenericProtocolAdapter.isFocusModeParameter(strOid)) {
                            if (suppressedOids.contains(strOid)) {
                                model.getLogger().info("Skipping parameter " + strOid + " - suppressed.");
                            } else {
                                // The local copy takes the camera parameter's access, type, widget
                                // hint, full value array and constraint, with 0 passed in the
                                // sixth argument.
                                Param<?> localParam = model.createNumberParam(strOid, cameraParam.getAccess(),
                                        cameraParam.getType(), cameraParam.getWidgetHint(),
                                        (Number[]) cameraParam.getValue(), 0,
                                        (ConstraintNumber) cameraParam.getConstraint());
                                if (localParam != null) {
                                    localCameraParamOids.add(strOid);
                                    cameraParam.addParamListener(cameraListener);
                                    cameraParam.addParamStructureListener(cameraListener);
                                    model.getLogger().debug("Created parameter " + strOid + " locally.");
                                } else {
                                    model.getLogger().error("Failed to create parameter " + strOid
                                            + " locally when adding camera " + cameraDevice.getPrimaryIdentifier());
                                }
                            }
                        }
                    }
                }
                // Replaces the list even when it is empty, so teardown never works from a previous
                // camera's OIDs.
                cameraParamOids = localCameraParamOids;
            }
        }
        model.getLogger()
                .info("Successfully added " + localCameraParamOids.size() + " parameters for camera " + 
                        cameraDevice.getPrimaryIdentifier());
        return true;
    }

    /**
     * Unforced, it tears down only when the given device is still the current camera; forced, it
     * tears down whatever camera is current, replacing the argument with it. cameraDevice is
     * cleared and the list swapped for an empty one before the local parameters are closed, so a
     * concurrent cameraParameterClosed finds nothing left to remove. Returns false when no camera
     * is connected or the device does not match.
     */
    protected boolean destroyCameraParameters(Device deviceToDisconnect, boolean force) {
        synchronized (cameraLock) {
            if (cameraDevice != null
                    && (cameraDevice == deviceToDisconnect || force)) {
                deviceToDisconnect = cameraDevice;
                model.getLogger().info("Deleting parameters for camera " 
                            + deviceToDisconnect.getPrimaryIdentifier());
                cameraDevice = null;
                deviceToDisconnect.removeDeviceListener(cameraListener);

                List<String> localCameraParamOids = cameraParamOids;
                cameraParamOids = new LinkedList<>();
                if (localCameraParamOids != null) {
                    for (String strOid : localCameraParamOids) {
                        Param<?> cameraParam = deviceToDisconnect.locateParam(strOid);
                        if (cameraParam != null) {
                            cameraParam.removeParamListener(cameraListener);
                            cameraParam.removeParamStructureListener(cameraListener);
                        }
                        model.removeAndCloseParam(strOid);
                    }
                }

                return true;
            } else {
                return false;
            }

        }
    }

    /**
     * A single instance serves as parameter value, parameter structure and device listener for the
     * current camera.
     */
    private class CameraListener implements ParamListener, ParamStructureListener, DeviceListener {

        @Override
        public boolean paramStructureChanged(Param<?> param, String propertyName, Object oldValue, Object newValue) {
            String strOid = param.getOid().getStrOID();
            if (propertyName.equals("Closed")) {
                cameraParameterClosed(param);
            } else {
                Param<?> localParam = model.locateParam(strOid);
                if (localParam != null) {
                    Constraint camConstraint = param.getConstraint();
                    Constraint localConstraint = localParam.getConstraint();
                    // Compared by reference, so a distinct constraint object is copied across even
                    // if it holds equal limits.
                    if (localConstraint != camConstraint) {
                        localParam.replaceConstraint(localConstraint, camConstraint);
                    }

                    int camAccess = param.getAccess();
                    int localAccess = localParam.getAccess();
                    if (camAccess != localAccess) {
                        // set access directly instead of through constraint
                        localParam.setAccess(camAccess);
                    }
                }
            }
            return true;
        }

        @Override
        public void paramChanged(Param<?> param) {
            String strOid = param.getOid().getStrOID();
            Param<?> localParam = model.locateParam(strOid);
            if (localParam != null) {
                try {
                    localParam.setValue(model.getDevice(), param.getValue(), Param.UpdateType.Report);
                } catch (ParameterEncodingException e) {
                    model.getLogger().exception(e, 
                            "when updating local parameter " + strOid + " on change to camera parameter.");
                }
            }
        }

        @Override
        public void statusChanged(Device device) {
            // Nothing to do
        }

        @Override
        public void deviceChanged(Device device) {
            // Any change on the current camera leads to a full disconnect and reconnect through
            // updateCamera.
            updateCamera(device);
        }

        @Override
        public void deviceClosed(Device device) {
            // Unforced: only disconnect if the closed device is still the current camera
            if (disconnectCamera(device, false)) {
                // CAMERA_CLOSED is set only when the closed device was the current camera.
                setPaintStatus(FurioProtocolAdapter.PAINTCONFIG_STATUS_CAMERA_CLOSED);
            }
        }

    }

    /**
     * Guards the assignment of cameraDevice and every change to cameraParamOids in the create,
     * destroy, closed-parameter and iris code paths.
     */
    private Object cameraLock = new Object();
    /**
     * Used as the skip list in createCameraParameters while suppressed, and as the set removed or
     * restored by onSuppressIrisChanged.
     */
    private static final String[] IRIS_PARAMS = new String[] { "paintbox.iris.control" };

}
