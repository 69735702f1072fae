/*
 * Builds a car-return report as an email and hands it to a mail app the user picks. The date and
 * time fields open picker dialogs, while plate, mileage, damage and comment fields are typed in.
 * Each time the activity resumes, readPrefs reloads the sender, recipient, CC, station, subject
 * and body template from the shared JSON settings. Send checks the required fields, fills the
 * placeholders in the subject and body from the form and the settings, then starts a chooser for a
 * send intent. The options menu opens SettingsActivity, which writes those same settings.
 */
package de.dorrolin.carreturn;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	/**
	 * Private preference file "CARRETURN"; its "jason" entry holds every setting as one JSON
	 * string, the same entry SettingsActivity writes.
	 */
	SharedPreferences prefs;

	/**
	 * Parsed copy of that JSON, replaced on each readPrefs call; it starts empty so that getPrefs
	 * falls back to defaults before the first read.
	 */
	JSONObject jPrefs = new JSONObject();

	EditText editTextDate;
	EditText editTextTime;

	EditText editTextLicencePlate;
	EditText editTextMiles;
	EditText editTextDamage;
	EditText editTextComments;

	EditText textViewNumber;

	/**
	 * Holds the chosen return date; it starts at the current moment and only the date picker
	 * changes it, and the picker also opens at this date.
	 */
	Calendar myCalendar;

	String stringName;
	String stringEmail;
	String stringCC;
	String stringStation;

	String stringSubject;

	String stringBodyTemplate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		prefs = getSharedPreferences("CARRETURN", MODE_PRIVATE);

		editTextDate = (EditText) findViewById(R.id.editTextDate);
		editTextTime = (EditText) findViewById(R.id.editTextTIme);

		editTextLicencePlate = (EditText) findViewById(R.id.editTextLicencePlate);
		editTextMiles = (EditText) findViewById(R.id.editTextMiles);
		editTextDamage = (EditText) findViewById(R.id.editTextDamage);
		editTextComments = (EditText) findViewById(R.id.editTextComments);

		Button buttonSend = (Button) findViewById(R.id.buttonSend);

		myCalendar = Calendar.getInstance();
		// monthOfYear is zero-based, like Calendar.MONTH, so it is copied unchanged; the label is
		// refreshed afterwards so the field shows the new date.
		final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				updateDateLabel();
			}
		};
		editTextDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new DatePickerDialog(MainActivity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar
						.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		// The time picker always opens at the current clock time, not at the time already in the
		// field; the result is zero-padded, e.g. hour 9, minute 5 gives "09:05".
		editTextTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Calendar mcurrentTime = Calendar.getInstance();
				int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
				int minute = mcurrentTime.get(Calendar.MINUTE);
				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
						editTextTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
					}
				}, hour, minute, true);// Yes 24 hour time
				mTimePicker.setTitle("Select Time");
				mTimePicker.show();
			}
		});

		buttonSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The plate is checked before the mileage, so only the first empty one gets focus
				// and the keyboard; whitespace-only text counts as filled, and nothing is sent
				// until both have text.
				if ("".equalsIgnoreCase(editTextLicencePlate.getText().toString())) {
					if (editTextLicencePlate.requestFocus())
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} else if ("".equalsIgnoreCase(editTextMiles.getText().toString())) {
					if (editTextMiles.requestFocus())
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} else {

					// Placeholders are replaced one after another in this fixed order, so text
					// inserted by an earlier step is scanned again by the later ones; the template
					// strings come from readPrefs, which onResume runs before any tap is possible.
					String finalSubject = stringSubject;
					finalSubject = finalSubject.replace("$date", editTextDate.getText());
					finalSubject = finalSubject.replace("$time", editTextTime.getText());
					finalSubject = finalSubject.replace("$number", editTextLicencePlate.getText());
					finalSubject = finalSubject.replace("$miles", editTextMiles.getText());
					finalSubject = finalSubject.replace("$damage", editTextDamage.getText());
					finalSubject = finalSubject.replace("$comments", editTextComments.getText());
					finalSubject = finalSubject.replace("$subject", stringSubject);
					finalSubject = finalSubject.replace("$name", stringName);
					finalSubject = finalSubject.replace("$email", stringEmail);
					finalSubject = finalSubject.replace("$cc", stringCC);
					finalSubject = finalSubject.replace("$station", stringStation);

					// The body gets the same substitutions in the same order as the subject.
					String finalBody = stringBodyTemplate;
					finalBody = finalBody.replace("$date", editTextDate.getText());
					finalBody = finalBody.replace("$time", editTextTime.getText());
					finalBody = finalBody.replace("$number", editTextLicencePlate.getText());
					finalBody = finalBody.replace("$miles", editTextMiles.getText());
					finalBody = finalBody.replace("$damage", editTextDamage.getText());
					finalBody = finalBody.replace("$comments", editTextComments.getText());
					finalBody = finalBody.replace("$subject", stringSubject);
					finalBody = finalBody.replace("$name", stringName);
					finalBody = finalBody.replace("$email", stringEmail);
					finalBody = finalBody.replace("$cc", stringCC);
					finalBody = finalBody.replace("$station", stringStation);

					// The "message/rfc822" type restricts the chooser to apps that accept mail;
					// the CC setting is split on semicolons, e.g. "a@x;b@y" gives two CC
					// addresses.
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("message/rfc822");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { stringEmail });
					i.putExtra(Intent.EXTRA_SUBJECT, finalSubject);
					i.putExtra(Intent.EXTRA_TEXT, finalBody);
					i.putExtra(Intent.EXTRA_CC, stringCC.split(";"));
					try {
						startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});

		// At start the date field shows today and the time field shows the current time, so a
		// report can be sent without opening either picker.
		updateDateLabel();

		Calendar mcurrentTime = Calendar.getInstance();
		int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
		int minute = mcurrentTime.get(Calendar.MINUTE);

		editTextTime.setText(String.format("%02d:%02d", hour, minute));

	}

	private void updateDateLabel() {
		String myFormat = "dd.MM.yyyy";
		// The pattern has only numeric fields, e.g. the 5th of March shows as "05.03." followed by
		// the four-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.GERMANY);

		editTextDate.setText(sdf.format(myCalendar.getTime()));
	}

	/**
	 * jPrefs.getString throws JSONException when the key is absent, and that is how the default
	 * gets returned; a stored non-string value is returned as text.
	 */
	String getPrefs(String id, String defaultValue) {
		String returnValue = defaultValue;
		try {
			returnValue = jPrefs.getString(id);
		} catch (JSONException e) {
		}
		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reading here rather than in onCreate picks up settings saved while this activity was in
		// the background.
		readPrefs();
	}

	/**
	 * A missing entry parses as "{}" and unparsable JSON falls back to an empty object, so every
	 * value then takes its default; the damage and comment fields are overwritten with the saved
	 * text on every resume.
	 */
	void readPrefs() {
		try {
			jPrefs = new JSONObject(prefs.getString("jason", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
			jPrefs = new JSONObject();
		}

		stringName = getPrefs("name", "Klaus");
		stringEmail = getPrefs("email", "Mustermann");
		stringCC = getPrefs("cc", "");
		stringStation = getPrefs("station", "");

		editTextDamage.setText(getPrefs("damage", ""));
		editTextComments.setText(getPrefs("comment", ""));

		stringSubject = getPrefs("subject", "");

		stringBodyTemplate = getPrefs("body", "");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean returnValue = false;
		// Handle menu item selection
		switch (item.getItemId()) {
		// Opens the settings screen; any other item is left to the framework.
		case R.id.action_settings:
			startActivity(new Intent(this, SettingsActivity.class));
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;

		}

		return returnValue;

	}

}
