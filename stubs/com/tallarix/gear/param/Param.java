/*
 * Stand-in for the host framework's parameter: a named, typed value with one or more elements,
 * owned by a device. setValue stores the value (growing the element count when index equals
 * the count, or replacing every element in the whole form) and then tells the ParamListeners;
 * a param that is a sub-param of a struct element also tells the struct's
 * ParamStructureListeners. Constraints are not enforced here: the plug-in checks them itself.
 */
package com.tallarix.gear.param;

import com.tallarix.common.util.NamedChoice;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.structs.SubParam;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Param<T> {

    public enum UpdateType {
        Init, Report, SetResponse
    }

    /** Data type codes (as printed by the plug-in's DeviceUtils). */
    public static final int TYPE_INT16 = 2;
    public static final int TYPE_INT32 = 4;
    public static final int TYPE_FLOAT32 = 6;
    public static final int TYPE_STRING = 7;
    public static final int TYPE_STRUCT = 10;
    public static final int TYPE_INT16_ARRAY = 12;
    public static final int TYPE_INT32_ARRAY = 14;
    public static final int TYPE_FLOAT32_ARRAY = 16;
    public static final int TYPE_STRING_ARRAY = 17;
    public static final int TYPE_STRUCT_ARRAY = 26;

    private final Device device;
    private final String name;
    private final ObjectID oid;
    private final int dataType;
    private final int widgetHint;
    private volatile int access;
    private volatile Constraint constraint;
    private volatile boolean closed;
    private volatile SubParam owner;

    /** The elements; guarded by itself. */
    protected final List<T> values = new ArrayList<>();

    private final List<ParamListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ParamStructureListener> structureListeners = new CopyOnWriteArrayList<>();

    protected Param(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint,
            Constraint constraint) {
        if (oid == null) {
            throw new IllegalArgumentException("param without OID");
        }
        this.device = device;
        this.name = (name == null) ? oid.getStrOID() : name;
        this.oid = oid;
        this.access = access;
        this.dataType = dataType;
        this.widgetHint = widgetHint;
        this.constraint = constraint;
    }

    // ---- element type handling, per subclass ----

    /** Converts one element value to the stored type; throws for a value of the wrong type. */
    protected abstract T convertElement(Object value) throws ParameterEncodingException;

    protected abstract T[] newArray(int size);

    /** A new param of the same kind, access, type, hint and constraint, with no elements. */
    protected abstract Param<T> newEmptyCopy(Device owningDevice, String newName, ObjectID newOid);

    /** A value as text: the choice's name where the constraint names it, as the host shows it. */
    protected String elementToString(T value) {
        if (constraint instanceof ConstraintIntChoice && value instanceof Number) {
            for (NamedChoice c : ((ConstraintIntChoice) constraint).getChoices()) {
                if (c.getValue() == ((Number) value).intValue()) {
                    return c.getName();
                }
            }
        }
        return String.valueOf(value);
    }

    // ---- identity and description ----

    public Device getDevice() {
        return device;
    }

    public ObjectID getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return dataType;
    }

    public int getAccess() {
        return access;
    }

    public void setAccess(int newAccess) {
        int old = this.access;
        this.access = newAccess;
        if (old != newAccess) {
            fireStructureChanged("Access", Integer.valueOf(old), Integer.valueOf(newAccess));
        }
    }

    public int getWidgetHint() {
        return widgetHint;
    }

    public String getWidgetHintString() {
        return Integer.toString(widgetHint);
    }

    public Constraint getConstraint() {
        return constraint;
    }

    /**
     * Replaces the constraint when the current one is oldConstraint; returns whether it did.
     */
    public boolean replaceConstraint(Constraint oldConstraint, Constraint newConstraint) {
        synchronized (values) {
            if (this.constraint != oldConstraint) {
                return false;
            }
            this.constraint = newConstraint;
        }
        fireStructureChanged("Constraint", oldConstraint, newConstraint);
        return true;
    }

    public static boolean isArrayType(int dataType) {
        return dataType == TYPE_INT16_ARRAY || dataType == TYPE_INT32_ARRAY || dataType == TYPE_FLOAT32_ARRAY
                || dataType == TYPE_STRING_ARRAY || dataType == TYPE_STRUCT_ARRAY;
    }

    public boolean isArrayParameter() {
        return isArrayType(dataType);
    }

    // ---- values ----

    public int getElementCount() {
        synchronized (values) {
            return values.size();
        }
    }

    /** The element at index, or null when there is none. */
    public T getValue(int index) {
        synchronized (values) {
            return (index >= 0 && index < values.size()) ? values.get(index) : null;
        }
    }

    /** A copy of all elements, as an array of the element type (Integer[], Float[], String[] ...). */
    public T[] getValue() {
        synchronized (values) {
            return values.toArray(newArray(values.size()));
        }
    }

    public String getValueAsString(int index) {
        T v = getValue(index);
        return (v == null) ? "" : elementToString(v);
    }

    /** The single element as text; several elements are joined with ",". */
    public String getValueAsString() {
        T[] all = getValue();
        if (all.length == 1) {
            return (all[0] == null) ? "" : elementToString(all[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < all.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(all[i] == null ? "" : elementToString(all[i]));
        }
        return sb.toString();
    }

    /**
     * Stores one element: index below the count replaces it, index equal to the count adds it.
     * Then the listeners are told.
     */
    public void setValue(Device source, Object value, int index, UpdateType updateType)
            throws ParameterEncodingException {
        if (value != null && (value.getClass().isArray() || value instanceof Collection)) {
            // several elements at once, from the index on
            List<Object> elements = toElementList(value);
            for (int i = 0; i < elements.size(); i++) {
                setValue(source, elements.get(i), index + i, updateType);
            }
            return;
        }
        T v = convertElement(value);
        T old;
        synchronized (values) {
            int count = values.size();
            if (index < 0 || index > count) {
                throw new ParameterEncodingException("Index " + index + " out of range for " + oid + " (" + count
                        + " elements)");
            }
            if (index == count) {
                old = null;
                values.add(v);
            } else {
                old = values.set(index, v);
            }
        }
        valueChanged(old, v);
    }

    /**
     * Replaces all elements with the given value: an array (Object[], Number[], String[], a
     * primitive array), a Collection, or a single value (one element). Then the listeners are
     * told. Nothing changes when an element has the wrong type.
     */
    public void setValue(Device source, Object whole, UpdateType updateType) throws ParameterEncodingException {
        List<T> converted = new ArrayList<>();
        for (Object o : toElementList(whole)) {
            converted.add(convertElement(o));
        }
        T old;
        synchronized (values) {
            old = values.isEmpty() ? null : values.get(0);
            values.clear();
            values.addAll(converted);
        }
        valueChanged(old, converted.isEmpty() ? null : converted.get(0));
    }

    /**
     * Converts a host or JSON value to this param's plain element value (for instance a Double
     * to an Integer for an int param). An array or Collection gives the array form (as
     * toSimpleArray). A value that cannot be converted is returned unchanged.
     */
    public Object toSimpleObject(Object value) {
        if (value == null) {
            return null;
        }
        if (value.getClass().isArray() || value instanceof Collection) {
            return toSimpleArray(value);
        }
        try {
            return convertElement(value);
        } catch (ParameterEncodingException e) {
            return value;
        }
    }

    /**
     * Converts a host or JSON value (single value, array or Collection) to this param's array
     * form: Integer[], Float[], String[] ... A single value gives a one-element array. When an
     * element cannot be converted the elements are returned unconverted in an Object[].
     */
    public Object toSimpleArray(Object value) {
        List<Object> in = toElementList(value);
        T[] out = newArray(in.size());
        try {
            for (int i = 0; i < out.length; i++) {
                out[i] = convertElement(in.get(i));
            }
            return out;
        } catch (ParameterEncodingException | ArrayStoreException e) {
            return in.toArray();
        }
    }

    /** Splits a whole value into its elements. */
    protected static List<Object> toElementList(Object whole) {
        if (whole == null) {
            return Collections.singletonList(null);
        }
        if (whole instanceof Object[]) {
            return Arrays.asList((Object[]) whole);
        }
        if (whole.getClass().isArray()) {
            int n = Array.getLength(whole);
            List<Object> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                out.add(Array.get(whole, i));
            }
            return out;
        }
        if (whole instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) whole);
        }
        return Collections.singletonList(whole);
    }

    /** Tells the listeners (and the owning struct, for a sub-param) after a value change. */
    protected void valueChanged(Object oldValue, Object newValue) {
        fireParamChanged();
        SubParam sp = owner;
        if (sp != null) {
            sp.valueChanged(oldValue, newValue);
        }
    }

    // ---- copies (used for struct elements made from a template) ----

    /** A copy of this param (kind, access, type, hint, constraint and values) under another OID. */
    public Param<T> copyAs(Device owningDevice, String newName, ObjectID newOid) {
        Param<T> copy = newEmptyCopy(owningDevice, newName, newOid);
        synchronized (values) {
            copy.copyValuesFrom(this);
        }
        return copy;
    }

    protected void copyValuesFrom(Param<T> other) {
        List<T> snapshot;
        synchronized (other.values) {
            snapshot = new ArrayList<>(other.values);
        }
        synchronized (values) {
            values.clear();
            values.addAll(snapshot);
        }
    }

    // ---- struct membership ----

    /** The struct sub-param slot this param fills, or null for a top-level param. */
    public SubParam getOwnerSubParam() {
        return owner;
    }

    public void setOwnerSubParam(SubParam owner) {
        this.owner = owner;
    }

    // ---- listeners ----

    public void addParamListener(ParamListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeParamListener(ParamListener l) {
        listeners.remove(l);
    }

    public void addParamStructureListener(ParamStructureListener l) {
        if (l != null && !structureListeners.contains(l)) {
            structureListeners.add(l);
        }
    }

    public void removeParamStructureListener(ParamStructureListener l) {
        structureListeners.remove(l);
    }

    protected void fireParamChanged() {
        for (ParamListener l : listeners) {
            try {
                l.paramChanged(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void fireStructureChanged(String propertyName, Object oldValue, Object newValue) {
        for (ParamStructureListener l : structureListeners) {
            try {
                l.paramStructureChanged(this, propertyName, oldValue, newValue);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // ---- closing ----

    public boolean isClosed() {
        return closed;
    }

    /**
     * Closes the param: structure listeners get property "Closed", all listeners are dropped
     * and the param leaves its device's table.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        fireStructureChanged("Closed", Boolean.FALSE, Boolean.TRUE);
        listeners.clear();
        structureListeners.clear();
        if (device != null) {
            device.removeParam(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + oid + "=" + getValueAsString() + "]";
    }
}
