/*
 * Stand-in for Google Mobile Ads, which no registry serves here: an ad request with nothing in it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
