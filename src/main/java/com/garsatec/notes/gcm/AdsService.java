package com.garsatec.notes.gcm;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

import com.garsatec.notes.AdsData;
import com.garsatec.notes.utils.Constant;
import com.garsatec.notes.utils.Database;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the promoted apps from the ads server, stores each one not stored yet, then stops.
 */
public class AdsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The request is asynchronous; onFinish runs after success and after failure, so the
        // service stops itself either way.
        new AsyncHttpClient().get(Constant.ADS_SERVER_URL + "get_app_list", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                AdsData adsData = new Gson().fromJson(new String(responseBody), AdsData.class);
                // A body that parses to nothing or has no list stores nothing.
                if (adsData != null && adsData.adsList != null) {
                    Database database = new Database(AdsService.this);
                    database.open();
                    for (AdsData.Info info : adsData.adsList) {
                        Cursor cursor = database.getUniqueRecord(info.app_package_name);
                        // Only packages not stored yet are inserted, so repeated fetches add no
                        // duplicates and keep the step flags of existing rows.
                        if (cursor.getCount() == 0) {
                            database.insertApp(info.app_id, info.app_package_name, info.app_name, info.app_icon);
                        }
                        cursor.close();
                    }
                    database.close();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                stopSelf();
            }
        });
        // Not restarted after being killed; the next fetch waits for the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
