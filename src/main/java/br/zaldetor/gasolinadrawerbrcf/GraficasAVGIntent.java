/*
 * Shows a line chart of station values read from a server. onCreate reads the "seleccion" and
 * "idGasolinera" extras, runs refreshJSON on a worker thread and waits for it, then builds one
 * series from the filled series1Numbers field and fixes the vertical range around its smallest and
 * largest value. refreshJSON calls either the bare base URL or, for a single station, a URL
 * carrying the station id, the fuel preference and a token derived from that URL. The stored
 * "pref" fuel preference also sets the chart title through giveMeTipoGasolina.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraficasAVGIntent extends Activity {

	/**
	 * Values compared with the "seleccion" extra in onCreate and with the argument of refreshJSON;
	 * only AVGES and GASOLINERACONCRETA start a request.
	 */
	private static final int AVGES    =0;

	private static final int EVMARCA = 2;
	private static final int GASOLINERACONCRETA = 3;

	private XYPlot XYPlotG95;
	private int idGasolinera;

	private Thread tDialog;

	private String brand = "";

	private static final int TIMEOUT_MILLISEC = 5000;

	/**
	 * Written by the worker thread in refreshJSON and read in onCreate after the join; it stays
	 * null until a request succeeds.
	 */
	private Number[] series1Numbers=null;


	@Override
	protected Dialog onCreateDialog(int id) {
		 // Builds the same progress dialog for any id, with title and message taken from string
		 // resources.
		 return ProgressDialog.show(GraficasAVGIntent.this,
				  GraficasAVGIntent.this.getString(R.string.espere),
				  GraficasAVGIntent.this.getString(R.string.cargando));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.statisticsactivity);

		XYPlotG95 = (XYPlot) findViewById(R.id.simpleXYPlotG95);

		// The title depends only on the stored fuel preference, so it is set before any data is
		// loaded.
		XYPlotG95.setTitle(giveMeTipoGasolina());
		TextView tS=(TextView)findViewById(R.id.titleStatistic);
		tS.setText(getText(R.string.titleIntentGasConcr)+"");


		Bundle bun = getIntent().getExtras();

		/**
		 * 		OBTENEMOS DATOS DEL INTENT Y SELECCIONAMOS QUE HACER
		 */

		int optionSelected= bun.getInt("seleccion");

		// Read for every option, but only the GASOLINERACONCRETA request puts it in the URL; a
		// missing extra reads as 0.
		idGasolinera = bun.getInt("idGasolinera");

		if (optionSelected==AVGES)
		{

			// The request runs on a worker thread because Android forbids network I/O on the main
			// thread. The join below then blocks onCreate until it finishes, so the chart is
			// built from a complete series1Numbers.
			tDialog=new Thread(){

				public void run(){
					refreshJSON(AVGES);
				}
			};
			tDialog.start();

			try { tDialog.join(); } catch (InterruptedException e) { }

			removeDialog(0);

		}

		else if (optionSelected==GASOLINERACONCRETA)
		{
			// Only the single-station path changes the window title.
			setTitle(getString(R.string.titleIntentGasConcr));
			tDialog=new Thread(){

				public void run(){
					refreshJSON(GASOLINERACONCRETA);
				}
			};
			tDialog.start();

			try { tDialog.join(); } catch (InterruptedException e) { }

			removeDialog(0);

		}


		 // A failed request leaves series1Numbers null, and a station without data leaves it empty.
		 // The plot then stays empty and the rest of setup is skipped.
		 if (series1Numbers == null || series1Numbers.length == 0) {
	            return;
	        }

			// create a series using a formatter:
			SimpleXYSeries series1 = new SimpleXYSeries(Arrays.asList(series1Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "");

			// Line and points are white over a blue fill; the null last argument leaves point
			// labels off.
			LineAndPointFormatter formatter1  = new LineAndPointFormatter(
	                Color.rgb(255, 255, 255), Color.rgb(255, 255, 255), Color.rgb(30, 136, 229), null);





	        XYPlotG95.setMarkupEnabled(false);
	        // Sorting puts the smallest value at index 0 and the largest at the end, which the
	        // bounds below read.
	        Arrays.sort(series1Numbers);
	        // The range is padded by 50 on each side. For example, values 480..530 give fixed
	        // bounds 430..580.
	        XYPlotG95.setRangeBoundaries(series1Numbers[0].intValue()-50, series1Numbers[series1Numbers.length-1].intValue()+50, BoundaryMode.FIXED);
	        XYPlotG95.setDomainLabel("");
	        XYPlotG95.addSeries(series1, formatter1);


	}


	/**
	 * Reads the whole response into one string, parses it, and stores one integer per entry of the
	 * "results" array in series1Numbers. Returns the entry count, or -1 on failure. An IOException
	 * keeps series1Numbers as it was, while any other exception, such as malformed JSON or a
	 * missing "media95", resets it to null so onCreate draws nothing.
	 */
	public int refreshJSON(int featureAnalize) {


		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// An unset preference counts as "0"; the value goes into the single-station query
		// unchanged.
		String gasolinaOEtanol = sharedPrefs.getString("pref", "0");

		String urlString="";
		String urlSelected="";
		String urlSelectedSecure="";

		URL url=null;
		HttpURLConnection httpConn=null;

		String chain = null;
		JSONObject jsonObject = null;
		JSONArray jArray = null;

		// For AVGES the base URL is requested with no query string.
		urlString=GasolinaApp.urlstatic;


		if (featureAnalize==GASOLINERACONCRETA)
		{

			urlSelected=GasolinaApp.urlstatic+"?idGasolinera="+idGasolinera+"&pref="+gasolinaOEtanol;
			String md5TokenHashed = GasolinaApp.md5(urlSelected);
			// The token is built from the MD5 of the full query URL and then appended, so the id
			// and preference must be in urlSelected before hashing.
			urlSelectedSecure = GasolinaApp.secureUrl(md5TokenHashed);
			urlString=urlSelected+urlSelectedSecure;

		}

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
					jArray= jsonObject.getJSONArray("results");


					// An empty "results" array yields a zero-length array, which onCreate treats
					// like no data.
					series1Numbers = new Number[jArray.length()];

					for (int i=0; i < jArray.length(); i++)
					{
						JSONObject oneObject = jArray.getJSONObject(i);
	    				// Each "result" member holds JSON inside a string, so it is parsed a
	    				// second time before "media95" is read.
	    				JSONObject subJson = new JSONObject(oneObject.getString("result"));
	    					series1Numbers[i]=subJson.getInt("media95");

					}

					return jArray.length();


			} catch (IOException e) {
				e.printStackTrace();
				return -1;

			}

			catch (Exception e){

				e.printStackTrace();
				series1Numbers = null;
				return -1;
			}
			catch (Throwable e) {

			}
			finally {
				// Runs on every exit path, including the returns inside the try and the catches.
				if (httpConn != null) httpConn.disconnect();
			}

			return -1;

}


	/**
	 * Maps the "pref" values "0" to "5" to fuel name resources; an unset preference counts as "0",
	 * and any other value gives an empty title.
	 */
	public String giveMeTipoGasolina()
	{
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		String gasolinaOEtanol = sharedPrefs.getString("pref", "0");

		if (gasolinaOEtanol.equals("0"))
		{
			return getString(R.string.Gasolina);
		}

		else if (gasolinaOEtanol.equals("1"))
		{
			return getString(R.string.Etanol);
		}

		else if (gasolinaOEtanol.equals("2"))
		{
			return getString(R.string.GNV);
		}

		else if (gasolinaOEtanol.equals("3"))
		{
			return getString(R.string.Diesel);
		}

		else if (gasolinaOEtanol.equals("4"))
		{
			return getString(R.string.DieselS10);
		}

		else if (gasolinaOEtanol.equals("5"))
		{
			return getString(R.string.GLP);
		}

		else return "";

	}

	/**
	 * Maps codes 0 to 14 to fixed brand names, 41 to "ALL" and any other code to "NOBRAND"; for
	 * example 20 gives "NOBRAND".
	 */
	public String giveMeBrand(int cual)
	{
		String cadena;
		switch (cual)
		{
			case 0:
				cadena="PETROBRAS";
				break;
		  case 1:
			cadena="IPP";
			break;
		  case 2:
			  cadena="SHELL";
			  break;
		  case 3:
			  cadena="COSAN";
			  break;
		  case 4:
			  cadena="ALE";
			  break;
		  case 5:
			  cadena="SABBA";
			  break;
		  case 6:
			  cadena="SP";
			  break;
		  case 7:
			  cadena="ATEMS";
			  break;
		  case 8:
			  cadena="DISLUB";
			  break;
			case 9:
				cadena="LATINA";
				break;
			case 10:
				cadena="EQUADOR";
				break;
			case 11:
				cadena="SATELITE";
				break;
			case 12:
				cadena="CHARRUA";
				break;
			case 13:
				cadena="RAIZEN";
				break;
			case 14:
				cadena="SETTA";
				break;
			case 41:
				cadena="ALL";
				break;
			default:
				cadena="NOBRAND";


		}

		return cadena;
	}

}
