package com.tallarix.camera.generic.device.model.responses;

/**
 * A response used to indicate that background processing has started
 * for a request received by the camera model.
 */
public class InProgressResponse extends CameraModelResponse {

	private String msg = "IN PROGRESS";
	/**
	 * -1 is the data value when no value is given, unlike the other responses, which default to
	 * null.
	 */
	private Object value = -1;
	
	// Prevent default constructor
	protected InProgressResponse() { }
	
	protected InProgressResponse(final String message, final Object dataVal) { 
		msg = message;
		value = dataVal;
	}
	
	protected InProgressResponse(final String message) {
		msg = message;
	}

	/**
	 * Not complete, so callers must wait for a later response with the final result.
	 */
	@Override
	public boolean isComplete() {
		return false;
	}

	@Override
	public boolean isSuccess() {
		return true;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	@Override
	public String getMessage() {
		return msg;
	}

	@Override
	public Object getDataValue() {
		return value;
	}

}
