/*
 * Drives MainActivity as a user would: long presses and drags on the map, taps on markers and info
 * windows, drawer items, dialogs and the back key. It then checks the markers, started intents,
 * preferences and the reports PriceServer records. Searches run on the app's threads and answer
 * through the map, so each test waits with waitFor or idles the main looper before it asserts.
 * StationJobsTest also uses searchAround to fill GasolinaApp's on-screen results.
 */
package br.zaldetor.gasolinadrawerbrcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.ListPreference;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import priceserver.PriceServer;

/** Jobs started from MainActivity: the map, its searches, the drawer screens and the back key. */
public class MapJobsTest extends AppTestBase {

    /**
     * A long press starts a search around the point; the search counts as done once markers exist
     * and a tile overlay has been added.
     */
    static GoogleMap searchAround(MainActivity activity, double lat, double lon) throws InterruptedException {
        GoogleMap map = map(activity);
        map.longPress(new LatLng(lat, lon));
        waitFor(() -> !map.getMarkers().isEmpty() && !map.getTileOverlays().isEmpty());
        return map;
    }

    @Test
    public void openTheApp() throws Exception {
        MainActivity activity = launch();
        // The title ends with the fuel name, here the default Gasolina; compare the Etanol title
        // after the fuel preference changes below.
        assertEquals("Posto Alerta - Gasolina", activity.getSupportActionBar().getTitle());
        assertEquals(6, ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // Start-up is expected to ask for a runtime permission.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void longPressSearchesAroundThePointCheapestFirst() throws Exception {
        // The radius is read at launch, so it must be stored before launch.
        putPref("radio", "10");
        MainActivity activity = launch();
        GoogleMap map = searchAround(activity, -23.55, -46.63);
        List<Marker> markers = map.getMarkers();
        // Four stations are expected within radius 10 of this point.
        assertEquals(4, markers.size());
        // Prices never fall from one marker to the next, so marker 0 is the cheapest.
        for (int i = 1; i < markers.size(); i++) {
            assertTrue(price(markers.get(i - 1).getSnippet()) <= price(markers.get(i).getSnippet()));
            assertTrue(markers.get(i).getSnippet().contains("SAO PAULO"));
        }
        // The camera is centred on the cheapest station.
        assertEquals(markers.get(0).getPosition().latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, map.getTileOverlays().size());

        // a search that finds nothing keeps the markers shown
        map.longPress(new LatLng(-5.0, -30.0));
        // A fixed pause is used because waitFor cannot wait for nothing to change; the earlier
        // markers must still be there.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, map(activity).getMarkers().size());
    }

    @Test
    public void searchesTheMostSpecificPlaceChosen() throws Exception {
        MainActivity activity = launch();
        // The drawer item puts ListadoPorLocalizacion in the frame.
        drawer(activity, R.id.nav_listado);
        ListadoPorLocalizacion screen = frame(activity);
        View view = screen.getView();
        ((Spinner) view.findViewById(R.id.spinnerRegiao)).setSelection(5); // SUL
        Spinner estados = view.findViewById(R.id.spinnerEstado);
        // The state is picked by its text, so the test does not depend on its position in the
        // list.
        for (int i = 0; i < estados.getCount(); i++) {
            if ("PARANA".equals(estados.getItemAtPosition(i))) {
                estados.setSelection(i);
            }
        }
        ((EditText) view.findViewById(R.id.editCidade)).setText("CURITIBA");
        // The listener hands region, state and city to the activity, which is expected to search
        // and show the map again.
        view.findViewById(R.id.btnBuscar).performClick();
        // The frame holds a map again only after the search, so both checks are polled.
        waitFor(() -> map(activity) != null && !map(activity).getMarkers().isEmpty());
        for (Marker marker : map(activity).getMarkers()) {
            // Every station found lies in the city, the most specific of the three choices.
            assertTrue(marker.getSnippet().contains("CURITIBA"));
        }
    }

    @Test
    public void searchesAlongARoute() throws Exception {
        MainActivity activity = launch();
        drawer(activity, R.id.nav_route);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming with both fields empty only shows a toast and starts no search.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No dejes ningun campo vacio", ShadowToast.getTextOfLatestToast());

        drawer(activity, R.id.nav_route);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.originedit)).setText("SAO PAULO, SAO PAULO");
        ((AutoCompleteTextView) dialog.findViewById(R.id.destinyedit)).setText("CAMPINAS, SAO PAULO");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // More than eight markers shows that the route search returned stations from several
        // places.
        waitFor(() -> map(activity) != null && map(activity).getMarkers().size() > 8);
        boolean jundiai = false;
        for (Marker marker : map(activity).getMarkers()) {
            assertFalse(marker.getSnippet().contains("SANTOS"));
            // Stations off the route, such as in SANTOS, are left out, and at least one on the
            // way, in JUNDIAI, must appear.
            jundiai |= marker.getSnippet().contains("JUNDIAI");
        }
        assertTrue(jundiai);
    }

    @Test
    public void markerTapShowsThePopup() throws Exception {
        GoogleMap map = searchAround(launch(), -22.91, -43.17);
        // Marker index 1 and result index 1 refer to the same station.
        Marker marker = map.getMarkers().get(1);
        TextView popup = map.tapMarker(marker).findViewById(R.id.textToast);
        Gasolinera station = GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(1);
        for (String part : new String[] {station.getMarca(), station.getPrecioCombustible(), station.getCiudad(),
                station.getCalle(), station.getExtraI(), station.getFechaM()}) {
            assertTrue(popup.getText().toString().contains(part));
        }
        // Tapping a marker records its index as the selection.
        assertEquals(1, GasolinaApp.getSeleccionado());
    }

    @Test
    public void listsTheShownStationsAndOpensOne() throws Exception {
        MainActivity activity = launch();
        GoogleMap map = searchAround(activity, -19.92, -43.94);
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListadoMostradas list = frame(activity);
        ListView rows = list.getListView();
        // The list has one row per marker, in the same order.
        assertEquals(map.getMarkers().size(), rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.idNombre)).getText().toString()
                .startsWith("1 - " + map.getMarkers().get(0).getTitle()));
        rows.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagePE.class.getName(), started.getComponent().getClassName());
        // The extra is one-based: row 0 sends 1.
        assertEquals(1, started.getIntExtra("idGasolineraEP", 0));
    }

    @Test
    public void infoWindowClickOpensTheStation() throws Exception {
        MainActivity activity = launch();
        GoogleMap map = searchAround(activity, -12.97, -38.50);
        map.clickInfoWindow(map.getMarkers().get(2));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ManagePE.class.getName(), started.getComponent().getClassName());
        // Marker 2 sends 3, the same one-based id the list uses.
        assertEquals(3, started.getIntExtra("idGasolineraEP", 0));
    }

    @Test
    public void nationalAveragesChart() throws Exception {
        MainActivity activity = launch();
        drawer(activity, R.id.nav_estadisticas);
        // The chart fragment may not be in the frame yet when the drawer call returns, so it is
        // polled.
        waitFor(() -> frame(activity) instanceof GraficasAVG);
        // More than three national averages must be loaded into the static series.
        assertTrue(GasolinaApp.series1Numbers.length > 3);
        com.androidplot.xy.XYPlot plot = ((GraficasAVG) frame(activity)).getView().findViewById(R.id.simpleXYPlotG95);
        assertEquals(1, plot.getRegistry().getSeriesList().size());
    }

    @Test
    public void draggedMarkerReportsTheNewPosition() throws Exception {
        MainActivity activity = launch();
        GoogleMap map = searchAround(activity, -25.43, -49.27);
        // The count taken before the drag gives the index of the report this test adds.
        int reports = PriceServer.reports.size();
        map.dragMarker(map.getMarkers().get(0), new LatLng(-25.5, -49.3));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.extrainfo)).setText("mudou");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> pref("errorReported") != null);
        // errorReported is expected to hold the server's new report count followed by a comma:
        // three earlier reports give "4,".
        assertEquals(reports + 1 + ",", pref("errorReported"));
        assertEquals("mudou", PriceServer.reports.get(reports).get("extraT"));
        // The reason spinner was left untouched, so its default choice is sent.
        assertEquals("Preço errado", PriceServer.reports.get(reports).get("spinnerT"));
        // The report carries the drop point, not the old position, along with the dragged
        // station's id.
        assertEquals("-25.5", PriceServer.reports.get(reports).get("newLat"));
        assertEquals(String.valueOf(GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(0).getidGasolinera()),
                PriceServer.reports.get(reports).get("idGasolinera"));
    }

    @Test
    public void settingsAreStoredAndUsed() throws Exception {
        putPref("radio", "5");
        putPref("numresults", "10");
        MainActivity activity = launch();
        // Launch copies the stored radius and result count into GasolinaApp.
        assertEquals("5", GasolinaApp.radio);
        assertEquals("10", GasolinaApp.numresults);
        drawer(activity, R.id.nav_preferences);
        PreferenciasFragment settings = frame(activity);
        ((ListPreference) settings.findPreference("pref")).setValue("1");
        // Setting the ListPreference writes its value to the default shared preferences at once.
        assertEquals("1", pref("pref"));
        drawer(activity, R.id.nav_about);
        // Fuel type 1 is Etanol, and the title shows it after the next drawer move.
        assertEquals("Posto Alerta - Etanol", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void about() throws Exception {
        MainActivity activity = launch();
        drawer(activity, R.id.nav_about);
        View about = ((About) frame(activity)).getView();
        assertTrue(((TextView) about.findViewById(R.id.aboutTitle)).getText().toString()
                .contains(activity.getString(R.string.aboutTitle)));
        // The about text is the tyc string, unchanged.
        assertEquals(activity.getString(R.string.tyc), ((TextView) about.findViewById(R.id.aboutText)).getText().toString());
    }

    @Test
    public void backKey() throws Exception {
        MainActivity activity = launch();
        // Each of these screens must give the frame back to the map when back is pressed.
        for (int item : new int[] {R.id.nav_listado, R.id.nav_alerts, R.id.nav_preferences}) {
            drawer(activity, item);
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(frame(activity) instanceof MapaFragment);
        }
    }
}
