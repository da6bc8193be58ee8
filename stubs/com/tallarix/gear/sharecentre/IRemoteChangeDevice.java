/*
 * Stand-in for the host framework's interface of devices that remote peers (through the share
 * server) may read and change.
 */
package com.tallarix.gear.sharecentre;

import com.tallarix.gear.param.ObjectID;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.ParameterEncodingException;
import com.tallarix.gear.param.cmd.Command;

public interface IRemoteChangeDevice {

    Object getParamValue(String remoteID, Param<?> param, int index) throws ParameterEncodingException;

    Object[] getParamValue(String remoteID, Param<?> param) throws ParameterEncodingException;

    boolean requestRemoteParamChange(String remoteID, Param<?> param, Object newValue)
            throws ParameterEncodingException;

    boolean requestRemoteParamChange(String remoteID, Param<?> param, int index, Object newValue)
            throws ParameterEncodingException;

    Command createCommand(String remoteID, ObjectID oid);
}
