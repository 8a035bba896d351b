/*
 * Stand-in for the company server (the real one can't be had here): the business reports (统计报表),
 * computed on each request from the records other files store.  No kind of record of its
 * own: it reads CUSTOMER (Customers.java), VISIT and VISITTIME (Visits.java), SALES (Sales.java),
 * TARGET (Targets.java), PRODUCT (Products.java) and STAFF.
 *
 * The period: RQ (a day as the date pickers send it) and bb_type: A that day, B its week (Monday to
 * Sunday), C its month, D its year. 环比 (HBZZ) compares with the period before, 同比 (TBZZ) with the
 * same period a year before, both in per cent ("" without a base).
 * A customer's kind comes from the name of its category in the company's KHLB_NEW: 经销商 (JXS, levels
 * 1-3), a 店 (DM, levels A-C) or 直 (ZG, levels 1-3); the level is the place of its OBJ_JB among the
 * category's levels. OBJ_ZT 1 合作, 0 开发, 9 失败, 8 解约. The star class of a customer in the period:
 * 明星 (A) sales not below the period before, 问题 (C) sales below it, 潜力 (B) no sales but visited,
 * 瘦狗 (D) neither. A sales record is a stock alarm (库存告警) when KC_COUNT < KC_MIN, out of stock
 * (断货) when KC_COUNT is 0, not on display (未陈列) when CL_COUNT is 0.
 *
 *   zzb_daibanshiyi.jsp TJ_YWY_ZHB  YWY_NAME's direct staff (without YWY_NAME: the caller, then his
 *                                   direct staff), one line each with his customers' figures
 *   zzb_daibanshiyi.jsp TJ_YWY_DPB  per product: YWY_NAME's sales, alarms and target
 *   zzb_daibanshiyi.jsp TJ_KH_ZHB   per customer of YWY_NAME: sales and display figures
 *   zzb_daibanshiyi.jsp TJ_KH_DPB   per product at customer KH_NAME: sales, stock and display
 */
package standin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Reports implements Handler {
    static final String PAGE = "/zdt/zzb_daibanshiyi.jsp";
    static final String[] GRADES = {"A", "B", "C", "D", "E"};

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "TJ_YWY_ZHB", Reports::staff);
        d.op(PAGE, "TJ_YWY_DPB", Reports::staffProducts);
        d.op(PAGE, "TJ_KH_ZHB", Reports::customers);
        d.op(PAGE, "TJ_KH_DPB", Reports::customerProducts);
    }

    // ---- the period ----

    /** [first day, last day] of the period of bb_type around day rq. */
    static LocalDate[] period(String type, LocalDate rq) {
        switch (type) {
            case "B": {
                LocalDate mon = rq.with(DayOfWeek.MONDAY);
                return new LocalDate[]{mon, mon.plusDays(6)};
            }
            case "C":
                return new LocalDate[]{rq.withDayOfMonth(1), rq.withDayOfMonth(rq.lengthOfMonth())};
            case "D":
                return new LocalDate[]{rq.withDayOfYear(1), rq.withDayOfYear(rq.lengthOfYear())};
            default:
                return new LocalDate[]{rq, rq};
        }
    }

    static LocalDate[] before(String type, LocalDate rq) {
        switch (type) {
            case "B": return period(type, rq.minusWeeks(1));
            case "C": return period(type, rq.minusMonths(1));
            case "D": return period(type, rq.minusYears(1));
            default: return period(type, rq.minusDays(1));
        }
    }

    static LocalDate[] request(Request q) {
        String rq = Visits.day(q.p("RQ"));
        if (rq.isEmpty()) throw new Refusal("请选择日期！");
        return period(q.p("bb_type").trim(), Store.date(rq));
    }

    static boolean in(String rq, LocalDate[] p) {
        return rq != null && rq.length() >= 10 && Visits.in(rq.substring(0, 10), p[0].format(Store.DATE), p[1].format(Store.DATE));
    }

    // ---- numbers ----

    static double dbl(String s) {
        try {
            return Double.parseDouble(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean given(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** A number as the screens show it: whole numbers without ".0", else two decimals at most. */
    static String fmt(double v) {
        if (v == Math.rint(v)) return String.valueOf((long) v);
        return String.valueOf(Math.round(v * 100) / 100.0);
    }

    /** part of whole in per cent, "" when whole is 0. */
    static String pct(double part, double whole) {
        return whole == 0 ? "" : fmt(Math.round(part * 1000 / whole) / 10.0);
    }

    static String growth(double now, double base) {
        return base == 0 ? "" : fmt(Math.round((now - base) * 1000 / base) / 10.0);
    }

    // ---- what the other files store ----

    static List<Map<String, String>> customersOf(String code, String user) {
        return Store.where("CUSTOMER", c -> code.equals(c.get("CODE")) && user.equals(c.get("YWY_NAME")));
    }

    static List<Map<String, String>> sales(String code, String user, LocalDate[] p) {
        return Store.where("SALES", s -> code.equals(s.get("CODE")) && (user == null || user.equals(s.get("YWY_NAME"))) && in(s.get("RQ"), p));
    }

    static List<Map<String, String>> salesAt(String code, String kh, LocalDate[] p) {
        List<Map<String, String>> l = Store.where("SALES", s -> code.equals(s.get("CODE")) && kh.equals(s.get("KH_NAME")) && in(s.get("RQ"), p));
        l.sort((a, b) -> Long.compare(Customers.num(a.get("ROWIDX")), Customers.num(b.get("ROWIDX"))));
        return l;
    }

    static double amount(List<Map<String, String>> l) {
        double t = 0;
        for (Map<String, String> s : l) t += dbl(s.get("JINE"));
        return t;
    }

    static double quantity(List<Map<String, String>> l) {
        double t = 0;
        for (Map<String, String> s : l) t += dbl(s.get("COUNT"));
        return t;
    }

    static boolean alarm(Map<String, String> s) {
        return given(s.get("KC_COUNT")) && dbl(s.get("KC_MIN")) > 0 && dbl(s.get("KC_COUNT")) < dbl(s.get("KC_MIN"));
    }

    static boolean outOfStock(Map<String, String> s) {
        return given(s.get("KC_COUNT")) && dbl(s.get("KC_COUNT")) == 0;
    }

    static boolean notShown(Map<String, String> s) {
        return given(s.get("CL_COUNT")) && dbl(s.get("CL_COUNT")) == 0;
    }

    /** The customer-days of visits (on-site records or 开始/结束走访) by user, of customer kh when given, in the period. */
    static Set<String> visitDays(String code, String user, String kh, LocalDate[] p) {
        Set<String> days = new LinkedHashSet<>();
        for (Map<String, String> v : Store.rows("VISIT"))
            if (code.equals(v.get("CODE")) && (user == null || user.equals(v.get("YWY_NAME"))) && (kh == null || kh.equals(v.get("KH_CODE")))
                    && in(v.get("RQ"), p)) days.add(v.get("KH_CODE") + "\t" + v.get("RQ"));
        for (Map<String, String> t : Store.rows("VISITTIME"))
            if (code.equals(t.get("CODE")) && (user == null || user.equals(t.get("YWY_NAME"))) && (kh == null || kh.equals(t.get("KH_NAME")))
                    && in(t.get("RQ"), p)) days.add(t.get("KH_NAME") + "\t" + t.get("RQ"));
        return days;
    }

    /** The target user was given (of product tm when given; his own kept share, FP_NAME = he, is part of it) for the period: the month's, or the year's for bb_type D. */
    static double[] target(String code, String user, String tm, String type) {
        double xl = 0, je = 0;
        for (Map<String, String> t : Store.rows("TARGET"))
            if (code.equals(t.get("CODE")) && user.equals(t.get("YWY_NAME")) && (tm == null || tm.equals(t.get("TM_CODE")))
                    && !user.equals(t.get("FP_NAME"))) {
                xl += dbl(t.get(type.equals("D") ? "ND_RWL_XL" : "YD_RWL_XL"));
                je += dbl(t.get(type.equals("D") ? "ND_RWL_JE" : "YD_RWL_JE"));
            }
        return new double[]{xl, je};
    }

    // ---- the company's customer categories ----

    /** The entries "code,name,…" of the company's KHLB_NEW. */
    static List<String[]> categories(Request q) {
        List<String[]> out = new ArrayList<>();
        for (String e : Accounts.setting(q.company(), "COMPANY_DEFAULTS", "KHLB_NEW").split("\\^")) {
            String[] f = e.split(",", 3);
            if (f.length >= 2 && !f[0].isEmpty()) out.add(f);
        }
        return out;
    }

    static String categoryName(Request q, String lb) {
        for (String[] f : categories(q)) if (f[0].length() == 1 && f[0].equals(lb)) return f[1];
        return Customers.val(lb);
    }

    static String levelName(Request q, String jb) {
        for (String[] f : categories(q)) if (f[0].length() > 1 && f[0].equals(jb)) return f[1];
        return Customers.val(jb);
    }

    /** The kind of a customer by its category's name: "JXS" 经销商, "DM" 店面, "ZG" 直销, else "". */
    static String kind(Request q, Map<String, String> c) {
        String n = categoryName(q, c.get("OBJ_LB"));
        return n.contains("经销") ? "JXS" : n.contains("店") ? "DM" : n.contains("直") ? "ZG" : "";
    }

    /** 1, 2, 3 … the place of the customer's OBJ_JB among the levels of its category (0 when none). */
    static int level(Request q, Map<String, String> c) {
        int n = 0;
        for (String[] f : categories(q))
            if (f[0].length() > 1 && f[0].startsWith(Customers.val(c.get("OBJ_LB")))) {
                n++;
                if (f[0].equals(c.get("OBJ_JB"))) return n;
            }
        return 0;
    }

    static String state(String zt) {
        switch (Customers.val(zt)) {
            case "1": return "合作";
            case "0": return "开发";
            case "9": return "失败";
            case "8": return "解约";
            default: return "";
        }
    }

    /** The star class letter (A 明星, B 潜力, C 问题, D 瘦狗) of customer kh in the period. */
    static String star(String code, Map<String, String> c, String type, LocalDate[] p, LocalDate rq) {
        double now = amount(salesAt(code, c.get("NAME"), p));
        if (now > 0) return now >= amount(salesAt(code, c.get("NAME"), before(type, rq))) ? "A" : "C";
        return visitDays(code, null, c.get("NAME"), p).isEmpty() ? "D" : "B";
    }

    static String starName(String letter) {
        switch (letter) {
            case "A": return "明星";
            case "B": return "潜力";
            case "C": return "问题";
            default: return "瘦狗";
        }
    }

    // ---- TJ_YWY_ZHB ----

    /** TJ_YWY_ZHB: YWY_NAME's direct staff (without YWY_NAME: the caller and his direct staff), each with his figures. */
    static Object staff(Request q) {
        String code = q.code();
        LocalDate[] p = request(q);
        String type = q.p("bb_type").trim();
        LocalDate rq = Store.date(Visits.day(q.p("RQ")));
        List<Map<String, String>> people = new ArrayList<>();
        if (q.p("YWY_NAME").trim().isEmpty() || q.p("YWY_NAME").equals("null")) people.add(q.user());
        people.addAll(Team.below(Store.find("STAFF", "NAME", Inspections.person(q, q.p("YWY_NAME").trim()))));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : people) lines.add(Wire.rec(s, "NAME", "NAME_S", "USER_LB") + figures(q, code, s.get("NAME"), type, p, rq));
        return Wire.list("", lines);
    }

    static String figures(Request q, String code, String user, String type, LocalDate[] p, LocalDate rq) {
        List<Map<String, String>> kh = customersOf(code, user);
        Map<String, Integer> n = new LinkedHashMap<>();
        for (String k : new String[]{"KH_ZCHZ", "KH_ZZKF", "KH_KFSB", "KH_ADD", "KH_STAR_A", "KH_STAR_B", "KH_STAR_C", "KH_STAR_D",
                "KH_JXS", "KH_JXS_1", "KH_JXS_2", "KH_JXS_3", "KH_DM", "KH_DM_A", "KH_DM_B", "KH_DM_C", "KH_ZG", "KH_ZG_1", "KH_ZG_2",
                "KH_ZG_3", "WXL_WXX_KHS"}) n.put(k, 0);
        List<Map<String, String>> sold = sales(code, user, p);
        Set<String> withSales = new LinkedHashSet<>(), alarmKh = new LinkedHashSet<>(), outKh = new LinkedHashSet<>(), hiddenKh = new LinkedHashSet<>();
        int alarms = 0, outs = 0, hidden = 0;
        for (Map<String, String> s : sold) {
            withSales.add(s.get("KH_NAME"));
            if (alarm(s)) { alarms++; alarmKh.add(s.get("KH_NAME")); }
            if (outOfStock(s)) { outs++; outKh.add(s.get("KH_NAME")); }
            if (notShown(s)) { hidden++; hiddenKh.add(s.get("KH_NAME")); }
        }
        Set<String> visited = visitDays(code, user, null, p);
        Set<String> visitedKh = new LinkedHashSet<>();
        for (String v : visited) visitedKh.add(v.substring(0, v.indexOf('\t')));
        for (Map<String, String> c : kh) {
            String zt = Customers.val(c.get("OBJ_ZT"));
            if (zt.equals("1")) n.merge("KH_ZCHZ", 1, Integer::sum);
            if (zt.equals("0")) n.merge("KH_ZZKF", 1, Integer::sum);
            if (zt.equals("9")) n.merge("KH_KFSB", 1, Integer::sum);
            if (in(Customers.val(c.get("ZC_D")), p)) n.merge("KH_ADD", 1, Integer::sum);
            n.merge("KH_STAR_" + star(code, c, type, p, rq), 1, Integer::sum);
            String k = kind(q, c);
            int lv = level(q, c);
            if (!k.isEmpty()) {
                n.merge("KH_" + k, 1, Integer::sum);
                if (lv >= 1 && lv <= 3) n.merge("KH_" + k + "_" + (k.equals("DM") ? GRADES[lv - 1] : String.valueOf(lv)), 1, Integer::sum);
            }
            if (!withSales.contains(c.get("NAME")) && !visitedKh.contains(c.get("NAME"))) n.merge("WXL_WXX_KHS", 1, Integer::sum);
        }
        long max = 0, sum = 0, cnt = 0;
        for (Map<String, String> v : Store.rows("VISIT"))
            if (code.equals(v.get("CODE")) && user.equals(v.get("YWY_NAME")) && in(v.get("RQ"), p) && given(v.get("jl_kh"))) {
                long d = Customers.num(v.get("jl_kh"));
                max = Math.max(max, d);
                sum += d;
                cnt++;
            }
        double je = amount(sold), rwl = target(code, user, null, type)[1];
        long yxl = kh.stream().filter(c -> withSales.contains(c.get("NAME"))).count();
        StringBuilder b = new StringBuilder(Wire.pairs("KH_COUNT", kh.size()));
        for (String k : new String[]{"KH_ZCHZ", "KH_ZZKF", "KH_KFSB", "KH_ADD"}) b.append(Wire.pairs(k, n.get(k)));
        b.append(Wire.pairs("KH_DEL", 0));
        for (Map.Entry<String, Integer> e : n.entrySet())
            if (e.getKey().startsWith("KH_STAR_") || e.getKey().startsWith("KH_JXS") || e.getKey().startsWith("KH_DM") || e.getKey().startsWith("KH_ZG"))
                b.append(Wire.pairs(e.getKey(), e.getValue()));
        b.append(Wire.pairs("JINE", fmt(je), "RWL_JINE", fmt(rwl), "WCL_JINE", pct(je, rwl),
                "HBZZ", growth(je, amount(sales(code, user, before(type, rq)))),
                "TBZZ", growth(je, amount(sales(code, user, period(type, rq.minusYears(1))))),
                "YXL_KHS", yxl, "WXL_KHS", kh.size() - yxl, "TJSJ_KHS", visited.size(), "MAX_JULI", max,
                "PJ_JULI", cnt == 0 ? 0 : sum / cnt, "KCGG_KHS", alarmKh.size(), "KHGJ_CS", alarms, "DH_KHS", outKh.size(),
                "DH_CS", outs, "WCL_KHS", hiddenKh.size(), "WCL_CS", hidden, "WXL_WXX_KHS", n.get("WXL_WXX_KHS")));
        return b.toString();
    }

    // ---- TJ_YWY_DPB ----

    /** TJ_YWY_DPB: per product that YWY_NAME sold in the period or holds a target of: his figures. */
    static Object staffProducts(Request q) {
        String code = q.code(), type = q.p("bb_type").trim();
        String user = Inspections.person(q, q.p("YWY_NAME").trim());
        LocalDate[] p = request(q);
        List<Map<String, String>> sold = sales(code, user, p);
        Set<String> tms = new LinkedHashSet<>();
        for (Map<String, String> s : sold) tms.add(s.get("CPTM_CODE"));
        for (Map<String, String> t : Store.rows("TARGET"))
            if (code.equals(t.get("CODE")) && user.equals(t.get("YWY_NAME")) && given(t.get("TM_CODE"))) tms.add(t.get("TM_CODE"));
        List<String> lines = new ArrayList<>();
        for (String tm : tms) {
            List<Map<String, String>> l = new ArrayList<>();
            for (Map<String, String> s : sold) if (tm.equals(s.get("CPTM_CODE"))) l.add(s);
            Set<String> kh = new LinkedHashSet<>(), dh = new LinkedHashSet<>(), gj = new LinkedHashSet<>(), wcl = new LinkedHashSet<>();
            int alarms = 0, outs = 0;
            for (Map<String, String> s : l) {
                if (dbl(s.get("COUNT")) > 0) kh.add(s.get("KH_NAME"));
                if (alarm(s)) { alarms++; gj.add(s.get("KH_NAME")); }
                if (outOfStock(s)) { outs++; dh.add(s.get("KH_NAME")); }
                if (notShown(s)) wcl.add(s.get("KH_NAME"));
            }
            Map<String, String> prod = Products.byBarcode(code, tm);
            double xl = quantity(l), je = amount(l);
            double[] rw = target(code, user, tm, type);
            lines.add(Wire.pairs("NAME", prod == null ? tm : prod.get("NAME"), "XH", prod == null ? "" : prod.get("XH"), "TM_CODE", tm,
                    "COUNT", fmt(xl), "JINE", fmt(je), "KCGJ", alarms, "DUANH", outs, "RWL_XL", fmt(rw[0]), "RWL_JE", fmt(rw[1]),
                    "XL_WCL", pct(xl, rw[0]), "JE_WCL", pct(je, rw[1]), "YXL_KHS", kh.size(), "DH_KHS", dh.size(),
                    "KCGJ_KHS", gj.size(), "WCL_KHS", wcl.size()));
        }
        return Wire.list("", lines);
    }

    // ---- TJ_KH_ZHB ----

    /** TJ_KH_ZHB: per customer of YWY_NAME: the sales and display figures of the period. */
    static Object customers(Request q) {
        String code = q.code(), type = q.p("bb_type").trim();
        String user = Inspections.person(q, q.p("YWY_NAME").trim());
        LocalDate[] p = request(q);
        LocalDate rq = Store.date(Visits.day(q.p("RQ")));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> c : customersOf(code, user)) {
            List<Map<String, String>> l = salesAt(code, c.get("NAME"), p);
            Set<String> sold = new LinkedHashSet<>(), stock = new LinkedHashSet<>(), gj = new LinkedHashSet<>(), dh = new LinkedHashSet<>(),
                    shown = new LinkedHashSet<>(), hidden = new LinkedHashSet<>();
            int alarms = 0, outs = 0, hides = 0;
            Map<String, Map<String, String>> latest = new LinkedHashMap<>();
            for (Map<String, String> s : l) {
                String tm = s.get("CPTM_CODE");
                latest.put(tm, s);
                if (dbl(s.get("COUNT")) > 0) sold.add(tm);
                if (given(s.get("KC_COUNT"))) stock.add(tm);
                if (alarm(s)) { alarms++; gj.add(tm); }
                if (outOfStock(s)) { outs++; dh.add(tm); }
                if (dbl(s.get("CL_COUNT")) > 0) shown.add(tm);
                if (notShown(s)) { hides++; hidden.add(tm); }
            }
            StringBuilder b = new StringBuilder(Wire.pairs("NAME", c.get("NAME"), "NAME_S", c.get("KH_JIANCHENG"),
                    "OBJ_LB", categoryName(q, c.get("OBJ_LB")), "OBJ_JB", levelName(q, c.get("OBJ_JB")), "OBJ_ZT", state(c.get("OBJ_ZT")),
                    "KH_STAR_LB", starName(star(code, c, type, p, rq)), "XL", fmt(quantity(l)), "XL_DPS", sold.size(),
                    "JINE", fmt(amount(l)), "KC_DPS", stock.size(), "KCGJ_DPS", gj.size(), "KCGJ_CS", alarms, "DHGJ_DPS", dh.size(),
                    "DHGJ_CS", outs, "CL_DPS", shown.size(), "CLGJ_DPS", hidden.size(), "CLGJ_CS", hides));
            for (String f : new String[]{"CL_GD", "CL_FS", "CL_WZ"})
                for (String g : GRADES) {
                    long k = latest.values().stream().filter(s -> g.equals(s.get(f))).count();
                    b.append(Wire.pairs(f + "_" + g, k));
                }
            lines.add(b.toString());
        }
        return Wire.list("", lines);
    }

    // ---- TJ_KH_DPB ----

    /** TJ_KH_DPB: per product recorded at customer KH_NAME in the period: sales, the last stock and display. */
    static Object customerProducts(Request q) {
        String code = q.code();
        Map<String, String> c = Visits.customer(q, q.p("KH_NAME").trim());
        LocalDate[] p = request(q);
        Map<String, List<Map<String, String>>> byTm = new LinkedHashMap<>();
        for (Map<String, String> s : salesAt(code, c.get("NAME"), p)) byTm.computeIfAbsent(s.get("CPTM_CODE"), k -> new ArrayList<>()).add(s);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> e : byTm.entrySet()) {
            List<Map<String, String>> l = e.getValue();
            Map<String, String> last = l.get(l.size() - 1);
            Map<String, String> prod = Products.byBarcode(code, e.getKey());
            long alarms = l.stream().filter(Reports::alarm).count(), outs = l.stream().filter(Reports::outOfStock).count();
            lines.add(Wire.pairs("NAME", prod == null ? e.getKey() : prod.get("NAME"), "XH", prod == null ? "" : prod.get("XH"),
                    "TM_CODE", e.getKey(), "COUNT", fmt(quantity(l)), "JINE", fmt(amount(l)), "KC_COUNT", Customers.val(last.get("KC_COUNT")),
                    "KC_MIN", Customers.val(last.get("KC_MIN")), "KCGJ", alarms, "DUANH", outs, "CL_COUNT", Customers.val(last.get("CL_COUNT")),
                    "WCL", l.stream().filter(Reports::notShown).count(), "CL_GD", Customers.val(last.get("CL_GD")),
                    "CL_FS", Customers.val(last.get("CL_FS")), "CL_WZ", Customers.val(last.get("CL_WZ"))));
        }
        return Wire.list("", lines);
    }
}
