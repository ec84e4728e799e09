/*
 * Opens the one offer of a chosen hospital through the HealthOffers grid and checks how interest
 * in it is recorded. A user with a stored number sends it as is, a user without one must type ten
 * digits, and a visitor with no user types a number that is sent with user id 0. Recorded interest
 * is read back through requests(), filtered to entries whose kind is offer.
 */
package com.garrirel.activity;

import static com.garrirel.activity.HealthCheckTest.choose;
import static com.garrirel.activity.HealthCheckTest.latestMessage;
import static com.garrirel.activity.HealthCheckTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.Services.UserService;
import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HealthOffersTest extends AppTest {

	@Test
	public void anOfferOfTheChosenHospitalOpensAndTheUsersInterestIsRecorded() throws Exception {
		long userId = knownUser();
		Constants.appUser = new UserService().getAppUserById(userId);
		HealthOfferDetails offer = openOffer();
		// A user with a stored number is not asked for one.
		assertEquals(View.GONE, offer.findViewById(R.id.numberDiv).getVisibility());

		offer.findViewById(R.id.btnInterest).performClick();
		assertTrue(latestMessage().startsWith("Thank you for showing interest in the campaign."));
		waitUntil(() -> offersTaken().size() == 1);
		Map<String, String> taken = offersTaken().get(0);
		// The record holds the user, offer 4, hospital 7 and the user's own number.
		assertEquals(userId + " 4 7 9876543210",
				taken.get("userId") + " " + taken.get("offerId") + " " + taken.get("hospitalId") + " " + taken.get("mobile"));
	}

	@Test
	public void aUserWithoutANumberMustGiveTenDigits() throws Exception {
		// A fresh device id yields a new user with no number; nanoTime keeps that device id
		// different on every call.
		long userId = new org.json.JSONObject(get("userbydeviceId?deviceId=new-" + System.nanoTime() + "&notifyId=&platform=Android")).getLong("aId");
		Constants.appUser = new UserService().getAppUserById(userId);
		HealthOfferDetails offer = openOffer();
		EditText number = (EditText) offer.findViewById(R.id.eTInterest);
		assertEquals(View.VISIBLE, offer.findViewById(R.id.numberDiv).getVisibility());

		number.setText("98765");
		offer.findViewById(R.id.btnInterest).performClick();
		// Five digits are refused, with an error on the field.
		assertEquals("Must contain 10 numeric digits", String.valueOf(number.getError()));
		waitUntil(() -> true);
		// No offer request is recorded for this user.
		assertTrue(offersTaken().isEmpty());
	}

	@Test
	public void aVisitorWithoutAUserGivesANumberAndTheInterestIsRecorded() throws Exception {
		HealthOfferDetails offer = openOffer();
		assertEquals(View.VISIBLE, offer.findViewById(R.id.numberDiv).getVisibility());
		((EditText) offer.findViewById(R.id.eTInterest)).setText("9123456780");
		offer.findViewById(R.id.btnInterest).performClick();
		assertTrue(latestMessage().startsWith("Thank you for showing interest in the campaign."));
		// With no user, the record carries userId 0.
		waitUntil(() -> requests().stream().anyMatch(r -> "offer".equals(r.get("kind")) && "9123456780".equals(r.get("mobile"))
				&& "0".equals(r.get("userId"))));
	}

	/** Chooses Tarnside in the offers screen and opens its one offer. */
	private static HealthOfferDetails openOffer() {
		HealthOffers offers = Robolectric.setupActivity(HealthOffers.class);
		choose((Spinner) offers.findViewById(R.id.spinner1), "Cedar Clinic Tarnside (1)");
		GridView grid = (GridView) offers.findViewById(R.id.holder);
		// Waits for exactly one offer in the grid whose item id is 4.
		waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getAdapter().getItemId(0) == 4);
		// Clicks position 0 with id 4, as a tap on that cell would.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 4);
		HealthOfferDetails offer = next(offers, HealthOfferDetails.class);
		ImageView image = (ImageView) offer.findViewById(R.id.imageView11);
		waitUntil(() -> offer.findViewById(R.id.mainDiv).getVisibility() == View.VISIBLE);
		// The offer image must have loaded as a bitmap.
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		return offer;
	}

	/** The user's offers taken that the backend keeps, read from the running stand-in server. */
	static List<Map<String, String>> offersTaken() {
		List<Map<String, String>> offers = new ArrayList<>();
		for (Map<String, String> r : requests()) {
			// Only offer entries carrying the current user's id count, so Constants.appUser must
			// be set before this is called.
			if ("offer".equals(r.get("kind")) && String.valueOf(Constants.appUser.getAppUserId()).equals(r.get("userId"))) {
				offers.add(r);
			}
		}
		return offers;
	}
}
