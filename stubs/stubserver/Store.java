/*
 * Stands in for the app's backend server: the data part. It holds the seed (read from
 * /stubserver/seed.json) and keeps in memory what the app writes while the server runs (users by
 * device id, profiles, family members, favourites, bookings, requests, contacts and SOS texts),
 * and answers each endpoint with the keys the app's services read. BackendServer routes the
 * requests here.
 */
package stubserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Store {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH);
	static final int OPD = 2, PHP = 1, PAY_NOW = 1;
	static final int BOOKED = 1, CANCELLED = 2;
	static final long SELF = 1;

	// ---- seed shapes (field names are the seed's keys) ----
	static class Seed {
		List<Hospital> hospitals;
		List<Group> groups;
		List<Speciality> specialities;
		List<Doctor> doctors;
		List<Pkg> packages;
		List<Offer> offers;
		List<Article> articles;
		List<Geo> countries, states, cities, nationalities, occupations, knowUsQuestions;
		List<Relation> relations;
		List<Title> titles;
		List<String> homeCareServices;
		List<Person> patients;
		int seniorAge, seniorDiscount;
		Map<String, List<String>> importantNotes;
	}
	static class Hospital { long hId; String nm, locNm, address, ecNo, img, sDec, dsc, payKey, paySalt; double lat, lng; }
	static class Group { long hId; String nm; List<Long> members; }
	static class Speciality { long sId; String nm; }
	static class Timing { int d; String from, to; }
	static class External { String qikwellId, hospId; }
	static class DoctorAt { long hId; double fee; int slot; List<Timing> timings; External external; }
	static class Doctor {
		long dId; String fnm, lnm, dpt, dsg, dsc, iPh, awd, edu, aof, pH; boolean offline;
		List<Long> specialities; List<DoctorAt> hospitals;
	}
	static class Price { double m, f; }
	static class Test { String nm; int gender; int minAge; }
	static class Profile { String nm; List<Test> tests; }
	static class Pkg {
		long pId; String nm, time; int minAge, maxAge, durationMin, perDay; double discount;
		List<Integer> days; Map<String, Price> prices; List<Profile> profiles;
	}
	static class Offer { long oId, hId; String nm, img; }
	static class Article { long aId, dId; String nm, dsc, iPh; List<String> body; }
	static class Geo { long id, countryId, stateId; String nm; }
	static class Relation { long rId; String nm; List<Long> titles; }
	static class Title { long id; String value; }

	/** An app user (appUser) or a patient: a user's family member or a record of the hospital. */
	static class Person {
		long id, ownerId, relationId, city, title, nationality, state, country;
		boolean appUser, isNew;
		String deviceId = "", notifyId = "", platform = "", name = "", email = "", mobile = "", dob = "", cityName = "",
				maxId = "", pic = "", sosMsg = "", houseNo = "", locality = "", altMobile = "", comment = "";
		int gender, age = -1, isDA, agreeFlag;
	}
	static class Booking {
		long id, userId, relativeId, hospitalId, docId, phpId, specialityId;
		LocalDate date; String time = "", maxId = "", mobile = "", email = "", payment = "";
		int duration, productType, payType, status = BOOKED; double amount;
	}
	static class Contact { String name, mobile; }

	final Seed seed;
	private long nextPersonId = 1001, nextBookingId = 5001;
	final Map<Long, Person> persons = new LinkedHashMap<>();
	final Map<Long, Booking> bookings = new LinkedHashMap<>();
	final Map<Long, Set<Long>> favourites = new LinkedHashMap<>();
	final Map<Long, List<Contact>> contacts = new LinkedHashMap<>();
	final Map<String, byte[]> pictures = new LinkedHashMap<>();
	/** What the app sends and nothing reads back: feedback, home-care and offline-doctor requests, offers taken, mails. */
	final List<Map<String, String>> requests = new ArrayList<>();

	Store() {
		try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(in, Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot read /stubserver/seed.json", e);
		}
		for (Person p : seed.patients) {
			p.id = nextPersonId++;
			p.isDA = 1;
			persons.put(p.id, p);
		}
	}

	// ---- look-ups ----
	static long num(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.getOrDefault(key, "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	static String text(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v.trim();
	}
	Hospital hospital(long id) {
		for (Hospital h : seed.hospitals) if (h.hId == id) return h;
		return null;
	}
	/** The hospitals an id stands for: all for 0 or -1 (the form's "SELECT HOSPITAL"), a group's members, or the one hospital. */
	Set<Long> hospitalIds(long id) {
		Set<Long> ids = new LinkedHashSet<>();
		for (Group g : seed.groups) if (g.hId == id) ids.addAll(g.members);
		for (Hospital h : seed.hospitals) if (id <= 0 || h.hId == id) ids.add(h.hId);
		return ids;
	}
	Doctor doctor(long id) {
		for (Doctor d : seed.doctors) if (d.dId == id) return d;
		return null;
	}
	DoctorAt doctorAt(Doctor d, long hId) {
		if (d != null) for (DoctorAt a : d.hospitals) if (a.hId == hId) return a;
		return null;
	}
	Speciality speciality(long id) {
		for (Speciality s : seed.specialities) if (s.sId == id) return s;
		return null;
	}
	Pkg pkg(long id) {
		for (Pkg k : seed.packages) if (k.pId == id) return k;
		return null;
	}
	Geo geo(List<Geo> list, long id) {
		for (Geo g : list) if (g.id == id) return g;
		return null;
	}
	Relation relation(long id) {
		for (Relation r : seed.relations) if (r.rId == id) return r;
		return null;
	}
	Person user(long id) {
		Person p = persons.get(id);
		return p != null && p.appUser ? p : null;
	}
	List<Person> relatives(long userId) {
		List<Person> list = new ArrayList<>();
		for (Person p : persons.values()) if (!p.appUser && p.ownerId == userId && userId > 0) list.add(p);
		list.sort((a, b) -> a.relationId == SELF ? -1 : b.relationId == SELF ? 1 : Long.compare(a.id, b.id));
		return list;
	}
	Person self(long userId) {
		for (Person p : relatives(userId)) if (p.relationId == SELF) return p;
		return null;
	}
	/** The hospital's register: patients that have a hospital (max) id, one record per id. */
	List<Person> register() {
		Map<String, Person> byMaxId = new LinkedHashMap<>();
		for (Person p : persons.values())
			if (!p.appUser && !p.maxId.isEmpty()) byMaxId.putIfAbsent(p.maxId.toUpperCase(Locale.ROOT), p);
		return new ArrayList<>(byMaxId.values());
	}
	/** A JSON object with its keys in the order given. */
	static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}
	static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	int age(Person p) {
		if (!p.dob.isEmpty()) {
			try {
				return Period.between(LocalDate.parse(p.dob), LocalDate.now()).getYears();
			} catch (Exception e) {
				return p.age;
			}
		}
		return p.age;
	}
	int discount(Person p) {
		return age(p) >= seed.seniorAge ? seed.seniorDiscount : 0;
	}

	// ---- JSON shapes the app reads ----
	/** The user object UserService reads ("aId", "nm", "gnd", ...). */
	Map<String, Object> personJson(Person p, boolean withRelation) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("aId", p.id);
		m.put("nm", p.name);
		if (p.gender > 0) m.put("gnd", p.gender);
		if (!p.dob.isEmpty()) m.put("dob", p.dob);
		if (age(p) >= 0) m.put("age", age(p));
		m.put("mNo", p.mobile);
		m.put("email", p.email);
		m.put("cit", p.city);
		m.put("citn", p.cityName);
		m.put("isDA", p.isDA);
		m.put("discount", discount(p));
		if (p.appUser) {
			Person self = self(p.id);
			m.put("mId", self != null ? self.maxId : "");
			m.put("pId", self != null ? self.id : 0);
			m.put("sFg", contacts.getOrDefault(p.id, List.of()).isEmpty() ? 0 : 1);
			m.put("nFg", p.notifyId.isEmpty() ? 0 : 1);
			m.put("photoUrl", p.pic);
			m.put("pPh", p.pic);
			m.put("hD", !p.deviceId.isEmpty());
			m.put("isA", p.isNew ? 1 : 0);
			m.put("msg", p.sosMsg);
		} else {
			m.put("mId", p.maxId);
			if (withRelation) {
				Relation r = relation(p.relationId);
				m.put("rId", p.relationId);
				m.put("rnm", r != null ? r.nm : "");
			}
		}
		return m;
	}

	Map<String, Object> hospitalJson(Hospital h, boolean withLocation, boolean withDetails) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("nm", h.nm);
		m.put("hId", h.hId);
		m.put("ecNo", h.ecNo);
		if (withDetails) {
			m.put("dsc", h.dsc);
			m.put("sDec", h.sDec);
			m.put("hIP", h.img == null || h.img.isEmpty() ? "-1" : h.img);
		}
		if (withLocation) {
			Map<String, Object> loc = new LinkedHashMap<>();
			loc.put("lat", h.lat);
			loc.put("longi", h.lng);
			loc.put("nm", h.locNm);
			if (withDetails) loc.put("address", h.address);
			m.put("loc", loc);
		}
		return m;
	}

	/**
	 * The doctor object DoctorsService reads. atHospital is the hospital the answer is for (its
	 * fee, place and "shosp"); complete adds the profile, hospitals and timings with their hours.
	 */
	Map<String, Object> doctorJson(Doctor d, long atHospital, long userId, long specialityId, boolean complete) {
		DoctorAt at = doctorAt(d, atHospital);
		if (at == null) at = d.hospitals.get(0);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("dId", d.dId);
		m.put("fnm", d.fnm);
		m.put("lnm", d.lnm);
		m.put("dpt", d.dpt);
		m.put("dsc", d.dsc);
		m.put("dsg", d.dsg);
		m.put("iPh", d.iPh);
		m.put("loc", hospital(at.hId).nm);
		m.put("amnt", at.fee);
		m.put("iOff", d.offline);
		m.put("fav", favourites.getOrDefault(userId, Set.of()).contains(d.dId));
		m.put("shosp", at.hId);
		List<Map<String, Object>> spc = new ArrayList<>();
		for (Long sId : d.specialities) {
			Speciality s = speciality(sId);
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("sId", s.sId);
			o.put("nm", s.nm);
			spc.add(sId == specialityId ? 0 : spc.size(), o);
		}
		m.put("spc", spc);
		List<Map<String, Object>> dTs = new ArrayList<>();
		List<Map<String, Object>> hos = new ArrayList<>();
		for (DoctorAt a : d.hospitals) {
			Map<String, Object> h = new LinkedHashMap<>();
			h.put("nm", hospital(a.hId).nm);
			h.put("hId", a.hId);
			hos.add(h);
			for (Timing t : a.timings) {
				Map<String, Object> o = new LinkedHashMap<>();
				o.put("hId", a.hId);
				o.put("dId", t.d);
				if (complete) {
					o.put("tF", LocalTime.parse(t.from).format(TIME));
					o.put("tT", LocalTime.parse(t.to).format(TIME));
				}
				dTs.add(o);
			}
		}
		m.put("dTs", dTs);
		if (complete) {
			m.put("awd", d.awd);
			m.put("edu", d.edu);
			m.put("aof", d.aof);
			m.put("pH", d.pH);
			m.put("hos", hos);
		}
		return m;
	}

	// ---- users and family members ----
	Map<String, Object> userByDevice(Map<String, String> p) {
		String deviceId = text(p, "deviceId");
		Person user = null;
		for (Person u : persons.values()) if (u.appUser && u.deviceId.equals(deviceId)) user = u;
		if (user == null) {
			user = new Person();
			user.id = nextPersonId++;
			user.appUser = true;
			user.isNew = true;
			user.deviceId = deviceId;
			persons.put(user.id, user);
		}
		user.notifyId = text(p, "notifyId");
		user.platform = text(p, "platform");
		return personJson(user, false);
	}

	Object userById(long id) {
		Person p = persons.get(id);
		return p == null ? null : personJson(p, !p.appUser);
	}

	/** Copies name, contact, age and city fields of a profile or member form onto a person. */
	void fill(Person to, Map<String, String> p) {
		if (p.containsKey("name")) to.name = text(p, "name");
		if (p.containsKey("email")) to.email = text(p, "email");
		if (p.containsKey("mobileNumber")) to.mobile = text(p, "mobileNumber");
		if (p.containsKey("gender")) to.gender = (int) num(p, "gender");
		if (p.containsKey("city") || p.containsKey("cityOther")) {
			to.city = num(p, "city");
			Geo city = geo(seed.cities, to.city);
			to.cityName = !text(p, "cityOther").isEmpty() ? text(p, "cityOther") : city != null ? city.nm : "";
		}
		if (!text(p, "dob").isEmpty()) {
			to.dob = text(p, "dob");
			to.age = -1;
			to.isDA = 1;
		} else if (p.containsKey("age")) {
			to.dob = "";
			to.age = (int) num(p, "age");
			to.isDA = 2;
		}
	}

	/** The user's own patient record (relation "self"), made on first use. */
	Person selfOf(Person user) {
		Person self = self(user.id);
		if (self == null) {
			self = new Person();
			self.id = nextPersonId++;
			self.ownerId = user.id;
			self.relationId = SELF;
			persons.put(self.id, self);
		}
		return self;
	}

	String updateProfile(Map<String, String> p) {
		Person user = user(num(p, "userId"));
		if (user == null) return "false";
		fill(user, p);
		user.isNew = false;
		fill(selfOf(user), p);
		return "true";
	}

	String addRelative(Map<String, String> p) {
		Person user = user(num(p, "userId"));
		if (user == null || relation(num(p, "relationId")) == null) return "false";
		Person r;
		if (num(p, "relationId") == SELF) {
			r = selfOf(user);
			fill(user, p);
			user.isNew = false;
		} else {
			r = new Person();
			r.id = nextPersonId++;
			r.ownerId = user.id;
			r.relationId = num(p, "relationId");
			persons.put(r.id, r);
		}
		fill(r, p);
		r.title = num(p, "title");
		r.nationality = num(p, "nationality");
		r.state = num(p, "state");
		r.country = num(p, "country");
		r.houseNo = text(p, "houseNo");
		r.locality = text(p, "locality");
		r.altMobile = text(p, "alternateMobileNumber");
		r.comment = text(p, "comment");
		r.agreeFlag = (int) num(p, "agreeFlag");
		return "true";
	}

	List<Map<String, Object>> relativesJson(long userId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Person r : relatives(userId)) list.add(personJson(r, true));
		return list;
	}

	Object patientByMaxId(String maxId) {
		for (Person r : register()) if (r.maxId.equalsIgnoreCase(maxId.trim())) return personJson(r, false);
		return null;
	}

	List<Map<String, Object>> patientsByMobile(String mobile) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Person r : register())
			if (!lastTen(mobile).isEmpty() && lastTen(r.mobile).equals(lastTen(mobile))) list.add(personJson(r, false));
		return list;
	}
	/** A mobile number without its country code or separators. */
	static String lastTen(String mobile) {
		String d = digits(mobile);
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	/** Links a patient of the hospital's register to the user's family under the given relation. */
	String linkPatient(Map<String, String> p) {
		Person user = user(num(p, "userId"));
		Person found = persons.get(num(p, "relativeId"));
		if (found == null || found.appUser) found = null;
		if (found == null)
			for (Person r : register()) if (r.maxId.equalsIgnoreCase(text(p, "maxId"))) found = r;
		long relationId = num(p, "relationId");
		if (user == null || found == null || relation(relationId) == null) return "false";
		Person member = null;
		for (Person r : relatives(user.id)) if (r.maxId.equalsIgnoreCase(found.maxId)) member = r;
		if (member == null && relationId == SELF) member = selfOf(user);
		if (member == null) {
			member = new Person();
			member.id = nextPersonId++;
			member.ownerId = user.id;
			persons.put(member.id, member);
		}
		if (member != found) {
			member.name = found.name;
			member.gender = found.gender;
			member.dob = found.dob;
			member.age = found.age;
			member.isDA = found.isDA;
			member.city = found.city;
			member.cityName = found.cityName;
			member.maxId = found.maxId;
		}
		member.relationId = relationId;
		member.mobile = text(p, "mobileNumber");
		member.email = text(p, "email");
		return "true";
	}

	List<Map<String, Object>> relationsJson() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Relation r : seed.relations) {
			List<Map<String, Object>> titles = new ArrayList<>();
			for (Long id : r.titles)
				for (Title t : seed.titles)
					if (t.id == id) {
						Map<String, Object> o = new LinkedHashMap<>();
						o.put("id", t.id);
						o.put("value", t.value);
						titles.add(o);
					}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("nm", r.nm);
			m.put("rId", r.rId);
			m.put("title", titles);
			list.add(m);
		}
		return list;
	}

	String setSosMessage(Map<String, String> p) {
		Person user = user(num(p, "userId"));
		if (user == null) return "false";
		user.sosMsg = text(p, "message");
		return "true";
	}

	/**
	 * Sets the user's picture: an uploaded Base64 PNG ("imageArray"), kept and served here, or the
	 * path or URL of a picture found elsewhere ("profilePicPath").
	 */
	String setPicture(Map<String, String> p, String baseUrl) {
		Person user = user(num(p, "userId"));
		if (user == null) return "false";
		if (!text(p, "imageArray").isEmpty()) {
			try {
				byte[] png = java.util.Base64.getMimeDecoder().decode(text(p, "imageArray"));
				String path = "img/profile/" + user.id + "-" + (pictures.size() + 1) + ".png";
				pictures.put(path, png);
				user.pic = baseUrl + path;
			} catch (IllegalArgumentException e) {
				return "false";
			}
		} else if (!text(p, "profilePicPath").isEmpty()) {
			user.pic = text(p, "profilePicPath");
		} else {
			return "false";
		}
		return "true";
	}

	// ---- emergency contacts ----
	List<Map<String, Object>> contactsOf(long userId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Contact c : contacts.getOrDefault(userId, List.of())) list.add(obj("nm", c.name, "mNo", c.mobile));
		return list;
	}
	String addContact(Map<String, String> p) {
		if (user(num(p, "userId")) == null || text(p, "mobile").isEmpty()) return "false";
		List<Contact> list = contacts.computeIfAbsent(num(p, "userId"), k -> new ArrayList<>());
		for (Contact c : list) if (lastTen(c.mobile).equals(lastTen(text(p, "mobile")))) return "false";
		Contact c = new Contact();
		c.name = text(p, "name");
		c.mobile = text(p, "mobile");
		list.add(c);
		return "true";
	}
	String removeContact(Map<String, String> p) {
		List<Contact> list = contacts.getOrDefault(num(p, "userId"), new ArrayList<>());
		return String.valueOf(list.removeIf(c -> lastTen(c.mobile).equals(lastTen(text(p, "mobile")))));
	}

	// ---- favourites ----
	String addFavourite(Map<String, String> p) {
		if (user(num(p, "userId")) == null || doctor(num(p, "doctorId")) == null) return "false";
		favourites.computeIfAbsent(num(p, "userId"), k -> new LinkedHashSet<>()).add(num(p, "doctorId"));
		return "true";
	}
	String removeFavourite(Map<String, String> p) {
		return String.valueOf(favourites.getOrDefault(num(p, "userId"), new LinkedHashSet<>()).remove(num(p, "doctorId")));
	}
	List<Long> favouriteIds(long userId) {
		return new ArrayList<>(favourites.getOrDefault(userId, Set.of()));
	}
	List<Map<String, Object>> favouriteDoctors(long userId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Long id : favouriteIds(userId)) list.add(doctorJson(doctor(id), 0, userId, 0, false));
		return list;
	}

	// ---- hospitals, specialities, doctors ----
	/** The hospital spinner's list: a group in place of its members, with the offer counts. */
	List<Map<String, Object>> mergedHospitals() {
		List<Map<String, Object>> list = new ArrayList<>();
		Set<Long> grouped = new LinkedHashSet<>();
		for (Group g : seed.groups) {
			grouped.addAll(g.members);
			list.add(obj("nm", g.nm, "hId", g.hId, "offerCount", offers(g.hId).size()));
		}
		for (Hospital h : seed.hospitals)
			if (!grouped.contains(h.hId)) list.add(obj("nm", h.nm, "hId", h.hId, "offerCount", offers(h.hId).size()));
		return list;
	}
	List<Map<String, Object>> hospitals(boolean withLocation) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Hospital h : seed.hospitals) list.add(hospitalJson(h, withLocation, false));
		return list;
	}
	List<Long> hospitalsOfDoctor(long docId) {
		List<Long> list = new ArrayList<>();
		Doctor d = doctor(docId);
		if (d != null) for (DoctorAt a : d.hospitals) list.add(a.hId);
		return list;
	}
	List<Map<String, Object>> specialities(long hospitalId) {
		Set<Long> hIds = hospitalIds(hospitalId);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Speciality s : seed.specialities)
			for (Doctor d : seed.doctors)
				if (d.specialities.contains(s.sId) && d.hospitals.stream().anyMatch(a -> hIds.contains(a.hId))) {
					list.add(obj("sId", s.sId, "nm", s.nm));
					break;
				}
		return list;
	}
	/** Doctors at the hospital (or group, or all for 0) with the speciality (any for 0). */
	List<Map<String, Object>> doctors(long hospitalId, long specialityId, long userId) {
		Set<Long> hIds = hospitalIds(hospitalId);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Doctor d : seed.doctors) {
			if (specialityId > 0 && !d.specialities.contains(specialityId)) continue;
			for (DoctorAt a : d.hospitals)
				if (hIds.contains(a.hId)) {
					list.add(doctorJson(d, a.hId, userId, specialityId, false));
					break;
				}
		}
		return list;
	}
	String fee(Map<String, String> p) {
		DoctorAt at = doctorAt(doctor(num(p, "docId")), num(p, "hospitalId"));
		return at == null ? "" : String.valueOf(at.fee);
	}
	Map<String, Object> practoStatus(Map<String, String> p) {
		DoctorAt at = doctorAt(doctor(num(p, "sgid")), num(p, "hid"));
		Map<String, Object> m = new LinkedHashMap<>();
		if (at == null || at.external == null) {
			m.put("result", "fail");
		} else {
			m.put("result", "SUCCESS");
			m.put("output", obj("practoQikwellId", at.external.qikwellId, "practoHospId", at.external.hospId));
		}
		return m;
	}

	// ---- slots ----
	/** The doctor's slots on a day at a hospital, from the timings for that weekday. */
	List<LocalTime[]> slots(Doctor d, long hId, LocalDate date) {
		List<LocalTime[]> list = new ArrayList<>();
		DoctorAt at = doctorAt(d, hId);
		if (at == null || d.offline || at.external != null) return list;
		for (Timing t : at.timings) {
			if (t.d != date.getDayOfWeek().getValue()) continue;
			LocalTime end = LocalTime.parse(t.to);
			for (LocalTime s = LocalTime.parse(t.from); !s.plusMinutes(at.slot).isAfter(end); s = s.plusMinutes(at.slot))
				list.add(new LocalTime[] { s, s.plusMinutes(at.slot) });
		}
		return list;
	}
	boolean taken(long docId, long hId, LocalDate date, LocalTime start) {
		for (Booking b : bookings.values())
			if (b.status == BOOKED && b.productType == OPD && b.docId == docId && b.hospitalId == hId && b.date.equals(date)
					&& startOf(b.time).equals(start)) return true;
		return false;
	}
	static LocalTime startOf(String time) {
		try {
			return LocalTime.parse(time.split("-")[0].trim().toUpperCase(Locale.ROOT), TIME);
		} catch (Exception e) {
			return null;
		}
	}
	static boolean past(LocalDate date, LocalTime start) {
		return !LocalDateTime.of(date, start).isAfter(LocalDateTime.now());
	}

	/** "start,end,status,duration": status 1 booked, 2 no longer available, 0 free. */
	Map<String, Object> timeSlots(Map<String, String> p) {
		List<String> list = new ArrayList<>();
		Doctor d = doctor(num(p, "docId"));
		LocalDate date = parseDate(text(p, "datetime"));
		if (d != null && date != null) {
			long hId = num(p, "hospitalId");
			for (LocalTime[] s : slots(d, hId, date)) {
				int status = taken(d.dId, hId, date, s[0]) ? 1 : past(date, s[0]) ? 2 : 0;
				list.add(s[0].format(TIME) + "," + s[1].format(TIME) + "," + status + ","
						+ java.time.Duration.between(s[0], s[1]).toMinutes());
			}
		}
		return obj("slotsOfTime", list);
	}

	/** Days of the month with a free slot, and days whose slots are all taken. */
	Map<String, Object> doctorDates(Map<String, String> p) {
		List<Integer> free = new ArrayList<>(), full = new ArrayList<>();
		Doctor d = doctor(num(p, "docId"));
		long hId = num(p, "hospitalId");
		for (LocalDate date : month(p)) {
			if (d == null) break;
			int open = 0, booked = 0;
			for (LocalTime[] s : slots(d, hId, date)) {
				if (taken(d.dId, hId, date, s[0])) booked++;
				else if (!past(date, s[0])) open++;
			}
			if (open > 0) free.add(date.getDayOfMonth());
			else if (booked > 0) full.add(date.getDayOfMonth());
		}
		return obj("availableDates", free, "bookedDates", full);
	}

	/** Days of the month the package is done at the hospital, split by its places per day. */
	Map<String, Object> packageDates(Map<String, String> p) {
		List<Integer> free = new ArrayList<>(), full = new ArrayList<>();
		Pkg k = pkg(num(p, "pId"));
		long hId = num(p, "hospitalId");
		for (LocalDate date : month(p)) {
			if (k == null || !k.prices.containsKey(String.valueOf(hId))) break;
			if (!k.days.contains(date.getDayOfWeek().getValue()) || past(date, LocalTime.parse(k.time))) continue;
			if (packageBookings(k.pId, hId, date) < k.perDay) free.add(date.getDayOfMonth());
			else full.add(date.getDayOfMonth());
		}
		return obj("availableDates", free, "bookedDates", full);
	}
	int packageBookings(long pId, long hId, LocalDate date) {
		int n = 0;
		for (Booking b : bookings.values())
			if (b.status == BOOKED && b.productType == PHP && b.phpId == pId && b.hospitalId == hId && b.date.equals(date)) n++;
		return n;
	}
	/** The days of the asked month (monthId 1-12, year) from today on. */
	static List<LocalDate> month(Map<String, String> p) {
		List<LocalDate> days = new ArrayList<>();
		try {
			LocalDate first = LocalDate.of((int) num(p, "year"), (int) num(p, "monthId"), 1);
			for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1))
				if (!d.isBefore(LocalDate.now())) days.add(d);
		} catch (Exception e) {
			// an impossible month has no days
		}
		return days;
	}
	static LocalDate parseDate(String s) {
		try {
			return LocalDate.parse(s.trim());
		} catch (Exception e) {
			return null;
		}
	}

	// ---- bookings ----
	/** Takes the slot (or a package place) and answers the new booking id, or "null" when it can't. */
	String book(Map<String, String> p) {
		Person user = user(num(p, "userId"));
		LocalDate date = parseDate(text(p, "bookingDate"));
		long hId = num(p, "hospitalId");
		if (user == null || date == null) return "null";
		Booking b = new Booking();
		b.productType = (int) num(p, "productType");
		if (b.productType == PHP) {
			Pkg k = pkg(num(p, "phpId"));
			if (k == null || !k.prices.containsKey(String.valueOf(hId)) || !k.days.contains(date.getDayOfWeek().getValue())
					|| past(date, LocalTime.parse(k.time)) || packageBookings(k.pId, hId, date) >= k.perDay) return "null";
			LocalTime start = LocalTime.parse(k.time);
			b.phpId = k.pId;
			b.duration = k.durationMin;
			b.time = start.format(TIME) + "-" + start.plusMinutes(k.durationMin).format(TIME);
		} else {
			Doctor d = doctor(num(p, "docId"));
			LocalTime start = startOf(text(p, "bookingTime"));
			LocalTime[] slot = null;
			if (d != null) for (LocalTime[] s : slots(d, hId, date)) if (s[0].equals(start)) slot = s;
			if (slot == null || past(date, start) || taken(d.dId, hId, date, start)) return "null";
			b.productType = OPD;
			b.docId = d.dId;
			b.specialityId = num(p, "specialityId") > 0 ? num(p, "specialityId") : d.specialities.get(0);
			b.duration = (int) java.time.Duration.between(slot[0], slot[1]).toMinutes();
			b.time = slot[0].format(TIME) + "-" + slot[1].format(TIME);
		}
		try {
			b.amount = Double.parseDouble(text(p, "amount"));
		} catch (NumberFormatException e) {
			return "null";
		}
		Person relative = persons.get(num(p, "relativeId"));
		b.id = nextBookingId++;
		b.userId = user.id;
		b.relativeId = num(p, "relativeId");
		b.hospitalId = hId;
		b.date = date;
		b.payType = (int) num(p, "payType");
		b.maxId = !text(p, "maxId").isEmpty() ? text(p, "maxId") : relative != null ? relative.maxId : "";
		b.mobile = text(p, "mobile");
		b.email = text(p, "email");
		bookings.put(b.id, b);
		return String.valueOf(b.id);
	}

	/** The user's (or one member's) bookings split into upcoming, today and past by their date. */
	Map<String, Object> bookingsOf(long userId, long relativeId) {
		List<Map<String, Object>> upcoming = new ArrayList<>(), today = new ArrayList<>(), past = new ArrayList<>();
		List<Booking> list = new ArrayList<>(bookings.values());
		list.sort((a, b) -> a.date.equals(b.date) ? Long.compare(a.id, b.id) : a.date.compareTo(b.date));
		for (Booking b : list) {
			if (b.userId != userId || (relativeId > 0 && b.relativeId != relativeId)) continue;
			int when = b.date.compareTo(LocalDate.now());
			if (when > 0) upcoming.add(bookingJson(b));
			else if (when == 0) today.add(bookingJson(b));
			else past.add(0, bookingJson(b));
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("upcoming", upcoming);
		m.put("today", today);
		m.put("past", past);
		return m;
	}

	Map<String, Object> bookingJson(Booking b) {
		Hospital h = hospital(b.hospitalId);
		Doctor d = doctor(b.docId);
		Pkg k = pkg(b.phpId);
		Person r = persons.get(b.relativeId);
		Speciality s = speciality(b.specialityId);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("bId", String.valueOf(b.id));
		m.put("aId", b.userId);
		m.put("faId", b.relativeId);
		m.put("rnm", r != null ? r.name : "");
		m.put("mId", b.maxId);
		m.put("prT", b.productType);
		m.put("pyT", b.payType);
		m.put("docId", b.docId);
		m.put("dnm", d != null ? "Dr. " + d.fnm + " " + d.lnm : k != null ? k.nm : "");
		m.put("desig", d != null ? d.dsg : "");
		m.put("specialityId", b.specialityId);
		m.put("specialityName", s != null ? s.nm : "");
		m.put("hId", b.hospitalId);
		m.put("hnm", h != null ? h.nm : "");
		m.put("hloc", h != null ? h.locNm : "");
		m.put("lat", h != null ? h.lat : 0);
		m.put("lngi", h != null ? h.lng : 0);
		m.put("bkD", b.date.toString());
		m.put("bt", b.time);
		m.put("maxSurgeryDuration", b.duration);
		m.put("amnt", b.amount);
		if (!digits(b.mobile).isEmpty() && digits(b.mobile).length() < 19) m.put("mobile", Long.parseLong(digits(b.mobile)));
		m.put("email", b.email);
		m.put("invoiceNo", "");
		m.put("transaction_id", "");
		m.put("sts", b.status);
		m.put("txn_status", status(b));
		return m;
	}

	/** "code#text": 0 unpaid (pay now or cancel), 2 cancelled, 3 started or over (no action). Nothing is ever paid here. */
	String status(Booking b) {
		if (b.status == CANCELLED) return "2#Cancelled";
		if (past(b.date, startOf(b.time))) return "3#Closed";
		if (b.payment.equals("failed")) return "0#Payment Failed";
		if (b.payment.equals("cancelled")) return "0#Payment Cancelled";
		return b.payType == PAY_NOW ? "0#Payment Pending" : "0#Pay at Hospital";
	}

	Map<String, Object> cancel(Map<String, String> p) {
		Booking b = bookings.get(num(p, "bookingId"));
		String msg;
		if (b == null || b.hospitalId != num(p, "hospitalId")) msg = "Booking not found.";
		else if (b.status == CANCELLED) msg = "Booking " + b.id + " is already cancelled.";
		else if (past(b.date, startOf(b.time))) msg = "Booking " + b.id + " has started or is over and can't be cancelled.";
		else {
			b.status = CANCELLED;
			msg = "Your booking " + b.id + " is cancelled.";
		}
		return obj("msg", msg);
	}

	/** Marks what became of a payment of the booking ("failed" or "cancelled"); false for an unknown booking. */
	String paymentNotMade(long bookingId, String what) {
		Booking b = bookings.get(bookingId);
		if (b == null) return "false";
		b.payment = what;
		return "true";
	}

	List<String> notes(long bookingId) {
		Booking b = bookings.get(bookingId);
		List<String> list = new ArrayList<>();
		if (b == null) return list;
		Hospital h = hospital(b.hospitalId);
		list.add("Booking " + b.id + ": " + b.date.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)) + ", "
				+ b.time.replace("-", " to ") + " at " + (h != null ? h.nm + ", " + h.address : "the hospital") + ".");
		list.addAll(seed.importantNotes.getOrDefault(b.productType == PHP ? "php" : "opd", List.of()));
		return list;
	}

	Map<String, Object> payment(Map<String, String> p, String baseUrl) {
		Hospital h = hospital(num(p, "hospitalId"));
		Map<String, Object> m = new LinkedHashMap<>();
		if (h == null) return m;
		m.put("payu_url", baseUrl + "payu/_payment");
		m.put("payu_surl", baseUrl + "payu/payusuccess");
		m.put("payu_furl", baseUrl + "payu/payusuccess/failed");
		m.put("ptyp", text(p, "productinfo"));
		m.put("pMId", h.payKey);
		m.put("salt", h.paySalt);
		return m;
	}

	// ---- packages ----
	List<Map<String, Object>> packages(LocalDate dob) {
		List<Map<String, Object>> list = new ArrayList<>();
		int age = dob == null ? -1 : Period.between(dob, LocalDate.now()).getYears();
		for (Pkg k : seed.packages)
			if (dob == null || (age >= k.minAge && age <= k.maxAge)) list.add(obj("pId", k.pId, "nm", k.nm));
		return list;
	}
	List<Map<String, Object>> packageHospitals(long pId) {
		List<Map<String, Object>> list = new ArrayList<>();
		Pkg k = pkg(pId);
		if (k != null)
			for (Hospital h : seed.hospitals)
				if (k.prices.containsKey(String.valueOf(h.hId))) list.add(obj("hId", h.hId, "nm", h.nm));
		return list;
	}
	Map<String, Object> packageAt(long pId, long hId) {
		Pkg k = pkg(pId);
		Map<String, Object> m = new LinkedHashMap<>();
		Price price = k == null ? null : k.prices.get(String.valueOf(hId));
		if (price == null) return m;
		m.put("mAt", price.m);
		m.put("fAt", price.f);
		m.put("ptim", LocalTime.parse(k.time).format(TIME));
		m.put("pDis", k.discount);
		return m;
	}
	/** Profile name to its tests, keeping the tests meant for the gender and age given. */
	Map<String, Object> packageTests(long pId, int gender, LocalDate dob) {
		Map<String, Object> m = new LinkedHashMap<>();
		Pkg k = pkg(pId);
		if (k == null) return m;
		int age = dob == null ? 0 : Period.between(dob, LocalDate.now()).getYears();
		for (Profile pr : k.profiles) {
			List<Map<String, Object>> tests = new ArrayList<>();
			for (Test t : pr.tests)
				if ((t.gender == 0 || t.gender == gender) && age >= t.minAge) tests.add(obj("nm", t.nm));
			if (!tests.isEmpty()) m.put(pr.nm, tests);
		}
		return m;
	}

	// ---- offers, articles, places, requests ----
	List<Map<String, Object>> offers(long hospitalId) {
		Set<Long> hIds = hospitalIds(hospitalId);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Offer o : seed.offers) if (hIds.contains(o.hId)) list.add(obj("oId", o.oId, "iPh", o.img));
		return list;
	}
	List<Map<String, Object>> articles() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Article a : seed.articles) list.add(obj("nm", a.nm, "dsc", a.dsc, "iPh", a.iPh, "aId", a.aId, "dId", a.dId));
		return list;
	}
	Article article(long id) {
		for (Article a : seed.articles) if (a.aId == id) return a;
		return null;
	}
	List<Map<String, Object>> places(List<Geo> list) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Geo g : list) out.add(place(g));
		return out;
	}
	static Map<String, Object> place(Geo g) {
		return g == null ? obj() : obj("id", g.id, "nm", g.nm);
	}

	/** Keeps a request the app sends (feedback, home care, offline doctor, offer taken) for the named user. */
	String keep(String kind, Map<String, String> p) {
		if (num(p, "userId") > 0 && user(num(p, "userId")) == null) return "false";
		Map<String, String> r = new LinkedHashMap<>(p);
		r.remove("av");
		r.remove("t");
		r.put("kind", kind);
		r.put("at", LocalDateTime.now().toString());
		requests.add(r);
		return "true";
	}
}
