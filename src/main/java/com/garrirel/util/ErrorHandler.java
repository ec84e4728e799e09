/*
 * Shows modal alert dialogs, mostly with fixed titles and messages, for network, booking, payment,
 * validation and member-selection problems. Most public methods only pick the text and hand it to
 * one of the showMsg overloads, which build an AlertDialog, show it, and print and swallow any
 * exception so callers never see a failure. The int action codes decide what the OK button does to
 * the calling Activity: START_INTENT launches the given Intent and FINISHE_INTENT finishes the
 * Activity. The overloads that take a booking id also send a payment-cancel mail through
 * BookingService on a background AsyncTask after OK is pressed.
 */
package com.garrirel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.garrirel.R;
import com.garrirel.Services.BookingService;

import java.util.ArrayList;

public class ErrorHandler {
	/**
	 * Written as octal literals, 01 and 02 are simply 1 and 2; the codes only need to differ,
	 * since the dialogs compare them with ==.
	 */
	public static int START_INTENT=01;
	public static int FINISHE_INTENT=02;
	/**
	 * No branch checks this value, so passing it, or any code other than START_INTENT and
	 * FINISHE_INTENT, leaves the Activity untouched when OK is pressed.
	 */
	public static int DO_NOTHING=100;
	
	
	public static void networkFailedError(Context activity) {
		
		showMsg(activity, "Connection failed", "Internet Connection is required for this app!");
	}
	
	
	
	/**
	 * Builds its own dialog instead of using showMsg, so it stays cancelable: closing it with back
	 * skips finish(), and only the OK press closes the Activity.
	 */
	public static void networkFailedErrorWithCloseActivity(final Activity activity) {
		try{
		new AlertDialog.Builder(activity)
		.setTitle("Connection failed")
		.setMessage("Internet Connection is required for this app!")
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
	    	   activity.finish();
	       }
		}).setIcon(R.drawable.ic_launcher)
		.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void networkFailedErrorWithStartActivity(final Activity activity, final Intent intent) {
		// setFlags replaces any flags already on the caller's Intent; with CLEAR_TOP, if the
		// target Activity is already in the task, the activities above it are closed when it is
		// started.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		showMsg("Connection failed", "Internet Connection is required for this app!", activity, intent, START_INTENT);
	}
	
	public static void networkFailedErrorWithCloseFragment(Activity activity) {
		String header = "Connection failed";
		String msgText = "Internet Connection is required for this app!";
		showMsgAndGoToDashboard(activity, header, msgText);
		
	}
	
	/**
	 * OK only closes the dialog; nothing is started or finished here, and unlike showMsg the
	 * dialog can also be dismissed with back.
	 */
	public static void showMsgAndGoToDashboard(Activity activity, String header, String msgText){
		try{
		new AlertDialog.Builder(activity)
		.setTitle(header)
		.setMessage(msgText)
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) { 
	       }              
	       
		}).setIcon(R.drawable.ic_launcher)
		.show();
		}catch(Exception e){
			e.printStackTrace();;
		}
	}
	
	
	public static void showBookingNotFoundError(final Context activity) {
		
		showMsg(activity, "Booking Failed", "Booking Not Found!");
	}
	
	public static void showBookingFailedError(final Context activity) {
		
		showMsg(activity, "Booking Failed", "Unable to process your appointment now!");
	}
	
	public static void smsFormatError(final Context activity) {
		
		showMsg(activity, "SMS Failed", "SMS format is not updated!");
	}
	
	
	public static void showValidationFailedError(Context context){
		showMsg(context, "Missing Info", "Please fill the message.");
	}
	
	public static void showNoOfferFoundError(Context context){
		showMsg(context, "No Offer found", "Nothing to display !!");
	}
	
	public static void showValidationFailedError(Context context, ArrayList<String> errorFields){
		// Example: [Name, Age] becomes "Name,Age" once brackets and spaces are stripped, then
		// "Name,\nAge", one field per line; spaces inside a field name are stripped too, so "First
		// Name" shows as "FirstName".
		String strings = errorFields.toString().replace("[", "");
		strings = strings.replace("]", "").replace(" ", "");
		strings = strings.replace(",", ",\n");
		showMsg(context, "Missing Info", "Please fix following field !! \n"+ strings);
	}
	
	public static void showValidationFailedErrorNow(Context context, ArrayList<String> errorFields){
		// Only the brackets are removed, so [Name, Age] stays on one line as "Name, Age".
		String strings = errorFields.toString().replace("[", "");
		strings = strings.replace("]", "");
		
		showMsg(context, "Missing Info", "Please fix the below field !! \n"+ strings);
	}

	public static void nationalityNotSelected(Context activity){
		showMsg(activity, "Select a nationality", "You have not selected any nationality for member");
	}
	public static void relationNotSelected(Context activity){
		showMsg(activity, "Select a relation", "You have not selected any relation for member");
	}
	public static void noMoreDatesAvil(Context activity){
		showMsg(activity, "Date not available", "No more date available !!");
	}
	public static void titleNotSelected(Context activity){
		showMsg(activity, "Select a title", "You have not selected any title for member");
	}
	
	public static void ageLessThan18(Context activity){
		showMsg(activity, "Warning: ", "Suggested package is not recommended for member <18yrs. Select other member.");
	}
	public static void ageGreaterThan110(Context activity){
		showMsg(activity, "Warning: ", "Age should be smaller than 110 years.");
	}
	public static void discountGreaterThanZero(Context activity, int discount, int amount){
		// Both numbers are concatenated as plain integers: discount 10 and amount 450 read
		// "...discount of 10 % ... Rs 450...".
		showMsg(activity, "Senior Citizen Discount", "The senior citizen discount of "+ (discount) + " % is applicable on this booking. The amount to be paid would be Rs "+(amount) + ". Kindly carry valid age proof");
	}
	
	
	public static void paymentfailureError(final Context activity) {
		
		showMsg(activity, "Payment Failed", "Payment Failed. Please try again!");
	}
	
	public static void paymentfailureBookingDoneError(final Activity activity, final Intent intent) {
		
		// With START_INTENT, OK opens intent and then finishes this Activity.
		showMsg("Payment Failed", "Payment Failed! Your appointment is confirmed. Kindly Pay at the Hospital.", activity, intent, START_INTENT);
	}

	public static void paymentCanceledBookingDoneError(final Activity activity, final Intent intent, final String bookingId) {
		
		// Uses the seven-argument overload, so OK opens intent without finishing this Activity and
		// then sends the payment-cancel mail for bookingId.
		showMsg("Payment Failed", "Pay Now Cancelled! Your appointment is confirmed. Kindly Pay at the Hospital.", activity, intent, START_INTENT,bookingId,"");
	}

	public static void paymentCanceledBookingDoneErrorDuringBackPress(final Activity activity, final Intent intent, final String bookingId) {
		
		// Same text, but OK finishes this Activity instead of opening intent, then sends the mail.
		showMsgWhenConfirmScreenFinish("Payment Failed", "Pay Now Cancelled! Your appointment is confirmed. Kindly Pay at the Hospital.", activity, intent, START_INTENT,bookingId,"");
	}
	
	public static void dataLoadingFailed(final Activity activity) {
		
		// The null intent is never read, because the FINISHE_INTENT branch only calls finish().
		showMsg("Loading failed", "Please check your internet connection and try again", activity, null, FINISHE_INTENT);
	}
	
	public static void showApponitmentNotFoundError(final Context activity) {
		
		showMsg(activity, "Appointment Failed", "Unable to process the appointment now. Please try later");
	}
	
	public static void showDialogWhenPayNowConfirm(final Context activity) {
		
		showMsg(activity, "Appointment Confirmed", "Your appointment is confirmed. Auto invoice will be generated 15 minutes before the appointment time. You can cancel the appointment from Transaction History.");
	}
	
	
	public static void showDialogWhenPayAtHospitalConfirm(final Context activity) {
		
		showMsg(activity, "Appointment Confirmed", "Your appointment is confirmed. You can pay or cancel your appointment from Transaction History.");
	}
	
	
	public static void showMsg(Context context, String header, String msg){
		AlertDialog.Builder alertBuilder;
		try{
		alertBuilder = new AlertDialog.Builder(context);
		// Not cancelable, so back or an outside touch cannot close it; the empty OK listener is
		// the only way out and only dismisses it.
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(header).setMessage(msg)
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).setIcon(R.drawable.ic_launcher)
		.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void showMsg(String header, String msg, final Activity activity, final Intent intent, final int action){
		AlertDialog.Builder alertdialogBuilder;
		try{
		alertdialogBuilder = new AlertDialog.Builder(activity);
		alertdialogBuilder.setCancelable(false);
		alertdialogBuilder.setTitle(header).setMessage(msg)
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				// startActivity runs before finish() so the launch comes from a still-live
				// Activity; finishing afterwards removes it from the back stack.
				if(action==START_INTENT){
					activity.startActivity(intent);
					activity.finish();
				}
				else if(action==FINISHE_INTENT){
					activity.finish();
				}
				
			}              
		}).setIcon(R.drawable.ic_launcher)
		.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	public static void showMsg(String header, String msg, final Activity activity, final Intent intent, final int action, final String bookingId){
		// Fills in "CANCEL" as the negative button label.
		showMsg(header, msg, activity, intent, action, bookingId,"CANCEL");
	}
	
	public static void showMsg(String header, String msg, final Activity activity, final Intent intent, final int action, final String bookingId, String cancelText){
		AlertDialog.Builder alertdiaBuilder;
		try{
		alertdiaBuilder = new AlertDialog.Builder(activity);
		alertdiaBuilder.setCancelable(false);
		alertdiaBuilder.setTitle(header).setMessage(msg)
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Unlike the five-argument showMsg, START_INTENT opens intent here without
				// finishing the Activity.
				if(action==START_INTENT){
					activity.startActivity(intent);
				}
				else if(action==FINISHE_INTENT){
					activity.finish();
				}
				
				try{
					// Runs after the navigation step for every action code, even DO_NOTHING;
					// paymentCancleMail runs on a background thread, and an exception thrown while
					// starting the task is only printed.
					new AsyncTask<Void, Integer, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							new BookingService().paymentCancleMail(bookingId);
							return null;
						}
					}.execute();
				}catch(Exception e){
					e.printStackTrace();
				}

			}              
		});
		// The negative button just closes the dialog, so the cancel mail goes out only when OK is
		// chosen.
		alertdiaBuilder.setNegativeButton(cancelText,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}              
		}).setIcon(R.drawable.ic_launcher)
		.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	public static void showMsgWhenConfirmScreenFinish(String header, String msg, final Activity activity, final Intent intent, final int action, final String bookingId, String cancelText){
		AlertDialog.Builder alertdiaBuilder;
		try{
		alertdiaBuilder = new AlertDialog.Builder(activity);
		alertdiaBuilder.setCancelable(false);
		alertdiaBuilder.setTitle(header).setMessage(msg)
		.setPositiveButton(android.R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Both action codes only finish the Activity here; intent is never started by this
				// method.
				if(action==START_INTENT){
					activity.finish();
				}
				else if(action==FINISHE_INTENT){
					activity.finish();
				}
				
				try{
					// The mail task is queued after finish() and captures only bookingId.
					new AsyncTask<Void, Integer, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							new BookingService().paymentCancleMail(bookingId);
							return null;
						}
					}.execute();
				}catch(Exception e){
					e.printStackTrace();
				}

			}              
		});
		alertdiaBuilder.setNegativeButton(cancelText,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
			}              
		}).setIcon(R.drawable.ic_launcher)
		.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
