/*
 * Checks how the settings screen saves its fields as one JSON string in private preferences when
 * it stops. It also checks how both screens read that string back, and that they fall back to
 * defaults when it does not parse.
 */
package de.dorrolin.carreturn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * This is the same preferences file and 'jason' key the activities use; the tests read and
	 * write it directly.
	 */
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("CARRETURN", Context.MODE_PRIVATE);

	static String text(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void editsAreStoredOnStopAndShownAgain() throws Exception {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();
		assertEquals("", text(settings, R.id.editName));
		assertEquals("max.muster@company.example", text(settings, R.id.editCC));
		assertEquals("keine", text(settings, R.id.editTextDamageSettings));

		((EditText) settings.findViewById(R.id.editTextDamageSettings)).setText("Delle vorne");
		// Stopping stores every field, including the unedited comment with its default text.
		controller.pause().stop();
		JSONObject stored = new JSONObject(prefs.getString("jason", ""));
		assertEquals("Delle vorne", stored.getString("damage"));
		assertEquals("Tank voll, Schlüssel im Briefkasten", stored.getString("comment"));

		// A new settings screen shows the saved damage text, and the main form copies damage and
		// comment into its own fields.
		assertEquals("Delle vorne", text(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.editTextDamageSettings));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("Delle vorne", text(main, R.id.editTextDamage));
		assertEquals("Tank voll, Schlüssel im Briefkasten", text(main, R.id.editTextComments));
	}

	@Test
	public void storedTextThatIsNotJsonLeavesDefaults() {
		// commit() writes synchronously, so the bad value is in place before the activities start
		// and read it.
		prefs.edit().putString("jason", "not json").commit();
		assertEquals("keine", text(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.editTextDamageSettings));
		assertEquals("", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.editTextDamage));
	}

}
