/*
 * Shows the app's settings screen, built from the preferences XML, and copies changed values into
 * static fields of GasolinaApp while the fragment is resumed. The change listener is registered in
 * onResume and removed in onPause, so this listener copies no edits made while the fragment is
 * paused. Nested screens open as new instances of this fragment on the back stack. A back press
 * swaps the frame to MapaFragment.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PreferenciasFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, BackPressObserver {

    public static final String FRAGMENT_TAG = "my_preference_fragment";

    /**
     * Sets every brand checkbox to the given state. Their keys are the indices "0" up to
     * GasolinaApp.numMarcasPref minus one, and a key that is missing or is not a checkbox is
     * skipped, because instanceof is false for null.
     */
    public void setCheckState (boolean bool) {
        Preference check;

        // colocar true ou false em cada check
        for (int i = 0; i < GasolinaApp.numMarcasPref; i++) {
            check = findPreference(Integer.toString(i));
            if (check instanceof CheckBoxPreference)
                ((CheckBoxPreference)check).setChecked(bool);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Keys are matched by substring, not equality, so any changed key containing "pref" re-reads
     * the "pref" value. Each field falls back to its default string when the value is absent.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.indexOf("pref") != -1)
            GasolinaApp.tipoGasolina = prefs.getString("pref", "0");
        if (key.indexOf("lasUpdated") != -1)
            GasolinaApp.lasUpdated = prefs.getString("lasUpdated", "21");
        if (key.indexOf("radio") != -1)
            GasolinaApp.radio = prefs.getString("radio", "5");
        if (key.indexOf("numresults") != -1)
            GasolinaApp.numresults = prefs.getString("numresults", "5");
    }

    /**
     * Passes the nested screen's key as the "rootKey" argument and adds the swap to the back
     * stack, so Back returns to the parent screen.
     */
    @Override
    public void onNavigateToScreen (final PreferenceScreen preferenceScreen) {
        PreferenciasFragment nextFragment = new PreferenciasFragment();
        Bundle args = new Bundle();
        args.putString("rootKey", preferenceScreen.getKey());
        nextFragment.setArguments(args);

        getFragmentManager().beginTransaction()
                .replace(PreferenciasFragment.this.getId(), nextFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The button is looked up in the host activity, so this needs the fragment attached to an
        // activity whose layout contains R.id.fab.
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isReadyToInterceptBackPress () {
        return isVisible();
    }

    /**
     * Replaces the whole frame with a fresh map fragment without adding to the back stack.
     */
    @Override
    public void onBackPress() {
        MapaFragment mapaFragment = new MapaFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, mapaFragment);
        fragmentTransaction.commit();
    }
}
