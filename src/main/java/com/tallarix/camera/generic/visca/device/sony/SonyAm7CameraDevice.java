/*
 * Camera device for the BRC-AM7 that reuses all of the FR7 device behaviour. It changes only the
 * model name written into the parameters at load time and the protocol adapter it returns.
 */
package com.tallarix.camera.generic.visca.device.sony;

import com.tallarix.camera.generic.device.GenericCameraFrame;
import com.tallarix.camera.generic.visca.device.SonyFr7CameraDevice;
import com.tallarix.camera.generic.visca.protocol.SonyAm7ProtocolAdapter;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.param.Param;

/**
 * Supports the Sony BRC-AM7 camera.
 * 
 * Based on the SonyFr7CameraDevice, with its own model name and protocol adapter.
 */
public class SonyAm7CameraDevice extends SonyFr7CameraDevice
{
	/**
	 * Written into parameter "0x105" when the model overrides load.
	 */
	public final static String CAM_MODEL_NAME = "BRC-AM7"; //$NON-NLS-1$
	
	/**
	 * Constructor calls the base class.
	 * 
	 * @param slotNum - slot number of the device.
	 * @param frame - parent camera frame.
	 * @param deviceSettings - connection settings.
	 */
	public SonyAm7CameraDevice(int slotNum, GenericCameraFrame frame, ConnectionSettings deviceSettings)
	{
		super(slotNum, frame, deviceSettings);
	}

	/**
	 * Sets the model name parameter first, then returns the base class result unchanged, so the
	 * FR7 overrides still run and decide the outcome.
	 */
	@Override
	protected boolean loadModelOverrides()
	{
		// Camera model parameter
		updateParameter("0x105", CAM_MODEL_NAME, 0, Param.UpdateType.Init, false);
		return super.loadModelOverrides();
	}
	
	
	/**
	 * Provides the BRC-AM7 protocol adapter.
	 */
	@Override
	public SonyAm7ProtocolAdapter getProtocolAdapter()
	{
		// Returns the adapter from SonyAm7ProtocolAdapter.getInstance instead of the
		// FR7 one, with the return type narrowed to the BRC-AM7 adapter.
		return SonyAm7ProtocolAdapter.getInstance();
	}
}
