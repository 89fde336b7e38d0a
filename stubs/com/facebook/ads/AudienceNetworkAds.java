/* Stand-in for Audience Network start-up: initialising completes at once and serves no ads. */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {

    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    /** Starts up; the SDK counts as initialised once an init with settings has reported back. */
    public static void initialize(Context context) {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {

        void onInitialized(InitResult result);
    }

    public static final class InitResult {

        private final String message;

        private InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class InitSettingsBuilder {

        private InitListener listener;

        private InitSettingsBuilder() {
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /** Marks the SDK initialised and reports back to the listener, if any, straight away. */
        public void initialize() {
            initialized = true;
            if (listener != null) {
                listener.onInitialized(new InitResult("Audience Network stand-in initialized; no ads are served."));
            }
        }
    }
}
