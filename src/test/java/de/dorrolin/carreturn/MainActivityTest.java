/*
 * Drives the main form on the JVM through Robolectric: each test works on a freshly set-up
 * activity, taps or fills its fields, and checks the text, focus, dialogs, toasts or intents that
 * result. The date and time fields open picker dialogs that write the confirmed value back as
 * text. The send button checks the plate and mileage fields, then builds a mail intent from the
 * form and from values the settings screen stored.
 */
package de.dorrolin.carreturn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * JUnit builds a new instance for every test, so each test gets its own activity, already
	 * taken through create, start and resume by setup().
	 */
	ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	MainActivity main = controller.get();

	EditText field(int id) {
		return (EditText) main.findViewById(id);
	}

	/**
	 * Idling the main looper runs the work the click posted to the main thread, so callers can
	 * assert on the field text right after this returns.
	 */
	void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTodayAndNow() {
		// the form was filled at most a minute ago
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
		// Setup ran before this timestamp, so the shown minute may be one earlier: a form filled
		// at 10:59:59 and checked at 11:00:00 shows 10:59, which matches now minus 60000 ms.
		long now = System.currentTimeMillis();
		String shown = field(R.id.editTextDate).getText() + " " + field(R.id.editTextTIme).getText();
		assertTrue(shown, shown.equals(format.format(new Date(now))) || shown.equals(format.format(new Date(now - 60000))));
	}

	@Test
	public void datePickerSetsDateAndReopensOnIt() {
		field(R.id.editTextDate).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 1 is February; 2024 is a leap year, so the 29th exists
		// and must appear as 29.02.2024.
		dialog.updateDate(2024, 1, 29);
		clickOk(dialog);
		assertEquals("29.02.2024", field(R.id.editTextDate).getText().toString());

		// Reopening must start the picker on the date chosen before, not on today.
		field(R.id.editTextDate).performClick();
		DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertEquals(2024, picker.getYear());
		assertEquals(1, picker.getMonth());
		assertEquals(29, picker.getDayOfMonth());
	}

	@Test
	public void timePickerSets24HourTime() {
		field(R.id.editTextTIme).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getIs24HourView());
		// Hours and minutes are expected zero-padded, so 7 and 3 become 07:03.
		dialog.updateTime(7, 3);
		clickOk(dialog);
		assertEquals("07:03", field(R.id.editTextTIme).getText().toString());
	}

	@Test
	public void sendNeedsPlateThenMiles() {
		// With both fields empty the plate is checked first and gets the focus; once it has text
		// the miles field gets it, and no intent is started while either is missing.
		main.findViewById(R.id.buttonSend).performClick();
		assertTrue(field(R.id.editTextLicencePlate).isFocused());

		field(R.id.editTextLicencePlate).setText("B-XY 123");
		main.findViewById(R.id.buttonSend).performClick();
		assertTrue(field(R.id.editTextMiles).isFocused());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void sendFillsDefaultTemplatesWithFormAndSettings() {
		// the settings screen stores its defaults and the edited fields when it stops
		controller.pause();
		// Pausing the main screen first mirrors leaving it for the settings screen.
		ActivityController<SettingsActivity> settingsController = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = settingsController.get();
		((EditText) settings.findViewById(R.id.editName)).setText("Erika Muster");
		((EditText) settings.findViewById(R.id.editEmail)).setText("returns@rental.example");
		((EditText) settings.findViewById(R.id.editCC)).setText("a@company.example;b@company.example");
		// Stopping the settings screen writes its fields; the name and addresses asserted below
		// come only from that write.
		settingsController.pause().stop();
		controller.resume();

		field(R.id.editTextLicencePlate).setText("B-XY 123");
		field(R.id.editTextMiles).setText("12345");
		field(R.id.editTextComments).setText("Kratzer hinten");
		main.findViewById(R.id.buttonSend).performClick();

		// The mail intent arrives wrapped in a chooser and is taken out of its EXTRA_INTENT.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "returns@rental.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The CC text typed as two addresses joined by ';' must arrive as a two-element array.
		assertArrayEquals(new String[] { "a@company.example", "b@company.example" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertEquals("Rückmeldung des SIXT Fahrzeuges B-XY 123", subject);
		assertTrue(body, body.contains("Fahrer: Erika Muster\n") && body.contains("Sonstiges: Kratzer hinten\n")
				&& body.contains("Km-Stand: 12345\n") && body.contains("Check-in Station: Example Company GmbH"));
		// Any '$' left over from the default template fails the test.
		assertFalse(body, body.contains("$"));
	}

	@Test
	public void sendWithoutMailAppShowsToast() {
		// With activity checking on, starting an intent that nothing resolves throws, which mimics
		// a device without a mail app; the screen must then show this toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		field(R.id.editTextLicencePlate).setText("B-XY 123");
		field(R.id.editTextMiles).setText("12345");
		main.findViewById(R.id.buttonSend).performClick();
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensSettings() {
		// Triggers the settings menu item as if it were selected and expects an explicit intent
		// for the settings screen.
		shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_settings, 0);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

}
