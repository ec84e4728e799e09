/*
 * Starts a PayU payment for a booking inside a WebView and routes the user to the booking
 * confirmation screen according to which pages the gateway loads. onCreate reads the booking,
 * derives the form fields and a comma-joined booking summary, and fetches the gateway URL,
 * callback URLs, merchant key and salt for the hospital. It then signs the fields with hashCal and
 * posts them into the WebView. The WebViewClient checks each page URL as it starts loading for
 * success and failure markers. Back and up navigation both hand a BookConfirmed intent to
 * ErrorHandler to handle the cancel. LoadPayU posts a form itself and renders the returned HTML.
 */
package com.garrirel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dq.rocq.RocqAnalytics;
import com.flurry.android.FlurryAgent;
import com.garrirel.BaseActivity1;
import com.garrirel.R;
import com.garrirel.Services.PayuServices;
import com.garrirel.model.Appointment;
import com.garrirel.util.Constants;
import com.garrirel.util.ErrorHandler;
import com.garrirel.util.MaxLog;
import com.garrirel.util.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class PayUInterface extends BaseActivity1 {
	private WebView webView;
	/**
	 * The gateway values are filled from the hospital transaction lookup in onCreate; the rest
	 * come from the booking.
	 */
	private String paymentGatwayUrl, merchantId, sUrl, fUrl, amount, fName, email, trxnId, bookingData, salt,
			productInfo, udf5;
	private String phone, appUserId, relativeId, doctorId, hospitalId;
	private Appointment booking;
	/**
	 * Set from the intent extra. When true, success just closes the screen, and back/up use the
	 * back-press variant of the cancel message.
	 */
	private boolean isFromTrans = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.title_book_appointment));
		setContentView(R.layout.activity_pay_uinterface);
		RocqAnalytics.initialize(this); /* Tracking screen */
		RocqAnalytics.trackScreen("Pay UI Interface Screen");
		booking = (Appointment) getIntent().getSerializableExtra("booking");
		isFromTrans = getIntent().getBooleanExtra("isFromTrans", false);
		// The relative is required as well as the booking, because the relative's name becomes the
		// payer's first name. Otherwise an error is shown, the screen finishes and onCreate
		// returns before any field is set.
		if (booking == null || booking.getRelative() == null) {
			ErrorHandler.showBookingNotFoundError(this);
			finish();
			return;
		} else {
			amount = String.valueOf(booking.getAmount());
			fName = booking.getRelative().getName();
			phone = String.valueOf(booking.getPhone());
			email = booking.getEmail();
			// Constants.appUser is dereferenced here without a check, so it must already be set.
			appUserId = String.valueOf(Constants.appUser.getAppUserId());
			relativeId = String.valueOf(booking.getRelativeId());
			// PHP bookings send doctor 0 and the PHP id as udf5; other bookings send the real
			// doctor id and the speciality id.
			if (booking.isPhp()) {
				doctorId = String.valueOf(0);
				udf5 = String.valueOf(booking.getPhpId());
			} else {
				doctorId = String.valueOf(booking.getDoctorId());
				udf5 = String.valueOf(booking.getSpecialityId());
			}
			productInfo = (booking.isPhp() ? "PHP" : "OPD");
			trxnId = booking.getBookingId();
			hospitalId = String.valueOf(booking.getHospitalId());
			// Joins hospital, user, relative, doctor, udf5, date and time with commas. PHP
			// bookings give only the start time; others give start-end, e.g. start 10:00 and end
			// 10:30 give "10:00-10:30". The result is sent as udf1 and is part of the hash.
			bookingData = hospitalId + "," + appUserId + "," + relativeId + "," + doctorId + "," + udf5 + ","
					+ new SimpleDateFormat("yyyy-MM-dd").format(booking.getBookingDate()) + ","
					+ (booking.isPhp() ? booking.getTimeSlot().getTimeStart() : booking.getTimeSlot().getTimeStart()
							+ "-" + booking.getTimeSlot().getTimeEnd());
		}
		try {
			// execute().get() blocks this thread until the lookup returns, so the gateway fields
			// are set before the form is built below. Any exception is only logged, and those
			// fields stay null.
			Map<String, String> map = new AsyncTask<String, Integer, Map<String, String>>() {
				@Override
				protected Map<String, String> doInBackground(String... params) {
					// The lookup gets the amount rounded to a whole number, e.g. 499.5 becomes
					// 500, while the form sends the unrounded String.valueOf, e.g. "499.5".
					int total = (int) Math.round(booking.getAmount());
					return new PayuServices().gethosptransactiondetail(hospitalId, productInfo, String.valueOf(total));
				}
			}.execute().get();
			if (map != null) {
				paymentGatwayUrl = map.get(Constants.PAYU_URL);
				sUrl = map.get(Constants.PAYU_SURL);
				fUrl = map.get(Constants.PAYU_FURL);
				// The server's product info replaces "PHP"/"OPD", so the form and the hash use the
				// server value.
				productInfo = map.get(Constants.PAYU_PRODUCT_INFO);
				merchantId = map.get(Constants.PAYU_MERCHANTID);
				salt = map.get(Constants.PAYU_SALT);
				
				// A missing merchant key shows a payment failure error, but onCreate carries on
				// and still sets up the page.
				if(merchantId==null || merchantId.isEmpty())
					ErrorHandler.paymentfailureError(this);
			} else
				ErrorHandler.paymentfailureError(this);
		} catch (Exception e) {
			Log.e("ERROR", "Error while initating payment", e);
		}
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("####@@@@Url", url);

				// This combined test must come before the plain success test, since a URL
				// containing both markers would otherwise be handled as a success. It blanks the
				// page and, when online, hands ErrorHandler a pay-at-hospital intent.
				if (url.contains("payusuccess") && url.contains("failed")) {
					webView.loadData("<html><body></body></html>", "text/html", "utf-8");
					Intent intent = new Intent(PayUInterface.this, BookConfirmed.class);
					intent.putExtra("booking", booking);
					intent.putExtra("isPayAtHospital", true);

					if (Util.isNetworkAvailable(PayUInterface.this)) {
						ErrorHandler.paymentfailureBookingDoneError(PayUInterface.this, intent);
					} else {
						ErrorHandler.networkFailedError(PayUInterface.this);
					}
				} else if (url.contains("payusuccess")) {
					// When online, a payment started from the normal booking flow opens
					// BookConfirmed with isPayNow and finishes. When offline, the page stays and a
					// network error is shown.
					if (isFromTrans) {
						finish();
					} else {
						Intent intent = new Intent(PayUInterface.this, BookConfirmed.class);
						intent.putExtra("booking", booking);
						intent.putExtra("isPayNow", true);
						if (Util.isNetworkAvailable(PayUInterface.this)) {
							startActivity(intent);
							finish();
						} else {
							ErrorHandler.networkFailedError(PayUInterface.this);
						}
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				MaxLog.i("onPageFinished , the url is:-" + url);
				Log.e("==url=page finish=", url);
				super.onPageFinished(view, url);
			}
		});

		// The capacity of 2 is only an initial size and the list grows. It holds the same fields
		// as postParams, as pairs of the kind LoadPayU's constructor accepts.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("key", merchantId));
		nameValuePairs.add(new BasicNameValuePair("txnid", trxnId));
		nameValuePairs.add(new BasicNameValuePair("amount", amount));
		nameValuePairs.add(new BasicNameValuePair("productinfo", productInfo));
		nameValuePairs.add(new BasicNameValuePair("firstname", fName));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("phone", phone));
		nameValuePairs.add(new BasicNameValuePair("surl", sUrl));
		nameValuePairs.add(new BasicNameValuePair("furl", fUrl));
		nameValuePairs.add(new BasicNameValuePair("Url", paymentGatwayUrl));
		nameValuePairs.add(new BasicNameValuePair("udf1", bookingData));
		nameValuePairs.add(new BasicNameValuePair("drop_category", "EMI,CASH,COD,WALLET"));
		Log.i("Data", bookingData);
		try {
			// Joins key, txnid, amount, productinfo, firstname and email with '|', then
			// bookingData in the udf1 position, a run of empty fields, and the salt. Changing any
			// value, their order or the number of pipes changes the digest.
			String hashString = merchantId + "|" + trxnId + "|" + amount + "|" + productInfo + "|" + fName + "|"
					+ email + "|" + bookingData + "||||||||||" + salt;
			nameValuePairs.add(new BasicNameValuePair("hash", hashCal(hashString)));

			// Each value is URL-encoded as UTF-8. hashCal is run again on the same string, which
			// yields the same digest as the pair above. The trailing '&' is kept.
			String postParams = "key=" + URLEncoder.encode(merchantId, "utf-8") + "&" + "txnid="
					+ URLEncoder.encode(trxnId, "utf-8") + "&" + "amount=" + URLEncoder.encode(amount, "utf-8") + "&"
					+ "productinfo=" + URLEncoder.encode(productInfo, "utf-8") + "&" + "firstname="
					+ URLEncoder.encode(fName, "utf-8") + "&" + "email=" + URLEncoder.encode(email, "utf-8") + "&"
					+ "phone=" + URLEncoder.encode(phone, "utf-8") + "&" + "surl=" + URLEncoder.encode(sUrl, "utf-8")
					+ "&" + "furl=" + URLEncoder.encode(fUrl, "utf-8") + "&" + "Url="
					+ URLEncoder.encode(paymentGatwayUrl, "utf-8") + "&" + "udf1="
					+ URLEncoder.encode(bookingData, "utf-8") + "&" + "drop_category="
					+ URLEncoder.encode("EMI,CASH,COD,WALLET", "utf-8") + "&" + "hash="
					+ URLEncoder.encode(hashCal(hashString), "utf-8") + "&";
			// postUrl sends the bytes as the POST body of the gateway page; after encoding the
			// body is plain ASCII.
			webView.postUrl(paymentGatwayUrl, postParams.getBytes());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Takes SHA-512 of the string's bytes in the platform default charset, giving 64 bytes and so
	 * 128 lowercase hex characters. It throws if the algorithm is unavailable.
	 */
	public String hashCal(String hashKey) throws Exception {

		MessageDigest md = MessageDigest.getInstance("SHA-512");
		md.update(hashKey.getBytes());

		byte[] mdbytes = md.digest();

		// convert the byte to hex format
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < mdbytes.length; i++) {
			// Adding 0x100 forces three hex digits, and substring(1) keeps two with a leading
			// zero: byte 0x0a gives 266, then "10a", then "0a"; byte -1 masks to 255, giving 511,
			// "1ff", then "ff".
			sb.append(Integer.toString((mdbytes[i] & 0xff) + 0x100, 16).substring(1));
		}

		System.out.println("Hex format : " + sb.toString());

		return sb.toString();
	}

	@Override
	public boolean onNavigateUp() {
		// Both branches build the same pay-at-hospital intent and differ only in which
		// ErrorHandler call they make. Returning true marks the navigation as handled.
		if (isFromTrans) {
			Intent intent = new Intent(PayUInterface.this, BookConfirmed.class);
			intent.putExtra("booking", booking);
			intent.putExtra("isPayAtHospital", true);
			ErrorHandler.paymentCanceledBookingDoneErrorDuringBackPress(PayUInterface.this, intent,
					booking.getBookingId());
		} else {
			Intent intent = new Intent(PayUInterface.this, BookConfirmed.class);
			intent.putExtra("booking", booking);
			intent.putExtra("isPayAtHospital", true);
			ErrorHandler.paymentCanceledBookingDoneError(PayUInterface.this, intent, booking.getBookingId());
		}
		return true;
	}

	@Override
	public boolean onNavigateUpFromChild(Activity child) {
		Intent intent = new Intent(PayUInterface.this, BookConfirmed.class);
		intent.putExtra("booking", booking);
		intent.putExtra("isPayAtHospital", true);
		ErrorHandler.paymentCanceledBookingDoneError(PayUInterface.this, intent, booking.getBookingId());
		return true;
	}

	/**
	 * Posts the given pairs to the gateway URL in the background and shows the response HTML in
	 * the given WebView once done.
	 */
	public class LoadPayU extends AsyncTask<Void, Integer, String> {
		private WebView webView;
		List<NameValuePair> nameValuePairs;

		public LoadPayU(WebView webView, List<NameValuePair> nameValuePairs) {
			this.webView = webView;
			this.nameValuePairs = nameValuePairs;
		}

		@Override
		protected String doInBackground(Void... params) {

			String content = "";

			try {
				HttpClient httpclient = new DefaultHttpClient();
				// Browser-like values for user agent, connection, cache and accept headers, set as
				// client parameters.
				httpclient.getParams().setParameter("http.useragent",
						"Mozilla/5.0 (Linux; Android 4.4.4; Nexus 7 Build/KTU84P) "
								+ "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.128 Safari/537.36");
				httpclient.getParams().setParameter("connection", "keep-alive");
				httpclient.getParams().setParameter("cache-control", "max-age=0");
				httpclient.getParams().setParameter("accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
				httpclient.getParams().setParameter("accept-encoding", "gzip,deflate,sdch");
				httpclient.getParams().setParameter("accept-language", "en-US,en;q=0.8");

				HttpPost httppost = new HttpPost(paymentGatwayUrl);

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				StringBuilder contentBuilder = new StringBuilder();
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = "";
				// readLine drops the line breaks, so the lines are joined with no separators.
				while ((line = rd.readLine()) != null) {
					contentBuilder.append(line);
				}
				content = contentBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On any failure this is still the empty string, so the WebView shows an empty page.
			return content;

		}

		@Override
		protected void onPostExecute(String content) {
			// The gateway URL is used as the base, so relative links and scripts in the returned
			// page resolve against it.
			webView.loadDataWithBaseURL(paymentGatwayUrl, content, "text/html", "UTF-8", null);
		}
	}

	@Override
	public void onBackPressed() {
		// super is not called, so Back does not close the screen by itself; the BookConfirmed
		// intent goes to ErrorHandler instead, as in onNavigateUp.
		if (isFromTrans) {
			Intent intent = new Intent(PayUInterface.this, BookConfirmed.class);
			intent.putExtra("booking", booking);
			intent.putExtra("isPayAtHospital", true);
			ErrorHandler.paymentCanceledBookingDoneErrorDuringBackPress(PayUInterface.this, intent,
					booking.getBookingId());
		} else {
			Intent intent = new Intent(PayUInterface.this, BookConfirmed.class);
			intent.putExtra("booking", booking);
			intent.putExtra("isPayAtHospital", true);
			ErrorHandler.paymentCanceledBookingDoneError(PayUInterface.this, intent, booking.getBookingId());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the screen-tracking and Flurry sessions that onStop closes.
		RocqAnalytics.startScreen(this); /* Tracking screen */
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		RocqAnalytics.stopScreen(this); /* Tracking screen */
		FlurryAgent.onEndSession(this);
	}
}
