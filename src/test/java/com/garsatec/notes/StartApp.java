/*
 * Points Constant.ADS_SERVER_URL at a local AdsServer, then builds and sets up the package's
 * launcher activity under Robolectric and runs the services that launch started. Afterwards it
 * reads the toolbar title, the laid-out list rows, two named views and any dialog still showing
 * into one string. describe gives a view's visibility and any text it has. texts gathers the
 * visible, non-empty text of a whole view tree.
 */
package com.garsatec.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.garsatec.notes.utils.Constant;

import adsserver.AdsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does, with the ads server stand-in on this machine, and prints
 * what the main screen shows. Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdsServer server = new AdsServer();
        // This is set before the activity is built, so any call made while setup runs onCreate and
        // the later lifecycle steps goes to the local server.
        Constant.ADS_SERVER_URL = server.url();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is looked up instead of naming a class, so the screen started is
        // whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Host.runStartedServices();

        StringBuilder screen = new StringBuilder("== " + activity.getLocalClassName() + " ==\n");
        screen.append("title: ").append(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()).append('\n');
        RecyclerView list = activity.findViewById(R.id.myrecyclerview);
        // Only the rows the RecyclerView has laid out as children are listed, not every item in
        // its adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            screen.append("row: ").append(texts(list.getChildAt(i))).append('\n');
        }
        describe(screen, activity.findViewById(R.id.textNoNotes), "no-notes text");
        describe(screen, activity.findViewById(R.id.fab), "fab (remove ads)");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog can return a dialog that has already been dismissed, so isShowing
        // filters those out.
        if (dialog != null && dialog.isShowing()) {
            screen.append("dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        System.out.print(screen);
        server.stop();
    }

    private static void describe(StringBuilder screen, View view, String name) {
        screen.append(name).append(": ").append(view.getVisibility() == View.VISIBLE ? "shown" : "hidden");
        screen.append(view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"\n" : "\n");
    }

    /**
     * A visible TextView with text gives that text in brackets, e.g. "[Notes] ", and one that is
     * hidden or empty gives "". A ViewGroup joins its children's results, depth first, and any
     * other view gives "". A hidden group's children are still visited, because only TextViews
     * check visibility.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? "[" + text + "] " : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
