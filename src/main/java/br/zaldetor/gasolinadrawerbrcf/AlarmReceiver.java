/*
 * Fires a fuel price notification for a station when a scheduled broadcast arrives. onReceive
 * reads the station id from the intent and, on a worker thread, scans the alarms saved in default
 * shared preferences for that id. If today's weekday is among the alarm's days, it calls
 * refreshJSON. refreshJSON queries the price service, formats the non-zero prices and posts a
 * notification that opens GraficasAVGIntent for the station.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set on each broadcast; getInt yields 1 when the extra is absent, so the text is then "1".
     */
    String idGasolineraBundleS;
    NotificationManager notificationManager;
    Context context;


    @Override
    public void onReceive(final Context context, final Intent intent) {

        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        idGasolineraBundleS = Integer.toString(intent.getExtras().getInt("idGasolinera", 1));

        // The network request cannot run on the receiver's main thread, so the work moves to a
        // background thread; goAsync keeps the broadcast alive until it finishes.
        final PendingResult pendingResult = goAsync();
        new Thread( new Runnable() {
            @Override
            public void run() {
                try{
                    ArrayList<String> alarms = getStringArrayPref("alarms");

                    // Alarms are stored as groups of four entries: station id, hour, weekdays, brand.
                    for (int i = 0; i < alarms.size(); i++) {
                        // Only these eight offsets are checked, so only the first eight stored
                        // alarms can match; an alarm starting at entry 32 is never examined.
                        if (i == 0 || i == 4 ||
                                i == 8 || i == 12 ||
                                i == 16 || i == 20 ||
                                i == 24 || i == 28
                        ) {

                            // The id entry has three leading characters before the number that are
                            // cut off here, so a shorter entry throws.
                            String idGasolineraL = alarms.get(i).substring(3);

                            if (idGasolineraL.equals(idGasolineraBundleS)) {

                                Calendar cal = Calendar.getInstance(); // get whatever Calendar instance you want
                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the
                                // weekdays entry must use that numbering, e.g. "2,4" for Monday
                                // and Wednesday; the hour entry at i+1 is not read.
                                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                                if (inArray(dayOfWeek, alarms.get(i + 2))) {
                                    refreshJSON(idGasolineraBundleS);
                                    // Returning after the first match fetches the station once
                                    // even if saved twice; the finally block still finishes the
                                    // broadcast.
                                    return;
                                }
                            }
                        }
                    }
                }
                catch (Exception Ex){
                    // Any failure, such as a list ending before i+2, is only logged, and no
                    // notification is posted.
                    Ex.printStackTrace();
                }
                finally {
                    pendingResult.finish();
                }
            }
        }).start();

    }

    /**
     * Returns an empty list when the key is missing or its text does not parse as a JSON array.
     */
    public ArrayList<String> getStringArrayPref(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String json = prefs.getString(key, null);
        ArrayList<String> alarms = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    String value = a.optString(i);
                    alarms.add(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return alarms;
    }

    /**
     * Returns the length of the results array on success and -1 on any failure, including an empty
     * array, where getJSONObject(0) throws.
     */
    public int refreshJSON( String id) {

        HttpURLConnection urlConnection = null;
        int i =0 ;
        try{

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            String preJSONURL = GasolinaApp.urlstatic + "?idGasolineraService=";

            String URLPost = preJSONURL + id;

            //Create a string from MD5 Hash at bytes
            String md5 = GasolinaApp.md5( URLPost );

            //Secure URL
            String secureParameter = GasolinaApp.secureUrl( md5 );

            // The signature is computed over the whole URL with the id and then appended, so
            // changing the base URL or parameter changes the signature.
            URLPost = URLPost +  secureParameter;

            URL url = new URL(URLPost);
            urlConnection = (HttpURLConnection) url.openConnection();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();

            String line = null;
            // readLine strips line breaks, so the body is joined into one string before parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String jsonString = sb.toString();
            JSONObject datosJSON;

                // parsing data
                datosJSON = new JSONObject(jsonString);
                JSONArray gasolineras = datosJSON.getJSONArray("results");

                JSONObject json_data = gasolineras.getJSONObject(0);
                String ExtraInfoGasolina      = json_data.getString("ExtraInfoGasolina");
                String ExtraInfoEtanol        = json_data.getString("ExtraInfoEtanol");
                String ExtraInfoGNV           = json_data.getString("ExtraInfoGNV");
                String ExtraInfoDiesel        = json_data.getString("ExtraInfoDiesel");
                String ExtraInfoDieselS10     = json_data.getString("ExtraInfoDieselS10");
                String ExtraInfoGLP           = json_data.getString("ExtraInfoGLP");

                String g = ""; String E = ""; String gnv = ""; String d = ""; String S10 = ""; String GLP = "";
                // A price of "0" is left out, and every label but the first starts with a tab:
                // gasoline 5.49, ethanol 0, diesel 6.10 gives "Gas: 5.49\tDie: 6.10".
                if (!ExtraInfoGasolina.equals("0")) g = "Gas: "+  ExtraInfoGasolina;
                if (!ExtraInfoEtanol.equals("0")) E = "\tEt: " + ExtraInfoEtanol;
                if (!ExtraInfoGNV.equals("0")) gnv = "\tGNV: " + ExtraInfoGNV;
                if (!ExtraInfoDiesel.equals("0")) d = "\tDie: " + ExtraInfoDiesel;
                if (!ExtraInfoDieselS10.equals("0")) S10 = "\tS10: " + ExtraInfoDieselS10;
                if (!ExtraInfoGLP.equals("0")) GLP = "\tGLP: " + ExtraInfoGLP;

                String marca = json_data.getString("marca");
                String calle = json_data.getString("calle");

                String contextText= json_data.getString("ciudad") + " " + calle;
                int iconId = R.drawable.gasolinera2;
                // Keeps the generic station icon when dameResourceInt throws for the brand.
                try{ iconId = GasolinaApp.dameResourceInt(marca); } catch (Exception Ex) { }

                String total = g+E+gnv+d+S10+GLP;
                // When every price is "0" nothing is posted, yet the method still returns the
                // result count.
                if (!total.equals("")){
                    NotificationCompat.Builder mynotification = new NotificationCompat.Builder(context.getApplicationContext(), "notify_001");
                    NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                    bigText.setBigContentTitle(contextText);
                    bigText.setSummaryText(total);
                    mynotification.setSmallIcon(iconId);
                    mynotification.setLargeIcon(GasolinaApp.generateBitmapFromVectorDrawable(context, iconId));
                    mynotification.setContentTitle(contextText);
                    mynotification.setContentText(total);

                    mynotification.setPriority(3);
                    Intent contentIntent = new Intent(context, GraficasAVGIntent.class);

                    long when = System.currentTimeMillis();

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

                    // The id arrives as text, so it is parsed back to an int for the extra; a
                    // non-numeric id throws and the method returns -1.
                    contentIntent.putExtra("idGasolinera", Integer.parseInt(id));
                    contentIntent.putExtra("seleccion", 3);

                    stackBuilder.addNextIntent(contentIntent);

                    // A random request code keeps each PendingIntent separate; intents differing
                    // only in extras would otherwise resolve to the same one.
                    mynotification.setContentIntent(stackBuilder.getPendingIntent(new Random().nextInt(), PendingIntent.FLAG_IMMUTABLE));

                    mynotification.setStyle(bigText);

                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);



                    // Android 8 and later need a channel; channel "0" is created on each call and
                    // replaces the builder's "notify_001" id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        String channelId = "0";
                        NotificationChannel channel = new NotificationChannel(
                                channelId,
                                "gasapp ",
                                NotificationManager.IMPORTANCE_DEFAULT);
                        nm.createNotificationChannel(channel);
                        mynotification.setChannelId(channelId);
                    }

                    mynotification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

                    mynotification.setAutoCancel(true);


                    // A random notification id keeps each alert separate instead of replacing an
                    // earlier one.
                    nm.notify(new Random().nextInt(), mynotification.build());

                }

                i = gasolineras.length();


        }catch( java.io.IOException e){i = -1;
        } catch (Exception ex) {
            ex.printStackTrace(); i = -1;

        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        return i;
    }

    /**
     * Splits on commas and compares each piece exactly with the number as text: 4 is found in
     * "2,4" but not in "2, 4" or "".
     */
    public boolean inArray(int value, String arrayAsString) {

        String array[] = arrayAsString.split(",");
        for (int i = 0; array.length > i; i++) {

            if (array[i].equals(Integer.toString(value))) return true;
        }
        return false;


    }
}
