package com.tallarix.camera.generic.device.model;

/**
 * Listens for camera parameter changes and informs the parameter.
 * 
 */
public interface ICameraParamUpdateListener {
    /**
     * Called with the attribute name and its new value. The value's type depends on the attribute,
     * so implementations must check it before casting.
     */
    void onCameraParamUpdate(String attrName, Object value);
}
