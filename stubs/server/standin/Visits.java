/*
 * Stand-in for the company server (the real one can't be had here): customer visits (走访), their
 * on-site records (现场记录) and review, visit plans (走访计划) and the visit rate.
 *
 * Kinds:
 *   VISITFORM  (seed, visits.seed) the on-site record form a company defines on the web: KT (code
 *              suffix; the app sees KT_CODE = <company code>_<KT>), KH_LB (the customer category
 *              it is for, "*" = any), TITLE.
 *   VISITITEM  (seed) its items: KT, N_XH (item id), XH (order), TX (0 choice, 1 text, 2 fill-in,
 *              3 none), TITLE, YQ, PIC_FLAG (0/1/2), ADAAN (options "a^0,b^0,c" or the fill-in
 *              template), BTFS (full score).
 *   VISIT      one answered item: XROWID, CODE, YWY_NAME, RQ (yyyy.MM.dd), KH_CODE, KT_CODE, N_XH,
 *              TX, Title, BDAAN (the answer), PIC_NAME, TB_D (HH:mm), lo, la, jl_kh, LXJL, and the
 *              review PS_MSG, PS_FEN, GZJB, PS_D, PS_NAME, READ_FLAG.
 *   VISITTIME  start/end of a visit: CODE, YWY_NAME, KH_NAME, RQ, START, END (HH:mm).
 *   VISITPLAN  CODE, YWY_NAME, KH_NAME (customer code), RQ (yyyy.MM.dd), JH_MSG, SP_MSG (the
 *              approver's note), ZT (0 planned, 1 submitted for approval, 2 approved, 3 carried out).
 *              Plans come from the salesman's 计划调整 (YWY_ZF_JH_XG_UPDATE) or the web
 *              (业务线路规划); the app has no approval operation left (the approval screens only
 *              show the plans), so approval is the web's: submitted plans stay at 1 until then.
 *   CUSTREPORT the customer daily report of kh_ywsj_xx (ywy_kh_rb_xx.jsp).
 * The visit check-ins of a day (KH_QIANDAO_LIST) are the CHECKIN rows of Checkins.java with a customer.
 * Dates from the app's date pickers ("2024.3.5") are read as yyyy.MM.dd.
 */
package standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Visits implements Handler {
    static final String[] REPORT_FIELDS = {"kh_ywsj_hdzx", "kh_ywsj_jpdt", "kh_ywsj_scfk", "kh_ywsj_wtjy",
            "kh_ywsj_gzjh", "kh_ywsj_kqgx", "wt_code", "lo", "la", "jl_kh", "LXJL"};

    @Override
    public void routes(Dispatcher d) {
        d.page("/zdt/zzb_list_all_kh_zfcs1010.jsp", Visits::visitMap);
        d.op("/zdt/zzb_ml2.jsp", "SET_BF_TIME", Visits::visitTime);
        d.op("/zdt/zzb_ml.jsp", "YWY_BFJL_LIST_NEW", Visits::formItems);
        d.op("/zdt/zzb_ml4.jsp", "YWY_BFJL_SUBMIT", Visits::submitItem);
        d.op("/zdt/zzb_ml.jsp", "YWY_WO_BFKH_LIST", Visits::visitedCustomers);
        d.op("/zdt/zzb_ml.jsp", "YWY_BF_LIST", Visits::visitItems);
        d.op("/zdt/zzb_ml.jsp", "YWY_BF_SP_NEW", Visits::review);
        d.op("/zdt/zzb_ml.jsp", "update_read_flag", Visits::readFlag);
        d.op("/zdt/zzb_ml.jsp", "YWY_VIEW_JLXC_LIST", Visits::superiorChecks);
        d.op("/zdt/zzb_ml.jsp", "LIST_WDXJ_BF", Visits::staffVisits);
        d.op("/zdt/zzb_ml.jsp", "LIST_WDXJ_KH", Visits::staffCustomers);
        d.op("/zdt/zzb_ml.jsp", "LIST_WDXJ_TJ_KH_ZFL", Visits::visitRate);
        d.op("/zdt/zzb_ml.jsp", "YWY_ZF_JH_INDEX", Visits::planDays);
        d.op("/zdt/zzb_ml2.jsp", "LIST_YWY_ZF_JH_KH", Visits::planRows);
        d.op("/zdt/zzb_ml2.jsp", "YWY_ZF_JH_XG_UPDATE", Visits::changePlans);
        d.op("/zdt/zzb_ml2.jsp", "LIST_WDXJ_KH_ZFJH", Visits::staffPlans);
        d.op("/zdt/zzb_daibanshiyi.jsp", "VIEW_KHBF_RB_XX", Visits::visitReport);
        d.page("/zdt/ywy_kh_rb_xx.jsp", Visits::customerReport);
        d.op("/zdt/zzb_daibanshiyi.jsp", "KH_QIANDAO_LIST", Visits::visitCheckins);
    }

    // ---- helpers ----

    /** A date as the app sends it ("2024.3.5", "2024.03.05") written yyyy.MM.dd; "" stays "". */
    static String day(String s) {
        if (s == null || s.trim().isEmpty() || s.equals("null")) return "";
        String[] p = s.trim().split("[.\\-/]");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).format(Store.DATE);
        } catch (Exception e) {
            throw new Refusal("日期错误：" + s);
        }
    }

    static String serverDate() {
        return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String hm() {
        return LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm"));
    }

    static boolean in(String rq, String from, String to) {
        return rq.compareTo(from) >= 0 && rq.compareTo(to) <= 0;
    }

    /** The person a request is about: YWY_NAME when given (of the caller's company), else the caller. */
    static String who(Request q, String name) {
        if (name == null || name.isEmpty() || name.equals("null")) return q.userName();
        Map<String, String> s = Store.find("STAFF", "NAME", name);
        if (s == null || !q.code().equals(s.get("CODE"))) throw new Refusal("没有这个员工：" + name);
        return name;
    }

    /** The direct subordinates of p (the caller when p is empty); an administrator also heads those with no superior. */
    static List<Map<String, String>> subordinates(Request q, String p) {
        String code = q.code();
        String head = p == null || p.isEmpty() || p.equals("null") ? q.userName() : p;
        Map<String, String> h = Store.find("STAFF", "NAME", head);
        boolean admin = h != null && "A".equals(h.get("USER_LB"));
        return Store.where("STAFF", s -> code.equals(s.get("CODE")) && !head.equals(s.get("NAME"))
                && (head.equals(s.get("P_NAME")) || admin && Customers.val(s.get("P_NAME")).isEmpty()));
    }

    static String staffRec(Map<String, String> s) {
        return Wire.rec(s, "NAME", "NAME_S", "NICHENG", "USER_LB", "PHONE");
    }

    static Map<String, String> customer(Request q, String khCode) {
        Map<String, String> kh = Customers.find(q, khCode);
        if (kh == null) throw new Refusal("没有这个客户：" + Customers.val(khCode));
        return kh;
    }

    static String khName(Request q, String khCode) {
        Map<String, String> kh = Customers.find(q, khCode);
        return kh == null ? "" : kh.get("KH_JIANCHENG");
    }

    static List<Map<String, String>> answers(String code, String user, String rq) {
        return Store.where("VISIT", v -> code.equals(v.get("CODE")) && user.equals(v.get("YWY_NAME")) && rq.equals(v.get("RQ")));
    }

    // ---- the form a company defines on the web ----

    /** The form for a customer category: its own one, else the one for any category. */
    static Map<String, String> formFor(String lb) {
        Map<String, String> any = null;
        for (Map<String, String> f : Store.rows("VISITFORM")) {
            if (lb != null && lb.equals(f.get("KH_LB"))) return f;
            if ("*".equals(f.get("KH_LB")) && any == null) any = f;
        }
        return any;
    }

    static Map<String, String> formOf(String code, String ktCode) {
        for (Map<String, String> f : Store.rows("VISITFORM"))
            if ((code + "_" + f.get("KT")).equals(ktCode)) return f;
        return null;
    }

    static List<Map<String, String>> items(Map<String, String> form) {
        List<Map<String, String>> l = Store.where("VISITITEM", i -> form != null && form.get("KT").equals(i.get("KT")));
        l.sort((a, b) -> Integer.compare((int) Customers.num(a.get("XH")), (int) Customers.num(b.get("XH"))));
        return l;
    }

    // ---- the visit ----

    /** zzb_list_all_kh_zfcs1010.jsp: the caller's customers with today's plan and visit count (JHN=1: planned today only). */
    static Object visitMap(Request q) {
        String code = q.code(), user = q.userName(), today = Store.today();
        List<Map<String, String>> l = "1".equals(q.p("ZDKH")) ? Customers.own(q) : Customers.ofCompany(code);
        List<String> lines = new ArrayList<>();
        int planned = 0;
        for (Map<String, String> kh : l) {
            if (!Customers.placed(kh)) continue;
            Map<String, String> plan = plan(code, kh.get("YWY_NAME"), kh.get("NAME"), today);
            if ("1".equals(q.p("JHN")) && plan == null) continue;
            if (plan != null) planned++;
            long visits = Store.where("VISITTIME", t -> code.equals(t.get("CODE")) && kh.get("NAME").equals(t.get("KH_NAME"))).size();
            lines.add(Wire.rec(kh, "NAME", "KH_JIANCHENG", "LO", "LA") + Wire.pairs("C", Math.min(visits, 9),
                    "KH_JH_MSG", plan == null ? "" : plan.get("JH_MSG"), "KH_SP_MSG", plan == null ? "" : plan.get("SP_MSG"))
                    + Wire.rec(kh, "YWY_NAME"));
        }
        String jh = planned > 0 ? "今日计划走访" + planned + "个" : "";
        return Wire.list(Wire.pairs("JH_MSG", jh, "SP_MSG", ""), lines);
    }

    static Map<String, String> plan(String code, String user, String kh, String rq) {
        for (Map<String, String> p : Store.rows("VISITPLAN"))
            if (code.equals(p.get("CODE")) && user != null && user.equals(p.get("YWY_NAME")) && kh.equals(p.get("KH_NAME"))
                    && rq.equals(p.get("RQ"))) return p;
        return null;
    }

    /** SET_BF_TIME: FLAG 0 starts a visit at customer KH_NAME (answers the start), FLAG 1 ends it. */
    static Object visitTime(Request q) {
        String code = q.code(), user = q.userName(), today = Store.today();
        Map<String, String> kh = customer(q, q.p("KH_NAME"));
        String khCode = kh.get("NAME");
        if ("0".equals(q.p("FLAG"))) {
            String t = hm();
            Store.add("VISITTIME", "CODE", code, "YWY_NAME", user, "KH_NAME", khCode, "RQ", today, "START", t, "END", "");
            Map<String, String> p = plan(code, user, khCode, today);
            if (p != null) p.put("ZT", "3");
            return "ok:time=" + today + "-" + t;
        }
        Map<String, String> open = null;
        for (Map<String, String> r : Store.rows("VISITTIME"))
            if (code.equals(r.get("CODE")) && user.equals(r.get("YWY_NAME")) && khCode.equals(r.get("KH_NAME"))
                    && today.equals(r.get("RQ")) && r.get("END").isEmpty()) open = r;
        if (open == null) throw new Refusal("今日尚未在《" + kh.get("KH_JIANCHENG") + "》开始走访");
        open.put("END", hm());
        return "ok:";
    }

    /** YWY_BFJL_LIST_NEW: the items of the customer's form, with today's answers of the caller. */
    static Object formItems(Request q) {
        String code = q.code(), user = q.userName();
        Map<String, String> kh = customer(q, q.p("KH_CODE"));
        Map<String, String> form = q.p("KT_CODE").isEmpty() ? formFor(kh.get("OBJ_LB")) : formOf(code, q.p("KT_CODE"));
        String kt = form == null ? "" : code + "_" + form.get("KT");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> i : items(form)) {
            Map<String, String> a = answer(code, user, Store.today(), kh.get("NAME"), kt, i.get("N_XH"));
            lines.add(Wire.rec(i, "TX", "XH", "TITLE", "YQ", "PIC_FLAG", "N_XH", "ADAAN")
                    + Wire.pairs("BDAAN", a == null ? "" : a.get("BDAAN"), "XG_FLAG", a == null ? "0" : "1",
                    "PIC_NAME", a == null ? "" : a.get("PIC_NAME")));
        }
        return Wire.list(Wire.pairs("KH_LB", kh.get("OBJ_LB"), "SERVER_DATE", serverDate(), "KT_CODE", kt), lines);
    }

    static Map<String, String> answer(String code, String user, String rq, String kh, String kt, String nxh) {
        for (Map<String, String> v : Store.rows("VISIT"))
            if (code.equals(v.get("CODE")) && user.equals(v.get("YWY_NAME")) && rq.equals(v.get("RQ"))
                    && kh.equals(v.get("KH_CODE")) && kt.equals(v.get("KT_CODE")) && nxh.equals(v.get("N_XH"))) return v;
        return null;
    }

    /** YWY_BFJL_SUBMIT: stores (or replaces) today's answer of one item. */
    static Object submitItem(Request q) {
        String code = q.code(), user = q.userName(), today = Store.today();
        Map<String, String> kh = customer(q, q.p("KH_CODE"));
        Map<String, String> form = formOf(code, q.p("KT_CODE"));
        if (form == null) throw new Refusal("没有这个现场记录表：" + q.p("KT_CODE"));
        Map<String, String> item = null;
        for (Map<String, String> i : items(form)) if (i.get("N_XH").equals(q.p("N_XH"))) item = i;
        if (item == null) throw new Refusal("现场记录表中没有这一项：" + q.p("N_XH"));
        if ("2".equals(item.get("PIC_FLAG")) && Customers.val(q.p("PIC_NAME")).isEmpty()) throw new Refusal("此项必须有照片");
        Map<String, String> a = answer(code, user, today, kh.get("NAME"), q.p("KT_CODE"), q.p("N_XH"));
        if (a == null) {
            a = Store.add("VISIT", "XROWID", "" + Store.next("VISIT"), "CODE", code, "YWY_NAME", user, "RQ", today,
                    "KH_CODE", kh.get("NAME"), "KT_CODE", q.p("KT_CODE"), "N_XH", q.p("N_XH"), "PS_MSG", "", "PS_FEN", "",
                    "GZJB", "", "PS_D", "", "PS_NAME", "", "READ_FLAG", "0");
        }
        a.put("TX", item.get("TX"));
        a.put("Title", q.p("Title"));
        a.put("BDAAN", q.p("msg"));
        a.put("PIC_NAME", Customers.val(q.p("PIC_NAME")));
        a.put("TB_D", hm());
        for (String f : new String[]{"lo", "la", "jl_kh", "LXJL"}) a.put(f, Customers.val(q.p(f)));
        return "ok:";
    }

    /** YWY_WO_BFKH_LIST: the customers YWY_NAME (or the caller) visited on RQ, one line each. */
    static Object visitedCustomers(Request q) {
        String code = q.code(), user = who(q, q.p("YWY_NAME")), rq = day(q.p("RQ"));
        Map<String, List<Map<String, String>>> byKh = new LinkedHashMap<>();
        for (Map<String, String> v : answers(code, user, rq))
            byKh.computeIfAbsent(v.get("KH_CODE") + "\t" + v.get("KT_CODE"), k -> new ArrayList<>()).add(v);
        List<String> lines = new ArrayList<>();
        for (List<Map<String, String>> l : byKh.values()) {
            Map<String, String> first = l.get(0);
            Map<String, String> kh = Customers.find(q, first.get("KH_CODE"));
            Map<String, String> form = formOf(code, first.get("KT_CODE"));
            String tb = l.stream().map(v -> v.get("TB_D")).min(String::compareTo).orElse("");
            lines.add(Wire.pairs("TITLE", form == null ? "" : form.get("TITLE"), "TB_D", tb,
                    "NAME_S", kh == null ? "" : kh.get("KH_JIANCHENG"), "DZ", kh == null ? "" : kh.get("DZ"),
                    "KT_CODE", first.get("KT_CODE"), "KH_NAME", first.get("KH_CODE"),
                    "KH_COUNT", byKh.size(), "TB_COUNT", l.size(), "SUM_COUNT", items(form).size(),
                    "SC", duration(code, user, first.get("KH_CODE"), rq, l), "QD_ROWID", ""));
        }
        return Wire.list(Wire.pairs("SERVER_DATE", serverDate()), lines);
    }

    /** The visit's length h:mm: from 开始/结束走访 when both were pressed, else first to last record. */
    static String duration(String code, String user, String kh, String rq, List<Map<String, String>> l) {
        String s = null, e = null;
        for (Map<String, String> t : Store.rows("VISITTIME"))
            if (code.equals(t.get("CODE")) && user.equals(t.get("YWY_NAME")) && kh.equals(t.get("KH_NAME"))
                    && rq.equals(t.get("RQ")) && !t.get("END").isEmpty()) {
                s = t.get("START");
                e = t.get("END");
            }
        if (s == null) {
            s = l.stream().map(v -> v.get("TB_D")).min(String::compareTo).orElse("00:00");
            e = l.stream().map(v -> v.get("TB_D")).max(String::compareTo).orElse("00:00");
        }
        long m = ChronoUnit.MINUTES.between(LocalTime.parse(s), LocalTime.parse(e));
        return (m / 60) + ":" + String.format("%02d", m % 60);
    }

    /** YWY_BF_LIST: the items of one visit of YWY_NAME with their answers and reviews. */
    static Object visitItems(Request q) {
        String code = q.code(), user = who(q, q.p("YWY_NAME")), rq = day(q.p("RQ"));
        String kt = q.p("KT_CODE");
        Map<String, String> form = formOf(code, kt);
        if (form == null) throw new Refusal("没有这个现场记录表：" + kt);
        String spsx = String.valueOf(reviewDaysLeft(q, rq));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> i : items(form)) {
            Map<String, String> a = answer(code, user, rq, q.p("KH_NAME"), kt, i.get("N_XH"));
            Map<String, String> e = a == null ? new LinkedHashMap<>() : a;
            lines.add(Wire.pairs("SP_SX", spsx) + Wire.rec(i, "TX", "XH", "TITLE", "YQ", "PIC_FLAG", "N_XH", "ADAAN")
                    + Wire.rec(e, "BDAAN") + Wire.pairs("XG_FLAG", a == null ? "0" : "1") + Wire.rec(i, "BTFS")
                    + Wire.rec(e, "PS_MSG", "TB_D", "PS_D", "PIC_NAME", "XROWID", "PS_FEN", "GZJB"));
        }
        return Wire.list(Wire.pairs("KT_CODE", kt, "SERVER_DATE", serverDate()), lines);
    }

    /** Days left to review a day's records (the company's SP_SX, 7 by default); 0 = too late. */
    static long reviewDaysLeft(Request q, String rq) {
        Map<String, String> co = q.company();
        long limit = co == null || Customers.num(co.get("SP_SX")) <= 0 ? 7 : Customers.num(co.get("SP_SX"));
        if (rq.isEmpty()) return 0;
        return Math.max(0, limit - ChronoUnit.DAYS.between(Store.date(rq), LocalDate.now()));
    }

    /** YWY_BF_SP_NEW: a superior's review (remark, score, attention level) of one answered item. */
    static Object review(Request q) {
        Map<String, String> me = q.user();
        Map<String, String> a = Store.find("VISIT", "XROWID", q.p("XROWID"));
        if (a == null || !q.code().equals(a.get("CODE"))) throw new Refusal("没有这条记录");
        if (a.get("YWY_NAME").equals(me.get("NAME"))) throw new Refusal("不能审批自己的记录");
        String lb = Customers.val(me.get("USER_LB"));
        if (lb.isEmpty() || !"AGD".contains(lb)) throw new Refusal("您无权审批");
        if (reviewDaysLeft(q, a.get("RQ")) <= 0) throw new Refusal("审批过期");
        Map<String, String> item = null;
        for (Map<String, String> i : items(formOf(q.code(), a.get("KT_CODE")))) if (i.get("N_XH").equals(a.get("N_XH"))) item = i;
        long fen = Customers.num(q.p("FEN")), max = item == null ? 0 : Customers.num(item.get("BTFS"));
        if (fen < 0 || fen > max) throw new Refusal("分数为 0-" + max + " 之间的整数");
        a.put("PS_MSG", q.p("msg"));
        a.put("PS_FEN", "" + fen);
        a.put("GZJB", q.p("GZJB"));
        a.put("PS_D", Store.today() + " " + hm());
        a.put("PS_NAME", me.get("NAME"));
        return "ok:";
    }

    /** update_read_flag: the record XROWID was read by the superior. */
    static Object readFlag(Request q) {
        q.user();
        Map<String, String> a = Store.find("VISIT", "XROWID", q.p("XROWID"));
        if (a != null && q.code().equals(a.get("CODE"))) a.put("READ_FLAG", "1");
        return "ok:";
    }

    /** YWY_VIEW_JLXC_LIST: records of form KT_CODE made at the caller's customers (new_flag=1: unread ones, any day). */
    static Object superiorChecks(Request q) {
        String code = q.code(), kt = q.p("KT_CODE"), mc = q.p("MC");
        boolean unread = "1".equals(q.p("new_flag"));
        String from = unread ? "" : day(q.p("QSRQ")), to = unread ? "" : day(q.p("ZZRQ"));
        Set<String> mine = new LinkedHashSet<>();
        for (Map<String, String> kh : Customers.own(q)) mine.add(kh.get("NAME"));
        Map<String, List<Map<String, String>>> groups = new LinkedHashMap<>();
        for (Map<String, String> v : Store.rows("VISIT"))
            if (code.equals(v.get("CODE")) && kt.equals(v.get("KT_CODE")) && mine.contains(v.get("KH_CODE"))
                    && (unread ? "0".equals(v.get("READ_FLAG")) : in(v.get("RQ"), from, to))
                    && (mc.isEmpty() || khName(q, v.get("KH_CODE")).contains(mc)))
                groups.computeIfAbsent(v.get("KH_CODE") + "\t" + v.get("RQ") + "\t" + v.get("YWY_NAME"), k -> new ArrayList<>()).add(v);
        List<String> lines = new ArrayList<>();
        for (List<Map<String, String>> l : groups.values()) {
            Map<String, String> v = l.get(0);
            Map<String, String> kh = Customers.find(q, v.get("KH_CODE"));
            lines.add(Wire.pairs("TB_D", v.get("TB_D"), "NAME_S", kh.get("KH_JIANCHENG"), "RQ", v.get("RQ"), "DZ", kh.get("DZ"),
                    "KT_CODE", kt, "KH_NAME", v.get("KH_CODE"), "KH_COUNT", groups.size(), "TB_COUNT", l.size(),
                    "SUM_COUNT", items(formOf(code, kt)).size(), "READ_FLAG", v.get("READ_FLAG"), "XROWID", v.get("XROWID")));
        }
        return Wire.list(Wire.pairs("SERVER_DATE", serverDate()), lines);
    }

    /** The unread superior inspection records at the caller's customers (the 巡查结果 badge). */
    static long unreadChecks(Request q) {
        String code = q.code();
        Set<String> mine = new LinkedHashSet<>();
        for (Map<String, String> kh : Customers.own(q)) mine.add(kh.get("NAME"));
        return Store.where("VISIT", v -> code.equals(v.get("CODE")) && (code + "_JLXC").equals(v.get("KT_CODE"))
                && mine.contains(v.get("KH_CODE")) && "0".equals(v.get("READ_FLAG"))).size();
    }

    /** LIST_WDXJ_BF: subordinates with the customers they visited on RQ and the customers they own. */
    static Object staffVisits(Request q) {
        String code = q.code(), rq = day(q.p("RQ"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : subordinates(q, q.p("P_NAME"))) {
            long visited = answers(code, s.get("NAME"), rq).stream().map(v -> v.get("KH_CODE")).distinct().count();
            lines.add(staffRec(s) + Wire.pairs("TB_COUNT", visited, "KH_COUNT", customersOf(code, s.get("NAME"))));
        }
        return Wire.list(Wire.pairs("rb_count", lines.size()), lines);
    }

    static long customersOf(String code, String user) {
        return Store.where("CUSTOMER", r -> code.equals(r.get("CODE")) && user.equals(r.get("YWY_NAME"))).size();
    }

    /** LIST_WDXJ_KH: subordinates with their customer counts. */
    static Object staffCustomers(Request q) {
        String code = q.code();
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : subordinates(q, q.p("P_NAME")))
            lines.add(staffRec(s) + Wire.pairs("TIME", "0", "PICF", "0", "KHSL", customersOf(code, s.get("NAME"))));
        return Wire.list(Wire.pairs("rb_count", lines.size()), lines);
    }

    /** LIST_WDXJ_TJ_KH_ZFL: per subordinate in QSRQ..ZZRQ: customers, visits (customer-days) and customers visited. */
    static Object visitRate(Request q) {
        String code = q.code(), from = day(q.p("QSRQ")), to = day(q.p("ZZRQ"));
        if (from.isEmpty() || to.isEmpty() || from.compareTo(to) > 0) throw new Refusal("日期范围错");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : subordinates(q, q.p("P_NAME"))) {
            Set<String> visits = new LinkedHashSet<>(), kh = new LinkedHashSet<>();
            for (Map<String, String> v : Store.rows("VISIT"))
                if (code.equals(v.get("CODE")) && s.get("NAME").equals(v.get("YWY_NAME")) && in(v.get("RQ"), from, to)) {
                    visits.add(v.get("KH_CODE") + "\t" + v.get("RQ"));
                    kh.add(v.get("KH_CODE"));
                }
            for (Map<String, String> t : Store.rows("VISITTIME"))
                if (code.equals(t.get("CODE")) && s.get("NAME").equals(t.get("YWY_NAME")) && in(t.get("RQ"), from, to)) {
                    visits.add(t.get("KH_NAME") + "\t" + t.get("RQ"));
                    kh.add(t.get("KH_NAME"));
                }
            lines.add(staffRec(s) + Wire.pairs("KHSL", customersOf(code, s.get("NAME")), "ZF_CS", visits.size(), "ZF_KHS", kh.size()));
        }
        return Wire.list("", lines);
    }

    // ---- plans ----

    static List<Map<String, String>> plans(String code, String user) {
        List<Map<String, String>> l = Store.where("VISITPLAN", p -> code.equals(p.get("CODE")) && user.equals(p.get("YWY_NAME")));
        l.sort((a, b) -> a.get("RQ").compareTo(b.get("RQ")));
        return l;
    }

    static int zhou(String rq) {
        DayOfWeek d = Store.date(rq).getDayOfWeek();
        return d.getValue() % 7;
    }

    /** The plans of today not yet carried out (the 计划内走访 badge). */
    static long plannedNotVisited(Request q) {
        String today = Store.today();
        return plans(q.code(), q.userName()).stream().filter(p -> today.equals(p.get("RQ")) && !"3".equals(p.get("ZT"))).count();
    }

    /** YWY_ZF_JH_INDEX: the planned days of YWY_NAME from today on, with count, texts and state. */
    static Object planDays(Request q) {
        String code = q.code(), user = who(q, q.p("YWY_NAME")), today = Store.today();
        Map<String, List<Map<String, String>>> days = new LinkedHashMap<>();
        for (Map<String, String> p : plans(code, user))
            if (p.get("RQ").compareTo(today) >= 0) days.computeIfAbsent(p.get("RQ"), k -> new ArrayList<>()).add(p);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> e : days.entrySet()) {
            StringBuilder jh = new StringBuilder(), sp = new StringBuilder();
            String zt = "3";
            for (Map<String, String> p : e.getValue()) {
                jh.append(khName(q, p.get("KH_NAME"))).append("：").append(p.get("JH_MSG")).append("；");
                if (!p.get("SP_MSG").isEmpty()) sp.append(p.get("SP_MSG")).append("；");
                if (p.get("ZT").compareTo(zt) < 0) zt = p.get("ZT");
            }
            lines.add(Wire.pairs("RQ", e.getKey(), "JH_COUNT", e.getValue().size(), "JH_MSG", jh, "SP_MSG", sp, "ZT", zt,
                    "ZHOU", zhou(e.getKey())));
        }
        return Wire.list("", lines);
    }

    static String state(String zt) {
        switch (zt) {
            case "3": return "已执行";
            case "2": return "未执行（已审批）";
            case "1": return "未执行（待审批）";
            default: return "未执行";
        }
    }

    /** LIST_YWY_ZF_JH_KH: plan rows of YWY_NAME, in QSRQ..ZZRQ or of one customer (KH_NAME); ZT empty = not carried out yet. */
    static Object planRows(Request q) {
        String code = q.code(), user = who(q, q.p("YWY_NAME")), kh = q.p("KH_NAME"), mc = q.p("MC");
        String from = day(q.p("QSRQ")), to = day(q.p("ZZRQ"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> p : plans(code, user)) {
            if (!kh.isEmpty() && !kh.equals(p.get("KH_NAME"))) continue;
            if (!from.isEmpty() && !in(p.get("RQ"), from, to.isEmpty() ? from : to)) continue;
            if (q.p("ZT").isEmpty() && "3".equals(p.get("ZT"))) continue;
            String jc = khName(q, p.get("KH_NAME"));
            if (!mc.isEmpty() && !jc.contains(mc)) continue;
            lines.add(Wire.pairs("ZT", state(p.get("ZT")), "ZF_D", p.get("RQ"), "KH_JIANCHENG", jc, "JH_MSG", p.get("JH_MSG"),
                    "SP_MSG", p.get("SP_MSG"), "ZHOU", zhou(p.get("RQ"))));
        }
        return Wire.list("", lines);
    }

    /**
     * YWY_ZF_JH_XG_UPDATE: rows "xg_flag TAB RQ_D TAB Y_RQ_D TAB jh_msg" as list_ywy_zf_jh_kh_xg_Activity
     * writes them: 1 a new plan on RQ_D; 2 new text for the plan of RQ_D; 3 delete the plan of RQ_D;
     * 4 move the plan of RQ_D to the day Y_RQ_D.
     */
    static Object changePlans(Request q) {
        String code = q.code(), user = q.userName();
        Map<String, String> kh = customer(q, q.p("KH_NAME"));
        String today = Store.today();
        List<String[]> rows = new ArrayList<>();
        for (String line : q.p("MSG").split("\n")) {
            if (line.trim().isEmpty()) continue;
            String[] f = line.split("\t", -1);
            if (f.length < 4) throw new Refusal("计划格式错误");
            String rq = day(f[1]), to = day(f[2]);
            String planned = "4".equals(f[0]) ? to : "1".equals(f[0]) ? rq : "";
            if (planned.isEmpty() && ("1".equals(f[0]) || "4".equals(f[0]))) throw new Refusal("请选择计划日期！");
            if (!planned.isEmpty() && planned.compareTo(today) < 0) throw new Refusal("不能计划过去的日期：" + planned);
            rows.add(new String[]{f[0], rq, to, f[3]});
        }
        if (rows.isEmpty()) throw new Refusal("未做修改，不必提交");
        for (String[] f : rows) {
            Map<String, String> p = plan(code, user, kh.get("NAME"), f[1]);
            if ("1".equals(f[0])) {
                if (p == null) p = Store.add("VISITPLAN", "CODE", code, "YWY_NAME", user, "KH_NAME", kh.get("NAME"), "RQ", f[1],
                        "SP_MSG", "");
            } else if (p == null) {
                throw new Refusal("没有" + f[1] + "的计划");
            } else if ("3".equals(f[0])) {
                Store.rows("VISITPLAN").remove(p);
                continue;
            } else if ("4".equals(f[0])) {
                if (plan(code, user, kh.get("NAME"), f[2]) != null) throw new Refusal(f[2] + "已有计划");
                p.put("RQ", f[2]);
            }
            p.put("JH_MSG", f[3]);
            p.put("ZT", "1");
        }
        return "ok:";
    }

    /** LIST_WDXJ_KH_ZFJH: per subordinate in QSRQ..ZZRQ: customers, plans, plans carried out. */
    static Object staffPlans(Request q) {
        String code = q.code(), from = day(q.p("QSRQ")), to = day(q.p("ZZRQ")), mc = q.p("MC");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : subordinates(q, q.p("P_NAME"))) {
            long jh = 0, zx = 0;
            for (Map<String, String> p : plans(code, s.get("NAME")))
                if (in(p.get("RQ"), from, to) && (mc.isEmpty() || khName(q, p.get("KH_NAME")).contains(mc))) {
                    jh++;
                    if ("3".equals(p.get("ZT"))) zx++;
                }
            lines.add(staffRec(s) + Wire.pairs("KHSL", customersOf(code, s.get("NAME")), "JH_COUNT", jh, "ZX_COUNT", zx));
        }
        return Wire.list(Wire.pairs("rb_count", lines.size()), lines);
    }

    /** The plans of a person waiting for approval (for the plan-approval list of subordinates). */
    public static long plansWaiting(String code, String user) {
        return Store.where("VISITPLAN", p -> code.equals(p.get("CODE")) && user.equals(p.get("YWY_NAME")) && "1".equals(p.get("ZT"))).size();
    }

    // ---- the visit day report ----

    /** VIEW_KHBF_RB_XX: the visit of YWY_NAME (or the caller) at KH_NAME (or the day's first) on RQ, with the customer report. */
    static Object visitReport(Request q) {
        String code = q.code(), user = who(q, q.p("YWY_NAME")), rq = day(q.p("RQ"));
        String kh = q.p("KH_NAME");
        Map<String, String> t = null;
        for (Map<String, String> r : Store.rows("VISITTIME"))
            if (code.equals(r.get("CODE")) && user.equals(r.get("YWY_NAME")) && rq.equals(r.get("RQ"))
                    && (kh.isEmpty() || kh.equals(r.get("KH_NAME"))) && t == null) t = r;
        if (kh.isEmpty()) kh = t != null ? t.get("KH_NAME") : "";
        Map<String, String> rep = null;
        for (Map<String, String> r : Store.rows("CUSTREPORT"))
            if (code.equals(r.get("CODE")) && user.equals(r.get("YWY_NAME")) && rq.equals(r.get("RQ"))
                    && (kh.isEmpty() || kh.equals(r.get("kh_code")))) rep = r;
        if (t == null && rep == null) throw new Refusal("没有" + rq + "的走访记录");
        Map<String, String> staff = Store.find("STAFF", "NAME", user);
        Map<String, String> r = rep == null ? new LinkedHashMap<>() : rep;
        return "ok:" + Wire.pairs("ywy_name_s", staff == null ? user : staff.get("NAME_S"), "kh_name_s", khName(q, kh),
                "BF_TIME", t == null ? "" : t.get("START") + "-" + t.get("END"), "JULI", r.get("jl_kh"))
                + Wire.rec(r, "kh_ywsj_hdzx", "kh_ywsj_jpdt", "kh_ywsj_scfk", "kh_ywsj_wtjy", "kh_ywsj_gzjh", "kh_ywsj_kqgx") + "&\n";
    }

    /** KH_QIANDAO_LIST: the check-ins (CHECKIN, Checkins.java) of YWY_NAME (or the caller) on RQ that name a customer. */
    static Object visitCheckins(Request q) {
        String code = q.code(), user = who(q, q.p("YWY_NAME")), rq = day(q.p("RQ"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> c : Store.rows("CHECKIN"))
            if (code.equals(c.get("CODE")) && user.equals(c.get("YWY_NAME")) && rq.equals(c.get("RQ"))
                    && !Customers.val(c.get("KH_CODE")).isEmpty())
                lines.add(Wire.rec(c, "TYPE") + Wire.pairs("KH_NAME", c.get("KH_CODE"), "RQ_D", c.get("RQ") + "-" + c.get("TIME"))
                        + Wire.rec(c, "BEIZHU", "LA", "LO", "DZ", "SH_DATE", "SH_JIEGUO", "SH_MSG"));
        return Wire.list("", lines);
    }

    /** ywy_kh_rb_xx.jsp: CZ=1 loads today's customer report of the caller for kh_code, CZ=2 stores it. */
    static Object customerReport(Request q) {
        String code = q.code(), user = q.userName(), today = Store.today();
        Map<String, String> kh = customer(q, q.p("kh_code"));
        Map<String, String> rep = null;
        for (Map<String, String> r : Store.rows("CUSTREPORT"))
            if (code.equals(r.get("CODE")) && user.equals(r.get("YWY_NAME")) && today.equals(r.get("RQ"))
                    && kh.get("NAME").equals(r.get("kh_code"))) rep = r;
        if ("2".equals(q.cz())) {
            if (rep == null) rep = Store.add("CUSTREPORT", "CODE", code, "YWY_NAME", user, "RQ", today, "kh_code", kh.get("NAME"));
            for (String f : REPORT_FIELDS) rep.put(f, Customers.val(q.p(f)));
            return "ok:";
        }
        Map<String, String> r = rep == null ? new LinkedHashMap<>() : rep;
        return "ok:" + Wire.rec(r, "kh_ywsj_hdzx", "kh_ywsj_jpdt", "kh_ywsj_scfk", "kh_ywsj_wtjy", "kh_ywsj_gzjh",
                "kh_ywsj_kqgx") + Wire.pairs("wt_code", r.get("wt_code") == null ? "0" : r.get("wt_code")) + "&";
    }
}
