// Stand-in for the Consent SDK, an ad consent service that is not rebuilt here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
