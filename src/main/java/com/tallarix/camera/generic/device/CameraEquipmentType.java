/*
 * Defines the two equipment kinds, PTZ_CAMERA_EQUIPMENT_TYPE and ROSS_ROBOT_EQUIPMENT_TYPE. Each
 * one bundles a short type key, a display name, the primary identifier its frame uses and an icon
 * path. The constructor is private, so these two constants are the only instances and callers can
 * compare them by reference. getEquipmentTypeFromString maps a stored display-name string back to
 * one of those constants.
 */
package com.tallarix.camera.generic.device;

public class CameraEquipmentType {

	/**
	 * String for PTZ cameras
	 */
	public static final String PTZ_CAMERA_EQUIPMENT_TYPE_STRING = "PTZ Cameras"; //$NON-NLS-1$
	/**
	 * String for Ross Robots
	 */
	public static final String ROSS_ROBOT_EQUIPMENT_TYPE_STRING = "Ross Robotics"; //$NON-NLS-1$
	public static final String PTZ_CAMERA_STRING = "ross-camera"; //$NON-NLS-1$

	public static final String ROSS_ROBOT_STRING = "ross-robot"; //$NON-NLS-1$

	/**
	 * Identifiers for the camera and robot frames
	 */
	private static final String PTZ_CAMERA_FRAME_PRIMARY_IDENTIFIER = "com.tallarix.camera.generic"; //$NON-NLS-1$
	private static final String ROSS_ROBOT_FRAME_PRIMARY_IDENTIFIER = "com.tallarix.robot.generic"; //$NON-NLS-1$
	/**
	 * Icons for the camera and robot frames
	 */
	private static final String PTZ_CAMERA_ICON = "icons/PTZ_Wizard.png"; //$NON-NLS-1$
	private static final String ROSS_ROBOT_ICON = "icons/PTHead_Wizard.png"; //$NON-NLS-1$

	/**
	 * Equipment type for PTZ Cameras
	 */
	public static final CameraEquipmentType PTZ_CAMERA_EQUIPMENT_TYPE = new CameraEquipmentType(PTZ_CAMERA_STRING,
	        PTZ_CAMERA_EQUIPMENT_TYPE_STRING, PTZ_CAMERA_FRAME_PRIMARY_IDENTIFIER, PTZ_CAMERA_ICON);

	/**
	 * Equipment type for Ross Robotics
	 */
	public static final CameraEquipmentType ROSS_ROBOT_EQUIPMENT_TYPE = new CameraEquipmentType(ROSS_ROBOT_STRING,
	        ROSS_ROBOT_EQUIPMENT_TYPE_STRING, ROSS_ROBOT_FRAME_PRIMARY_IDENTIFIER, ROSS_ROBOT_ICON);

	/**
	 * Equipment type strings to differentiate between PTZ cameras and Ross Robots
	 */
	private final String equipmentType;
	/**
	 * Name strings to differentiate between PTZ cameras and Ross Robots
	 */
	private final String name;
	/**
	 * Frame Primary IDs to differentiate between PTZ cameras and Ross Robots
	 */
	private final String framePrimaryIdentifier;
	/**
	 * Frame icons to differentiate between PTZ cameras and Ross Robots
	 */
	private final String icon;

	/**
	 * Function to return a CameraEquipmentType from a String
	 * 
	 * @param equipmentType The string representation of the Equipment Type
	 * @return The Equipment Type that equates to the equipmentType string
	 */
	public static CameraEquipmentType getEquipmentTypeFromString(final String equipmentType) {
		// Matching is against the display names such as "PTZ Cameras", not the short keys such as
		// "ross-camera", so passing "ross-camera" returns null. The argument must be non-null,
		// because equals is called on it.
		if (equipmentType.equals(PTZ_CAMERA_EQUIPMENT_TYPE_STRING)) {
			return PTZ_CAMERA_EQUIPMENT_TYPE;
		} else if (equipmentType.equals(ROSS_ROBOT_EQUIPMENT_TYPE_STRING)) {
			return ROSS_ROBOT_EQUIPMENT_TYPE;
		} else {
			// Any string other than the two display names yields null, so callers must handle a
			// missing match.
			return null;
		}
	}

	/**
	 * Create a Camera Equipment Type with the given details
	 */
	private CameraEquipmentType(final String equipmentType, final String name, final String framePrimaryIdentifier,
	        final String icon) {
		// All four fields are final and set exactly once here; the getters below only hand them
		// back.
		this.equipmentType = equipmentType;
		this.name = name;
		this.framePrimaryIdentifier = framePrimaryIdentifier;
		this.icon = icon;
	}

	/**
	 * Get the Equipment Type string.
	 */
	public String getEquipmentType() {
		return this.equipmentType;
	}

	/**
	 * Get the name.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get the Primary Identifier that we use for frames.
	 */
	public String getFramePrimaryIdentifier() {
		// GenericCameraFrame.getPrimaryIdentifier returns this value, so every frame built for one
		// equipment type reports the same primary identifier.
		return this.framePrimaryIdentifier;
	}

	/**
	 * Get the icon used for the Equipment Type.
	 */
	public String getIcon() {
		return this.icon;
	}

}
