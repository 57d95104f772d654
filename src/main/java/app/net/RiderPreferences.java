/*
 * Stores a few app settings in the private "auto_riders_preference" store behind mostly static
 * accessors. Setters commit immediately, and getters return "" or false for a key that was never
 * written.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

public class RiderPreferences {

    public Context context;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public int retryCount = 0;

    /**
     * This constructor must run before any static method, since those methods use the static
     * preferences and editor it assigns; each new instance replaces them.
     */
    public RiderPreferences(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(
                "auto_riders_preference", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static void setLastLocation(String latLong) {
        editor.putString("lastLocation", latLong);
        editor.commit();
    }

    public String getLastLocation() {
        return preferences.getString("lastLocation", "");
    }

    public static void setUpdating( boolean isUpdating) {
        editor.putBoolean("isUpdating", isUpdating);
        editor.commit();
    }

    public boolean isUpdating() {
        return preferences.getBoolean("isUpdating", false);
    }

    public static String getUserMetaData() {
        return preferences.getString("userMetaData", "");
    }
}
