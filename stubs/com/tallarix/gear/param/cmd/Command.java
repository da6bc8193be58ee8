/*
 * Stand-in for the host framework's command: a command OID, its arguments by name, the
 * command's definition param (a struct whose first element has one member per argument; may
 * be null) and the listener that gets the response.
 */
package com.tallarix.gear.param.cmd;

import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.structs.ISubParam;
import com.tallarix.gear.param.structs.SubParamParent;

import java.util.LinkedHashMap;
import java.util.Map;

public class Command {

    private final ObjectID commandId;
    private final Param<?> definition;
    private final Map<String, Object> arguments;
    private volatile ICommandResponseListener listener;

    public Command(ObjectID commandId, Param<?> definition, Map<String, Object> arguments,
            ICommandResponseListener listener) {
        this.commandId = commandId;
        this.definition = definition;
        this.arguments = new LinkedHashMap<>();
        if (arguments != null) {
            this.arguments.putAll(arguments);
        }
        this.listener = listener;
    }

    public ObjectID getCommandID() {
        return commandId;
    }

    public Param<?> getDefinition() {
        return definition;
    }

    /** The live argument map (callers may add arguments before running the command). */
    public Map<String, Object> getArguments() {
        return arguments;
    }

    /**
     * The argument names: the members of the definition's first element when there is a
     * definition struct (so a missing argument shows up as a null value), else the names of
     * the arguments given.
     */
    public String[] getArgumentKeys() {
        Object first = (definition == null) ? null : definition.getValue(0);
        if (first instanceof SubParamParent) {
            ISubParam[] subs = ((SubParamParent) first).getSubParams();
            String[] keys = new String[subs.length];
            for (int i = 0; i < subs.length; i++) {
                keys[i] = subs[i].getName();
            }
            return keys;
        }
        return arguments.keySet().toArray(new String[0]);
    }

    public void setArgument(String key, Object value) {
        arguments.put(key, value);
    }

    public ICommandResponseListener getListener() {
        return listener;
    }

    public void setListener(ICommandResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "Command[" + commandId + " " + arguments + "]";
    }
}
