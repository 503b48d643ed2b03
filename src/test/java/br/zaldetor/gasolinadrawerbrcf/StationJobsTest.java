/*
 * Fills GasolinaApp's results with a map search, opens ManagePE for one station, and follows what
 * its buttons start. That covers the share, Street View and navigation intents, the price history
 * chart, the error report sent to PriceServer, and price alerts kept in the alarms preference and
 * scheduled with AlarmManager. Robolectric only records started activities, so each test takes the
 * recorded intent and builds the next activity from it.
 */
package br.zaldetor.gasolinadrawerbrcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import priceserver.PriceServer;

/** The station screen and what starts from it: price history, error report and alerts. */
public class StationJobsTest extends AppTestBase {

    static ActivityController<ManagePE> stationScreen() throws Exception {
        // ManagePE reads its station from GasolinaApp's results, so a search must fill them first.
        MapJobsTest.searchAround(launch(), -23.55, -46.63);
        // idGasolineraEP is one-based: 2 opens result 1.
        Intent intent = new Intent(context(), ManagePE.class).putExtra("idGasolineraEP", 2);
        return Robolectric.buildActivity(ManagePE.class, intent).setup();
    }

    @Test
    public void stationScreenComparesThePrice() throws Exception {
        ManagePE screen = stationScreen().get();
        Gasolinera station = GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(1);
        String head = ((TextView) screen.findViewById(R.id.textToast)).getText().toString();
        // The header is the brand, then city and street joined by a comma, then the id.
        assertEquals(station.getMarca() + "\n" + station.getCiudad() + "," + station.getCalle() + "\n" + station.getidGasolinera(), head);
        String comparison = ((TextView) screen.findViewById(R.id.textToastMI)).getText().toString();
        String average = GasolinaApp.getaGasResultadosEnPantalla().dameMedia(station.getMarca())[0];
        // The comparison quotes the brand's first dameMedia value.
        assertTrue(comparison.contains(screen.getString(R.string.avg95Search) + average));
        assertTrue(comparison.contains(screen.getString(R.string.procuram)));

        screen.findViewById(R.id.shareIT).performClick();
        // Sharing goes through a chooser, so the text is in the wrapped intent.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(station.getPrecioCombustible()));
        screen.findViewById(R.id.showSV).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getData().toString().startsWith("google.streetview:cbll="));
        screen.findViewById(R.id.gotopt).performClick();
        // Navigation uses the station's latitude and longitude as stored.
        assertEquals("google.navigation:q=" + station.getLat() + "," + station.getLon(),
                shadowOf(screen).getNextStartedActivity().getData().toString());
    }

    @Test
    public void priceHistoryChart() throws Exception {
        ManagePE screen = stationScreen().get();
        screen.findViewById(R.id.showEvolution).performClick();
        Intent chart = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, chart.getIntExtra("seleccion", 0));
        GraficasAVGIntent graph = Robolectric.buildActivity(GraficasAVGIntent.class, chart).setup().get();
        XYSeries series = ((XYPlot) graph.findViewById(R.id.simpleXYPlotG95)).getRegistry().getSeriesList().get(0);
        // the current price and three past ones of the stand-in's data
        assertEquals(4, series.size());
        Gasolinera station = GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(1);
        boolean current = false;
        for (int i = 0; i < series.size(); i++) {
            // Y values are prices in cents: a price of 5.49 appears as 549.
            current |= series.getY(i).intValue() == Math.round(Double.parseDouble(station.getPrecioCombustible()) * 100);
        }
        assertTrue(current);

        // a station without prices on record shows an empty chart
        chart.putExtra("idGasolinera", 999999);
        graph = Robolectric.buildActivity(GraficasAVGIntent.class, chart).setup().get();
        assertTrue(((XYPlot) graph.findViewById(R.id.simpleXYPlotG95)).getRegistry().getSeriesList().isEmpty());
    }

    @Test
    public void reportsAnError() throws Exception {
        ManagePE screen = stationScreen().get();
        // Counted before sending, so the new report's index is known.
        int reports = PriceServer.reports.size();
        screen.findViewById(R.id.sendError).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.extrainfo)).setText("fechado");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> pref("errorReported") != null);
        // The same rule as the map's drag report: the new count followed by a comma.
        assertEquals(reports + 1 + ",", pref("errorReported"));
        assertEquals("fechado", PriceServer.reports.get(reports).get("extraT"));
        assertEquals("Preço errado", PriceServer.reports.get(reports).get("spinnerT"));
        // The confirmation toast appears only after the server answers, so it is polled.
        waitFor(() -> screen.getString(R.string.messageerrorsent).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addsAndDeletesAPriceAlert() throws Exception {
        ActivityController<ManagePE> controller = stationScreen();
        ManagePE screen = controller.get();
        Button button = screen.findViewById(R.id.showDP);
        button.performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        DatepickerActivity picker = Robolectric.buildActivity(DatepickerActivity.class, add).setup().get();
        picker.findViewById(R.id.btnChangeAlarm).performClick();
        // With no day chosen, the picker refuses with a toast.
        assertEquals(picker.getString(R.string.strAtleastOnday), ShadowToast.getTextOfLatestToast());

        // Picks the scheduled option and checks Day1 and Day7.
        picker.findViewById(R.id.radioscheduled).performClick();
        ((CheckBox) picker.findViewById(R.id.checkBoxDay1)).setChecked(true);
        ((CheckBox) picker.findViewById(R.id.checkBoxDay7)).setChecked(true);
        picker.findViewById(R.id.btnChangeAlarm).performClick();
        JSONArray alarms = new JSONArray(pref("alarms"));
        int id = GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(1).getidGasolinera();
        // One alert takes four entries.
        assertEquals(4, alarms.length());
        assertEquals("LLL" + id, alarms.getString(0));
        // Day1 is stored as 2 and Day7 as 1, the Calendar numbers for Monday and Sunday, in
        // checkbox order.
        assertEquals("2,1,", alarms.getString(2));
        AlarmManager alarmManager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarmManager).peekNextScheduledAlarm());

        // Pause and resume make the screen read the stored alerts again, so the button now offers
        // deletion.
        controller.pause().resume();
        assertEquals(screen.getString(R.string.delF), button.getText().toString());
        button.performClick();
        // The second click removes the alert, empties the array and cancels the alarm, and the
        // button offers adding again.
        assertEquals(screen.getString(R.string.addF), button.getText().toString());
        assertEquals(0, new JSONArray(pref("alarms")).length());
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
    }

    /**
     * Opens the picker in editing mode for the given alert, as a tap in the alert list does.
     */
    static DatepickerActivity editAlert(AlarmObj alert) {
        Intent edit = new Intent(context(), DatepickerActivity.class).putExtra("alarmToChange", alert).putExtra("editing", true);
        return Robolectric.buildActivity(DatepickerActivity.class, edit).setup().get();
    }

    @Test
    public void unschedulingOrDeletingAnAlertCancelsItsAlarm() throws Exception {
        putPref("alarms", "[\"LLL101\",\"8:5\",\"2,3,\",\"VIBRA\"]");
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        AlarmObj alert = new AlarmObj("LLL101", "8:5", "2,3,", "VIBRA");
        // Saving a timed alert schedules its alarm.
        editAlert(alert).findViewById(R.id.btnChangeAlarm).performClick();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        DatepickerActivity picker = editAlert(alert);
        picker.findViewById(R.id.radiowhenstarted).performClick();
        // Switching to the start-of-app kind stores -1 as the hour and cancels the alarm.
        picker.findViewById(R.id.btnChangeAlarm).performClick();
        assertEquals("-1", new JSONArray(pref("alarms")).getString(1));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // the picker changed the hour of the alert it was handed, so a fresh one asks for 8:05 again
        editAlert(new AlarmObj("LLL101", "8:5", "2,3,", "VIBRA")).findViewById(R.id.btnChangeAlarm).performClick();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Deleting the alert cancels its alarm too.
        editAlert(alert).findViewById(R.id.btnDeleteAlarm).performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void listsAndEditsAlerts() throws Exception {
        // Alert 101 runs at 8:05 on days 2 and 3, and alert 102 is of the -1 kind on day 1.
        putPref("alarms", "[\"LLL101\",\"8:5\",\"2,3,\",\"VIBRA\",\"LLL102\",\"-1\",\"1,\",\"SHELL\"]");
        MainActivity activity = launch();
        drawer(activity, R.id.nav_alerts);
        ListView rows = ((ShowAlarms) frame(activity)).getListView();
        assertEquals(2, rows.getAdapter().getCount());
        String row = (String) rows.getAdapter().getItem(0);
        assertTrue(row.startsWith("VIBRA"));
        // The row shows the brand first, then the id, the hour padded to 08:05, and the days as
        // short names.
        assertTrue(row.contains("101") && row.contains("08:05") && row.contains("Seg Ter"));
        // Tapping row 1 opens the picker for alert 102 in editing mode.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertTrue(edit.getBooleanExtra("editing", false));
        DatepickerActivity picker = Robolectric.buildActivity(DatepickerActivity.class, edit).setup().get();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.btnDeleteAlarm).getVisibility());
        // Day 1 in the stored alert ticks Day7.
        assertTrue(((CheckBox) picker.findViewById(R.id.checkBoxDay7)).isChecked());
        picker.findViewById(R.id.btnDeleteAlarm).performClick();
        // Deleting removes alert 102's four entries and leaves alert 101's.
        assertEquals("[\"LLL101\",\"8:5\",\"2,3,\",\"VIBRA\"]", pref("alarms"));
    }
}
