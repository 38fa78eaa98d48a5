// Stand-in for the Linphone SDK's org.linphone.core.LinphoneProxyConfig: one SIP account of the
// stand-in core (saved by LinphonePreferences.AccountBuilder) and its registration.
package org.linphone.core;

public class LinphoneProxyConfig {
    final LinphoneAddress identity;
    final String proxy;
    final LinphoneAddress.TransportType transport;
    boolean registerEnabled = true;
    boolean registered;
    LinphoneCore core;

    public LinphoneProxyConfig(LinphoneAddress identity, String proxy, LinphoneAddress.TransportType transport) {
        this.identity = identity;
        this.proxy = proxy;
        this.transport = transport;
    }

    /** Changes made after edit() take effect at done(). */
    public void edit() {
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public void done() {
        if (core != null) {
            core.register(this);
        }
    }

    public String getIdentity() {
        return identity.asString();
    }

    public boolean isRegistered() {
        return registered;
    }
}
