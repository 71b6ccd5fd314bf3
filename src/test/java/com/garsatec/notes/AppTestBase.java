package com.garsatec.notes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.garsatec.notes.utils.Constant;
import com.garsatec.notes.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import adsserver.AdsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test runs against the ads server stand-in and starts with the Constant values cleared.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    AdsServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = new AdsServer();
        // Set before any activity starts, so every request in the test reaches this server.
        Constant.ADS_SERVER_URL = server.url();
        // These static fields outlive a test in the same JVM; clearing them keeps one test's
        // values out of the next.
        Constant.email = Constant.package_name = Constant.track_country = Constant.DeviceId = Constant.DeviceToken = null;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // The image loader is a singleton; destroying it lets the next test initialise it afresh.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
    }

    ActivityController<MainActivity> launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    NoteActivity openNote(Intent intent) {
        return Robolectric.buildActivity(NoteActivity.class, intent).setup().get();
    }

    static void tapMenu(Activity activity, int id) {
        // Pending main-thread work runs first, so a menu built after creation exists before the
        // action.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.editNote)).setText(text);
    }

    List<Note> savedNotes() {
        String json = PrefUtils.getNotes(app);
        // An empty string means nothing saved yet, as in RecyclerViewAdapter.setItems.
        return json.equals("") ? new ArrayList<Note>() : new Gson().<List<Note>>fromJson(json, new TypeToken<List<Note>>() {}.getType());
    }
}
