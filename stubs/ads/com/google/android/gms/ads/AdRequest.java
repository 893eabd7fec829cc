/*
 * Stand-in for the ad SDK's AdRequest and its Builder (the ad service is not served here):
 * it carries nothing. Only the members that RegisterActivity calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
