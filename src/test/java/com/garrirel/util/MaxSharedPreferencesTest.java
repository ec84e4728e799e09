/*
 * Checks MaxSharedPreferences under Robolectric: each save reports success with true, and a second
 * getInstance call on the same application sees the values saved through the first, for both
 * string and long keys.
 */
package com.garrirel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaxSharedPreferencesTest {

	/** What one screen saves, another reads back through the shared instance; unknown keys give the default. */
	@Test
	public void valuesAreKeptForTheWholeApp() {
		MaxSharedPreferences sp = MaxSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(sp.saveString("sp_my_city", "Pune"));
		assertTrue(sp.saveLong("sp_temp_relationId", 4L));
		MaxSharedPreferences other = MaxSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("Pune", other.getString("sp_my_city", ""));
		assertEquals(4L, other.getLong("sp_temp_relationId", 0));
		assertEquals("0", other.getString("no such booking", "0"));
	}
}
