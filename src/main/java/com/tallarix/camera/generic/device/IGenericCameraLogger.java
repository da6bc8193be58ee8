/*
 * Defines a logging contract with one method per severity plus exception logging, and a static
 * helper that renders bytes for display.
 */
package com.tallarix.camera.generic.device;

import javax.xml.bind.DatatypeConverter;

public interface IGenericCameraLogger {

	public void error(String message);
	
	public void warn(String message);
	
	public void info(String message);

	public void debug(String message);
	
	public void user(String message);
	
	public void exception(Exception e, String message);
	
	/** Converts a byte array to a string. Used to display byte streams. 
	 * @param bytes The byte array to get a string for
	 * @return The String form of the byte array, suitable for display to the user.
	 */
	public static String getByteString(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		else return DatatypeConverter.printHexBinary(bytes);
		
	}
}
