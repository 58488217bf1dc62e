/*
 * Stand-in backend replacement for running the driver app here (the real PHP backend and UDP position
 * server are not available). Written from the app's own calls. This file: the HTTP server
 * (loopback only), request parsing (query, form and multipart bodies), image serving, the UDP position
 * socket, the public API for tests and main().
 */
package backend;

import backend.Model.Driver;
import backend.Model.History;
import backend.Model.Passenger;
import backend.Model.Prebooking;
import backend.Model.Request;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import org.json.JSONObject;

/** The stand-in backend: HTTP web services + UDP position server over one shared state. */
public final class Backend {
    private static final Pattern SERVICE = Pattern.compile("/production/index\\.php/(webservice|PrebookingWebservice)/([A-Za-z0-9_]+)/?");

    private final Model m = new Model();
    private final Api api = new Api(m, this);
    /** Uploaded images: name (with .png) → bytes. Guarded by m. */
    private final Map<String, byte[]> images = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;
    private DatagramSocket udp;
    private Thread udpThread;
    private volatile int httpPort, udpPort;
    private volatile boolean verbose;

    /** Loads the starting data (see stubs/backend/data.json). */
    public Backend(File data) throws Exception {
        m.load(data);
    }

    /** Starts HTTP and UDP on 127.0.0.1; 0 = any free port. */
    public synchronized void start(int httpPortWanted, int udpPortWanted) throws IOException {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(lo, udpPortWanted));
        udpPort = udp.getLocalPort();
        http = HttpServer.create(new InetSocketAddress(lo, httpPortWanted), 50);
        httpPort = http.getAddress().getPort();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        DatagramSocket sock = udp;
        udpThread = new Thread(() -> udpLoop(sock), "backend-udp");
        udpThread.setDaemon(true);
        udpThread.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        if (udp != null) udp.close();
        try {
            if (udpThread != null) udpThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http = null; pool = null; udp = null; udpThread = null;
    }

    public String webserviceUrl() { return "http://127.0.0.1:" + httpPort + "/production/index.php/webservice/"; }

    public String prebookingUrl() { return "http://127.0.0.1:" + httpPort + "/production/index.php/PrebookingWebservice/"; }

    public int httpPort() { return httpPort; }

    public int udpPort() { return udpPort; }

    // ------------------------------------------------------------------ push / events / read accessors

    /**
     * JSON text of the push message of {@code type} (protocol §10: driver, Prebooking Request, chat,
     * cash payment, boarding now, 30min Response, Booked Request Accept, Booked Request Reject, cancel,
     * upcomingcancel, expire, dnotification, active, inactive) for that driver, from the current state;
     * the event it reports is applied (e.g. cancel cancels the ride, active activates the account).
     * Null when there is nothing to report; IllegalArgumentException for an unknown type.
     */
    public String push(String type, String driverId) {
        synchronized (m) { return api.push(type, driverId); }
    }

    /** A passenger sends a chat message to a driver (reported by push("chat", driverId)). */
    public void addPassengerChat(String passengerId, String driverId, String msg) {
        synchronized (m) { api.passengerChat(passengerId, driverId, msg); }
    }

    public Driver driver(String id) {
        synchronized (m) { return m.drivers.get(id); }
    }

    public Driver driverByNumber(String number) {
        synchronized (m) { return m.driverByNumber(number); }
    }

    public Passenger passenger(String id) {
        synchronized (m) { return m.passengers.get(id); }
    }

    /** Current-ride request by ride_unique_id (state open/accepted/boarded/ended/abandoned/cancelled). */
    public Request request(String rideUniqueId) {
        synchronized (m) {
            for (Request r : m.requests) if (r.uniqueId.equals(rideUniqueId)) return r;
            return null;
        }
    }

    /** Pre-booking by unique_id or pb_id (state open/booked/ended/cancelled). */
    public Prebooking prebooking(String id) {
        synchronized (m) { return api.prebooking(id); }
    }

    /** Finished rides of a driver (in creation order). */
    public List<History> history(String driverId) {
        synchronized (m) {
            List<History> out = new ArrayList<>();
            for (History h : m.history) if (h.driverId.equals(driverId)) out.add(h);
            return out;
        }
    }

    /** Feedback about the app (FeedbackAboutApp), oldest first: {uid, usertype, feedback}. */
    public List<String[]> appFeedback() {
        synchronized (m) { return new ArrayList<>(m.appFeedback); }
    }

    /** Chat messages between a passenger and a driver, oldest first. */
    public List<Model.Chat> chats(String passengerId, String driverId) {
        synchronized (m) {
            List<Model.Chat> out = new ArrayList<>();
            for (Model.Chat c : m.chats) if (c.pId.equals(passengerId) && c.dId.equals(driverId)) out.add(c);
            return out;
        }
    }

    // ------------------------------------------------------------------ images

    String imageUrl(String name) {
        if (name == null || name.isEmpty() || name.startsWith("http")) return name == null ? "" : name;
        return "http://127.0.0.1:" + httpPort + "/images/" + name;
    }

    /** Stores an uploaded image under a fresh name; returns the name. */
    String storeImage(String prefix, byte[] bytes) {
        String name = prefix + "_" + m.nextId() + ".png";
        images.put(name, bytes);
        return name;
    }

    private byte[] image(String name) {
        synchronized (m) {
            byte[] b = images.get(name);
            // An image that was never uploaded but is named in the starting data is generated on
            // its first request as a 32×32 solid-colour PNG, coloured from the low 24 bits of the
            // name's hash, and then cached in images; a server holding real image files would
            // return their actual content instead.
            if (b == null && m.knownImages.contains(name)) images.put(name, b = png(name.hashCode() & 0xffffff, 32, 32));
            return b;
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int rgb, int w, int h) {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) { raw[i++] = (byte) (rgb >> 16); raw[i++] = (byte) (rgb >> 8); raw[i++] = (byte) rgb; }
        }
        Deflater def = new Deflater();
        def.setInput(raw);
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        def.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0)
                .put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/images/")) {
                byte[] img = image(Json.decode(path.substring("/images/".length())));
                if (img == null) send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", img);
                return;
            }
            Matcher mt = SERVICE.matcher(path);
            JSONObject reply = null;
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (mt.matches()) {
                parseForm(ex.getRequestURI().getRawQuery(), params);
                String ct = ex.getRequestHeaders().getFirst("Content-Type");
                if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) parseMultipart(ct, body, params, files);
                else if (body.length > 0) parseForm(new String(body, StandardCharsets.UTF_8), params);
                synchronized (m) { reply = api.call(mt.group(1).equals("PrebookingWebservice"), mt.group(2), params, files); }
            }
            if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + params + (files.isEmpty() ? "" : " files=" + files.keySet())
                    + " -> " + (reply == null ? "404" : reply.toString()));
            if (reply == null) send(ex, 404, "application/json; charset=utf-8",
                    Json.envelope("-3", null, "message", "unknown method " + path).toString().getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.envelope("-3", null, "message", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** a=b&c=d (raw) into params; later values win, as in PHP's $_REQUEST. */
    static void parseForm(String raw, Map<String, String> params) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(Json.decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : Json.decode(pair.substring(eq + 1)));
        }
    }

    /** Minimal multipart/form-data: text parts into params, parts with a filename into files. */
    static void parseMultipart(String contentType, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) next = body.length;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int contentStart = hdrEnd + 4, contentEnd = next;
            if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') contentEnd -= 2;
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(headers);
            if (name.find()) {
                if (Pattern.compile("filename=", Pattern.CASE_INSENSITIVE).matcher(headers).find()) files.put(name.group(1), content);
                else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next < body.length ? next : -1;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ UDP

    private void udpLoop(DatagramSocket sock) {
        byte[] buf = new byte[65507];
        while (!sock.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                sock.receive(in);
                String text = new String(in.getData(), in.getOffset(), in.getLength(), StandardCharsets.UTF_8), reply;
                synchronized (m) { reply = api.position(text); }
                if (verbose) System.out.println("UDP " + in.getSocketAddress() + " " + text + " -> " + reply);
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                sock.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (!sock.isClosed()) e.printStackTrace();
            }
        }
    }

    // ------------------------------------------------------------------ main

    /** Runs the stand-in: -Dbackend.http.port (8089), -Dbackend.udp.port (8090), args[0] = data file. */
    public static void main(String[] args) throws Exception {
        File data = new File(args.length > 0 ? args[0] : "stubs/backend/data.json");
        Backend b = new Backend(data);
        b.verbose = !Boolean.getBoolean("backend.quiet");
        b.start(Integer.getInteger("backend.http.port", 8089), Integer.getInteger("backend.udp.port", 8090));
        System.out.println("Stand-in backend (data " + data + ")");
        System.out.println("  webservice:           " + b.webserviceUrl());
        System.out.println("  PrebookingWebservice: " + b.prebookingUrl());
        System.out.println("  UDP positions:        127.0.0.1:" + b.udpPort());
        Thread.currentThread().join();
    }
}
