/*
 * Base class for the app tests. It starts PriceServer once per class and resets GasolinaApp's
 * static fields before each test. It also offers helpers to launch MainActivity, read and write
 * default shared preferences, open drawer items and poll the main looper. launch, frame and map
 * work together: launch returns only once the frame holds a MapaFragment whose map field is set.
 */
package br.zaldetor.gasolinadrawerbrcf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.navigation.NavigationView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import priceserver.PriceServer;

/** Starts the price-server stand-in and drives the app as its user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        PriceServer.start();
    }

    /** The app's static state as a new process has it. */
    @Before
    public void newProcess() {
        // Static fields outlive a test in the shared JVM, so the results, the selection, the
        // radius and the result count are put back to start values here.
        GasolinaApp.setaGasResultadosEnPantalla(null);
        GasolinaApp.setSeleccionado(0);
        GasolinaApp.newData = true;
        GasolinaApp.radio = "15";
        GasolinaApp.numresults = "40";
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void putPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString(key, value).commit();
    }

    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(context()).getString(key, null);
    }

    /** Runs the main looper until the condition holds, while the app's own threads do their work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; each round runs pending main-looper
        // work so results posted by background threads get delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last looper run before the check, so a condition met during the final sleep still
        // passes and a timeout fails with a message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity opens on the map, and a test can start only once the map callback has
        // filled MapaFragment.map.
        waitFor(() -> map(activity) != null);
        return activity;
    }

    static <T> T frame(MainActivity activity) {
        @SuppressWarnings("unchecked")
        T fragment = (T) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        return fragment;
    }

    static GoogleMap map(MainActivity activity) {
        Object fragment = frame(activity);
        // Gives null while another screen holds the frame or the map is not ready yet, which lets
        // waitFor poll it.
        return fragment instanceof MapaFragment ? ((MapaFragment) fragment).map : null;
    }

    static void drawer(MainActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        // Runs the fragment transaction that the menu item started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Price of a marker, read from its snippet's price line. */
    static double price(String snippet) {
        // The price sits on the second line after a tab: a line "Gas\t5,49" yields "5,49" and then
        // 5.49; with no tab, indexOf gives -1 and the whole line is parsed.
        String line = snippet.split("\n")[1];
        return Double.parseDouble(line.substring(line.indexOf('\t') + 1).replace(",", "."));
    }
}
