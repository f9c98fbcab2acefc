package com.brilebex.iccid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import apphost.AppHostServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndAdsTest {
    @Rule
    public TemporaryFolder served = new TemporaryFolder();

    /** Starts the app, and opens the SIM screen, while the server stand-in serves the given files. */
    private void startServing(String version, String adUnitId, boolean openSimScreen) throws Exception {
        Files.writeString(served.getRoot().toPath().resolve("versione.txt"), version + "\n");
        Files.writeString(served.getRoot().toPath().resolve("storelink.txt"), "-\n");
        Files.writeString(served.getRoot().toPath().resolve("adsopra.txt"), adUnitId + "\n");
        // The server closes right after start, so anything the app fetches later finds no server.
        try (AppHostServer server = new AppHostServer(served.getRoot().toPath())) {
            start(openSimScreen);
        }
    }

    private ActivityController<MainActivity> start(boolean openSimScreen) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivityTest.settle();
        if (openSimScreen) {
            controller.get().findViewById(R.id.bt1).performClick();
            MainActivityTest.settle();
        }
        return controller;
    }

    private static String shownAds() {
        StringBuilder shown = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            shown.append(item.msg).append(';');
        }
        return shown.toString();
    }

    @Test
    public void newerVersionOnServerAsksForUpdate() throws Exception {
        // The padding checks that the served number is trimmed before comparing. 5 is newer than
        // the app, while "4", by the next test, counts as the same version.
        startServing(" 5 ", "ad", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Aggiornamento necessario", shadowOf(dialog).getTitle().toString());
        assertEquals("Aggiorna all'ultima versione", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be dismissed with back, so the user can only update.
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void sameVersionNoNumberOrNoServerAsksNothing() throws Exception {
        startServing("4", "ad", false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A value that is not a number is ignored rather than treated as newer.
        startServing("x", "ad", false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With no server listening the request fails, and still no dialog appears.
        start(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void interstitialShowsServersAdUnitElseDefault() throws Exception {
        startServing("4", "ca-app-pub-1111/2222", true);
        // Starting and opening the SIM screen logs two shows, both with the served ad unit id.
        assertEquals("show ca-app-pub-1111/2222;show ca-app-pub-1111/2222;", shownAds());
        ShadowLog.clear();
        start(false);
        // Without a server, the ad falls back to the built-in default id.
        assertEquals("show YOUR_ADMOB_INTERSTITIAL_ID;", shownAds());
    }

    @Test
    public void simScreenRepeatsInterstitialEveryMinuteUntilPaused() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        ScheduledFuture<?> repeating = repeating();
        assertFalse(repeating.isDone());
        // A delay above 50 seconds shows that the next show is about a minute away, not due at
        // once.
        assertTrue(repeating.getDelay(TimeUnit.SECONDS) > 50);
        controller.pause();
        assertTrue(repeating.isCancelled());

        // Paused before the ad unit id arrives
        CompletableFuture<Void> hold = new CompletableFuture<>();
        // Blocks the serial executor, so the ad unit task queued by resume cannot run until after
        // pause. Completing hold then lets it finish, and the repeat it would schedule must still
        // end cancelled.
        AsyncTask.SERIAL_EXECUTOR.execute(hold::join);
        controller.resume().pause();
        hold.complete(null);
        MainActivityTest.settle();
        assertTrue(repeating().isCancelled());

        // Paused while offline
        controller.resume();
        MainActivityTest.settle();
        assertFalse(repeating().isDone());
        // Dropping the network before pause checks that pausing cancels the repeat even while
        // offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.pause();
        assertTrue(repeating().isCancelled());
    }

    private static ScheduledFuture<?> repeating() throws Exception {
        // loaderHandler is static, so get takes null instead of an instance.
        Field field = AdmobInterstitial2.class.getDeclaredField("loaderHandler");
        field.setAccessible(true);
        return (ScheduledFuture<?>) field.get(null);
    }
}
