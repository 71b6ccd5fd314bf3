/*
 * Robolectric tests of what launching MainActivity does about permissions and push registration.
 * With permissions granted, the device fields in Constant are expected to be filled and a push
 * token to appear once started services run. With a permission refused, only toasts are expected
 * and no RegistrationIntentService may start. Without an active network, no dialog is expected.
 * Each test sets up shadow state for accounts, telephony or connectivity before launchMain, then
 * reads the dialogs, toasts and static fields of Constant.
 */
package com.garsatec.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.garsatec.notes.gcm.RegistrationIntentService;
import com.garsatec.notes.utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTestBase {

    /**
     * Pulls intents off the application's queue of started services and returns true at the first
     * one aimed at RegistrationIntentService. Each intent it reads is removed from the queue, so a
     * later call only sees services started after this one.
     */
    private boolean registrationStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void grantedPermissionsFillDeviceDataAndGetAPushToken() throws Exception {
        grantPermissions();
        // Two Google accounts are added, and the test expects the last one, not the first, to end
        // up in Constant.email.
        shadowOf(AccountManager.get(app)).addAccount(new Account("first@example.com", "com.google"));
        shadowOf(AccountManager.get(app)).addAccount(new Account("last@example.com", "com.google"));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso("de");

        launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("last@example.com", Constant.email);
        assertEquals("com.garsatec.notes", Constant.package_name);
        assertEquals("de", Constant.track_country);
        assertEquals("not available", Constant.DeviceId);
        // The token is only expected after the started services have run, so it is checked after
        // Host.runStartedServices rather than straight after launch.
        Host.runStartedServices();
        assertNotNull(Constant.DeviceToken);
    }

    @Test
    public void deniedPermissionShowsToastAndDoesNotRegister() {
        MainActivity main = launchMain().get();
        // No permissions are granted before launch in this test, so a rationale dialog naming both
        // permissions is expected.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to grant access to Get Accounts, Read Phone State",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the positive button run, so the
        // permission request is recorded before its request code is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(124, shadowOf(main).getLastRequestedPermission().requestCode);
        assertFalse(registrationStarted());

        // One grant and one denial under request code 124: a single denied entry is expected to
        // produce the toast and no registration.
        main.onRequestPermissionsResult(124,
                new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Some Permission is Denied. Please give all Permissions.", ShadowToast.getTextOfLatestToast());
        // Empty result arrays are expected to count as a refusal too, which makes the second
        // toast.
        main.onRequestPermissionsResult(124, new String[0], new int[0]);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(registrationStarted());
        // package_name is expected to stay null, because the device fields were never filled.
        assertNull(Constant.package_name);
    }

    @Test
    public void offlineLaunchAsksForNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection, and launch is then expected to show no
        // permission rationale.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launchMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
