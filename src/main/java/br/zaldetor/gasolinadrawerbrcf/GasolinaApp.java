/*
 * Holds state shared across the app's screens and a set of static helpers. Static fields carry the
 * current query settings, selected station, map zoom, the on-screen result list and the chart
 * series. Any caller in the process reads and writes them through static accessors. The helpers
 * turn a fuel code into a label, build a timestamped MD5 query suffix, map a brand name to a
 * marker drawable, rasterize a vector drawable and test whether text parses as a number. One
 * lazily created instance keeps the context and per-brand marker icons; getGasolinaApp must run
 * before getInstance returns anything but null, and each icon getter returns null until its setter
 * has run.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;

public class GasolinaApp {

    private BitmapDescriptor IPP;
    private BitmapDescriptor PETROBRAS;
    private BitmapDescriptor gasolinera;
    private BitmapDescriptor LATINA;
    private BitmapDescriptor SHELL;
    private BitmapDescriptor COSAN;
    private BitmapDescriptor ALE;
    private BitmapDescriptor SABBA;
    private BitmapDescriptor SP;
    private BitmapDescriptor ATEM;
    private BitmapDescriptor DISLUB;
    private BitmapDescriptor EQUADOR;
    private BitmapDescriptor SATELITE;
    private BitmapDescriptor mipunto;
    private BitmapDescriptor ULTRAGAZ;
    private BitmapDescriptor CHARRUA;
    private BitmapDescriptor SETTA;
    private BitmapDescriptor RAIZEN;
    private BitmapDescriptor FOGAS;
    private BitmapDescriptor POTENCIAL;
    private BitmapDescriptor RODOIL;
    private BitmapDescriptor COPAGAZ;
    private BitmapDescriptor TAURUS;
    private BitmapDescriptor NGB;

    /**
     * Context handed to the constructor, which only the first getGasolinaApp call reaches; later
     * calls with another context leave it unchanged.
     */
    private Context contextApp;

    /**
     * The price server's address comes from the "gasolina.server" setting (a system property), so
     * that a run can point it at another host.
     */
    private static final String server = System.getProperty("gasolina.server", "https://fuelprices.example");

    /**
     * Both endpoints are built once, when the class loads, so changing the gasolina.server
     * property afterwards does not change them.
     */
    public static final String urlstatic = server + "/altaweb/gmCBrasil.php";

    public static final String urlErrors = server + "/altaweb/sendErrors.php";

    public static boolean newData = true;

    public static String numresults = "40";
    public static String radio = "15";
    public static String lasUpdated = "21";
    /**
     * Starts empty, which giveMeTipoGasolina treats like an unknown code and labels "Gasolina".
     */
    public static String tipoGasolina = "";
    public static double movedtoLat;
    public static double movedtoLon;

    private static GasolinaApp singleton;
    private static GasolineraArr aGasResultadosEnPantalla;

    private static boolean resetList = true;

    /**
     * Starting map zoom until setZoomLevel stores another value.
     */
    private static float zoomLevel = 5;

    /**
     * Filled outside this class and read by GraficasAVG, which sorts this same array in place, so
     * any later reader sees it in ascending order.
     */
    public static Number[] series1Numbers;
    public static int seleccionado;
    public static int lastDraggedMarker;

    public static final int numTarjetas = 105;
    public static final int numMarcasPref = 41;

    /**
     * Appended after the URL and timestamp in the text that secureUrl hashes; changing it changes
     * every secure value produced.
     */
    private static String grant =
            "IjoiMiw4OTAiLCJjaXVkYWQiOiJEaXgtIFNlcHQgUm9zYWRvIiwiRXh0cmFJbmZvIjoiTkFUQUwiLCJjYWxsZSI6IkF2ZW5pZGEgQ2FwaXRcdTAwZTNvIE1vciBHb3V2ZWlhLCAxMjQ1IDAiLCJmZWNoYSI6IjE0LTA0LTIwMjAifX0seyJyZXN1bHQiOnsiaWRHYXNvbGluZXJhI";

    public GasolinaApp(Context app) {

        this.contextApp = app;
    }

    /**
     * Compares with a Collator for the default locale at PRIMARY strength, so case and accent
     * differences are ignored: "Sabbá" and "SABBA" count as the same. A new Collator is built on
     * each call.
     */
    public static boolean isSame(String str1, String str2) {
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);

        return collator.compare(str1,str2) == 0;
    }

    /**
     * Maps the stored code to a fixed label: "1" gives "Etanol" and "6" gives "Gasolina Adit.",
     * while the empty default or any unknown code falls back to "Gasolina". tipoGasolina must not
     * be null, since equals is called on it.
     */
    public static String giveMeTipoGasolina() {

        if(tipoGasolina.equals("0"))
            return "Gasolina";
        else if(tipoGasolina.equals("1"))
            return "Etanol";
        else if(tipoGasolina.equals("2"))
            return "GNV";
        if(tipoGasolina.equals("3"))
            return "Diesel";
        else if(tipoGasolina.equals("4"))
            return "Diesel S10";
        else if(tipoGasolina.equals("5"))
            return "GLP";
        else if(tipoGasolina.equals("6"))
            return "Gasolina Adit.";
        else
            return "Gasolina";

    }

    /**
     * Returns only a query suffix, not a full URL. The hash input is url, the current time in
     * milliseconds and grant joined as text. With url "u" at time 1700 the input is "u1700"
     * followed by grant, and the result is "&timestamp=1700&secure=" plus 32 hex digits. Calls in
     * different milliseconds give different suffixes.
     */
    public static String secureUrl(String url){

        long timestamp = System.currentTimeMillis();

        String md = GasolinaApp.md5(url + timestamp + grant);

        String urlsegura = "&timestamp=" + timestamp + "&secure=" + md;

        return urlsegura;

    }

    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII input can hash
     * differently under another default. Returns 32 lowercase hex digits, or an empty string if
     * the runtime has no MD5 implementation.
     */
    public static String md5(String input) {

        try {

            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex)
            StringBuilder hexString = new StringBuilder();
            byte byteData[] = digest.digest();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff stops sign extension: byte -1 alone would give "ffffffff",
                // while 0xff & -1 is 255, giving "ff".
                String hex = Integer.toHexString(0xff & byteData[i]);
                // toHexString drops leading zeros, so byte 10 gives "a" and is padded to "0a";
                // each byte must add exactly two digits.
                while (hex.length() < 2)
                    hex = "0" + hex;
                hexString.append(hex);
            }
            return hexString.toString();


        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }

        return "";

    }

    /**
     * Draws the drawable onto a new ARGB_8888 bitmap of its intrinsic size. It throws if
     * drawableId names no resource. It also throws if the drawable reports no intrinsic size (-1),
     * since Bitmap.createBitmap rejects a width or height of zero or less.
     */
    public static Bitmap generateBitmapFromVectorDrawable(Context context, int drawableId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableId);

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; a drawable's bounds start as an empty rectangle, and the
        // bitmap would stay transparent.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;

    }

        /**
         * Checks prefixes in order and returns the first match. Matching is case- and
         * accent-sensitive: "Shell" falls through to gasolinera2, while "SPX" maps to sp.
         * "SATELITE" maps to the mylocation drawable. A null marca throws NullPointerException.
         */
        public static int dameResourceInt(String marca) {
        if (marca.startsWith("PETROBRAS")) {
            return R.drawable.petrobras;
        } else if (marca.startsWith("IPIRANGA")) {
            return R.drawable.ipp;
        } else if (marca.startsWith("SHELL")) {
            return R.drawable.shell;
        } else if (marca.startsWith("COSAN")) {
            return R.drawable.cosan;
        } else if (marca.startsWith("ALE") || marca.startsWith("ALESAT")) {
            return R.drawable.ale;
        } else if (marca.startsWith("SABBÁ")){
            return R.drawable.sabba;
        } else if (marca.startsWith("SP")){
            return R.drawable.sp;
        } else if (marca.startsWith("ATEMS") || marca.startsWith("ATEM' S")){
            return R.drawable.atem;
        } else if (marca.startsWith("DISLUB")){
            return R.drawable.dislub;
        } else if (marca.startsWith("LATINA")){
            return R.drawable.latina;
        } else if (marca.startsWith("EQUADOR")){
            return R.drawable.equador;
        } else if (marca.startsWith("NACIONAL G")){
            return R.drawable.ngb;
        } else if (marca.startsWith("ULTRAGAZ")){
            return R.drawable.ultragaz;
        } else if (marca.startsWith("SATELITE")){
            return R.drawable.mylocation;
        } else if (marca.startsWith("CHARRUA")){
            return R.drawable.charrua;
        } else if (marca.startsWith("SETTA")){
            return R.drawable.setta;
        } else if (marca.startsWith("RAIZEN")){
            return R.drawable.raizen;
        } else if (marca.startsWith("FOGAS")){
            return R.drawable.fogas;
        } else if (marca.startsWith("POTENCIAL")){
            return R.drawable.potencial;
        } else if (marca.startsWith("RODOIL")){
            return R.drawable.rodoil;
        } else if (marca.startsWith("COPAGAZ")){
            return R.drawable.copagaz;
        } else if (marca.startsWith("TAURUS")){
            return R.drawable.taurus;
        } else if (marca.startsWith("SUPERGASBRAS ENERGIA")){
            return R.drawable.supergas;
        } else if (marca.startsWith("COPA ENERGIA")){
            return R.drawable.copa;
        } else if (marca.startsWith("VIBRA")){
            return R.drawable.vibra;
        } else {
            return R.drawable.gasolinera2;
        }
    }

    /**
     * Accepts anything Double.parseDouble accepts, including surrounding spaces, exponents like
     * "1e3" and "NaN". A comma decimal such as "5,49" returns false. A null argument throws
     * NullPointerException, which is not caught.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            @SuppressWarnings("unused")
            double d = Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns null until getGasolinaApp has created the instance.
     */
    public static GasolinaApp getInstance() {
        return (singleton);
    }

    /**
     * Creates the instance on the first call only; later calls ignore ctxt and return the existing
     * one.
     */
    public static GasolinaApp getGasolinaApp(Context ctxt) {
        if (singleton == null) {
            singleton=new GasolinaApp(ctxt);
        }

        return(singleton);
    }

    public static boolean getResetList() {return resetList;}

    public static int getSeleccionado() {return seleccionado;}

    public static float getZoomLevel() {return zoomLevel;}

    /**
     * Returns the list last stored by setaGasResultadosEnPantalla, or null if none has been
     * stored.
     */
    public static GasolineraArr getaGasResultadosEnPantalla() {
        return aGasResultadosEnPantalla;
    }

    public static void setResetList(boolean bool) {resetList = bool;}

    public static void setSeleccionado(int sel){
        seleccionado = sel;
    }

    public static void setZoomLevel(float level) {zoomLevel = level;}

    public static void setaGasResultadosEnPantalla(GasolineraArr gasolineraArr) {aGasResultadosEnPantalla = gasolineraArr;}

    /**
     * Each icon getter returns whatever its matching setter last stored, null before that; nothing
     * in this class builds the descriptors.
     */
    public BitmapDescriptor getIPP() {
        return IPP;
    }

    public void setIPP(BitmapDescriptor IPP) {
        this.IPP = IPP;
    }

    public BitmapDescriptor getPETROBRAS() {
        return PETROBRAS;
    }

    public void setPETROBRAS(BitmapDescriptor PETROBRAS) {
        this.PETROBRAS = PETROBRAS;
    }

    public BitmapDescriptor getGasolinera() {
        return gasolinera;
    }

    public void setGasolinera(BitmapDescriptor gasolinera) {
        this.gasolinera = gasolinera;
    }

    public BitmapDescriptor getLATINA() {
        return LATINA;
    }

    public void setLATINA(BitmapDescriptor LATINA) {
        this.LATINA = LATINA;
    }

    public BitmapDescriptor getSHELL() {
        return SHELL;
    }

    public void setSHELL(BitmapDescriptor SHELL) {
        this.SHELL = SHELL;
    }

    public BitmapDescriptor getMipunto() {
        return mipunto;
    }

    public void setMipunto(BitmapDescriptor mipunto) {
        this.mipunto = mipunto;
    }

    public BitmapDescriptor getCOSAN() {
        return COSAN;
    }

    public void setCOSAN(BitmapDescriptor COSAN) {
        this.COSAN = COSAN;
    }

    public BitmapDescriptor getALE() {
        return ALE;
    }

    public void setALE(BitmapDescriptor ALE) {
        this.ALE = ALE;
    }

    public BitmapDescriptor getSABBA() {
        return SABBA;
    }

    public void setSABBA(BitmapDescriptor SABBA) {
        this.SABBA = SABBA;
    }

    public BitmapDescriptor getSP() {
        return SP;
    }

    public void setSP(BitmapDescriptor SP) {
        this.SP = SP;
    }

    public BitmapDescriptor getATEM() {
        return ATEM;
    }

    public void setATEM(BitmapDescriptor ATEM) {
        this.ATEM = ATEM;
    }

    public BitmapDescriptor getDISLUB() {
        return DISLUB;
    }

    public void setDISLUB(BitmapDescriptor DISLUB) {
        this.DISLUB = DISLUB;
    }

    public BitmapDescriptor getEQUADOR() {
        return EQUADOR;
    }

    public void setEQUADOR(BitmapDescriptor EQUADOR) {
        this.EQUADOR = EQUADOR;
    }

    public BitmapDescriptor getSATELITE() {
        return SATELITE;
    }

    public void setSATELITE(BitmapDescriptor SATELITE) {
        this.SATELITE = SATELITE;
    }

    public BitmapDescriptor getULTRAGAZ() {
        return ULTRAGAZ;
    }

    public void setULTRAGAZ(BitmapDescriptor ULTRAGAZ) {
        this.ULTRAGAZ = ULTRAGAZ;
    }

    public BitmapDescriptor getCHARRUA() {
        return CHARRUA;
    }

    public void setCHARRUA(BitmapDescriptor CHARRUA) {
        this.CHARRUA = CHARRUA;
    }

    public BitmapDescriptor getSETTA() {
        return SETTA;
    }

    public void setSETTA(BitmapDescriptor SETTA) {
        this.SETTA = SETTA;
    }

    public BitmapDescriptor getRAIZEN() {
        return RAIZEN;
    }

    public void setRAIZEN(BitmapDescriptor RAIZEN) {
        this.RAIZEN = RAIZEN;
    }

    public BitmapDescriptor getNGB() {
        return NGB;
    }

    public void setNGB(BitmapDescriptor NGB) {
        this.NGB = NGB;
    }

}
