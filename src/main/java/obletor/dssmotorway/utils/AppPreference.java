/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter opens its
 * own editor and saves with apply(). Each getter supplies a default for a key not yet written, so
 * reads on a fresh install return that default instead of failing.
 */
package obletor.dssmotorway.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and log-in state, kept in the "PREF_NAME" preferences file that other code
 * also reads directly ("token" is written there by MainApplication).
 */
public class AppPreference {
    /**
     * Instances built from any context open the same named file, so a value set through one is
     * seen by all.
     */
    private SharedPreferences preferences;

    public AppPreference(Context context) {
        preferences = context.getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
    }

    private void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getter already sees the value but no write error is reported.
        preferences.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        // Same single-key apply() pattern as putString, for int-valued keys.
        preferences.edit().putInt(key, value).apply();
    }

    // "Username" is the code's logged-out marker.
    public String getUser() {
        return preferences.getString("user", "Username");
    }

    public void setUser(String user) {
        putString("user", user);
    }

    public String getName() {
        return preferences.getString("name", "");
    }

    public void setName(String name) {
        putString("name", name);
    }

    public void setEmail(String email) {
        putString("email", email);
    }

    public void setTel(String tel) {
        putString("tel", tel);
    }

    public void setType(int type) {
        putInt("type", type);
    }

    public void setImage(String image) {
        putString("image", image);
    }

    public void setSpecial(int special) {
        putInt("special", special);
    }

    // Social log-ins store group 1; a user who never logged in gets the same.
    public int getCCTVGroup() {
        return preferences.getInt("cctv_group", 1);
    }

    public void setCCTVGroup(int group) {
        putInt("cctv_group", group);
    }

    public void setDataEntryGroup(int group) {
        putInt("dataentry_group", group);
    }

    public String getLevel() {
        return preferences.getString("level", "");
    }

    public void setLevel(String level) {
        putString("level", level);
    }

    // "en" shows English, anything else Thai.
    public String getLanguage() {
        return preferences.getString("language", "th");
    }

    public void setLanguage(String language) {
        putString("language", language);
    }

    public String getToken() {
        // No setter here; the value comes from whatever other code writes under "token", and is
        // empty until then.
        return preferences.getString("token", "");
    }

    public String getToken2() {
        // A separate key from "token"; unlike "token", this class both reads and writes it.
        return preferences.getString("token2", "");
    }

    public void setToken2(String token) {
        putString("token2", token);
    }

    public void setMobileAppLogID(String id) {
        putString("mobile_app_log_id", id);
    }

    // "1" all cameras, "2" favourites.
    public String getCCTVSelect() {
        return preferences.getString("cctv_select", "1");
    }

    public void setCCTVSelect(String select) {
        putString("cctv_select", select);
    }

    // "1" incidents, "2" travel times, "3" statistics, "4" tolls; "0" no overlay.
    public String getOtherSelect() {
        return preferences.getString("other_select", "0");
    }

    public void setOtherSelect(String select) {
        putString("other_select", select);
    }

    public boolean getSkipHowToPlay() {
        // Defaults to true: skipping holds until false is stored.
        return preferences.getBoolean("skip_how_to_play", true);
    }

    public void setSkipHowToPlay(boolean skip) {
        preferences.edit().putBoolean("skip_how_to_play", skip).apply();
    }

    public void setLocationPermission(boolean permission) {
        preferences.edit().putBoolean("location_permission", permission).apply();
    }
}
