/*
 * Stand-in for the company server (the real one can't be had here): its data store.
 *
 * One list of rows per kind of record (STAFF, COMPANY, SESSION, PAYMENT, CUSTOMER ...). A row is a
 * map of field names to text values, named as on the wire. Rows owned by a company
 * carry CODE (the company code); rows owned by a person carry NAME or YWY_NAME (the login name).
 * Everything an operation stores comes from what the app sent; the only other rows are those of
 * the seed files: every "*.seed" file beside this source (stubs/server/standin/), read at start and
 * at each reset. A seed line is "KIND &K=v&K=v…" ("#" starts a comment, "\t" in a value is a TAB);
 * seed only what the app never creates itself (a company's web-defined settings, form templates …).
 * Each kind's own handler file owns its seed file (e.g. accounts.seed for Accounts.java).
 *
 * The server runs every operation under synchronized(Store.class); tests that change rows while
 * the app is talking to the server do the same.
 */
package standin;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Store {
    private static final Map<String, List<Map<String, String>>> TABLES = new HashMap<>();
    private static final Map<String, Integer> SEQ = new HashMap<>();
    private static boolean loaded;

    private Store() {
    }

    /** The live rows of a kind (created empty when new). */
    public static synchronized List<Map<String, String>> rows(String kind) {
        if (!loaded) reset();
        return TABLES.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** Adds a row and returns it. */
    public static synchronized Map<String, String> insert(String kind, Map<String, String> row) {
        Map<String, String> r = new LinkedHashMap<>(row);
        rows(kind).add(r);
        return r;
    }

    /** Adds a row given as pairs: add("STAFF", "NAME", "x", "CODE", "C1"). */
    public static synchronized Map<String, String> add(String kind, String... pairs) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) r.put(pairs[i], pairs[i + 1]);
        return insert(kind, r);
    }

    /** The first row whose field equals value, or null. */
    public static synchronized Map<String, String> find(String kind, String field, String value) {
        for (Map<String, String> r : rows(kind))
            if (value != null && value.equals(r.get(field))) return r;
        return null;
    }

    /** A copy of the list of rows that match. */
    public static synchronized List<Map<String, String>> where(String kind, Predicate<Map<String, String>> p) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : rows(kind)) if (p.test(r)) out.add(r);
        return out;
    }

    /** Removes the rows that match; returns how many. */
    public static synchronized int delete(String kind, Predicate<Map<String, String>> p) {
        List<Map<String, String>> l = rows(kind);
        int n = l.size();
        l.removeIf(p);
        return n - l.size();
    }

    /** A new number for a kind: 1, 2, 3 … (starts again at reset). */
    public static synchronized int next(String kind) {
        int n = SEQ.getOrDefault(kind, 0) + 1;
        SEQ.put(kind, n);
        return n;
    }

    /** Empties the store and loads the seed files again. */
    public static synchronized void reset() {
        loaded = true;
        TABLES.clear();
        SEQ.clear();
        File dir = seedDir();
        File[] files = dir == null ? null : dir.listFiles((d, n) -> n.endsWith(".seed"));
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            try {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    line = line.trim();
                    int sp = line.indexOf(' ');
                    if (line.isEmpty() || line.startsWith("#") || sp < 0) continue;
                    Map<String, String> r = Wire.fields(line.substring(sp + 1).replace("\\t", "\t"));
                    insert(line.substring(0, sp), r);
                }
            } catch (Exception e) {
                throw new IllegalStateException("seed file " + f + ": " + e, e);
            }
        }
    }

    /** The folder of the seed files: -Dstandin.seed.dir, else stubs/server/standin under the working folder. */
    static File seedDir() {
        String p = System.getProperty("standin.seed.dir");
        if (p != null) return new File(p);
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/standin");
            if (f.isDirectory()) return f;
        }
        return null;
    }

    // ---- dates as the app writes them ----
    public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    public static String today() {
        return LocalDate.now().format(DATE);
    }

    public static LocalDate date(String s) {
        return LocalDate.parse(s, DATE);
    }
}
