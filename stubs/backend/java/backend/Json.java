/*
 * Stand-in backend replacement for running the driver app here (the real PHP backend and UDP position
 * server are not available). This file: small JSON / text helpers (org.json's JSONException is checked).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Json {
    private Json() {}

    /** Object from key/value pairs; null values become JSON null, numbers and booleans their text. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            if (v == null) v = JSONObject.NULL;
            else if (v instanceof Number || v instanceof Boolean || v instanceof Character) v = v.toString();
            o.put(k, v);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray a(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.put(x);
        return a;
    }

    /** The envelope every endpoint answers with. */
    static JSONObject envelope(String status, Object data, Object... extra) {
        JSONObject r = o("status", status);
        if (data != null) put(r, "data", data);
        for (int i = 0; i + 1 < extra.length; i += 2) put(r, (String) extra[i], extra[i + 1]);
        return o("response", r);
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    /** A rating with one decimal; none (NaN, a passenger nobody has rated) is sent empty. */
    static String rate(double v) { return Double.isNaN(v) ? "" : String.format(Locale.ROOT, "%.1f", v); }

    /** URL-decoding that never fails: '+' → space, valid %XX → byte, anything else kept literally; UTF-8. */
    static String decode(String s) {
        if (s == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
                byte[] b = s.substring(i, end).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i = end - 1;
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'f') return c - 'a' + 10;
        if (c >= 'A' && c <= 'F') return c - 'A' + 10;
        return -1;
    }
}
