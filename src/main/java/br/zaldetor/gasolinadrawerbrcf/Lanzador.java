/*
 * Handles a broadcast by reading the stored alarm list and, for each alarm, either posting a price
 * notification for a station or scheduling a daily repeating alarm for it. onReceive holds the
 * broadcast open with goAsync and walks the list on a worker thread. refreshJSON splits on the
 * time value: "-1" means fetch the station now and notify if today is one of its listed weekdays,
 * and an "H:M" value registers an AlarmManager alarm that later reaches AlarmReceiver. The context
 * field set in onReceive is used by the other methods.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lanzador extends BroadcastReceiver {
	
	
	/**
	 * Set in onReceive; getStringArrayPref and refreshJSON read it, so they depend on a broadcast
	 * having arrived first.
	 */
	Context context;
	NotificationManager notificationManager;
	/**
	 * Created lazily by inStringArray and kept for the life of this receiver object.
	 */
	private Set<String> alarmasHash=null;

	@Override  
	  public void onReceive(Context context, Intent intent) {
	    this.context=context;
 

		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Runs on a separate thread because refreshJSON does network I/O. goAsync keeps the
		// broadcast alive until the thread finishes.
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {

			public void run() {

				try {

					// An absent or malformed preference gives an empty list, so no alarm is
					// processed.
					ArrayList<String> alarmas= getStringArrayPref("alarms");
					for (int i=0; i<alarmas.size();i++)
					{
						// cada alarma ocupa cuatro posiciones en la lista
						if (i==0||i==4||i==8||i==12||i==16||i==20||i==24||i==28)
						{
							// Entry i holds the station id after a three-character prefix, i+1 the
							// time or "-1", and i+2 the comma-separated weekdays; the fourth entry
							// of each group is not read here. Only start indices up to 28 are
							// checked, so at most eight alarms are handled. If the list ends
							// before i+2, the out-of-range exception lands in the catch below and
							// stops the loop.
							refreshJSON(alarmas.get(i).substring(3), alarmas.get(i+1),alarmas.get(i+2));
						}

					}
					}

				catch(Exception e)
					{
					e.printStackTrace();

					}
				finally {
					// finish must run even after an exception, or the system keeps the broadcast
					// open.
					pendingResult.finish();
				}

			}

		}).start();


	  }


	/**
	 * Reads a preference holding JSON array text and returns its items as strings, with optString
	 * turning non-string items into text. Malformed JSON is printed and gives an empty list.
	 */
	public ArrayList<String> getStringArrayPref(String key) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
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
	 * hhMM decides the action: "-1" fetches the station and may notify, and any other value must
	 * be "H:M" digits, which schedules the daily alarm. Errors in the fetch branch are printed and
	 * swallowed, while errors in the scheduling branch, such as a time without a colon, reach
	 * onReceive's catch.
	 */
	public void refreshJSON(String idGasolinera, String hhMM, String diasNo)
	{
		String chain = null;
		JSONObject jsonObject = null;
		
        URL url=null;
        HttpURLConnection httpConn=null;
         
	        String urlString = ""; // URL to call
	        
	        String urlSelected="";
	        String urlSelectedSecure="";
	        
	        if (hhMM.equals("-1"))
	        {
				// Only the station id goes into the query; the token is built from the MD5 of this
				// URL and appended.
				urlSelected=GasolinaApp.urlstatic+"?idGasolineraService="+idGasolinera; // remaining arguments

				urlSelectedSecure=GasolinaApp.secureUrl(GasolinaApp.md5(urlSelected));

				urlString=urlSelected+urlSelectedSecure;
				
		    try{

				url = new URL(urlString);
				URLConnection ucon = url.openConnection();
				httpConn = (HttpURLConnection) ucon;
				
				
				BufferedInputStream in = new BufferedInputStream(httpConn.getInputStream());
				
				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = r.readLine()) != null) {
				    total.append(line);
				}
				
				
				
				chain = total.toString();
				
				jsonObject = new JSONObject(chain);

			        // Only the first entry of "results" is read; an empty array throws and no
			        // notification is posted.
			        JSONObject jsonChildNode = jsonObject.getJSONArray("results").getJSONObject(0);
			        String fS1 = jsonChildNode.getString("ExtraInfoGasolina");
					String fS2 = jsonChildNode.getString("ExtraInfoEtanol");

					String fS3 = jsonChildNode.getString("ExtraInfoGNV");
					String fS4 = jsonChildNode.getString("ExtraInfoDiesel");
					String fS5 = jsonChildNode.getString("ExtraInfoDieselS10");
					String fS6 = jsonChildNode.getString("ExtraInfoGLP");
					String fS7 = jsonChildNode.getString("ExtraInfoGasolinaAditivada");


			        // Each price is kept only when it is not the text "0" and gets a short label,
			        // and every price after the first starts with a tab. For example "5.49" for
			        // gasoline, "0" for ethanol and "6.10" for diesel give "Gas: 5.49\tDie: 6.10".
			        if (!fS1.equals("0"))
					fS1="Gas: "+fS1;
					else
					fS1="";

					if (!fS2.equals("0"))
						fS2="\tEt: "+fS2;
					else
						fS2="";

					if (!fS3.equals("0"))
						fS3="\tGNV: "+fS3;
					else
						fS3="";

					if (!fS4.equals("0"))
						fS4="\tDie: "+fS4;
					else
						fS4="";

					if (!fS5.equals("0"))
						fS5="\tS10: "+fS5;
					else
						fS5="";

					if (!fS6.equals("0"))
						fS6="\tGLP: "+fS6;
					else
						fS6="";

					if (!fS7.equals("0"))
						fS7="\tGAdt: "+fS7;
					else
						fS7="";


			        String marca = jsonChildNode.getString("marca");

			        String cl = jsonChildNode.getString("calle");

			        String cd = jsonChildNode.getString("ciudad");


			        String contextText=cd+" "+cl;

					Calendar currentCalendar = Calendar.getInstance();

					// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so diasNo
					// must list those numbers.
					if (inArray(currentCalendar.get(Calendar.DAY_OF_WEEK), diasNo))
					{
					int iconResourceTypeInt;
					try {
						// A brand with no icon mapping falls back to the generic station drawable.
						iconResourceTypeInt=GasolinaApp.dameResourceInt(marca);
					} catch (Exception e) {
						iconResourceTypeInt=R.drawable.gasolinera2;
					}

			        String precios = fS1+fS2+fS3+fS4+fS5+fS6+fS7;

			        if (inArray(currentCalendar.get(Calendar.DAY_OF_WEEK), diasNo))
			        {
						try {
							iconResourceTypeInt=GasolinaApp.dameResourceInt(marca);
						} catch (Exception e) {
						}

			        // If every price is "0" the text is empty and nothing is posted.
			        if (!precios.equals(""))
			        {


						//NOTIFICATIONS

							NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context.getApplicationContext(),
									"notify_001");
							NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
							bigText.setBigContentTitle(contextText);
							bigText.setSummaryText(precios);
							builder.setSmallIcon(iconResourceTypeInt);
							builder.setLargeIcon(GasolinaApp.generateBitmapFromVectorDrawable(context, iconResourceTypeInt));
							builder.setContentTitle(contextText);
							builder.setContentText(precios);
							builder.setPriority(3);
							// A tap opens GraficasAVGIntent with "seleccion" 3, its
							// GASOLINERACONCRETA case, for this station; idGasolinera must parse
							// as an int or the outer catch ends the method.
							Intent intentGas = new Intent(context, GraficasAVGIntent.class);

							long m=System.currentTimeMillis();
							TaskStackBuilder stackBuilder = TaskStackBuilder
									.create(context);

							intentGas.putExtra("idGasolinera", Integer.parseInt(idGasolinera));
							intentGas.putExtra("seleccion", 3);

							// Adds the Intent that starts the Activity to the top of the stack
							stackBuilder.addNextIntent(intentGas);
							// A random request code gives each notification its own PendingIntent,
							// so it does not reuse an earlier one that carries another station's
							// id extra.
							PendingIntent resultPendingIntent =
									stackBuilder.getPendingIntent(
											new Random().nextInt(),
											PendingIntent.FLAG_IMMUTABLE
									);
							builder.setContentIntent(resultPendingIntent);

							builder.setStyle(bigText);

							NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

							// Notification channels exist from Android 8.0; channel "0" is created
							// and set on the builder, replacing the "notify_001" id given to its
							// constructor.
							if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
								String channelId = "0";
								NotificationChannel channel = new NotificationChannel(
										channelId,
										"gasapp ",
										NotificationManager.IMPORTANCE_DEFAULT);
								notificationManager.createNotificationChannel(channel);
								builder.setChannelId(channelId);
							}
							builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
							builder.setAutoCancel(true);
							// A random id keeps notifications from replacing one another unless
							// two ids happen to be equal.
							notificationManager.notify(new Random().nextInt(), builder.build());

						}

			        }

					}

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (httpConn != null) httpConn.disconnect();
			}

	        }

	        else
			{
				Calendar calendarAlarm = Calendar.getInstance();
				Calendar calendarNow = Calendar.getInstance();
				calendarNow.setTimeInMillis(System.currentTimeMillis());
				// For example "07:45" sets today at 07:45:00.000; seconds and milliseconds are
				// cleared so the alarm falls exactly on the minute.
				calendarAlarm.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhMM.split(":")[0]));
				calendarAlarm.set(Calendar.MINUTE, Integer.parseInt(hhMM.split(":")[1]));
				calendarAlarm.set(Calendar.SECOND, 0);
				calendarAlarm.set(Calendar.MILLISECOND, 0);

				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intentAlarm = new Intent(context, AlarmReceiver.class);
				Bundle bundle = new Bundle();
				bundle.putInt("idGasolinera", Integer.valueOf(idGasolinera));
				intentAlarm.putExtras(bundle);
				// The station id is the request code, giving one PendingIntent per station;
				// AlarmManager cancels an earlier alarm with an equal PendingIntent, so scheduling
				// a station again replaces its alarm.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(context, Integer.valueOf(idGasolinera), intentAlarm, PendingIntent.FLAG_IMMUTABLE);

				// si la hora ya ha pasado hoy, la primera alarma salta mañana
				if (calendarAlarm.compareTo(calendarNow) <= 0)
				{
					calendarAlarm.add(Calendar.DAY_OF_MONTH, 1);
				}
				// Worked case: at 09:00 a time of 07:45 has passed, so the first trigger is
				// tomorrow at 07:45, then roughly every 24 hours. The inexact repeat lets the
				// system shift it, and RTC_WAKEUP wakes the device.
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendarAlarm.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
			}
    
	}
	
	

	/**
	 * Tests whether value is an exact token of a comma-separated string, with no trimming. For
	 * example 2 in "1,2,7" is true and 2 in "1, 2" is false. An empty string splits into one empty
	 * token, so it is false.
	 */
	public boolean inArray(int value, String inString)
	{
		
		
		int i;
		String stN=value+"";
		
		String []comprobarArray;
		comprobarArray=inString.split(",");
		
		
		
		// Stops at the first match, so i equals the array length only when nothing matched.
		for (i=0; i<comprobarArray.length && comprobarArray[i].equals(stN)!=true; i++);
		
		
		if (i<comprobarArray.length) return true;
		else return false;
		
	}




	/**
	 * Reports whether valor was already seen by this receiver object and records it; the first
	 * call for any value returns false.
	 */
	public boolean inStringArray(String valor)
	{

		if (alarmasHash==null) {
			alarmasHash=new HashSet<String>();
			alarmasHash.add(valor);
			return false;
		}

		if	(alarmasHash.contains(valor))
			return true;

		else {
			alarmasHash.add(valor);
			return false;

		}

	}

}
