/*
 * Stand-in for the host framework's JSON device link, reduced to building a device's params
 * from a template payload (see stubs/TEMPLATE-FORMAT.md):
 *   { "<oid>": { "type": "int"|"float"|"string"|"struct", "access": 1|0, "name": "...",
 *                "value": v | "values": [v, ...],
 *                int: "min"/"max" or "choices": {"0": "Off", ...};
 *                float: "min"/"max" (+ "step", "precision");
 *                struct: "members": { "<sub>": <entry>, ... } }, ... }
 * One param per entry is created and put on the device (replacing one with the same OID).
 * Lists may be List or Object[]; numbers any Number.
 */
package com.tallarix.gear.device.json;

import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.param.ConstraintFloatRange;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ConstraintIntRange;
import com.tallarix.gear.param.ConstraintNumber;
import com.tallarix.gear.param.ConstraintParamMap;
import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParamFloat;
import com.tallarix.gear.param.ParamInt;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.structs.ParamStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class JsonDeviceLink {

    private static final JsonDeviceLink DEFAULT = new JsonDeviceLink();

    private JsonDeviceLink() {
    }

    public static JsonDeviceLink getDefault() {
        return DEFAULT;
    }

    /** Creates one param per payload entry and puts it on the device. */
    public void initDevice(Device device, Map<String, Object> payload) throws ParameterEncodingException {
        if (payload == null) {
            return;
        }
        for (Map.Entry<String, Object> e : payload.entrySet()) {
            String oid = e.getKey();
            Param<?> p = buildParam(device, oid, new ObjectID(oid), null, e.getValue());
            device.putParam(p);
        }
    }

    /** Builds a param (not put on the device) from one entry; defaultName is used when it has no "name". */
    public Param<?> buildParam(Device device, String where, ObjectID oid, String defaultName, Object entryObj)
            throws ParameterEncodingException {
        if (!(entryObj instanceof Map)) {
            throw new ParameterEncodingException("Template entry " + where + " is not an object");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> entry = (Map<String, Object>) entryObj;
        Object typeObj = entry.get("type");
        if (!(typeObj instanceof String)) {
            throw new ParameterEncodingException("Template entry " + where + " has no \"type\"");
        }
        String type = (String) typeObj;
        int access = numberField(entry, "access", 1, where).intValue();
        Object nameObj = entry.get("name");
        String name = (nameObj instanceof String) ? (String) nameObj
                : (defaultName != null ? defaultName : oid.getStrOID());
        boolean array = entry.containsKey("values");
        List<Object> values = array ? list(entry.get("values"), where + ".values") : null;
        Object value = entry.get("value");

        switch (type) {
        case "int": {
            ConstraintNumber c = null;
            if (entry.containsKey("choices")) {
                c = choices(entry.get("choices"), where);
            } else if (entry.containsKey("min") || entry.containsKey("max")) {
                c = new ConstraintIntRange(numberField(entry, "min", Integer.MIN_VALUE, where).intValue(),
                        numberField(entry, "max", Integer.MAX_VALUE, where).intValue());
            }
            Number[] vals = numbers(array ? values : Collections.singletonList(value == null ? 0 : value),
                    where);
            return new ParamInt(device, name, oid, access, array ? Param.TYPE_INT32_ARRAY : Param.TYPE_INT32, 0, vals,
                    0, c);
        }
        case "float": {
            int precision = numberField(entry, "precision", 2, where).intValue();
            ConstraintNumber c = null;
            if (entry.containsKey("min") || entry.containsKey("max")) {
                float min = numberField(entry, "min", -Float.MAX_VALUE, where).floatValue();
                float max = numberField(entry, "max", Float.MAX_VALUE, where).floatValue();
                float step = numberField(entry, "step", (float) Math.pow(10, -precision), where).floatValue();
                c = new ConstraintFloatRange(min, max, min, max, step, precision);
            }
            Number[] vals = numbers(array ? values : Collections.singletonList(value == null ? 0.0f : value),
                    where);
            return new ParamFloat(device, name, oid, access, array ? Param.TYPE_FLOAT32_ARRAY : Param.TYPE_FLOAT32, 0,
                    vals, precision, c);
        }
        case "string": {
            List<Object> in = array ? values : Collections.singletonList(value == null ? "" : value);
            String[] vals = new String[in.size()];
            for (int i = 0; i < vals.length; i++) {
                Object o = in.get(i);
                if (!(o instanceof String)) {
                    throw new ParameterEncodingException("Template entry " + where + ": " + o + " is not a string");
                }
                vals[i] = (String) o;
            }
            return new ParamString(device, name, oid, access, array ? Param.TYPE_STRING_ARRAY : Param.TYPE_STRING, 0,
                    vals);
        }
        case "struct": {
            ParamStruct struct = new ParamStruct(device, name, oid, access,
                    array ? Param.TYPE_STRUCT_ARRAY : Param.TYPE_STRUCT, 0, new ConstraintParamMap(name, name, oid));
            Object membersObj = entry.get("members");
            if (membersObj != null) {
                if (!(membersObj instanceof Map)) {
                    throw new ParameterEncodingException("Template entry " + where + ": \"members\" is not an object");
                }
                for (Map.Entry<?, ?> m : ((Map<?, ?>) membersObj).entrySet()) {
                    String sub = String.valueOf(m.getKey());
                    struct.addMember(sub, buildParam(device, where + "." + sub,
                            new ObjectID(oid.getStrOID() + "." + sub), sub, m.getValue()));
                }
            }
            if (array) {
                struct.setValue(device, values, UpdateType.Init);
            } else if (value != null) {
                struct.setValue(device, value, 0, UpdateType.Init);
            }
            return struct;
        }
        default:
            throw new ParameterEncodingException("Template entry " + where + " has unknown type \"" + type + "\"");
        }
    }

    private static List<Object> list(Object o, String where) throws ParameterEncodingException {
        if (o instanceof List) {
            return new ArrayList<Object>((List<?>) o);
        }
        if (o instanceof Object[]) {
            return Arrays.asList((Object[]) o);
        }
        throw new ParameterEncodingException("Template entry " + where + " is not a list");
    }

    private static Number[] numbers(List<Object> in, String where) throws ParameterEncodingException {
        Number[] out = new Number[in.size()];
        for (int i = 0; i < out.length; i++) {
            Object o = in.get(i);
            if (!(o instanceof Number)) {
                throw new ParameterEncodingException("Template entry " + where + ": " + o + " is not a number");
            }
            out[i] = (Number) o;
        }
        return out;
    }

    private static Number numberField(Map<String, Object> entry, String key, Number dflt, String where)
            throws ParameterEncodingException {
        Object o = entry.get(key);
        if (o == null) {
            return dflt;
        }
        if (!(o instanceof Number)) {
            throw new ParameterEncodingException("Template entry " + where + ": \"" + key + "\" is not a number");
        }
        return (Number) o;
    }

    private static ConstraintIntChoice choices(Object o, String where) throws ParameterEncodingException {
        if (!(o instanceof Map)) {
            throw new ParameterEncodingException("Template entry " + where + ": \"choices\" is not an object");
        }
        List<NamedChoice> out = new ArrayList<>();
        for (Map.Entry<?, ?> c : ((Map<?, ?>) o).entrySet()) {
            int v;
            try {
                v = Integer.parseInt(String.valueOf(c.getKey()).trim());
            } catch (NumberFormatException e) {
                throw new ParameterEncodingException("Template entry " + where + ": choice key " + c.getKey()
                        + " is not an integer");
            }
            out.add(new NamedChoice(v, String.valueOf(c.getValue())));
        }
        return new ConstraintIntChoice(out.toArray(new NamedChoice[0]));
    }
}
