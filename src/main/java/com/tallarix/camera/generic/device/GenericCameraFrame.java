/*
 * A GearFrame that holds the configured cameras for one equipment type, plus a slot-0 device added
 * during construction. Its primary identifier comes from the equipment type, so all frames of one
 * type share it. The connection settings given to GearFrame carry only a node-name. Camera store
 * requests are forwarded to the store manager supplied at construction. validateNewDevice rejects
 * connection settings that lack an address or port, or that repeat an open camera's address and
 * port.
 */
package com.tallarix.camera.generic.device;

import com.tallarix.camera.generic.utils.GenericCameraLogger;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.DeviceTable;
import com.tallarix.gear.device.GearFrame;

/**
 * 
 * A GenericCameraFrame is a Frame that contains a Device. The Device will either be of the Slot0 type
 * or the Generic Camera Type (there will be one of these for each configured camera).
 */
public class GenericCameraFrame extends GearFrame {

    private IGenericCameraStoreManager storeManager;

    private GenericCameraLogger log;

    public static final String VALID_STRING = "OK"; //$NON-NLS-1$
    /**
     * The equipment for which this frame was intended
     */
    private final CameraEquipmentType equipmentType;
    /**
     * The Slot0Device created for this frame
     */
    private final GenericCameraSlot0Device slot0Device;

    /**
     * Constructor for a GenericCameraFrame
     * 
     * @param storeManager  The camera store manager
     * @param equipmentType The type of Ross equipment
     */
    public GenericCameraFrame(final IGenericCameraStoreManager storeManager,
            final CameraEquipmentType equipmentType) {
        // The node-name setting is the equipment type's display name, for example "PTZ Cameras".
        super(new ConnectionSettings(new String[][] {{"node-name", //$NON-NLS-1$
                equipmentType.getName()}}));
        this.equipmentType = equipmentType;
        // Must come after equipmentType is assigned, because getPrimaryIdentifier reads it to name
        // the logger.
        this.log = GenericCameraLogger.getLogger(getPrimaryIdentifier());
        this.storeManager = storeManager;
        // The slot-0 device is created after the other fields are set. Subclasses can override
        // createSlot0Device to supply a different one.
        this.slot0Device = createSlot0Device();
        addDevice(this.slot0Device);
    }

    protected GenericCameraSlot0Device createSlot0Device() {
        return new GenericCameraSlot0Device(this);
    }

    protected GenericCameraSlot0Device getSlot0Device() {
        return this.slot0Device;
    }

    CameraEquipmentType getEquipmentType() {
        return this.equipmentType;
    }

    protected GenericCameraLogger getLog() {
        return this.log;
    }

    /**
     * This frame has no hardware or secondary identifiers, so both return null.
     */
    public String getHardwareIdentifier() {
        return null;
    }

    @Override
    public String getPrimaryIdentifier() {
        return this.equipmentType.getFramePrimaryIdentifier();
    }

    public String[] getSecondaryIdentifiers() {
        return null;
    }

    public IGenericCameraStore getCameraStore(final GenericCameraDevice device, final boolean isSecureStore) {
        return this.storeManager.getCameraStore(device, isSecureStore);
    }

    public boolean removeCameraStore(final GenericCameraDevice device, final boolean doErase) {
        return this.storeManager.removeCameraStore(device, doErase);
    }

    /**
     * Always reports online, whatever state its devices are in.
     */
    public boolean isOnline() {
        return true;
    }

    @Override
    public void closeGearFrame(final int closeReason) {

        super.closeGearFrame(closeReason);

    }

    /**
     * Returns true only when the settings have both "address" and "port", the port parses as an
     * int, and no open GenericCameraDevice in this frame has the same address and port. For
     * example, a new port of "0080" parses to 80 and so counts as a duplicate of a camera on port
     * 80 at the same address.
     */
    public boolean validateNewDevice(final ConnectionSettings newConnectionSettings) {

        boolean valid = true;
        String msg = VALID_STRING;

        final DeviceTable dt = getDevices();

        // get IP address from new device
        // get port from new device
        String newIp = null;
        int newPort = 0;
        if (newConnectionSettings.hasSetting("address") //$NON-NLS-1$
                && newConnectionSettings.hasSetting("port")) { //$NON-NLS-1$
            newIp = newConnectionSettings.getSetting("address"); //$NON-NLS-1$
            try {
                // newPort stays 0 when parsing fails, but valid is then false, so it is never
                // compared.
                newPort = Integer.parseInt(newConnectionSettings.getSetting("port")); //$NON-NLS-1$
            } catch (final NumberFormatException e) {
                log.error(new StringBuilder("Unable to parse port ") //$NON-NLS-1$
                        .append(newConnectionSettings.getSetting("port")) //$NON-NLS-1$
                        .append(" as integer when validating new device").toString()); //$NON-NLS-1$
                valid = false;
            }
        } else {
            log.error("Validate new device - connection settings don't contain IP address or port. Validation failed."); //$NON-NLS-1$
            valid = false;
        }
        if (valid == true) {
            // Closed devices, and devices that are not GenericCameraDevice, are not compared.
            for (Device d : dt) {
                if (!d.isClosed()) {
                    if (d instanceof GenericCameraDevice) {
                        ConnectionSettings deviceSettings = ((GenericCameraDevice) d).getConnectionSettings();
                        String deviceIp = deviceSettings.getSetting("address"); //$NON-NLS-1$
                        // The address check is an exact string match, so one host written two
                        // different ways counts as two different addresses.
                        int devicePort = Integer.parseInt(deviceSettings.getSetting("port")); //$NON-NLS-1$
                        if (deviceIp.equals(newIp) && devicePort == newPort) {
                            // Connection already exists, device is not valid.
                            valid = false;
                            msg = new StringBuilder("Validate new device - validation failed: Connection to device at ") //$NON-NLS-1$
                                    .append(deviceIp).append(":").append(devicePort) //$NON-NLS-1$
                                    .append(" already exists.").toString(); //$NON-NLS-1$
                            log.warn(msg);
                            // Returns at the first duplicate after logging a warning; msg is used
                            // only for that warning.
                            return valid;
                        }
                    }
                }
            }
        }
        return valid;
    }
}
