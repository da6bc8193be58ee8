/*
 * Reports a request that finished unsuccessfully: it counts as complete and valid but not
 * successful. The message defaults to FAIL and the data value to null when a constructor does not
 * set them.
 */
package com.tallarix.camera.generic.device.model.responses;

public class FailResponse extends CameraModelResponse {

	private String msg = "FAIL";
	private Object value = null;
	
	// Prevent default constructor
	protected FailResponse() { }
	
	protected FailResponse(final String message, final Object value) { 
		msg = message;
		this.value = value;
	}
	
	protected FailResponse(final String message) {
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
