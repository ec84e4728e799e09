/*
 * Shows the user's emergency contacts and SOS message text, and lets the user add contacts from
 * the phone's contact picker, delete them and save the message. onResume reloads the list in the
 * background and rebuilds one table row per contact. Adding a contact in onActivityResult calls
 * onResume again so the table reflects the insert. The field remainListCount is set on each reload
 * and lowered on each successful delete, and it decides when the stored message is cleared. Saving
 * the message goes through isValid, which relies on the rows already built in the table.
 */
package com.garrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dq.rocq.RocqAnalytics;
import com.dq.rocq.models.ActionProperties;
import com.dq.rocq.models.Position;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.ContactManagerService;
import com.garrirel.Services.UserService;
import com.garrirel.helper.LockableScrollView;
import com.garrirel.model.Contact;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Validation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmergencyContacts extends BaseActivity1 {

	private TableLayout eContactContainer;
	private EditText msgFormat;
	private Button updateFormat, addContact;

	ContactManagerService cms = new ContactManagerService();

	/**
	 * Request code passed with the picker intent; onActivityResult handles a result only when it
	 * carries this same code.
	 */
	private int PICK_CONTACT = 1;
	/**
	 * Number of contacts believed stored: set to the list size on each reload and lowered by one
	 * per successful delete; reaching 0 after a delete triggers clearing the SOS message.
	 */
	private int remainListCount = 0;
	private LockableScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_activity_emergency_contacts));
		setContentView(R.layout.activity_emergency_contacts);
		RocqAnalytics.initialize(this);  
		RocqAnalytics.trackScreen("Emergency Contacts Detail Screen");

		eContactContainer = (TableLayout) findViewById(R.id.emergency_contact_container);
		msgFormat = (EditText) findViewById(R.id.msgFormat);
		updateFormat = (Button) findViewById(R.id.btn_update_format);
		addContact = (Button) findViewById(R.id.addContact);
		scrollView = (LockableScrollView) findViewById(R.id.sVLockable);
		// The field starts from the SOS text held on the shared current user, Constants.appUser,
		// which is dereferenced here without a null check.
		String sosMsg = Constants.appUser.getSosSmsFormat();
		if (sosMsg != null && !sosMsg.trim().equalsIgnoreCase("") && sosMsg.isEmpty()) {
		}
		msgFormat.setText(sosMsg);

		// Lock the outer scroll view while the message field is being touched
		msgFormat.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					scrollView.setScrollingEnabled(false);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.setScrollingEnabled(true);
				}
				// Returning false leaves the event unconsumed, so the field still gets its own
				// touch handling (cursor placement, inner scrolling) after the outer lock is
				// toggled.
				return false;
			}
		});

		addContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RocqAnalytics.initialize(EmergencyContacts.this);  
				RocqAnalytics.trackEvent("Add new contact",new ActionProperties("source","Emergency Contact"),Position.CENTER);
				FlurryAgent.logEvent("Add and contact");				
				// This only launches the picker; the chosen contact is saved later in
				// onActivityResult.
				selectContact();
			}
		});

		updateFormat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValid()) {
					// The server update runs off the main thread, and its result is only reported
					// by a toast.
					new AsyncTask<Void, Integer, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							UserService service = new UserService();
							return service.updateSmsFormatToUser(msgFormat.getText().toString());
						}

						@Override
						protected void onPostExecute(Boolean result) {
							super.onPostExecute(result);					
							Toast.makeText(EmergencyContacts.this, result ?"Message saved successfully":"Error : Message not saved", Toast.LENGTH_SHORT).show();
							
							RocqAnalytics.initialize(EmergencyContacts.this);  
							RocqAnalytics.trackEvent("Update SOS msg format",new ActionProperties("source","Emergency Contact","sos format",msgFormat.getText().toString()),Position.CENTER);
							
							Map<String, String> evMap = new HashMap<String, String>();
							evMap.put("sos format", msgFormat.getText().toString());
							FlurryAgent.logEvent("Update SOS msg format", evMap);
						}
					}.execute();
					// The drawer screen is started right after the save task is started, so
					// navigation does not wait for the save result.
					Intent intent = new Intent(EmergencyContacts.this, DrawerActivity.class);
					// CLEAR_TOP brings an existing DrawerActivity in the task to the front and
					// closes the activities above it, including this one.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the explicit call after an insert, so the contact table
		// is rebuilt from the fetched list each time.
		new AsyncTask<Void, Integer, List<Contact>>() {
			@Override
			protected List<Contact> doInBackground(Void... params) {
				List<Contact> list = cms.getAllEmergencyContactByUserId(Constants.appUser.getAppUserId());
				remainListCount = list.size();
				return list;
			}

			protected void onPostExecute(List<Contact> result) {
				super.onPostExecute(result);
				// Clearing first keeps repeated reloads from stacking duplicate rows.
				eContactContainer.removeAllViews();
				for (final Contact contact : result) {
					// Each row's closures capture their own contact and row, so a delete tap
					// removes exactly the row it was made on.
					final TableRow tableRow = (TableRow) LayoutInflater.from(EmergencyContacts.this).inflate(R.layout.row_item_emergency_contact, null);
					TextView contactName = (TextView) tableRow.findViewById(R.id.name);
					TextView contactNo = (TextView) tableRow.findViewById(R.id.mobile_no);
					ImageView removeIcon = (ImageView) tableRow.findViewById(R.id.delete_contact);
					removeIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new AsyncTask<Contact, Integer, Boolean>() {
								@Override
								protected Boolean doInBackground(Contact... params) {
									Contact contact = params[0];
									// Decremented only when the delete succeeded, so a failed
									// delete leaves the count as it is.
									boolean deleted = cms.deleteContact(contact);
									if (deleted)
										remainListCount = remainListCount - 1;
									return deleted;
								}

								@Override
								protected void onPostExecute(Boolean result) {

									super.onPostExecute(result);
									if (result)
										Toast.makeText(EmergencyContacts.this, "Contact removed", Toast.LENGTH_SHORT).show();
									RocqAnalytics.initialize(EmergencyContacts.this);  
									RocqAnalytics.trackEvent("Remove Contact",new ActionProperties("source","Emergency Contact"),Position.CENTER);
									FlurryAgent.logEvent("Remove Contact");
									// The row is removed only when the delete succeeded, so the
									// screen keeps showing a contact that is still stored.
									if (result)
										eContactContainer.removeView(tableRow);
									// Clear the SOS message once the last contact is gone
									if (remainListCount == 0) {
										new AsyncTask<Void, Integer, Boolean>() {
											@Override
											protected Boolean doInBackground(Void... params) {
												return new UserService().updateSmsFormatToUser("");
											}

											@Override
											protected void onPostExecute(Boolean result) {
												super.onPostExecute(result);
												// The field is cleared whatever the update returned.
												msgFormat.setText("");
												
											}
										}.execute();

									}
								};
							}.execute(contact);
						}
					});
					contactName.setText(contact.getName());
					contactNo.setText(contact.getMobile());
					eContactContainer.addView(tableRow);
				}

			}
		}.execute();

	}

	private Contact selectContact() {

		// Picking from the phone-number content URI means the returned row carries both a display
		// name and a number column, which onActivityResult reads.
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, PICK_CONTACT);
		return null;
	}

	/**
	 * Only a successful pick for PICK_CONTACT is handled; a cancelled pick or another request code
	 * changes nothing.
	 */
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == PICK_CONTACT && resultCode == Activity.RESULT_OK) {
			Uri contactData = data.getData();
			Cursor c = getContentResolver().query(contactData, null, null, null, null);
			// An empty cursor skips the insert; the cursor is closed in both cases.
			if (c.moveToFirst()) {
				String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				MaxLog.i("Contact Info:  name[" + name + "]number[" + number + "]");
				final Contact contact = new Contact();
				contact.setName(name);
				contact.setMobile(number);

				new AsyncTask<Contact, Integer, Boolean>() {
					@Override
					protected Boolean doInBackground(Contact... params) {
						Contact selectedContact = params[0];
						return cms.insertContact(selectedContact);

					}

					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						Toast.makeText(EmergencyContacts.this, result ? "Contact added successfully" : "Contact not added check connection settings", Toast.LENGTH_LONG).show();
						// Calling onResume directly reloads the table so the new contact appears,
						// and it runs whether or not the insert succeeded.
						onResume();
					}
				}.execute(contact);
			}
			c.close();
		}
	}

	@Override
	public void onBackPressed() {
		// Back just finishes this screen instead of running the default back handling.
		finish();
	}

	@Override
	public boolean onNavigateUp() {
		// Up navigation behaves like back: the screen is finished rather than a parent being
		// started.
		onBackPressed();
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics screen and session tracking start here and end in onStop, so each visible
		// period counts as one session.
		RocqAnalytics.startScreen(this);
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));

	}

	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Returns true only when at least one contact row is shown and the message passes
	 * Validation.isValidText; otherwise it shows the matching error and returns false. Because it
	 * counts the rows in the table, calling it before the onResume reload finishes treats the list
	 * as empty.
	 */
	public boolean isValid() {
		boolean valid = false;

		if (eContactContainer.getChildCount() <= 0) {
			ErrorHandler.showMsg(this, "Missing info", "Please add contact(s).");
		} else if (!Validation.isValidText(msgFormat)) {
			ErrorHandler.showValidationFailedError(this);
		} else {
			valid = true;
		}
		return valid;
	}
}
