/*
 * Tests the profile form, shown by AddMyProfile and inside the drawer, against the test server.
 * open() starts the profile screen and waits until the city text and the members spinner are
 * filled. Tests then type into the FORM fields, submit, and read the user back through
 * userbyuserid. Other tests cover validation and connection errors, the loading dialog, city
 * suggestions, prefilling from a Facebook login intent, and taking or picking a photo that is
 * cropped and uploaded. The last test covers a checkbox that adds or removes a contact through
 * Screens.Phone.
 */
package com.garrirel.fragments;

import static com.garrirel.fragments.Screens.texts;
import static com.garrirel.fragments.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.activity.AddMyProfile;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.helper.CommanUiHelper;
import com.garrirel.libimage.CropImage;
import com.garrirel.util.Constants;
import com.garrirel.util.InternalStorageContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserProfileFragmentTest extends AppTest {

	/**
	 * Field ids in the order texts() reads them. The gender and age-type buttons read "on" or
	 * "off".
	 */
	private static final int[] FORM = { R.id.name, R.id.lastName, R.id.male, R.id.ageTypeAge, R.id.age, R.id.mobile_no,
			R.id.email_id, R.id.city };

	@Test
	public void showsEditsAndSavesTheProfileAndShowsItAgain() throws Exception {
		long id = knownUser();
		Activity profile = open();
		// The form starts with the known user's record and both buttons off.
		assertEquals("Asha|Verne|off|off|36|9876543210|asha@mail.example|Pune", texts(profile, FORM));
		type(profile, R.id.name, "Mira");
		type(profile, R.id.lastName, "Rao");
		profile.findViewById(R.id.male).performClick();
		profile.findViewById(R.id.ageTypeAge).performClick();
		type(profile, R.id.age, "41");
		type(profile, R.id.mobile_no, "9123456780");
		type(profile, R.id.email_id, "mira@mail.example");
		type(profile, R.id.city, "Nashik");
		profile.findViewById(R.id.submit).performClick();
		waitUntil(profile::isFinishing);
		assertEquals("Your profile is updated successfully!", ShadowToast.getTextOfLatestToast());
		JSONObject saved = new JSONObject(get("userbyuserid?userId=" + id));
		// After tapping the male button, gnd must be saved as 1, along with the other typed
		// values.
		assertEquals("Mira Rao 1 41 9123456780 mira@mail.example Nashik", saved.getString("nm") + " " + saved.getInt("gnd") + " "
				+ saved.getInt("age") + " " + saved.getString("mNo") + " " + saved.getString("email") + " " + saved.getString("citn"));
		// A fresh profile screen must show the saved values, with both buttons now on.
		assertEquals("Mira|Rao|on|on|41|9123456780|mira@mail.example|Nashik", texts(open(), FORM));
	}

	@Test
	public void aWrongMobileNumberIsShownAndNothingSent() throws Exception {
		long id = knownUser();
		Activity profile = open();
		type(profile, R.id.name, "Mira");
		type(profile, R.id.mobile_no, "98765");
		profile.findViewById(R.id.submit).performClick();
		// Validation fails before any request, so the dialog names the field and the server keeps
		// the old name.
		assertEquals("Please fix the below field !! \nMobile Number", message());
		assertFalse(profile.isFinishing());
		assertEquals("Asha Verne", new JSONObject(get("userbyuserid?userId=" + id)).getString("nm"));
	}

	@Test
	public void aProfileTheServerDoesNotSaveStaysOpenWithTheConnectionError() {
		knownUser();
		Activity profile = open();
		// Set only after open() has loaded the form, so only the save goes unanswered.
		Constants.updateprofile = UNANSWERED;
		profile.findViewById(R.id.submit).performClick();
		// Waits until the latest dialog is no longer the progress dialog shown while saving.
		waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().getClass().equals(ProgressDialog.class));
		assertEquals("Internet Connection is required for this app!", message());
		assertFalse(profile.isFinishing());
		// No success toast may appear when the save fails.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMembersLoadBehindADialogAndTheCityTakesSuggestions() {
		knownUser();
		Activity profile = open();
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Loading Data......", message());
		// The loading dialog was shown and already dismissed by the time the members had loaded.
		assertFalse(loading.isShowing());
		assertTrue(ShadowDialog.getShownDialogs().contains(loading));
		// Calls the helper directly with two cities; the city field's adapter must then hold both.
		new CommanUiHelper().updateAutocompleter(profile, R.id.city, List.of("Pune", "Nashik"));
		assertEquals(2, ((AutoCompleteTextView) profile.findViewById(R.id.city)).getAdapter().getCount());
	}

	@Test
	public void savingInTheDrawerReturnsToTheDashboard() {
		knownUser();
		DrawerActivity drawer = Screens.drawer(1);
		waitUntil(() -> texts(drawer, R.id.city).equals("Pune"));
		drawer.findViewById(R.id.submit).performClick();
		waitUntil(() -> Screens.shown(drawer) instanceof UserDashboardFragment);
	}

	@Test
	public void aNewUserFromFacebookGetsItsNameBirthdayAndPicture() throws Exception {
		// The first and last words of fbName fill the two name fields, and the birthday is read as
		// month/day/year.
		Intent fromLogin = new Intent().putExtra("isNewUser", true).putExtra("isDataFromFb", true)
				.putExtra("fbName", "Dev Kumar Rao").putExtra("fbBirthDay", "07/21/1985").putExtra("fbUserId", "4242");
		DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, fromLogin).setup().get();
		assertEquals("Dev|Rao", texts(drawer, R.id.name, R.id.lastName));
		DatePicker dob = (DatePicker) drawer.findViewById(R.id.dob);
		// DatePicker months are zero-based, so the July birthday reads month 6, giving
		// "1985-6-21".
		assertEquals("1985-6-21", dob.getYear() + "-" + dob.getMonth() + "-" + dob.getDayOfMonth());
		long id = Constants.appUser.getAppUserId();
		// The new user's stored picture becomes the Graph picture URL built from fbUserId.
		waitUntil(() -> picture(id).equals("https://graph.facebook.com/4242/picture?type=normal"));
	}

	@Test
	public void aPictureTakenOrChosenIsCroppedAndUploaded() throws Exception {
		long id = knownUser();
		Activity profile = open();
		Intent camera = choosePhoto(profile, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app writes the photo through the app's provider, into the file that it serves.
		assertEquals(InternalStorageContentProvider.CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Writes a 300 by 100 PNG into the file that the provider serves, playing the camera's
		// part.
		try (FileOutputStream out = new FileOutputStream(new File(profile.getFilesDir(), UserProfileFragment.TEMP_PHOTO_FILE_NAME))) {
			Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(profile).getNextStartedActivity();
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		// The cropper's view holds a 150-wide bitmap taken from the 300-wide photo.
		assertEquals(150, bitmap(cropper, R.id.image).getWidth());
		cropper.findViewById(R.id.save).performClick();
		// Hands the cropper's result code and intent back to the profile screen, as the system
		// would when the crop finishes.
		shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The profile picture view shows a 400-wide bitmap once the crop result arrives.
		assertEquals(400, bitmap(profile, R.id.profilePic).getWidth());
		// Waits for the upload, whose stored path must sit under img/profile/ followed by the
		// user's id.
		waitUntil(() -> picture(id).startsWith(Constants.base_domain + "img/profile/" + id));

		Intent gallery = choosePhoto(profile, 1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File picked = new File(profile.getCacheDir(), "picked.png");
		// Three bytes are enough, because only the length of the file at image-path is checked,
		// not the image.
		Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop = shadowOf(profile).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		assertEquals(3, new File(crop.getStringExtra("image-path")).length());
	}

	@Test
	public void theHospitalContactCheckboxAddsOrRemovesTheContact() {
		knownUser();
		// Phone's list is static, so it is cleared before the provider is registered under the
		// contacts authority.
		Screens.Phone.names.clear();
		Robolectric.setupContentProvider(Screens.Phone.class, ContactsContract.AUTHORITY);
		CheckBox contact = (CheckBox) open().findViewById(R.id.isMaxContactAdded);
		assertFalse(contact.isChecked());
		contact.performClick();
		List<String> added = List.of(contact.getContext().getString(R.string.max_sos_contact_name));
		assertEquals(added, Screens.Phone.names);
		// Reopening reads the contact back through query, so the box must come up checked without
		// a second insert.
		CheckBox again = (CheckBox) open().findViewById(R.id.isMaxContactAdded);
		waitUntil(again::isChecked);
		assertEquals(added, Screens.Phone.names);
		again.performClick();
		// Unchecking deletes the contact by its id, emptying the list.
		assertEquals(List.of(), Screens.Phone.names);
	}

	/** The profile screen, its form and members loaded. */
	static Activity open() {
		Activity profile = Robolectric.setupActivity(AddMyProfile.class);
		// Both the city text and the members spinner fill asynchronously, so the screen is
		// returned only once both have data.
		waitUntil(() -> texts(profile, R.id.city).length() > 0 && ((Spinner) profile.findViewById(R.id.relatives)).getCount() > 0);
		return profile;
	}

	private static Intent choosePhoto(Activity profile, int item) {
		profile.findViewById(R.id.changeBtn).performClick();
		// Item 0 of the photo chooser starts the camera and item 1 the gallery, as the actions
		// checked by the tests show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(profile).getNextStartedActivityForResult().intent;
	}

	private static Bitmap bitmap(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	private static String picture(long id) {
		try {
			// pPh holds the stored picture path; exceptions become AssertionError so picture() can
			// be called in waitUntil lambdas.
			return new JSONObject(get("userbyuserid?userId=" + id)).getString("pPh");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
