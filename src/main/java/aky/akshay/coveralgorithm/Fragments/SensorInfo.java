/*
 * Shows the sensor information screen, where each entry opens a dialog describing one sensor.
 * onPreferenceTreeClick matches the clicked entry's key against four constants and shows the
 * proximity, light, accelerometer or magnetic dialog.
 */
package aky.akshay.coveralgorithm.Fragments;

import aky.akshay.coveralgorithm.DialogFragment.LightDialog;
import aky.akshay.coveralgorithm.DialogFragment.MagneticDialog;
import aky.akshay.coveralgorithm.DialogFragment.ProximityDialog;
import aky.akshay.coveralgorithm.DialogFragment.ShakeDialog;
import aky.akshay.coveralgorithm.R;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

public class SensorInfo extends PreferenceFragment
    {
    private static final String LOG_TAG = "SensorInfo";
    /**
     * These values must equal the keys of the entries in pref_sensor_data, or a click matches no
     * branch and shows nothing.
     */
    public static final String PROXIMITY_TEST = "proximity_accuracy";
    public static final String MAGNETIC_TEST = "magnetic_accuracy";
    public static final String ACCELEROMETER_TEST = "accelerometer_accuracy";
    public static final String LIGHT_TEST = "light_accuracy";

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_sensor_data);
        }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen prefScreen, Preference pref)
        {
        // The superclass handles the click first, and its result is ignored.
        super.onPreferenceTreeClick(prefScreen, pref);

        // Only one dialog is shown per click. Every dialog is created with newInstance(0) and
        // shown under the same fragment tag.
        if (pref.getKey().equals(PROXIMITY_TEST))
            {
            ProximityDialog dialog = ProximityDialog.newInstance(0);
            dialog.show(getFragmentManager(), LOG_TAG);
            } else if (pref.getKey().equals(LIGHT_TEST))
            {
            LightDialog dialog = LightDialog.newInstance(0);
            dialog.show(getFragmentManager(), LOG_TAG);
            } else if (pref.getKey().equals(ACCELEROMETER_TEST))
            {
            ShakeDialog dialog = ShakeDialog.newInstance(0);
            dialog.show(getFragmentManager(), LOG_TAG);
            } else if (pref.getKey().equals(MAGNETIC_TEST))
            {
            MagneticDialog dialog = MagneticDialog.newInstance(0);
            dialog.show(getFragmentManager(), LOG_TAG);
            }
        // False is returned whether or not a dialog was shown.
        return false;
        }
    }
