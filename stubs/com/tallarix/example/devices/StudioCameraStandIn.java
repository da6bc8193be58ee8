/*
 * Stand-in for a studio camera that another plug-in of the host drives (the kind of camera a
 * robotic head's paint link accepts; no camera of this plug-in is one), in a frame of its own
 * ("Studio"): its name (OID 65281), its model (OID 261, given when it is made) and a few numeric
 * paint params with range constraints. It applies each valid change requested of it to its own
 * params. The example host makes one with the typed line "studio <model> [<name>]".
 */
package com.tallarix.example.devices;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;

public class StudioCameraStandIn extends Device {

    public StudioCameraStandIn(int slot, String model, String name) {
        super(slot, new GearFrame(new ConnectionSettings(new String[][] { { "node-name", "Studio" } })) {});
        putParam(new ParamString(this, "name", OIDUtils.getFrom(NAME_OID), 1, Param.TYPE_STRING, 0, new String[] { name }));
        putParam(new ParamString(this, "model", OIDUtils.getFrom(261), 0, Param.TYPE_STRING, 0, new String[] { model }));
        paint("master gain", "paintbox.mastergain", 0, -6, 48);
        paint("iris", "paintbox.iris.control", 2048, 0, 4095);
        paint("white balance red gain", "paintbox.whitebalance.gain.r", 0, -99, 99);
        getFrame().addDevice(this);
    }

    private void paint(String name, String oid, int value, int min, int max) {
        putParam(new ParamInt(this, name, OIDUtils.getFrom(oid), 1, Param.TYPE_INT32, 0, new Number[] { value }, 0,
                new ConstraintIntRange(min, max)));
    }

    /** Applies the change unless the param is read-only or the value is outside its range. */
    @Override
    public void requestParamChange(Param<?> param, int index, Object newValue) throws ParameterEncodingException {
        if (param.getAccess() == 0 || (param.getConstraint() instanceof ConstraintNumber
                && !(newValue instanceof Number && ((ConstraintNumber) param.getConstraint()).isValid((Number) newValue)))) {
            return;
        }
        super.requestParamChange(param, index, newValue);
    }
}
