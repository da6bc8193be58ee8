package com.tallarix.camera.generic.canon.device.model;

import com.tallarix.camera.generic.canon.device.CanonX300CameraDevice;
import com.tallarix.camera.generic.canon.device.drivers.CanonHybridCommandSender;
import com.tallarix.camera.generic.canon.protocol.CanonX300ProtocolAdapter;
import com.tallarix.camera.generic.visca.device.model.CanonPTZCameraModel;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;

/**
 * CanonX300CameraModel class extends the standard CanonPTZCameraModel to add support for HTTP communications.
 */
public class CanonX300CameraModel extends CanonPTZCameraModel implements ICanonCameraModel {

	/** Value used for the <b>Comms Status</b> parameter when the HTTP connection is good. */
	public static final int COMMS_STATUS_GOOD_SET 			= (0x01 << 0);	// bit 0
	/** Value used for the <b>Comms Status</b> parameter when the HTTP connection is disabled. */
	public static final int COMMS_STATUS_DISABLED_SET 		= (0x01 << 1);	// bit 1
	/** Value used for the <b>Comms Status</b> parameter when the HTTP connection has a communications problem. */
	public static final int COMMS_STATUS_BAD_SET 			= (0x01 << 2);	// bit 2
	/** Value used for the <b>Comms Status</b> parameter when the HTTP connection has a authorisation problem. */
	public static final int COMMS_STATUS_AUTH_SET 			= (0x01 << 3);	// bit 3
	/** Value used for the <b>Comms Status</b> parameter when the HTTP connection is overloaded. */
	public static final int COMMS_STATUS_OVERLOADED_SET 	= (0x01 << 4);	// bit 4
	/** Value used for the <b>Comms Status</b> parameter when the HTTP connection is disconnected. */
	public static final int COMMS_STATUS_DISCONNECTED_SET 	= (0x01 << 5);	// bit 5
	/** Value used for the <b>Comms Status</b> parameter when the HTTP connection is offline. */
	public static final int COMMS_STATUS_OFFLINE_SET 		= (0x01 << 6);	// bit 6

	/**
	 * Creates a new CanonX300CameraModel instance.
	 * 
	 * @param device
	 * 		The CanonX300CameraDevice instance to which this model relates.
	 */
	public CanonX300CameraModel(CanonX300CameraDevice device) {
		super(device);

		// Either branch writes the Comms Status parameter, so after construction it always holds
		// exactly one state: Disabled alone, or cleared with no flags set.
		if (device.isHttpConnectionEnabled()) {
			enableHttpConnection(device.getHttpPort());
		} else {
			disableHttpConnection();
		}
	}

	/**
	 * Gets the command sender for the model.
	 * <p>
	 * <b>Note:</b> The CanonPTZCameraModel.getCommandSender() method {@link CanonPTZCameraModel#getCommandSender()}
	 * has been overriden to cast the return to CanonHybridCommandSender.
	 */
	@Override
	public CanonHybridCommandSender getCommandSender() {
		return (CanonHybridCommandSender) super.getCommandSender();
	}

	/**
	 * Enables a HTTP connection for the model.
	 * <p>
	 * After this method is completed, the model will be able to send and receive commands via HTTP.
	 * 
	 * @param port
	 * 		The TCP port number to be used for the HTTP connection.
	 */
	public void enableHttpConnection(int port) {
		// The status is cleared before the sender starts, so any error the sender reports while
		// connecting is not overwritten afterwards.
		setHttpCommsDisabled(false);
		getCommandSender().enableHttpConnection(port);
	}

	/**
	 * Disables a HTTP connection for the model.
	 * <p>
	 * After this method is completed, the model will not be able to send commands via HTTP.
	 */
	public void disableHttpConnection() {
		CanonHybridCommandSender sender = getCommandSender();

		// The sender is only asked to disable when it reports HTTP as enabled. The Disabled status
		// is still written either way.
		if (sender.getIsHttpEnabled()) {
			sender.disableHttpConnection();
		}
		setHttpCommsDisabled(true);
	}

	/**
	 * Requests a reconnection attempt for the HTTP Server.
	 */
	public void reconnectHttp() {
		getCommandSender().restartHttpConnection();
	}

	// Command flag setting methods:

	/**
	 * Sets the flag for a specified HTTP connection status and returns the updated value.
	 * 
	 * @param paramValue
	 * 		The current connectivity flag value.
	 * @param errToSet
	 * 		The value corresponding to the HTTP status to be set.
	 * @return
	 * 		The new command flag value, with the specified bit set.
	 */
	protected static int setErrorFlag(int paramValue, int errToSet) {
		return (paramValue | errToSet);
	}	

	/**
	 * Clears the flag for a specified HTTP connection status and returns the updated value.
	 * 
	 * @param paramValue
	 * 		The current connectivity flag value.
	 * @param errToClear
	 * 		The value corresponding to the HTTP status to be cleared.
	 * @return
	 * 		The new command flag value, with the specified bit cleared.
	 */
	protected static int clearErrorFlag(int paramValue, int errToClear) {
		int clear = ~errToClear;

		// Bits outside errToClear survive. For example, 0x0C with 0x04 cleared gives 0x08.
		return (paramValue & clear);
	}

	/**
	 * Gets the camera device instance attached to this model.
	 * <p>
	 * @return
	 * 		The attached camera device.
	 */
	@Override
	public CanonX300CameraDevice getDevice() {
		return (CanonX300CameraDevice) super.getDevice();
	}

	// HTTP Communication Status settings:

	@Override
	public void setHttpCommsOffline(boolean isOffline) {
		// Going offline wipes the other flags first, so the status reads Offline alone. Coming
		// back online only clears bit 6 and keeps any other flags.
		setHttpCommsStatus(COMMS_STATUS_OFFLINE_SET, isOffline, isOffline);
	}

	@Override
	public void setHttpCommsDisconnected(boolean isDisconnected) {
		setHttpCommsStatus(COMMS_STATUS_DISCONNECTED_SET, isDisconnected, false);
	}

	@Override
	public void setHttpCommsGood(boolean isGood) {
		// Good is stored as the inverse of the Bad bit. A good report clears every other flag,
		// while a bad report sets bit 2 and keeps the rest.
		setHttpCommsStatus(COMMS_STATUS_BAD_SET, !isGood, isGood);
	}

	@Override
	public void setHttpCommsAuth(boolean isBad) {
		setHttpCommsStatus(COMMS_STATUS_AUTH_SET, isBad, false);
	}

	@Override
	public void setHttpCommsOverload(boolean isOverloaded) {
		setHttpCommsStatus(COMMS_STATUS_OVERLOADED_SET, isOverloaded, false);
	}

	/**
	 * Sets the camera's disabled HTTP communication status.
	 * <p>
	 * When set to <i>true</i>, the <b>Comms Status</b> parameter is reset to <b>Disabled</b>. When set to false, all
	 * <b>Comms Status</b> flags are cleared.
	 * 
	 * @param isDisabled
	 * 		The value indicating if the HTTP connection is currently disabled or not.
	 */
	private void setHttpCommsDisabled(boolean isDisabled) {
		// Enabling writes 0 (no flags, shown as Connected), and disabling writes 0x02 only. Any
		// earlier error flags are dropped in both cases.
		setHttpCommsStatus(COMMS_STATUS_DISABLED_SET, isDisabled, true);
	}

	/**
	 * Sets a specified status value for the camera's HTTP communication.
	 * 
	 * @param errValue
	 * 		The HTTP status to be reset or set.
	 * @param canSet
	 * 		Indicates if the HTTP status should be set (true) or reset (false).
	 * @param clearAll
	 * 		Indicates if the current status flags should be cleared before applying <i>errValue</i>.
	 */
	private void setHttpCommsStatus(int errValue, boolean canSet, boolean clearAll) {
		Param<?> p = locateParam("params.http.comms.status");
		int currentValue = (Integer) p.getValue(0);
		// With clearAll, the result holds at most the one flag errValue. For example, 0x24 with
		// Disabled set becomes 0x02, not 0x26.
		int newValue = clearAll ? 0 : currentValue;	// if required, clear the current flags before setting to a single non-zero value

		if(canSet) {
			newValue = setErrorFlag(newValue, errValue);
		}
		else {
			newValue = clearErrorFlag(newValue, errValue);
		}
		
		// An unchanged value is neither written nor logged, so a repeated report of the same state
		// costs nothing and leaves the connection status alone.
		if (newValue != currentValue) {

			try {
				p.setValue(getDevice(), newValue, 0, Param.UpdateType.Report);
				// The connection status is derived only after the Comms Status write succeeds. If
				// encoding fails, both parameters keep their old values.
				setHttpConnStatus(newValue);
				getLogger().info("Updated HTTP Communications Status from 0x" + Integer.toHexString(currentValue) + " to 0x" + Integer.toHexString(newValue));
			} catch (ParameterEncodingException e) {
				getLogger().exception(e, "updating HTTP Communications Status from 0x" + Integer.toHexString(currentValue) + " to 0x" + Integer.toHexString(newValue));
			}
		}
	}

	/**
	 * Sets the HTTP Connection Status parameter, using the provided HTTP communications status value.
	 * <p>
	 * <b>Note:</b> This will also update the device's bad HTTP communications state.
	 * 
	 * @param commsStatus
	 * 		The HTTP Communications <b>Status</b> value to be used (not the <b>Connection</b> to which this
	 * 		corresponds).
	 */
	private void setHttpConnStatus(int commsStatus) {
		// With no flag set (value 0), the result is Connected. Disabled wins over every error
		// flag, and any one error flag gives Disconnected.
		int newConnStatus = CanonX300ProtocolAdapter.CAMERA_HTTP_STATUS_CONNECTED;

		// check the status to determine the HTTP connection status to be set:
		if ((commsStatus & COMMS_STATUS_DISABLED_SET) == COMMS_STATUS_DISABLED_SET) {
			newConnStatus = CanonX300ProtocolAdapter.CAMERA_HTTP_STATUS_DISABLED;
		}
		else if ((commsStatus & COMMS_STATUS_DISCONNECTED_SET) == COMMS_STATUS_DISCONNECTED_SET 
				|| (commsStatus & COMMS_STATUS_OFFLINE_SET) == COMMS_STATUS_OFFLINE_SET
				|| (commsStatus & COMMS_STATUS_AUTH_SET) == COMMS_STATUS_AUTH_SET
				|| (commsStatus & COMMS_STATUS_BAD_SET) == COMMS_STATUS_BAD_SET 
				|| (commsStatus & COMMS_STATUS_OVERLOADED_SET) == COMMS_STATUS_OVERLOADED_SET) {
			newConnStatus = CanonX300ProtocolAdapter.CAMERA_HTTP_STATUS_DISCONNECTED;
		}

		// check the current HTTP connection status value, and if changed, set the new value:
		Param<?> p = locateParam("params.http.connection.status");
		// The parameter and the device's bad-comms state change only when the derived value
		// differs from the stored one.
		if (p != null && newConnStatus != (Integer) p.getValue(0)) {
			getDevice().setHttpCommsBad((newConnStatus == CanonX300ProtocolAdapter.CAMERA_HTTP_STATUS_DISCONNECTED) ? true : false);

			try {
				p.setValue(getDevice(), newConnStatus, 0, Param.UpdateType.Report);
			} catch (ParameterEncodingException e) {
				getLogger().exception(e, "setting camera HTTP connection status to " + newConnStatus);
			}
		}
		else {
			// This branch also runs when the value is simply unchanged, not only when the
			// parameter is missing.
			getLogger().debug("Unable to set HTTP cam status to " + newConnStatus + ". cam status param is null.");
		}
	}
}
