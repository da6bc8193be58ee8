/*
 * Stand-in for the host framework's numeric param base (ParamInt, ParamFloat).
 */
package com.tallarix.gear.param;

import com.tallarix.gear.device.Device;

public abstract class ParamNumber<T extends Number> extends Param<T> {

    private final int precision;

    protected ParamNumber(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint,
            int precision, ConstraintNumber constraint) {
        super(device, name, oid, access, dataType, widgetHint, constraint);
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    /** Stores the initial values without telling anyone (constructors only). */
    protected void initValues(Number[] vals) {
        if (vals == null) {
            return;
        }
        synchronized (values) {
            for (Number n : vals) {
                try {
                    values.add(convertElement(n == null ? Integer.valueOf(0) : n));
                } catch (ParameterEncodingException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
        }
    }

    protected static Number asNumber(Object value, ObjectID oid) throws ParameterEncodingException {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? Integer.valueOf(1) : Integer.valueOf(0);
        }
        throw new ParameterEncodingException("Numeric param " + oid + " cannot take "
                + (value == null ? "null" : value.getClass().getSimpleName() + " " + value));
    }
}
