/*
 * Checks single rules without a screen flow: averages and percentage differences over price
 * strings, the names of the fuel types, and how DatepickerActivity.setStringArrayPref rewrites the
 * alarms preference by deleting or replacing one four-entry alert in place.
 */
package br.zaldetor.gasolinadrawerbrcf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules the jobs rest on. */
public class RulesTest extends AppTestBase {

    @Test
    public void averagesSkipNullPricesAndReadCommas() {
        // Room for three stations; the third has the text null as its price.
        GasolineraArr results = new GasolineraArr(3);
        results.addGasolinera(new Gasolinera(0, 0, "SHELL", "5,000", "", "", "", 1, ""));
        results.addGasolinera(new Gasolinera(0, 0, "VIBRA", "6.000", "", "", "", 2, ""));
        results.addGasolinera(new Gasolinera(0, 0, "VIBRA", "null", "", "", "", 3, ""));
        // both averages count the stations with a price only; a lone station is its brand's average
        assertArrayEquals(new String[] {"5.500", "0", "5.000"}, results.dameMedia("SHELL"));
        // A brand with no priced station gets "0", while the first value, over all priced
        // stations, stays at (5 + 6) / 2 = 5.500.
        assertArrayEquals(new String[] {"5.500", "0", "0"}, results.dameMedia("IPIRANGA"));
        ManagePE screen = new ManagePE();
        // Both price strings accept a comma or a dot: going from 5.00 to 5.50 is +10 percent, and
        // from 5.00 to 4.50 is -10.
        assertEquals(10.0, screen.diferenciaPorcentaje("5,00", "5.50"), 1e-9);
        assertEquals(-10.0, screen.diferenciaPorcentaje("5.00", "4,50"), 1e-9);
    }

    @Test
    public void fuelTypeNames() {
        String[] names = {"Gasolina", "Etanol", "GNV", "Diesel", "Diesel S10", "GLP", "Gasolina Adit."};
        for (int i = 0; i < names.length; i++) {
            // The fuel type is an index stored as text.
            GasolinaApp.tipoGasolina = String.valueOf(i);
            assertEquals(names[i], GasolinaApp.giveMeTipoGasolina());
        }
        // An empty type falls back to Gasolina.
        GasolinaApp.tipoGasolina = "";
        assertEquals("Gasolina", GasolinaApp.giveMeTipoGasolina());
    }

    @Test
    public void deletingTheMiddleAlertKeepsTheOthersInGroupsOfFour() {
        putPref("alarms", "[\"LLL1\",\"-1\",\"1,\",\"A\",\"LLL2\",\"8:0\",\"2,\",\"B\",\"LLL3\",\"9:0\",\"3,\",\"C\"]");
        Intent edit = new Intent(context(), DatepickerActivity.class)
                .putExtra("alarmToChange", new AlarmObj("LLL2", "8:0", "2,", "B")).putExtra("editing", true);
        DatepickerActivity picker = Robolectric.buildActivity(DatepickerActivity.class, edit).setup().get();
        // true deletes the four entries of the alert whose id matches and closes the gap.
        picker.setStringArrayPref("alarms", new AlarmObj("LLL2", "", "", ""), true);
        assertEquals("[\"LLL1\",\"-1\",\"1,\",\"A\",\"LLL3\",\"9:0\",\"3,\",\"C\"]", pref("alarms"));
        // false replaces the matching alert's hour, days and brand where they stand.
        picker.setStringArrayPref("alarms", new AlarmObj("LLL3", "10:15", "4,", "C"), false);
        assertEquals("[\"LLL1\",\"-1\",\"1,\",\"A\",\"LLL3\",\"10:15\",\"4,\",\"C\"]", pref("alarms"));
    }
}
