package com.weldero.zzb.zdtzzb.support;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.weldero.zzb.zdtzzb.config;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.Accounts;
import standin.Dispatcher;
import standin.Handler;
import standin.Server;
import standin.Store;
import standin.Wire;

/**
 * Test support for every area: the server stand-in (stubs/server, package standin) running in this
 * JVM, and the app pointed at it through its own setting.
 * <p>
 * Extend {@link StandinTest}: before each test the stand-in is started (once, on a free port of the
 * loopback address), its store is reset to the seed files, and the app is pointed at it (config's
 * servers and the prefs ZDT_SERVER_sp that the network set-up writes, dated today so that no start
 * asks again). Then:
 * <pre>
 *   String code = Standin.company(0);          // a company registered today (7-day trial); its code
 *   String y = Standin.account(code, "Y");     // an account of role A G Y N W C D F; login name, password PASSWORD
 *   Standin.signIn(y);                         // logged in: a session on the stand-in and the app's prefs as login leaves them
 *   ... start the screen as its caller does, click ...
 *   Standin.waitFor("the list", () -> ...);    // idles the main looper while worker threads talk to the stand-in
 *   Intent next = Standin.started("menu_ywy_Grid_Activity");  // waits for that screen to be started
 *   Store.find("KIND", "FIELD", value);        // what the stand-in stored
 * </pre>
 * {@link #pay} makes a company paid (nothing in the app or the stand-in does). A test whose path
 * calls a host name written in the code (stubs/hosts points them at port 80 of this machine) first
 * calls {@code Assume.assumeTrue(Standin.port80())}: it makes this stand-in answer port 80 too
 * (another test run on the machine may hold it for a while).
 */
public final class Standin {
    public static final String PASSWORD = "test123";
    private static Server server;

    private Standin() {
    }

    /** Starts the stand-in once (per test class loader). */
    public static synchronized void start() {
        if (server != null) return;
        try {
            Store.reset();
            server = Server.start(0);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in did not start: " + e, e);
        }
    }

    /** True when port 80 of this machine reaches this stand-in. Robolectric may load these classes
     *  once per sandbox (e.g. a test class with native graphics), so port 80 is taken once per JVM,
     *  by a relay that passes each connection on to the stand-in of the test that runs now (its port
     *  is kept in a JVM-wide system property); waits up to 30 s while another JVM holds port 80. */
    public static synchronized boolean port80() {
        System.setProperty(RELAY_TARGET, String.valueOf(server.port()));
        for (long end = System.currentTimeMillis() + 30000; !Boolean.getBoolean(RELAY_ON); ) {
            take80();
            if (!Boolean.getBoolean(RELAY_ON) && System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    private static final String RELAY_ON = "standin.port80.relay", RELAY_TARGET = "standin.port80.target";

    private static void take80() {
        synchronized (System.class) {
            if (Boolean.getBoolean(RELAY_ON)) return;
            final java.net.ServerSocket socket;
            try {
                socket = new java.net.ServerSocket(80, 50, java.net.InetAddress.getLoopbackAddress());
            } catch (java.io.IOException e) {
                return;      // held by another process
            }
            System.setProperty(RELAY_ON, "true");
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        java.net.Socket in = socket.accept();
                        java.net.Socket out = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(),
                                Integer.parseInt(System.getProperty(RELAY_TARGET)));
                        pipe(in, out);
                        pipe(out, in);
                    } catch (Exception e) {
                        // a connection that could not be passed on
                    }
                }
            }, "stand-in port 80 relay");
            t.setDaemon(true);
            t.start();
        }
    }

    private static void pipe(java.net.Socket from, java.net.Socket to) {
        Thread t = new Thread(() -> {
            try (InputStream i = from.getInputStream()) {
                OutputStream o = to.getOutputStream();
                byte[] b = new byte[8192];
                for (int n; (n = i.read(b)) > 0; ) o.write(b, 0, n);
                to.shutdownOutput();
            } catch (Exception e) {
                // the other side closed
            }
        }, "stand-in port 80 pipe");
        t.setDaemon(true);
        t.start();
    }

    /** host:port of the stand-in, as the network set-up gives it. */
    public static String address() {
        return Server.address();
    }

    /** Uploads an 8x8 JPEG as the company's picture file, as the app's camera upload does. */
    public static void uploadPicture(String code, String file) throws Exception {
        java.io.ByteArrayOutputStream jpg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, jpg);
        String sq = "and-" + code + ":" + file;
        HttpURLConnection up = (HttpURLConnection) new URL("http://" + address() + "/zdt/pic_upload.jsp").openConnection();
        up.setDoOutput(true);
        try (OutputStream o = up.getOutputStream()) {
            o.write(String.format("%-3d", sq.length()).getBytes());
            o.write(sq.getBytes(StandardCharsets.UTF_8));
            o.write(jpg.toByteArray());
        }
        if (!"ok:".equals(new String(up.getInputStream().readAllBytes(), StandardCharsets.UTF_8)))
            throw new AssertionError("the picture was refused: " + file);
    }

    /** Empties the store (seed files only) and points the app at the stand-in. */
    public static void reset() {
        Store.reset();
        // FileProvider keeps each authority's folders for the life of the process; each Robolectric
        // test has folders of its own
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(RELAY_TARGET, String.valueOf(server.port()));
        Context app = RuntimeEnvironment.getApplication();
        config.context = app;
        String a = address();
        config.ZDT_SERVER = a;
        config.Zip_server = a;
        config.Bip_server = a;
        config.zdt6_server = a;
        config.zdt8_server = a;
        config.PIC_SERVER = a;
        config.zdt_server[0] = a;
        config.zdt_server[1] = a;
        app.getSharedPreferences("ZDT_SERVER_sp", Context.MODE_MULTI_PROCESS).edit()
                .putString("date", new SimpleDateFormat("yyyyMMdd").format(new Date()))
                .putString("Zip_server", a).putString("Bip_server", a).putString("zdt6_server", a)
                .putString("zdt8_server", a).putString("ZDT_SERVER", a).putString("PIC_SERVER", a).commit();
    }

    /** A company registered registeredDaysAgo days ago (edition BB 5), in its trial; returns its code. */
    public static String company(int registeredDaysAgo) {
        synchronized (Store.class) {
            int n = unique("TEST_COMPANY");
            Map<String, String> c = Accounts.newCompany("测试企业" + n + "有限公司", "测试" + n,
                    LocalDate.now().minusDays(registeredDaysAgo), "");
            c.put("BB", "5");
            return c.get("CODE");
        }
    }

    /** Pays the company until daysFromToday days from today (a PAYMENT row); only tests do this. */
    public static void pay(String code, int daysFromToday) {
        Store.add("PAYMENT", "CODE", code, "FEE_RQ", LocalDate.now().plusDays(daysFromToday).format(Store.DATE), "JINE", "1000");
    }

    /** An account of role userLb (A G Y N W C D F) in the company; its superior is the company's
     *  last G (else A) made before it. Returns the login name; the password is PASSWORD. */
    /** A number never given before in this JVM: worker threads that an earlier test left running
     *  (menus' refresh loops, the location service ...) then never act on this test's accounts. */
    private static int unique(String kind) {
        synchronized (System.class) {
            int n = Integer.getInteger("standin.unique." + kind, 0) + 1;
            System.setProperty("standin.unique." + kind, String.valueOf(n));
            return n;
        }
    }

    public static String account(String code, String userLb) {
        synchronized (Store.class) {
            String name = String.format("%s%07d", userLb.toLowerCase(), unique("TEST_ACCOUNT"));
            String boss = "";
            for (Map<String, String> r : Store.where("STAFF", r -> code.equals(r.get("CODE"))))
                if ("G".equals(r.get("USER_LB")) || ("A".equals(r.get("USER_LB")) && boss.isEmpty())) boss = r.get("NAME");
            Store.add("STAFF", "NAME", name, "MIMA", PASSWORD, "NAME_S", userLb + "员工" + name.substring(name.length() - 2),
                    "NICHENG", name, "PHONE", "139" + name.substring(1), "USER_LB", userLb, "CODE", code,
                    "P_NAME", "A".equals(userLb) ? "" : boss, "ZT", "AG".contains(userLb) ? "0" : "1",
                    "ZC_D", Store.today());
            return name;
        }
    }

    private static final Set<String> INTS = Set.of("nq_flag", "VER_RQ", "VER_SJ_RQ", "BB", "DDY", "BFJL",
            "DG_DZWL", "XJ_DZWL", "KH_ZFJH_FLAG", "ADD_KH_TZJL", "dcxs_flag");
    private static final Map<String, String> RENAMED = Map.of("VERNAME", "new_VERNAME", "KHLB_NEW", "KHLB_S", "XJXLB_NEW", "XJXLB_S");

    /**
     * Logs in as userName through the stand-in's login page and stores its reply in the app's
     * prefs as the login screen does (SETTING_PREF and its _bak copy, xjd_lb, gz_zt_str, the session
     * in config.set_css …); returns the reply.
     */
    public static String signIn(String userName) {
        return signIn(userName, PASSWORD);
    }

    /** signIn for an account with its own password (one the app registered). */
    public static String signIn(String userName, String password) {
        String r = post("/zdt/m_phone_login.jsp", "&user_name=" + userName + "&user_password=" + password
                + "&imei=" + config.getIMEI(RuntimeEnvironment.getApplication()) + "&VER=1.0");
        if (!r.startsWith("ok:")) throw new AssertionError("login of " + userName + ": " + r);
        Map<String, String> f = Wire.fields(r.substring(3));
        Context app = RuntimeEnvironment.getApplication();
        for (String file : new String[]{"SETTING_PREF", "SETTING_PREF_bak"}) {
            SharedPreferences.Editor e = app.getSharedPreferences(file, Context.MODE_MULTI_PROCESS).edit();
            f.forEach((k, v) -> {
                String key = RENAMED.getOrDefault(k, k);
                if (INTS.contains(k)) e.putInt(key, toInt(v));
                else e.putString(key, v);
            });
            e.putString("user_name", userName).putString("user_password", password).putBoolean("checkBox", true)
                    .putString("start_run", "start_run").putInt("login", 1).putString("khlb_jb", levels(f.get("KHLB_NEW")))
                    .putString("xjdlb_jb", levels(f.get("XJDLB_NEW"))).putString("xjxlb_jb", levels(f.get("XJXLB_NEW"))).commit();
        }
        app.getSharedPreferences("xjd_lb", Context.MODE_MULTI_PROCESS).edit()
                .putString("XJDLB_S", f.get("XJDLB_NEW")).putString("KQJG", f.get("KQJG")).commit();
        app.getSharedPreferences("SETTING_PREF_dq_date", Context.MODE_MULTI_PROCESS).edit()
                .putInt("server_dq_date", toInt(f.get("server_dq_date"))).commit();
        app.getSharedPreferences("gz_zt_str", Context.MODE_MULTI_PROCESS).edit().putString("gz_zt_str_user_name", userName)
                .putString("gz_zt_str", f.getOrDefault("QD_TYPE", "")).putFloat("WZJK", toInt(f.get("WZJK")))
                .putString("gz_zt_str_date", new SimpleDateFormat("yyyyMMdd").format(new Date())).commit();
        app.getSharedPreferences("dw_gjds", Context.MODE_MULTI_PROCESS).edit().putInt("dw_gjds", toInt(f.get("dw_gjds"))).commit();
        config.dcxs_flag = toInt(f.get("dcxs_flag"));
        config.set_css("Msession", f.get("Msession"));
        config.set_css("user_name", userName);
        return r;
    }

    /** Runs job and returns the query strings of the requests for page with CZ=cz that reached the stand-in meanwhile. */
    @SuppressWarnings("unchecked")
    public static List<String> queriesDuring(String page, String cz, Runnable job) {
        try {
            java.lang.reflect.Field f = Dispatcher.class.getDeclaredField("ops");
            f.setAccessible(true);
            Map<String, Handler.Op> ops = (Map<String, Handler.Op>) f.get(Dispatcher.get());
            String key = page + "?CZ=" + cz;
            Handler.Op op = ops.get(key);
            List<String> seen = new CopyOnWriteArrayList<>();
            ops.put(key, q -> {
                seen.add(q.query);
                return op.run(q);
            });
            try {
                job.run();
            } finally {
                ops.put(key, op);
            }
            return seen;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs a form text to a page of the stand-in (as the app would) and returns the reply. */
    public static String post(String pathAndQuery, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address() + pathAndQuery).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in " + pathAndQuery + ": " + e, e);
        }
    }

    /** True when an alert dialog shown in this test has a message the check accepts: another dialog
     *  (a menu's own location alert, a slow reply of an earlier screen) may come up after it. */
    public static boolean anyAlert(java.util.function.Predicate<String> check) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.widget.TextView t = d.findViewById(android.R.id.message);
            if (d instanceof android.app.AlertDialog && t != null && t.getText() != null && check.test(t.getText().toString()))
                return true;
        }
        return false;
    }

    /** Runs the main looper's due work until the condition holds (30 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until a screen of that simple class name is started (other starts are passed over); returns its intent. */
    public static Intent started(String simpleClassName) {
        Intent[] found = new Intent[1];
        ShadowApplication in = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(simpleClassName + " to start", () -> {
            for (Intent i; (i = in.getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith("." + simpleClassName)) {
                    found[0] = i;
                    return true;
                }
            return false;
        });
        return found[0];
    }

    private static int toInt(String v) {
        try {
            return (int) Float.parseFloat(v);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The "^code,extra" list of the level entries, as login builds khlb_jb from KHLB_NEW. */
    private static String levels(String list) {
        StringBuilder b = new StringBuilder();
        for (String entry : (list == null ? "" : list).split("\\^")) {
            String[] p = entry.split(",", 3);
            if (p[0].length() > 1) b.append('^').append(p[0]).append(p.length > 2 ? "," + p[2] : "");
        }
        return b.toString();
    }
}
