/*
 * Reads typed settings from SharedPreferences, either from a store the caller passes or from the
 * app's default store looked up through a Context. It also turns two string settings into Android
 * platform flags. Boolean lookups fall back to false unless a default is given. The wake lock and
 * sensor values go through chained string comparisons, so a missing or unknown value lands on the
 * last branch.
 */
package aky.akshay.coveralgorithm.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;

public class PrefUtils {

    public static boolean getBooleanPref(SharedPreferences pref, String key) {
        return pref.getBoolean(key, false);
    }

    /**
     * Each call looks up the default store from the Context again; to read many keys, pass a
     * SharedPreferences to the other overloads instead.
     */
    public static boolean getBooleanPref(Context mContext, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(key, false);
    }

    public static boolean getBooleanPref(Context mContext, String key, boolean defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean(key, defValue);
    }

    public static boolean getBooleanPref(SharedPreferences pref, String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    public static int getIntPref(Context mContext, String key, int defValue) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getInt(key, defValue);
    }

    public static int getIntPref(SharedPreferences pref, String key, int defValue) {
        return pref.getInt(key, defValue);
    }

    public static int getWakelockType(SharedPreferences pref) {
        // A missing key gives "wake_type_1", which matches neither comparison below, so it gets
        // the bright-screen lock, as does any other unknown string.
        final String wakelock_type = pref.getString("wakelock_type", "wake_type_1");
        // All three choices add ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE, so only the screen
        // level differs; for example, "wake_type_3" gives a dim-screen lock.
        return wakelock_type.contentEquals("wake_type_2") ? PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE :
                wakelock_type.contentEquals("wake_type_3") ? PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE :
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
    }


    // 0 = very high, 1 = high, 2 = low, 3 = medium (default)
    public static int getSensorSensitivity(SharedPreferences pref) {
        // "m_sensi", or any value not listed, falls through to SENSOR_DELAY_NORMAL.
        final String sensi = pref.getString("sensor_sensitivity", "m_sensi");

        // Higher sensitivity labels ask for faster sensor event delivery; for example, "vh_sensi"
        // requests SENSOR_DELAY_FASTEST.
        return sensi.contentEquals("vh_sensi") ? SensorManager.SENSOR_DELAY_FASTEST :
                sensi.contentEquals("h_sensi") ? SensorManager.SENSOR_DELAY_GAME :
                        sensi.contentEquals("l_sensi") ? SensorManager.SENSOR_DELAY_UI :
                                SensorManager.SENSOR_DELAY_NORMAL;
    }
}
