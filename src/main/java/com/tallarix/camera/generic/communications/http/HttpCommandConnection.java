/*
 * Sends GET commands to a camera over HTTP and wraps each outcome, connection faults included, in
 * an IHttpCommandResponse from the response factory. send builds the URL from host, port and
 * suffix. When a nonce is given it adds a Digest Authorization header. It then hands the
 * connection to handleResponse, which reads the body or, on 401, derives a nonce and response hash
 * from the challenge. sendAuthorised chains these: one send without authentication, then one
 * resend with that nonce and hash. Protected hooks let subclasses keep stream connections open and
 * check camera status.
 */
package com.tallarix.camera.generic.communications.http;

import com.tallarix.camera.generic.device.IGenericCameraLogger;
import com.tallarix.camera.generic.device.ISecureLoginStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.eclipse.equinox.security.storage.StorageException;

public class HttpCommandConnection {

    private static final String HTTP_PREFIX = "http://";
    private static final String HTTP_ADDRESS_SUFFIX_DEFAULT = "/";
    private static final String HTTP_REQUEST_METHOD = "GET";
    private static final String DEFAULT_NONCE_COUNT = "00000001";
    private static final String HEADER_AUTH_RESP = "www-authenticate";
    private static final String HEADER_AUTH_REQ = "Authorization";
    private static final int DEFAULT_TIMEOUT_MILLIS = 1000;
    private static final int NONCE_INDEX = 0;
    private static final int HASH_INDEX = 1;
    private ISecureLoginStore store;
    /**
     * Used both in the first hash part and in the Authorization header, so the two always carry
     * the same realm.
     */
    private String realm;
    /**
     * Sent unchanged in every header and hashed into every response, so header and hash agree.
     */
    private String cnonce = "";
    private String address;
    private String port;
    private String socketAddress;
    /**
     * Connect timeout for every request, and read timeout for non-stream requests only.
     */
    private int timeoutMillis = DEFAULT_TIMEOUT_MILLIS;
    private final IGenericCameraLogger log;
    private IHttpResponseFactory responseFactory;

    public HttpCommandConnection(String address, String port, ISecureLoginStore store, String realm,
            IGenericCameraLogger log) {
        this.log = log;
        this.address = address;
        this.port = port;
        this.store = store;
        this.realm = realm;
        // A null or empty port leaves the bare host: address "cam" with port "8080" gives
        // "cam:8080", with port "" gives "cam".
        socketAddress = address;
        if (port != null && !port.equals("")) {
            socketAddress = socketAddress + ":" + port;
        }
        // createResponseFactory is overridable and runs during construction, so an override cannot
        // rely on subclass fields, which are still unassigned here.
        this.responseFactory = createResponseFactory();
    }

    protected IHttpResponseFactory createResponseFactory() {
        return HttpResponseFactory.getResponseFactory();
    }

    protected IHttpResponseFactory getResponseFactory() {
        return responseFactory;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return this.port;
    }

    public String getSocketAddress() {
        return this.socketAddress;
    }

    /**
     * getBaseUrl, getQueryPath and so the hashed Digest path all follow an override of this
     * suffix.
     */
    public String getAddressSuffix() {
        return HTTP_ADDRESS_SUFFIX_DEFAULT;
    }

    public String getBaseUrl() {
        return HTTP_PREFIX + this.socketAddress + getAddressSuffix();
    }

    /**
     * The path that is hashed and sent as the Digest uri, e.g. "status" becomes "/status",
     * matching the path part of the URL formatUrl builds.
     */
    public String getQueryPath(String urlString) {
        return getAddressSuffix() + urlString;
    }

    protected IGenericCameraLogger getLog() {
        return log;
    }

    private URL formatUrl(String urlString) throws MalformedURLException {
        // format is http://host/command
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl()).append(urlString);

        return new URL(sb.toString());
    }

    /**
     * Never streams, so a read timeout applies and the connection is closed before returning.
     */
    public IHttpCommandResponse send(String urlString, String nonce, String authHash) {
        return send(urlString, nonce, authHash, false);
    }

    /*
     * Return the response code, and a string[] containing headers etc received
     * with response.
     */
    protected IHttpCommandResponse send(String urlString, String nonce, String authHash, boolean isStream) {
        // Declared outside the try so finally can close it; it stays null if building the URL
        // fails.
        HttpURLConnection httpConnection = null;

        if (getAddress() == null) {
            return getResponseFactory().getFailureResponse(HttpCommandResponse.FAILURE_NO_HOST,
                    "No address configured.");
        }

        try {
            URL url = this.formatUrl(urlString);

            httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestMethod(HTTP_REQUEST_METHOD);
            httpConnection.setConnectTimeout(timeoutMillis);
            // Stream requests keep the default read timeout of zero, so their reads wait
            // indefinitely.
            if (!isStream) {
                httpConnection.setReadTimeout(timeoutMillis);
            }

            // A null nonce sends no Authorization header, as in the first leg of sendAuthorised.
            if (nonce != null) {
                String authString = getAuthStr(urlString, nonce, authHash);
                httpConnection.setRequestProperty(HEADER_AUTH_REQ, authString);
            }

            long start = System.currentTimeMillis();
            // A connect timeout becomes FAILURE_TIMEOUT; other IOExceptions reach the outer catch
            // as FAILURE_IO.
            try {
                httpConnection.connect();
            } catch (SocketTimeoutException ex) {
                return getResponseFactory()
                        .getFailureResponse(HttpCommandResponse.FAILURE_TIMEOUT,
                                "Timeout " + ex.getMessage() + " when trying to send url " + url.toString());
            }

            // Only connect() is timed, and exceeding the timeout just logs a warning before the
            // response is handled.
            long sendMillis = System.currentTimeMillis() - start;
            if (sendMillis > timeoutMillis) {
                log.warn("Detected timeout after " + sendMillis + "ms when sending url " + url.toString());
            }

            // Read errors here, read timeouts included, are turned into FAILURE_READ_RESPONSE by
            // handleResponse's own catch.
            return handleResponse(urlString, isStream, httpConnection);

        } catch (MalformedURLException e) {
            return getResponseFactory()
                    .getFailureResponse(HttpCommandResponse.FAILURE_BAD_URL,
                            "MalformedUrlException " + e.getMessage() + " when trying to format url for command "
                                    + urlString);

        } catch (IOException e) {
            return getResponseFactory()
                    .getFailureResponse(HttpCommandResponse.FAILURE_IO,
                            "IOException " + e.getMessage() + " when trying to send command " + urlString + " to "
                                    + socketAddress);
        } finally {
            // Closed unless this is a stream request and the subclass reports an open input
            // stream; handleResponse applies the same test.
            if (httpConnection != null && (!isStream || !hasInputStream())) {
                httpConnection.disconnect();
            }
        }
    }

    // subclasses return true to keep a stream connection open
    protected boolean hasInputStream() {
        // The base returns false, so every connection, stream or not, is closed.
        return false;
    }

    /**
     * Maps the status: 200 reads the body, or for streams passes the connection to
     * setStreamConnection; 401 returns the challenge's nonce and hash; other codes return null
     * data. All use getSuccessResponse, so isSuccess means some status arrived, not that it was
     * 200.
     */
    protected IHttpCommandResponse handleResponse(String urlString, boolean isStream, HttpURLConnection httpConnection) {
        try {
            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String[] internalStatus = readInternalCameraStatus(httpConnection);
                IHttpCommandResponse response;
                if (isStream) {
                    response = getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(),
                            httpConnection.getResponseMessage(), new String[] {});
                    // The stream connection is kept only if the status check passes; the base
                    // check always passes.
                    if (parseInternalCameraError(response, internalStatus)) {
                        setStreamConnection(httpConnection);
                    }
                    return response;

                } else {
                    String[] respStrings = readResponseFromWire(httpConnection.getInputStream());
                    if (respStrings == null) {
                        return getResponseFactory().getSuccessResponse(HttpCommandResponse.FAILURE_NO_RESPONSE,
                                "Failed to read response from HTTP request.", null);
                    }
                    response = getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(),
                            httpConnection.getResponseMessage(), respStrings);

                    // The result is not needed here, since the hook may mark the returned response
                    // itself as a camera error.
                    parseInternalCameraError(response, internalStatus);

                    return response;
                }
            } else if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Return the authorization information so that authorised
                // requests can be sent.
                String[] authStrings = updateAuthentication(httpConnection, urlString);
                // The data is always a two-element {nonce, hash} array, which sendAuthorised
                // indexes directly.
                return getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(),
                        "HTTP request failed with message: '" + httpConnection.getResponseMessage(), authStrings);
            } else {
                // Ok, bad response code
                return getResponseFactory().getSuccessResponse(httpConnection.getResponseCode(),
                        "HTTP request failed with message: '" + httpConnection.getResponseMessage(), null);
            }
        } catch (IOException e) {
            return getResponseFactory().getFailureResponse(HttpCommandResponse.FAILURE_READ_RESPONSE,
                    "Exception " + e.getMessage() + " when trying to read response from HTTP request.");

        } finally {
            if (!isStream || !hasInputStream()) {
                httpConnection.disconnect();
            }
        }
    }

    protected void setStreamConnection(HttpURLConnection httpConnection) throws IOException {
        // method for subclasses, do nothing
    }

    protected String[] readInternalCameraStatus(HttpURLConnection httpConnection) {
        // method for subclasses, return empty array
        return new String[0];
    }

    protected boolean parseInternalCameraError(IHttpCommandResponse response, String[] internalStatusData) {
        // method for subclasses, return true
        return true;
    }

    /**
     * Sends at most two requests, the second only after a 401 challenge.
     */
    protected IHttpCommandResponse sendAuthorised(String urlString, boolean isStream) {

        // By default start with no nonce or hash, these will be generated and
        // set in the response.
        String nonce = null;
        String authHash = "";

        // Send, and get response with the nonce and hash.
        IHttpCommandResponse resp = this.send(urlString, nonce, authHash, isStream);

        if (resp.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // If the challenge had no usable nonce, nonce is null, so the resend goes without a
            // header and its result is returned as is.
            nonce = resp.getRespData()[NONCE_INDEX];
            authHash = resp.getRespData()[HASH_INDEX];

            return this.send(urlString, nonce, authHash, isStream);
        } else {
            return resp;
        }
    }

    public IHttpCommandResponse sendAuthorised(String urlString) {
        return sendAuthorised(urlString, false);
    }

    /**
     * A null stream gives an empty array, not null.
     */
    private String[] readResponseFromWire(InputStream inputStream) throws IOException {
        List<String> respStrings = new ArrayList<String>();

        if (inputStream != null) {
            // The reader decodes with the platform default charset and, when closed, also closes
            // the connection's input stream.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(inputStream))) {
                boolean canRead = true;
                while (canRead) {
                    String line = in.readLine();
                    if (line != null) {
                        line = line.trim();
                        respStrings.add(line);
                    } else {
                        canRead = false;
                    }
                }
            }
        }

        return respStrings.toArray(new String[0]);
    }

    private String[] updateAuthentication(HttpURLConnection connection, String urlString) {
        /*
         * Build up the auth request
         */

        // Get the received auth request (nonce etc)
        String authHeader = connection.getHeaderField(HEADER_AUTH_RESP);
        // A missing header yields {null, ""}, which makes sendAuthorised resend without
        // authentication.
        if (authHeader == null) {
            return new String[] { null, "" };
        }
        // Split by all the different possible separators
        List<String> authStrList = Arrays.asList(authHeader.split(", |,| = \"|= \"| =\"|=\"| = |= |=|;| |\""));

        // Get the nonce
        int nonceIndex = authStrList.indexOf("nonce");
        // Quotes, commas, spaces and equals signs all split, so realm="x", nonce="abc" gives
        // realm, x, an empty token, nonce, abc; the token after the exact, case-sensitive "nonce"
        // is the value, and "nonce" as the last token counts as missing.
        if (nonceIndex < 0 || nonceIndex + 1 >= authStrList.size()) {
            return new String[] { null, "" };
        }
        String newNonce = authStrList.get(nonceIndex + 1);

        String authHash = generateResponseHash(newNonce, this.getQueryPath(urlString));

        return new String[] { newNonce, authHash };
    }

    /**
     * Computes MD5 of A:nonce:nc:cnonce:auth:B in lowercase hex, where A is MD5 of
     * user:realm:password and B is MD5 of GET:path; returns null if MD5 is unavailable.
     */
    private String generateResponseHash(String nonce, String path) {
        String hash = null;

        try {

            // Generate the hash.
            MessageDigest hashGen = MessageDigest.getInstance("MD5");

            // Generate first part of the hash
            hashGen.update((this.getUser() + ":" + realm + ":" + this.getPass()).getBytes(StandardCharsets.UTF_8));
            // digest() resets hashGen, so each step hashes only its own input and one instance
            // serves all three.
            String partA = DatatypeConverter.printHexBinary(hashGen.digest()).toLowerCase();

            // Generate second part of the hash
            hashGen.update(("GET:" + path).getBytes(StandardCharsets.UTF_8));
            String partB = DatatypeConverter.printHexBinary(hashGen.digest()).toLowerCase();

            // Hash parts A and B to get the final hash
            String responseStr = partA + ":" + nonce + ":" + DEFAULT_NONCE_COUNT + ":" + cnonce + ":auth:" + partB;

            // Generate the final hash
            hashGen.update(responseStr.getBytes(StandardCharsets.UTF_8));
            hash = DatatypeConverter.printHexBinary(hashGen.digest()).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            log.exception(e, "The MD5 hash algorthim was not found");
        }

        return hash;
    }

    /**
     * Uses the same nonce count, cnonce, realm and query path as generateResponseHash, so the
     * header matches the hash.
     */
    private String getAuthStr(String path, String nonce, String authHash) {
        // Build the header
        return String.format(
                "Digest username=\"%s\", realm=\"%s\", nonce=\"%s\", uri=\"%s\", "
                        + "algorithm=\"MD5\", response=\"%s\", qop=auth, nc=%s, cnonce=\"%s\"",
                this.getUser(), realm, nonce, this.getQueryPath(path), authHash, DEFAULT_NONCE_COUNT, cnonce);
    }

    /**
     * Reads the store on every call and returns null after logging if it fails or its node is
     * gone.
     */
    private String getUser() {
        try {
            return this.store.getUsername();
        } catch (StorageException e) {
            log.error("Failed to get the camera username from storage: " + e.getMessage());
        } catch (IllegalStateException e) {
            log.error("Failed to get the camera username from storage as the node no longer exists.");
        }

        return null;
    }

    private String getPass() {
        try {
            return this.store.getPassword();
        } catch (StorageException e) {
            log.error("Failed to get the camera password from storage: " + e.getMessage());
        } catch (IllegalStateException e) {
            log.error("Failed to get the camera password from storage as the node no longer exists.");
        }

        return null;
    }
}
