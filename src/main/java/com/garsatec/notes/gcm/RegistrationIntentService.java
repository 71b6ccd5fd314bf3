package com.garsatec.notes.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.garsatec.notes.utils.Constant;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this install's push registration token and keeps it in Constant.DeviceToken, which
 * sendAppData sends to the ads server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // The token call blocks on the network, which onHandleIntent allows since it runs on a
            // worker thread.
            Constant.DeviceToken = InstanceID.getInstance(this)
                    .getToken(getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        } catch (IOException e) {
            // On failure DeviceToken keeps its previous value, null in a fresh process.
            e.printStackTrace();
        }
    }
}
