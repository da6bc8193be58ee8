package com.tallarix.camera.generic.device.gateways;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericSessionIdManager;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;

public interface IViscaGatewayDevice {
  public enum ViscaGatewayResponseType {
    /**
     * Done and InProgress mean the request was accepted, and the other values are rejection
     * reasons that the gateway reports back to the client.
     */
    Done,
    InProgress,
    NotExecutable,
    NotSupported,
    SyntaxError
  }

  /**
   * Get handlers return this pair; the default handler in GenericViscaGatewayInterface returns
   * NotSupported with a null value.
   */
  public class ViscaGatewayResponse {
    private ViscaGatewayResponseType result;
    private Object value;

    public ViscaGatewayResponse(ViscaGatewayResponseType result, Object value) {
      this.result = result;
      this.value = value;
    }

    public ViscaGatewayResponseType getResult() {
      return result;
    }

    public Object getValue() {
      return value;
    }
  }

  /**
   * Handles an incoming Visca Set request for a parameter handled by the adapter.
   *
   * @param stroid      OID of the parameter to set
   * @param value       value to set the parameter to
   * @param sessionId   session initiating the request
   * @return            the result of the request
   */
  IViscaGatewayDevice.ViscaGatewayResponseType handleViscaGatewaySetRequest(String stroid, Object value, ISessionId sessionId);

  /**
   * Handles an incoming Visca Get request for a parameter handled by the adapter.
   *
   * @param stroid      OID of the parameter to get
   * @param target      target of the request
   * @param sessionId   session initiating the request
   * @return            the response for the request
   */
  IViscaGatewayDevice.ViscaGatewayResponse handleViscaGatewayGetRequest(String stroid, Object target, ISessionId sessionId);

  /**
   * Instance of logger to allow driver space to log to the device log
   *
   * @return A handle to the IGenericCameraLogger instance to use
   */
  IGenericCameraLogger getLogger();

  /**
   * Sets new status of the Visca Gateway.
   *
   * @param newState new state specified by the Gateway
   */
  void setViscaGatewayStatus(GenericProtocolAdapter.GatewayState newState);

  /**
   * Sets the number of connections to the Visca Gateway.
   *
   * @param numConnections new number of connections for the gateway
   */
  void setViscaGatewayConnections(int numConnections);


  /**
   * returns the session Id manager
   * @return
   */
  IGenericSessionIdManager getSessionIdManager();

}
