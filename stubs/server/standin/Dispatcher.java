/*
 * Stand-in for the company server: the one dispatcher, by page and CZ.
 *
 * HOW TO ADD A KIND OF RECORD AND ITS OPERATIONS (no shared file is edited):
 *   1. Add one file here, standin/<Kind>.java, with "public class <Kind> implements Handler", a
 *      no-argument constructor and routes(Dispatcher d) that calls d.op(page, CZ, op) for each
 *      operation (d.page(path, op) for a page without CZ; a path ending in "*" matches by prefix).
 *   2. Keep its rows in Store.rows("<KIND>"); answer with Wire.rec/pairs/list; find the caller with
 *      q.user() / q.code() / q.company(); throw new Handler.Refusal(text) for a readable error.
 *   3. Seed only what the app never creates, in standin/<kind>.seed (see Store).
 * At start the dispatcher lists the package folder (or jar) of this class on the class path and
 * takes every class that implements Handler; two files claiming one page+CZ stop the start.
 * A request whose page+CZ no file claims gets a readable "not provided" text (and a line on stderr).
 */
package standin;

import java.io.File;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class Dispatcher {
    private static Dispatcher instance;
    private final Map<String, Handler.Op> ops = new LinkedHashMap<>();
    private final Map<String, String> owners = new LinkedHashMap<>();
    private final List<String> prefixes = new ArrayList<>();
    private String current = "";

    /** The dispatcher with the operations of every handler class found. */
    public static synchronized Dispatcher get() {
        if (instance == null) {
            Dispatcher d = new Dispatcher();
            for (String name : handlerClassNames()) {
                try {
                    Class<?> c = Class.forName("standin." + name, true, Dispatcher.class.getClassLoader());
                    if (!Handler.class.isAssignableFrom(c) || c.isInterface() || Modifier.isAbstract(c.getModifiers()))
                        continue;
                    d.current = name;
                    ((Handler) c.getDeclaredConstructor().newInstance()).routes(d);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("stand-in handler " + name + ": " + e, e);
                }
            }
            Collections.sort(d.prefixes, (a, b) -> b.length() - a.length());
            instance = d;
        }
        return instance;
    }

    /** Adds an operation: page (a path such as "/zdt/zzb_ml.jsp") with CZ=cz ("" for none). */
    public void op(String page, String cz, Handler.Op op) {
        String key = page + "?CZ=" + cz;
        if (ops.containsKey(key))
            throw new IllegalStateException("stand-in: " + key + " claimed by " + owners.get(key) + " and " + current);
        ops.put(key, op);
        owners.put(key, current);
        if (page.endsWith("*")) prefixes.add(page);
    }

    /** Adds a page that has no CZ (its own operation), or a path prefix ending in "*". */
    public void page(String path, Handler.Op op) {
        op(path, "", op);
    }

    /** Runs the operation of a request, under the store's lock. */
    public Reply handle(Request q) {
        Handler.Op op = ops.get(q.path + "?CZ=" + q.cz());
        if (op == null) op = ops.get(q.path + "?CZ=");
        if (op == null)
            for (String p : prefixes)
                if (q.path.startsWith(p.substring(0, p.length() - 1))) {
                    op = ops.get(p + "?CZ=" + q.cz());
                    if (op == null) op = ops.get(p + "?CZ=");
                    if (op != null) break;
                }
        if (op == null) {
            System.err.println("stand-in: no operation for " + q.method + " " + q.path + " CZ=" + q.cz());
            return Reply.text("服务器未提供此操作：" + q.path + " CZ=" + q.cz());
        }
        try {
            Object r;
            synchronized (Store.class) {
                r = op.run(q);
            }
            return r instanceof Reply ? (Reply) r : Reply.text(String.valueOf(r));
        } catch (Handler.Refusal e) {
            return Reply.text(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.text("服务器出错：" + e);
        }
    }

    /** Names of the top-level classes of package standin on the class path. */
    static TreeSet<String> handlerClassNames() {
        TreeSet<String> names = new TreeSet<>();
        try {
            ClassLoader cl = Dispatcher.class.getClassLoader();
            List<URL> urls = new ArrayList<>();
            for (Enumeration<URL> e = cl.getResources("standin"); e.hasMoreElements(); ) urls.add(e.nextElement());
            URL self = Dispatcher.class.getResource("Dispatcher.class");
            if (self != null) urls.add(new URL(self, "."));
            for (URL u : urls) {
                if ("file".equals(u.getProtocol())) {
                    String[] files = new File(u.toURI()).list();
                    if (files != null)
                        for (String f : files)
                            if (f.endsWith(".class") && !f.contains("$")) names.add(f.substring(0, f.length() - 6));
                } else if ("jar".equals(u.getProtocol())) {
                    JarURLConnection c = (JarURLConnection) u.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            String n = e.nextElement().getName();
                            if (n.startsWith("standin/") && n.endsWith(".class") && n.indexOf('/', 8) < 0 && !n.contains("$"))
                                names.add(n.substring(8, n.length() - 6));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in: cannot list package standin: " + e, e);
        }
        return names;
    }
}
