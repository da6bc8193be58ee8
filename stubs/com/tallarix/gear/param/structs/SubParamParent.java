/*
 * Stand-in for the host framework's struct element: the named sub-params of one element of a
 * ParamStruct, in member order.
 */
package com.tallarix.gear.param.structs;

import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SubParamParent implements ISubParamParent {

    private final ParamStruct struct;
    private final Map<String, SubParam> subParams = new LinkedHashMap<>();

    public SubParamParent(ParamStruct struct) {
        this.struct = struct;
    }

    public ParamStruct getStruct() {
        return struct;
    }

    @Override
    public synchronized ISubParam getSubParam(String name) {
        return subParams.get(name);
    }

    public synchronized ISubParam[] getSubParams() {
        return subParams.values().toArray(new ISubParam[0]);
    }

    synchronized void addSubParam(SubParam sp) {
        subParams.put(sp.getName(), sp);
    }

    /**
     * Finds a member by a dotted path relative to this element: the member itself ("name"), or
     * a member of a nested struct member ("pan.status", "list.2.name").
     */
    public Param<?> locate(String path) {
        SubParam direct;
        synchronized (this) {
            direct = subParams.get(path);
        }
        if (direct != null) {
            return direct.getParam();
        }
        for (int dot = path.lastIndexOf('.'); dot > 0; dot = path.lastIndexOf('.', dot - 1)) {
            SubParam prefix;
            synchronized (this) {
                prefix = subParams.get(path.substring(0, dot));
            }
            if (prefix != null && prefix.getParam() instanceof ParamStruct) {
                Param<?> p = ((ParamStruct) prefix.getParam()).locateSubParam(path.substring(dot + 1));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The members' values: the single value, or a List for array members and several elements. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (ISubParam sp : getSubParams()) {
            out.put(sp.getName(), valueOf(sp.getParam()));
        }
        return out;
    }

    static Object valueOf(Param<?> p) {
        if (p instanceof ParamStruct) {
            List<Object> elems = new ArrayList<>();
            for (Object e : p.getValue()) {
                elems.add(((SubParamParent) e).toMap());
            }
            return (p.isArrayParameter() || elems.size() != 1) ? elems : elems.get(0);
        }
        if (p.isArrayParameter() || p.getElementCount() != 1) {
            List<Object> elems = new ArrayList<>();
            for (Object e : p.getValue()) {
                elems.add(e);
            }
            return elems;
        }
        return p.getValue(0);
    }

    void closeAll() {
        for (ISubParam sp : getSubParams()) {
            sp.getParam().close();
        }
    }

    @Override
    public String toString() {
        return toMap().toString();
    }
}
