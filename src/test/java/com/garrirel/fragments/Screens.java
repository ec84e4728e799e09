/*
 * Shared helpers for the fragment tests. drawer() builds DrawerActivity, waits for
 * Constants.appUser and then taps a drawer entry. texts() and items() flatten views and spinners
 * into "|"-joined strings that the tests compare whole, while type(), select() and pick() change
 * fields as a user would. Phone keeps inserted names in a static list shared by all its instances,
 * so tests clear it before use.
 */
package com.garrirel.fragments;

import static com.garrirel.AppTest.waitUntil;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garrirel.AppTest;
import com.garrirel.DeviceProvider;
import com.garrirel.R;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers of the drawer fragments' tests: the real views read and filled as a user does, and the device's own providers. */
final class Screens {

	/** The drawer, its entry opened once the dashboard has loaded the user. */
	static DrawerActivity drawer(int entry) {
		DrawerActivity drawer = Robolectric.setupActivity(DrawerActivity.class);
		// The entry is tapped only after the dashboard has set the user, so screens that prefill
		// from it find data.
		waitUntil(() -> Constants.appUser != null);
		((ListView) drawer.findViewById(R.id.left_drawer)).performItemClick(null, entry, entry);
		waitUntil(() -> true);
		return drawer;
	}

	static Fragment shown(DrawerActivity drawer) {
		// The fragment now in the content frame. Tests poll it to learn which screen the drawer
		// shows after an action.
		return drawer.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The views' texts joined by "|"; a radio button or check box reads "on" or "off". */
	static String texts(View root, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			View v = root.findViewById(id);
			// A null view, from an id that isn't found, fails the instanceof check and then throws
			// on getText. Any other non-compound view must be a TextView or the cast throws.
			b.append(b.length() > 0 ? "|" : "").append(v instanceof CompoundButton
					? (((CompoundButton) v).isChecked() ? "on" : "off") : ((TextView) v).getText());
		}
		return b.toString();
	}

	static String texts(Activity screen, int... ids) {
		// Searches the activity's whole window view tree, so ids anywhere in the layout are found.
		return texts(screen.getWindow().getDecorView(), ids);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static void type(Activity screen, int id, String text) {
		type(screen.getWindow().getDecorView(), id, text);
	}

	static String items(Spinner spinner) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < spinner.getCount(); i++) {
			// Joins each item's toString in adapter order; three hospitals give "A|B|C".
			b.append(i > 0 ? "|" : "").append(spinner.getItemAtPosition(i));
		}
		return b.toString();
	}

	static void select(Spinner spinner, String item) {
		Adapter adapter = spinner.getAdapter();
		// Every position whose item matches is selected in turn, so with duplicates the last match
		// wins. With no match the selection is left as it was.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).toString().equals(item)) {
				spinner.setSelection(i);
			}
		}
		waitUntil(() -> true);
	}

	/** Taps an item of the field's drop-down list. */
	static void pick(AutoCompleteTextView field, String item) throws Exception {
		field.showDropDown();
		// The drop-down list is taken from AutoCompleteTextView's mPopup field, read by name,
		// since the view exposes no getter for it.
		ListView list = ((ListPopupWindow) AppTest.field(AutoCompleteTextView.class, field, "mPopup")).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().equals(item)) {
				// Builds the row's view from the adapter and passes it with the position as id, as
				// a real tap would supply them.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		waitUntil(() -> true);
	}

	/** The phone's contacts: keeps the names inserted, answers any query with them, deletes by id. */
	public static class Phone extends DeviceProvider {
		/**
		 * Static, so the names outlive any one provider instance and carry over between tests
		 * unless cleared. A name's list index plus one is its row id.
		 */
		static final List<String> names = new ArrayList<>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(StructuredName.MIMETYPE))) {
				names.add(values.getAsString(StructuredName.DISPLAY_NAME));
			}
			// The id returned is the list's new size, so the first name gets id 1. An insert with
			// another mimetype adds nothing but still returns the current size.
			return ContentUris.withAppendedId(uri, names.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name" });
			for (int i = 0; i < names.size(); i++) {
				// Row ids start at 1 to match the ids that insert handed out.
				cursor.addRow(new Object[] { i + 1L, names.get(i) });
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Turns the id back into an index, so id 1 removes index 0. An id outside 1 to size
			// throws, and later names shift down, so their earlier ids no longer point at them.
			names.remove((int) ContentUris.parseId(uri) - 1);
			return 1;
		}
	}
}
