/*
 * Holds one stored camera shot for the Ross PTZ12G driver, giving the base Shot its lists of
 * parameter OIDs to store and to recall as zoom.
 */
package com.tallarix.camera.generic.visca.device;

import com.tallarix.camera.generic.visca.device.model.Shot;

public class RossPTZ12GShot
extends Shot
{

    public RossPTZ12GShot(int id) {
        super(id);
    }

    /**
     * Both zoom recall entries also appear in SHOT_STORE_PARAMETERS, with the digital zoom limit
     * listed ahead of zoom position.
     */
    private static final String[] ZOOM_RECALL_PARAMETERS = {
        "ptzjoystick.dzoom.limit",
        "ptzjoystick.pos.zoom"
    };
    
    private static final String[] SHOT_STORE_PARAMETERS = {
        "ptzjoystick.pos.pantilt.pan",
        "ptzjoystick.pos.pantilt.tilt",
        "ptzjoystick.dzoom.limit",
        "ptzjoystick.pos.zoom",
        "ptzjoystick.pos.focus",
        "paintbox.iris.control",
        "paintbox.shutter.preset",
        "paintbox.mastergain",
        "paintbox.whitebalance.gain.r",
        "paintbox.whitebalance.gain.b",
    };
    
    @Override
    protected String[] getShotZoomParameters() {
        return ZOOM_RECALL_PARAMETERS;
    }

    @Override
    protected String[] getShotStoreParameters() {
        return SHOT_STORE_PARAMETERS;
    }

    /**
     * Returning this subclass means every new shot made by the base class carries the same two
     * parameter lists.
     */
    @Override
    protected Shot getNewShot(int id) {
        return new RossPTZ12GShot(id);
    }
}
