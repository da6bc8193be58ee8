package com.tallarix.camera.generic.device.model.responses;

import com.tallarix.camera.generic.device.model.ICameraModelResponse;

/**
 * This provides a mechanism to access the various camera model
 * response types.
 */
public class GenericCameraModelResponseFactory {

	/**
	 * Returns the response used to indicate that a given request
	 * has been completed successfully.
	 * 
	 * @param msg the message to associate with this response.
	 * @param value the data value associated with this response
	 * @return request response. 
	 */
	public static ICameraModelResponse getDoneResponse(final String msg, final Object value) {
		// Each call creates a new response object; nothing is cached or shared between requests.
		return new DoneResponse(msg, value);
	}
	
	/**
	 * Returns the response used to indicate that a given request
	 * has been completed successfully.
	 * 
	 * @param msg the message to associate with this response.
	 * @return request response. 
	 */
	public static ICameraModelResponse getDoneResponse(final String msg) {
		return new DoneResponse(msg);
	}
	
	/**
	 * Returns the response used to indicate that the execution of
	 * a request has failed.
	 * 
	 * @param msg the message to associate with this response.
	 * @param value the data value associated with this response
	 * @return request response.
	 */
	public static ICameraModelResponse getFailResponse(final String msg, final Object value) {
		return new FailResponse(msg, value);
	}
	
	/**
	 * Returns the response used to indicate that the execution of
	 * a request has failed.
	 * 
	 * @param msg the message to associate with this response.
	 * @return request response.
	 */
	public static ICameraModelResponse getFailResponse(final String msg) {
		// Fail responses stay valid, so callers tell them from invalid ones by isValid rather than
		// isSuccess.
		return new FailResponse(msg);
	}
	
	/**
	 * Returns the response used to indicate that the execution of
	 * a request has been started in the background and will be completed
	 * later.
	 * 
	 * @param msg the message to associate with this response.
	 * @param value the data value associated with this response
	 * @return request response.
	 */
	public static ICameraModelResponse getInProgressResponse(final String msg, final Object value) {
		// An in-progress response is successful but not complete, so callers must wait for a later
		// response with the final result.
		return new InProgressResponse(msg, value);
	}
	
	/**
	 * Returns the response used to indicate that the execution of
	 * a request has been started in the background and will be completed
	 * later.
	 * 
	 * @param msg the message to associate with this response.
	 * @return request response.
	 */
	public static ICameraModelResponse getInProgressResponse(final String msg) {
		// Without a value the data value is -1, not null.
		return new InProgressResponse(msg);
	}
	
	/**
	 * Returns the response used to indicate that the given request
	 * is invalid and will not be acted on.
	 * 
	 * @param msg the message to associate with this response.
	 * @return request response.
	 */
	public static ICameraModelResponse getInvalidResponse(final String msg) {
		// Invalid responses are complete, unsuccessful and not valid, and always carry a null data
		// value.
		return new InvalidResponse(msg);
	}
	
	/**
	 * Returns the response used to indicate that the given request
	 * is invalid and will not be acted on.
	 * 
	 * @return request response.
	 */
	public static ICameraModelResponse getInvalidResponse() {
		return new InvalidResponse();
	}
}
