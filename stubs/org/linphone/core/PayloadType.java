// Stand-in for the Linphone SDK's org.linphone.core.PayloadType: one audio codec of the stand-in core,
// with its enabled flag.
package org.linphone.core;

public class PayloadType {
    final String mime;
    boolean enabled = true;

    PayloadType(String mime) {
        this.mime = mime;
    }

    @Override
    public String toString() {
        return mime;
    }
}
