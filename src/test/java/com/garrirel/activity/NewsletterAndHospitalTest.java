/*
 * Walks the drawer's newsletter and hospital-network pages for a signed-in user, follows each list
 * into its detail screens, and checks that two more screens open with their toolbar titles. Each
 * drawer test sets the static Constants.appUser from the user service before building the drawer,
 * clicks a drawer row by position, then waits for the page's view and its adapter before reading
 * cells. Screens opened by a click are taken from the clicking activity through
 * HealthCheckTest.next. The image test rebinds one grid cell to another article and lets the
 * queued image loads run before checking the cell.
 */
package com.garrirel.activity;

import static com.garrirel.activity.HealthCheckTest.next;
import static com.garrirel.activity.HealthCheckTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.Services.HospitalsServices;
import com.garrirel.Services.UserService;
import com.garrirel.customAdapters.EnewsLetterAdapter;
import com.garrirel.util.Constants;


import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsletterAndHospitalTest extends AppTest {

	@Test
	public void anArticleOpensFromTheNewsletterWithItsDoctor() {
		// appUser is static, so it must be set before the drawer is created; the user is looked up
		// by the id knownUser() returns.
		Constants.appUser = new UserService().getAppUserById(knownUser());
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
		// Position 3 of the drawer list opens the newsletter; its grid and adapter appear
		// asynchronously, so both are waited for before use.
		waitUntil(() -> drawer.findViewById(R.id.holder) != null && ((GridView) drawer.findViewById(R.id.holder)).getAdapter() != null);
		GridView articles = (GridView) drawer.findViewById(R.id.holder);
		// The newsletter data holds three articles.
		assertEquals(3, articles.getAdapter().getCount());
		// getView is called directly, which builds the first cell without the grid being laid out.
		View first = articles.getAdapter().getView(0, null, articles);
		assertEquals("Small daily changes that protect your heart.", ((TextView) first.findViewById(R.id.tVDetail)).getText().toString());
		first.findViewById(R.id.tVKnowMore).performClick();

		EnewsLetterDetails article = next(drawer, EnewsLetterDetails.class);
		// The article page's URL is the base address in Constants plus the article id and the av
		// parameter.
		assertEquals(Constants.getarticlewebview + "?articleId=1&av=1.6",
				shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadedUrl());
		// The doctor panel turns visible only after the article's doctor details arrive.
		waitUntil(() -> article.findViewById(R.id.docDetailsDiv).getVisibility() == View.VISIBLE);
		assertEquals("Ira Castellan", ((TextView) article.findViewById(R.id.doctorName)).getText().toString());
		assertEquals("Senior Consultant", ((TextView) article.findViewById(R.id.doctorDesignation)).getText().toString());
		article.findViewById(R.id.docDetails).performClick();
		DoctorProfile profile = next(article, DoctorProfile.class);
		// The profile's scroll view is hidden until its data loads; texts() gathers the text under
		// it.
		waitUntil(() -> profile.findViewById(R.id.docProfileScrollView).getVisibility() == View.VISIBLE);
		assertTrue(texts(profile.findViewById(R.id.docProfileScrollView)).contains("Ira Castellan"));
	}

	@Test
	public void aCellReboundWhileItsImageLoadsShowsNoImageOfTheArticleBefore() throws Exception {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
		waitUntil(() -> drawer.findViewById(R.id.holder) != null && ((GridView) drawer.findViewById(R.id.holder)).getAdapter() != null);
		GridView articles = (GridView) drawer.findViewById(R.id.holder);
		EnewsLetterAdapter adapter = (EnewsLetterAdapter) articles.getAdapter();
		// Points the second article at an image path that yields no image, so whatever the cell
		// shows after rebinding must come from the first article's load.
		adapter.getItem(1).setArticleImgUrl("articles/none.png");
		// Binds a new cell to the first article, which starts that article's image load.
		View cell = adapter.getView(0, null, articles);
		// Rebinds the same cell to the second article while the first load is still pending, as a
		// scrolling grid does when it recycles a cell.
		adapter.getView(1, cell, articles);
		// The loads run one after another: both have ended.
		afterQueuedTasks(15);
		// Empty means the first article's image, arriving after the rebind, was not put into the
		// cell now showing the second article.
		assertNull(((ImageView) cell.findViewById(R.id.img_enewsletter)).getDrawable());
	}

	@Test
	public void theHospitalNetworkListsTheHospitalsAndOpensAHospitalPageWithDirections() {
		Constants.appUser = new UserService().getAppUserById(knownUser());
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, 8, 8);
		waitUntil(() -> drawer.findViewById(R.id.hospitalList) != null && ((ListView) drawer.findViewById(R.id.hospitalList)).getAdapter() != null);
		// Once the list has its adapter, the view pl is GONE.
		assertEquals(View.GONE, drawer.findViewById(R.id.pl).getVisibility());
		ListView hospitals = (ListView) drawer.findViewById(R.id.hospitalList);
		// The expected row count comes from the same service call with true, so the check follows
		// the hospital data rather than a fixed number.
		assertEquals(new HospitalsServices().getAllHospitalsWithDetails(true).size(), hospitals.getAdapter().getCount());
		// Row 2 is the third hospital in the list.
		View row = hospitals.getAdapter().getView(2, null, hospitals);
		assertEquals("Cedar Clinic Tarnside", ((TextView) row.findViewById(R.id.hospitalName)).getText().toString());
		row.findViewById(R.id.myRelative).performClick();

		HospitalInfoActivity page = next(drawer, HospitalInfoActivity.class);
		waitUntil(() -> page.findViewById(R.id.hdall).getVisibility() == View.VISIBLE);
		assertEquals("Cedar Clinic Tarnside", ((TextView) page.findViewById(R.id.hopitalTitle)).getText().toString());
		TextView name = (TextView) page.findViewById(R.id.hospitalName);
		// The name view holds the hospital name and, on a second line, its emergency number.
		assertEquals("Cedar Clinic Tarnside\nEmergency Contact No: 18005550107", name.getText().toString());
		assertEquals(Constants.gethospwebview + "?hospitalId=7&av=1.6",
				shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		ImageView picture = (ImageView) page.findViewById(R.id.hospitalImage);
		// The picture loads asynchronously; the drawable becoming a BitmapDrawable marks the load
		// as done.
		waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());

		name.performClick();
		Intent directions = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// Tapping the name starts a view intent whose destination is the hospital name with spaces
		// encoded as %20, followed by @ and the latitude,longitude pair.
		assertEquals("http://maps.google.com/maps?&daddr=Cedar%20Clinic%20Tarnside@18.559,73.7868", directions.getDataString());
	}

	@Test
	public void theLabReportScreenOpensWithItsTitle() {
		// Built with no intent extras; only the toolbar title is checked.
		LabReportActivity screen = Robolectric.setupActivity(LabReportActivity.class);
		assertEquals("LAB REPORTS", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
	}

	@Test
	public void theSignUpScreenOpensWithItsTitle() {
		// The sign-up screen is the RegisterActivity in the com.garrirel.activity.test package,
		// named by its full path.
		com.garrirel.activity.test.RegisterActivity screen = Robolectric.setupActivity(com.garrirel.activity.test.RegisterActivity.class);
		assertEquals("Sign Up", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
	}
}
