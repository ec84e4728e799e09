/*
 * Shows the logged-in user's bookings for a chosen relative in three tables: today, upcoming and
 * past. Tapping a row opens a detail popup with pay, cancel and directions actions. onCreateView
 * inflates the layout and, when a user exists, calls initialize, which fills the relative spinner
 * and reloads on every selection; onResume reloads too. runTask fetches a map of three transaction
 * lists off the UI thread and gives each list to its table builder, which makes one row per
 * transaction plus an Appointment for the popup and payment screen. A successful cancel calls
 * runTask again, so all three tables are rebuilt from fresh data.
 */
package com.garrirel.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.garrirel.R;
import com.garrirel.Services.HistoryServices;
import com.garrirel.Services.UserService;
import com.garrirel.activity.DrawerActivity;
import com.garrirel.activity.PayUInterface;
import com.garrirel.helper.AsyncTaskHandler;
import com.garrirel.model.AppUser;
import com.garrirel.model.Appointment;
import com.garrirel.model.DateTimeSlots;
import com.garrirel.model.Doctor;
import com.garrirel.model.MapModel;
import com.garrirel.model.Transaction;
import com.garrirel.util.CommonMethods;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.MaxSharedPreferences;
import com.garrirel.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TransactionHistory extends Fragment {
	/**
	 * One Dialog shared by every row's detail popup. It is created in onCreateView, gets new
	 * content on each row tap, is cancelled in onResume, and is dismissed by the popup's close
	 * button and by "Yes" in the cancel confirmation.
	 */
	private Dialog alertDialog;
	/**
	 * Each table is cleared and refilled by its own builder in runTask's onPostExecute, so a table
	 * holds only the rows from the latest load that returned a list for it.
	 */
	private TableLayout tLToday, tLPast, tLUpcoming;
	/**
	 * userId is read once from the logged-in user in initialize. relativeId starts at 0 and
	 * changes on each spinner selection. Both are read on the background thread by every load.
	 */
	private long userId, relativeId;
	/**
	 * Row date text: two-digit day, short month name, year, then a comma and the full weekday
	 * name. The popup uses its own numeric day/month/year format instead.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy ,EEEE");
	/**
	 * Holds the inflated history layout at first, but every row tap replaces it with that tap's
	 * popup layout. The private findViewById helper reads this field, so lookups made after a tap
	 * search the popup and not the tables.
	 */
	private View view;
	private View preView;
	private Spinner relatives;
	/**
	 * Shared preferences, used for the per-booking value read before a cancel and for the saved
	 * location in showDirections.
	 */
	private MaxSharedPreferences sp;
	/**
	 * Kept from onCreateView so popup layouts can be inflated with a parent for their layout
	 * params. attachToRoot is false, so the popup is not added to the fragment's container.
	 */
	private ViewGroup container;
	/**
	 * Spinner position restored by initialize and refreshView. It starts at 2 and is overwritten
	 * with the position the user picks, so a resume keeps the last choice.
	 */
	private int selected = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup c, Bundle savedInstanceState) {
		// Not attached here because the fragment framework attaches the returned view itself.
		view = inflater.inflate(R.layout.activity_view_history, c, false);

		// These lookups run before the user check, so the fields are set even when the method
		// returns null below.
		tLUpcoming = (TableLayout) findViewById(R.id.tLUpcoming);
		tLToday = (TableLayout) findViewById(R.id.tLToday);
		tLPast = (TableLayout) findViewById(R.id.tLPast);
		relatives = (Spinner) findViewById(R.id.relatives);
		sp = MaxSharedPreferences.getInstance(getActivity());

		// Without a logged-in user, the fragment goes back to the dashboard and returns no view.
		// initialize is skipped, so no listeners or loads are set up.
		if (Constants.appUser == null) {
			((DrawerActivity) getActivity()).showDashboard();
			// Returning null leaves the fragment without a view, and the fields that initialize
			// and onCreateView set later stay unset.
			ErrorHandler.networkFailedError(getActivity());
			return null;
		}
		// Saved only after the user check, so the shared dialog and container exist only when
		// initialize also runs.
		container = c;
		alertDialog = new Dialog(getActivity());
		// The title feature must be requested before content is set. Each row tap later sets its
		// own content on this dialog.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// initialize reads Constants.appUser, so it is reached only after the null check above.
		initialize();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes a popup left open from before, for example after returning from the payment
		// screen started from it. Otherwise it would show data from the earlier load.
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.cancel();
		}
		// Reloads on each resume, so a payment or cancel done elsewhere shows when the fragment
		// comes back.
		refreshView();
	}

	/**
	 * To update view on onResume method
	 */
	private void refreshView() {
		// As in onCreateView, without a user it goes back to the dashboard and loads nothing.
		if (Constants.appUser == null) {
			((DrawerActivity) getActivity()).showDashboard();
			ErrorHandler.networkFailedError(getActivity());
			return;
		}
		// Re-applies the remembered position before reloading. The load uses relativeId, which the
		// selection listener sets, not this position.
		relatives.setSelection(selected);
		// Any exception thrown while starting the load is printed and swallowed, so the fragment
		// keeps its current tables.
		try {
			runTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the relative spinner: records the user id, loads the spinner entries in the
	 * background, and attaches the listener that reloads the tables on each selection.
	 */
	private void initialize() {
		relatives.setSelection(selected);
		userId = Constants.appUser.getAppUserId();
		// Loads the relatives list into the spinner through the shared helper task. The override
		// only adds handling for an empty result.
		new AsyncTaskHandler.LoadSpinnerList(relatives, getActivity(), Constants.LIST_SPINNER_FLAGE_RELATIVES, false) {
			@Override
			protected void onPostExecute(java.util.List<MapModel> result) {
				// A null or empty list shows the "No Transactions" message and returns to the
				// dashboard. The result is still passed to the base handler afterwards.
				if (result == null || result.size() <= 0) {
					ErrorHandler.showMsgAndGoToDashboard(TransactionHistory.this.getActivity(), "No Transactions",
							"Transactions not found");
				}
				super.onPostExecute(result);
			}
		}.execute();
		relatives.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// The spinner items are MapModel entries; their id becomes the relative id sent
				// with every history request.
				relativeId = ((MapModel) relatives.getSelectedItem()).getId();
				selected = pos;
				try {
					// Each selection starts a new load, and each load shows its own progress
					// dialog.
					runTask();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	/**
	 * Starts one background load each time it is called. A blocking progress dialog shows while
	 * HistoryServices fetches a map keyed by the three transaction type constants. On the UI
	 * thread, each list is turned into rows for its table. Calls can come from the spinner,
	 * onResume, or a successful cancel.
	 */
	private void runTask() {
		new AsyncTask<Void, Integer, Map<String, List<Transaction>>>() {
			private ProgressDialog progressBar;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar = new ProgressDialog(getActivity());
				// Not cancelable by back or outside touch, so the tables can't be used while they
				// are about to be replaced.
				progressBar.setCancelable(false);
				progressBar.setMessage("Loading Data......");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.setCanceledOnTouchOutside(false);
				progressBar.show();
			}

			@Override
			protected Map<String, List<Transaction>> doInBackground(Void... params) {
				// Runs on a worker thread, so the network call does not block the UI. It reads the
				// userId and relativeId in effect when the task runs.
				HistoryServices historyServices = new HistoryServices();
				return historyServices.getAllTransactionsById(userId, relativeId);
			}

			@Override
			protected void onPostExecute(Map<String, List<Transaction>> result) {
				// If any one of the three lists is missing, the failure handler runs, but filling
				// still continues: each builder checks its own list for null.
				if (result.get(Constants.TRANSACTION_TYPE_TODAY) == null || result.get(Constants.TRANSACTION_TYPE_UPCOMING) == null ||result.get(Constants.TRANSACTION_TYPE_PAST) == null){
					ErrorHandler.networkFailedErrorWithCloseFragment(getActivity());
				}
				// Today, upcoming, then past. Each builder only touches its own table, so the
				// order does not affect the rows.
				setTransactionDataToday(result, Constants.TRANSACTION_TYPE_TODAY, tLToday);
				setTransactionDataUpcoming(result, Constants.TRANSACTION_TYPE_UPCOMING, tLUpcoming);
				setTransactionDataPast(result, Constants.TRANSACTION_TYPE_PAST, tLPast);
				super.onPostExecute(result);
				// Dismissed only after all three tables are rebuilt, so the user never sees a
				// half-filled screen.
				progressBar.dismiss();
			}

			/* populating the data for tlToday */
			public void setTransactionDataToday(Map<String, List<Transaction>> result, String type, TableLayout table) {
				TableRow row;
				List<Transaction> tempList = result.get(type);
				if (tempList == null) {
					return;
				}
				// Clearing before adding keeps repeated loads from stacking duplicate rows.
				table.removeAllViews();
				for (final Transaction trans : tempList) {
					// Inflated with no parent; the TableLayout supplies layout params when the row
					// is added below.
					row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.view_today_transaction_list,
							null);
					// A final reference so the map, row and popup listeners all act on this row's
					// transaction.
					final Transaction tt = trans;
					LinearLayout normalView = (LinearLayout) row.findViewById(R.id.normal_view);
					// Each new row starts in its normal state, with the tap-state section hidden.
					normalView.setVisibility(View.VISIBLE);
					LinearLayout onTapView = (LinearLayout) row.findViewById(R.id.on_tap_view);
					onTapView.setVisibility(View.GONE);

					TextView relativeName = (TextView) row.findViewById(R.id.relative_name);
					TextView hospitalName = (TextView) row.findViewById(R.id.hospital_name);
					TextView date = (TextView) row.findViewById(R.id.date);
					TextView timeSlot = (TextView) row.findViewById(R.id.time_slot);
					TextView doctorName = (TextView) row.findViewById(R.id.doctor_name);
					TextView hospital_name = (TextView) row.findViewById(R.id.hospital_name2);
					Button btnAmount = (Button) row.findViewById(R.id.btn_amount);
					LinearLayout mapLink = (LinearLayout) row.findViewById(R.id.map_link);

					date.setText(formatter.format(trans.getBookingDate()));
					relativeName.setText(trans.getRelativeName());
					timeSlot.setText(trans.getTimeSlot());
					hospitalName.setText(trans.getHospitalName());
					doctorName.setText(trans.getDoctorName());
					hospital_name.setText(trans.getHospitalName());
					// Math.round on a double returns a long, cast here to int. For example, 249.5
					// becomes 250 on the row button, while the popup shows the unrounded amount
					// from the Appointment.
					int amt = (int) Math.round(trans.getAmount());
					btnAmount.setText("\u20B9 " + amt);

					// One Appointment per row. The popup fills more of its fields at tap time, and
					// the pay action sends it to the payment screen as the "booking" extra.
					final Appointment booking = new Appointment();
					booking.setAmount(trans.getAmount());
					// The mobile number is turned into text by joining it with an empty string.
					booking.setPhone(trans.getMobile() + "");
					booking.setEmail(trans.getEmail());
					booking.setRelativeId(trans.getRelativeId());
					booking.setInvoiceNo(trans.getInvoiceNo());
					booking.setPhp(false);
					booking.setDoctorId(trans.getDocId());
					booking.setDoctorName(trans.getDoctorName());
					booking.setHospitalName(trans.getHospitalName());
					booking.setSpecialityId(trans.getSpecialityId());
					booking.setBookingId(trans.getbId());
					booking.setHospitalId(trans.gethId());
					booking.setBookingDate(trans.getBookingDate());
					// The slot text must contain a hyphen. "10:00-11:00" gives "10:00" and "11:00"
					// as start and end. With no hyphen, slots[1] throws and building this table
					// stops at this row.
					String[] slots = trans.getTimeSlot().split("-");
					DateTimeSlots timeslots = new DateTimeSlots();
					booking.setTimeSlot(timeslots);
					booking.getTimeSlot().setTimeStart(slots[0].toString());
					booking.getTimeSlot().setTimeEnd(slots[1].toString());
					AppUser relative = new AppUser();
					booking.setRelative(relative);
					booking.getRelative().setName(trans.getRelativeName());

					// The row's map link and the popup's direction icon both call showDirection
					// with this row's transaction.
					mapLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDirection(tt);
						}
					});

					// Each tap builds a new popup from the shared layout and puts it into the
					// single shared dialog, so only one detail popup shows at a time.
					row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
							// Overwrites the fragment's view field with this popup; from here on,
							// view refers to the popup, not the history layout.
							view = inflater.inflate(R.layout.activity_transaction_one, container, false);

							// The relative name, doctor, pay type and speciality are set on the
							// Appointment only at tap time, so they exist before pay or cancel can
							// be pressed.
							booking.setRelativeName(tt.getRelativeName());
							((TextView) view.findViewById(R.id.pop_rname)).setText(tt.getRelativeName());
							((TextView) view.findViewById(R.id.pop_hospital_name)).setText(booking.getHospitalName());

							Date date = booking.getBookingDate();
							// Popup date is numeric day/month/year. The time slot has its hyphen
							// replaced, so "10:00-11:00" reads "10:00 to 11:00".
							DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
							String dateString;
							try {
								dateString = dateFormat.format(date);
								String time = tt.getTimeSlot().replace("-", " to ");
								((TextView) view.findViewById(R.id.pop_date)).setText(dateString + ", " + time);
							} catch (Exception e1) {
								// If formatting fails, the error is printed and the date line
								// keeps the text from the layout.
								e1.printStackTrace();
							}

							ImageView pop_hospital_direction = (ImageView) view
									.findViewById(R.id.pop_hospital_direction);
							pop_hospital_direction.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDirection(tt);
								}
							});

							((TextView) view.findViewById(R.id.pop_doc_name)).setText(booking.getDoctorName());

							Doctor doc = new Doctor();
							doc.setDesignation(tt.getDesig());
							doc.setDepartment(tt.getSpecialityName());
							booking.setDoctor(doc);
							// The pay type comes from the transaction as a wider number, is cast
							// to int, and is later sent as text in the cancel request.
							booking.setPayType((int) tt.getPyT());
							booking.setSpecialityName(tt.getSpecialityName());

							((TextView) view.findViewById(R.id.pop_doc_spec)).setText(tt.getSpecialityName());

							((TextView) view.findViewById(R.id.pop_bookingid)).setText(booking.getBookingId());
							// visibility of the transaction id
							if (tt.getTransaction_id().toString().equals("")) {
								((LinearLayout) view.findViewById(R.id.pop_ll_trans_id)).setVisibility(View.GONE);
								((TextView) view.findViewById(R.id.pop_tv_line)).setVisibility(View.GONE);
							} else {
								((LinearLayout) view.findViewById(R.id.pop_ll_trans_id)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_tv_line)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_transid)).setText(tt.getTransaction_id());
							}
							// status is "<code>#<text>"
							String stat = tt.getTxn_status();
							// Status text is "code#text"; for example, "1#text" gives code "1",
							// which shows cancel and hides pay now. Code 0 shows the action panel
							// as the layout defines it. Codes 2 and 3 make the panel invisible but
							// keep its space. Other codes leave the panel as in the layout. The
							// text after '#' is shown as the status, so a status without '#'
							// throws here.
							String[] s = stat.split("#");
							if (s[0].toString().equals("0")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.VISIBLE);
							} else if (s[0].toString().equals("1")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_cancel)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_paynow)).setVisibility(View.GONE);
							} else if (s[0].toString().equals("2")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.INVISIBLE);
							}else if (s[0].toString().equals("3")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.INVISIBLE);
							}
							
							((TextView) view.findViewById(R.id.pop_status)).setText(s[1].toString());
							((TextView) view.findViewById(R.id.pop_amount)).setText(getResources().getString(
									R.string.rupee_symbol)
									+ booking.getAmount());
							// An empty invoice number hides both the invoice row and its border
							// line; otherwise both are shown with the number.
							if (booking.getInvoiceNo().equalsIgnoreCase("")) {
								((LinearLayout) view.findViewById(R.id.ll_pop_invoice_no)).setVisibility(View.GONE);
								((TextView) view.findViewById(R.id.tv_pop_border)).setVisibility(View.GONE);
							} else {
								((LinearLayout) view.findViewById(R.id.ll_pop_invoice_no)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_invoice_number)).setText(booking.getInvoiceNo()
										.toString());
								((TextView) view.findViewById(R.id.tv_pop_border)).setVisibility(View.VISIBLE);
							}

							((ImageView) view.findViewById(R.id.btn_popup_close))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
							// Pay now checks the network first. It sends this row's Appointment
							// with isFromTrans set to true, so the payment screen can tell it was
							// opened from history.
							TextView pop_paynow = (TextView) view.findViewById(R.id.pop_paynow);
							pop_paynow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (Util.isNetworkAvailable(getActivity())) {
										Intent bookConformed = new Intent(getActivity(), PayUInterface.class);
										bookConformed.putExtra("booking", booking);
										bookConformed.putExtra("isFromTrans", true);
										startActivity(bookConformed);
									} else {
										ErrorHandler.networkFailedError(getActivity());
									}
								}
							});
							// Cancel asks for confirmation first. Only "Yes" starts the cancel
							// work.
							TextView pop_cancel = (TextView) view.findViewById(R.id.pop_cancel);
							pop_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
									alertDialogBuilder.setMessage("Do you want to cancel the appointment?");

									alertDialogBuilder
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {

													// Runs the cancel off the UI thread and reloads all
													// tables if the service returns a non-empty reply.
													new AsyncTask<Void, Integer, String>() {

														@Override
														protected void onPreExecute() {
														}

														@Override
														protected String doInBackground(Void... arg0) {
															// Reads the value stored under this booking id,
															// default "0", and parses it as a long. Non-numeric
															// text throws here, before the calendar and service
															// steps run.
															String remindId = sp.getString(booking.getBookingId()
																	+ "", "0");
															Long.parseLong(remindId);

															// The calendar entry for this booking is removed
															// before the server cancel request, whatever that
															// request later returns.
															Util.deleteCalenderEvent(
																	booking.getBookingId(), getActivity());
															UserService userService = new UserService();
															// All three arguments are sent as text: the booking
															// id, the hospital id joined with "", and the pay
															// type joined with "".
															return userService
																	.getBookingCancelById(booking.getBookingId(),
																			booking.getHospitalId() + "",
																			booking.getPayType() + "");
														}

														@Override
														protected void onPostExecute(String result) {
															// A non-empty reply starts a full reload through the
															// fragment's runTask. An empty reply leaves the
															// tables as they are.
															if (!result.equalsIgnoreCase("")) {
																try {
																	runTask();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}
													}.execute();

													// Refers to the shared popup field, because the
													// local dialog declared further down is not in scope
													// here. The popup closes at once, without waiting
													// for the cancel task.
													alertDialog.dismiss();
												}
											});

									// "No" does nothing more; an AlertDialog button click already
									// closes the confirmation.
									alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});
									// This local confirmation dialog hides the popup field only
									// for the rest of this click handler.
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							});

							alertDialog.setContentView(view);
							// A transparent window background lets the popup layout's own shape
							// show instead of the default dialog frame.
							alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							alertDialog.show();
						}
					});

					// Rows are added in the order the service listed the transactions.
					table.addView(row);
				}
			}

			/* populating the data for tlUpcoming */
			public void setTransactionDataUpcoming(Map<String, List<Transaction>> result, String type, TableLayout table) {
				TableRow row;
				List<Transaction> tempList = result.get(type);
				if (tempList == null) {
					return;
				}
				table.removeAllViews();
				for (final Transaction trans : tempList) {
					row = (TableRow) LayoutInflater.from(getActivity()).inflate(
							R.layout.view_upcoming_transaction_list, null);
					// Final copy captured by this row's map, direction and popup listeners.
					final Transaction ttupcomming = trans;
					LinearLayout normalView = (LinearLayout) row.findViewById(R.id.normal_view);
					normalView.setVisibility(View.VISIBLE);
					LinearLayout onTapView = (LinearLayout) row.findViewById(R.id.on_tap_view);
					onTapView.setVisibility(View.GONE);

					TextView relativeName = (TextView) row.findViewById(R.id.relative_name);
					TextView hospitalName = (TextView) row.findViewById(R.id.hospital_name);
					TextView date = (TextView) row.findViewById(R.id.date);
					TextView timeSlot = (TextView) row.findViewById(R.id.time_slot);
					TextView doctorName = (TextView) row.findViewById(R.id.doctor_name);
					TextView hospital_name = (TextView) row.findViewById(R.id.hospital_name2);
					Button btnAmount = (Button) row.findViewById(R.id.btn_amount);
					LinearLayout mapLink = (LinearLayout) row.findViewById(R.id.map_link);

					date.setText(formatter.format(trans.getBookingDate()));
					relativeName.setText(trans.getRelativeName());
					timeSlot.setText(trans.getTimeSlot());
					hospitalName.setText(trans.getHospitalName());
					doctorName.setText(trans.getDoctorName());
					hospital_name.setText(trans.getHospitalName());
					// Rounded to a whole number for the row button, as in today's rows.
					int amt = (int) Math.round(trans.getAmount());
					btnAmount.setText("\u20B9 " + amt);

					final Appointment booking = new Appointment();
					booking.setAmount(trans.getAmount());
					booking.setPhone(trans.getMobile() + "");
					booking.setEmail(trans.getEmail());
					booking.setRelativeId(trans.getRelativeId());
					booking.setInvoiceNo(trans.getInvoiceNo());
					booking.setPhp(false);
					booking.setDoctorId(trans.getDocId());
					booking.setDoctorName(trans.getDoctorName());
					booking.setHospitalName(trans.getHospitalName());
					booking.setSpecialityId(trans.getSpecialityId());
					booking.setBookingId(trans.getbId());
					booking.setHospitalId(trans.gethId());
					booking.setBookingDate(trans.getBookingDate());
					// Needs a hyphen in the slot text, as in today's rows, or slots[1] throws.
					String[] slots = trans.getTimeSlot().split("-");
					DateTimeSlots timeslots = new DateTimeSlots();
					booking.setTimeSlot(timeslots);
					booking.getTimeSlot().setTimeStart(slots[0].toString());
					booking.getTimeSlot().setTimeEnd(slots[1].toString());
					AppUser relative = new AppUser();
					booking.setRelative(relative);
					booking.getRelative().setName(trans.getRelativeName());

					mapLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDirection(ttupcomming);
						}
					});

					row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
							// Replaces the fragment's view field with this popup layout, as in
							// today's rows.
							view = inflater.inflate(R.layout.activity_transaction_one, container, false);

							booking.setRelativeName(ttupcomming.getRelativeName());
							((TextView) view.findViewById(R.id.pop_rname)).setText(ttupcomming.getRelativeName());
							((TextView) view.findViewById(R.id.pop_hospital_name)).setText(booking.getHospitalName());

							Date date = booking.getBookingDate();
							DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
							String dateString;
							try {
								dateString = dateFormat.format(date);
								String time = ttupcomming.getTimeSlot().replace("-", " to ");
								((TextView) view.findViewById(R.id.pop_date)).setText(dateString + ", " + time);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							ImageView pop_hospital_direction = (ImageView) view
									.findViewById(R.id.pop_hospital_direction);
							pop_hospital_direction.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDirection(ttupcomming);
								}
							});

							((TextView) view.findViewById(R.id.pop_doc_name)).setText(booking.getDoctorName());

							Doctor doc = new Doctor();
							doc.setDesignation(ttupcomming.getDesig());
							doc.setDepartment(ttupcomming.getSpecialityName());
							booking.setDoctor(doc);
							// Pay type is set at tap time, before pay or cancel can read it.
							booking.setPayType((int) ttupcomming.getPyT());
							booking.setSpecialityName(ttupcomming.getSpecialityName());

							((TextView) view.findViewById(R.id.pop_doc_spec)).setText(ttupcomming.getSpecialityName());

							((TextView) view.findViewById(R.id.pop_bookingid)).setText(booking.getBookingId());
							// visibility of the transaction id
							if (ttupcomming.getTransaction_id().toString().equals("")) {
								((LinearLayout) view.findViewById(R.id.pop_ll_trans_id)).setVisibility(View.GONE);
								((TextView) view.findViewById(R.id.pop_tv_line)).setVisibility(View.GONE);
							} else {
								((LinearLayout) view.findViewById(R.id.pop_ll_trans_id)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_tv_line)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_transid)).setText(ttupcomming
										.getTransaction_id());
							}
							// status is "<code>#<text>"
							String stat = ttupcomming.getTxn_status();
							// The same "code#text" status rule as today's popup decides what the
							// action panel shows. The text after '#' must exist.
							String[] s = stat.split("#");
							if (s[0].toString().equals("0")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.VISIBLE);
							} else if (s[0].toString().equals("1")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_cancel)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_paynow)).setVisibility(View.GONE);
							} else if (s[0].toString().equals("2")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.INVISIBLE);
							}else if (s[0].toString().equals("3")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.INVISIBLE);
							}
							((TextView) view.findViewById(R.id.pop_status)).setText(s[1].toString());
							((TextView) view.findViewById(R.id.pop_amount)).setText(getResources().getString(
									R.string.rupee_symbol)
									+ booking.getAmount());
							// An empty invoice number hides the invoice row and its border.
							if (booking.getInvoiceNo().equalsIgnoreCase("")) {
								((LinearLayout) view.findViewById(R.id.ll_pop_invoice_no)).setVisibility(View.GONE);
								((TextView) view.findViewById(R.id.tv_pop_border)).setVisibility(View.GONE);
							} else {
								((LinearLayout) view.findViewById(R.id.ll_pop_invoice_no)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_invoice_number)).setText(booking.getInvoiceNo()
										.toString());
								((TextView) view.findViewById(R.id.tv_pop_border)).setVisibility(View.VISIBLE);
							}

							((ImageView) view.findViewById(R.id.btn_popup_close))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
							TextView pop_paynow = (TextView) view.findViewById(R.id.pop_paynow);
							pop_paynow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Requires a network connection before opening the payment
									// screen with this booking.
									if (Util.isNetworkAvailable(getActivity())) {
										Intent bookConformed = new Intent(getActivity(), PayUInterface.class);
										bookConformed.putExtra("booking", booking);
										bookConformed.putExtra("isFromTrans", true);
										startActivity(bookConformed);
									} else {
										ErrorHandler.networkFailedError(getActivity());
									}
								}
							});
							TextView pop_cancel = (TextView) view.findViewById(R.id.pop_cancel);
							pop_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
									alertDialogBuilder.setMessage("Do you want to cancel the appointment?");

									alertDialogBuilder
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {

													new AsyncTask<Void, Integer, String>() {

														@Override
														protected void onPreExecute() {
														}

														@Override
														protected String doInBackground(Void... arg0) {
															// Reads and parses the value stored for this booking
															// before any calendar or server step, as in today's
															// cancel.
															String remindId = sp.getString(booking.getBookingId()
																	+ "", "0");
															Long.parseLong(remindId);

															Util.deleteCalenderEvent(
																	booking.getBookingId(), getActivity());

															UserService userService = new UserService();
															return userService
																	.getBookingCancelById(booking.getBookingId(),
																			booking.getHospitalId() + "",
																			booking.getPayType() + "");
														}

														@Override
														protected void onPostExecute(String result) {
															// A non-empty cancel reply reloads every table; an
															// empty reply changes nothing.
															if (!result.equalsIgnoreCase("")) {
																try {
																	runTask();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}
													}.execute();

													// Closes the shared popup field at once; the later
													// local dialog is not in scope here.
													alertDialog.dismiss();
												}
											});

									alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							});

							// Shows this tap's popup in the shared dialog with a transparent
							// window background.
							alertDialog.setContentView(view);
							alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							alertDialog.show();
						}
					});

					table.addView(row);
				}
			}

			/* populating the data for Past */
			public void setTransactionDataPast(Map<String, List<Transaction>> result, String type, TableLayout table) {
				TableRow row;
				List<Transaction> tempList = result.get(type);
				if (tempList == null){
					ErrorHandler.networkFailedError(getActivity());
					return;
				}
				table.removeAllViews();
				for (final Transaction trans : tempList) {
					row = (TableRow) LayoutInflater.from(getActivity()).inflate(R.layout.view_past_transaction_list,
							null);
					// Final copy captured by this row's listeners.
					final Transaction ttpast = trans;
					LinearLayout normalView = (LinearLayout) row.findViewById(R.id.normal_view);
					normalView.setVisibility(View.VISIBLE);
					LinearLayout onTapView = (LinearLayout) row.findViewById(R.id.on_tap_view);
					onTapView.setVisibility(View.GONE);

					TextView relativeName = (TextView) row.findViewById(R.id.relative_name);
					TextView hospitalName = (TextView) row.findViewById(R.id.hospital_name);
					TextView date = (TextView) row.findViewById(R.id.date);
					TextView timeSlot = (TextView) row.findViewById(R.id.time_slot);
					TextView doctorName = (TextView) row.findViewById(R.id.doctor_name);
					TextView hospital_name = (TextView) row.findViewById(R.id.hospital_name2);
					Button btnAmount = (Button) row.findViewById(R.id.btn_amount);
					LinearLayout mapLink = (LinearLayout) row.findViewById(R.id.map_link);

					date.setText(formatter.format(trans.getBookingDate()));
					relativeName.setText(trans.getRelativeName());
					timeSlot.setText(trans.getTimeSlot());
					hospitalName.setText(trans.getHospitalName());
					doctorName.setText(trans.getDoctorName());
					hospital_name.setText(trans.getHospitalName());
					// Whole-number amount for the row button; the popup shows the unrounded value.
					int amt = (int) Math.round(trans.getAmount());
					btnAmount.setText("\u20B9 " + amt);

					final Appointment booking = new Appointment();
					booking.setAmount(trans.getAmount());
					booking.setPhone(trans.getMobile() + "");
					booking.setEmail(trans.getEmail());
					booking.setRelativeId(trans.getRelativeId());
					booking.setInvoiceNo(trans.getInvoiceNo());
					booking.setPhp(false);
					booking.setDoctorId(trans.getDocId());
					booking.setDoctorName(trans.getDoctorName());
					booking.setHospitalName(trans.getHospitalName());
					booking.setSpecialityId(trans.getSpecialityId());
					booking.setBookingId(trans.getbId());
					booking.setHospitalId(trans.gethId());
					booking.setBookingDate(trans.getBookingDate());
					// The slot text must contain a hyphen, or slots[1] throws and the remaining
					// past rows are not added.
					String[] slots = trans.getTimeSlot().split("-");
					DateTimeSlots timeslots = new DateTimeSlots();
					booking.setTimeSlot(timeslots);
					booking.getTimeSlot().setTimeStart(slots[0].toString());
					booking.getTimeSlot().setTimeEnd(slots[1].toString());
					AppUser relative = new AppUser();
					booking.setRelative(relative);
					booking.getRelative().setName(trans.getRelativeName());

					mapLink.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDirection(ttpast);
						}
					});

					row.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
									Context.LAYOUT_INFLATER_SERVICE);
							// Each tap replaces the fragment's view field with this popup layout.
							view = inflater.inflate(R.layout.activity_transaction_one, container, false);

							booking.setRelativeName(ttpast.getRelativeName());
							((TextView) view.findViewById(R.id.pop_rname)).setText(ttpast.getRelativeName());
							((TextView) view.findViewById(R.id.pop_hospital_name)).setText(booking.getHospitalName());

							Date date = booking.getBookingDate();
							DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
							String dateString;
							try {
								dateString = dateFormat.format(date);
								String time = ttpast.getTimeSlot().replace("-", " to ");
								((TextView) view.findViewById(R.id.pop_date)).setText(dateString + ", " + time);
							} catch (Exception e1) {
								e1.printStackTrace();
							}

							ImageView pop_hospital_direction = (ImageView) view
									.findViewById(R.id.pop_hospital_direction);
							pop_hospital_direction.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDirection(ttpast);
								}
							});

							((TextView) view.findViewById(R.id.pop_doc_name)).setText(booking.getDoctorName());

							Doctor doc = new Doctor();
							doc.setDesignation(ttpast.getDesig());
							doc.setDepartment(ttpast.getSpecialityName());
							booking.setDoctor(doc);
							// Pay type is cast to int and stored before the cancel request reads
							// it.
							booking.setPayType((int) ttpast.getPyT());
							booking.setSpecialityName(ttpast.getSpecialityName());

							((TextView) view.findViewById(R.id.pop_doc_spec)).setText(ttpast.getSpecialityName());

							((TextView) view.findViewById(R.id.pop_bookingid)).setText(booking.getBookingId());
							// visibility of the transaction id
							if (ttpast.getTransaction_id().toString().equals("")) {
								((LinearLayout) view.findViewById(R.id.pop_ll_trans_id)).setVisibility(View.GONE);
								((TextView) view.findViewById(R.id.pop_tv_line)).setVisibility(View.GONE);
							} else {
								((LinearLayout) view.findViewById(R.id.pop_ll_trans_id)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_tv_line)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_transid)).setText(ttpast.getTransaction_id());
							}
							// status is "<code>#<text>"
							String stat = ttpast.getTxn_status();
							// Same "code#text" status rule as the other popups. A status with no
							// '#' throws where the status text is set.
							String[] s = stat.split("#");
							if (s[0].toString().equals("0")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.VISIBLE);
							} else if (s[0].toString().equals("1")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_cancel)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_paynow)).setVisibility(View.GONE);
							} else if (s[0].toString().equals("2")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.INVISIBLE);
							}else if (s[0].toString().equals("3")) {
								((LinearLayout) view.findViewById(R.id.pop_submit_cancel))
										.setVisibility(View.INVISIBLE);
							}
							
							((TextView) view.findViewById(R.id.pop_status)).setText(s[1].toString());
							((TextView) view.findViewById(R.id.pop_amount)).setText(getResources().getString(
									R.string.rupee_symbol)
									+ booking.getAmount());
							// Hides or shows the invoice row and border depending on whether the
							// invoice number is empty.
							if (booking.getInvoiceNo().equalsIgnoreCase("")) {
								((LinearLayout) view.findViewById(R.id.ll_pop_invoice_no)).setVisibility(View.GONE);
								((TextView) view.findViewById(R.id.tv_pop_border)).setVisibility(View.GONE);
							} else {
								((LinearLayout) view.findViewById(R.id.ll_pop_invoice_no)).setVisibility(View.VISIBLE);
								((TextView) view.findViewById(R.id.pop_invoice_number)).setText(booking.getInvoiceNo()
										.toString());
								((TextView) view.findViewById(R.id.tv_pop_border)).setVisibility(View.VISIBLE);
							}

							((ImageView) view.findViewById(R.id.btn_popup_close))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alertDialog.dismiss();
										}
									});
							TextView pop_paynow = (TextView) view.findViewById(R.id.pop_paynow);
							pop_paynow.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the payment screen only when a network is available;
									// otherwise it shows the network error.
									if (Util.isNetworkAvailable(getActivity())) {
										Intent bookConformed = new Intent(getActivity(), PayUInterface.class);
										bookConformed.putExtra("booking", booking);
										bookConformed.putExtra("isFromTrans", true);
										startActivity(bookConformed);
									} else {
										ErrorHandler.networkFailedError(getActivity());
									}
								}
							});
							TextView pop_cancel = (TextView) view.findViewById(R.id.pop_cancel);
							pop_cancel.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
									alertDialogBuilder.setMessage("Do you want to cancel the appointment?");

									alertDialogBuilder
											.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {

													new AsyncTask<Void, Integer, String>() {
														@Override
														protected void onPreExecute() {
														}

														@Override
														protected String doInBackground(Void... arg0) {
															// This cancel skips the stored-value read that the
															// other two tables do and goes straight to removing
															// the calendar event.
															Util.deleteCalenderEvent(
																	booking.getBookingId(), getActivity());
															UserService userService = new UserService();
															return userService
																	.getBookingCancelById(booking.getBookingId(),
																			booking.getHospitalId() + "",
																			booking.getPayType() + "");
														}

														@Override
														protected void onPostExecute(String result) {
															// Reloads all three tables after a non-empty reply
															// from the cancel service.
															if (!result.equalsIgnoreCase("")) {
																try {
																	runTask();
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}
													}.execute();

													// Dismisses the shared popup, not the local
													// confirmation declared below.
													alertDialog.dismiss();
												}
											});

									alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Closes the confirmation explicitly; the other two
											// tables leave this to the default button behaviour.
											dialog.dismiss();
										}
									});
									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}
							});

							// Puts this tap's popup into the shared dialog and shows it.
							alertDialog.setContentView(view);
							alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							alertDialog.show();
						}
					});

					table.addView(row);
				}
			}
		}.execute();
	}

	/**
	 * Opens directions to a transaction's hospital. The URL is built from the hospital name,
	 * latitude and longitude, logged, and opened with ACTION_VIEW, so any app that can handle it
	 * may open it.
	 */
	private void showDirection(Transaction t) {
		// Joining with "" turns the numbers into text and a null hospital name into the word
		// "null".
		String uri = CommonMethods.getMapUrl("" + t.getHospitalName(), "" + t.getLatitude(), "" + t.getLongitude());
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		MaxLog.i("Map URL : " + uri);
		getActivity().startActivity(intent);
	}

	/**
	 * Builds a Google Maps directions request from the device's last saved location to the
	 * transaction's hospital coordinates and returns it as a string without opening it.
	 */
	public String showDirections(Context context, Transaction t) {

		LatLng destlatlong = new LatLng(t.getLatitude(), t.getLongitude());

		// The saved coordinates are text. The default "0.0d" parses to 0.0 because Java accepts a
		// trailing d suffix, so a missing location starts the route at 0,0.
		double lat = Double.parseDouble(sp.getString("sp_new_lat", "0.0d"));
		double lng = Double.parseDouble(sp.getString("sp_new_lng", "0.0d"));
		LatLng myLatLng = new LatLng(lat, lng);
		String requestString = "";
		if (myLatLng != null && destlatlong != null) {
			// The start is the saved latitude,longitude. The destination is the hospital name,
			// then "@", then its coordinates.
			requestString = "http://maps.google.com/maps?saddr=" + myLatLng.latitude + "," + myLatLng.longitude
					+ "&daddr=" + t.getHospitalName() + "@" + destlatlong.latitude + "," + destlatlong.longitude;
		}
		return requestString;
	}

	/**
	 * Searches whatever layout the view field holds at the time of the call: the history layout
	 * until the first row tap, then the most recent popup.
	 */
	private View findViewById(int id) {
		return view.findViewById(id);
	}
}
