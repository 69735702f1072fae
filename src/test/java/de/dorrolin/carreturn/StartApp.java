package de.dorrolin.carreturn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher's part: starts what the manifest names as launch activity and prints its fields.
 * Run with "mvn -q test -Dtest=StartApp".
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	String label = "";

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, launch).setup().get();
		System.out.println(activity.getTitle());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	void print(View view) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof EditText) {
			System.out.println(label + ": " + ((EditText) view).getText());
		} else if (view instanceof TextView) {
			// Labels stand above their fields; a button prints as [text].
			label = ((TextView) view).getText().toString();
			if (view.isClickable())
				System.out.println("[" + label + "]");
		}
	}

}
