package com.garsatec.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsatec.notes.utils.Database;
import com.garsatec.notes.utils.PrefUtils;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

public class AdRemovalTest extends AppTestBase {

    private ActivityController<MainActivity> main;

    @Before
    public void storePromotedAppsAndOpenTheDialog() throws Exception {
        grantPermissions();
        // The activity manager is told MainActivity is the top task while the dialog runs.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        main = launchMain();
        // Runs the AdsService started by the launch, so the promoted apps are stored before the
        // dialog opens.
        Host.runStartedServices();
        main.get().findViewById(R.id.fab).performClick();
    }

    private String step() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_step)).getText().toString();
    }

    /**
     * Column numbers follow the table: 5 download, 6 review, 7 share.
     */
    private String album(int column) {
        Database database = new Database(app);
        database.open();
        Cursor cursor = database.getUniqueRecord("com.example.album");
        cursor.moveToFirst();
        String value = cursor.getString(column);
        cursor.close();
        database.close();
        return value;
    }

    private void installed(String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The same broadcast the system sends after an install; idling the main looper delivers
        // it.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickStep() {
        // One button serves every step.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_download).performClick();
    }

    @Test
    public void stepsLeadFromDownloadToRemovedAds() throws Exception {
        assertEquals("Complete Step : 0/3", step());
        ImageView icon = ShadowDialog.getLatestDialog().findViewById(R.id.iv_apicon);
        // The first click waits until the icon, 200 pixels wide, has loaded.
        Host.idleUntil(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 200);
        clickStep();
        assertEquals(Uri.parse("market://details?id=com.example.album"), shadowOf(main.get()).getNextStartedActivity().getData());

        // Installing the promoted package marks its download done and moves the dialog to step 2.
        installed("com.example.album");
        assertEquals("Step : 2/3", step());
        assertEquals("1", album(5));

        clickStep();
        assertEquals("1", album(6));
        // The review step opens the store page of this app itself, not the promoted one.
        assertEquals(Uri.parse("market://details?id=com.garsatec.notes"), shadowOf(main.get()).getNextStartedActivity().getData());
        // Returning from the store resumes MainActivity, which refreshes the step text.
        main.pause().resume();
        assertEquals("Complete Step : 2/3", step());

        clickStep();
        assertEquals("1", album(7));
        main.pause().resume();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.text_cong).getVisibility());

        clickStep();
        Host.idleUntil(() -> "Successfully removed ads!".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> sent = server.received().get(0);
        assertEquals("12", sent.get("app_id"));
        assertEquals("com.garsatec.notes", sent.get("package_name"));
        assertEquals("not available", sent.get("device_id"));
        assertEquals(View.GONE, main.get().findViewById(R.id.fab).getVisibility());
        // Ad removal is stored as "adremoved" = "1", so a fresh MainActivity still hides the
        // button and the note banner stays empty.
        assertEquals("1", PrefUtils.getFromUserDefaults(app, "adremoved"));

        assertEquals(View.GONE, launchMain().get().findViewById(R.id.fab).getVisibility());
        NoteActivity note = openNote(new Intent(app, NoteActivity.class));
        assertEquals(0, ((AdView) note.findViewById(R.id.adView)).getChildCount());
    }

    @Test
    public void installOfAnUnknownPackageChangesNothing() throws Exception {
        // A package outside the promoted list leaves the step, the flags and "downloadcomplete"
        // untouched; an unset key reads "".
        installed("com.example.other");
        assertEquals("Complete Step : 0/3", step());
        assertEquals("0", album(5));
        assertEquals("", PrefUtils.getFromUserDefaults(app, "downloadcomplete"));
    }
}
