/*
 * Stand-in for the host framework's struct param. Each element is a SubParamParent holding one
 * param per member. New elements get their members from this struct's own member list (set by
 * the template reader) or else from the template struct named by its ConstraintParamMap (found
 * on the same device: its first element's members, or its member list). setValue with a Map
 * updates the named members of one element (creating the element when index equals the
 * count); a key no member declares gets a member typed from its value. Members are reachable
 * from the device as "<oid>.<index>.<member>", and for element 0 also as "<oid>.<member>".
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintParamMap;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParamStruct extends Param<SubParamParent> {

    /** Member prototypes (name -> param with default value and constraint), in order. */
    private final Map<String, Param<?>> members = new LinkedHashMap<>();

    /** Serialises structural changes (elements added, removed, members added). */
    private final Object structLock = new Object();

    public ParamStruct(Device device, String name, ObjectID oid, int access, int dataType, int widgetHint,
            ConstraintParamMap constraint) {
        super(device, name, oid, access, dataType, widgetHint, constraint);
    }

    // ---- members ----

    /** Declares a member; prototype gives its kind, default value(s) and constraint. */
    public void addMember(String memberName, Param<?> prototype) {
        synchronized (members) {
            members.put(memberName, prototype);
        }
    }

    public Map<String, Param<?>> getMembers() {
        synchronized (members) {
            return new LinkedHashMap<>(members);
        }
    }

    /** The prototypes new elements are built from. */
    protected Map<String, Param<?>> getPrototypes() {
        Map<String, Param<?>> own = getMembers();
        if (!own.isEmpty()) {
            return own;
        }
        ParamStruct template = getTemplateStruct();
        if (template == null || template == this) {
            return own;
        }
        SubParamParent first = template.getValue(0);
        if (first != null) {
            Map<String, Param<?>> out = new LinkedHashMap<>();
            for (ISubParam sp : first.getSubParams()) {
                out.put(sp.getName(), sp.getParam());
            }
            return out;
        }
        return template.getMembers();
    }

    /** The template struct named by the ConstraintParamMap, or null. */
    public ParamStruct getTemplateStruct() {
        Constraint c = getConstraint();
        Device d = getDevice();
        if (c instanceof ConstraintParamMap && d != null && ((ConstraintParamMap) c).getTemplateOid() != null) {
            Param<?> t = d.locateParam(((ConstraintParamMap) c).getTemplateOid());
            if (t instanceof ParamStruct) {
                return (ParamStruct) t;
            }
        }
        return null;
    }

    /** A member's own OID: "<oid>.<index>.<member>" in an array struct, "<oid>.<member>" in a one-element struct. */
    protected ObjectID subOid(int index, String memberName) {
        if (!isArrayParameter()) {
            return new ObjectID(getOid().getStrOID() + "." + memberName);
        }
        return new ObjectID(getOid().getStrOID() + "." + index + "." + memberName);
    }

    private SubParamParent newElement(int index) {
        SubParamParent e = new SubParamParent(this);
        for (Map.Entry<String, Param<?>> m : getPrototypes().entrySet()) {
            Param<?> p = m.getValue().copyAs(getDevice(), m.getKey(), subOid(index, m.getKey()));
            e.addSubParam(new SubParam(this, e, m.getKey(), p));
        }
        return e;
    }

    // ---- element type handling ----

    @Override
    protected SubParamParent convertElement(Object value) throws ParameterEncodingException {
        if (value instanceof SubParamParent) {
            return (SubParamParent) value;
        }
        throw new ParameterEncodingException("Struct param " + getOid() + " needs a Map, not "
                + (value == null ? "null" : value.getClass().getSimpleName()));
    }

    @Override
    protected SubParamParent[] newArray(int size) {
        return new SubParamParent[size];
    }

    @Override
    protected Param<SubParamParent> newEmptyCopy(Device owningDevice, String newName, ObjectID newOid) {
        ParamStruct copy = new ParamStruct(owningDevice, newName, newOid, getAccess(), getType(), getWidgetHint(),
                (getConstraint() instanceof ConstraintParamMap) ? (ConstraintParamMap) getConstraint() : null);
        for (Map.Entry<String, Param<?>> m : getMembers().entrySet()) {
            copy.addMember(m.getKey(), m.getValue());
        }
        return copy;
    }

    @Override
    protected void copyValuesFrom(Param<SubParamParent> other) {
        SubParamParent[] elems = other.getValue();
        for (int i = 0; i < elems.length; i++) {
            try {
                setValue(getDevice(), elems[i].toMap(), i, UpdateType.Init);
            } catch (ParameterEncodingException e) {
                throw new IllegalStateException(e.getMessage(), e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> asMap(Object value) throws ParameterEncodingException {
        if (value instanceof SubParamParent) {
            return ((SubParamParent) value).toMap();
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<Object, Object> en : ((Map<Object, Object>) value).entrySet()) {
                out.put(String.valueOf(en.getKey()), en.getValue());
            }
            return out;
        }
        throw new ParameterEncodingException("Struct param " + getOid() + " needs a Map, not "
                + (value == null ? "null" : value.getClass().getSimpleName() + " " + value));
    }

    // ---- values ----

    /** Updates the members named in the Map of element index (index == count adds an element). */
    @Override
    public void setValue(Device source, Object value, int index, UpdateType updateType)
            throws ParameterEncodingException {
        Map<String, Object> map = asMap(value);
        SubParamParent element;
        synchronized (structLock) {
            int count = getElementCount();
            if (index < 0 || index > count) {
                throw new ParameterEncodingException("Index " + index + " out of range for " + getOid() + " ("
                        + count + " elements)");
            }
            if (index < count) {
                element = getValue(index);
            } else {
                element = newElement(index);
                synchronized (values) {
                    values.add(element);
                }
            }
            applyMap(source, element, index, map, updateType);
        }
        valueChanged(null, element);
    }

    /**
     * Replaces all elements: whole is an array or Collection of Maps (or SubParamParents), or
     * one Map. Existing elements are updated in place, missing ones added, extra ones removed
     * (their members closed).
     */
    @Override
    public void setValue(Device source, Object whole, UpdateType updateType) throws ParameterEncodingException {
        List<Map<String, Object>> maps = new ArrayList<>();
        for (Object o : toElementList(whole)) {
            maps.add(asMap(o));
        }
        List<SubParamParent> removed = new ArrayList<>();
        synchronized (structLock) {
            int count = getElementCount();
            for (int i = 0; i < maps.size(); i++) {
                SubParamParent element;
                if (i < count) {
                    element = getValue(i);
                } else {
                    element = newElement(i);
                    synchronized (values) {
                        values.add(element);
                    }
                }
                applyMap(source, element, i, maps.get(i), updateType);
            }
            synchronized (values) {
                while (values.size() > maps.size()) {
                    removed.add(values.remove(values.size() - 1));
                }
            }
        }
        for (SubParamParent e : removed) {
            e.closeAll();
        }
        valueChanged(null, null);
    }

    @SuppressWarnings("unchecked")
    private void applyMap(Device source, SubParamParent element, int index, Map<String, Object> map,
            UpdateType updateType) throws ParameterEncodingException {
        for (Map.Entry<String, Object> en : map.entrySet()) {
            String key = en.getKey();
            Object v = en.getValue();
            if (v == null) {
                continue;
            }
            ISubParam sp = element.getSubParam(key);
            if (sp == null) {
                Param<?> p = createParamForValue(getDevice(), key, subOid(index, key), v);
                element.addSubParam(new SubParam(this, element, key, p));
                fireStructureChanged(key, null, v);
                continue;
            }
            Param<Object> p = (Param<Object>) sp.getParam();
            if (v.getClass().isArray() || v instanceof Collection) {
                p.setValue(source, v, updateType);
            } else {
                p.setValue(source, v, 0, updateType);
            }
        }
    }

    /** Called when a member param of one of the elements changed value. */
    void subParamChanged(SubParam sp, Object oldValue, Object newValue) {
        fireStructureChanged(sp.getName(), oldValue, newValue);
    }

    /**
     * Finds a member by the OID part after this struct's OID: "3.name" (element 3) or "name"
     * (element 0); nested paths such as "pan.status" go through struct members.
     */
    public Param<?> locateSubParam(String rest) {
        int index = 0;
        String path = rest;
        int dot = rest.indexOf('.');
        if (dot > 0 && isDigits(rest.substring(0, dot))) {
            index = Integer.parseInt(rest.substring(0, dot));
            path = rest.substring(dot + 1);
        }
        SubParamParent element = getValue(index);
        return (element == null) ? null : element.locate(path);
    }

    private static boolean isDigits(String s) {
        if (s.isEmpty() || s.length() > 9) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        for (SubParamParent e : getValue()) {
            e.closeAll();
        }
        super.close();
    }

    /**
     * A param typed from a value: Integer/Long/Short/Byte/Boolean -> int, other Number -> float,
     * String -> string, Map -> struct, array or Collection -> the array kind of its first
     * element (empty -> string array).
     */
    public static Param<?> createParamForValue(Device device, String name, ObjectID oid, Object value)
            throws ParameterEncodingException {
        if (value == null) {
            throw new ParameterEncodingException("No value to type member " + oid);
        }
        if (value.getClass().isArray() || value instanceof Collection) {
            List<Object> elems = toElementList(value);
            Object first = null;
            for (Object o : elems) {
                if (o != null) {
                    first = o;
                    break;
                }
            }
            Param<?> p;
            if (isIntegral(first)) {
                p = new ParamInt(device, name, oid, 1, TYPE_INT32_ARRAY, 0, null, 0);
            } else if (first instanceof Number) {
                p = new ParamFloat(device, name, oid, 1, TYPE_FLOAT32_ARRAY, 0, null, 2, null);
            } else if (first instanceof Map) {
                p = new ParamStruct(device, name, oid, 1, TYPE_STRUCT_ARRAY, 0, null);
            } else {
                p = new ParamString(device, name, oid, 1, TYPE_STRING_ARRAY, 0, null);
            }
            p.setValue(device, elems, UpdateType.Init);
            return p;
        }
        if (isIntegral(value)) {
            return new ParamInt(device, name, oid, 1, TYPE_INT32, 0, new Number[] { toInt(value) }, 0);
        }
        if (value instanceof Number) {
            return new ParamFloat(device, name, oid, 1, TYPE_FLOAT32, 0, new Number[] { (Number) value }, 2, null);
        }
        if (value instanceof String) {
            return new ParamString(device, name, oid, 1, TYPE_STRING, 0, new String[] { (String) value });
        }
        if (value instanceof Map) {
            ParamStruct p = new ParamStruct(device, name, oid, 1, TYPE_STRUCT, 0, null);
            p.setValue(device, value, 0, UpdateType.Init);
            return p;
        }
        throw new ParameterEncodingException("Cannot type member " + oid + " from "
                + value.getClass().getSimpleName());
    }

    private static boolean isIntegral(Object v) {
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte
                || v instanceof Boolean;
    }

    private static Number toInt(Object v) {
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? 1 : 0;
        }
        return Integer.valueOf(((Number) v).intValue());
    }
}
