/*
 * Shows one station picked from the on-screen results list: its address, its price compared with
 * the overall and brand averages, and buttons that hand off to map, navigation, Street View,
 * sharing and price-evolution screens. Alarms live in default SharedPreferences under "alarms" as
 * one flat JSON array with four strings per station. getStringArrayPref reads that array and
 * setStringArrayPref rewrites it, and the alarm button's label shows whether the station's
 * "LLL"+id entry is present. Error reports go through a dialog, a background thread and
 * refreshJSON, and accepted report ids are appended under "errorReported".
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state comes from the station chosen in onCreate; the click handlers and onResume read the
 * fields set there, so they only work after onCreate found a results list.
 */
public class ManagePE extends Activity {
	/* Layout de Gasolinera seleccionada, con datos e intents
	 * (alarma, Street View, navegacion, compartir, evolucion de precios y envio de errores).
	 */
    private static final int 	 PROGRESS_DIALOG = 0;
    /**
     * Passed as the "seleccion" extra so GraficasAVGIntent knows the request is for one station.
     */
    private static final int 	 GASOLINERACONCRETA=3;
    private static final int     ERRORGAS = 4;
    /**
     * Request kind for refreshJSON; any other kind requests GasolinaApp.urlErrors with no query
     * string.
     */
    private static final int  	 SENDERROR = 10;
    private Button buttonaF;
    private int seleccion;
    private Gasolinera gasolinera;
    /**
     * Flat list from preferences: each alarm takes four consecutive entries (id, hour, weekdays,
     * brand).
     */
    private ArrayList<String> aGasolinerasAlerta;
    private int idGasolinera;
	public void onCreate(Bundle savedInstanceState)  {
	    super.onCreate(savedInstanceState);
	    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         	  WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setContentView(R.layout.layout_manage);
		Bundle extras = getIntent().getExtras(); 
		// The extra is 1-based, so the station sits at index seleccion-1 of the results list.
		seleccion=extras.getInt("idGasolineraEP");    
		// With no results list nothing is bound: the labels stay empty and no button gets a
		// listener.
		if (GasolinaApp.getaGasResultadosEnPantalla()!=null){
			GasolinaApp.setSeleccionado(seleccion-1);
			gasolinera= GasolinaApp.getaGasResultadosEnPantalla().getGasolinera(seleccion-1);
			TextView label = (TextView) findViewById(R.id.textToast);
			idGasolinera=gasolinera.getidGasolinera();
			label.setText(gasolinera.getMarca()+"\n"+gasolinera.getCiudad()+","+gasolinera.getCalle()+"\n"+gasolinera.getidGasolinera());  
			label.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// Alarm button: shows the delete text if this station already has an alarm
			buttonaF =(Button) findViewById(R.id.showDP);
			// Only id entries start with "LLL"+id, so a match means this station already has an
			// alarm.
			aGasolinerasAlerta=getStringArrayPref("alarms");
			for (int i=0;i<aGasolinerasAlerta.size();i++){
				if (aGasolinerasAlerta.get(i).equals("LLL"+idGasolinera))
					buttonaF.setText(getString(R.string.delF));
			}
			// Open Google Street View at the station's position
			Button btnLaunchSV = (Button) findViewById(R.id.showSV);
			btnLaunchSV.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
				       Uri gmapIntentUri = Uri.parse("google.streetview:cbll="+gasolinera.getLat()+","+gasolinera.getLon()+"&cbp=1,99.56,,1,-5.27&mz=21");
				       Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
				       startActivity(mapIntent);
				    	
				}
			});
			// The button's current text is the state: the addF label means add, and any other
			// label means delete.
			buttonaF.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					if (getString(R.string.addF).contentEquals(buttonaF.getText()))
						if (aGasolinerasAlerta.size()>=32)
							Toast.makeText(getApplicationContext(), getString(R.string.strNoMoreAlarms), Toast.LENGTH_LONG).show();
						else {
							Intent intentact = new Intent(ManagePE.this, DatepickerActivity.class);
					    	// Hour and weekdays start empty; DatepickerActivity fills them and
					    	// stores the alarm, and onResume updates the label on return.
					    	intentact.putExtra("alarmToChange",new AlarmObj("LLL"+idGasolinera,"","",gasolinera.getMarca()));    
							intentact.putExtra("editing",false);
					    	startActivity(intentact);
						}
					else {
						Toast.makeText(getApplicationContext(), getString(R.string.delFmessage),	Toast.LENGTH_LONG).show();
						buttonaF.setText(getString(R.string.addF));
						// deleteId true drops this station's four entries from the stored list
						// without adding new ones.
						setStringArrayPref("alarms",new AlarmObj("LLL"+gasolinera.getidGasolinera(),"","",""),true);
						((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(getBaseContext(), gasolinera.getidGasolinera(),
								new Intent(getBaseContext(), AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE));
					}
				}
			});
		
			Button btnLaunchAVGE = (Button) findViewById(R.id.showEvolution);
			btnLaunchAVGE.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					// The progress dialog stays up while the graph screen starts; onResume removes
					// it when this screen comes back.
					showDialog(PROGRESS_DIALOG);
					Intent i1 = new Intent();
					i1.putExtra("seleccion",GASOLINERACONCRETA);
					i1.putExtra("idGasolinera",idGasolinera);
			    	i1.setClass(getApplicationContext(), GraficasAVGIntent.class);
			    	startActivity(i1);
					
				}
			});
		
			// Prepare text for Media Intents
			String[] mediaPriceStrings= GasolinaApp.getaGasResultadosEnPantalla().dameMedia(gasolinera.getMarca());
			// Reference variables for Media Intents
			Double difCorrientePorcentaje=diferenciaPorcentaje(mediaPriceStrings[0],gasolinera.getPrecioCombustible());
			Double difMarcaPorcentaje=Double.valueOf(0);	
			String strMarca = "";
			String strDiferencias = "";
			// Only positive values get this sign added; DecimalFormat already prints the minus for
			// negative ones.
			String strCorriente = "+";
			// Price format
			String myPriceFormat="0.00"; 
			DecimalFormat myFormatter;
			myFormatter = new DecimalFormat(myPriceFormat);
			strDiferencias = "";
			TextView label2 = (TextView) findViewById(R.id.textToastMI);
			if (!mediaPriceStrings[2].equals("0"))
			{
				difMarcaPorcentaje=diferenciaPorcentaje(mediaPriceStrings[2],gasolinera.getPrecioCombustible());
				if (difMarcaPorcentaje>0)
					strMarca= "\n"+strCorriente+myFormatter.format(difMarcaPorcentaje)+getString(R.string.procurambrand)+ " "+gasolinera.getMarca();
					else
					strMarca= "\n"+myFormatter.format(difMarcaPorcentaje)+getString(R.string.procurambrand) +" "+gasolinera.getMarca();	
			}
			// If the price is higher or cheaper than average prepare differential
			if (difCorrientePorcentaje.doubleValue()>0) { 
				strDiferencias= "\n"+strCorriente+myFormatter.format(difCorrientePorcentaje)+getString(R.string.procuram)+strMarca+"\n\n";
				} else if	(difCorrientePorcentaje.doubleValue()<0) {
					strDiferencias= "\n"+myFormatter.format(difCorrientePorcentaje)+getString(R.string.procuram)+strMarca+"\n\n";
				} else {
					// A price exactly at the average shows no percentage line, and the brand line
					// is dropped with it.
					strDiferencias= "\n";
				}
			String strPantallaPERC1= "\n"+getString(R.string.price1)+" "+gasolinera.getPrecioCombustible()+strDiferencias+
					getString(R.string.avg95Search)+mediaPriceStrings[0]+"\n\n";
			// If brand exists
			if (!mediaPriceStrings[2].equals("0"))
			{
				strPantallaPERC1= strPantallaPERC1+getString(R.string.avg95SearchBrand)+mediaPriceStrings[2]+"\n\n";	
			}
			label2.setText(strPantallaPERC1);
			/************************* Calling Share Intent with variable text **************/
			Button btnLaunchShUrl = (Button) findViewById(R.id.shareIT);
			btnLaunchShUrl.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					// NEW_DOCUMENT lets the chosen share target open as its own task entry.
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,"GasApp Brazil");
					String mShareText=gasolinera.getMarca()+" "+gasolinera.getCiudad()+", "+gasolinera.getCalle()+
							"\n"+getString(R.string.price1)+ " "+
							GasolinaApp.getInstance().giveMeTipoGasolina()+":"+gasolinera.getPrecioCombustible()+
							"\n"+". Seguimos em @postoalerta "+
							"https://play.google.com/store/apps/details?id=br.zaldetor.gasolinadrawerbrcf";
					sendIntent.putExtra(Intent.EXTRA_TEXT,mShareText);
					startActivity(Intent.createChooser(sendIntent, "Share it!"));
				}
			});	
			// Go to this gas
			Button btnLaunchGotoPt = (Button) findViewById(R.id.gotopt);
			btnLaunchGotoPt.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
				       Uri gmapIntentUri = Uri.parse("google.navigation:q="+gasolinera.getLat()+","+gasolinera.getLon());
				       Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
				       // Pinned to the maps app package, so the navigation URI is handled by that
				       // app only.
				       mapIntent.setPackage("com.google.android.apps.maps");
				       startActivity(mapIntent);
				    	
				}
			});	
			Button btnLaunchGMPt = (Button) findViewById(R.id.showGM);
			btnLaunchGMPt.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
				       Uri gmapIntentUri = Uri.parse("geo:"+gasolinera.getLat()+","+gasolinera.getLon()+"?z=18");
				       Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
				       mapIntent.setPackage("com.google.android.apps.maps");
				       // resolveActivity returns null when the maps app is missing, and then the
				       // tap does nothing.
				       if (mapIntent.resolveActivity(getPackageManager()) != null) startActivity(mapIntent);
				    	
				}
			});
			Button btnLaunchSendError = (Button) findViewById(R.id.sendError);
			btnLaunchSendError.setOnClickListener(new View.OnClickListener() {
				@Override 
				public void onClick(View v) {
					showDialog(ERRORGAS);
				    	
				}
			});
			// The Maps API key is read from the manifest meta-data; without it the static map
			// image is never loaded or made clickable.
			ApplicationInfo info=null;
			try {
				    info = getApplicationContext().getPackageManager()
				        .getApplicationInfo(getApplicationContext().getPackageName(),
				        PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
				    e.printStackTrace();
				}
			String apiKey=null;
			if(info!=null){
			    apiKey=info.metaData.getString("com.google.android.maps.v2.API_KEY");
			}
			if(apiKey!=null){
				WebImageView myStaticMap=(WebImageView)findViewById(R.id.imageViewSV);
				// The key is put straight into the static map request URL along with the station's
				// coordinates.
				myStaticMap.setImageFromURL("https://maps.google.com/maps/api/staticmap?center="+
						gasolinera.getLat()+","+gasolinera.getLon()+
						"&zoom=18&size=600x600&sensor=false"+
						"&key="+apiKey);
				myStaticMap.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
					       Uri gmapIntentUri = Uri.parse("geo:"+gasolinera.getLat()+","+gasolinera.getLon()+"?z=18");
					       Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
					       mapIntent.setPackage("com.google.android.apps.maps");
					       if (mapIntent.resolveActivity(getPackageManager()) != null) startActivity(mapIntent);
					    	
					}
				});
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// showDialog caches each dialog by id; removeDialog drops it so the next showDialog builds
		// it again here.
		switch(id) {
			case PROGRESS_DIALOG:
		   			dialog = ProgressDialog.show(ManagePE.this, getString(R.string.espere),getString(R.string.cargando));
		   		break;
			case ERRORGAS:
					LayoutInflater factory = LayoutInflater.from(this) ;
					final View textEntryView = factory.inflate(R.layout.errorgaslayout, null);
					final Spinner spinner = (Spinner) textEntryView.findViewById(R.id.spinnererror);
					// Application of the Array to the Spinner 
					String[] array_spinner = getResources().getStringArray(R.array.kindoferrors);
					ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_dropdown_item, array_spinner); 
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					final EditText inputExtraInfo = (EditText) textEntryView.findViewById(R.id.extrainfo);
				     // Returned directly, so the ERRORGAS case never reaches the shared return at
				     // the end.
				     return new AlertDialog.Builder(this)
				    .setTitle(getString(R.string.sendE))
				    .setView(textEntryView)
				    .setPositiveButton("OK",new DialogInterface.OnClickListener() {
				    	@Override
				        public void onClick(DialogInterface dialog, int whichButton) {
				    		// The HTTP call can't run on the UI thread, so it runs on a new thread
				    		// while the progress dialog is shown.
				    		showDialog(PROGRESS_DIALOG);
				            Thread t = new Thread(){
				                public void run() {
				                	String strErrorSer=refreshJSON(SENDERROR,gasolinera.getidGasolinera(),String.valueOf(spinner.getSelectedItem()),inputExtraInfo.getText().toString());
				                	if (GasolinaApp.isNumeric(strErrorSer)){
				                		// A response counts as accepted only if it is numeric and
				                		// does not start with "-1", the value refreshJSON returns
				                		// on failure.
				                		if (strErrorSer.indexOf("-1")!=0){
				                			SharedPreferences myPreference =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				                			SharedPreferences.Editor editor = myPreference.edit();
				                			String strErrActual=myPreference.getString("errorReported", null);
				                			if ( strErrActual!= null) {
				                				editor.remove("errorReported");
				                				editor.apply();
				    							// Ids are kept as one comma-terminated string; for
				    							// example "12," plus response "15" becomes "12,15,".
				    							editor.putString("errorReported", strErrActual+strErrorSer+",");
				                				editor.apply();
				                			} else {
				                				editor.putString("errorReported", strErrorSer+",");
				                				editor.apply();
				                			}
				                		}
				                	} 
				                	// The sent message is shown only for an accepted report.
				                	postToastMessage(getString(GasolinaApp.isNumeric(strErrorSer) && strErrorSer.indexOf("-1")!=0 ? R.string.messageerrorsent : R.string.messageerrornotsent));
				                	// Also runs when the report failed, so the progress dialog is
				                	// always closed.
				                	removeDialog(PROGRESS_DIALOG);
				                }
				            };
				            t.start() ;
				    }
				    })	
				    .setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {   
						public void onClick(DialogInterface dialog, int whichButton) {
				        /* User clicked Cancel */
				            }
				    })
				    .create();
			default:
		   			dialog = null;
		}
		return dialog;
	}
    public void postToastMessage(final String message) {
        // A Handler on the main looper lets the report thread show a Toast, which has to be
        // created on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
	/**
	 * Performs an HTTP GET and returns the whole body with line breaks removed; any failure,
	 * including a bad status, becomes "-1". extra1 is the station id, spinner the chosen error kind
	 * and extra3 the extra text.
	 */
	public String refreshJSON  (int kindrequest, int extra1, String spinner, String extra3)
	{	HttpURLConnection conn = null;
		try {
			String urlJSONRequested="";
			// Both user texts are URL-encoded as UTF-8 so spaces and accents survive in the query
			// string; the id is appended as a plain integer.
			if (kindrequest==SENDERROR)
				urlJSONRequested=GasolinaApp.urlErrors+"?spinnerT="+URLEncoder.encode(spinner,"UTF-8")+
				"&extraT="+URLEncoder.encode(extra3,"UTF-8")+"&idGasolinera="+extra1;
			else
				urlJSONRequested=GasolinaApp.urlErrors;
			// HTTP GET request, response read line by line
			URL url = new URL(urlJSONRequested);
			conn = (HttpURLConnection)url.openConnection();
			InputStream in = new BufferedInputStream(conn.getInputStream());
		    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder sb = new StringBuilder();
		    String line = null;
		    // readLine strips line breaks and lines are appended with no separator, so a
		    // multi-line body comes back as one line.
		    while ((line = reader.readLine()) != null)
		    	sb.append(line);
		    return sb.toString();
		} catch(IOException e) {
			e.printStackTrace();
			return "-1";
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} catch (Throwable t){
			return "-1";
		} finally {
			// Runs on every path, including the early return with the body, so the connection is
			// always released.
			if (conn != null) conn.disconnect();
		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Re-reads the list so the label turns to delete after DatepickerActivity stored a new
		// alarm; it never turns it back to add.
		ArrayList<String> aGasolinerasAlerta=getStringArrayPref("alarms");
		for (int i=0;i<aGasolinerasAlerta.size();i++){
			if (aGasolinerasAlerta.get(i).equals("LLL"+idGasolinera))
				buttonaF.setText(getString(R.string.delF));
		}
		// Closes the progress dialog left open when the graph screen was started.
		removeDialog(PROGRESS_DIALOG);
	}    public ArrayList<String> getStringArrayPref(String key) { 
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
	        String json = prefs.getString(key, null); 
	        JSONArray a;
			ArrayList<String> values = new ArrayList<String>(); 
	        if (json != null) { 
	           try {         
					a = new JSONArray(json);         
	                for (int i = 0; i < a.length(); i++) { 
	                       String value = a.optString(i); 
	                       values.add(value); 
	                } 
	           } 
	           catch (JSONException e) { 
	               e.printStackTrace(); 
	           }             
	        } 
	        return values; 
	    }
	   /**
	    * Returns how far the station price is above (positive) or below (negative) the average as
	    * a percentage; both strings may use a decimal comma and must parse as numbers, or
	    * parseDouble throws NumberFormatException.
	    */
	   public Double diferenciaPorcentaje(String precioMedioGasolineras, String precioGasolineraMio){
		   Double difporcentaje=Double.valueOf(0);
		   String precioGaso= precioGasolineraMio;
		   String precioMedio= precioMedioGasolineras;
		   precioGaso=precioGaso.replace(",",".");
		   precioMedio=precioMedio.replace(",",".");
		   Double dPrecioGaso= Double.parseDouble(precioGaso);
		   Double dPrecioMedio= Double.parseDouble(precioMedio);
		   // Example: average 4.00 and price 3.80 give 3.80*100/4.00-100 = -5.0.
		   difporcentaje= (dPrecioGaso*100/dPrecioMedio)-100;
		   return difporcentaje;
	   }
    public void setStringArrayPref(String key, AlarmObj value, boolean deleteId) { 
        // Always reads the "alarms" list, whatever key is passed; the result is written under key.
        ArrayList<String> a1 = getStringArrayPref("alarms");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        boolean found=false;
        // Starting at -4 keeps index+1..index+3 negative, so no entry is skipped before a match is
        // found.
        int index=-4;
        for (int i = 0; i < a1.size(); i++) {
            // Matches only id entries (value "LLL"+id); the three entries after a match are its
            // hour, weekdays and brand.
            if (a1.get(i).equals(value.getIdGasolinera())) {
                if (!deleteId) {
                	// When editing, the new four values replace the old group in place, keeping
                	// its position in the list.
                	a.put(value.getIdGasolinera());
                	a.put(value.getHour());
                	a.put(value.getDiasSemana());
                	a.put(value.getBrand());
                }
                index=i;
                found=true;
            } else   // Skip the three entries that belong to the matched id
            	if ((i!=(index+1))&&(i!=(index+2))&&(i!=(index+3))) a.put(a1.get(i));  
        }
        // An id not yet stored is appended at the end as a new group of four, even on a delete
        // call.
        if ((!found)||(a1.isEmpty()))
        	{   
        	a.put(value.getIdGasolinera());
        	a.put(value.getHour());
        	a.put(value.getDiasSemana());
        	a.put(value.getBrand());
        	}
        editor.putString(key, a.toString());
        // commit writes synchronously, so the new list is in storage before the caller moves on.
        editor.commit();
    } 	
}
