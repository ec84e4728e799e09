package com.garrirel.Services;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.garrirel.R;
import com.garrirel.model.Contact;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two kinds of contacts:
 * - the hospital's emergency number in the phone's own contacts (the static methods), a contact
 *   named R.string.max_sos_contact_name with the number R.string.max_sos_contact_number;
 * - the logged-in user's emergency contacts, kept on the server (the instance methods, blocking,
 *   to be called off the UI thread).
 */
public class ContactManagerService {

	/**
	 * True when the phone's contacts hold the hospital's emergency contact: a contact of that name
	 * with that number.
	 */
	public static boolean isContactExist(Context context) {
		return !findMaxContactIds(context).isEmpty();
	}

	/**
	 * Adds the hospital's emergency contact to the phone's contacts and tells the user.
	 */
	public static void addMaxContact(Context context) {
		addMaxContact(context, true);
	}

	/**
	 * Adds the hospital's emergency contact to the phone's contacts, as a new contact of the phone
	 * itself (no account) with a work number. showMessage: whether to tell the user by a toast that
	 * it was added, which only a call on the UI thread may do.
	 */
	public static void addMaxContact(Context context, boolean showMessage) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, maxContactName(context))
				.build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
				.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, maxContactNumber(context))
				.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
				.build());
		try {
			context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			if (showMessage) {
				Toast.makeText(context, maxContactName(context) + " added to your contacts", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			MaxLog.e("emergency contact not added: " + e);
		}
	}

	/**
	 * Deletes the hospital's emergency contact from the phone's contacts.
	 */
	public static void removeMaxContact(Context context) {
		ContentResolver resolver = context.getContentResolver();
		for (long contactId : findMaxContactIds(context)) {
			resolver.delete(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), null, null);
		}
	}

	/**
	 * The ids of the phone's contacts that have the emergency number and the emergency contact's
	 * name.
	 */
	private static List<Long> findMaxContactIds(Context context) {
		List<Long> ids = new ArrayList<Long>();
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(maxContactNumber(context)));
		Cursor cursor = context.getContentResolver().query(lookup,
				new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor == null) {
			return ids;
		}
		try {
			String name = maxContactName(context);
			while (cursor.moveToNext()) {
				if (name.equals(cursor.getString(1))) {
					ids.add(cursor.getLong(0));
				}
			}
		} finally {
			cursor.close();
		}
		return ids;
	}

	private static String maxContactName(Context context) {
		return context.getString(R.string.max_sos_contact_name);
	}

	private static String maxContactNumber(Context context) {
		return context.getString(R.string.max_sos_contact_number);
	}

	/**
	 * The user's emergency contacts from the server: GET getemergencycontactbyuserid?userId, answered
	 * by an array of {"nm": name, "mNo": mobile number}. Empty when there are none or the call fails.
	 */
	public List<Contact> getAllEmergencyContactByUserId(long userId) {
		List<Contact> list = new ArrayList<Contact>();
		String jsonString = new HttpServiceHandler().httpGetAsString(Constants.getemergencycontactbyuserid
				+ "?userId=" + userId + "&t=" + System.currentTimeMillis()
				+ Constants.ampersant + Constants.versionConstant + Constants.versionName);
		if (jsonString.isEmpty()) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(jsonString);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Contact contact = new Contact();
				contact.setName(obj.has("nm") ? obj.getString("nm") : "");
				contact.setMobile(obj.has("mNo") ? obj.getString("mNo") : "");
				list.add(contact);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Adds an emergency contact of the logged-in user on the server: GET
	 * insertemergencycontactbyuserid?userId&name&mobile, answered "true" or "false". False too when
	 * no user is logged in or the call fails.
	 */
	public boolean insertContact(Contact contact) {
		if (Constants.appUser == null) {
			return false;
		}
		String answer = new HttpServiceHandler().httpGetAsString(Constants.insertemergencycontactbyuserid
				+ "?userId=" + Constants.appUser.getAppUserId()
				+ "&name=" + Uri.encode(contact.getName())
				+ "&mobile=" + Uri.encode(contact.getMobile())
				+ "&t=" + System.currentTimeMillis()
				+ Constants.ampersant + Constants.versionConstant + Constants.versionName);
		return "true".equalsIgnoreCase(answer.trim());
	}

	/**
	 * Removes the logged-in user's emergency contact with that mobile number on the server: GET
	 * removeemergencycontactbyuserid?userId&mobile, answered "true" or "false". False too when no
	 * user is logged in or the call fails.
	 */
	public boolean deleteContact(Contact contact) {
		if (Constants.appUser == null) {
			return false;
		}
		String answer = new HttpServiceHandler().httpGetAsString(Constants.removeemergencycontactbyuserid
				+ "?userId=" + Constants.appUser.getAppUserId()
				+ "&mobile=" + Uri.encode(contact.getMobile())
				+ "&t=" + System.currentTimeMillis()
				+ Constants.ampersant + Constants.versionConstant + Constants.versionName);
		return "true".equalsIgnoreCase(answer.trim());
	}
}
