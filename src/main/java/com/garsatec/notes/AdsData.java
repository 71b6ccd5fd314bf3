/*
 * Gson-mapped shape of an ads response. It holds a status code, a message and a list of app
 * entries under "info", and each entry carries its fields as plain strings that are filled by
 * their JSON key names.
 */
package com.garsatec.notes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdsData {

    @SerializedName("status_code")
    public String status_code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("info")
    public List<Info> adsList;

    /**
     * One element of the "info" array. Every value, including any id or created value, is kept as
     * a String exactly as Gson reads it.
     */
    public class Info  {

        @SerializedName("app_id")
        public String app_id;
        @SerializedName("app_name")
        public String app_name;
        @SerializedName("app_icon")
        public String app_icon;
        @SerializedName("app_send")
        public String app_send;
        @SerializedName("app_package_name")
        public String app_package_name;
        @SerializedName("app_created")
        public String app_created;
    }
}
