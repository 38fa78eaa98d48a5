// Stand-in for the Linphone SDK's org.linphone.core.LinphoneCoreException (the SDK is not served here).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
