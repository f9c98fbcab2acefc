/*
 * Creates one AdMob interstitial for the given activity and ad unit id, starts loading it, and
 * shows it once the load callback fires.
 */
package com.brilebex.iccid2;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobInterstitial {
    public static String TAG = AdmobInterstitial.class.getSimpleName();
    /**
     * Replaced on every call, and the listener reads this field, so a callback always checks the
     * most recently created ad.
     */
    public static InterstitialAd interstitial;

    public static void loadInterstitial(final Activity activity, final String id) {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(id);
        interstitial.loadAd(adRequest);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }
        });
    }
}
