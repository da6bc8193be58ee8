/*
 * Callback interface that receives a FurioCommand once that command completes.
 */
package com.tallarix.camera.generic.furio.protocol.command;

public interface IFurioCommandListener {
    public void onCommandComplete(FurioCommand command);
}
