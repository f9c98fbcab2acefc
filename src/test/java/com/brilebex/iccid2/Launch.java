package com.brilebex.iccid2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;

import apphost.AppHostServer;

/** Starts the app in its host, Robolectric, with the server stand-in serving stubs/apphost/, and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // The server stays up only inside this block, which covers the activity's start and the
        // settling of its background requests; close stops both listeners.
        try (AppHostServer server = new AppHostServer(Paths.get("stubs/apphost"))) {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            // Without settling, the version check and the ad unit request would still be pending,
            // and their dialog and log lines would be missing from the output.
            MainActivityTest.settle();
            print(activity.getWindow().getDecorView());
            for (ShadowLog.LogItem ad : ShadowLog.getLogsForTag("InterstitialAd")) {
                System.out.println("[ad] " + ad.msg);
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Null when no dialog was ever built; isShowing skips one already dismissed.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("[" + shadowOf(dialog).getTitle() + "] " + shadowOf(dialog).getMessage());
            }
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so text inside a hidden layout is never printed;
        // the rest is printed depth first, in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
