/*
 * Stand-in for the Xiaomi ad-mediation SDK (an ad service, not rebuilt here): init reports
 * success when the device is online and failure when not, a load delivers an ad on the main
 * thread, and showing it plays it through shown, video complete, reward and closed, or reports
 * an error once the ad has expired, an hour after its load.
 */
package com.xiaomi.ad.mediation.mimonew;

public class MIMOAdSdkConfig {
    final boolean debug;
    final boolean staging;

    private MIMOAdSdkConfig(Builder builder) {
        debug = builder.debug;
        staging = builder.staging;
    }

    public static class Builder {
        private boolean debug;
        private boolean staging;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setStaging(boolean staging) {
            this.staging = staging;
            return this;
        }

        public MIMOAdSdkConfig build() {
            return new MIMOAdSdkConfig(this);
        }
    }
}
