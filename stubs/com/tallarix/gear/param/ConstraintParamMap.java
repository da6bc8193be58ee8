/*
 * Stand-in for the host framework's "param map" constraint of a struct param: it names a
 * template struct param (by OID, on the same device) whose members give the sub-params of new
 * elements.
 */
package com.tallarix.gear.param;

public class ConstraintParamMap extends Constraint {

    private final String name;
    private final String description;
    private final ObjectID templateOid;

    public ConstraintParamMap(String name, String description, ObjectID templateOid) {
        this.name = name;
        this.description = description;
        this.templateOid = templateOid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ObjectID getTemplateOid() {
        return templateOid;
    }

    @Override
    public int getType() {
        return TYPE_PARAM_MAP;
    }

    @Override
    public String toString() {
        return "paramMap[" + templateOid + "]";
    }
}
