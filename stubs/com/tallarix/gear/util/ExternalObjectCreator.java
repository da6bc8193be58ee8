/*
 * Stand-in for the host framework's external object factory: reads a resource (URL or stream)
 * into an ExternalObject of the given id and kind.
 */
package com.tallarix.gear.util;

import com.tallarix.gear.device.ExternalObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ExternalObjectCreator {

    private static final ExternalObjectCreator DEFAULT = new ExternalObjectCreator();

    private ExternalObjectCreator() {
    }

    public static ExternalObjectCreator getDefault() {
        return DEFAULT;
    }

    /** Reads the resource; an IOException when the URL is null or the resource is missing. */
    public ExternalObject createExternalObject(int oid, String kind, URL url) throws IOException {
        if (url == null) {
            throw new IOException("No resource for external object " + oid + " (" + kind + ")");
        }
        try (InputStream in = url.openStream()) {
            return createExternalObject(oid, kind, in);
        }
    }

    /** Reads the stream to its end (the caller closes it). */
    public ExternalObject createExternalObject(int oid, String kind, InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("No stream for external object " + oid + " (" + kind + ")");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
        }
        return new ExternalObject(oid, kind, out.toByteArray());
    }

    public void setShowStatus(ExternalObject eo, boolean showStatus) {
        if (eo != null) {
            eo.setShowStatus(showStatus);
        }
    }
}
