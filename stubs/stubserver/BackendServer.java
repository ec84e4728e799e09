/*
 * Stands in for the app's backend server (Constants.base_domain + "json/..."), which can't be had
 * here. A small HTTP server on the JDK's com.sun.net.httpserver: it answers every endpoint the
 * app calls from Store (seed data plus what the app writes while it runs), serves the hospital
 * and article pages the app opens in web views, the images the seed names, and the payment
 * gateway's pages as a billing stand-in that always answers unpaid. It also takes the Rocq push
 * SDK's acknowledgements (RocqGcmIntentService posts them to its push response URL, a setting) and
 * keeps them in pushResponses.
 * Run alone: java -cp <classes>:<gson.jar> stubserver.BackendServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

	private static final String CONTEXT = "/app/";
	private final HttpServer server;
	private final ExecutorService executor;
	private final Store store = new Store();
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** The form fields of each push acknowledgement received, in order. */
	public static final List<Map<String, String>> pushResponses = new CopyOnWriteArrayList<>();

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext(CONTEXT, this::handle);
	}

	/** Starts a server on 127.0.0.1 at the port (0 takes any free port). */
	public static BackendServer start(int port) {
		try {
			BackendServer s = new BackendServer(port);
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stubserver: cannot listen on port " + port, e);
		}
	}

	/** The app's base_domain form: http://127.0.0.1:PORT/app/ */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println(s.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// The app builds some URLs with '&' and no '?', so the path itself may carry parameters.
			String uri = ex.getRequestURI().getRawPath() + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "");
			String rest = uri.substring(CONTEXT.length());
			int cut = indexOfAny(rest, "?&");
			String path = cut < 0 ? rest : rest.substring(0, cut);
			Map<String, String> p = new LinkedHashMap<>();
			parse(cut < 0 ? "" : rest.substring(cut + 1), p);
			if ("POST".equals(ex.getRequestMethod()))
				parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
			if (path.startsWith("json/")) {
				Object answer;
				synchronized (store) {
					answer = json(path.substring(5), p);
				}
				if (answer == null) send(ex, 404, "text/plain", "no such endpoint: " + path);
				else if (answer instanceof Html) send(ex, 200, "text/html; charset=utf-8", ((Html) answer).text);
				else if (answer instanceof String) send(ex, 200, "text/plain; charset=utf-8", (String) answer);
				else send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer == NULL ? null : answer));
			} else if (path.startsWith("payu/")) {
				String page;
				synchronized (store) {
					page = gateway(path.substring(5), p);
				}
				if (page == null) send(ex, 404, "text/plain", "no such page: " + path);
				else send(ex, 200, "text/html; charset=utf-8", page);
			} else if (path.equals("push/response") && "POST".equals(ex.getRequestMethod())) {
				pushResponses.add(p);
				send(ex, 200, "text/plain", "ok");
			} else if (path.startsWith("img/") && image(path) != null) {
				byte[] png = image(path);
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, png.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(png);
				}
			} else {
				send(ex, 404, "text/plain", "not found: " + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	/** The JSON null, for look-ups that find nothing (the app then reads no object). */
	private static final Object NULL = new Object();

	private static final class Html {
		final String text;
		Html(String text) {
			this.text = text;
		}
	}

	private static Object orNull(Object o) {
		return o == null ? NULL : o;
	}

	/** Answers one endpoint: an object or list (JSON), a String (plain text), Html, or null if unknown. */
	private Object json(String endpoint, Map<String, String> p) {
		Store s = store;
		List<Map<String, Object>> list = new ArrayList<>();
		switch (endpoint) {
		case "getpractostatus":
			return s.practoStatus(p);
		case "listHospitals":
			return s.hospitals("true".equals(p.get("comp")));
		case "listHospitalsfordoc":
			return p.containsKey("comp") ? s.hospitals("true".equals(p.get("comp"))) : s.mergedHospitals();
		case "listSpecialities":
			return s.specialities(Store.num(p, "hospitalId"));
		case "listDoctors":
			return s.doctors(Store.num(p, "hospitalId"), Store.num(p, "specialityId"), Store.num(p, "userId"));
		case "docDetails": {
			Store.Doctor d = s.doctor(Store.num(p, "docId"));
			return orNull(d == null ? null : s.doctorJson(d, 0, Store.num(p, "userId"), Store.num(p, "specialityId"), "true".equals(p.get("comp"))));
		}
		case "hospitalbydocId":
			return s.hospitalsOfDoctor(Store.num(p, "docId"));
		case "hospitalbyhospitalId":
		case "mediumhospitalbyhospitalId": {
			Store.Hospital h = s.hospital(Store.num(p, "hospitalId"));
			return orNull(h == null ? null : s.hospitalJson(h, true, endpoint.startsWith("medium")));
		}
		case "gethospitalwebview":
			return hospitalPage(s.hospital(Store.num(p, "hospitalId")));
		case "userbydeviceId":
			return s.userByDevice(p);
		case "userbyuserid":
			return orNull(s.userById(Store.num(p, "userId")));
		case "userbymaxId":
			return orNull(s.patientByMaxId(Store.text(p, "maxId")));
		case "userbymobilenumbernew":
			return s.patientsByMobile(Store.text(p, "mobileno"));
		case "getrelativesbyuserid":
			return s.relativesJson(Store.num(p, "userId"));
		case "updatemobileemailbyuserid":
			return s.linkPatient(p);
		case "getrelation":
			return s.relationsJson();
		case "updateprofile":
			return s.updateProfile(p);
		case "addrelative":
			return s.addRelative(p);
		case "updateprofilepicpathbyuserid":
			return s.setPicture(p, baseUrl());
		case "updateemergencysmsbyuserid":
			return s.setSosMessage(p);
		case "getemergencycontactbyuserid":
			return s.contactsOf(Store.num(p, "userId"));
		case "insertemergencycontactbyuserid":
			return s.addContact(p);
		case "removeemergencycontactbyuserid":
			return s.removeContact(p);
		case "addfavdoctor":
			return s.addFavourite(p);
		case "removefavdoctor":
			return s.removeFavourite(p);
		case "getfavdoctorsid":
			return s.favouriteIds(Store.num(p, "userId"));
		case "getfavdoctors":
			return s.favouriteDoctors(Store.num(p, "userId"));
		case "getsurgeonsfee":
			return s.fee(p);
		case "getdateslotsbydoctoridandhospitalidandmonthid":
			return s.doctorDates(p);
		case "gettimeslotsbydoctoridandhospitalidandmonthidanddayid":
			return s.timeSlots(p);
		case "getdateslotsbyphpandhospitalidandmonthid":
			return s.packageDates(p);
		case "phps":
			return s.packages(null);
		case "getrecemondedphps":
			return s.packages(Store.parseDate(Store.text(p, "dob")));
		case "hospitalsbyphpid":
			return s.packageHospitals(Store.num(p, "phpId"));
		case "phpbyphpid":
			return s.packageAt(Store.num(p, "phpId"), Store.num(p, "hospitalId"));
		case "phpprofileandtestsbyphpid":
			return s.packageTests(Store.num(p, "phpId"), (int) Store.num(p, "gender"), Store.parseDate(Store.text(p, "dob")));
		case "bookinginsert":
			return s.book(p);
		case "getallbookingsbyuserid":
			return s.bookingsOf(Store.num(p, "userId"), Store.num(p, "relativeId"));
		case "bookingcancel":
			return s.cancel(p);
		case "paymentcanclemail":
			return s.paymentNotMade(Store.num(p, "bookingId"), "cancelled");
		case "gethosptransactiondetail":
			return s.payment(p, baseUrl());
		case "importantnotes":
			return s.notes(Store.num(p, "bookingId"));
		case "offers":
			return s.offers(Store.num(p, "hospitalId"));
		case "insertuseroffer":
			return s.keep("offer", p);
		case "articles":
			return s.articles();
		case "getarticlewebview":
			return articlePage(s.article(Store.num(p, "articleId")));
		case "getnationalities":
			return s.places(s.seed.nationalities);
		case "getallcountries":
			return s.places(s.seed.countries);
		case "getallstates":
			return s.places(s.seed.states);
		case "getallcities":
			return s.places(s.seed.cities);
		case "getcountryindia":
			for (Store.Geo c : s.seed.countries) if (c.nm.equals("India")) return Store.place(c);
			return Store.place(null);
		case "getcitybycountry":
			for (Store.Geo c : s.seed.cities) {
				Store.Geo state = s.geo(s.seed.states, c.stateId);
				if (state != null && state.countryId == Store.num(p, "countryId")) list.add(Store.place(c));
			}
			return list;
		case "getoccupations":
			for (Store.Geo o : s.seed.occupations) list.add(Store.obj("oId", o.id, "nm", o.nm));
			return list;
		case "knowmaxquestions":
			for (Store.Geo q : s.seed.knowUsQuestions) list.add(Store.obj("id", q.id, "val", q.nm));
			return list;
		case "citybycityid":
			return Store.place(s.geo(s.seed.cities, Store.num(p, "cityId")));
		case "statebyCity": {
			Store.Geo city = s.geo(s.seed.cities, Store.num(p, "cityId"));
			return Store.place(city == null ? null : s.geo(s.seed.states, city.stateId));
		}
		case "countrybystate": {
			Store.Geo state = s.geo(s.seed.states, Store.num(p, "stateId"));
			return Store.place(state == null ? null : s.geo(s.seed.countries, state.countryId));
		}
		case "gethomecareservice":
			return s.seed.homeCareServices;
		case "userhomecareservice":
			return s.keep("homecare", p);
		case "insertfeedbackbyuserid":
			return s.keep("feedback", p);
		case "mailforofflinedoctor":
			return s.keep("offlinedoctor", p);
		default:
			return null;
		}
	}

	// ---- web view pages ----
	private Html hospitalPage(Store.Hospital h) {
		if (h == null) return new Html(page("Hospital", "<p>No such hospital.</p>"));
		StringBuilder b = new StringBuilder();
		b.append("<img src=\"").append(baseUrl()).append(esc(h.img)).append("\" width=\"100%\">");
		b.append("<p><b>").append(esc(h.sDec)).append("</b></p><p>").append(esc(h.dsc)).append("</p>");
		b.append("<p>").append(esc(h.address)).append("<br>Emergency: ").append(esc(h.ecNo)).append("</p><h3>Doctors</h3><ul>");
		for (Store.Doctor d : store.seed.doctors) {
			Store.DoctorAt at = store.doctorAt(d, h.hId);
			if (at == null) continue;
			StringBuilder days = new StringBuilder();
			for (Store.Timing t : at.timings)
				days.append(days.length() > 0 ? ", " : "").append(java.time.DayOfWeek.of(t.d).getDisplayName(java.time.format.TextStyle.SHORT, java.util.Locale.ENGLISH))
						.append(' ').append(LocalTime.parse(t.from).format(Store.TIME)).append('-').append(LocalTime.parse(t.to).format(Store.TIME));
			b.append("<li>Dr. ").append(esc(d.fnm + " " + d.lnm)).append(" (").append(esc(d.dpt)).append("): ").append(esc(days.toString())).append("</li>");
		}
		return new Html(page(h.nm, b.append("</ul>").toString()));
	}

	private Html articlePage(Store.Article a) {
		if (a == null) return new Html(page("Article", "<p>No such article.</p>"));
		StringBuilder b = new StringBuilder();
		b.append("<img src=\"").append(baseUrl()).append(esc(a.iPh)).append("\" width=\"100%\"><p><i>").append(esc(a.dsc)).append("</i></p>");
		for (String para : a.body) b.append("<p>").append(esc(para)).append("</p>");
		Store.Doctor d = store.doctor(a.dId);
		if (d != null) b.append("<p>By Dr. ").append(esc(d.fnm + " " + d.lnm)).append(", ").append(esc(d.dsg + ", " + d.dpt)).append("</p>");
		return new Html(page(a.nm, b.toString()));
	}

	// ---- payment gateway (billing stand-in: nothing is ever paid) ----
	private String gateway(String path, Map<String, String> p) {
		switch (path) {
		case "_payment": {
			// Sends the browser on to the failure URL with the gateway's answer fields, as a declined payment.
			StringBuilder form = new StringBuilder("<p>Payment not completed.</p><form id=\"f\" method=\"post\" action=\"")
					.append(esc(Store.text(p, "furl"))).append("\">");
			Map<String, String> answer = new LinkedHashMap<>();
			answer.put("status", "failure");
			answer.put("unmappedstatus", "userCancelled");
			answer.put("error_Message", "Payment not completed");
			// The fields are copied back from the request as they came. The request's hash is not
			// checked, and the answer carries no hash of its own. PayU, by contrast, checks the
			// hash that the merchant computed with its salt, and signs its answer with the salt in
			// the same way.
			for (String k : List.of("key", "txnid", "amount", "productinfo", "firstname", "email", "phone", "udf1"))
				answer.put(k, Store.text(p, k));
			for (Map.Entry<String, String> e : answer.entrySet())
				form.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(esc(e.getValue())).append("\">");
			form.append("<input type=\"submit\" value=\"Continue\"></form><script>document.getElementById('f').submit();</script>");
			return page("Payment", form.toString());
		}
		case "payusuccess/failed": {
			long id = Store.num(p, "txnid");
			store.paymentNotMade(id, "failed");
			return page("Payment failed", "<p>No payment was taken for booking " + id + ". You can pay at the hospital.</p>");
		}
		case "payusuccess": {
			Store.Booking b = store.bookings.get(Store.num(p, "txnid"));
			return page("Payment", b == null ? "<p>No such booking.</p>"
					: "<p>Booking " + b.id + ": " + esc(store.status(b).split("#")[1]) + ".</p>");
		}
		default:
			return null;
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title)
				+ "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- images ----
	/** An uploaded profile picture, or for any other image path a small square PNG in a colour of its own. */
	private byte[] image(String path) {
		if (path.startsWith("img/profile/")) {
			synchronized (store) {
				return store.pictures.get(path);
			}
		}
		int rgb = path.replaceAll("-(thumbnail|large|medium|small)", "").hashCode();
		return png(64, 64, (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff);
	}

	private static byte[] png(int w, int h, int r, int g, int b) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(r);
						z.write(g);
						z.write(b);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- plumbing ----
	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) if (chars.indexOf(s.charAt(i)) >= 0) return i;
		return -1;
	}

	/** Reads "a=1&b=2" pairs leniently; a later value of a key replaces an earlier one. */
	private static void parse(String query, Map<String, String> into) {
		for (String pair : query.split("[&?]")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			try {
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				into.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
