/*
 * Stand-in for the host framework's string param: stores String elements; other value types
 * are refused.
 */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public class ParamString extends Param<String> {

    public ParamString(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint,
            String[] vals) {
        this(device, name, oid, access, dataType, widgetHint, vals, null);
    }

    public ParamString(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint,
            String[] vals, Constraint constraint) {
        super(device, name, oid, access, dataType, widgetHint, constraint);
        if (vals != null) {
            synchronized (values) {
                for (String s : vals) {
                    values.add(s == null ? "" : s);
                }
            }
        }
    }

    @Override
    protected String convertElement(Object value) throws ParameterEncodingException {
        if (value instanceof String) {
            return (String) value;
        }
        throw new ParameterEncodingException("String param " + getOid() + " cannot take "
                + (value == null ? "null" : value.getClass().getSimpleName() + " " + value));
    }

    @Override
    protected String[] newArray(int size) {
        return new String[size];
    }

    @Override
    protected Param<String> newEmptyCopy(Device owningDevice, String newName, ObjectID newOid) {
        return new ParamString(owningDevice, newName, newOid, getAccess(), getType(), getWidgetHint(), null,
                getConstraint());
    }
}
