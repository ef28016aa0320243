/*
 * Checks the ad-consent status for a single publisher id. When the status comes back UNKNOWN, it
 * builds, loads and then shows a consent form that offers personalised and non-personalised ads.
 * initialize starts the check, displayConsentForm runs from its callback, and getPrivacyUrl
 * supplies the policy link the form needs. resetConsent clears the stored answer so that a
 * following initialize finds UNKNOWN and shows the form again, which is the order MainActivity
 * uses.
 */
package com.gmail.z3r0app.autose;

import android.content.Context;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GdprHelper {

    private static final String PUBLISHER_ID = "pub-0000000000000000";
    private static final String PRIVACY_URL = "https://privacy.example/site/privacy_policy.html";
    private final Context context;
    private ConsentForm consentForm;

    public GdprHelper(Context context) {
        this.context = context;
    }

    public void initialize() {
        String[] publisherIds = {PUBLISHER_ID};
        ConsentInformation.getInstance(context)
                .requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        // Only UNKNOWN opens the form, so a user who has already answered is not
                        // asked again on every start.
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            displayConsentForm();
                        }
                    }

                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                    }
                });
    }

    public void resetConsent() {
        ConsentInformation.getInstance(context).reset();
    }

    /**
     * The form is kept in a field because show() may only run after loading finishes, which the
     * listener learns in onConsentFormLoaded; this is why load() is the last step here.
     */
    private void displayConsentForm() {
        consentForm = new ConsentForm.Builder(context, getPrivacyUrl())
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        if (userPrefersAdFree) {
                        } else {
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        consentForm.load();
    }

    /**
     * On a MalformedURLException the trace is printed and null is returned.
     */
    private URL getPrivacyUrl() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(PRIVACY_URL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return privacyUrl;
    }

}
