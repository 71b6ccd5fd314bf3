package com.garsatec.notes.utils;

/**
 * Account and device values that MainActivity and RegistrationIntentService fill in and
 * sendAppData sends, and the address of the ads server.
 */
public class Constant {

    /**
     * Plain static fields, saved nowhere: they start null in each process and are lost when it
     * ends.
     */
    public static String email;
    public static String package_name;
    public static String track_country;
    public static String DeviceId;
    public static String DeviceToken;

    /**
     * The ads server's base address; a run or test points it at the server stand-in.
     */
    public static String ADS_SERVER_URL = "https://api.example/index.php/adsremover/";
}
