/*
 * Stand-in for the company server (the real one can't be had here): inspection rounds (巡检): the
 * points (巡检点), their items (巡检项), the result of each item on a day and its review.
 *
 * Kinds:
 *   INSPPOINT   (seed, inspections.seed; the company sets its points up on the web) CODE (the company,
 *               "*" = any company), NAME (the point's code), NAME_S, KH_JIANCHENG, DZ, OBJ_LB, OBJ_JB,
 *               and the customer-style fields Edit_xjx_Activity edits (zzb_update_kh.jsp).
 *   INSPITEM    an item of a point, made by the app (ADD_XJX): CODE, XROWID, NAME (its code, made
 *               here), XJD_NAME (the point), NAME_S, TM (barcode), RFID, OBJ_LB, OBJ_JB, XJX_ZD1..5,
 *               XJX_BZ, PIC_NAME, ZC_D (day added), YWY_NAME (who added it).
 *   INSPRECORD  one person's result of one item on a day (XJ_XJX_SUBMIT): CODE, XROWID, YWY_NAME, RQ,
 *               XJD_NAME, XJX_NAME, ZT ("0" 正常, "1" 异常; sent to the app as that text), WT_MSG,
 *               S_TB_D, E_TB_D (first and last time, HH:mm), jl_kh, and the review SP_REN, SP_TIME,
 *               SP_FEN (4 优 … 1 差, 0 not reviewed), SP_MSG.
 *   INSPFORM    (seed) the inspection record form of an item category: KT (<category>_XJ, or "*" for
 *   INSPFORMITEM any), TITLE; items KT, N_XH, XH, TX, TITLE, YQ, PIC_FLAG, ADAAN, BTFS (as visits.seed).
 *   INSPANSWER  an answered form item (XJ_BFJL_SUBMIT): CODE, XROWID, YWY_NAME, RQ, KH_CODE (the
 *               inspection item), KT_CODE, N_XH, TX, Title, BDAAN, PIC_NAME, TB_D, lo, la, jl_kh,
 *               LXJL, and the review PS_MSG, PS_FEN, GZJB, PS_D, PS_NAME.
 *
 *   zzb_ml2.jsp XJX_LIST           the items of point XJD_NAME with the result of day RQ (else the last)
 *   zzb_ml2.jsp ADD_XJX / EDIT_XJX a new item ("ok:NAME^ROWID") / saves item ROWID
 *   zzb_ml2.jsp XJ_XJX_SUBMIT      the caller's result of item XJX_NAME of point XJD_NAME today
 *   zzb_ml2.jsp XJ_LIST_WO_XJ      per person (SP_FLAG 1: everyone under the caller, else the caller):
 *                                  his records of day RQ counted
 *   zzb_ml2.jsp YWY_WO_XJX_LIST    the records of YWY_NAME on RQ
 *   zzb_ml2.jsp XJ_XJX_SP_SUBMIT   a superior grades record XROWID
 *   zzb_ml2.jsp YWY_XJ_JL_LIST     the form of a record with its answers
 *   zzb_ml4.jsp XJ_BFJL_SUBMIT     the caller answers a form item of an inspection item today
 *   zzb_ml2.jsp YWY_XJ_SP_NEW      a superior's review of one answer
 *   zzb_update_kh.jsp              saves a point's fields (Edit_xjx_Activity)
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inspections implements Handler {
    static final String PAGE = "/zdt/zzb_ml2.jsp";
    static final String[] ITEM_FIELDS = {"NAME_S", "TM", "RFID", "OBJ_LB", "OBJ_JB", "XJX_ZD1", "XJX_ZD2", "XJX_ZD3",
            "XJX_ZD4", "XJX_ZD5", "XJX_BZ", "PIC_NAME"};
    static final String[] POINT_FIELDS = {"NAME_S", "KH_JIANCHENG", "DZ", "WWW", "TEL", "KHJJ", "OBJ_LB", "OBJ_JB",
            "OBJ_LB_STR", "BZ", "ZYCP", "RYGM", "HYDW", "JQDT", "XSE", "JQMB", "JINDU"};

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "XJX_LIST", Inspections::items);
        d.op(PAGE, "ADD_XJX", Inspections::saveItem);
        d.op(PAGE, "EDIT_XJX", Inspections::saveItem);
        d.op(PAGE, "XJ_XJX_SUBMIT", Inspections::result);
        d.op(PAGE, "XJ_LIST_WO_XJ", Inspections::perPerson);
        d.op(PAGE, "YWY_WO_XJX_LIST", Inspections::records);
        d.op(PAGE, "XJ_XJX_SP_SUBMIT", Inspections::grade);
        d.op(PAGE, "YWY_XJ_JL_LIST", Inspections::form);
        d.op("/zdt/zzb_ml4.jsp", "XJ_BFJL_SUBMIT", Inspections::answer);
        d.op(PAGE, "YWY_XJ_SP_NEW", Inspections::review);
        d.page("/zdt/zzb_update_kh.jsp", Inspections::savePoint);
    }

    // ---- helpers ----

    /** The point of the caller's company (its own row, else a seed row for any company), or null. */
    static Map<String, String> point(String code, String name) {
        Map<String, String> any = null;
        for (Map<String, String> p : Store.rows("INSPPOINT"))
            if (name != null && name.equals(p.get("NAME"))) {
                if (code.equals(p.get("CODE"))) return p;
                if ("*".equals(p.get("CODE"))) any = p;
            }
        return any;
    }

    static Map<String, String> item(String code, String xjd, String name) {
        for (Map<String, String> i : Store.rows("INSPITEM"))
            if (code.equals(i.get("CODE")) && name != null && name.equals(i.get("NAME")) && (xjd == null || xjd.equals(i.get("XJD_NAME"))))
                return i;
        return null;
    }

    static String zt(String code) {
        return "1".equals(code) ? "异常" : "0".equals(code) ? "正常" : "";
    }

    static List<Map<String, String>> recordsOf(String code, String user, String rq) {
        return Store.where("INSPRECORD", r -> code.equals(r.get("CODE")) && user.equals(r.get("YWY_NAME")) && rq.equals(r.get("RQ")));
    }

    /** The record of an item on a day (the latest one when rq is empty), by anyone, or null. */
    static Map<String, String> recordOf(String code, String xjd, String xjx, String rq) {
        Map<String, String> last = null;
        for (Map<String, String> r : Store.rows("INSPRECORD"))
            if (code.equals(r.get("CODE")) && xjd.equals(r.get("XJD_NAME")) && xjx.equals(r.get("XJX_NAME"))
                    && (rq.isEmpty() || rq.equals(r.get("RQ")))
                    && (last == null || (r.get("RQ") + r.get("E_TB_D")).compareTo(last.get("RQ") + last.get("E_TB_D")) >= 0))
                last = r;
        return last;
    }

    // ---- points and items ----

    /** XJX_LIST: the items of point XJD_NAME, with the result of day RQ (the last one without RQ). */
    static Object items(Request q) {
        String code = q.code(), xjd = q.p("XJD_NAME").trim(), rq = Visits.day(q.p("RQ"));
        if (point(code, xjd) == null) throw new Refusal("没有这个巡检点：" + xjd);
        List<String> lines = new ArrayList<>();
        for (Map<String, String> i : Store.where("INSPITEM", r -> code.equals(r.get("CODE")) && xjd.equals(r.get("XJD_NAME")))) {
            Map<String, String> last = recordOf(code, xjd, i.get("NAME"), "");
            Map<String, String> day = rq.isEmpty() ? last : recordOf(code, xjd, i.get("NAME"), rq);
            lines.add(Wire.rec(i, "XROWID", "NAME", "NAME_S") + Wire.pairs("XG_FLAG", "1") + Wire.rec(i, "TM", "RFID", "OBJ_LB", "OBJ_JB", "ZC_D")
                    + Wire.pairs("ZJ_D", last == null ? "" : last.get("RQ"), "XJ_JIEGUO", last == null ? "" : zt(last.get("ZT")),
                    "YWY_NAME", last == null ? "" : last.get("YWY_NAME"))
                    + Wire.rec(i, "XJX_ZD1", "XJX_ZD2", "XJX_ZD3", "XJX_ZD4", "XJX_ZD5", "XJX_BZ")
                    + Wire.pairs("ZT", day == null ? "" : zt(day.get("ZT")), "WT_MSG", day == null ? "" : day.get("WT_MSG")));
        }
        return Wire.list("", lines);
    }

    /** ADD_XJX: a new item of point XJD_NAME ("ok:NAME^ROWID"); EDIT_XJX: saves item ROWID. */
    static Object saveItem(Request q) {
        String code = q.code(), user = q.userName();
        String nameS = q.p("NAME_S").trim();
        if (nameS.length() < 5 || nameS.length() > 25) throw new Refusal("名称5-25字");
        Map<String, String> i;
        if ("ADD_XJX".equals(q.cz())) {
            String xjd = q.p("XJD_NAME").trim();
            if (point(code, xjd) == null) throw new Refusal("没有这个巡检点：" + xjd);
            int n = Store.next("INSPITEM");
            i = Store.add("INSPITEM", "CODE", code, "XROWID", "" + n, "NAME", String.format("XJX%05d", n), "XJD_NAME", xjd,
                    "ZC_D", Store.today(), "YWY_NAME", user);
        } else {
            i = Store.find("INSPITEM", "XROWID", q.p("ROWID").trim());
            if (i == null || !code.equals(i.get("CODE"))) throw new Refusal("没有这个巡检项");
        }
        for (String f : ITEM_FIELDS) i.put(f, Customers.val(q.p(f)));
        return "ADD_XJX".equals(q.cz()) ? "ok:" + i.get("NAME") + "^" + i.get("XROWID") : "ok:";
    }

    /** zzb_update_kh.jsp?kh_code=: saves the fields of a point (a seed point gets the company's own copy). */
    static Object savePoint(Request q) {
        String code = q.code();
        Map<String, String> p = point(code, q.p("kh_code").trim());
        if (p == null) throw new Refusal("没有这个巡检点：" + q.p("kh_code"));
        String jc = q.p("KH_JIANCHENG").trim();
        if (jc.length() < 2 || jc.length() > 5) throw new Refusal("请检查简称2-5字内");
        if ("*".equals(p.get("CODE"))) {
            Map<String, String> own = new LinkedHashMap<>(p);
            own.put("CODE", code);
            p = Store.insert("INSPPOINT", own);
        }
        for (String f : POINT_FIELDS) if (q.has(f)) p.put(f, q.p(f));
        return "ok:";
    }

    // ---- the results ----

    /** XJ_XJX_SUBMIT: the caller's result (ZT 0 正常 / 1 异常, WT_MSG) of one item of a point today. */
    static Object result(Request q) {
        String code = q.code(), user = q.userName(), today = Store.today();
        String xjd = q.p("XJD_NAME").trim(), xjx = q.p("XJX_NAME").trim(), zt = q.p("ZT").trim();
        if (item(code, xjd, xjx) == null) throw new Refusal("没有这个巡检项：" + xjx);
        if (!zt.equals("0") && !zt.equals("1")) throw new Refusal("请选择巡检结果");
        if (zt.equals("1") && q.p("WT_MSG").trim().isEmpty()) throw new Refusal("巡检结果为异常时，必须填写问题说明。");
        Map<String, String> r = null;
        for (Map<String, String> x : recordsOf(code, user, today))
            if (xjd.equals(x.get("XJD_NAME")) && xjx.equals(x.get("XJX_NAME"))) r = x;
        String t = Visits.hm();
        if (r == null)
            r = Store.add("INSPRECORD", "CODE", code, "XROWID", "" + Store.next("INSPRECORD"), "YWY_NAME", user, "RQ", today,
                    "XJD_NAME", xjd, "XJX_NAME", xjx, "S_TB_D", t, "SP_REN", "", "SP_TIME", "", "SP_FEN", "0", "SP_MSG", "");
        r.put("ZT", zt);
        r.put("WT_MSG", zt.equals("0") ? Customers.val(q.p("WT_MSG")).trim() : q.p("WT_MSG").trim());
        r.put("E_TB_D", t);
        r.put("jl_kh", Customers.val(q.p("jl_kh")));
        return "ok:";
    }

    /** XJ_LIST_WO_XJ: per person (SP_FLAG 1: everyone under the caller; else the caller) his records of RQ, counted. */
    static Object perPerson(Request q) {
        String code = q.code(), rq = Visits.day(q.p("RQ"));
        if (rq.isEmpty()) throw new Refusal("请选择日期！");
        List<Map<String, String>> people = "1".equals(q.p("SP_FLAG")) ? Team.tree(q.user()) : List.of(q.user());
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : people) {
            List<Map<String, String>> l = recordsOf(code, s.get("NAME"), rq);
            Set<String> points = new LinkedHashSet<>(), badPoints = new LinkedHashSet<>();
            int bad = 0;
            String first = "", last = "";
            for (Map<String, String> r : l) {
                points.add(r.get("XJD_NAME"));
                if ("1".equals(r.get("ZT"))) {
                    bad++;
                    badPoints.add(r.get("XJD_NAME"));
                }
                if (first.isEmpty() || r.get("S_TB_D").compareTo(first) < 0) first = r.get("S_TB_D");
                if (r.get("E_TB_D").compareTo(last) > 0) last = r.get("E_TB_D");
            }
            lines.add(Wire.pairs("YWY_NAME", l.isEmpty() ? "" : s.get("NAME"), "NAME_S", s.get("NAME_S"), "S_TB_D", first,
                    "E_TB_D", last, "XJD_COUNT", points.size(), "WT_XJD_COUNT", badPoints.size(), "XJX_COUNT", l.size(),
                    "WT_XJX_COUNT", bad));
        }
        return Wire.list("", lines);
    }

    /** YWY_WO_XJX_LIST: the records of YWY_NAME (the caller or one under him) on RQ. */
    static Object records(Request q) {
        String code = q.code(), user = person(q, q.p("YWY_NAME")), rq = Visits.day(q.p("RQ"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : recordsOf(code, user, rq)) {
            Map<String, String> p = point(code, r.get("XJD_NAME"));
            Map<String, String> i = item(code, r.get("XJD_NAME"), r.get("XJX_NAME"));
            lines.add(Wire.rec(r, "S_TB_D", "E_TB_D") + Wire.pairs("JIANCHENG", p == null ? r.get("XJD_NAME") : p.get("KH_JIANCHENG"),
                    "NAME_S", i == null ? r.get("XJX_NAME") : i.get("NAME_S"), "RQ_D", r.get("RQ")) + Wire.rec(r, "XJD_NAME", "XJX_NAME")
                    + Wire.pairs("ZT", zt(r.get("ZT")), "WT_MSG", r.get("WT_MSG"), "OBJ_LB", i == null ? "" : i.get("OBJ_LB"))
                    + Wire.rec(r, "SP_REN", "SP_TIME", "SP_FEN", "SP_MSG", "XROWID"));
        }
        return Wire.list(Wire.pairs("SERVER_DATE", Visits.serverDate()), lines);
    }

    /** The person a list is about: YWY_NAME (the caller or one under him), else the caller. */
    static String person(Request q, String name) {
        String who = Visits.who(q, name);
        Map<String, String> me = q.user();
        if (!who.equals(me.get("NAME")) && !"A".equals(me.get("USER_LB")) && !Team.under(Store.find("STAFF", "NAME", who), me.get("NAME")))
            throw new Refusal("《" + WorkOrders.nameS(who) + "》不是您的下级");
        return who;
    }

    /** A reviewer: a manager of the company (A, G or D) reviewing someone else's record, in time. */
    static Map<String, String> reviewer(Request q, String owner, String rq) {
        Map<String, String> me = q.user();
        if (owner.equals(me.get("NAME"))) throw new Refusal("不能审批自己的记录");
        String lb = Customers.val(me.get("USER_LB"));
        if (lb.isEmpty() || !"AGD".contains(lb)) throw new Refusal("您无权审批");
        if (Visits.reviewDaysLeft(q, rq) <= 0) throw new Refusal("审批过期");
        return me;
    }

    /** XJ_XJX_SP_SUBMIT: a superior grades record XROWID (sp_zt 4 优 … 1 差) with a remark. */
    static Object grade(Request q) {
        Map<String, String> r = Store.find("INSPRECORD", "XROWID", q.p("XROWID").trim());
        if (r == null || !q.code().equals(r.get("CODE"))) throw new Refusal("没有这条巡检记录");
        Map<String, String> me = reviewer(q, r.get("YWY_NAME"), r.get("RQ"));
        String fen = q.p("sp_zt").trim();
        if (!"1234".contains(fen) || fen.length() != 1) throw new Refusal("请选择对本次工作的评价：优、良、中、差");
        if ("1".equals(fen) && q.p("sp_str").trim().isEmpty()) throw new Refusal("评价为差时，必须填写问题说明。");
        r.put("SP_FEN", fen);
        r.put("SP_MSG", q.p("sp_str").trim());
        r.put("SP_REN", me.get("NAME_S"));
        r.put("SP_TIME", Store.today() + " " + Visits.hm());
        return "ok:";
    }

    // ---- the record form ----

    static Map<String, String> formOf(String code, String ktCode) {
        Map<String, String> any = null;
        for (Map<String, String> f : Store.rows("INSPFORM")) {
            if ((code + "_" + f.get("KT")).equals(ktCode)) return f;
            if ("*".equals(f.get("KT"))) any = f;
        }
        return any;
    }

    static List<Map<String, String>> formItems(Map<String, String> form) {
        List<Map<String, String>> l = Store.where("INSPFORMITEM", i -> form != null && form.get("KT").equals(i.get("KT")));
        l.sort((a, b) -> Long.compare(Customers.num(a.get("XH")), Customers.num(b.get("XH"))));
        return l;
    }

    static Map<String, String> answerOf(String code, String user, String rq, String kh, String kt, String nxh) {
        for (Map<String, String> a : Store.rows("INSPANSWER"))
            if (code.equals(a.get("CODE")) && user.equals(a.get("YWY_NAME")) && rq.equals(a.get("RQ")) && kh.equals(a.get("KH_CODE"))
                    && kt.equals(a.get("KT_CODE")) && nxh.equals(a.get("N_XH"))) return a;
        return null;
    }

    /** YWY_XJ_JL_LIST: the form KT_CODE with the answers of YWY_NAME for item XJX_NAME on RQ. */
    static Object form(Request q) {
        String code = q.code(), user = person(q, q.p("YWY_NAME")), rq = Visits.day(q.p("RQ"));
        String kt = q.p("KT_CODE").trim(), xjx = q.p("XJX_NAME").trim();
        Map<String, String> form = formOf(code, kt);
        String spsx = String.valueOf(Visits.reviewDaysLeft(q, rq) > 0 ? 1 : 0);
        List<String> lines = new ArrayList<>();
        for (Map<String, String> i : formItems(form)) {
            Map<String, String> a = answerOf(code, user, rq, xjx, kt, i.get("N_XH"));
            Map<String, String> e = a == null ? new LinkedHashMap<>() : a;
            lines.add(Wire.pairs("SP_SX", spsx) + Wire.rec(i, "TX", "XH", "TITLE", "YQ", "PIC_FLAG", "N_XH", "ADAAN")
                    + Wire.rec(e, "BDAAN") + Wire.pairs("XG_FLAG", a == null ? "0" : "1") + Wire.rec(i, "BTFS")
                    + Wire.rec(e, "PS_MSG", "TB_D", "PS_D", "PIC_NAME", "XROWID", "PS_FEN", "GZJB"));
        }
        return Wire.list(Wire.pairs("KT_CODE", kt, "SERVER_DATE", Visits.serverDate()), lines);
    }

    /** XJ_BFJL_SUBMIT: the caller's answer to form item N_XH of KT_CODE for inspection item KH_CODE today. */
    static Object answer(Request q) {
        String code = q.code(), user = q.userName(), today = Store.today();
        String kt = q.p("KT_CODE").trim(), kh = q.p("KH_CODE").trim();
        if (item(code, null, kh) == null) throw new Refusal("没有这个巡检项：" + kh);
        Map<String, String> form = formOf(code, kt);
        Map<String, String> fi = null;
        for (Map<String, String> i : formItems(form)) if (i.get("N_XH").equals(q.p("N_XH"))) fi = i;
        if (fi == null) throw new Refusal("巡检记录表中没有这一项：" + q.p("N_XH"));
        if ("2".equals(fi.get("PIC_FLAG")) && Customers.val(q.p("PIC_NAME")).isEmpty()) throw new Refusal("此项必须有照片");
        Map<String, String> a = answerOf(code, user, today, kh, kt, q.p("N_XH"));
        if (a == null)
            a = Store.add("INSPANSWER", "CODE", code, "XROWID", "" + Store.next("INSPANSWER"), "YWY_NAME", user, "RQ", today,
                    "KH_CODE", kh, "KT_CODE", kt, "N_XH", q.p("N_XH"), "PS_MSG", "", "PS_FEN", "", "GZJB", "", "PS_D", "", "PS_NAME", "");
        a.put("TX", fi.get("TX"));
        a.put("Title", q.p("Title"));
        a.put("BDAAN", q.p("msg"));
        a.put("PIC_NAME", Customers.val(q.p("PIC_NAME")));
        a.put("TB_D", Visits.hm());
        for (String f : new String[]{"lo", "la", "jl_kh", "LXJL"}) a.put(f, Customers.val(q.p(f)));
        return "ok:";
    }

    /** YWY_XJ_SP_NEW: a superior's review (remark, score up to the item's BTFS, attention) of answer XROWID. */
    static Object review(Request q) {
        Map<String, String> a = Store.find("INSPANSWER", "XROWID", q.p("XROWID").trim());
        if (a == null || !q.code().equals(a.get("CODE"))) throw new Refusal("没有这条记录");
        Map<String, String> me = reviewer(q, a.get("YWY_NAME"), a.get("RQ"));
        Map<String, String> fi = null;
        for (Map<String, String> i : formItems(formOf(q.code(), a.get("KT_CODE")))) if (i.get("N_XH").equals(a.get("N_XH"))) fi = i;
        long fen = Customers.num(q.p("FEN")), max = fi == null ? 0 : Customers.num(fi.get("BTFS"));
        if (fen < 0 || fen > max) throw new Refusal("分数为 0-" + max + " 之间的整数");
        a.put("PS_MSG", q.p("msg"));
        a.put("PS_FEN", "" + fen);
        a.put("GZJB", q.p("GZJB"));
        a.put("PS_D", Store.today() + " " + Visits.hm());
        a.put("PS_NAME", me.get("NAME"));
        return "ok:";
    }
}
