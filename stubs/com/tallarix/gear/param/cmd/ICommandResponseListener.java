/*
 * Stand-in for the host framework's command response callback (the method name is spelled as
 * the host spells it).
 */
package com.tallarix.gear.param.cmd;

public interface ICommandResponseListener {
    void responseRecieved(Command command, boolean success, String message);
}
