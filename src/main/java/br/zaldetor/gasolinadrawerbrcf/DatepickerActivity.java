/*
 * Lets the user add or edit one fuel-station alarm and stores it with the others in the default
 * SharedPreferences under "alarms". The stored value is a flat JSON array with four strings per
 * alarm: id, hour, weekday list and brand. onCreate reads the alarm and an editing flag from the
 * launching intent's extras, fills the radio buttons, time picker and seven day check boxes, and
 * wires the save and delete buttons. Both buttons first rewrite the stored array through
 * setStringArrayPref, then reload it with getStringArrayPref, re-register the AlarmManager
 * broadcasts to AlarmReceiver and finish. giveMechecks and setChecks convert between the check
 * boxes and the comma-separated day string.
 */
package br.zaldetor.gasolinadrawerbrcf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class DatepickerActivity extends Activity {
	static final int DATE_DIALOG_ID = 999;

	/**
	 * Time picker used only for scheduled alarms; it stays disabled while the when-started option
	 * is chosen.
	 */
	private TimePicker dpResult;
	private RadioGroup radioGroup ;
	private RadioButton radiobWS ;
	private RadioButton radiobSC ;
	private Button btnChangeAlarm;
	private Button btnDeleteAlarm;
	private CheckBox check1;
	private CheckBox check2;
	private CheckBox check3;
	private CheckBox check4;
	private CheckBox check5;
	private CheckBox check6;
	private CheckBox check7;
	private Context context;
	/**
	 * The alarm being added or edited, taken from the "alarmToChange" extra; when it is null,
	 * saving only shows a toast.
	 */
	private AlarmObj listaAlarm;
	/**
	 * True when the caller passed "editing"; it shows the delete button and preloads the alarm's
	 * settings.
	 */
	private boolean editing;
	/**
	 * Request code that ties onRequestPermissionsResult to the notification permission request.
	 */
	private final int REQUEST_PERMISSION_POSTN = 1 ;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Only the notification request is handled here. A denial or an empty result array shows a
		// toast and closes the activity, while a grant needs no further action.
		switch (requestCode) {
			case REQUEST_PERMISSION_POSTN:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {

					Toast.makeText(getApplicationContext(), getString(R.string.permissiondenied),
							Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
		}
	}

	/**
	 * The permission request is made only when the user taps OK; dismissing the dialog any other
	 * way requests nothing.
	 */
	private void showExplanation(String title,
								 String message,
								 final String permission,
								 final int permissionRequestCode) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								requestPermission(permission, permissionRequestCode);
							}});
		builder.create().show();
	}

	private void requestPermission(String permissionName, int permissionRequestCode) {
		ActivityCompat.requestPermissions(this,
				new String[]{permissionName}, permissionRequestCode);
	}

	/**
	 * If the permission is missing, shouldShowRequestPermissionRationale decides between the
	 * explanation dialog and a direct request; if it is already granted, only a toast is shown.
	 */
	private void checkAndRequestPermissions() {
		if (ContextCompat.checkSelfPermission(DatepickerActivity.this,
				Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

			if (!ActivityCompat.shouldShowRequestPermissionRationale(DatepickerActivity.this,
					Manifest.permission.POST_NOTIFICATIONS)) {
				showExplanation( getString(R.string.notifpermission),
						getString(R.string.notifpermissionexpl),
						Manifest.permission.POST_NOTIFICATIONS,
						REQUEST_PERMISSION_POSTN);
			} else {

				requestPermission(Manifest.permission.POST_NOTIFICATIONS, REQUEST_PERMISSION_POSTN);
			}
		} else {
			Toast.makeText(getApplicationContext(),"Permission (already) Granted!",Toast.LENGTH_SHORT).show();

		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// POST_NOTIFICATIONS is a runtime permission only from API level 33, so older versions
		// skip the request.
		if (Build.VERSION.SDK_INT > 32) {
			checkAndRequestPermissions();

		}
		setContentView(R.layout.datepicker);
		context = getApplicationContext();
		// alarm to edit and edit mode passed by the caller
		Bundle b = getIntent().getExtras();
		listaAlarm = (AlarmObj) b.getSerializable("alarmToChange");
		editing = b.getBoolean("editing",false);
 
		dpResult = (TimePicker) findViewById(R.id.dpResult);
		dpResult.setIs24HourView(true);
		dpResult.setEnabled(false);

 		radioGroup = (RadioGroup) findViewById(R.id.radioGroupAlarmHour);
 		radiobWS = (RadioButton) findViewById(R.id.radiowhenstarted);
 		radiobSC = (RadioButton) findViewById(R.id.radioscheduled);

		btnChangeAlarm = (Button) findViewById(R.id.btnChangeAlarm);
		btnDeleteAlarm = (Button) findViewById(R.id.btnDeleteAlarm);

		check1 = (CheckBox) findViewById(R.id.checkBoxDay1);
		check2 = (CheckBox) findViewById(R.id.checkBoxDay2);
		check3 = (CheckBox) findViewById(R.id.checkBoxDay3);
		check4 = (CheckBox) findViewById(R.id.checkBoxDay4);
		check5 = (CheckBox) findViewById(R.id.checkBoxDay5);
		check6 = (CheckBox) findViewById(R.id.checkBoxDay6);
		check7 = (CheckBox) findViewById(R.id.checkBoxDay7);

		if(editing){
			btnDeleteAlarm.setVisibility(View.VISIBLE);
			// Clears every day first so that only the stored days end up ticked.
			uncheckAll();
			// A stored hour of "-1" marks a when-started alarm; any other value is "H:M", e.g.
			// "7:5" gives hour 7 and minute 5.
			if (listaAlarm.getHour().equals("-1")){//WhenStarted
				radiobWS.setChecked(true);
				radiobSC.setChecked(false);
				dpResult.setEnabled(false);
			}else {//Scheduled
				radiobWS.setChecked(false);
				radiobSC.setChecked(true);
				dpResult.setEnabled(true);
				dpResult.setCurrentHour(Integer.valueOf(listaAlarm.getHour().split(":")[0]));
				dpResult.setCurrentMinute(Integer.valueOf(listaAlarm.getHour().split(":")[1]));
			}
			// E.g. "2,6," splits into "2" and "6" (split drops the trailing empty string), ticking
			// check1 and check5.
			setChecks(listaAlarm.getDiasSemana().split(","));
		}else {
			btnChangeAlarm.setText(getString(R.string.straddAlert));
		}

		radiobWS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// the time picker is only used for scheduled alarms
				if (isChecked) {
					dpResult.setEnabled(false);
				} else {
					dpResult.setEnabled(true);
				}
			}});

		btnChangeAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Comma-terminated list of day codes; it is empty when no box is ticked.
				String diasSemana = giveMechecks();

				if (diasSemana.equals("")){
					Toast.makeText(context, getString(R.string.strAtleastOnday), Toast.LENGTH_LONG).show();
					return;
				}
				if (listaAlarm!=null){
					if (radiobWS.isChecked()){
						listaAlarm.setHour("-1");
					} else {
						// Saved without zero padding, so 7:05 becomes "7:5"; the readers split on
						// ":" and parse integers, so either form works.
						listaAlarm.setHour(dpResult.getCurrentHour().toString()+":"+dpResult.getCurrentMinute().toString());
					}
					listaAlarm.setDiasSemana(diasSemana);
					// Replaces the record with the same id or appends a new one, then reloads the
					// whole list so that every stored alarm is rescheduled, not only this one.
					setStringArrayPref("alarms", listaAlarm, false);
					ArrayList<String> a = getStringArrayPref("alarms");
					for(int i = 0; i < a.size(); i++){
						// Records are four strings long, so these indices are the id entries of
						// the first eight records, and later records are not rescheduled here.
						// a.get(i + 1) is that record's hour.
						if(i == 0 || i == 4 || i== 8 || i == 12 || i ==16 || i ==20 || i == 24|| i == 28) {
							// The first three characters of the id are dropped; the rest must
							// parse as an integer, or Integer.valueOf throws
							// NumberFormatException.
							String idGasolinera = a.get(i).substring(3);
							String hora = a.get(i + 1);
							AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
							Intent intent = new Intent(DatepickerActivity.this.getBaseContext(), AlarmReceiver.class);
							Bundle bundle = new Bundle();
							bundle.putInt("idGasolinera", Integer.valueOf(idGasolinera));
							intent.putExtras(bundle);
							// The numeric id is the request code, so each id maps to one
							// PendingIntent; cancel and reschedule replace only that id's
							// alarm, and a when-started alarm keeps none.
							PendingIntent pendingIntent = PendingIntent.getBroadcast(DatepickerActivity.this.getBaseContext(), Integer.valueOf(idGasolinera), intent, PendingIntent.FLAG_IMMUTABLE);//the 2nd arguments need to be unique
							alarm.cancel(pendingIntent);
							if (!hora.equals("-1")){

								Calendar calendar = Calendar.getInstance();
								long now = calendar.getTimeInMillis();
								calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora.split(":")[0]));
								calendar.set(Calendar.MINUTE, Integer.valueOf(hora.split(":")[1]));
								calendar.set(Calendar.SECOND, 0);
								calendar.set(Calendar.MILLISECOND, 0);
								// E.g. at 15:00 an hour of "9:30" has already passed today, so the
								// first trigger moves to 9:30 tomorrow, while "18:00" stays today.
								if (calendar.compareTo(Calendar.getInstance()) <= 0){
									//Today Set time passed, count to tomorrow
									calendar.add(Calendar.DATE, 1);
								}
								// Repeats once a day at the chosen time; the weekday filter is not
								// applied here.
								alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
							}
						}
					}
					finish();
				}else{
					Toast.makeText(context, getString(R.string.strNoMoreAlarms), Toast.LENGTH_LONG).show();
				}

			}
		});
		btnDeleteAlarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The record is removed first, so the rescheduling loop below no longer sees it.
				setStringArrayPref("alarms", listaAlarm, true);
				// Intent extras are not part of PendingIntent matching, so this bare intent with
				// the same component and request code finds the alarm registered with extras.
				Intent deleted = new Intent(DatepickerActivity.this.getBaseContext(), AlarmReceiver.class);
				((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(DatepickerActivity.this.getBaseContext(),
						Integer.valueOf(listaAlarm.getIdGasolinera().substring(3)), deleted, PendingIntent.FLAG_IMMUTABLE));

				ArrayList<String> a = getStringArrayPref("alarms");
				for(int i = 0; i < a.size(); i++){
					if(i == 0 || i == 4 || i== 8 || i == 12 || i ==16 || i ==20 || i == 24|| i == 28) {
						String idGasolinera = a.get(i).substring(3);
						String hora = a.get(i + 1);
						// Unlike the save path, when-started alarms are skipped entirely here,
						// without a cancel.
						if (!hora.equals("-1")){
							AlarmManager alarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
							Intent intent = new Intent(DatepickerActivity.this.getBaseContext(), AlarmReceiver.class);
							Bundle bundle = new Bundle();
							bundle.putInt("idGasolinera", Integer.valueOf(idGasolinera));
							intent.putExtras(bundle);
							PendingIntent pendingIntent = PendingIntent.getBroadcast(DatepickerActivity.this.getBaseContext(), Integer.valueOf(idGasolinera), intent, PendingIntent.FLAG_IMMUTABLE);//the 2nd arguments need to be unique
							alarm.cancel(pendingIntent);

							Calendar calendar = Calendar.getInstance();

							calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(hora.split(":")[0]));
							calendar.set(Calendar.MINUTE, Integer.valueOf(hora.split(":")[1]));
							calendar.set(Calendar.SECOND, 0);
							calendar.set(Calendar.MILLISECOND, 0);
							if (calendar.compareTo(Calendar.getInstance()) <= 0){
								//Today Set time passed, count to tomorrow
								calendar.add(Calendar.DATE, 1);
							}
							// Inexact repeating, so the system may shift delivery; the save path
							// uses exact setRepeating instead.
							alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
						}
					}
				}
				finish();
			}
		});

	}
	/**
	 * Rebuilds the array by copying each element; the element equal to the alarm's id is replaced
	 * by the alarm's four current values, or dropped when doDelete is true, and the three elements
	 * after it are skipped. E.g. ["A","9:30","2,","x","B","-1","3,","y"] saving B: A's record is
	 * copied, i=4 writes B's new values, index becomes 4, and i=5..7 are skipped. commit writes
	 * synchronously before the caller reloads.
	 */
	public void setStringArrayPref (String key, AlarmObj value, boolean doDelete) {
		ArrayList<String> oldArray = getStringArrayPref("alarms");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean entrei = false;
		SharedPreferences.Editor editor = prefs.edit();
		JSONArray a = new JSONArray();
		// index starts at -4 so that, before the first match, i can never equal index+1..+3 and no
		// element is skipped by accident.
		int index = -4;
		for (int i = 0; i < oldArray.size(); i++) {
			if (oldArray.get(i).equals(value.getIdGasolinera())){
				//se nao existir é pq está a apagar
				if (!doDelete) {
					a.put(value.getIdGasolinera());
					a.put(value.getHour());
					a.put(value.getDiasSemana());
					a.put(value.getBrand());
				}
				entrei = true;
				index =  i;
			}
			else {
				if ((i!=index+1)&&(i!=index+2)&&(i!=index+3)){
					a.put(oldArray.get(i));
				}
			}
		}
		// When no element matched, the alarm is appended at the end of the array.
		if (!entrei || oldArray.isEmpty()) {
			a.put(value.getIdGasolinera());
			a.put(value.getHour());
			a.put(value.getDiasSemana());
			a.put(value.getBrand());
		}
		editor.putString(key, a.toString());
		editor.commit();

	}

	/**
	 * Returns an empty list when the key is unset or the stored text is not valid JSON; in the
	 * second case the stack trace is printed.
	 */
	public ArrayList<String> getStringArrayPref (String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String json = prefs.getString(key, null);
		ArrayList<String> values = new ArrayList<String>();
		if (json != null) {
			try {
				JSONArray a = new JSONArray(json);

				for (int i = 0; i < a.length(); i++) {
					// optString turns each element into its string form.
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
	 * check1 to check6 add "2" to "7" and check7 adds "1", each followed by a comma, in box order;
	 * e.g. check1 and check7 ticked give "2,1,".
	 */
	public String giveMechecks(){
		String checks = "";
		if (check1.isChecked()){
			checks = checks.concat("2,");
		}
		if (check2.isChecked()){
			checks = checks.concat("3,");
		}
		if (check3.isChecked()){
			checks = checks.concat("4,");
		}
		if (check4.isChecked()){
			checks = checks.concat("5,");
		}
		if (check5.isChecked()){
			checks = checks.concat("6,");
		}
		if (check6.isChecked()){
			checks = checks.concat("7,");
		}
		if (check7.isChecked()){
			checks = checks.concat("1,");
		}
		return checks;
	}
	/**
	 * Inverse of giveMechecks. Unknown values are ignored, and boxes that are already ticked are
	 * never cleared here, which is why callers run uncheckAll first.
	 */
	public void setChecks(String[] somechecks){
		for (int i = 0; i < somechecks.length; i++) {
			if (somechecks[i].equals("1")){
				check7.setChecked(true);
			}
			if (somechecks[i].equals("2")){
				check1.setChecked(true);
			}
			if (somechecks[i].equals("3")){
				check2.setChecked(true);
			}
			if (somechecks[i].equals("4")){
				check3.setChecked(true);
			}
			if (somechecks[i].equals("5")){
				check4.setChecked(true);
			}
			if (somechecks[i].equals("6")){
				check5.setChecked(true);
			}
			if (somechecks[i].equals("7")){
				check6.setChecked(true);
			}
		}
	}
	public void uncheckAll(){
		check1.setChecked(false);
		check2.setChecked(false);
		check3.setChecked(false);
		check4.setChecked(false);
		check5.setChecked(false);
		check6.setChecked(false);
		check7.setChecked(false);
	}
}
