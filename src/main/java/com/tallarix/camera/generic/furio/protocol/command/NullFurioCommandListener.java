/*
 * A listener whose completion callback does nothing, for use wherever an IFurioCommandListener is
 * required.
 */
package com.tallarix.camera.generic.furio.protocol.command;

public class NullFurioCommandListener implements IFurioCommandListener {

    @Override
    public void onCommandComplete(FurioCommand command) {
        // Do nothing
    }
}
