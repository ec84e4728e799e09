package com.garrirel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric is the host. It launches the manifest's launcher as Android would, follows each
 * activity that the app starts until the app waits for the user, and prints each screen's class and texts;
 * first on a new device, then for a known user. Run by the README's start command, not among the tests.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		System.out.println("== Start on a new device");
		follow(launcher());
		System.out.println("== Start for a known user");
		knownUser();
		Constants.appUser = null;
		follow(launcher());
	}

	private static Intent launcher() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		return main.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(main, 0).getComponentInfo().getComponentName());
	}

	private static void follow(Intent intent) {
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
			Intent[] next = new Intent[1];
			try {
				waitUntil(() -> (next[0] = started(activity)) != null);
			} catch (AssertionError waitingForTheUser) {
				// nothing more was started: the screen waits for the user
			}
			print(activity);
			intent = next[0];
		}
	}

	private static Intent started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void print(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("-- " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
		for (String text : texts) {
			System.out.println("   " + text);
		}
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
