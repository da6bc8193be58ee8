package com.tallarix.camera.generic.device.gateways;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericSessionIdManager;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.furio.gateway.FurioSession;
import com.tallarix.camera.generic.furio.protocol.FurioConfiguration;
import com.tallarix.camera.generic.furio.protocol.IFurioEventListener;
import com.tallarix.camera.generic.furio.protocol.command.FurioCommand;
import com.tallarix.camera.generic.furio.protocol.command.FurioUdpDirectControlCommand;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;

/**
 * Contract a device implements so the Furio gateway can pass on commands, report per-channel
 * status and deliver events.
 */
public interface IFurioGatewayDevice {
  public enum FurioGatewayResponseType {
    Done,
    InProgress,
    NotExecutable,
    NotSupported,
    SyntaxError
  }

  /**
   * Each channel keeps its own status and connection count, set through the methods below.
   */
  public enum FurioChannel {
    Command,
    Status,
    UdpDirect
  }

  /**
   * Pairs a result code with an optional value; the value may be null when the result carries no
   * data.
   */
  public class FurioGatewayResponse {
    private FurioGatewayResponseType result;
    private Object value;

    public FurioGatewayResponse(FurioGatewayResponseType result, Object value) {
      this.result = result;
      this.value = value;
    }

    public FurioGatewayResponseType getResult() {
      return result;
    }

    public Object getValue() {
      return value;
    }
  }

  /**
   * Returns the logger for the gateway to use
   * @return The logger for the gateway to use
   */
  IGenericCameraLogger getLogger();

  /**
   * Sets the status param for the specified channel
   *
   * @param channel  Channel for which to set the new status
   * @param newState the new Status
   */
  void setFurioGatewayStatus(FurioChannel channel, GenericProtocolAdapter.GatewayState newState);

  /**
   * Sets the number of Furio control connections for the specified channel
   *
   * @param channel        Channel for which to set the number of connections
   * @param numConnections The new number of connections
   */
  void setFurioGatewayConnections(FurioChannel channel, int numConnections);


  /**
   * returns the session Id manager
   * @return
   */
  IGenericSessionIdManager getSessionIdManager();

  /**
   * return the furio device configuration. 
   * @return constant config object
   */
  FurioConfiguration getDeviceConfiguration();

  /**
   * Generic way to send command to device 
   * 
   * @param cmd The command to execute on the device
   * @param session The session requesting the command
   */
  void handleCommand(FurioCommand cmd, FurioSession session);

  /**
   * Directs the device to handle a UDP Direct Control command
   * 
   * @param cmd The command to handle
   */
  void handleDirectControlCommand(FurioUdpDirectControlCommand cmd);

  /**
   * registers a listener to receive Furio events.
   * @param listener The listener to register
   */
  void registerFurioEventListener(IFurioEventListener listener);

  /**
   * removes a Furio event listener
   * @param listener The listener to remove
   */
  void deregisterFurioEventListener(IFurioEventListener listener);

  /**
   * retrieve the current tally status byte for sending to connected receivers
   * 
   * @return int tally value
   */
  int getTallyStatus();

  /**
   * Directs the device to clean up any state on a session disconnect.
   *
   * @param session The session that is disconnected
   */
  void handleSessionDisconnect(ISessionId session);
}
