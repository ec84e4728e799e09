/*
 * Drives the EmergencyContacts screen and the dashboard's SOS button against the backend. Contacts
 * are loaded, picked from the phone book through a cursor the test supplies, and deleted, and the
 * SOS message is saved or cleared along with them. The SOS tests check the number dialled, with
 * and without a last known location, and use the Texts shadow to check the texts sent to each
 * contact. Backend state is set and read back through get calls to its endpoints, and
 * Constants.appUser is reloaded after each change so the screens start from it.
 */
package com.garrirel.activity;

import static com.garrirel.activity.HealthCheckTest.latestMessage;
import static com.garrirel.activity.HealthCheckTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TableLayout;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.Services.UserService;
import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EmergencyContactsTest extends AppTest {

	@Test
	public void contactsAreListedAddedAndRemovedAndTheMessageIsSaved() throws Exception {
		long userId = knownUser();
		get("insertemergencycontactbyuserid?userId=" + userId + "&name=Mira%20Verne&mobile=9811111111");
		// The user is loaded after the insert, so the screen starts from the backend's current
		// state.
		Constants.appUser = new UserService().getAppUserById(userId);
		EmergencyContacts screen = Robolectric.setupActivity(EmergencyContacts.class);
		TableLayout list = (TableLayout) screen.findViewById(R.id.emergency_contact_container);
		// Contacts load in the background, so the row is waited for rather than asserted at once.
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Mira Verne 9811111111", texts(list));

		screen.findViewById(R.id.addContact).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Phone.CONTENT_URI, pick.getData());
		// Row 7 is arbitrary: the resolver shadow returns PickedNumber for exactly this URI.
		Uri picked = Uri.withAppendedPath(Phone.CONTENT_URI, "7");
		shadowOf(screen.getContentResolver()).setCursor(picked, new PickedNumber());
		// Delivers the picked row as if the picker had returned it, and this starts the add.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		waitUntil(() -> list.getChildCount() == 2);
		assertEquals("Contact added successfully", ShadowToast.getTextOfLatestToast());
		assertEquals("Mira Verne 9811111111 Dev Verne 9822222222", texts(list));

		EditText message = (EditText) screen.findViewById(R.id.msgFormat);
		message.setText("Please call me, I need help.");
		screen.findViewById(R.id.btn_update_format).performClick();
		// Saving the message moves on to DrawerActivity at once, so the save itself is checked by
		// polling the backend.
		assertEquals(DrawerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		waitUntil(() -> "Please call me, I need help.".equals(sosMessage(userId)));

		list.getChildAt(0).findViewById(R.id.delete_contact).performClick();
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("Contact removed", ShadowToast.getTextOfLatestToast());
		// Removing one of the two contacts keeps the saved message.
		assertEquals("Please call me, I need help.", sosMessage(userId));
		list.getChildAt(0).findViewById(R.id.delete_contact).performClick();
		// Removing the last contact empties both the message field and the stored message.
		waitUntil(() -> list.getChildCount() == 0 && message.getText().length() == 0);
		assertEquals("", sosMessage(userId));
		assertEquals("[]", get("getemergencycontactbyuserid?userId=" + userId));
	}

	@Test
	public void theMessageIsNotSavedWithoutContacts() throws Exception {
		long userId = knownUser();
		Constants.appUser = new UserService().getAppUserById(userId);
		EmergencyContacts screen = Robolectric.setupActivity(EmergencyContacts.class);
		waitUntil(() -> true);
		((EditText) screen.findViewById(R.id.msgFormat)).setText("Please call me.");
		screen.findViewById(R.id.btn_update_format).performClick();
		assertEquals("Please add contact(s).", latestMessage());
		// With no contacts, the save is refused before any activity starts.
		assertNull(shadowOf(screen).getNextStartedActivity());
		waitUntil(() -> true);
		assertEquals("", sosMessage(userId));
	}

	@Test
	public void aFailedDeleteOfTheLastContactKeepsTheMessage() throws Exception {
		long userId = knownUser();
		get("insertemergencycontactbyuserid?userId=" + userId + "&name=Mira%20Verne&mobile=9811111111");
		get("updateemergencysmsbyuserid?userId=" + userId + "&message=Call%20me%20now.");
		Constants.appUser = new UserService().getAppUserById(userId);
		// The remove endpoint gets no reply, so the delete fails.
		Constants.removeemergencycontactbyuserid = UNANSWERED;
		EmergencyContacts screen = Robolectric.setupActivity(EmergencyContacts.class);
		TableLayout list = (TableLayout) screen.findViewById(R.id.emergency_contact_container);
		waitUntil(() -> list.getChildCount() == 1);
		list.getChildAt(0).findViewById(R.id.delete_contact).performClick();
		// The logged Remove Contact event shows the delete was tried; the assertion needs the
		// tasks it started to have ended.
		waitUntil(() -> ShadowLog.getLogsForTag("RocqAnalytics").stream().anyMatch(log -> log.msg.startsWith("Event: Remove Contact")));
		// The tasks run one after another: those that the delete started have ended.
		afterQueuedTasks(5);
		// The stored and the shown message are joined with | so that one assertion reports both.
		assertEquals("Call me now.|Call me now.", sosMessage(userId) + "|" + ((EditText) screen.findViewById(R.id.msgFormat)).getText());
	}

	@Test
	public void sosCallsTheNearestHospitalOrTheFixedNumberWithoutALocation() {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		// With no last known location, the fixed number 112 is dialled.
		assertEquals("tel:112", sos());

		Location nearTarnside = new Location(LocationManager.NETWORK_PROVIDER);
		nearTarnside.setLatitude(18.52);
		nearTarnside.setLongitude(73.85);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// A network location near one hospital makes that hospital's number the one dialled.
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, nearTarnside);
		assertEquals("tel:18005550107", sos());
	}

	@Test
	@Config(shadows = EmergencyContactsTest.Texts.class)
	public void sosTextsEachContactTheUsersMessageOrTheDefault() throws Exception {
		long userId = knownUser();
		get("insertemergencycontactbyuserid?userId=" + userId + "&name=Mira%20Verne&mobile=9811111111");
		get("insertemergencycontactbyuserid?userId=" + userId + "&name=Dev%20Verne&mobile=9822222222");
		Constants.appUser = new UserService().getAppUserById(userId);
		// The sandbox made SmsManager's one instance before this test's shadow was known.
		ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", new Texts());
		sos();
		// Each of the two contacts must get a text.
		waitUntil(() -> Texts.sent.size() == 2);
		// This default text is sent when the user has saved no message.
		String help = "I need help. This is an emergency, please contact me.";
		assertEquals(Arrays.asList("9811111111: " + help, "9822222222: " + help), Texts.sent);

		get("updateemergencysmsbyuserid?userId=" + userId + "&message=Call%20me%20now.");
		// The user is loaded again so that the next SOS sees the new message.
		Constants.appUser = new UserService().getAppUserById(userId);
		// sent is static and kept across calls, so it is emptied between rounds.
		Texts.sent.clear();
		sos();
		waitUntil(() -> Texts.sent.size() == 2);
		assertEquals(Arrays.asList("9811111111: Call me now.", "9822222222: Call me now."), Texts.sent);
	}

	/** Keeps every text sent, where Robolectric's SMS shadow keeps only the last. */
	@Implements(SmsManager.class)
	public static class Texts extends ShadowSmsManager {
		/**
		 * Static, so every shadow instance adds to the same list that the test reads.
		 */
		static final List<String> sent = new ArrayList<>();

		@Implementation
		@Override
		protected void sendTextMessage(String to, String centre, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
			// The superclass call keeps Robolectric's own record of the last message as well.
			super.sendTextMessage(to, centre, text, sentIntent, deliveryIntent);
			sent.add(to + ": " + text);
		}
	}

	/** Taps the dashboard's SOS, answers yes and answers the number it calls. */
	private static String sos() {
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		// The sos view shows up only after the dashboard has loaded, so it is waited for.
		waitUntil(() -> drawer.findViewById(R.id.sos) != null);
		drawer.findViewById(R.id.sos).performClick();
		assertEquals("Do you want to Dial Cedar Clinic emergency number ?", latestMessage());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The call starts only once the yes has been handled, so the started activity is polled
		// for.
		waitUntil(() -> shadowOf(drawer).peekNextStartedActivity() != null);
		Intent call = shadowOf(drawer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Returns the tel: URI, for example tel:112.
		return call.getDataString();
	}

	/** The phone book's row of the picked number. */
	static class PickedNumber extends BaseCursor {
		/**
		 * A column's index is its position in this list, so DISPLAY_NAME is 0 and NUMBER is 1,
		 * matching row.
		 */
		private final List<String> columns = Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER);
		private final String[] row = { "Dev Verne", "9822222222" };

		@Override
		public boolean moveToFirst() {
			// There is only one row, so moving to it always succeeds.
			return true;
		}

		@Override
		public int getColumnIndex(String column) {
			return columns.indexOf(column);
		}

		@Override
		public String getString(int column) {
			return row[column];
		}

		@Override
		public void close() {
		}
	}

	/**
	 * Reads the msg field of the userbyuserid reply; any failure becomes an AssertionError, so
	 * this can be called inside waitUntil lambdas, which do not declare checked exceptions.
	 */
	private static String sosMessage(long userId) {
		try {
			return new JSONObject(get("userbyuserid?userId=" + userId)).getString("msg");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
