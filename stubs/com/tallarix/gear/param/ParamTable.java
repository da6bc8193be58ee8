/*
 * Stand-in for the host framework's parameter table of a device: params by OID, in insertion
 * order. Iteration walks a snapshot, so params can be added or removed meanwhile.
 */
package com.tallarix.gear.param;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParamTable implements Iterable<Param<?>> {

    private final Map<ObjectID, Param<?>> params = new LinkedHashMap<>();

    public synchronized Param<?> get(ObjectID oid) {
        return (oid == null) ? null : params.get(oid);
    }

    /** Adds or replaces the param with the same OID; returns the one replaced, or null. */
    public synchronized Param<?> put(Param<?> param) {
        return params.put(param.getOid(), param);
    }

    /** Removes this exact param (not another one with the same OID). */
    public synchronized boolean remove(Param<?> param) {
        if (params.get(param.getOid()) == param) {
            params.remove(param.getOid());
            return true;
        }
        return false;
    }

    public synchronized int size() {
        return params.size();
    }

    public synchronized List<Param<?>> snapshot() {
        return new ArrayList<>(params.values());
    }

    @Override
    public Iterator<Param<?>> iterator() {
        return snapshot().iterator();
    }
}
