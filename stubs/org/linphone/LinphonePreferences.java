// Stand-in for the Linphone Android app's org.linphone.LinphonePreferences: settings applied to the
// LinphoneCore stand-in, and the AccountBuilder that saves a SIP account in it.
package org.linphone;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

public class LinphonePreferences {
    private static final LinphonePreferences instance = new LinphonePreferences();
    volatile boolean debugEnabled;

    public static LinphonePreferences instance() {
        return instance;
    }

    /** With debug on, LinphoneManager logs each call state. */
    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void useRandomPort(boolean random) {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            LinphoneCore.Transports t = lc.getSignalingTransportPorts();
            t.udp = random ? -1 : 5060;
            t.tcp = random ? -1 : 5060;
            t.tls = random ? -1 : 5061;
            lc.setSignalingTransportPorts(t);
        }
    }

    public void deleteAccount(int index) {
        LinphoneCore lc = LinphoneManager.getLc();
        if (lc != null) {
            LinphoneProxyConfig[] configs = lc.getProxyConfigList();
            if (index >= 0 && index < configs.length) {
                lc.removeProxyConfig(configs[index]);
            }
        }
    }

    public static class AccountBuilder {
        private final LinphoneCore lc;
        private String username;
        private String domain;
        private String proxy;
        private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
        private String password;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            this.username = username;
            return this;
        }

        /** host or host:port of the SIP server. */
        public AccountBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /** The proxy URI; null means the domain itself. */
        public AccountBuilder setProxy(String proxy) {
            this.proxy = proxy;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            this.transport = transport;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            this.password = password;
            return this;
        }

        /** Saves the account with its password in the core, which makes it the default one and registers it. */
        public void saveNewAccount() throws LinphoneCoreException {
            if (username == null || username.isEmpty() || domain == null || domain.isEmpty()) {
                throw new LinphoneCoreException("An account needs a user name and a domain");
            }
            LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + username + "@" + domain);
            lc.addAuthInfo(username, password);
            lc.addProxyConfig(new LinphoneProxyConfig(identity, proxy != null ? proxy : "sip:" + domain, transport));
        }
    }
}
