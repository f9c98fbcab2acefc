/*
 * Loads and shows AdMob interstitials repeatedly. loadInterstitial first cancels any earlier
 * schedule. It then runs a loader on one background thread every minute, starting one minute after
 * the call. Each run switches to the activity's UI thread, where it creates a fresh interstitial,
 * requests an ad and shows it once it has loaded. cancelInterstitial stops the repetition, but the
 * scheduler thread stays alive for the whole process.
 */
package com.brilebex.iccid2;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AdmobInterstitial2 {
    public static final String TAG = AdmobInterstitial2.class.getSimpleName();
    /**
     * Handle of the current repeating job. It is null until the first loadInterstitial call and
     * stays set after a cancel, so cancelling again has no further effect.
     */
    private static ScheduledFuture<?> loaderHandler;
    private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public static void loadInterstitial(final Activity activity, final String id) {
        final Runnable loader = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Loading Admob interstitial...");

                // The scheduler runs this loader on a plain background thread, so the ad is built
                // on the UI thread instead.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final InterstitialAd interstitial = new InterstitialAd(activity);
                        interstitial.setAdUnitId(id);

                        AdRequest adRequest = new AdRequest.Builder().build();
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
                });
            }
        };

        cancelInterstitial();
        // The delay is measured from the end of one run, and each run only posts work to the UI
        // thread, so runs start about one minute apart.
        loaderHandler = scheduler.scheduleWithFixedDelay(loader, 1, 1, TimeUnit.MINUTES);
    }

    public static void cancelInterstitial() {
        if (loaderHandler != null) {
            loaderHandler.cancel(true);
        }
    }
}
