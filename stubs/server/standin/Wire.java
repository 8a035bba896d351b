/*
 * Stand-in for the company server: the app's text protocol.
 *
 * A reply that succeeds starts with "ok:"; fields are written "&KEY=value"; a list is "ok:" + header
 * fields (ended by "&") + "\n" + one record a line. A value may hold neither "&" nor a line break,
 * so values are cleaned when written.
 */
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class Wire {
    private static final Pattern ESCAPE = Pattern.compile("%[0-9A-Fa-f]{2}");

    private Wire() {
    }

    /** "&K1=v1&K2=v2" of the given fields of a row ("" for a missing one). */
    public static String rec(Map<String, String> row, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) b.append('&').append(k).append('=').append(clean(row.get(k)));
        return b.toString();
    }

    /** "&K1=v1&K2=v2" of pairs. */
    public static String pairs(Object... kv) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2)
            b.append('&').append(kv[i]).append('=').append(clean(kv[i + 1] == null ? null : kv[i + 1].toString()));
        return b.toString();
    }

    /** "ok:" + header + "&\n" + one line a record (each record line ended with "&"). */
    public static String list(String header, List<String> lines) {
        StringBuilder b = new StringBuilder("ok:").append(header == null ? "" : header).append("&\n");
        for (String l : lines) b.append(l).append("&\n");
        return b.toString();
    }

    /** A value as it may stand on the wire: no "&", no line break, null as "". */
    public static String clean(String v) {
        return v == null ? "" : v.replace("&", "＆").replace("\r", "").replace("\n", " ");
    }

    /**
     * Splits "a=1&b=2" (a leading "&" or none) on "&", then on the first "=", into fields in order;
     * the first of two equal names wins. Decodes %XX escapes (and "+" as a space) only when the text
     * holds one, as the app sends most values unencoded.
     */
    public static Map<String, String> fields(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        boolean enc = ESCAPE.matcher(s).find();
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            if (enc) {
                k = decode(k);
                v = decode(v);
            }
            m.putIfAbsent(k.trim(), v);
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
