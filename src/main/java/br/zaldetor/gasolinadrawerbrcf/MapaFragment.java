/*
 * Shows fuel stations on a Google map and fetches new result sets from the server. refreshJSON
 * builds a query URL for one of five search modes, downloads JSON on the calling thread, stores
 * the parsed stations in GasolinaApp's on-screen list and calls mostrarResultadosEnPantalla. That
 * method posts to the main thread to clear the map, draw one numbered marker per station, move the
 * camera and redraw the heat map. GasolinaApp static state links these steps: newData, the
 * selected index and the zoom level. The map arrives in onMapReady, which wires the long press,
 * info window and drag actions.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapaFragment extends Fragment implements OnMapReadyCallback {
    View v;
    /**
     * Set in onAttach by casting the host context and used for showDialog and removeDialog, so the
     * host must be a MainActivity.
     */
    private MainActivity gasActivity = null;

    /**
     * Null until onMapReady delivers the map from getMapAsync.
     */
    public GoogleMap map;
    public MapView mapView;
    public String maxFecha;

    private SharedPreferences sharedpref;
    private String key;

    private View rootView;
    private LayoutInflater inflaterLocal = null;

    private ViewGroup viewGroupCreated = null;

    /**
     * Search modes for refreshJSON. Each one selects which query parameters go into the request
     * URL.
     */
    public static final int CITYSELECTED = 10;
    public static final int COMUNITYSELECTED = 11;
    public static final int PROVINCESELECTED = 12;
    public static final int BASEDONPOINTING = 13;
    public static final int ROUTEMODE = 14;

    /**
     * Query fragments such as "&pref=2" are rebuilt from GasolinaApp at the start of every
     * refreshJSON call. The selected names must be set before calling refreshJSON in the matching
     * mode, because encoding a null name throws and the call then returns -1.
     */
    public String orden;
    public String radio;
    public String comunidadSeleccionada;
    public String ciudadSeleccionada;
    public String provinciaSeleccionada;
    public String limit;
    /**
     * Reset to the base server address at the start of each refreshJSON, so every request starts
     * from a bare URL instead of adding to the last query.
     */
    String url = GasolinaApp.urlstatic;

    private static ProgressDialog progressDialog;
    /**
     * Dialog id handed to the activity's showDialog and removeDialog around a point search.
     */
    private static final int PROGRESS_DIALOG = 0;
    private Thread tDialog;

    public MapaFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.mapview);
        // MapView needs its lifecycle events forwarded by hand. onResume, onDestroy and
        // onLowMemory below do the same for the later stages.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        // The map comes back later through onMapReady, which stores it in the map field and
        // installs the listeners.
        mapView.getMapAsync(this);

        if (map != null) {
            map.getUiSettings().setMyLocationButtonEnabled(true);

            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    GasolinaApp.setZoomLevel(map.getCameraPosition().zoom);
                }
            });

            // Inicializar los mapas
            try {
                MapsInitializer.initialize(this.getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Resultados en pantalla
            GasolineraArr gasXpantalla = GasolinaApp.getGasolinaApp(getActivity().getApplicationContext()).getaGasResultadosEnPantalla();
            int iNumeroResultadosEnPantalla = 0;
            if (gasXpantalla != null)
                iNumeroResultadosEnPantalla = gasXpantalla.getNumObj();
            // abrir actividad ManagePE
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(final Marker marker) {
                    key = marker.getSnippet().substring(0, 3);
                    // ... open activity
                    Intent intent = new Intent();
                    intent.setClass(getActivity().getApplicationContext(),
                            ManagePE.class);
                    intent.putExtra("idGasolineraEP", (Integer.valueOf(key) + 1));
                    startActivity(intent);
                }
            });
        }
    }

    public View onCreateView(LayoutInflater inflaterIn,
                             ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false because the fragment framework adds the
        // returned view to the container itself.
        inflaterLocal = inflaterIn;
        viewGroupCreated = container;
        rootView = inflaterLocal.inflate(R.layout.fragment_main,
                container, false);

        // Snackbar informativo al usuario
        Snackbar mySnackbar = Snackbar.make(container, getString(R.string.mainMapMessage), Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        View sbView = mySnackbar.getView();
        mySnackbar.setBackgroundTint(getResources().getColor(R.color.colorDef));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        mySnackbar.show();


        return rootView;

    }

    /**
     * tipoGasolina is the fuel type code as a string. The values "0" to "6" each pick a raw
     * resource of station coordinates. Any other value, or a JSON error, leaves list null.
     */
    private void addHeatMap(String tipoGasolina) {
        Collection<LatLng> list = null;

        // Get the data: latitude/longitude positions of the gas stations.
        try {
            if(tipoGasolina.equals("0"))
                list = readItems(R.raw.dbgasolinerases0);
            else if(tipoGasolina.equals("1"))
                list = readItems(R.raw.dbgasolinerases1);
            else if(tipoGasolina.equals("2"))
                list = readItems(R.raw.dbgasolinerases2);
            else if(tipoGasolina.equals("3"))
                list = readItems(R.raw.dbgasolinerases3);
            else if(tipoGasolina.equals("4"))
                list = readItems(R.raw.dbgasolinerases4);
            else if(tipoGasolina.equals("5"))
                list = readItems(R.raw.dbgasolinerases5);
            else if(tipoGasolina.equals("6"))
                list = readItems(R.raw.dbgasolinerases6);
        } catch (JSONException e) {
            // addHeatMap is called from onMapReady and from the main-thread Runnable, so this
            // toast is shown on the UI thread.
            Toast.makeText(getContext(), "Problem reading list of locations.", Toast.LENGTH_LONG).show();
        }

// colores del mapa de calor
        int[] colors = {
                Color.rgb(0, 57, 24),   //verde
                Color.rgb(97, 76, 0)
        };

        // The first colour starts at 20% of maxIntensity and the second is reached at 100%.
        float[] startPoints = {
                0.2f, 1f
        };

        // Gradient pairs each colour with the start point at the same array position, so both
        // arrays must have the same length.
        Gradient gradient = new Gradient(colors, startPoints);

        // Create a heat map tile provider, passing it the latlngs of the gas stations.
        HeatmapTileProvider mProvider = new HeatmapTileProvider.Builder().data(list).gradient(gradient).radius(50).maxIntensity(100.0).build();
        // A new overlay is added on every call. The map.clear() at the start of each redraw
        // removes the earlier overlay together with the markers.
        if (getMap() != null) {
            getMap().addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
        }
    }

    /**
     * The resource must hold a JSON array of objects with numeric lat and lng, for example
     * [{"lat":40.4,"lng":-3.7}]. A missing or non-numeric field throws JSONException back to
     * addHeatMap.
     */
    private Collection<LatLng> readItems(int resource) throws JSONException {
        Collection<LatLng> list = new ArrayList<LatLng>();
        InputStream inputStream = getContext().getResources().openRawResource(resource);
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one string.
        String json = new Scanner(inputStream).useDelimiter("\\A").next();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            double lat = object.getDouble("lat");
            double lng = object.getDouble("lng");
            list.add(new LatLng(lat, lng));
        }
        return list;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onPause() {
        // The saved zoom is reused by mostrarResultadosEnPantalla as the camera zoom after a
        // reload.
        super.onPause();
        // store the camera position
        if (map != null)
            GasolinaApp.setZoomLevel(map.getCameraPosition().zoom);

    }

    @Override
    public void onAttach(Context context) {
        // The cast below throws ClassCastException if the fragment is attached to any activity
        // other than MainActivity.
        super.onAttach(context);
        // Asignar a otra variable el objeto gasActivity para utilizarlo en la actividad
        gasActivity = (MainActivity) context;
    }

    /**
     * Returns at once when there is no result list. Otherwise it posts the redraw to the main
     * looper, because refreshJSON calls it from a background thread. The Runnable's fields below
     * are computed when the Runnable is created, on the calling thread, before the post.
     */
    public void mostrarResultadosEnPantalla(final int modo) {
        if (GasolinaApp.getaGasResultadosEnPantalla() == null) return;
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {

            BitmapDescriptor aux;
            // Marker
            int scaledSize = getResources().getDimensionPixelSize(R.dimen.font_size);
            // These dimension values set the x offset of the list number for indices below 10,
            // from 10 to 99, and from 100 up. preciosp is the x position of the price text.
            int sumaPixeles = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.unidades);
            int pixelSize = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.preciosp);

            public void run() {
                // Borrar los marcadores anteriores
                if(map!=null)
                map.clear();

                LatLng loc = null, locSelec = null;
                // Null entries are skipped, but i still advances. Marker numbers and snippet
                // prefixes therefore follow list positions, not a count of drawn markers.
                for (int i = 0; i < GasolinaApp.getaGasResultadosEnPantalla().getNumObj(); i++) {
                    if (GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(i) == null) continue;
                    Gasolinera tempGasolinera = GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(i);
                    LatLng posicion = new LatLng(tempGasolinera.getLat(), tempGasolinera.getLon());
                    String gasolina = tempGasolinera.getPrecioCombustible();
                    // Constuir dinamicamente el icono a pintar
                    Bitmap iconMarca1all = BitmapFactory.decodeResource(getResources(), GasolinaApp.dameResourceInt(tempGasolinera.getMarca()));
                    // The canvas is 1.25 times the brand icon's width and twice its height. For a
                    // 40x40 icon that gives 50x80, with the icon drawn at (5, 20), the price near
                    // the top and the list number below the icon.
                    Bitmap aux = Bitmap.createBitmap(iconMarca1all.getWidth() + iconMarca1all.getWidth() / 4, iconMarca1all.getHeight() * 2, Bitmap.Config.ARGB_4444);
                    Canvas canvas = new Canvas(aux);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setTextSize(scaledSize);
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setTypeface(Typeface.DEFAULT_BOLD);
                    paint.setDither(true);
                    // Fondo de color segun la posicion en la lista
                    canvas.drawBitmap(((BitmapDrawable) dameDrawable(i)).getBitmap(), 0, 0, null);
                    // Añadir el icono de la marca sobre el fondo
                    canvas.drawBitmap(iconMarca1all, aux.getWidth() / 10, aux.getHeight() / 4, null);
                    // Prefijo de 3 digitos con el indice, que se lee al pulsar el marcador
                    String idGasString = "00"+i;
                    // The snippet prefix is three characters for indices up to 999: 7 becomes
                    // "007", 42 becomes "042" and 123 stays "123". PopupAdapter and the click and
                    // drag listeners read it back with substring(0, 3) and parseInt to find the
                    // station's list index.
                    int dimensOffst = sumaPixeles;
                    if(i>9 && i<100) {
                        dimensOffst = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.decenas);
                        idGasString = "0"+i;
                    }
                    else if(i>=100) {
                        dimensOffst = getActivity().getApplicationContext().getResources().getDimensionPixelSize(R.dimen.centenas);
                        idGasString = Integer.toString(i);
                    }
                    // Numero de la gasolinera y precio
                    canvas.drawText(Integer.toString(i+1),dimensOffst, aux.getHeight()*3/4 + scaledSize, paint);
                    canvas.drawText(gasolina,pixelSize, scaledSize, paint);
                    if (map != null) {// Marcar posición en el mapa
                        // draggable(true) lets a long press drag the marker, which fires the drag
                        // listener set in onMapReady.
                        map.addMarker(new MarkerOptions()
                                .position(posicion)
                                .title(tempGasolinera.getMarca())
                                .snippet(idGasString + getString(R.string.brand) + "\t" + tempGasolinera.getMarca() +
                                        "\n" + getString(R.string.price1) + " "+GasolinaApp.getGasolinaApp(getContext()).giveMeTipoGasolina()+ ":\t" + tempGasolinera.getPrecioCombustible() +
                                        "\n" + getString(R.string.city) + "\t" + tempGasolinera.getCiudad() +
                                        "\n" + getString(R.string.calle) + "\t" + tempGasolinera.getCalle() +

                                        "\n" + getString(R.string.timetable) + "\t" + tempGasolinera.getExtraI() +
                                        "\n" + getString(R.string.fecha) + "\t" + tempGasolinera.getFechaM()
                                )
                                .icon(BitmapDescriptorFactory.fromBitmap(aux))
                                .draggable(true));
                        // Si hay nuevos datos, mostrar el marcador del primer elemento
                        // sino, mostrar el lugar donde estaba el anterior
                        if (i == 0) { // ... solo guardar el primero
                            // loc is the first station's position, and locSelec is the position of
                            // the station whose index equals GasolinaApp.getSeleccionado(). Both
                            // stay null when no marker was added.
                            loc = new LatLng(tempGasolinera.getLat(), tempGasolinera.getLon());
                        }

                        // si se recarga menú -> centrar en el marcador seleccionado
                        if (GasolinaApp.getSeleccionado() == i) {
                            locSelec = new LatLng(tempGasolinera.getLat(), tempGasolinera.getLon());
                        }
                    }
                }
                // Desplazar el mapa hasta la posicion elegida
                if (GasolinaApp.newData) {
                    if (loc != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, GasolinaApp.getZoomLevel()));
                        GasolinaApp.setSeleccionado(0);
                        GasolinaApp.newData = false;
                        // the selection of the previous results no longer applies
                        locSelec = loc;
                    }
                }
                if (!GasolinaApp.newData && locSelec != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(locSelec, GasolinaApp.getZoomLevel()));
                } else {
                    if (loc != null) {
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, GasolinaApp.getZoomLevel()));
                        GasolinaApp.setSeleccionado(0);
                    }
                }
                // ya cargado el Mapa con los valores de la app
                addHeatMap(GasolinaApp.tipoGasolina);
            }
        });
    }

    // Devuelve drawable correcto segun el grado
    public Drawable dameDrawable(int i) {
        // Splits list positions into thirds of the array length. With 10 slots, divider is
        // (10+2)/3 = 4, so indices 0 to 4 get green, 5 to 8 orange and 9 red. The size comes from
        // getArrObjGas().length, not from getNumObj().
        Drawable dw;

        int divider = (GasolinaApp.getaGasResultadosEnPantalla().getArrObjGas().length+2)/3;// un tercio del total, redondeado hacia arriba
        if(i<=divider) {
            dw = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.green);
            return dw;
        }
        else if(i>=divider && i <= divider*2) {
            dw = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.orange);
            return dw;
        }
        else
        {
            dw = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.red);
            return dw;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the fragment shows the activity's fab and redraws the current results
        // with mode 0.
        mapView.onResume();
        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);// hacer visible boton draw

        mostrarResultadosEnPantalla(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarded so the MapView is destroyed together with the fragment.
        mapView.onDestroy();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();

    }

    @Override
    public void onMapReady(GoogleMap map) {
        // From here on map is non-null, so mostrarResultadosEnPantalla and addHeatMap can draw on
        // it.
        this.map = map;
        map.getUiSettings().setZoomControlsEnabled(true);

        // Ventana de informacion propia para los marcadores
        LayoutInflater inflater = getLayoutInflater();
        // PopupAdapter fills the info window with the snippet text minus its index prefix.
        map.setInfoWindowAdapter(new PopupAdapter(inflater));

        // Activar mi ubicación si hay permiso
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        || ContextCompat.checkSelfPermission(getContext(),Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either fine or coarse permission is enough to turn on the my-location layer. Without
            // either one it stays off, and no permission is requested here.
            this.map.setMyLocationEnabled(true);
        }
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            public void onMapLongClick(final LatLng point) {
                // The long-pressed point becomes the centre of a new radius search, which runs on
                // a background thread.
                showbasedOnLatLng(point.latitude, point.longitude);
                GasolinaApp.setZoomLevel(map.getCameraPosition().zoom);
            }
        });
        // abrir actividad ManagePE
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                // ... open activity
                Intent intent = new Intent();
                intent.setClass(getActivity().getApplicationContext(),
                        ManagePE.class);
                // The intent extra and the stored selection are the snippet index plus one, so
                // prefix "000" gives 1.
                int idGasolinerabyLayout = Integer.parseInt(marker.getSnippet().substring(0,3))+1;
                GasolinaApp.setSeleccionado(idGasolinerabyLayout);
                intent.putExtra("idGasolineraEP", idGasolinerabyLayout);
                startActivity(intent);
            }
        });
        // Arrastrar marcador: recordar la gasolinera y su nueva posicion
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            public void onMarkerDragStart(Marker marker) {
                // Maps the dragged marker back to its list position through the snippet prefix,
                // and remembers that station's id for the step that follows the drag.
                int idGasolineByLayout = Integer.parseInt(marker.getSnippet().substring(0,3));
                GasolinaApp.lastDraggedMarker = GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(idGasolineByLayout).getidGasolinera();
            }
            public void onMarkerDragEnd(Marker marker) {
                // origen en el punto LatLng del marker
                GasolinaApp.movedtoLat = marker.getPosition().latitude;
                GasolinaApp.movedtoLon = marker.getPosition().longitude;
                // The new coordinates are stored in GasolinaApp before dialog 4 is requested, so
                // they are in place when it opens.
                gasActivity.showDialog(4);

            }
            public void onMarkerDrag(Marker marker) {}
        });

        // Draws the heat map for the current fuel type as soon as the map exists, before any
        // markers are drawn.
        addHeatMap(GasolinaApp.tipoGasolina);
    }

    /**
     * Shows the progress dialog, then runs the search on a new thread because refreshJSON does
     * network I/O. The dialog is removed when refreshJSON returns, whatever its result.
     */
    public void showbasedOnLatLng(final double lat, final double lon) {
        gasActivity.showDialog(PROGRESS_DIALOG);
        tDialog = new Thread()
        {
            public void run() {
                refreshJSON(BASEDONPOINTING, lat, lon, "", "");
                gasActivity.removeDialog(PROGRESS_DIALOG);
            }
        };
        tDialog.start();
    }


    /**
     * Returns the number of entries in the response's results array, 0 when the server reports no
     * results, or -1 on any exception. It blocks on the network, so callers must run it off the
     * main thread. For any other value of e the switch adds no query, and the base URL is
     * requested bare.
     */
    public int refreshJSON(int e, double lat, double lon, String origen, String destino) {

        try {
            url = GasolinaApp.urlstatic;
            orden = "&pref="+GasolinaApp.tipoGasolina;
            maxFecha = "&fecha="+GasolinaApp.lasUpdated;
            radio = "&radio="+GasolinaApp.radio;
            limit = "&limit="+GasolinaApp.numresults;
            switch(e) {

                case COMUNITYSELECTED:// comunidad
                    // For example, comunidad "Madrid" gives
                    // ?comunidad=Madrid&pref=…&fecha=…&limit=…. The one-argument URLEncoder.encode
                    // uses the platform default charset, while ROUTEMODE names utf-8.
                    url += "?comunidad=" + URLEncoder.encode(comunidadSeleccionada) + orden + maxFecha + limit;

                    // The hash is taken over the URL built so far, so the secureUrl part must come
                    // last. Any parameter appended after this line would lie outside the hashed
                    // text.
                    url += GasolinaApp.secureUrl(GasolinaApp.md5(url));
                    break;

                case PROVINCESELECTED:
                    url += "?provinciaSel=" + URLEncoder.encode(provinciaSeleccionada) + orden + maxFecha + limit;

                    url += GasolinaApp.secureUrl(GasolinaApp.md5(url));
                    break;

                case CITYSELECTED://city
                    url += "?ciudad=" + URLEncoder.encode(ciudadSeleccionada) + "&provinciaSel=" + URLEncoder.encode(provinciaSeleccionada)+orden+maxFecha+limit;
                    url += GasolinaApp.secureUrl(GasolinaApp.md5(url));
                    break;

                case BASEDONPOINTING://center data
                    // Coordinates are appended with Java's default double formatting, for example
                    // lat=40.4168. Only this mode sends radio.
                    url += "?lat=" + lat + "&lon=" + lon + orden+maxFecha + radio + limit;
                    url += GasolinaApp.secureUrl(GasolinaApp.md5(url));
                    break;

                case ROUTEMODE:// route
                    url += "?origen=" + URLEncoder.encode(origen, "utf-8")+ "&destino="+URLEncoder.encode(destino, "utf-8")+orden+maxFecha+limit;
                    url += GasolinaApp.secureUrl(GasolinaApp.md5(url));
                    break;


            }
            // Set before the request is made, so it is already true even when the download then
            // fails.
            GasolinaApp.newData = true;

            // Antes de iniciar la conexion borramos la lista anterior
            try {
                GasolinaApp.setResetList(true);
                URL url = new URL(this.url);
                // Create connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuilder total = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    total.append(line);
                }


                // Any null JSON value in the body after its first character counts as a search
                // with no results, as do an empty body and an exact empty results array.
                if (total.indexOf(":null") > 0) { // busqueda sin resultados ( el resultado devuelve en su json null )
                    return 0;
                } else if (total.toString().isEmpty() || total.toString().equals("{\"results\":[]}")) {
// Sin resultados
                    return 0;
                } else {

// Cada elemento de "results" trae en "result" el JSON de una gasolinera

                    JSONObject jsonResult = new JSONObject(total.toString());
                    // Each results element carries a result field whose value is itself a JSON
                    // string, so it is parsed a second time. lat and long arrive as strings and
                    // are converted with Double.valueOf.
                    JSONArray arrayResults = jsonResult.getJSONArray("results");
                    // The new list replaces the on-screen results and is sized to the response
                    // length before any station is added.
                    GasolinaApp.setaGasResultadosEnPantalla(new GasolineraArr(arrayResults.length()));

                    for (int i = 0; i < arrayResults.length(); i++) {

                        JSONObject res = arrayResults.getJSONObject(i);
                        // A missing field in any element throws JSONException. That ends the loop
                        // and makes the call return -1 with the list only partly filled.
                        String resultString = res.getString("result");
                        JSONObject instance = new JSONObject(resultString);
                        double latitud = Double.valueOf(instance.getString("lat"));
                        double longitu = Double.valueOf(instance.getString("long"));
                        int idGasolinera = instance.getInt("idGasolinera");
                        String marca = instance.getString("marca");
                        String informacion = instance.getString("InfoPetrol");
                        String ciudad = instance.getString("ciudad");
                        String extraInfo = instance.getString("ExtraInfo");
                        String fecha = instance.getString("fecha");
                        String calle = instance.getString("calle");
                        try {
                            // A station whose construction or addition throws is skipped, and the
                            // loop goes on with the next element.
                            GasolinaApp.getaGasResultadosEnPantalla().addGasolinera(new Gasolinera(latitud, longitu, marca, informacion, ciudad, extraInfo, fecha, idGasolinera, calle));
                        } catch (Exception y) {
                        }
                    }

                    // salida counts response entries, including any that were skipped above.
                    int salida = arrayResults.length();
                    // The redraw is posted to the main thread, with e passed as the mode.
                    mostrarResultadosEnPantalla(e);

                    return salida;
                }

            } catch (IOException ex){
                ex.printStackTrace();
                return -1;
            } catch (Exception ex) {
                ex.printStackTrace();//internal error
                return -1;
            }


        } catch (Throwable e2) {
            // Anything thrown while building the URL ends here with -1, such as a null selected
            // name or an unsupported encoding.
            return -1;
        }

    }

    public GoogleMap getMap() {
        return map;
    }

    public MapView getMapView() {
        return mapView;
    }

    public void setMap(GoogleMap mp) {
        this.map = mp;
    }

    public void setMapView(MapView mp) {
        this.mapView = mp;
    }
}
