// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a request that no ad answers.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() { }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
