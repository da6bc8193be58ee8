/*
 * Supplies one shared N700 adapter on top of the Canon PTZ adapter, returning fixed lists of
 * related OIDs for the white balance and autoexposure mode OIDs and deferring all others to the
 * parent.
 */
package com.tallarix.camera.generic.canon.protocol;

import com.tallarix.camera.generic.visca.protocol.CanonPTZProtocolAdapter;

/**
 * Singleton protocol adapter used to communicate with the Canon N700 camera.
 */
public class CanonN700ProtocolAdapter extends CanonPTZProtocolAdapter {

    private CanonN700ProtocolAdapter() {}

    private static CanonN700ProtocolAdapter instance;
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CanonN700ProtocolAdapter getInstance() {
        if (instance == null){
            instance =  new CanonN700ProtocolAdapter();
        }
        return instance;
    }

    @Override
    public String[] getFollowOnMessageOids(String oidStr) {
        // A null oidStr throws NullPointerException here.
        if (oidStr.equals("paintbox.whitebalance.mode")) {
            return new String[]{"paintbox.whitebalance.gain.r", "paintbox.whitebalance.gain.b", "paintbox.autoexposure.mode"};
        }
        else if(oidStr.equals("paintbox.autoexposure.mode")) {
            return new String[]{"paintbox.iris.control", "paintbox.shutter.preset", "paintbox.mastergain", "paintbox.backlight.on", "paintbox.whitebalance.mode"};
        }
        return super.getFollowOnMessageOids(oidStr);
    }

    /**
     * Static alias returning the same singleton, typed as the parent adapter.
     */
    public static CanonPTZProtocolAdapter getProtocolAdapter() {
        return getInstance();
    }
}
