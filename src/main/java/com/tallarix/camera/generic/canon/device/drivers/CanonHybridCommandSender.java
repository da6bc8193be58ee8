package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.generic.canon.device.model.CanonX300CameraModel;
import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISecureLoginStore;
import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.drivers.IPViscaCommandSender;
import com.tallarix.common.connection.ConnectionSettings;

import java.net.UnknownHostException;

/**
 * A command sender that extends the VISCA over IP command sender and sends HTTP packets only
 * for the subset of parameter values it is unable to set using the VISCA Over IP protocol.
 */
public class CanonHybridCommandSender extends IPViscaCommandSender {

    /**
     * The constructor always uses this port; enableHttpConnection() passes the actual port to
     * connect().
     */
    private static final int DEFAULT_HTTP_PORT = 80;

    /**
     * When enabled, an HTTP packet will be used to send and poll for the values of some parameters instead
     * of using the VISCA Over IP protocol. When disabled no HTTP packets will be sent. Subsequent attempts
     * to send a command (via #sendCommandToCamera()) that requires a HTTP packet will result in an error
     * until the HTTP connection is enabled subsequently.
     */
    private boolean isHttpEnabled = false;

    /**
     * The command sender used to set HTTP-specific parameters.
     */
    private CanonCommandSender canonCommandSender;

    /**
     * Creates the VISCA over IP sender together with the HTTP sender for the camera at the address
     * of the passed ConnectionSettings object.
     *
     * @param model
     *            The camera model for the device.
     * @param conSettings
     *            The ConnectionSettings object that defines the send address and port.
     * @param msgGapMillis
     *            the delay to wait between sending command messages
     * @param msgAckTimeoutMillis
     *            the time to wait for an ack before retransmitting the packet
     * @param msgDoneTimeoutMillis
     *            the time to wait for an complete before retransmitting the packet
     * @param msgInqTimeoutMillis
     *            the time to wait for an inquiry packet on a polled parameter.
     * @param inquireAfterSetDelay
     *            the time to delay inquiries after sending a set request for a polled parameter.
     * @throws UnknownHostException
     *             If the device address does not look correct.
     */
    public CanonHybridCommandSender(CanonX300CameraModel model, ConnectionSettings conSettings,
        ISecureLoginStore store, int msgGapMillis,  int msgAckTimeoutMillis, int msgDoneTimeoutMillis,
        int msgInqTimeoutMillis, int inquireAfterSetDelay) throws UnknownHostException {
        super(model, conSettings, msgGapMillis, msgAckTimeoutMillis, msgDoneTimeoutMillis, msgInqTimeoutMillis, inquireAfterSetDelay);

        // Only the address is taken from the settings; the VISCA port is not reused for HTTP.
        this.canonCommandSender = new CanonCommandSender(model, conSettings.getPersistentSetting("address"),
                DEFAULT_HTTP_PORT, store);
    }

    /**
     * Causes the sender to attempt to connect to the camera via HTTP.
     *
     * @param port
     *            The HTTP port to connect to.
     */
    public void enableHttpConnection(int port) {
        this.isHttpEnabled = true;
        canonCommandSender.connect(port);
    }

    public void disableHttpConnection() {
        this.isHttpEnabled = false;
        // The HTTP sender is destroyed, not merely paused; enabling again relies on connect() to
        // bring it back.
        canonCommandSender.destroyConnection();
    }

    /**
     * If the HTTP sender is enabled, this method reconnects it to the camera.
     */
    public void restartHttpConnection() {
        if (isHttpEnabled) {
            canonCommandSender.reconnect();
        }
    }

    /**
     * @return True if the messages sent by the client to poll and modify parameters values should be sent via HTTP.
     */
    public boolean getIsHttpEnabled() {
        return this.isHttpEnabled;
    }

    @Override
    public boolean sendCommandToCamera(GenericCameraCommand c) {

        boolean reject = c.isReject();
        // Canon HTTP requests take priority, and VISCA requests are used only when the HTTP sender
        // offers none for this command.
        GenericCameraParamChangeRequest[] messages = this.getCameraMessageForParam(c, false);

        if (messages != null) {
            for (GenericCameraParamChangeRequest req : messages) {
                if (req instanceof CanonCameraParamChangeRequest) {
                    if (isHttpEnabled && checkCommandExecutable(req.getOidString())) {
                        canonCommandSender.sendParamChange((CanonCameraParamChangeRequest) req, false, false);
                        // A rejection from any request, or a rejection already on the command,
                        // leaves the command rejected.
                        reject = req.isRejectChange() || reject;
                    } else {
                        // The command is rejected rather than silently dropped, so the caller sees
                        // that it was not sent.
                        reject = true;
                        this.getLogger().error("Attempted to send HTTP command for " + c.getOidString() + (isHttpEnabled
                                ? " when not allowed in state " + getCameraModel().getState() : " when HTTP sender was disabled."));
                    }
                    // Only the first HTTP request is handled.
                    break;
                } else if (req != null) {
                    sendParamChange(req, false, false);
                    reject = req.isRejectChange() || reject;
                }
            }
            c.setReject(reject);
            // An empty array means no protocol handled the command, so false is returned even
            // though reject was written.
            if (messages.length > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public GenericCameraParamChangeRequest[] getCameraMessageForParam(GenericCameraCommand command, boolean isPoll) {
        GenericCameraParamChangeRequest[] reqList = canonCommandSender.getCameraMessageForParam(command, isPoll);
        // Assumes the HTTP sender returns an empty array, never null, when it has no request for
        // the command.
        if (reqList.length > 0) {
            return reqList;
        }

        return super.getCameraMessageForParam(command, isPoll);
    }

    @Override
    public void poll(String[] oidsToPoll) {
        super.poll(oidsToPoll);
        // VISCA polling always runs; HTTP polling is added only while HTTP is enabled.
        if (isHttpEnabled) {
            canonCommandSender.poll();
        }
    }

    @Override
    protected CanonX300CameraModel getCameraModel() {
        return (CanonX300CameraModel) super.getCameraModel();
    }

    private IGenericCameraLogger getLogger() {
        return getDevice().getLogger();
    }


}
