/*
 * Stand-in for the company server (the real one can't be had here): attendance days (考勤), their
 * review, and the performance points (绩效分).
 *
 * Kind ATTEND holds only what a reviewer stored (KAOQING_SH): XROWID, CODE, NAME, RQ (yyyy.MM.dd),
 * SH_JIEGUO (a code of the company's KQJG list), SH_MSG, BR_MYD (score), SF_FEN (reward points),
 * SB_TIME (work time "h:m"), SH_DATE, SH_REN.  Everything else of a day is computed when asked, from
 * the stored check-ins (CHECKIN, Checkins.java), track points (TRACK, when any), visit times
 * (VISITTIME) and approved leave (LEAVE, Leaves.java):
 *   time_start / time_end  minute of the day of the 上班 (A) and 下班 (B) check-ins, paired as the
 *                          app explains it (kaoqing_shrkq 《上班时长》): of consecutive A the last
 *                          counts, of consecutive B the first; TIME_LEN = the sum of the A→B spans
 *                          (0 for A without B, B without A, B before A);
 *   dwd_sl                 the number of location points of the day (check-ins and track points);
 *   qs_dwd_sc, dw_yc_time  the longest span in minutes without a point while on duty, and when;
 *   SP_SX                  "1" while the day may still be reviewed (the company's SP_SX days);
 *   an approved leave that covers a day without a review gives that day the leave's result code.
 * The review screen judges late (上班 after the code's start time), early (下班 before its end time)
 * and absent (too few points or too short a work time) from these against the KQJG list.
 * The days listed are those in the range, up to today, that have a check-in, a review or leave.
 *
 * Points of a day (JXF_LIST): visit points = the PS_FEN of the day's reviewed VISIT answers, report
 * points = those of REPORT answers (when that kind exists), attendance points = the review's BR_MYD,
 * reward points = its SF_FEN.
 */
package standin;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Attend implements Handler {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy.MM.dd HH:mm");

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml3.jsp", "KAOQING_LIST", Attend::days);
        d.op("/zdt/zzb_ml3.jsp", "WO_KAOQING_LIST", Attend::days);
        d.op("/zdt/zzb_daibanshiyi.jsp", "KAOQING_LIST", Attend::days);
        d.op("/zdt/zzb_daibanshiyi.jsp", "WO_KAOQING_LIST", Attend::days);
        d.op("/zdt/zzb_ml3.jsp", "KAOQING_R_LIST", Attend::teamDay);
        d.op("/zdt/zzb_ml3.jsp", "KAOQING_SH", Attend::review);
        d.op("/zdt/zzb_ml2.jsp", "KAOQING_SQSP", Attend::askReview);
        d.op("/zdt/zzb_ml2.jsp", "LIST_WDXJ_KQSH", Attend::reviewable);
        d.op("/zdt/zzb_ml.jsp", "JXF_LIST", Attend::points);
        d.op("/zdt/zzb_ml.jsp", "JXF_LIST_INDEX", Attend::pointsOfDay);
    }

    // ---------------------------------------------------------------- helpers (also used by the other attendance files)

    /** A date as the app sends it ("2026.5.3", "2026.05.03", "2026-5-3"). */
    static LocalDate date(String s) {
        if (s == null || s.trim().isEmpty() || s.trim().equals("null")) throw new Refusal("请选择日期。");
        String[] p = s.trim().split("[.\\-/]");
        try {
            return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim()));
        } catch (Exception e) {
            throw new Refusal("日期错误：" + s);
        }
    }

    static String d(LocalDate day) {
        return day.format(Store.DATE);
    }

    static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0].trim()) * 60 + Integer.parseInt(p[1].trim());
    }

    static String hm(int minutes) {
        return (minutes / 60) + ":" + (minutes % 60);
    }

    static String val(String s) {
        return s == null || s.equals("null") ? "" : s.trim();
    }

    /** A company setting (its own field, else the seed's defaults), or dflt. */
    static String setting(Request q, String key, String dflt) {
        return setting(q.company(), key, dflt);
    }

    /** A setting of company c (its own field, else the seed's defaults), or dflt. */
    static String setting(Map<String, String> c, String key, String dflt) {
        String v = Accounts.setting(c, "COMPANY_DEFAULTS", key);
        return v == null || v.isEmpty() ? dflt : v;
    }

    /** The staff a person heads: his subordinates at every level (for an administrator: the whole company). */
    static List<Map<String, String>> team(String code, String head) {
        Map<String, String> h = Store.find("STAFF", "NAME", head);
        if (h != null && "A".equals(h.get("USER_LB")))
            return Store.where("STAFF", s -> code.equals(s.get("CODE")) && !head.equals(s.get("NAME")));
        List<Map<String, String>> out = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        seen.add(head);
        List<String> level = List.of(head);
        while (!level.isEmpty()) {
            List<String> next = new ArrayList<>();
            for (String p : level)
                for (Map<String, String> s : Store.where("STAFF", s -> code.equals(s.get("CODE")) && p.equals(s.get("P_NAME"))))
                    if (seen.add(s.get("NAME"))) {
                        out.add(s);
                        next.add(s.get("NAME"));
                    }
            level = next;
        }
        return out;
    }

    /** The direct subordinates of p (of the caller when p is empty); an administrator also heads those without a superior. */
    static List<Map<String, String>> direct(Request q, String p) {
        String code = q.code();
        String head = val(p).isEmpty() ? q.userName() : val(p);
        Map<String, String> h = Store.find("STAFF", "NAME", head);
        boolean admin = h != null && "A".equals(h.get("USER_LB"));
        return Store.where("STAFF", s -> code.equals(s.get("CODE")) && !head.equals(s.get("NAME"))
                && (head.equals(s.get("P_NAME")) || admin && val(s.get("P_NAME")).isEmpty()));
    }

    /** True when the caller heads that person (at any level). */
    static boolean heads(Request q, String name) {
        for (Map<String, String> s : team(q.code(), q.userName())) if (name.equals(s.get("NAME"))) return true;
        return false;
    }

    /** The person a list is about: NAME when given (himself or one he heads), else the caller. */
    static String who(Request q, String name) {
        String n = val(name);
        if (n.isEmpty() || n.equals(q.userName())) return q.userName();
        Map<String, String> s = Store.find("STAFF", "NAME", n);
        if (s == null || !q.code().equals(s.get("CODE"))) throw new Refusal("没有这个员工：" + n);
        if (!heads(q, n)) throw new Refusal("您不是" + s.get("NAME_S") + "的上级，不能查看。");
        return n;
    }

    /** A STAFF row as the person pickers read it (marker &NAME=; PICF is required; TIME is the photo's time in ms). */
    static String staffRec(Map<String, String> s) {
        Map<String, String> pic = Photos.picture(val(s.get("CODE")), "YWY_PIC_" + s.get("NAME") + ".jpg");
        Map<String, String> r = new LinkedHashMap<>(s);
        r.put("PICF", pic == null ? "0" : "1");
        r.put("TIME", pic == null ? "" : "" + LocalDateTime.parse(pic.get("TIME"), Team.PIC_TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        return Wire.rec(r, "NAME", "USER_LB", "ZC_D", "ZJ_D", "LA", "LO", "WDWZ", "TIME", "PICF", "NAME_S", "XB_S",
                "BM", "ZW", "ZJ_NO", "PHONE", "DW", "DZ", "TEL", "BZ", "NICHENG");
    }

    /** Whether day may still be reviewed: within the company's SP_SX days (the day itself counts as 0). */
    static boolean reviewOpen(Request q, LocalDate day) {
        return reviewOpen(q.company(), day);
    }

    static boolean reviewOpen(Map<String, String> c, LocalDate day) {
        int days;
        try {
            days = Integer.parseInt(setting(c, "SP_SX", "3"));
        } catch (NumberFormatException e) {
            days = 3;
        }
        long ago = ChronoUnit.DAYS.between(day, LocalDate.now());
        return ago >= 0 && ago <= days;
    }

    // ---------------------------------------------------------------- one day of one person

    /** The ATTEND fields of one person's day (see the top comment), by his company's settings; null when the day has nothing. */
    public static Map<String, String> day(String name, LocalDate day) {
        String code = val(Store.find("STAFF", "NAME", name).get("CODE")), rq = d(day);
        Map<String, String> co = Accounts.company(code);
        List<Map<String, String>> checkins = Checkins.of(code, name, rq);
        Map<String, String> review = Store.where("ATTEND", a -> code.equals(a.get("CODE")) && name.equals(a.get("NAME"))
                && rq.equals(a.get("RQ"))).stream().findFirst().orElse(null);
        Map<String, String> leave = Leaves.approvedOn(code, name, day);
        if (checkins.isEmpty() && review == null && leave == null) return null;

        // 上班/下班 pairs: of consecutive A the last counts, of consecutive B the first
        Integer start = null, first = null, last = null;
        int len = 0;
        List<int[]> spans = new ArrayList<>();
        for (Map<String, String> c : checkins) {
            int t = minutes(c.get("TIME"));
            if ("A".equals(c.get("TYPE"))) start = t;
            else if ("B".equals(c.get("TYPE")) && start != null) {
                if (t > start) {
                    spans.add(new int[]{start, t});
                    len += t - start;
                }
                start = null;
            }
        }
        int timeStart = 0, timeEnd = 0;
        if (!spans.isEmpty()) {
            timeStart = spans.get(0)[0];
            timeEnd = spans.get(spans.size() - 1)[1];
        } else if (start != null) timeStart = start;

        // location points of the day: check-ins and track points
        TreeSet<Integer> points = new TreeSet<>();
        int dwd = 0;
        for (Map<String, String> c : checkins) {
            points.add(minutes(c.get("TIME")));
            dwd++;
        }
        for (Map<String, String> t : Store.where("TRACK", t -> code.equals(t.get("CODE")) && name.equals(t.get("YWY_NAME"))
                && rq.equals(t.get("RQ")))) {
            try {
                points.add(Integer.parseInt(t.get("FEN")));
                dwd++;
            } catch (Exception ignored) {
            }
        }
        int gap = 0;
        String gapAt = "";
        for (int[] s : spans) {
            int prev = s[0];
            for (int p : points.subSet(s[0], false, s[1], true)) {
                if (p - prev > gap) {
                    gap = p - prev;
                    gapAt = hm(prev) + "-" + hm(p);
                }
                prev = p;
            }
        }

        // visit time of the day (现场记录 start and end)
        String bfq = "", bfz = "", bflen = "";
        for (Map<String, String> v : Store.where("VISITTIME", v -> code.equals(v.get("CODE")) && name.equals(v.get("YWY_NAME"))
                && rq.equals(v.get("RQ")))) {
            String s = val(v.get("START")), e = val(v.get("END"));
            if (!s.isEmpty() && (bfq.isEmpty() || s.compareTo(bfq) < 0)) bfq = s;
            if (!e.isEmpty() && e.compareTo(bfz) > 0) bfz = e;
        }
        if (!bfq.isEmpty() && !bfz.isEmpty() && bfz.compareTo(bfq) > 0) bflen = hm(minutes(bfz) - minutes(bfq));
        else bfz = "";

        Map<String, String> r = new LinkedHashMap<>();
        r.put("RQ", rq);
        r.put("NAME", name);
        r.put("XROWID", review == null ? "" : review.get("XROWID"));
        r.put("BR_MYD", review == null ? "" : review.get("BR_MYD"));
        r.put("SF_FEN", review == null ? "" : review.get("SF_FEN"));
        String jg = review != null ? review.get("SH_JIEGUO") : leave != null ? leave.get("SH_JIEGUO") : "";
        r.put("SH_DATE", review != null ? review.get("SH_DATE") : leave != null ? leave.get("SP_D") : "");
        r.put("SH_JIEGUO", jg);
        r.put("SH_JIEGUO_STR", jg);
        r.put("SH_MSG", review != null ? review.get("SH_MSG") : leave != null ? "请假：" + val(leave.get("SHIYOU")) : "");
        r.put("SH_REN", review != null ? review.get("SH_REN") : leave != null ? leave.get("SP_REN") : "");
        r.put("SP_SX", reviewOpen(co, day) ? "1" : "0");
        r.put("KQ_JF", setting(co, "KQ_JF", "10"));
        r.put("SB_TIME", review != null && !val(review.get("SB_TIME")).isEmpty() ? review.get("SB_TIME") : hm(len));
        r.put("BF_TIME_Q", bfq);
        r.put("BF_TIME_Z", bfz);
        r.put("BF_TIME_LEN", bflen);
        r.put("dwd_sl", "" + dwd);
        r.put("time_start", "" + timeStart);
        r.put("time_end", "" + timeEnd);
        r.put("TIME_LEN", "" + len);
        r.put("qs_dwd_sc", "" + gap);
        r.put("dw_yc_time", gapAt);
        return r;
    }

    static final String[] DAY_FIELDS = {"RQ", "XROWID", "BR_MYD", "SF_FEN", "SH_DATE", "SH_JIEGUO", "SH_JIEGUO_STR",
            "SH_MSG", "SH_REN", "SP_SX", "KQ_JF", "SB_TIME", "BF_TIME_Q", "BF_TIME_Z", "BF_TIME_LEN", "dwd_sl",
            "time_start", "time_end", "TIME_LEN", "qs_dwd_sc", "dw_yc_time"};

    /** KAOQING_LIST / WO_KAOQING_LIST: the attendance days of NAME (or the caller) from QSRQ to ZZRQ. */
    static Object days(Request q) {
        String name = who(q, "WO_KAOQING_LIST".equals(q.cz()) ? "" : q.p("NAME"));
        LocalDate from = date(q.p("QSRQ")), to = date(q.p("ZZRQ"));
        if (to.isAfter(LocalDate.now())) to = LocalDate.now();
        List<String> lines = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            Map<String, String> r = day(name, day);
            if (r != null) lines.add(Wire.rec(r, DAY_FIELDS));
        }
        return Wire.list("", lines);
    }

    /** KAOQING_R_LIST: one day (RQ) of every direct subordinate of P_NAME (of the caller when empty). */
    static Object teamDay(Request q) {
        LocalDate day = date(q.p("RQ"));
        String p = val(q.p("P_NAME"));
        if (!p.isEmpty() && !p.equals(q.userName()) && !heads(q, p)) throw new Refusal("无权查看。");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : direct(q, p)) {
            Map<String, String> r = day(s.get("NAME"), day);
            if (r == null) r = new LinkedHashMap<>(Map.of("RQ", d(day), "NAME", s.get("NAME"), "SP_SX",
                    reviewOpen(q, day) ? "1" : "0", "KQ_JF", setting(q, "KQ_JF", "10"), "SB_TIME", "0:0"));
            lines.add(Wire.rec(r, DAY_FIELDS) + Wire.rec(s, "NAME", "NAME_S"));
        }
        return Wire.list("", lines);
    }

    /** KAOQING_SH: a superior's review of one person's day. Answers "ok:&ROWID=<id>" (nothing after it). */
    static Object review(Request q) {
        String name = val(q.p("NAME"));
        Map<String, String> s = Store.find("STAFF", "NAME", name);
        if (s == null || !q.code().equals(s.get("CODE"))) throw new Refusal("没有这个员工：" + name);
        if (name.equals(q.userName())) throw new Refusal("不能审核自己的考勤。");
        if (!heads(q, name)) throw new Refusal("您不是" + s.get("NAME_S") + "的上级，不能审核其考勤。");
        LocalDate day = date(q.p("RQ"));
        if (!reviewOpen(q, day)) throw new Refusal("已过审核期限（" + setting(q, "SP_SX", "3") + "天），不能再审核。");
        String type = val(q.p("TYPE"));
        boolean known = false;
        for (String part : setting(q, "KQJG", "").split(",\\^"))
            if (!type.isEmpty() && part.startsWith(type + ",")) known = true;
        if (!known || type.equals("_O")) throw new Refusal("考勤结果不对：" + type);
        int full;
        try {
            full = Integer.parseInt(setting(q, "KQ_JF", "10"));
        } catch (NumberFormatException e) {
            full = 10;
        }
        int score, fen;
        try {
            score = Integer.parseInt(val(q.p("BR_MYD")).isEmpty() ? "0" : val(q.p("BR_MYD")));
            fen = Integer.parseInt(val(q.p("SF_FEN")).isEmpty() ? "0" : val(q.p("SF_FEN")));
        } catch (NumberFormatException e) {
            throw new Refusal("分数必须是整数。");
        }
        if (score < 0 || score > full) throw new Refusal("绩效评分为 0-" + full + " 之间的整数");
        String code = q.code(), rq = d(day);
        Map<String, String> a = Store.where("ATTEND", r -> code.equals(r.get("CODE")) && name.equals(r.get("NAME"))
                && rq.equals(r.get("RQ"))).stream().findFirst().orElse(null);
        if (a == null) a = Store.add("ATTEND", "XROWID", "" + Store.next("ATTEND"), "CODE", code, "NAME", name, "RQ", rq);
        a.put("SH_JIEGUO", type);
        a.put("SH_MSG", q.p("SHBZ"));
        a.put("BR_MYD", "" + score);
        a.put("SF_FEN", "" + fen);
        a.put("SB_TIME", val(q.p("SB_TIME")));
        a.put("SH_DATE", now());
        a.put("SH_REN", q.userName());
        return "ok:&ROWID=" + a.get("XROWID");
    }

    /** KAOQING_SQSP: the employee asks the company's administrator to review (again) his day RQ: a to-do for each administrator. */
    static Object askReview(Request q) {
        Map<String, String> u = q.user();
        String rq = d(date(q.p("RQ")));
        List<Map<String, String>> admins = Store.where("STAFF", s -> q.code().equals(s.get("CODE")) && "A".equals(s.get("USER_LB")));
        if (admins.isEmpty()) throw new Refusal("贵公司没有系统管理员。");
        for (Map<String, String> a : admins)
            Todos.add(q, u, a, "考勤审批申请：" + val(u.get("NAME_S")) + " " + rq, "申请审批 " + rq + " 的考勤。" + val(q.p("sq_sm")), "1", "0");
        return "ok:";
    }

    /** LIST_WDXJ_KQSH: the direct subordinates of P_NAME (of the caller) whose attendance the caller reviews. */
    static Object reviewable(Request q) {
        String p = val(q.p("P_NAME"));
        if (!p.isEmpty() && !p.equals(q.userName()) && !heads(q, p)) throw new Refusal("无权查看。");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : direct(q, p)) lines.add(staffRec(s));
        return Wire.list("", lines);
    }

    // ---------------------------------------------------------------- points

    static int num(String s) {
        try {
            return Integer.parseInt(val(s));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The answered items (VISIT, and REPORT when that kind exists) of a person on a day. */
    static List<Map<String, String>> answers(String kind, String code, String name, String rq) {
        return Store.where(kind, v -> code.equals(v.get("CODE")) && name.equals(v.get("YWY_NAME")) && rq.equals(v.get("RQ")));
    }

    /** JXF_LIST: points per day of NAME from QSRQ to ZZRQ. */
    static Object points(Request q) {
        String name = who(q, q.p("NAME")), code = q.code();
        LocalDate from = date(q.p("QSRQ")), to = date(q.p("ZZRQ"));
        if (to.isAfter(LocalDate.now())) to = LocalDate.now();
        List<String> lines = new ArrayList<>();
        for (LocalDate day = from; !day.isAfter(to); day = day.plusDays(1)) {
            String rq = d(day);
            List<Map<String, String>> visits = answers("VISIT", code, name, rq), reports = answers("REPORT", code, name, rq);
            Map<String, String> a = day(name, day);
            if (visits.isEmpty() && reports.isEmpty() && a == null) continue;
            int zf = 0, rb = 0, gz = 0, ps = 0;
            Set<String> kh = new LinkedHashSet<>(), kt = new LinkedHashSet<>();
            for (Map<String, String> v : visits) {
                zf += num(v.get("PS_FEN"));
                gz += num(v.get("GZJB"));
                if (!val(v.get("PS_D")).isEmpty()) ps++;
                kh.add(val(v.get("KH_CODE")));
            }
            for (Map<String, String> v : reports) {
                rb += num(v.get("PS_FEN"));
                gz += num(v.get("GZJB"));
                if (!val(v.get("PS_D")).isEmpty()) ps++;
                kt.add(val(v.get("KT_CODE")));
            }
            lines.add(Wire.pairs("RQ_D", rq, "ZF_FEN", zf, "RB_FEN", rb, "KQ_FEN", a == null ? 0 : num(a.get("BR_MYD")),
                    "SF_FEN", a == null ? 0 : num(a.get("SF_FEN")), "GZJB", gz, "TBSL", visits.size() + reports.size(),
                    "PS_SL", ps, "KH_SL", kh.size(), "RB_SL", kt.size(), "ZHOU", day.getDayOfWeek().getValue() % 7));
        }
        return Wire.list(Wire.pairs("JF_YUAN", setting(q, "JF_YUAN", "0")), lines);
    }

    /** JXF_LIST_INDEX: the scored visits (one line a customer) and reports of NAME on RQ_D. */
    static Object pointsOfDay(Request q) {
        String name = who(q, q.p("NAME")), code = q.code(), rq = d(date(q.p("RQ_D")));
        Map<String, String> person = Store.find("STAFF", "NAME", name);
        List<String> lines = new ArrayList<>();
        for (String kind : new String[]{"VISIT", "REPORT"}) {
            Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
            for (Map<String, String> v : answers(kind, code, name, rq))
                groups.computeIfAbsent(val(v.get("KT_CODE")) + "\t" + val(v.get("KH_CODE")), k -> new ArrayList<>()).add(v);
            for (List<Map<String, String>> g : groups.values()) {
                int fen = 0, gz = 0, ps = 0;
                for (Map<String, String> v : g) {
                    fen += num(v.get("PS_FEN"));
                    gz = Math.max(gz, num(v.get("GZJB")));
                    if (!val(v.get("PS_D")).isEmpty()) ps++;
                }
                String kh = "VISIT".equals(kind) ? val(g.get(0).get("KH_CODE")) : "";
                Map<String, String> c = kh.isEmpty() ? null : Store.where("CUSTOMER", r -> code.equals(r.get("CODE"))
                        && kh.equals(r.get("NAME"))).stream().findFirst().orElse(null);
                lines.add(Wire.pairs("KT_CODE", g.get(0).get("KT_CODE"), "PS_FEN", fen, "GZJB", gz, "TBSL", g.size(),
                        "PS_SL", ps, "KH_NAME", kh, "KH_JIANCHENG", c == null ? (kh.isEmpty() ? "" : kh) : val(c.get("KH_JIANCHENG")),
                        "NAME_S", person == null ? "" : val(person.get("NAME_S"))));
            }
        }
        return Wire.list("", lines);
    }
}
