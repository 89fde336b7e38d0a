/* Stand-in for the AdColony app options passed to AdColony.configure; settings have no effect. */
package com.adcolony.sdk;

public final class AdColonyAppOptions {

    public AdColonyAppOptions setKeepScreenOn(boolean keepScreenOn) {
        return this;
    }
}
