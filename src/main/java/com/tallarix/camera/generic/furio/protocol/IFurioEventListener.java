/*
 * Callback contract through which status events are handed to a listener.
 */
package com.tallarix.camera.generic.furio.protocol;

import com.tallarix.camera.generic.furio.protocol.event.FurioEvent;

public interface IFurioEventListener {

    public void onStatusEvent(FurioEvent stat);
    
}
