/*
 * Stand-in backend replacement for running the driver app here (the real PHP backend and UDP position
 * server are not available). This file: the server-side records and the loading of the starting data.
 */
package backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** All state of the stand-in backend. Access it only while holding its monitor. */
public final class Model {

    /** A driver account. Fields are public for reading by tests; change state only through the server. */
    public static final class Driver {
        public String id, number, vcode = "", deviceId = "", firstName = "", lastName = "", nationality = "",
                email = "", mobile = "", licenseNumber = "", taxiName = "", taxiNum = "", modelNumber = "",
                image = "", language = "en";
        /** "0" active, "1" pending approval or blocked (as reported by getConfigParameters). */
        public String isActive = "1";
        public double rating = 0;
        /** false after logout: getConfigParameters then answers is_active "2" until the next getPasscode. */
        public boolean loggedIn = true;
        public boolean onDuty = true, engaged = false;
        public Double lat, lon;
        public long positionTime;
        public final Set<String> facilities = new LinkedHashSet<>();
        /** taxi_image_id → image name (served under /images/). */
        public final Map<String, String> taxiImages = new LinkedHashMap<>();
        public final List<Review> reviews = new ArrayList<>();
    }

    public static final class Passenger {
        public String id, firstName = "", lastName = "", email = "", mobile = "", image = "";
        public double baseRating = 0;
        public final List<Review> reviews = new ArrayList<>();

        public String name() { return (firstName + " " + lastName).trim(); }
    }

    /** A review: about a passenger (author = driver) or, from the starting data, about a driver. */
    public static final class Review {
        public String fId, feedback = "", firstName = "", lastName = "", driverId = "", hmId = "";
        public double rate = -1;
    }

    /** One driver's view of a request: offered / accepted / rejected / expired, with its dispatch timestamp. */
    public static final class Offer {
        public String state, timestamp;
        Offer(String state, String timestamp) { this.state = state; this.timestamp = timestamp; }
    }

    /** Immediate ride request. state: open → accepted → boarded → ended; or abandoned / cancelled. */
    public static final class Request {
        public String uniqueId, pId, pickup = "", dropoff = "", comment = "", booktype = "current", waitTime = "40";
        public double pickupLat, pickupLng, dropoffLat, dropoffLng;
        public Instant created;
        public boolean broadcast;
        public final Map<String, Offer> offers = new LinkedHashMap<>();
        public String state = "open", driverId = "", rideId = "", hmId = "";
    }

    /** Pre-booking. state: open → booked (a driver's quote accepted) → ended; or cancelled. */
    public static final class Prebooking {
        public String pbId, uniqueId, pId, pickup = "", dropoff = "", comment = "";
        public double pickupLat, pickupLng, dropoffLat, dropoffLng;
        public Instant pickupAt;
        public boolean broadcast;
        public final Map<String, Offer> offers = new LinkedHashMap<>();
        public String state = "open", driverId = "", quote = "", amount = "", hmId = "";
    }

    /** A finished ride (history / payments / earnings). type "Booking" or "Prebooking". */
    public static final class History {
        public String hmId, driverId, pId, from = "", to = "", comment = "", type = "Booking", rideId = "",
                rideType = "Booking", uniqueId = "";
        public Instant at;
        public double amount;
        public boolean paid, rated;
    }

    public static final class Chat {
        public String pId, dId, msg, type;
        public boolean fromDriver;
        public Instant at = Instant.now();
    }

    public static final class Notice {
        public String uid = "", text = "";
        public Instant at;
    }

    public static final class Facility {
        public String id, en, es, icon;
    }

    final Map<String, Driver> drivers = new LinkedHashMap<>();
    final Map<String, Passenger> passengers = new LinkedHashMap<>();
    final Map<String, Facility> facilities = new LinkedHashMap<>();
    final List<Request> requests = new ArrayList<>();
    final List<Prebooking> prebookings = new ArrayList<>();
    final List<History> history = new ArrayList<>();
    final List<Chat> chats = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<String[]> appFeedback = new ArrayList<>();
    /** Passcodes of numbers that are not drivers yet: number → {vcode, device id}. */
    final Map<String, String[]> newNumbers = new LinkedHashMap<>();
    /** Image names referenced by the starting data (served as generated PNGs). */
    final Set<String> knownImages = new LinkedHashSet<>();
    private long seq = 1000;

    String nextId() { return Long.toString(++seq); }

    /** Unique numeric dispatch timestamp (epoch milliseconds, made unique). */
    private long lastStamp;
    String stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return Long.toString(lastStamp);
    }

    static String normNumber(String n) {
        String s = n == null ? "" : n.replaceAll("\\s", "");
        while (s.startsWith("+")) s = s.substring(1);
        return s.equalsIgnoreCase("null") ? "" : s;
    }

    Driver driverByNumber(String number) {
        String n = normNumber(number);
        if (n.isEmpty()) return null;
        for (Driver d : drivers.values()) if (n.equals(d.number)) return d;
        return null;
    }

    double passengerRating(Passenger p) {
        double sum = 0; int n = 0;
        for (Review r : p.reviews) if (r.rate >= 0) { sum += r.rate; n++; }
        return n == 0 ? p.baseRating : sum / n;
    }

    // ------------------------------------------------------------------ loading

    void load(File file) throws Exception {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Times in the starting data are offsets from this load instant, truncated to the minute,
        // so request creation, pickup and history dates move with each run instead of being fixed
        // stored dates as on a real server.
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        JSONArray a = arr(root, "facilities");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Facility f = new Facility();
            f.id = o.getString("id"); f.en = o.optString("en"); f.es = o.optString("es", f.en);
            f.icon = image(o.optString("icon"));
            facilities.put(f.id, f);
        }
        a = arr(root, "passengers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Passenger p = new Passenger();
            p.id = o.getString("p_id"); p.firstName = o.optString("first_name"); p.lastName = o.optString("last_name");
            p.email = o.optString("email"); p.mobile = o.optString("mobile"); p.image = image(o.optString("image"));
            p.baseRating = o.optDouble("rating", 0);
            JSONArray rv = arr(o, "reviews");
            for (int j = 0; j < rv.length(); j++) p.reviews.add(review(rv.getJSONObject(j)));
            passengers.put(p.id, p);
        }
        a = arr(root, "drivers");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Driver d = new Driver();
            d.id = o.getString("id"); d.number = normNumber(o.getString("number"));
            d.firstName = o.optString("first_name"); d.lastName = o.optString("last_name");
            d.nationality = o.optString("nationality"); d.email = o.optString("email");
            d.mobile = o.optString("mobile", d.number); d.licenseNumber = o.optString("license_number");
            d.taxiName = o.optString("taxi_name"); d.taxiNum = o.optString("taxi_num");
            d.modelNumber = o.optString("model_number"); d.image = image(o.optString("image"));
            d.rating = o.optDouble("rating", 0); d.isActive = o.optString("is_active", "0");
            d.onDuty = !"0".equals(o.optString("is_service", "1")); d.language = o.optString("language", "en");
            d.deviceId = o.optString("ai_device_id");
            JSONArray f = arr(o, "facilities");
            for (int j = 0; j < f.length(); j++) d.facilities.add(f.getString(j));
            JSONArray t = arr(o, "taxi_images");
            for (int j = 0; j < t.length(); j++)
                d.taxiImages.put(t.getJSONObject(j).getString("id"), image(t.getJSONObject(j).getString("image")));
            JSONArray rv = arr(o, "reviews");
            for (int j = 0; j < rv.length(); j++) d.reviews.add(review(rv.getJSONObject(j)));
            drivers.put(d.id, d);
        }
        a = arr(root, "notifications");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Notice n = new Notice();
            n.uid = o.optString("uid"); n.text = o.optString("text");
            n.at = LocalDate.parse(o.getString("date")).atTime(LocalTime.parse(o.optString("time", "09:00")))
                    .toInstant(ZoneOffset.UTC);
            notices.add(n);
        }
        a = arr(root, "requests");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Request r = new Request();
            r.uniqueId = o.getString("ride_unique_id"); r.pId = o.getString("p_id");
            r.pickup = o.optString("pickup_location"); r.dropoff = o.optString("dropoff_location");
            r.comment = o.optString("comment"); r.booktype = o.optString("booktype", "current");
            r.waitTime = o.optString("wait_time", "40");
            r.pickupLat = o.getDouble("pickup_lat"); r.pickupLng = o.getDouble("pickup_lng");
            r.dropoffLat = o.optDouble("dropoff_lat", r.pickupLat); r.dropoffLng = o.optDouble("dropoff_lng", r.pickupLng);
            r.created = now.minus(o.optLong("minutes_ago", 1), ChronoUnit.MINUTES);
            r.broadcast = o.optBoolean("broadcast");
            offers(o, r.offers);
            requests.add(r);
        }
        a = arr(root, "prebookings");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Prebooking b = new Prebooking();
            b.pbId = o.getString("pb_id"); b.uniqueId = o.getString("unique_id"); b.pId = o.getString("p_id");
            b.pickup = o.optString("pickup_location"); b.dropoff = o.optString("dropoff_location");
            b.comment = o.optString("comment");
            b.pickupLat = o.getDouble("pickup_lat"); b.pickupLng = o.getDouble("pickup_lng");
            b.dropoffLat = o.optDouble("dropoff_lat", b.pickupLat); b.dropoffLng = o.optDouble("dropoff_lng", b.pickupLng);
            b.pickupAt = now.plus(o.optLong("pickup_in_minutes", 24 * 60), ChronoUnit.MINUTES);
            b.broadcast = o.optBoolean("broadcast");
            offers(o, b.offers);
            String booked = o.optString("booked_by");
            if (!booked.isEmpty()) {
                b.state = "booked"; b.driverId = booked; b.quote = o.optString("quote");
                b.offers.put(booked, new Offer("accepted", stamp()));
            }
            prebookings.add(b);
        }
        a = arr(root, "history");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            History h = new History();
            h.hmId = o.getString("hm_id"); h.driverId = o.getString("driver_id"); h.pId = o.getString("p_id");
            h.from = o.optString("from_location"); h.to = o.optString("to_location"); h.comment = o.optString("comment");
            h.type = o.optString("type", "Booking"); h.rideType = h.type; h.rideId = o.optString("ride_id", h.hmId);
            h.at = now.minus(o.optLong("days_ago", 1), ChronoUnit.DAYS);
            h.amount = o.optDouble("amount", 0); h.paid = true; h.rated = o.optBoolean("rated");
            history.add(h);
        }
        for (String key : new String[] {"hm_id", "pb_id", "ride_id", "id", "p_id", "f_id"}) bumpSeq(root, key);
    }

    private void offers(JSONObject o, Map<String, Offer> into) throws JSONException {
        JSONArray to = arr(o, "offered_to");
        for (int j = 0; j < to.length(); j++) into.put(to.getString(j), new Offer("offered", stamp()));
    }

    private Review review(JSONObject o) {
        Review r = new Review();
        r.fId = o.has("f_id") ? o.optString("f_id") : nextId(); r.feedback = o.optString("feedback");
        r.firstName = o.optString("first_name"); r.lastName = o.optString("last_name");
        r.driverId = o.optString("driver_id"); r.hmId = o.optString("hm_id"); r.rate = o.optDouble("rate", -1);
        return r;
    }

    private String image(String name) {
        if (!name.isEmpty() && !name.startsWith("http")) knownImages.add(name);
        return name;
    }

    /** Keeps generated ids above every numeric id in the starting data. */
    private void bumpSeq(Object node, String key) throws JSONException {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                Object v = o.get(k);
                if (k.equals(key) && v.toString().matches("\\d{1,15}")) seq = Math.max(seq, Long.parseLong(v.toString()));
                bumpSeq(v, key);
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) bumpSeq(a.get(i), key);
        }
    }

    private static JSONArray arr(JSONObject o, String key) {
        JSONArray a = o.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }
}
