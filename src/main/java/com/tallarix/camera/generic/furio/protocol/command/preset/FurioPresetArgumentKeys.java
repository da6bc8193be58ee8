package com.tallarix.camera.generic.furio.protocol.command.preset;

import com.tallarix.camera.generic.furio.protocol.FurioArgumentKeys;

/**
 * Specialization of {@link FurioArgumentKeys} for the Furio PRESET commands.
 */
public class FurioPresetArgumentKeys extends FurioArgumentKeys {

}
