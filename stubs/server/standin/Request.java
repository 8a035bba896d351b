/*
 * Stand-in for the company server: one request as the app sent it.
 *
 * Parameters come from the query string and from the body (a form text, UrlEncodedFormEntity or
 * raw); when a name stands in both, the first one (the query's) wins. A body of a photo upload is
 * kept as bytes (body()). The session helpers find who is asking from Msession (kind SESSION,
 * written by Accounts at login).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final String method;
    /** The path without the query, e.g. "/zdt/zzb_ml.jsp". */
    public final String path;
    /** The raw query string ("" when none). */
    public final String query;
    /** The Host header without its port ("" when none). */
    public final String host;
    private final byte[] body;
    private final Map<String, String> headers;
    private final Map<String, String> params = new LinkedHashMap<>();

    public Request(String method, String path, String query, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query == null ? "" : query;
        this.headers = headers;
        this.body = body == null ? new byte[0] : body;
        String h = header("host");
        this.host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
        params.putAll(Wire.fields(this.query));
        String type = header("content-type").toLowerCase();
        if (!type.startsWith("image/") && !type.startsWith("application/octet-stream"))
            Wire.fields(text()).forEach(params::putIfAbsent);
    }

    /** A parameter's value, "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public Map<String, String> params() {
        return params;
    }

    /** The operation code. */
    public String cz() {
        return p("CZ");
    }

    public String header(String lowerName) {
        String v = headers.get(lowerName);
        return v == null ? "" : v;
    }

    public byte[] body() {
        return body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The SESSION row of Msession, or null. */
    public Map<String, String> session() {
        return p("Msession").isEmpty() ? null : Store.find("SESSION", "MSESSION", p("Msession"));
    }

    /** The SESSION row, or a refusal that the app shows ("please log in again"). */
    public Map<String, String> need() {
        Map<String, String> s = session();
        if (s == null) throw new Handler.Refusal(Accounts.NO_SESSION);
        return s;
    }

    /** The STAFF row of the caller (refused without a live session). */
    public Map<String, String> user() {
        Map<String, String> u = Store.find("STAFF", "NAME", need().get("NAME"));
        if (u == null) throw new Handler.Refusal(Accounts.NO_SESSION);
        return u;
    }

    /** The caller's login name (refused without a live session). */
    public String userName() {
        return need().get("NAME");
    }

    /** The caller's company code (refused without a live session; "" before the company exists). */
    public String code() {
        String c = user().get("CODE");
        return c == null ? "" : c;
    }

    /** The caller's COMPANY row, or null before the company exists. */
    public Map<String, String> company() {
        String c = code();
        return c.isEmpty() ? null : Store.find("COMPANY", "CODE", c);
    }
}
