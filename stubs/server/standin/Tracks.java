/*
 * Stand-in for the company server (the real one can't be had here): location tracks (定位轨迹).
 *
 * Kind TRACK: one location point a worker's phone uploaded (zzbService, every WZJK*10 minutes
 * while on duty): CODE, YWY_NAME, RQ (yyyy.MM.dd), FEN (minute of the day, server time), LA, LO
 * (millionths of a degree), GPS (G gps / W wifi / 9 other), GPS_ON, NET_ON, Mock, LOC_DZ (address),
 * IMEI, JULI (metres from the day's previous point), MOVE_FLAG, DW_POINT ("lo|la"), c_time.
 * The upload also keeps the person's last position on his STAFF row (LA, LO, WDWZ, TIME).
 * Kind KEFUHELP: a request to customer service to check someone's track of a day (zdt_xxfk).
 * The service company's staff (Vendor.java) may ask for the track of any account (zdt专用 帐号查轨迹);
 * the others for themselves and those they head (Attend.who).
 *
 *   zzb_ml4.jsp        ZZB_LOC            one track point of the caller (la, lo, GPS, GPS_ON, NET_ON,
 *                                         Mock, c_time, imei, LOC_DZ) -> "ok:"
 *   zzb_daibanshiyi.jsp TEST_LIST_GPS_10F the day RQ of YWY_NAME on the track map: header ADD_KH_GPS_FLAG,
 *                                         wl_lo, wl_la (fence centre, degrees), wl_bj (radius, m; the
 *                                         company's settings, 0 when none), YWY_PHONE; one line a point
 *                                         (&NAME=…), his check-ins (QD_TYPE = their type) and TRACK points
 *                                         in time order
 *   zzb_ml3.jsp        LIST_QIANDAO       the same day's attendance (Attend.day) in the header, with
 *                                         zt_msg, yg_dwzq, DQ_FEN, QD_SB_FLAG, YWY_GZ_ZT_S, zh_dw_rq; then
 *                                         his check-ins (&NAME=…, QD_D "h:m")
 *   zzb_ml3.jsp        KEFU_HELP          TITLE, MSG, YWY_NAME, RQ -> stored, "ok:"
 *   /m/zzb_guiji_zt.jsp                   the track-state help page (plain)
 */
package standin;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class Tracks implements Handler {

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml4.jsp", "ZZB_LOC", Tracks::upload);
        d.op("/zdt/zzb_daibanshiyi.jsp", "TEST_LIST_GPS_10F", Tracks::dayTrack);
        d.op("/zdt/zzb_ml3.jsp", "LIST_QIANDAO", Tracks::dayCheckins);
        d.op("/zdt/zzb_ml3.jsp", "KEFU_HELP", Tracks::askService);
        d.page("/m/zzb_guiji_zt.jsp", q -> Reply.page("轨迹状态", "<p>绿色：上班状态，正在按公司设定的间隔定位；灰色：下班状态，不定位。</p>"
                + "<p>签到上班启动定位，签到下班停止定位。轨迹上两点之间超过间隔很多，说明那段时间手机没有定位"
                + "（关机、无网络、定位权限关闭、app被手机清理），请按《账户管理-手机设置》检查手机。</p>"
                + "<p>图标：GPS定位、wifi定位、基站定位、签到点；×为定位失败。</p>"));
    }

    static int num(String s) {
        try {
            return Integer.parseInt(Attend.val(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Great-circle metres between two points given in millionths of a degree. */
    static long metres(long la1, long lo1, long la2, long lo2) {
        double a1 = Math.toRadians(la1 / 1e6), a2 = Math.toRadians(la2 / 1e6);
        double dLa = a2 - a1, dLo = Math.toRadians((lo2 - lo1) / 1e6);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dLo / 2), 2);
        return Math.round(2 * 6378100.0 * Math.asin(Math.sqrt(h)));
    }

    static List<Map<String, String>> points(String code, String name, String rq) {
        List<Map<String, String>> l = Store.where("TRACK", t -> code.equals(t.get("CODE")) && name.equals(t.get("YWY_NAME"))
                && rq.equals(t.get("RQ")));
        l.sort(Comparator.comparingInt(t -> num(t.get("FEN"))));
        return l;
    }

    /** ZZB_LOC: one track point of the caller. */
    static Object upload(Request q) {
        Map<String, String> u = q.user();
        long la, lo;
        try {
            la = Long.parseLong(Attend.val(q.p("la")));
            lo = Long.parseLong(Attend.val(q.p("lo")));
        } catch (NumberFormatException e) {
            la = 0;
            lo = 0;
        }
        String code = q.code(), name = u.get("NAME"), rq = Store.today();
        LocalTime now = LocalTime.now();
        List<Map<String, String>> day = points(code, name, rq);
        long juli = 0;
        if (!day.isEmpty() && la != 0) {
            Map<String, String> p = day.get(day.size() - 1);
            juli = metres(num(p.get("LA")), num(p.get("LO")), la, lo);
        }
        String gps = Attend.val(q.p("GPS"));
        Store.add("TRACK", "CODE", code, "YWY_NAME", name, "RQ", rq, "FEN", "" + (now.getHour() * 60 + now.getMinute()),
                "LA", "" + la, "LO", "" + lo, "GPS", "G".equals(gps) || "W".equals(gps) ? gps : "9",
                "GPS_ON", Attend.val(q.p("GPS_ON")), "NET_ON", Attend.val(q.p("NET_ON")), "Mock", Attend.val(q.p("Mock")),
                "LOC_DZ", q.p("LOC_DZ"), "IMEI", Attend.val(q.p("imei")), "JULI", "" + juli, "MOVE_FLAG", "0",
                "DW_POINT", lo + "|" + la, "c_time", Attend.val(q.p("c_time")));
        if (la != 0 || lo != 0) {
            u.put("LA", "" + la);
            u.put("LO", "" + lo);
            u.put("WDWZ", q.p("LOC_DZ"));
            u.put("TIME", Attend.now());
        }
        return "ok:";
    }

    /** The STAFF row of YWY_NAME: any account for the service company's staff (zdt专用 帐号查轨迹), else Attend.who. */
    static Map<String, String> person(Request q) {
        String n = Attend.val(q.p("YWY_NAME"));
        Map<String, String> s = n.isEmpty() ? null : Store.find("STAFF", "NAME", n);
        return s != null && Vendor.isVendor(q.code()) ? s : Store.find("STAFF", "NAME", Attend.who(q, n));
    }

    /** TEST_LIST_GPS_10F (see the top comment). */
    static Object dayTrack(Request q) {
        Map<String, String> s = person(q), co = Accounts.company(Attend.val(s.get("CODE")));
        String name = s.get("NAME"), code = Attend.val(s.get("CODE"));
        String rq = Attend.d(Attend.date(q.p("RQ")));
        String header = Wire.pairs("ADD_KH_GPS_FLAG", Attend.setting(co, "ADD_KH_GPS_FLAG", "0"),
                "wl_lo", Attend.setting(co, "wl_lo", "0"), "wl_la", Attend.setting(co, "wl_la", "0"),
                "wl_bj", Attend.setting(co, "wl_bj", "0"), "YWY_PHONE", Attend.val(s.get("PHONE")));
        List<Map<String, String>> all = new ArrayList<>();
        for (Map<String, String> c : Checkins.of(code, name, rq)) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("NAME", Attend.val(c.get("KH_CODE")));
            r.put("KH_JIANCHENG", Attend.val(c.get("KH_JIANCHENG")));
            r.put("QD_TYPE", c.get("TYPE"));
            r.put("FEN", "" + Attend.minutes(c.get("TIME")));
            r.put("Mock", Attend.val(c.get("Mock")));
            r.put("OBJ_LB", Attend.val(c.get("OBJ_LB")));
            r.put("OBJ_JB", Attend.val(c.get("OBJ_JB")));
            r.put("LO", c.get("LO"));
            r.put("LA", c.get("LA"));
            r.put("JULI", Attend.val(c.get("JL_KH")));
            r.put("GPS", "1".equals(c.get("gps")) ? "G" : "1".equals(c.get("wifi")) ? "W" : "9");
            r.put("GPS_ON", Attend.val(c.get("gps")));
            r.put("NET_ON", Attend.val(c.get("net")));
            r.put("LOC_DZ", Attend.val(c.get("DZ")));
            r.put("DW_POINT", c.get("LO") + "|" + c.get("LA"));
            all.add(r);
        }
        for (Map<String, String> t : points(code, name, rq)) {
            Map<String, String> r = new LinkedHashMap<>(t);
            r.put("NAME", "");
            r.put("QD_TYPE", "");
            all.add(r);
        }
        all.sort(Comparator.comparingInt(r -> num(r.get("FEN"))));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : all)
            lines.add(Wire.rec(r, "NAME", "KH_JIANCHENG", "QD_TYPE", "FEN", "Mock", "OBJ_LB", "OBJ_JB", "LO", "LA", "JULI",
                    "MOVE_FLAG", "GPS", "GPS_ON", "NET_ON", "LOC_DZ", "DW_POINT", "IMEI"));
        return Wire.list(header, lines);
    }

    /** LIST_QIANDAO (see the top comment). */
    static Object dayCheckins(Request q) {
        Map<String, String> s = person(q), co = Accounts.company(Attend.val(s.get("CODE")));
        String name = s.get("NAME"), code = Attend.val(s.get("CODE"));
        LocalDate day = Attend.date(q.p("RQ"));
        String rq = Attend.d(day);
        Map<String, String> a = Attend.day(name, day);
        List<Map<String, String>> checkins = Checkins.of(code, name, rq);
        boolean clockedIn = checkins.stream().anyMatch(c -> "A".equals(c.get("TYPE")));
        int wzjk = Math.round(10 * Float.parseFloat(Attend.setting(co, "WZJK", "1")));
        LocalTime now = LocalTime.now();
        int dqFen = day.equals(LocalDate.now()) ? now.getHour() * 60 + now.getMinute() : 1440;
        // the last 7 days with check-ins or track points
        TreeSet<String> days = new TreeSet<>(Comparator.reverseOrder());
        for (Map<String, String> c : Store.where("CHECKIN", c -> code.equals(c.get("CODE")) && name.equals(c.get("YWY_NAME")))) days.add(c.get("RQ"));
        for (Map<String, String> t : Store.where("TRACK", t -> code.equals(t.get("CODE")) && name.equals(t.get("YWY_NAME")))) days.add(t.get("RQ"));
        List<String> recent = new ArrayList<>(days);
        String zh = String.join(",", recent.subList(0, Math.min(7, recent.size())));
        int n = points(code, name, rq).size();
        String zt = (clockedIn ? "当日已签到上班" : "当日未签到上班") + "<br>定位间隔：" + wzjk + "分钟<br>当日定位点：" + n + "个";
        Map<String, String> h = new LinkedHashMap<>();
        h.put("zt_msg", zt);
        h.put("yg_dwzq", "" + wzjk);
        h.put("DQ_FEN", "" + dqFen);
        h.put("QD_SB_FLAG", clockedIn ? "1" : "0");
        h.put("YWY_GZ_ZT_S", Attend.val(s.get("QD_TYPE")));
        h.put("zh_dw_rq", zh);
        h.put("KQROWID", a == null ? "" : a.get("XROWID"));
        h.put("SP_SX", a == null ? (Attend.reviewOpen(co, day) ? "1" : "0") : a.get("SP_SX"));
        h.put("KQ_JF", a == null ? Attend.setting(co, "KQ_JF", "10") : a.get("KQ_JF"));
        for (String k : new String[]{"BR_MYD", "SH_DATE", "SH_JIEGUO_STR", "SH_JIEGUO", "SB_TIME", "SF_FEN", "SH_MSG",
                "BF_TIME_LEN", "dwd_sl", "time_start", "time_end", "TIME_LEN", "qs_dwd_sc", "SH_REN", "dw_yc_time"})
            h.put(k, a == null ? "" : a.get(k));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> c : checkins) {
            Map<String, String> r = new LinkedHashMap<>(c);
            r.put("NAME", Attend.val(c.get("KH_CODE")));
            r.put("QD_D", c.get("TIME"));
            lines.add(Wire.rec(r, "NAME", "TYPE", "QD_D", "KH_JIANCHENG", "OBJ_LB", "OBJ_JB", "LO", "LA", "XROWID", "PIC_NAME",
                    "BEIZHU", "DZ", "SH_REN", "SH_DATE", "SH_JIEGUO", "SH_MSG", "KH_NAME", "KH_NAME_S", "KH_LO", "KH_LA"));
        }
        return Wire.list(Wire.rec(h, h.keySet().toArray(new String[0])), lines);
    }

    /** KEFU_HELP: a request to customer service to check YWY_NAME's track of day RQ. */
    static Object askService(Request q) {
        Map<String, String> u = q.user();
        Store.add("KEFUHELP", "XH", "" + Store.next("KEFUHELP"), "CODE", q.code(), "AP_NAME", u.get("NAME"),
                "YWY_NAME", Attend.val(q.p("YWY_NAME")), "RQ", Attend.val(q.p("RQ")), "TITLE", q.p("TITLE"),
                "MSG", q.p("MSG"), "TIME", Attend.now());
        return "ok:";
    }
}
