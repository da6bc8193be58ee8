package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.model.requests.AxisConfigRequest;
import com.tallarix.camera.generic.device.model.requests.PaintControlRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlEnableRequest;
import com.tallarix.camera.generic.device.model.requests.PtzControlRequest;

/**
 *<pre>Interface declaring all command handling functions to be implemented by the axis manager.</pre>
 *
 */
public interface IAxisManager {
    
    /**
     * Paint control handler.
     * @param request the request to be handled.
     * @return the resulting request.
     */
    ICameraModelRequest handlePaintControlRequest(PaintControlRequest request);

    /**
     * Handler for a request to enable/disable ptz control.
     * @param request the request to be handled.
     * @return the resulting request.
     */
    ICameraModelRequest handlePtzControlEnableRequest(PtzControlEnableRequest request);
    
    /**
     * Handler for a ptz control request.
     * @param request the request to be handled.
     * @return the resulting request.
     */
    ICameraModelRequest handlePtzControlRequest(PtzControlRequest request);
    
    /**
     * Handler for an axis configuration request.
     * @param request the request to be handled.
     * @return the resulting request.
     */
    ICameraModelRequest handleAxisConfigRequest(AxisConfigRequest request);

}
