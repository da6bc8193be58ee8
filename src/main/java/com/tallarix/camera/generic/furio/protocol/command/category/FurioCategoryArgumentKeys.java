/*
 * Declares the category argument-key set, adding no keys to those inherited from
 * FurioArgumentKeys.
 */
package com.tallarix.camera.generic.furio.protocol.command.category;

import com.tallarix.camera.generic.furio.protocol.FurioArgumentKeys;

public class FurioCategoryArgumentKeys extends FurioArgumentKeys {
}
