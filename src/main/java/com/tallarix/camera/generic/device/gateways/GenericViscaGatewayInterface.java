package com.tallarix.camera.generic.device.gateways;

import com.tallarix.camera.generic.device.GenericCameraDevice;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.IGenericSessionIdManager;
import com.tallarix.camera.generic.device.ISessionId;
import com.tallarix.camera.generic.protocol.GenericProtocolAdapter;
import com.tallarix.camera.generic.protocol.IGatewayTranslator;
import com.tallarix.camera.generic.protocol.IGatewayTranslatorMap;
import com.tallarix.camera.generic.visca.gateway.ViscaCommandReceiver;
import com.tallarix.gear.param.Param;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Abstract base class for the Visca gateway of a device. It opens and closes
 * the command receiver, reports the gateway status and connection count, and
 * provides default handling for gateway requests.
 */
public abstract class GenericViscaGatewayInterface implements IViscaGatewayDevice {
  /**
   * This pattern is public so other code can parse or match the timestamp part of a remote shot
   * name, for example "Remote 2000-01-31 14:05:09".
   */
  public static final String REMOTE_SHOT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

  private static final String REMOTE_SHOT_NAME = "Remote";
  private static final String SET_REQUEST = "Set";
  private static final String GET_REQUEST = "Get";

  private GenericCameraDevice device;           // Device using this gateway.
  private ViscaCommandReceiver cmdReceiver;     // Command Receiver for this gateway.
  private IGenericCameraLogger log;             // Generic camera logger for this gateway.

  private final IGatewayTranslatorMap viscaGatewayTranslator;


  public GenericViscaGatewayInterface(GenericCameraDevice device, IGatewayTranslatorMap translator) {
    this.device = device;
    this.log = device.getLogger();

    viscaGatewayTranslator = translator;
  }

  /**
   * Returns the instance of the GenericCameraDevice managed by this gateway interface.
   * Avoid using this method unless absolutely necessary (parameter updates for the gateway
   * are handled internally within this class so there's no need to access the
   * corresponding methods in the GenericCameraDevice).
   *
   * @return
   */
  protected GenericCameraDevice getDevice() {
    return device;
  }

  @Override
  public IGenericSessionIdManager getSessionIdManager() {
    return device.getSessionIdManager();
  }


  /**
   * Returns the default remote shot name string. This is the concatenation
   * of the word "Remote", followed by the current time (per the pattern
   * defined by REMOTE_SHOT_DATE_PATTERN), separated by a space
   * between the two.
   *
   * @return
   */
  public String getRemoteShotName() {
    StringBuilder sb = new StringBuilder();

    sb.append(REMOTE_SHOT_NAME)
        .append(" ");

    DateTimeFormatter formatter = DateTimeFormatter.ofPattern(REMOTE_SHOT_DATE_PATTERN);
    LocalDateTime date = LocalDateTime.now();
    try {
      String dateString = formatter.format(date);
      // If formatting fails the name is still returned, as "Remote " with its trailing space and
      // no date.
      sb.append(dateString);
    } catch (DateTimeException e) {
      getLogger().exception(e, "formatting date for remote shot name");
    }

    return sb.toString();
  }

  /**
   * gets the Gateway Translator applied to the Visca commands
   * @param gatewayOid
   * @return
   */
  protected IGatewayTranslator getTranslatorForOid(String gatewayOid) {
    return viscaGatewayTranslator.getTranslator(gatewayOid);
  }



  ////////////////////////////////// The following methods are used for error handling ///////////////////////////////////

  /**
   * Logs a rejected Set request to the device log.
   *
   * @param oid           the OID of the rejected request
   * @param reason        the reason the request was rejected
   */
  protected void logSetError(String oid, String reason) {
    // Rejected requests are logged at info level, not as errors, so a client's bad request does
    // not look like a device fault.
    logError(SET_REQUEST, oid, reason);
  }

  /**
   * Logs a rejected Get request to the device log.
   *
   * @param oid           the OID of the rejected request
   * @param reason        the reason the request was rejected
   */
  protected void logGetError(String oid, String reason) {
    logError(GET_REQUEST, oid, reason);
  }

  /**
   * Logs a rejected request in a standard format to the device log. This is
   * an internal method that forms the basis for logSetError and logGetError.
   *
   * @param reqType       the name of the request (Set or Get)
   * @param oid           the OID of the rejected request
   * @param reason        the reason that this request couldn't be processed
   */
  private void logError(String reqType, String oid, String reason) {
    getDevice().getLogger().info(new StringBuilder()
        .append("Visca Gateway Interface rejected ")
        .append(reqType)
        .append(" request for ").append(oid)
        .append(" - ").append(reason)
        .toString());
  }


  /**
   * Returns true if the specified param OID is one of the config parameters
   * of the Visca gateway interface.
   *
   * @param strOid The oid to check for membership
   * @return true if the oid is processed by the gateway interface.
   */
  public boolean isViscaConfigParam(String strOid) {
    // This builds the config list on every call, so its cost depends on getViscaConfigParams.
    return getViscaConfigParams().contains(strOid);
  }

  /**
   * Gets a List of config parameter oids managed by this gateway.
   *
   * @return list of OIDs
   */
  public abstract List<String> getViscaConfigParams();

  /**
   * Updates internal state of gateway after its config parameters change.
   */
  public abstract void configParamsChanged();



  ////////////////////////////////// The following methods implement IViscaGatewayDevice ///////////////////////////////////

  @Override
  public IViscaGatewayDevice.ViscaGatewayResponseType handleViscaGatewaySetRequest(String stroid, Object value,
      ISessionId sessionId) {
    // By default every Set is reported as NotSupported, so a subclass must override this to accept
    // any gateway writes.
    return IViscaGatewayDevice.ViscaGatewayResponseType.NotSupported;
  }

  @Override
  public IViscaGatewayDevice.ViscaGatewayResponse handleViscaGatewayGetRequest(String stroid, Object target,
      ISessionId sessionId) {
    return new IViscaGatewayDevice.ViscaGatewayResponse(IViscaGatewayDevice.ViscaGatewayResponseType.NotSupported, null);
  }

  @Override
  public IGenericCameraLogger getLogger() {
    return device.getLogger();
  }

  @Override
  public void setViscaGatewayStatus(GenericProtocolAdapter.GatewayState newState) {
    // Status and connection count are sent as Report updates with index 0.
    device.updateParameter("params.gateway.visca.status", newState.getUiVal(), 0, Param.UpdateType.Report, false);
    if (newState != GenericProtocolAdapter.GatewayState.Connected) {
      // Any state other than Connected resets the reported connection count to 0, so the count
      // never stays stale after Error or Closed.
      setViscaGatewayConnections(0);
    }
  }

  @Override
  public void setViscaGatewayConnections(int numConnections) {
    device.updateParameter("params.gateway.visca.numconnections", numConnections, 0, Param.UpdateType.Report, false);
  }

  /**
   * Opens the Gateway by creating a command receiver on the specified port.
   * If the gateway is already open on the same port, nothing is done.
   *
   * @param tgtPort       port number to open
   * @return              true if successfully opened
   */
  public boolean openGateway(int tgtPort) {
    boolean result = true;

    // An invalid port sets the status to Error even if a receiver is already open on another port,
    // and leaves that receiver running.
    if (!ViscaCommandReceiver.isValidPort(tgtPort)) {
      log.warn(new StringBuilder()
          .append("Request to open VISCA Gateway at port ")
          .append(tgtPort).append(" rejected - invalid port.")
          .toString());

      setViscaGatewayStatus(GenericProtocolAdapter.GatewayState.Error);
      result = false;

    } else if (cmdReceiver == null || cmdReceiver.isClosed()) {
      try {
        // The constructor is expected to bind the port and throw IOException if it cannot;
        // cmdReceiver is only set when it succeeds.
        cmdReceiver = new ViscaCommandReceiver(this, tgtPort);

      } catch (IOException e) {
        log.exception(e, new StringBuilder()
            .append("Request to open Visca Gateway at port ")
            .append(tgtPort)
            .append(" failed.")
            .toString());

        setViscaGatewayStatus(GenericProtocolAdapter.GatewayState.Error);

        // Clearing the field keeps a later openGateway from taking the branch that treats the
        // receiver as open.
        cmdReceiver = null;
        result = false;
      }

    } else { // cmdReceiver != null && !cmdReceiver.isClosed()
      int currentPort = cmdReceiver.getPort();
      if (tgtPort == currentPort) {
        log.debug(new StringBuilder()
            .append("Request to open Visca Gateway at port ")
            .append(tgtPort)
            .append(" rejected - gateway already open. Nothing to do.")
            .toString());
        // Reopening on the same port counts as success, so callers can call this again without
        // checking state.
        result = true;
      } else {
        log.warn(new StringBuilder()
            .append("Request to open Visca Gateway at port ")
            .append(tgtPort)
            .append(" rejected - gateway already open at ").append(currentPort).append(".")
            .toString());

        // A different port is refused while open; the caller must call closeGateway first to move
        // the gateway.
        result = false;
      }
    }

    return result;
  }

  /**
   * Closes the Gateway. This will close the command receiver and set the
   * gateway status to Closed.
   */
  public void closeGateway() {
    if (cmdReceiver != null) {
      log.info(new StringBuilder()
          .append("Closing Visca Command Receiver on port ")
          .append(cmdReceiver.getPort())
          .toString());

      cmdReceiver.close();
      cmdReceiver = null;
    }
    // The status is set to Closed even when nothing was open, which also resets the connection
    // count to 0.
    setViscaGatewayStatus(GenericProtocolAdapter.GatewayState.Closed);
  }
}
