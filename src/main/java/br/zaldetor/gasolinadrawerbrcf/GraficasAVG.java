/*
 * Fragment that plots the shared GasolinaApp.series1Numbers as a filled line chart titled with the
 * fuel type chosen in preferences. onCreateView inflates the layout, hides the host activity's
 * floating button, sorts the shared series in place to set the vertical range, and adds the
 * series. GasolinaApp.series1Numbers must hold at least one value before the view is created.
 * While visible, the fragment takes the back press and swaps a map fragment into the same
 * container.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;
import java.util.Arrays;

public class GraficasAVG extends Fragment implements BackPressObserver {

    private static final int EVMARCA = 2;
    private static final int AVGES = 0;
    private static final int GASOLINERACONCRETA = 3;

    private String brand = "";

    private XYPlot XYPlotG95;

    private static final int TIMEOUT_MILLISEC = 5000;  // = 5 seconds
    private Thread tDialog;
    private ProgressDialog progressDialog;

    private int idGasolinera;

    private View rootView;

    public GraficasAVG(){
        // Constructor vacio por requerimiento
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {

        rootView = inflater.inflate(R.layout.statisticsactivity, container, false);

        // The button belongs to the activity, not this layout; it is made invisible here and
        // nothing in this class shows it again.
        FloatingActionButton fab = getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.INVISIBLE);

        XYPlotG95 = (XYPlot) rootView.findViewById(R.id.simpleXYPlotG95);

        XYPlotG95.setTitle(giveMeTipoGasolina());

        TextView tResultados = rootView.findViewById(R.id.titleStatistic);
        tResultados.setText(getText(R.string.titleIntentEsp) + ": " + giveMeTipoGasolina());

            // Y_VALS_ONLY makes each value's position in the array its x coordinate, so the bottom
            // axis counts samples 0, 1, 2 and so on.
            SimpleXYSeries serieEv95 = new SimpleXYSeries(Arrays.asList(GasolinaApp.series1Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");

            // Line and points are white over a blue fill; the null leaves the points without value
            // labels.
            LineAndPointFormatter serie1Format = new LineAndPointFormatter(
                    Color.rgb(255, 255, 255), //linea color blanco
                    Color.rgb(255, 255, 255), //puntos color blanco
                    Color.rgb(30, 136, 229), //color relleno
                    null);

            // Left labels show whole numbers and bottom labels whole indices, with no decimal
            // places.
            XYPlotG95.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("####"));
            XYPlotG95.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DecimalFormat("#"));
            XYPlotG95.setMarkupEnabled(false);

            // Sorting changes the shared array itself, so its first and last entries become the
            // minimum and maximum used on the next line.
            Arrays.sort(GasolinaApp.series1Numbers);
            // The range is fixed to 50 below the smallest and 50 above the largest value, each cut
            // to an int. Values 4890.7, 5010 and 5120 give a range of 4840 to 5170. An empty array
            // throws here.
            XYPlotG95.setRangeBoundaries(GasolinaApp.series1Numbers[0].intValue()-50, GasolinaApp.series1Numbers[GasolinaApp.series1Numbers.length-1].intValue()+50, BoundaryMode.FIXED);
            XYPlotG95.setDomainLabel("");

            XYPlotG95.addSeries(serieEv95,serie1Format);

        return rootView;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach(){
        super.onDetach();
    }


    /**
     * Back presses are taken only while this fragment is visible.
     */
    @Override
    public boolean isReadyToInterceptBackPress() {
        return this.isVisible();
    }

    /**
     * Replaces whatever is in R.id.frame with a new MapaFragment, without adding the change to the
     * back stack.
     */
    @Override
    public void onBackPress() {

        Fragment mapaFragment = new MapaFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame, mapaFragment);
        fragmentTransaction.commit();

    }

    /**
     * Reads key "pref" from the default shared preferences, treating a missing value as "0", and
     * returns a localized label. Any code outside 0 to 5 gives a fixed fallback text. Unlike the
     * static GasolinaApp version, code "6" has no label here.
     */
    public String giveMeTipoGasolina() {

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getContext());

        String tipoGasolina = prefs.getString("pref", "0");

        if(tipoGasolina.equals("0"))
            return getString(R.string.Gasolina);
        else if(tipoGasolina.equals("1"))
            return getString(R.string.Etanol);
        else if(tipoGasolina.equals("2"))
            return getString(R.string.GNV);
        else if(tipoGasolina.equals("3"))
            return getString(R.string.Diesel);
        else if(tipoGasolina.equals("4"))
            return getString(R.string.DieselS10);
        else if(tipoGasolina.equals("5"))
            return getString(R.string.GLP);
        else
            return "No se que tipo!";
    }

    /**
     * Maps a brand index to its code: 0 gives "PETROBRAS", 7 gives "ATEMS" and 41 gives "ALL". The
     * values 15 to 40, and any other value not listed, give "NOBRAND".
     */
    public String giveMeBrand(int pMarca) {

        String strBrand = "";

        switch (pMarca) {
            case 0:
                strBrand = "PETROBRAS";
                break;
            case 1:
                strBrand = "IPP";
                break;
            case 2:
                strBrand = "SHELL";
                break;
            case 3:
                strBrand = "COSAN";
                break;
            case 4:
                strBrand = "ALE";
                break;
            case 5:
                strBrand = "SABBA";
                break;
            case 6:
                strBrand = "SP";
                break;
            case 7:
                strBrand = "ATEMS";
                break;
            case 8:
                strBrand = "DISLUB";
                break;
            case 9:
                strBrand = "LATINA";
                break;
            case 10:
                strBrand = "EQUADOR";
                break;
            case 11:
                strBrand = "SATELITE";
                break;
            case 12:
                strBrand = "CHARRUA";
                break;
            case 13:
                strBrand = "RAIZEN";
                break;
            case 14:
                strBrand = "SETTA";
                break;
            case 41:
                strBrand = "ALL";
                break;
            default:
                strBrand = "NOBRAND";
        }

        return strBrand;

    }

}
