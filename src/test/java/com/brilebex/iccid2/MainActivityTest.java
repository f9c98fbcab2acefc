/*
 * Drives MainActivity under Robolectric on a faked phone. Before each test, phone() fills
 * TelephonyManager, SubscriptionManager, ANDROID_ID and the Wi-Fi connection info. start() and
 * openSimScreen() then build the activity and press bt1, and settle() drains background work so
 * the assertions see final views. Tests cover the home screen, the orientation backgrounds, the
 * SIM fields with and without READ_PHONE_STATE, the permission request and the share menu item.
 */
package com.brilebex.iccid2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.brilebex.iccid2.fragments.Home_Fragment;
import com.brilebex.iccid2.fragments.UserAccount_Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.net.InetAddress;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * ICCID and SIM_SERIAL differ on purpose. tv1 shows the slot-zero subscription's ICCID when
     * one exists and the TelephonyManager serial otherwise, while sharing sends SIM_SERIAL, so
     * each assertion shows which source was read.
     */
    static final String ICCID = "8939010012345678901";
    static final String SIM_SERIAL = "8939010099999999999";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Lets the AsyncTasks started so far finish and the main looper deliver what they post. */
    static void settle() throws Exception {
        // SERIAL_EXECUTOR runs tasks one at a time in order, so when the empty task finishes,
        // every AsyncTask queued before it is done. idle then delivers what those tasks posted to
        // the main thread. Three rounds cover work that starts further tasks up to three levels
        // deep. The 30-second limit turns a stuck task into a TimeoutException instead of a hung
        // test.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            done.get(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Before
    public void phone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = context.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimSerialNumber(SIM_SERIAL);
        shadowOf(tm).setDeviceId("356938035643809");
        shadowOf(tm).setSubscriberId("222015550001234");
        // A single subscription in slot 0. withPermissionSimFieldsShowSlotZeroElseSimSerial later
        // empties this list to reach the SIM serial fallback.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId(ICCID).buildSubscriptionInfo());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("a4:5e:60:c2:11:07");
        shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, 0, 2, 7}));
        shadowOf(wifi).setSSID("CasaRossi");
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
    }

    private void start() throws Exception {
        // setup() runs create, start, resume and visible, so the home fragment is committed and
        // the options menu is built before settle.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    private void openSimScreen() throws Exception {
        start();
        // bt1 on the home screen replaces the container's fragment with UserAccount_Fragment, as
        // homeButtonOpensSimScreenAndShowsShare asserts.
        activity.findViewById(R.id.bt1).performClick();
        settle();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    private int background() {
        // getCreatedFromResId returns the drawable resource the background was loaded from, so it
        // can be compared with R.drawable ids.
        return shadowOf(activity.findViewById(R.id.rl1).getBackground()).getCreatedFromResId();
    }

    private void rotate(int orientation) {
        // A copy of the current configuration, so the change passed to configurationChange differs
        // only in orientation.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
    }

    /**
     * A missing value looks like this: the R.string.due text in red with exactly one underline
     * span. The cast fails if the text was set as a plain String without spans.
     */
    private void assertPrompt(int id) {
        TextView field = text(id);
        assertEquals(activity.getString(R.string.due), field.getText().toString());
        assertEquals(Color.RED, field.getCurrentTextColor());
        Spanned shown = (Spanned) field.getText();
        assertEquals(1, shown.getSpans(0, shown.length(), UnderlineSpan.class).length);
    }

    /**
     * Black text tells a real value apart from the red prompt.
     */
    private void assertShown(int id, String value) {
        assertEquals(value, text(id).getText().toString());
        assertEquals(Color.BLACK, text(id).getCurrentTextColor());
    }

    @Test
    public void startShowsHomeWithShareHidden() throws Exception {
        start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Home_Fragment);
        assertEquals(R.drawable.sfondo_portrait, background());
        // The share item stays hidden on the home screen and is shown only once the SIM screen is
        // open.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_settings).isVisible());
    }

    @Test
    public void homeButtonOpensSimScreenAndShowsShare() throws Exception {
        openSimScreen();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof UserAccount_Fragment);
        // Looked up by the same tag that MainActivity.onRequestPermissionsResult uses, so this
        // also checks that the fragment can be reached there.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("User Account").isResumed());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_settings).isVisible());
    }

    @Test
    public void homeBackgroundFollowsOrientation() throws Exception {
        start();
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(R.drawable.sfondo_landscape, background());
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(R.drawable.sfondo_portrait, background());
    }

    @Test
    public void withoutPermissionSimFieldsAskForItAndTheRestShows() throws Exception {
        openSimScreen();
        assertPrompt(R.id.tv1);
        assertPrompt(R.id.tv2);
        assertPrompt(R.id.tv3);
        WifiInfo wifi = activity.getSystemService(WifiManager.class).getConnectionInfo();
        assertEquals("9774d56d682e549c", text(R.id.tv4).getText().toString());
        assertEquals("a4:5e:60:c2:11:07", text(R.id.tv5).getText().toString());
        assertEquals("192.0.2.7", text(R.id.tv6).getText().toString());
        // Compared with what WifiInfo reports rather than the string passed to setSSID.
        assertEquals(wifi.getSSID(), text(R.id.tv7).getText().toString());
        // Without the permission, these headers are left empty.
        assertEquals("", text(R.id.top2).getText().toString());
        assertEquals("", text(R.id.top3).getText().toString());
    }

    @Test
    public void withPermissionSimFieldsShowSlotZeroElseSimSerial() throws Exception {
        grant();
        openSimScreen();
        assertShown(R.id.tv1, ICCID);
        assertShown(R.id.tv2, "356938035643809");
        assertShown(R.id.tv3, "222015550001234");

        // No active subscriptions. openSimScreen builds a new activity, and tv1 must now fall back
        // to the SIM serial.
        shadowOf(activity.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        openSimScreen();
        assertShown(R.id.tv1, SIM_SERIAL);
    }

    @Test
    public void tapAsksPermissionAndGrantFillsFields() throws Exception {
        openSimScreen();
        text(R.id.tv2).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(UserAccount_Fragment.REQUEST_READ_PHONE_STATE, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        String[] asked = {Manifest.permission.READ_PHONE_STATE};
        // A denied result fails MainActivity's PERMISSION_GRANTED check, so aggiorna is never
        // called and the prompt stays.
        activity.onRequestPermissionsResult(UserAccount_Fragment.REQUEST_READ_PHONE_STATE, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertPrompt(R.id.tv1);

        // Granted in the shadow first, because the result array alone does not change what
        // permission checks report.
        grant();
        activity.onRequestPermissionsResult(UserAccount_Fragment.REQUEST_READ_PHONE_STATE, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertShown(R.id.tv1, ICCID);
        assertShown(R.id.tv2, "356938035643809");
        assertShown(R.id.tv3, "222015550001234");
    }

    @Test
    public void shareSendsIccidThroughChooserOrToastsWithoutPermission() throws Exception {
        openSimScreen();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Without the permission, sharing only shows this toast and starts nothing.
        assertEquals("Per condividere devi prima dare il permesso di accedere ai dati.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        grant();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // getNextStartedActivity removes the intent it returns. The chooser wraps an ACTION_SEND
        // whose text is SIM_SERIAL, not the ICCID shown in tv1.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Condividi con", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(SIM_SERIAL, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
