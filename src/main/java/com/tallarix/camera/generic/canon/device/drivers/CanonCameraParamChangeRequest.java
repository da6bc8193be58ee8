package com.tallarix.camera.generic.canon.device.drivers;

import com.tallarix.camera.generic.device.drivers.GenericCameraParamChangeRequest;

/**
 * Param change request for Canon cameras - adds HTTP specific data.
 */
public class CanonCameraParamChangeRequest extends GenericCameraParamChangeRequest
{
    /**
     * Shared zero-length array, so every request can pass an empty payload without allocating a
     * new one.
     */
    private final static byte[] EMPTY_BYTES = new byte[0];

    public static final int INDEX_ENTIRE_ARRAY = -1;
    public static final boolean DEFAULT_UPDATE_ALLOWED = true;

    /**
     * URL to send to Canon Camera to perform command
     */
    private String urlString;
    
    /**
     * Creates request for new command to send to Canon Camera
     */
    public static CanonCameraParamChangeRequest getRequestForCommand(String oidString, String urlString)
    {
        // Commands and inquiries differ only in the isCmd flag; both allow camera value updates
        // and are never rejected at creation.
        return new CanonCameraParamChangeRequest(oidString, urlString, true, DEFAULT_UPDATE_ALLOWED, false);
    }
    
    /**
     * Creates request for new inquiry to send to Canon Camera
     */
    public static CanonCameraParamChangeRequest getRequestForInquiry(String oidString, String urlString)
    {
        return new CanonCameraParamChangeRequest(oidString, urlString, false, DEFAULT_UPDATE_ALLOWED, false);
    }
    
    /**
     * Constructor - expected to be used through static getRequests methods of factory class.
     * @param oidString - OID for message to be sent
     * @param urlString - URL to send to Canon Camera to perform command
     * @param isCmd - true if command, false if inquiry.
     * @param updateAllowed - true if allow camera value update after change requested
     * @param rejectChange - true if change is to be rejected.
     */
    public CanonCameraParamChangeRequest(String oidString, String urlString, boolean isCmd, boolean updateAllowed, boolean rejectChange)
    {
        // The base request carries no binary payload, so index 0 and an empty byte array are
        // passed; the Canon request is described entirely by its URL.
        super(oidString, 0, EMPTY_BYTES, isCmd, updateAllowed, false, false, rejectChange);
        this.urlString = urlString;
    }

    /**
     * return URL to send to Canon Camera to perform command
     */
    public String getUrlString()
    {
        return urlString;
    }

    @Override
    public void updateFrom(GenericCameraParamChangeRequest req)
    {
        super.updateFrom(req);
        // Only a Canon request can supply a URL; any other request type updates the base fields
        // and leaves the current URL unchanged.
        if (req instanceof CanonCameraParamChangeRequest)
        {
            this.urlString = ((CanonCameraParamChangeRequest)req).getUrlString();
        }
    }
}
