package com.tallarix.camera.generic.device.model.responses;

/**
 * A response used to indicate the successful completion background processing
 * a request started by the camera model.
 */
public class DoneResponse extends CameraModelResponse {

	/**
	 * Defaults apply when only the no-argument constructor is used; the message constructor leaves
	 * value null.
	 */
	private String msg = "OK";
	private Object value = null;
	
	// Prevent default constructor
	protected DoneResponse() { }
	
	protected DoneResponse(final String message, final Object dataVal) { 
		msg = message;
		value = dataVal;
	}
	
	protected DoneResponse(final String message) {
		msg = message;
	}

	/**
	 * Complete, successful and valid all hold for every instance, whatever the message.
	 */
	@Override
	public boolean isComplete() {
		return true;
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
