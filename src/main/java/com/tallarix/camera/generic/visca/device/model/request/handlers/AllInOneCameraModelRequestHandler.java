/*
 * Extends the generic model request handler by adding entries for inquiry and settings requests to
 * its request map. It hands out one shared instance, which is created on first use.
 */
package com.tallarix.camera.generic.visca.device.model.request.handlers;

import com.tallarix.camera.generic.device.model.request.handlers.GenericCameraModelRequestHandler;

/**
 * AllInOne model request handler.
 * 
 * Based on the GenericCameraModelRequestHandler, but with the added support
 * from CameraSettingsRequestHandler and CameraInquiryRequestHandler.
 * 
 * @see CameraSettingsRequestHandler
 * @see CameraInquiryRequestHandler
 */	
public class AllInOneCameraModelRequestHandler extends GenericCameraModelRequestHandler
{	
	private static AllInOneCameraModelRequestHandler handler = null;
	/**
	 * The method is synchronized, so concurrent first calls create only one instance, and every
	 * later call returns that same object.
	 */
	public static synchronized AllInOneCameraModelRequestHandler getSharedRequestHandler()
	{
		if (handler==null)
			handler = new AllInOneCameraModelRequestHandler();

		return handler;
	}
	
	@Override
	protected void populateMap()
	{
		// The generic entries are registered first, and the two extra keys are then added on top
		// of them.
		super.populateMap();

		addToMap("CAM_INQ_REQUEST", new CameraInquiryRequestHandler());
		addToMap("CAMERA_SETTINGS_REQUEST", new CameraSettingsRequestHandler());
		return;
	}
	
	public static GenericCameraModelRequestHandler getRequestHandler()
	{
		return getSharedRequestHandler();
	}
}
