// Stand-in for the Linphone SDK's org.linphone.core.LinphoneAddress: a SIP address
// sip:[user@]host[:port], made by LinphoneCoreFactory.createLinphoneAddress.
package org.linphone.core;

public class LinphoneAddress {
    public enum TransportType {
        LinphoneTransportUdp,
        LinphoneTransportTcp,
        LinphoneTransportTls
    }

    private String displayName;
    private String userName;
    private String domain;
    private final int port;

    LinphoneAddress(String userName, String domain, int port) {
        this.userName = userName;
        this.domain = domain;
        this.port = port;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getUserName() {
        return userName;
    }

    public String asString() {
        // asString leaves out any display name in this stub, whereas the SDK's asString puts a set
        // display name before the URI.
        return "sip:" + (userName != null ? userName + "@" : "") + domain + (port > 0 ? ":" + port : "");
    }
}
