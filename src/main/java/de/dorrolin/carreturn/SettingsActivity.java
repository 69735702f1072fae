/*
 * Edits the settings that MainActivity uses to build its report email: the sender's name,
 * recipient, CC list, station, default damage and comment text, and the subject and body
 * templates. On create it parses the shared "jason" JSON entry and fills each field, showing
 * sample values for keys that are absent. On stop, savePrefs writes all fields back into that
 * entry as one JSON string, and MainActivity reads it again in its onResume.
 */
package de.dorrolin.carreturn;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends Activity {

	SharedPreferences prefs;

	/**
	 * Holds the parsed settings; savePrefs adds its keys to this object, so any other keys already
	 * stored in it are kept.
	 */
	JSONObject jPrefs = new JSONObject();

	EditText editTextName;
	EditText editTextEmail;
	EditText editTextCC;
	EditText editTextStation;
	EditText editTextDamageSettings;
	EditText editTextCommentsSettings;
	EditText editTextSubject;
	EditText editTextBodyTemplate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		prefs = getSharedPreferences("CARRETURN", MODE_PRIVATE);

		// As in MainActivity, a missing or unparsable entry leads to an empty object, so every
		// field shows its default.
		try {
			jPrefs = new JSONObject(prefs.getString("jason", "{}"));
		} catch (JSONException e) {
			e.printStackTrace();
			jPrefs = new JSONObject();
		}

		editTextName = (EditText) findViewById(R.id.editName);
		editTextEmail = (EditText) findViewById(R.id.editEmail);
		editTextCC = (EditText) findViewById(R.id.editCC);
		editTextStation = (EditText) findViewById(R.id.editStation);

		editTextDamageSettings = (EditText) findViewById(R.id.editTextDamageSettings);
		editTextCommentsSettings = (EditText) findViewById(R.id.editTextCommentsSettings);

		editTextSubject = (EditText) findViewById(R.id.editTextSubject);
		editTextBodyTemplate = (EditText) findViewById(R.id.editTextBodyTemplate);

		// Defaults appear only for keys that are absent, and they are stored once the screen
		// stops, even if the user changes nothing.
		editTextName.setText(getPrefs("name", ""));
		editTextEmail.setText(getPrefs("email", ""));
		editTextCC.setText(getPrefs("cc", "max.muster@company.example"));
		editTextStation.setText(getPrefs("station", "Example Company GmbH, 12345 Musterstadt"));

		editTextDamageSettings.setText(getPrefs("damage", "keine"));
		editTextCommentsSettings.setText(getPrefs("comment", "Tank voll, Schlüssel im Briefkasten"));

		// The placeholders in these templates are the same names that MainActivity's send handler
		// replaces.
		editTextSubject.setText(getPrefs("subject", "Rückmeldung des SIXT Fahrzeuges $number"));
		editTextBodyTemplate.setText(getPrefs("body",
				"Rückmeldung des Fahrzeuges:\n" + "\n" + "Check-in Station: $station\n" + "\n" + "Check-in Datum: $date\n"
						+ "\n" + "Check-in Uhrzeit: $time\n" + "\n" + "Fahrer: $name\n" + "\n" + "Kennzeichen: $number\n"
						+ "\n" + "Km-Stand: $miles\n" + "\n" + "\n" + "Beschädigungen: $damage\n" + "\n" + "Sonstiges: $comments\n"));

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saving on every stop means leaving the screen by any route stores the current field
		// contents.
		savePrefs();

	}

	/**
	 * Overwrites all eight keys and stores the whole object with a synchronous commit; if a
	 * JSONException is thrown first, the stored entry stays as it was.
	 */
	void savePrefs() {

		try {
			jPrefs.put("name", editTextName.getText());
			jPrefs.put("email", editTextEmail.getText());
			jPrefs.put("cc", editTextCC.getText());
			jPrefs.put("station", editTextStation.getText());

			jPrefs.put("damage", editTextDamageSettings.getText());
			jPrefs.put("comment", editTextCommentsSettings.getText());

			jPrefs.put("subject", editTextSubject.getText());
			jPrefs.put("body", editTextBodyTemplate.getText());

			prefs.edit().putString("jason", jPrefs.toString()).commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the stored value, or the default when jPrefs.getString throws because the key is
	 * missing.
	 */
	String getPrefs(String id, String defaultValue) {
		String returnValue = defaultValue;
		try {
			returnValue = jPrefs.getString(id);
		} catch (JSONException e) {
		}
		return returnValue;
	}

}
