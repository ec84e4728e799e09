/*
 * Sends booking actions to the server as HTTP GET query strings. bookAppointment blocks the
 * calling thread until its background task finishes and returns the trimmed response as the
 * booking ID. It returns "" if anything fails. paymentCancleMail starts its request without
 * waiting and ignores the result.
 */
package com.garrirel.Services;

import android.net.Uri;
import android.os.AsyncTask;

import com.garrirel.model.AppUser;
import com.garrirel.model.Appointment;
import com.garrirel.util.Constants;
import com.garrirel.util.MaxLog;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class BookingService {

	public String bookAppointment(final Appointment booking) {
		String booking_Id="";
		try {
			String respons = new AsyncTask<Void, Integer, String>() {
				@Override
				protected String doInBackground(Void... params) {

					try {

						HttpServiceHandler sh = new HttpServiceHandler();
						// Stays 0 for PHP bookings or doctors with no specialities. Otherwise it
						// takes the first speciality's ID.
						long speciality_Id = 0;
						AppUser user = Constants.appUser;

						if (!booking.isPhp() && booking.getDoctor() != null
								&& booking.getDoctor().getSpecialites() != null
								&& booking.getDoctor().getSpecialites().size() > 0)
							speciality_Id = booking.getDoctor().getSpecialites()
									.get(0).getId();

						// The date is formatted as yyyy-MM-dd. PHP bookings send only the start
						// time and duration 0. Others send "start-end" plus the slot duration. The
						// t= timestamp makes each URL unique, and version parameters come last.
						String url = Constants.bookinginsert
								+ "?userId="
								+ user.getAppUserId()
								+ "&relativeId="
								+ booking.getRelativeId()
								+ "&bookingDate="
								+ Uri.encode(new SimpleDateFormat(
										"yyyy-MM-dd", Locale.ENGLISH).format(booking
										.getBookingDate())) + "&hospitalId="
								+ booking.getHospitalId() + "&docId="
								+ booking.getDoctorId() + "&amount="
								+ booking.getAmount() + "&bookingTime="
								+ (booking.isPhp() ? Uri.encode(booking.getTimeSlot().getTimeStart())
                                           :Uri.encode(booking.getTimeSlot().getTimeStart()
										  + "-" + booking.getTimeSlot().getTimeEnd()))
								+ "&sDuration="
								+ (booking.isPhp() ? 0 : booking.getTimeSlot()
										.getDuration()) + "&productType="
								+ (booking.isPhp() ? Constants.PHP : Constants.OPD)
								+ "&payType=" + booking.getPayType() + "&maxId="
								+ Uri.encode(booking.getRelativeMaxId())+ "&phpId="
								+ booking.getPhpId() + "&specialityId="
								+ speciality_Id + "&mobile=" + Uri.encode(booking.getPhone()) + "&email="
								+ Uri.encode(booking.getEmail()) + "&t="
								+ System.currentTimeMillis()+Constants.ampersant+Constants.versionConstant+Constants.versionName ;

						return sh.httpGetAsString(url);
					} catch (Exception es) {
						es.printStackTrace();
					}
					// Any exception while building or sending the request ends up here, so the
					// caller receives "".
					return "";
				}
			}.execute().get();
			// A null response would throw here. The catch below handles it, and booking_Id stays
			// "".
			booking_Id = respons.trim();
			MaxLog.d(respons);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return booking_Id;
	}

	public void paymentCancleMail(final String bookingId) {
		try {
			// Not awaited, so the caller cannot tell if the mail request failed.
			new AsyncTask<Void, Integer, Void>() {
				@Override
				protected Void doInBackground(Void... params) {

					HttpServiceHandler sh = new HttpServiceHandler();

					String url = Constants.paymentcanclemail
							+ "?bookingId=" + bookingId + Constants.ampersant
							+Constants.versionConstant +Constants.versionName;

					sh.httpGetAsString(url);
					return null;

				}

			}.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
