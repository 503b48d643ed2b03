/*
 * Lists saved alarms read from the default SharedPreferences and opens DatepickerActivity to edit
 * the one tapped. Alarms are stored as one JSON array string under "alarms", flattened so that
 * each alarm takes four consecutive entries. getStringArrayPref turns that string back into a
 * list, and inicializarLista groups it into one label per alarm. The list is rebuilt in
 * onCreateView and again in each onResume, so changes saved by the editing activity show when the
 * user returns. A back press swaps the frame to MapaFragment.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ShowAlarms extends ListFragment implements BackPressObserver {

    /**
     * Kept for inicializarLista and onResume, which look up the list and request focus through it.
     * It is null until onCreateView runs.
     */
    private View rootView;
    private OnAlarmFinishListener mCallback;
    public interface OnAlarmFinishListener {
        void onAlarmFinishListener (int alarmID);
    }

    /**
     * Flat list holding four strings per alarm. List position p maps to entries 4p through 4p+3,
     * an index rule shared by the label loop and both click handlers.
     */
    private ArrayList<String> alarms;

    private ListAdapter adapter;

    /**
     * Back handling applies only while this fragment is visible.
     */
    @Override
    public boolean isReadyToInterceptBackPress () {
        return isVisible();
    }
    @Override
    public void onBackPress () {
        MapaFragment mapaFragment = new MapaFragment();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, mapaFragment);
        fragmentTransaction.commit();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate (R.layout.alarms, container, false);

        // meu debug button invisivel enquanto estou neste fragment
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.INVISIBLE);

        inicializarLista();

        return rootView;
    }

    @Override
    public void onAttach (Context context) {
        super.onAttach (context);
    }

    @Override
    public void onResume () {
        super.onResume ();

        inicializarLista();
        rootView.setFocusableInTouchMode (true);
        rootView.requestFocus ();
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
    }

    public void inicializarLista () {

        // cada alarme terá 4 valores salvos no Shared Preferences
        alarms = getStringArrayPref ("alarms");

        ListView lvAlarms = (ListView) rootView.findViewById(android.R.id.list);

        // Integer division: 8 stored entries give 2 labels, and a trailing group of fewer than
        // four entries is dropped.
        final String[] values = new String[alarms.size()/4];
        int k = 0;
        for (int i = 0; i < alarms.size(); i++) {
            // Only the first entry of each four-entry group starts a label, and the listed indices
            // are the group starts from 0 through 28. In each group, entry 3 leads the label,
            // entry 0 loses its first three characters, entry 1 is formatted as a time and entry 2
            // as weekday letters.
            if (i == 0 || i == 4 || i == 8 || i == 12 || i == 16 || i == 20 || i == 24 || i == 28) {
                values[k] = alarms.get (i + 3) + " \t" + getString(R.string.strIden) + alarms.get (i).substring (3)
                        + "\n" + getString(R.string.strHour) + " " +
                        dameStringHora (alarms.get (i + 1)) + "\n" +
                        getString(R.string.strDay)  + dameStringDeDiasDeLaSemana (alarms.get (i + 2));

                k++;
            }
        }

        lvAlarms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the empty case. With at least one alarm, the tapped position is turned
                // back into its four entries, which are sent with editing set to true.
                if (alarms.size() > 0) {
                    AlarmObj alarmToChange = new AlarmObj(
                            alarms.get(4*position),
                            alarms.get(4*position+1),
                            alarms.get(4*position+2),
                            alarms.get(4*position+3)
                    );
                    Intent intent = new Intent(getActivity().getApplicationContext(), DatepickerActivity.class);
                    intent.putExtra("alarmToChange", alarmToChange);
                    intent.putExtra("editing", true);
                    startActivity(intent);
                }
            }
        });

        // The same adapter is given to the ListFragment and to the ListView found in the inflated
        // layout.
        adapter = new ArrayAdapter<String> (getActivity (), android.R.layout.simple_list_item_1,
                                            values);
        setListAdapter (adapter);

        lvAlarms.setAdapter (adapter);

        lvAlarms.setFocusableInTouchMode (true);
        lvAlarms.requestFocus ();

    }

    @Override
    public void onListItemClick (ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        if (alarms.size() > 0) {
            AlarmObj alarmToChange = new AlarmObj(
                    alarms.get(4*position),
                    alarms.get(4*position+1),
                    alarms.get(4*position+2),
                    alarms.get(4*position+3)
            );
            Intent intent = new Intent(getActivity().getApplicationContext(), DatepickerActivity.class);
            intent.putExtra("alarmToChange", alarmToChange);
            intent.putExtra("editing", true);
            startActivity(intent);
        }

    }

    /**
     * Writes the list as one JSON array string. An empty list stores null instead of "[]", and
     * getStringArrayPref reads that back as an empty list. commit writes synchronously before
     * returning.
     */
    public void setStringArrayPref(String key, ArrayList<String> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (getActivity().getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    public ArrayList<String> getStringArrayPref (String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // A missing key gives an empty list. Malformed JSON prints the stack trace and also gives
        // an empty list, because parsing fails before any entry is added.
        String json = prefs.getString(key, null);
        ArrayList<String> values = new ArrayList<String>();
        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    String value = a.optString(i);
                    values.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Turns a comma-separated list of day numbers 1 to 7 into the matching day string resources,
     * each preceded by a space; for example "2,6" gives a space, strL, a space, then strV. Tokens
     * outside 1 to 7, including ones padded with spaces, add nothing, and an empty input returns
     * an empty string.
     */
    public String dameStringDeDiasDeLaSemana (String diasDaSemana) {
        String[] numerosDosDias = diasDaSemana.split (",");
        String stringDeDiasDeLaSemana = new String ();

        for (int i = 0; i < numerosDosDias.length; i++) {
            //caso desses numeros for 1 vai W/D de sunday
            if (numerosDosDias[i].equals ("1"))
                stringDeDiasDeLaSemana = stringDeDiasDeLaSemana + " "+  getString(R.string.strD);
            //caso desses numeros for 2 vai L/2f de monday
            else if (numerosDosDias[i].equals ("2"))
                stringDeDiasDeLaSemana = stringDeDiasDeLaSemana + " " + getString(R.string.strL);
            //caso desses numeros for 3 vai M/3f de Tuesday
            else if (numerosDosDias[i].equals ("3"))
                stringDeDiasDeLaSemana = stringDeDiasDeLaSemana + " " + getString(R.string.strM);
            //caso desses numeros for 4 vai X/4f de wednesday
            else if (numerosDosDias[i].equals ("4"))
                stringDeDiasDeLaSemana = stringDeDiasDeLaSemana + " " + getString(R.string.strX);
            //caso desses numeros for 5 vai J/5f de Thursday
            else if (numerosDosDias[i].equals ("5"))
                stringDeDiasDeLaSemana = stringDeDiasDeLaSemana + " " + getString(R.string.strJ);
            //caso desses numeros for 6 vai V/6f de Friday
            else if (numerosDosDias[i].equals ("6"))
                stringDeDiasDeLaSemana = stringDeDiasDeLaSemana + " " + getString(R.string.strV);
            //caso desses numeros for 7 vai S/Sat de saturday
            else if (numerosDosDias[i].equals ("7"))
                stringDeDiasDeLaSemana = stringDeDiasDeLaSemana + " " + getString(R.string.strS);
        }

        return stringDeDiasDeLaSemana;
    }

    /**
     * "-1" marks alarms tied to starting and returns the strwhenStarting text. Otherwise the input
     * must contain a colon, and each part is zero-padded only when it has one character: "7:5"
     * becomes "07:05", while "10:30" is returned unchanged.
     */
    public String dameStringHora (String horas) {
        if (horas.equals("-1")) {
            return getString(R.string.strwhenStarting);
        }

        // zero na frente de horas e minutos com um digito
        String horaString = String.valueOf (horas.split(":")[0]);
        if (horaString.length () == 1)
            horaString = "0" + horaString;
        String minutoString = String.valueOf (horas.split(":")[1]);
        if (minutoString.length () == 1)
            minutoString = "0" + minutoString;

        return horaString + ":" + minutoString;
    }
}
