/*
 * Handles package broadcasts. A removal is only logged. When a package is added, its name is
 * looked up in the local Database, and a matching record is marked downloaded with the value "1".
 * A "downloadcomplete" preference is then set, and if this app owns the top task a local
 * "sendAppInstalled" broadcast is sent with the package name and label. The context from onReceive
 * is kept in a field because the broadcast helpers need it for LocalBroadcastManager.
 */
package com.garsatec.notes;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.garsatec.notes.utils.Database;
import com.garsatec.notes.utils.PrefUtils;

import java.util.List;

public class AppInstallNotifyReceiver extends BroadcastReceiver {

    /**
     * Set at the start of every onReceive; sendAppInstalledBroadcast relies on it being assigned
     * before it runs.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {

       this. context=context;
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {

            Log.e("package installed","no");

        } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String appname=null;
            Uri data = intent.getData();
            // The intent data is a "package:" URI, so its scheme-specific part is the bare package
            // name, for example com.example.app.
            String installedPackageName = data.getEncodedSchemeSpecificPart();
            PackageManager  packageManager = context.getPackageManager();
            ApplicationInfo info;

            // If the package cannot be found, appname stays null and the broadcast later carries a
            // null "appname" extra.
            try {
                info = packageManager.getApplicationInfo(installedPackageName, 0);
                appname = (String) packageManager.getApplicationLabel(info);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            Database database=new Database(context);
            database.open();
            Cursor cursor=    database.getUniqueRecord(installedPackageName);
            // Only installs of packages that already have a stored record are acted on; any other
            // install just closes the cursor and database.
            if (cursor.getCount()>0){
                database.open();
                database.updateDownload(installedPackageName,"1");
                database.close();
                PrefUtils.saveToUserDefaults(context,"downloadcomplete","1");
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single top task is read; its top activity's package is compared with
                // this app's package to decide whether anyone in the app is showing and should
                // hear about the install.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                Log.d("current task :", "CURRENT Activity ::"
                        + taskInfo.get(0).topActivity.getClassName());
                ComponentName componentInfo = taskInfo.get(0).topActivity;

// check if your App is in foreground


                if(componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName()))
                {
                    sendAppInstalled(installedPackageName,appname);
                }
            }

            // Runs whether or not a record matched, so the cursor and database are released on
            // both paths.
            cursor.close();
            database.close();
        }
    }


    //Method to broadcast is installed the app
    private void sendAppInstalled(String packagename,String appname) {
        // Local receivers must register for the action "sendAppInstalled"; the extra "message"
        // holds the package name and "appname" holds the label.
        Intent installedIntent = new Intent("sendAppInstalled");
        sendAppInstalledBroadcast(installedIntent,packagename,appname);
    }
    private void sendAppInstalledBroadcast(Intent intent,String packagename,String appname) {
        intent.putExtra("message",packagename);
        intent.putExtra("appname",appname);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
