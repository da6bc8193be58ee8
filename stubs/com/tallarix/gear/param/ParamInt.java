/*
 * Stand-in for the host framework's integer param: stores Integer elements; any Number is
 * accepted and converted (a fractional value is rounded).
 */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamInt extends ParamNumber<Integer> {

    public ParamInt(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint, Number[] vals,
            int precision) {
        this(device, name, oid, access, dataType, widgetHint, vals, precision, null);
    }

    public ParamInt(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint, Number[] vals,
            int precision, ConstraintNumber constraint) {
        super(device, name, oid, access, dataType, widgetHint, precision, constraint);
        initValues(vals);
    }

    @Override
    protected Integer convertElement(Object value) throws ParameterEncodingException {
        Number n = asNumber(value, getOid());
        if (n instanceof Integer) {
            return (Integer) n;
        }
        if (n instanceof Float || n instanceof Double) {
            return Integer.valueOf((int) Math.round(n.doubleValue()));
        }
        return Integer.valueOf(n.intValue());
    }

    @Override
    protected Integer[] newArray(int size) {
        return new Integer[size];
    }

    @Override
    protected Param<Integer> newEmptyCopy(Device owningDevice, String newName, ObjectID newOid) {
        return new ParamInt(owningDevice, newName, newOid, getAccess(), getType(), getWidgetHint(), null,
                getPrecision(), (ConstraintNumber) getConstraint());
    }
}
