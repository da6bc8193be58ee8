/*
 * Describes a PTZ camera model by its number, name and NDI support.
 */
package com.tallarix.camera.generic.visca.device.model;

public interface IPtzCameraType {
	
	int getModelNumber();

	String getModelName();
	
	boolean getSupportsNdi();

}
