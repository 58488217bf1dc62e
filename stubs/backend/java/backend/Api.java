/*
 * Stand-in backend replacement for running the driver app here (the real PHP backend and UDP position
 * server are not available). This file: every web-service method (computed from the state in Model), the
 * UDP position datagram, and the push-payload builder. Callers hold the Model's monitor.
 */
package backend;

import static backend.Json.envelope;
import static backend.Json.o;
import static backend.Json.put;

import backend.Model.Chat;
import backend.Model.Driver;
import backend.Model.Facility;
import backend.Model.History;
import backend.Model.Notice;
import backend.Model.Offer;
import backend.Model.Passenger;
import backend.Model.Prebooking;
import backend.Model.Request;
import backend.Model.Review;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class Api {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter ISO_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZoneOffset.UTC);
    /** Methods of the PrebookingWebservice controller; every other method belongs to webservice. */
    static final Set<String> PREBOOKING = new HashSet<>(Arrays.asList("getConfigParameters", "getPasscode",
            "registerNumber", "serviceOn", "serviceOff", "hireDriver", "freeDriver", "acceptRequestToPassenger",
            "rejectRequestToPassenger", "getDriverPrebooking", "getDriverRideDetail", "getTaxiFacility",
            "endOfRideByDriver"));

    private final Model m;
    private final Backend backend;
    private final SecureRandom random = new SecureRandom();
    private Map<String, String> p;

    Api(Model m, Backend backend) { this.m = m; this.backend = backend; }

    private String p(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }

    private Driver driver(String key) { return m.drivers.get(p(key)); }

    private static JSONObject st(String status) { return envelope(status, null); }

    private static JSONObject ok(Object data, Object... extra) { return envelope("1", data, extra); }

    /** Answers one web-service call; null = no such method under that controller. */
    JSONObject call(boolean prebookingBase, String name, Map<String, String> params, Map<String, byte[]> files) {
        p = params;
        String key = (PREBOOKING.contains(name) ? "P:" : "W:") + name;
        if (prebookingBase != key.startsWith("P:") && !name.equals("endOfRideByDriver")) return null;
        if (name.equals("endOfRideByDriver")) key = (prebookingBase ? "P:" : "W:") + name;
        Driver d;
        switch (key) {
            // ---------------------------------------------------------------- 1. config / login / signup
            case "P:getConfigParameters": {
                d = m.driverByNumber(p("number"));
                return ok(o("host", "127.0.0.1", "port", backend.udpPort(),
                        "is_active", d == null || !d.loggedIn ? "2" : d.isActive,
                        "is_service", d != null && d.onDuty ? "1" : "0"));
            }
            case "P:getPasscode": {
                String n = Model.normNumber(p("number"));
                if (!n.matches("\\d{4,15}")) return st("-1");
                String vcode = String.format("%04d", random.nextInt(10000)), dev = device(p("ai_device_id"));
                d = m.driverByNumber(n);
                if (d == null) {
                    String[] prev = m.newNumbers.get(n);
                    m.newNumbers.put(n, new String[] {vcode, dev.isEmpty() && prev != null ? prev[1] : dev});
                    return ok(o("vcode", vcode, "number", n, "is_already_user", "0", "uid", "0"));
                }
                d.vcode = vcode;
                d.loggedIn = true;
                if (!dev.isEmpty()) d.deviceId = dev;
                return ok(o("vcode", vcode, "number", n, "is_already_user", "1", "uid", d.id));
            }
            case "P:registerNumber": {
                String n = Model.normNumber(p("number"));
                for (String f : new String[] {"first_name", "last_name", "license_number", "taxi_name", "taxi_num", "model_number"})
                    if (p(f).isEmpty()) return st("-1");
                if (!n.matches("\\d{4,15}")) return st("-1");
                if (m.driverByNumber(n) != null) return st("-2");
                for (Driver o : m.drivers.values())
                    if (o.licenseNumber.equalsIgnoreCase(p("license_number")) || o.taxiNum.equalsIgnoreCase(p("taxi_num"))
                            || (!p("email").isEmpty() && o.email.equalsIgnoreCase(p("email")))) return st("-5");
                d = new Driver();
                d.id = m.nextId(); d.number = n; d.mobile = n; d.isActive = "1";
                d.firstName = p("first_name"); d.lastName = p("last_name"); d.nationality = p("nationality");
                d.email = p("email"); d.licenseNumber = p("license_number"); d.taxiName = p("taxi_name");
                d.taxiNum = p("taxi_num"); d.modelNumber = p("model_number");
                String[] pending = m.newNumbers.remove(n);
                d.deviceId = !device(p("ai_device_id")).isEmpty() ? device(p("ai_device_id")) : pending == null ? "" : pending[1];
                if (pending != null) d.vcode = pending[0];
                m.drivers.put(d.id, d);
                return ok(o("uid", d.id, "is_active", d.isActive), "uid", d.id, "ur_id", d.id);
            }
            case "W:edit": {
                if ((d = driver("u_id")) == null) return st("-3");
                d.deviceId = device(p("ai_device_id"));
                return ok(null);
            }
            case "W:logout": {
                if ((d = driver("u_id")) == null) return st("-3");
                d.loggedIn = false;
                d.deviceId = "";
                return ok(null);
            }
            // ---------------------------------------------------------------- 2. duty / engaged
            case "P:serviceOn":
            case "P:serviceOff": {
                if ((d = driver("d_id")) == null) return st("-3");
                d.onDuty = name.equals("serviceOn");
                return ok(o("is_service", d.onDuty ? "1" : "0"));
            }
            case "P:hireDriver":
            case "P:freeDriver":
            case "W:updateHireStatus": {
                if ((d = driver("d_id")) == null) return st("-3");
                d.engaged = name.equals("hireDriver") || (name.equals("updateHireStatus") && p("hire_status").equals("1"));
                return ok(o("engaged", d.engaged ? "1" : "0"));
            }
            // ---------------------------------------------------------------- 3. current requests
            case "W:CheckPendingRequest": {
                if ((d = driver("d_id")) == null) return st("-3");
                boolean cur = !pendingRequests(d).isEmpty(), pre = !pendingPrebookings(d).isEmpty();
                return ok(o("is_pending_request", cur || pre ? "1" : "0", "is_current", cur ? "1" : "0", "is_pre", pre ? "1" : "0"));
            }
            case "W:ListMyPendingRequest": {
                if ((d = driver("d_id")) == null) return st("-3");
                JSONArray rows = new JSONArray();
                for (Request r : pendingRequests(d)) rows.put(requestRow(r, d));
                for (Prebooking b : pendingPrebookings(d)) {
                    JSONObject row = prebookingRow(b, "0");
                    put(row, "type", "Prebooking"); put(row, "ride_unique_id", b.uniqueId);
                    put(row, "timestamp", b.offers.get(d.id).timestamp); put(row, "booktype", "prebooking");
                    put(row, "pass_lat", b.pickupLat); put(row, "pass_lng", b.pickupLng);
                    put(row, "ride_id", b.pbId); put(row, "dp_id", d.id);
                    rows.put(row);
                }
                return envelope(rows.length() == 0 ? "-3" : "1", rows);
            }
            case "W:SendNotificationToPassenger": {
                Request r = request(p("ride_unique_id"));
                if ((d = driver("taxi_id")) == null || r == null || mismatch(r.pId, p("p_id"))) return st("-3");
                if (!r.state.equals("open")) return r.driverId.isEmpty() ? st("-3") : st("0");
                Offer of = offer(r.offers, r.broadcast, d);
                if (of == null || !of.state.equals("offered")) return st("-3");
                r.state = "accepted"; r.driverId = d.id; r.rideId = m.nextId(); of.state = "accepted";
                return ok(o("ride_id", r.rideId, "ride_unique_id", r.uniqueId), "ride_id", r.rideId);
            }
            case "W:RejectNotificationToPassenger": {
                Request r = request(p("ride_unique_id"));
                if (r == null || mismatch(r.pId, p("p_id"))) return st("-3");
                Offer target = null, only = null;
                int open = 0;
                for (Offer of : r.offers.values()) {
                    if (of.timestamp.equals(p("timestamp"))) target = of;
                    if (of.state.equals("offered")) { open++; only = of; }
                }
                if (target == null && open == 1) target = only;
                if (target == null || target.state.equals("accepted")) return st("-3");
                target.state = "rejected";
                return ok(null);
            }
            case "W:AbandonNotificationToPassenger": {
                Request r = request(p("ride_id"));
                if (r == null || mismatch(r.pId, p("p_id")) || !r.state.equals("accepted")) return st("-3");
                r.state = "abandoned";
                r.offers.get(r.driverId).state = "abandoned";
                return ok(null);
            }
            case "W:boardingnowByDriver": {
                if ((d = driver("d_id")) == null) return st("-3");
                Request r = activeRide(d, p("p_id"));
                if (r == null) return st("-3");
                r.state = "boarded";
                return ok(o("ride_unique_id", r.uniqueId, "state", r.state));
            }
            case "W:endOfRideByDriver": {
                if ((d = driver("d_id")) == null) return st("-3");
                Request r = request(p("ride_id"));
                if (r != null && r.driverId.equals(d.id) && !mismatch(r.pId, p("p_id"))) {
                    if (r.state.equals("ended")) return envelope("-1", Json.a(List.of(endRow(history(r.hmId), d))));
                    if (!r.state.equals("accepted") && !r.state.equals("boarded")) return st("-3");
                    History h = newHistory(d, r.pId, r.pickup, r.dropoff, r.comment, "Booking", r.rideId, fare(r));
                    h.uniqueId = r.uniqueId;
                    r.state = "ended"; r.hmId = h.hmId;
                    return ok(Json.a(List.of(endRow(h, d))));
                }
                Prebooking b = prebooking(p("ride_id"));
                if (b == null || !b.driverId.equals(d.id)) return st("-3");
                return endPrebooking(b, d, b.quote);
            }
            // ---------------------------------------------------------------- 4. prebookings
            case "P:acceptRequestToPassenger": {
                Prebooking b = prebooking(p("unique_id"));
                if ((d = driver("d_id")) == null || b == null || p("amount").isEmpty() || mismatch(b.pId, p("p_id")))
                    return st("-3");
                if (!b.state.equals("open")) return b.driverId.isEmpty() ? st("-3") : st("0");
                Offer of = offer(b.offers, b.broadcast, d);
                if (of == null || !of.state.equals("offered")) return st("-3");
                b.state = "booked"; b.driverId = d.id; b.quote = p("amount"); of.state = "accepted";
                return ok(o("pb_id", b.pbId, "quote", b.quote));
            }
            case "P:rejectRequestToPassenger": {
                Prebooking b = prebooking(p("unique_id"));
                if ((d = driver("d_id")) == null || b == null || mismatch(b.pId, p("p_id"))) return st("-3");
                Offer of = offer(b.offers, b.broadcast, d);
                if (of == null || of.state.equals("accepted")) return st("-3");
                of.state = "rejected";
                return ok(null);
            }
            case "P:getDriverPrebooking": {
                if ((d = driver("d_id")) == null) return st("-3");
                JSONArray rows = new JSONArray();
                for (Prebooking b : m.prebookings) {
                    if (b.state.equals("booked") && b.driverId.equals(d.id)) rows.put(prebookingRow(b, "1"));
                    else if (pendingPrebookings(d).contains(b)) rows.put(prebookingRow(b, "0"));
                }
                return envelope(rows.length() == 0 ? "-3" : "1", rows);
            }
            case "P:getDriverRideDetail": {
                Prebooking b = prebooking(p("pb_id"));
                if ((d = driver("d_id")) == null || b == null || mismatch(b.pId, p("p_id"))
                        || (!b.driverId.equals(d.id) && !b.offers.containsKey(d.id))) return st("-3");
                return ok(Json.a(List.of(prebookingRow(b, b.driverId.equals(d.id) ? "1" : "0"))));
            }
            case "P:endOfRideByDriver": {
                Prebooking b = prebooking(p("pb_id"));
                if ((d = driver("d_id")) == null || b == null || !b.driverId.equals(d.id) || mismatch(b.pId, p("p_id")))
                    return st("-3");
                return endPrebooking(b, d, p("amount").isEmpty() ? b.quote : p("amount"));
            }
            case "W:sendPrebookingResponseToPass":
            case "W:rejectPrebookingResponseToPass": {
                if ((d = driver("d_id")) == null) return st("-3");
                for (Prebooking b : m.prebookings) {
                    if (!b.state.equals("booked") || !b.driverId.equals(d.id) || mismatch(b.pId, p("p_id"))) continue;
                    if (name.startsWith("send") && !p("ride_id").equals(b.pbId) && !p("ride_id").equals(b.uniqueId)) continue;
                    if (name.startsWith("reject")) release(b);
                    return ok(o("pb_id", b.pbId));
                }
                return st("-3");
            }
            // ---------------------------------------------------------------- 5. account / taxi
            case "W:GetMyAccount": {
                if ((d = driver("taxi_id")) == null) return st("-3");
                JSONArray reviews = new JSONArray(), images = new JSONArray();
                for (Review r : d.reviews) reviews.put(o("f_id", r.fId, "feedback", r.feedback, "first_name", r.firstName, "last_name", r.lastName));
                for (Map.Entry<String, String> e : d.taxiImages.entrySet())
                    images.put(o("taxi_image_id", e.getKey(), "image", backend.imageUrl(e.getValue())));
                return ok(Json.a(List.of(o("d_id", d.id, "first_name", d.firstName, "last_name", d.lastName, "mobile", d.mobile,
                        "email", d.email, "nationality", d.nationality, "taxi_name", d.taxiName, "taxi_num", d.taxiNum,
                        "license_number", d.licenseNumber, "model_number", d.modelNumber, "d_image", backend.imageUrl(d.image),
                        "rating", Json.rate(d.rating), "service_off_on", d.onDuty ? "1" : "0",
                        "feedback", reviews.length() == 0 ? null : reviews, "taxi_images", images))));
            }
            case "W:EditMyAccount": {
                if ((d = driver("taxi_id")) == null) return st("-3");
                for (String f : new String[] {"first_name", "last_name", "mobile", "taxi_num", "license_number", "model_number"})
                    if (p(f).isEmpty()) return st("-1");
                d.firstName = p("first_name"); d.lastName = p("last_name"); d.mobile = p("mobile");
                d.taxiNum = p("taxi_num"); d.licenseNumber = p("license_number"); d.modelNumber = p("model_number");
                byte[] photo = files.get("photo");
                if (photo != null && photo.length > 0) d.image = backend.storeImage("driver_" + d.id, photo);
                return ok(o("d_id", d.id, "d_image", backend.imageUrl(d.image)));
            }
            case "W:EditTaxiImage": {
                byte[] img = files.get("image");
                if (img == null || img.length == 0) return st("-3");
                String id = p("taxi_image_id");
                Driver owner = null;
                for (Driver x : m.drivers.values()) if (!id.isEmpty() && x.taxiImages.containsKey(id)) owner = x;
                if (owner == null) {
                    if (!id.isEmpty() || (owner = driver("d_id")) == null) return st("-3");
                    id = m.nextId();
                }
                String name2 = backend.storeImage("taxi_" + owner.id + "_" + id, img);
                owner.taxiImages.put(id, name2);
                return ok(o("taxi_image_id", id, "image", backend.imageUrl(name2)));
            }
            case "P:getTaxiFacility": {
                if ((d = driver("taxi_id")) == null) return st("-3");
                boolean es = p("lng").equalsIgnoreCase("es");
                JSONArray rows = new JSONArray();
                for (Facility f : m.facilities.values())
                    rows.put(o("id", f.id, "facility_name", es ? f.es : f.en, "status", d.facilities.contains(f.id) ? "1" : "0",
                            "icon", backend.imageUrl(f.icon)));
                return envelope(rows.length() == 0 ? "-3" : "1", rows);
            }
            case "W:EditDriverTaxiInfo": {
                if ((d = driver("d_id")) == null) return st("-3");
                Set<String> chosen = new LinkedHashSet<>();
                for (String id : p("facility").split(","))
                    if (m.facilities.containsKey(id.trim())) chosen.add(id.trim());
                d.facilities.clear();
                d.facilities.addAll(chosen);
                return ok(Json.a(chosen));
            }
            // ---------------------------------------------------------------- 6. passengers / history / rating
            case "W:GetPassengerDetails": {
                Passenger ps = m.passengers.get(p("p_id"));
                if (ps == null) return st("-3");
                JSONObject row = pax(o(), ps);
                put(row, "p_id", ps.id);
                put(row, "feedback", reviews(ps, null));
                return ok(Json.a(List.of(row)));
            }
            case "W:shortPassengerDetail": {
                Passenger ps = m.passengers.get(p("p_id"));
                d = driver("d_id");
                if (ps == null) return st("-3");
                return ok(Json.a(List.of(o("first_name", d == null ? "" : d.firstName, "last_name", d == null ? "" : d.lastName,
                        "driver_image", d == null ? "" : backend.imageUrl(d.image), "d_id", d == null ? "" : d.id,
                        "p_first_name", ps.firstName, "p_last_name", ps.lastName, "passenger_image", backend.imageUrl(ps.image),
                        "p_email", ps.email, "p_mobile", ps.mobile, "p_id", ps.id, "rate", Json.rate(m.passengerRating(ps))))));
            }
            case "W:GetDriverHistory": {
                if ((d = driver("taxi_id")) == null) return st("-3");
                JSONArray rows = new JSONArray();
                for (History h : driverHistory(d)) {
                    JSONObject row = pax(o(), m.passengers.get(h.pId));
                    rows.put(o2(row, "hm_id", h.hmId, "date", DATE.format(h.at), "start_time", TIME.format(h.at),
                            "from_location", h.from, "to_location", h.to, "comment", h.comment, "p_id", h.pId, "type", h.type,
                            "ride_id", h.rideId, "ride_type", h.rideType, "amount", Json.money(h.amount),
                            "feedback_status", h.rated ? "1" : "0"));
                }
                return envelope(rows.length() == 0 ? "-3" : "1", rows);
            }
            case "W:GetDriverHistoryFeedback": {
                History h = history(p("hm_id"));
                if ((d = driver("taxi_id")) == null || h == null || !h.driverId.equals(d.id) || mismatch(h.pId, p("p_id")))
                    return st("-3");
                Passenger ps = m.passengers.get(h.pId);
                JSONObject row = pax(o(), ps);
                return ok(Json.a(List.of(o2(row, "feedback_status", h.rated ? "1" : "0", "hm_id", h.hmId, "p_id", h.pId,
                        "ride_id", h.rideId, "ride_type", h.rideType, "type", h.type, "feedback", reviews(ps, h.hmId)))));
            }
            case "W:addPassengerRateAndFeedback": {
                String type = p("ride_type").replace("%20", " ");
                History h = null;
                for (History x : m.history)
                    if (x.driverId.equals(p("taxi_id")) && x.pId.equals(p("passenger_id")) && x.rideId.equals(p("ride_id"))
                            && (type.isEmpty() || type.equalsIgnoreCase(x.rideType))) h = x;
                if (h == null) return st("-3");
                if (h.rated) return st("-4");
                double rate;
                try { rate = Double.parseDouble(p("rate")); } catch (NumberFormatException e) { return st("-3"); }
                if (Double.isNaN(rate) || rate < 0 || rate > 5) return st("-3");
                Passenger ps = m.passengers.get(h.pId);
                d = m.drivers.get(h.driverId);
                Review r = new Review();
                r.fId = m.nextId(); r.feedback = p("feedback"); r.rate = rate; r.hmId = h.hmId; r.driverId = d.id;
                r.firstName = d.firstName; r.lastName = d.lastName;
                ps.reviews.add(r);
                h.rated = true;
                return ok(o("f_id", r.fId, "rating", Json.rate(m.passengerRating(ps))));
            }
            // ---------------------------------------------------------------- 7. chat, 8. misc
            case "W:chatingByDriver": {
                if ((d = driver("d_id")) == null || !m.passengers.containsKey(p("p_id")) || p("msg").isEmpty()) return st("-3");
                Chat c = new Chat();
                c.pId = p("p_id"); c.dId = d.id; c.msg = p("msg"); c.type = p("type"); c.fromDriver = true;
                m.chats.add(c);
                return ok(o("p_id", c.pId, "d_id", c.dId, "msg", c.msg));
            }
            case "W:GetNotification": {
                List<Notice> list = new ArrayList<>();
                for (Notice n : m.notices) if (n.uid.isEmpty() || n.uid.equals(p("uid"))) list.add(n);
                list.sort(Comparator.comparing((Notice n) -> n.at).reversed());
                JSONArray rows = new JSONArray();
                for (Notice n : list) rows.put(o("date", ISO_DATE.format(n.at), "time", TIME.format(n.at), "notification", n.text));
                return ok(rows);
            }
            case "W:FeedbackAboutApp": {
                if (p("feedback").isEmpty()) return st("-1");
                m.appFeedback.add(new String[] {p("uid"), p("usertype"), p("feedback")});
                return ok(null);
            }
            case "W:getMyPayments": {
                if ((d = driver("d_id")) == null) return st("-3");
                JSONArray rows = new JSONArray();
                for (History h : driverHistory(d))
                    rows.put(o2(pax(o(), m.passengers.get(h.pId)), "amount", Json.money(h.amount), "date", DATE.format(h.at),
                            "time", TIME.format(h.at), "pickup_location", h.from, "dropoff_location", h.to, "hm_id", h.hmId));
                return envelope(rows.length() == 0 ? "-3" : "1", rows);
            }
            case "W:getTotalEarnings": {
                if ((d = driver("d_id")) == null) return st("-3");
                YearMonth now = YearMonth.now(ZoneOffset.UTC);
                double cur = 0, last = 0;
                for (History h : driverHistory(d)) {
                    YearMonth ym = YearMonth.from(h.at.atZone(ZoneOffset.UTC));
                    if (ym.equals(now)) cur += h.amount;
                    else if (ym.equals(now.minusMonths(1))) last += h.amount;
                }
                return ok(o("earnings_of_current_month", Json.money(cur), "earnings_of_last_month", Json.money(last)));
            }
            case "W:forgetPassword": {
                for (Driver x : m.drivers.values())
                    if (!p("email").isEmpty() && x.email.equalsIgnoreCase(p("email"))) return ok(null);
                return st("-3");
            }
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ UDP

    /** One position datagram "driver,<id>,<lat>,<lon>,<city>"; returns the reply text. */
    String position(String datagram) {
        String[] f = datagram.trim().split(",", -1);
        if (f.length < 4 || !f[0].equals("driver")) return "ERR format";
        Driver d = m.drivers.get(f[1].trim());
        if (d == null) return "ERR unknown driver";
        try {
            double lat = Double.parseDouble(f[2].trim()), lon = Double.parseDouble(f[3].trim());
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return "ERR range";
            d.lat = lat; d.lon = lon; d.positionTime = System.currentTimeMillis();
            return "OK";
        } catch (NumberFormatException e) {
            return "ERR number";
        }
    }

    // ------------------------------------------------------------------ push payloads (protocol §10)

    /**
     * The push payload (value of intent extra "data") of the given type for the given driver, built from
     * state; applies the event the push reports (cancel, expire, boarding, activation, ...). Null when the
     * state holds nothing to report (e.g. no open request offered to the driver).
     */
    String push(String type, String driverId) {
        Driver d = m.drivers.get(driverId);
        if (d == null) return null;
        JSONObject o = o("type", type, "d_id", d.id);
        switch (type.toLowerCase(java.util.Locale.ROOT)) {
            case "driver": {
                List<Request> open = pendingRequests(d);
                if (open.isEmpty()) return null;
                Request r = open.get(0);
                JSONObject row = requestRow(r, d);
                return o2(pax(o, m.passengers.get(r.pId)), "pickup_point", r.pickup, "dropoff_location", r.dropoff,
                        "comment", r.comment, "booktype", r.booktype, "wait_time", r.waitTime, "timestamp", row.optString("timestamp"),
                        "lat", r.pickupLat, "lng", r.pickupLng, "p_id", r.pId, "ride_unique_id", r.uniqueId).toString();
            }
            case "prebooking request": {
                List<Prebooking> open = pendingPrebookings(d);
                if (open.isEmpty()) return null;
                JSONObject row = prebookingRow(open.get(0), "0");
                put(row, "type", type); put(row, "d_id", d.id); put(row, "p_id", open.get(0).pId);
                return row.toString();
            }
            case "chat": {
                for (int i = m.chats.size() - 1; i >= 0; i--) {
                    Chat c = m.chats.get(i);
                    if (!c.fromDriver && c.dId.equals(d.id)) return o2(o, "p_id", c.pId, "chat_msg", c.msg).toString();
                }
                return null;
            }
            case "cash payment": {
                List<History> hs = driverHistory(d);
                if (hs.isEmpty()) return null;
                History h = hs.get(0);
                h.paid = true;
                return o2(endRow(h, d), "type", type, "amount", Json.money(h.amount)).toString();
            }
            case "boarding now": {
                Request r = activeRide(d, "");
                if (r == null) return null;
                r.state = "boarded";
                return o.toString();
            }
            case "30min response":
            case "booked request accept":
            case "booked request reject":
            case "upcomingcancel": {
                Prebooking b = bookedBy(d);
                if (b == null) return null;
                Passenger ps = m.passengers.get(b.pId);
                if (type.equalsIgnoreCase("30min Response"))
                    return o2(o, "msg", b.pickup + " " + DATE.format(b.pickupAt) + " " + TIME.format(b.pickupAt),
                            "p_id", b.pId, "pb_id", b.pbId).toString();
                if (type.equalsIgnoreCase("upcomingcancel")) {
                    b.state = "cancelled";
                    return o2(o, "msg", ps.name(), "date", DATE.format(b.pickupAt), "time", TIME.format(b.pickupAt),
                            "p_id", b.pId, "pb_id", b.pbId).toString();
                }
                if (type.equalsIgnoreCase("Booked Request Reject")) release(b);
                return o2(o, "msg", ps.name(), "p_id", b.pId, "pb_id", b.pbId).toString();
            }
            case "cancel": {
                Request r = activeRide(d, "");
                if (r != null) {
                    r.state = "cancelled";
                    return o2(o, "msg", "current", "p_id", r.pId, "ride_unique_id", r.uniqueId).toString();
                }
                Prebooking b = bookedBy(d);
                if (b == null) return null;
                b.state = "cancelled";
                return o2(o, "msg", "prebooking", "p_id", b.pId, "pb_id", b.pbId).toString();
            }
            case "expire": {
                List<Request> open = pendingRequests(d);
                if (open.isEmpty()) return null;
                Request r = open.get(0);
                r.offers.get(d.id).state = "expired";
                return o2(o, "msg", "Request from " + m.passengers.get(r.pId).name() + " at " + r.pickup + " has expired",
                        "ride_unique_id", r.uniqueId).toString();
            }
            case "dnotification": {
                Notice last = null;
                for (Notice n : m.notices)
                    if ((n.uid.isEmpty() || n.uid.equals(d.id)) && (last == null || !n.at.isBefore(last.at))) last = n;
                return last == null ? null : o2(o, "msg", last.text).toString();
            }
            case "active":
            case "inactive":
                d.isActive = type.equalsIgnoreCase("active") ? "0" : "1";
                return o.toString();
            default:
                throw new IllegalArgumentException("unknown push type: " + type);
        }
    }

    /** Stores a message from a passenger to a driver (then push("chat", driverId) reports it). */
    void passengerChat(String pId, String dId, String msg) {
        if (!m.passengers.containsKey(pId) || !m.drivers.containsKey(dId)) throw new IllegalArgumentException("unknown p_id/d_id");
        Chat c = new Chat();
        c.pId = pId; c.dId = dId; c.msg = msg; c.type = "passenger"; c.fromDriver = false;
        m.chats.add(c);
    }

    // ------------------------------------------------------------------ helpers

    private static String device(String id) { return id.equalsIgnoreCase("null") || id.equalsIgnoreCase("n/a") ? "" : id; }

    private static boolean mismatch(String actual, String given) { return !given.isEmpty() && !given.equals(actual); }

    private static JSONObject o2(JSONObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** The driver's offer on a request; a broadcast request is offered to every active, on-duty, free driver. */
    private Offer offer(Map<String, Offer> offers, boolean broadcast, Driver d) {
        Offer of = offers.get(d.id);
        if (of == null && broadcast && d.isActive.equals("0") && d.loggedIn && d.onDuty && !d.engaged) {
            of = new Offer("offered", m.stamp());
            offers.put(d.id, of);
        }
        return of;
    }

    private List<Request> pendingRequests(Driver d) {
        List<Request> out = new ArrayList<>();
        for (Request r : m.requests) {
            if (!r.state.equals("open")) continue;
            Offer of = offer(r.offers, r.broadcast, d);
            if (of != null && of.state.equals("offered")) out.add(r);
        }
        return out;
    }

    private List<Prebooking> pendingPrebookings(Driver d) {
        List<Prebooking> out = new ArrayList<>();
        for (Prebooking b : m.prebookings) {
            if (!b.state.equals("open")) continue;
            Offer of = offer(b.offers, b.broadcast, d);
            if (of != null && of.state.equals("offered")) out.add(b);
        }
        return out;
    }

    private Request request(String uniqueId) {
        for (Request r : m.requests) if (r.uniqueId.equals(uniqueId)) return r;
        return null;
    }

    /** By unique_id or pb_id. */
    Prebooking prebooking(String id) {
        for (Prebooking b : m.prebookings) if (b.uniqueId.equals(id) || b.pbId.equals(id)) return b;
        return null;
    }

    private History history(String hmId) {
        for (History h : m.history) if (h.hmId.equals(hmId)) return h;
        return null;
    }

    /** The driver's accepted or boarded current ride (with that passenger if pId is not empty). */
    private Request activeRide(Driver d, String pId) {
        for (Request r : m.requests)
            if (r.driverId.equals(d.id) && (r.state.equals("accepted") || r.state.equals("boarded")) && !mismatch(r.pId, pId))
                return r;
        return null;
    }

    private Prebooking bookedBy(Driver d) {
        Prebooking best = null;
        for (Prebooking b : m.prebookings)
            if (b.state.equals("booked") && b.driverId.equals(d.id) && (best == null || b.pickupAt.isBefore(best.pickupAt))) best = b;
        return best;
    }

    /** Passenger turned the driver's quote down: the pre-booking is open again for the others. */
    private void release(Prebooking b) {
        Offer of = b.offers.get(b.driverId);
        if (of != null) of.state = "rejected";
        b.state = "open"; b.driverId = ""; b.quote = "";
    }

    /** Finished rides of a driver, latest first. */
    private List<History> driverHistory(Driver d) {
        List<History> out = new ArrayList<>();
        for (History h : m.history) if (h.driverId.equals(d.id)) out.add(h);
        out.sort(Comparator.comparing((History h) -> h.at).thenComparing(h -> Long.parseLong(h.hmId.replaceAll("\\D", "0"))).reversed());
        return out;
    }

    private History newHistory(Driver d, String pId, String from, String to, String comment, String type, String rideId, double amount) {
        History h = new History();
        h.hmId = m.nextId(); h.driverId = d.id; h.pId = pId; h.from = from; h.to = to; h.comment = comment;
        h.type = type; h.rideType = type; h.rideId = rideId; h.amount = amount; h.at = Instant.now();
        m.history.add(h);
        return h;
    }

    private JSONObject endPrebooking(Prebooking b, Driver d, String amountText) {
        if (b.state.equals("ended")) return envelope("-1", Json.a(List.of(endRow(history(b.hmId), d))));
        if (!b.state.equals("booked")) return st("-3");
        double amount = parseAmount(amountText);
        if (Double.isNaN(amount)) amount = parseAmount(b.quote);
        if (Double.isNaN(amount)) return st("-3");
        History h = newHistory(d, b.pId, b.pickup, b.dropoff, b.comment, "Prebooking", b.pbId, amount);
        h.uniqueId = b.uniqueId;
        b.state = "ended"; b.amount = Json.money(amount); b.hmId = h.hmId;
        d.engaged = false;
        return ok(Json.a(List.of(endRow(h, d))));
    }

    private static double parseAmount(String s) {
        try {
            return Double.parseDouble(Json.decode(s).replace(',', '.').replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** Fare of an immediate ride: 2.00 base + 0.75 per km (great-circle pickup → drop-off). */
    private static double fare(Request r) {
        double la1 = Math.toRadians(r.pickupLat), la2 = Math.toRadians(r.dropoffLat);
        double dla = la2 - la1, dlo = Math.toRadians(r.dropoffLng - r.pickupLng);
        double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        return Math.round((2.0 + 0.75 * km) * 100) / 100.0;
    }

    private JSONObject pax(JSONObject o, Passenger ps) {
        return o2(o, "first_name", ps.firstName, "last_name", ps.lastName, "email", ps.email, "mobile", ps.mobile,
                "passenger_image", backend.imageUrl(ps.image), "rating", Json.rate(m.passengerRating(ps)));
    }

    /** Reviews about a passenger (only those of one ride when hmId is given). */
    private static JSONArray reviews(Passenger ps, String hmId) {
        JSONArray a = new JSONArray();
        for (Review r : ps.reviews)
            if (hmId == null || hmId.equals(r.hmId))
                a.put(o("f_id", r.fId, "feedback", r.feedback, "first_name", r.firstName, "last_name", r.lastName,
                        "rate", r.rate < 0 ? "" : Json.rate(r.rate)));
        return a;
    }

    private JSONObject requestRow(Request r, Driver d) {
        return o2(pax(o("type", "Booking"), m.passengers.get(r.pId)), "pickup_location", r.pickup, "dropoff_location", r.dropoff,
                "comment", r.comment, "pickup_date", DATE.format(r.created), "pickup_time", TIME.format(r.created),
                "pp_id", r.pId, "ride_unique_id", r.uniqueId, "timestamp", r.offers.get(d.id).timestamp, "booktype", r.booktype,
                "pass_lat", r.pickupLat, "pass_lng", r.pickupLng, "ride_id", r.rideId, "dp_id", d.id, "wait_time", r.waitTime);
    }

    private JSONObject prebookingRow(Prebooking b, String isAccept) {
        return o2(pax(o(), m.passengers.get(b.pId)), "pb_id", b.pbId, "unique_id", b.uniqueId, "pp_id", b.pId,
                "pickup_date", DATE.format(b.pickupAt), "pickup_time", TIME.format(b.pickupAt), "pickup_location", b.pickup,
                "dropoff_location", b.dropoff, "comment", b.comment, "pickup_lat", b.pickupLat, "pickup_lng", b.pickupLng,
                "dropoff_lat", b.dropoffLat, "dropoff_lng", b.dropoffLng, "type", "Prebooking", "is_accept", isAccept,
                "quote", b.quote);
    }

    /** data[0] of both end-of-ride calls and the "cash payment" push. */
    private JSONObject endRow(History h, Driver d) {
        boolean pre = h.type.equals("Prebooking");
        return o2(pax(o(), m.passengers.get(h.pId)), "pickup_date", DATE.format(h.at), "pickup_time", TIME.format(h.at),
                "pickup_location", h.from, "dropoff_location", h.to, "dp_id", d.id, "pp_id", h.pId, "ride_id", h.rideId,
                "ride_type", h.rideType, "hm_id", h.hmId, "comment", h.comment, "taxi_id", d.id,
                "request_type", pre ? "prebooking" : "current", "amount", Json.money(h.amount), "pb_id", pre ? h.rideId : "",
                "ride_unique_id", h.uniqueId);
    }
}
