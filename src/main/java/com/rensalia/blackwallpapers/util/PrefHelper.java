/*
 * Reads and writes app settings in the private SharedPreferences file named by PREF_FILE. Instance
 * methods cover the notification toggle, the download counter and the SD card flag. The static
 * getters and setters take a Context and any key, and they use the same file, so both paths see
 * each other's values. Every write goes through apply(), which updates memory at once and saves to
 * disk in the background.
 */
package com.rensalia.blackwallpapers.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefHelper {

    /**
     * One file name serves all reads and writes, so a key written by a static setter is visible to
     * the instance getters.
     */
    private static final String PREF_FILE = "preference";

    private static final String PREF_SAVED_ON_SD_CARD = "PREF_SAVED_ON_SD_CARD";
    public static final String PREF_DOWNLOAD_COUNT = "PREF_DOWNLOAD_COUNT";
    public static final String PREF_NOTIFICATION_STATE = "PREF_NOTIFICATION_STATE";
    public static final String PREF_PREMIUM = "PREF_PREMIUM";
    public static final String PREF_SAVE_LOCATION = "PREF_SAVE_LOCATION";

    /**
     * Keys for the static accessors; the type stored under each depends on which setter a caller
     * uses.
     */
    public static final String OPEN_APP = "openKey";
    public static final String NEVER = "neverKey";
    public static final String REWARD_TIME = "reward_time";
    public static final String APOLOGY_FOR_FAVOURITE = "PREF_APOLOGY_FOR_FAVOURITE";

    private SharedPreferences preferences;
    private SharedPreferences.Editor prefEditor;


    private static PrefHelper INSTANCE;

    private PrefHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static PrefHelper getInstance(Context context) {
        if(INSTANCE != null) {
            return INSTANCE;
        } else {
            return new PrefHelper(context);
        }
    }

    public boolean isNotificationOn(){
        // Defaults to true, so notifications count as on until a false value has been saved.
        return preferences.getBoolean(PREF_NOTIFICATION_STATE, true);
    }


    public void setNotificationState(boolean stateOn) {
        preferences.edit().putBoolean(PREF_NOTIFICATION_STATE, stateOn).apply();
    }


    private void setDownloadCount(int count){
        preferences.edit().putInt(PREF_DOWNLOAD_COUNT, count).apply();
    }

    public int getDownloadCount(){
        return preferences.getInt(PREF_DOWNLOAD_COUNT, 0);
    }

    public void incrementDownloadCount(){
        // Reads, then writes back one more: a stored 4 becomes 5, and a missing count reads as 0,
        // so the first call stores 1.
        setDownloadCount(getDownloadCount() + 1);
    }


    public void resetDownloadCount(){
        setDownloadCount(0);
    }


    public boolean savedOnSdCard(){
        // Reads false when the key has never been written.
        return preferences.getBoolean(PREF_SAVED_ON_SD_CARD, false);
    }


    public static void setSharedPreferenceString(Context context, String key, String value){
        // Each static setter opens a fresh editor and applies a single key.
        SharedPreferences.Editor spe = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        spe.putString(key, value);
        spe.apply();
    }


    public static void setSharedPreferenceInt(Context context, String key, int value){
        SharedPreferences.Editor spe = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        spe.putInt(key, value);
        spe.apply();
    }


    public static void setSharedPreferenceBoolean(Context context, String key, boolean value){
        SharedPreferences.Editor spe = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        spe.putBoolean(key, value);
        spe.apply();
    }


    public static void setSharedPreferenceLong(Context context, String key, long value){
        SharedPreferences.Editor spe = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        spe.putLong(key, value);
        spe.apply();
    }


    public static String getSharedPreferenceString(Context context, String key, String value){
        // The last argument is the default returned when the key is absent; SharedPreferences
        // throws ClassCastException if the key holds a different type.
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(key, value);
    }


    public static int getSharedPreferenceInt(Context context, String key, int value){
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getInt(key, value);
    }


    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean value){
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getBoolean(key, value);
    }


    public static long getSharedPreferenceLong(Context context, String key, long value){
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getLong(key, value);
    }
}
