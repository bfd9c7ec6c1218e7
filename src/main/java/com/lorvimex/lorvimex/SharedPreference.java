/*
 * Wraps a single private SharedPreferences file, named by PREFS_NAME, in which every value is
 * stored as a string under the key constants declared here. The class holds no state of its own:
 * each method opens the file by name through the given Context, so any instance reads and writes
 * the same data.
 */
package com.lorvimex.lorvimex;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    /**
     * Name of the preferences file shared by every screen that uses this helper.
     */
    public static final String PREFS_NAME = "MATKA_PREFS";

    public static final String PREFS_USER_ID = "user_id";
    public static final String PREFS_LOGINVIA = "via";
    public static final String PREFS_USERNAME = "user_name";
    public static final String PREFS_USEREMAIL = "user_email";
    public static final String PREFS_USERPASS = "pass";
    public static final String PREFS_PROFILE_PIC = "profile_pic";
    public static final String PREFS_USERPHONE = "user_phone";
    public static final String PREFS_LOGIN_STATUS = "login_status";
    public static final String PREFS_wallet_bal = "wallet_balance";

    public static final String PREFS_notification = "notification";
    public static final String PREFS_star_notification = "star_notification";

    public static final String PREFS_jodi_title = "jodi_title";
    public static final String PREFS_doublepatti_title = "doublepatti_title";
    public static final String PREFS_single_title = "single_title";
    public static final String PREFS_singlepatti_title = "singlepatti_title";
    public static final String PREFS_mobile = "mobile";
    public static final String PREFS_whatsapp = "whatsapp";


    /**
     * Every API path in the shown code, such as "api/registration", is appended directly to this
     * base, which is why it ends in a slash.
     */
    public static final String BASE_URL = "https://backend.example/";

    /**
     * Removes every key in the file, including the saved login status and the support numbers.
     */
    public void clearSharedPreference(Context ctx) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stores one string under key. commit writes to storage synchronously before returning, so a
     * read made right after this call sees the new value.
     */
    public void save(Context context, String key, String text) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString(key, text);
        editor.commit();
    }

    /**
     * Returns null when the key was never saved or has been cleared. Callers such as
     * SplashActivity check for null before comparing the value.
     */
    public String getValue(Context context, String key) {
        SharedPreferences settings;
        String text;

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        text = settings.getString(key, null);
        return text;
    }
}
