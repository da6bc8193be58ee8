package com.tallarix.camera.generic.device.model.responses;

/**
 * A response used to indicate that a request provided to the Camera
 * Model is not valid and will not be acted on.
 */
public class InvalidResponse extends CameraModelResponse {

	private String msg = "INVALID";
	
	// Prevent default constructor
	protected InvalidResponse() { }
	
	protected InvalidResponse(final String message) {
		msg = message;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public boolean isSuccess() {
		return false;
	}
	
	@Override
	public boolean isValid() {
		return false;
	}
	
	@Override
	public String getMessage() {
		return msg;
	}

	/**
	 * There is no constructor that takes a value, so this is always null.
	 */
	@Override
	public Object getDataValue() {
		return null;
	}

}
