/*
 * Stand-in for the host framework's external object: a resource a device hands to the host
 * (image, UI description, file), with its numeric id, kind ("image-data", "xml", "file",
 * "constraint" ...) and content bytes. Made by ExternalObjectCreator.
 */
package com.tallarix.gear.device;

public class ExternalObject {

    private final int oid;
    private final String kind;
    private final byte[] bytes;
    private volatile boolean showStatus;

    public ExternalObject(int oid, String kind, byte[] bytes) {
        this.oid = oid;
        this.kind = kind;
        this.bytes = (bytes == null) ? new byte[0] : bytes.clone();
    }

    public int getOid() {
        return oid;
    }

    public String getKind() {
        return kind;
    }

    public int getSize() {
        return bytes.length;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    public boolean isShowStatus() {
        return showStatus;
    }

    public void setShowStatus(boolean showStatus) {
        this.showStatus = showStatus;
    }

    @Override
    public String toString() {
        return "ExternalObject[" + oid + " " + kind + " " + bytes.length + " bytes]";
    }
}
