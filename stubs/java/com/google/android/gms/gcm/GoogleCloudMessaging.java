// Stand-in for the GCM client, which no registry here serves: the scope of a push token.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
