/*
 * Checks which fragment DrawerActivity puts in its content frame. It shows the dashboard on a
 * normal start, the profile when started with the isNewUser extra, and the matching fragment when
 * each drawer row is clicked.
 */
package com.garrirel.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.garrirel.AppTest;
import com.garrirel.R;
import com.garrirel.fragments.EnewsLetter;
import com.garrirel.fragments.FacebookFeed;
import com.garrirel.fragments.FeedbackFragment;
import com.garrirel.fragments.HomeCareServicesFragment;
import com.garrirel.fragments.HospitalNetworkFragment;
import com.garrirel.fragments.TransactionHistory;
import com.garrirel.fragments.TwitterFeed;
import com.garrirel.fragments.UserDashboardFragment;
import com.garrirel.fragments.UserProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DrawerActivityTest extends AppTest {

	private static Class<?> shown(DrawerActivity drawer) {
		// Reads the class of the fragment now in R.id.content_frame; if no fragment were there,
		// this would throw NullPointerException.
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass();
	}

	@Test
	public void opensOnTheDashboardOrForANewUserOnTheProfile() {
		knownUser();
		assertEquals(UserDashboardFragment.class, shown(Robolectric.setupActivity(DrawerActivity.class)));
		Intent newUser = new Intent().putExtra("isNewUser", true);
		assertEquals(UserProfileFragment.class,
				shown(Robolectric.buildActivity(DrawerActivity.class, newUser).setup().get()));
	}

	@Test
	public void eachDrawerEntryOpensItsFragment() {
		knownUser();
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		ListView entries = (ListView) drawer.findViewById(R.id.left_drawer);
		Class<?>[] fragments = { UserDashboardFragment.class, UserProfileFragment.class, TransactionHistory.class,
				EnewsLetter.class, FeedbackFragment.class, HomeCareServicesFragment.class, FacebookFeed.class,
				TwitterFeed.class, HospitalNetworkFragment.class };
		// The entries are walked from last to first, so every click replaces a different fragment,
		// ending on the dashboard, and position i must open fragments[i].
		for (int i = fragments.length - 1; i >= 0; i--) {
			entries.performItemClick(null, i, i);
			waitUntil(() -> true);
			assertEquals(fragments[i], shown(drawer));
		}
	}
}
