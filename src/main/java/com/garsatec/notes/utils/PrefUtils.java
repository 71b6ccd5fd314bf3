package com.garsatec.notes.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences: plain string values by key, the notes list as Gson JSON and the
 * counter that gives each new note its id.
 */
public class PrefUtils {

    /**
     * The notes live in this file under these keys; renaming either leaves saved notes unread.
     */
    private static final String PREFS = "notes_prefs";
    private static final String NOTES = "notes";
    private static final String AUTO_NUMBER = "auto_number";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveToUserDefaults(Context context, String key, String value) {
        // apply writes to disk in the background; reads in this process see the new value at once.
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never set.
     */
    public static String getFromUserDefaults(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getNotes(Context context) {
        return getFromUserDefaults(context, NOTES);
    }

    public static void setNotes(Context context, String notesJson) {
        saveToUserDefaults(context, NOTES, notesJson);
    }

    public static int getAutoNumber(Context context) {
        // Returns 0 before any number was stored.
        return prefs(context).getInt(AUTO_NUMBER, 0);
    }

    public static void setAutoNumber(Context context, int number) {
        prefs(context).edit().putInt(AUTO_NUMBER, number).apply();
    }
}
