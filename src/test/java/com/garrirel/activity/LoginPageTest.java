/*
 * Drives the login screen under Robolectric: its register and skip buttons, its Facebook login
 * row, and the emergency-contact prompt it raises on start. The nested Contacts provider keeps
 * inserted contacts in a static list, so a test can read what the screen wrote into the contacts
 * store and can answer lookups by number. open() builds the screen and dismisses any prompt, so
 * the button tests click on the bare screen. The unreachable-Facebook test first saves a token
 * into the SDK's shared-preferences cache, using facebookContext() so the token lands in the
 * context the SDK reads.
 */
package com.garrirel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.garrirel.AppTest;
import com.garrirel.DeviceProvider;
import com.garrirel.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginPageTest extends AppTest {

	/** The phone's contacts: the names and numbers the app adds, and the lookup by number. */
	public static class Contacts extends DeviceProvider {
		/**
		 * Each entry is {name, phone number}. The list is static and lasts across tests, so a test
		 * that counts entries clears it first.
		 */
		static final List<String[]> people = new ArrayList<String[]>();
		/**
		 * Holds the last structured-name value until a phone row arrives, so a contact's name row
		 * must be inserted before its phone row; a phone row with no name row before it pairs with
		 * null or with the previous contact's name.
		 */
		private static String name;

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String mimeType = values.getAsString(ContactsContract.Data.MIMETYPE);
			String data = values.getAsString(ContactsContract.Data.DATA1);
			// Rows of any other MIME type are ignored, but each call still returns a URI.
			if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
				name = data;
			} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
				people.add(new String[] { name, data });
			}
			// The id is the list size plus one: a name row on an empty list returns .../1, and the
			// first phone row after it also returns .../2.
			return Uri.withAppendedPath(uri, String.valueOf(people.size() + 1));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The columns are whatever projection the caller passes, and each row supplies two
			// values (id, name), so addRow throws unless the projection has exactly two columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < people.size(); i++) {
				// The number must equal the lookup URI's last path segment character for
				// character; each match's id is its 1-based position in the list.
				if (people.get(i)[1].equals(uri.getLastPathSegment())) {
					cursor.addRow(new Object[] { i + 1L, people.get(i)[0] });
				}
			}
			return cursor;
		}
	}

	/**
	 * Uses the latest alert dialog, which is the contact prompt when the screen showed one;
	 * dismissing it lets clicks reach the screen's own views.
	 */
	private LoginPage open() {
		LoginPage login = Robolectric.setupActivity(LoginPage.class);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		if (prompt != null) {
			prompt.dismiss();
		}
		return login;
	}

	@Test
	public void registerOpensTheDrawerOnTheProfileAndSkipOnTheDashboard() {
		LoginPage login = open();
		login.findViewById(R.id.register).performClick();
		// getNextStartedActivity takes the intent off this activity's queue; the second open()
		// builds a new activity with its own queue.
		Intent register = shadowOf(login).getNextStartedActivity();
		assertEquals(DrawerActivity.class.getName(), register.getComponent().getClassName());
		assertTrue(register.getBooleanExtra("isNewUser", false));
		// Only the register path is checked for finishing the login screen.
		assertTrue(login.isFinishing());

		login = open();
		login.findViewById(R.id.skip).performClick();
		Intent skip = shadowOf(login).getNextStartedActivity();
		assertEquals(DrawerActivity.class.getName(), skip.getComponent().getClassName());
		// Skip must leave the isNewUser extra out entirely, not merely set it to false.
		assertFalse(skip.hasExtra("isNewUser"));
	}

	@Test
	public void facebookLoginOpensTheSdksLogin() {
		LoginPage login = open();
		// linearLayout1 is the Facebook row; with no cached session the SDK starts its own login
		// activity.
		login.findViewById(R.id.linearLayout1).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals("com.facebook.LoginActivity", intent.getComponent().getClassName());
	}

	@Test
	public void facebookThatCantBeReachedTakesTheErrorPathToTheDrawer() throws Exception {
		// A returning Facebook user: the SDK opens the session from its cached token, then its
		// profile request fails, as Facebook can't be reached here.
		Bundle token = new Bundle();
		TokenCachingStrategy.putToken(token, "cached-token");
		TokenCachingStrategy.putExpirationDate(token, new Date(System.currentTimeMillis() + 3600000));
		TokenCachingStrategy.putLastRefreshDate(token, new Date());
		TokenCachingStrategy.putSource(token, AccessTokenSource.FACEBOOK_APPLICATION_WEB);
		TokenCachingStrategy.putPermissions(token, Arrays.asList("email", "user_birthday"));
		// The expiry is 3600000 ms, one hour ahead, so the cached token is still unexpired when
		// the session opens from it.
		new SharedPreferencesTokenCachingStrategy(facebookContext()).save(token);

		LoginPage login = open();
		login.findViewById(R.id.linearLayout1).performClick();
		// The drawer is looked for on the application's started-activity queue, not the login
		// activity's, and the wait covers the profile request's asynchronous failure.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DrawerActivity.class.getName(), intent.getComponent().getClassName());
	}

	/** The SDK keeps the first context that it is given for the token cache, that of an earlier test if any. */
	private static Context facebookContext() throws Exception {
		// Reads the SDK's private static field by reflection; if the field is absent,
		// getDeclaredField throws and the test fails.
		Field field = Session.class.getDeclaredField("staticContext");
		field.setAccessible(true);
		Context context = (Context) field.get(null);
		// With no context kept yet, the application is used, which is then the first context the
		// SDK is given.
		return context != null ? context : RuntimeEnvironment.getApplication();
	}

	@Test
	public void emergencyContactPromptAddsTheHospitalsContactOnce() {
		// Cleared first because the list is static and earlier tests may have filled it.
		Contacts.people.clear();
		// Registered under the contacts authority before the screen starts, so the screen's
		// inserts and lookups reach this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// setupActivity rather than open(), so the prompt stays up to be accepted.
		LoginPage login = Robolectric.setupActivity(LoginPage.class);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The insert happens asynchronously after the click, so the test waits for the first row.
		waitUntil(() -> !Contacts.people.isEmpty());
		assertEquals(login.getString(R.string.max_sos_contact_name), Contacts.people.get(0)[0]);

		// Reset so that the null check below sees only a dialog from the second launch.
		ShadowAlertDialog.reset();
		login = Robolectric.setupActivity(LoginPage.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Still one entry: the second launch neither prompted nor inserted the contact again.
		assertEquals(1, Contacts.people.size());
	}
}
