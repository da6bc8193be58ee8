package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.generic.communications.http.HttpCommandResponse;

public class CanonHttpCommandResponse extends HttpCommandResponse {

    /**
     * Same value as ERROR_CLIENT_COUNT, but this one is compared against the HTTP status code, not
     * the camera error code.
     */
    public static final int HTTP_OVERLOADED = 503;

    /**
     * Camera error codes carried in the livescope-status header, kept apart from the HTTP status
     * code.
     */
    public static final int CAM_OK                          = 0;
    public static final int ERROR_CAM_CONTROL_RIGHT         = 301;
    public static final int ERROR_CAM_CONTROL               = 303;
    public static final int ERROR_CMD_UNKOWN                = 401;
    public static final int ERROR_PARAM_VAL                 = 403;
    public static final int ERROR_TIMEOUT                   = 404;
    public static final int ERROR_MISSING_PARAM             = 406;
    public static final int ERROR_OPERATION_CONFLICT        = 408;
    public static final int ERROR_CLIENT_COUNT              = 503;
    public static final int ERROR_INSUFFICIENT_PRIVILEGE    = 507;
    public static final int ERROR_REFUSED                   = 508;
    public static final int ERROR_STANDBY                   = 509;
    public static final int ERROR_SWITCHING_STANDBY         = 510;
    public static final int ERROR_SWITCHING_IDLE            = 511;

    /**
     * Standard constructor.
     *
     * @param success
     *            Whether the command attempt was successful.
     * @param responseCode
     *            The HTTP response code for the sent command
     * @param responseMessage
     *            The HTTP status message returned from the connection.
     * @param respData
     *           Config request response data
     */
    public CanonHttpCommandResponse(boolean success, int responseCode, String responseMessage, String[] respData) {
        super(success, responseCode, responseMessage, respData);
    }

    public boolean isOverloaded() {
        if (responseCode == HTTP_OVERLOADED)
            return true;
        return false;
    }
}
