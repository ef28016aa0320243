// Stand-in for the Mobile Ads SDK's ad listener: the app overrides what it needs.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
