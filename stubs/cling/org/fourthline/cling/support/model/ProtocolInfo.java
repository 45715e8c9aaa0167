// Stand-in for Cling's ProtocolInfo (protocol:network:contentFormat:additionalInfo of a resource).
package org.fourthline.cling.support.model;

import org.seamless.util.MimeType;

public class ProtocolInfo {
    private final String protocol;
    private final String network;
    private final MimeType contentFormatMimeType;
    private final String additionalInfo;

    public ProtocolInfo(MimeType mimeType) {
        this("http-get", "*", mimeType, "*");
    }

    public ProtocolInfo(String protocol, String network, MimeType contentFormat, String additionalInfo) {
        this.protocol = protocol;
        this.network = network;
        this.contentFormatMimeType = contentFormat;
        this.additionalInfo = additionalInfo;
    }

    /**
     * Returns a String here; Cling's getProtocol returns its Protocol enum.
     */
    public String getProtocol() { return protocol; }

    public String getNetwork() { return network; }

    public MimeType getContentFormatMimeType() { return contentFormatMimeType; }

    public String getAdditionalInfo() { return additionalInfo; }

    @Override
    public String toString() {
        return protocol + ":" + network + ":" + contentFormatMimeType + ":" + additionalInfo;
    }
}
