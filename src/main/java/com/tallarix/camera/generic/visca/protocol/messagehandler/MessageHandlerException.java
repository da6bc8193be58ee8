/*
 * Checked exception that processors throw when a parameter cannot be found or written, or when a
 * reply has an unexpected length or content. Callers must catch or declare it.
 */
package com.tallarix.camera.generic.visca.protocol.messagehandler;

/**
 * <p>Title: MessageHandlerException</p>

 * <p>Description: Exception thrown by message handlers when they encounter a problem </p>
 *
 */
public class MessageHandlerException extends Exception {
	private static final long serialVersionUID = 8500512977985489433L;

	public MessageHandlerException() {
	
	}

	public MessageHandlerException(String message) {
		super(message);
	
	}

	public MessageHandlerException(Throwable cause) {
		super(cause);
	
	}

	public MessageHandlerException(String message, Throwable cause) {
		super(message, cause);
	
	}

	/**
	 * Passes the suppression and writable-stack-trace flags straight to the Exception constructor.
	 */
	public MessageHandlerException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	
	}

}
