/*
 * Stand-in for the host framework's float param: stores Float elements; any Number is accepted
 * and converted. Note the two constructors order their arguments differently.
 */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamFloat extends ParamNumber<Float> {

    public ParamFloat(Device device, String name, ObjectID oid, int access, int precision, int dataType,
            int widgetHint, Number[] vals) {
        this(device, name, oid, access, dataType, widgetHint, vals, precision, null);
    }

    public ParamFloat(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint,
            Number[] vals, int precision, ConstraintNumber constraint) {
        super(device, name, oid, access, dataType, widgetHint, precision, constraint);
        initValues(vals);
    }

    @Override
    protected Float convertElement(Object value) throws ParameterEncodingException {
        Number n = asNumber(value, getOid());
        return (n instanceof Float) ? (Float) n : Float.valueOf(n.floatValue());
    }

    @Override
    protected Float[] newArray(int size) {
        return new Float[size];
    }

    @Override
    protected Param<Float> newEmptyCopy(Device owningDevice, String newName, ObjectID newOid) {
        return new ParamFloat(owningDevice, newName, newOid, getAccess(), getType(), getWidgetHint(), null,
                getPrecision(), (ConstraintNumber) getConstraint());
    }
}
