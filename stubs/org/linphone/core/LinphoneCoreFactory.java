// Stand-in for the Linphone SDK's org.linphone.core.LinphoneCoreFactory: parses SIP addresses.
package org.linphone.core;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory instance = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return instance;
    }

    /** Accepts sip:[user@]host[:port] (or sips:); anything else throws. */
    public LinphoneAddress createLinphoneAddress(String uri) throws LinphoneCoreException {
        String rest;
        if (uri != null && uri.startsWith("sip:")) {
            rest = uri.substring(4);
        } else if (uri != null && uri.startsWith("sips:")) {
            rest = uri.substring(5);
        } else {
            throw new LinphoneCoreException("Not a SIP address: " + uri);
        }
        int at = rest.lastIndexOf('@');
        String user = at > 0 ? rest.substring(0, at) : null;
        String host = rest.substring(at + 1);
        int port = 0;
        // URI parameters such as ;transport=tcp are not split off in this stub, so they end up in
        // the port or host, unlike the SDK's full SIP URI parser.
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
            } catch (NumberFormatException e) {
                throw new LinphoneCoreException("Bad port in SIP address: " + uri);
            }
            host = host.substring(0, colon);
        }
        if (host.isEmpty()) {
            throw new LinphoneCoreException("No host in SIP address: " + uri);
        }
        return new LinphoneAddress(user, host, port);
    }
}
