/*
 * Wraps one private SharedPreferences file of string settings, with the signed-in user stored as
 * Gson JSON under its own key. getInstance makes a new wrapper on every call, but each reads the
 * same named file, so one wrapper's writes show in the others. Writes use apply, which updates
 * memory at once and disk in the background.
 */
package com.taltadex.eyenakClient.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.taltadex.eyenakClient.models.LoginApiResponse;

/**
 * The app's lasting settings: the token, the language, the push token and the signed-in user's
 * details (as JSON).
 */
public class AppPreferences {
    private static final String PREF_NAME = "eyenak_guest";
    private static final String KEY_USER_DETAILS = "user_details";
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public void saveInPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getFromPreference(String key) {
        // Null when the key was never saved or has been cleared.
        return preferences.getString(key, null);
    }

    public void clearPreference(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clearFromPref(String key) {
        clearPreference(key);
    }

    public void saveUserDetails(LoginApiResponse userDetails) {
        saveInPreference(KEY_USER_DETAILS, new Gson().toJson(userDetails));
    }

    public LoginApiResponse getUserDetails() {
        String json = getFromPreference(KEY_USER_DETAILS);
        // Null before saveUserDetails runs or after clearUserDetails.
        return json == null ? null : new Gson().fromJson(json, LoginApiResponse.class);
    }

    public void clearUserDetails() {
        clearPreference(KEY_USER_DETAILS);
    }
}
