/*
 * Stand-in for the company server (the real one can't be had here): leave requests (请假) and their
 * approval.
 *
 * Kind LEAVE: XROWID, CODE, YWY_NAME, RQ_D (filed, yyyy.MM.dd HH:mm), QS_D / ZZ_D (from, to:
 * yyyy.MM.dd), TIME1 / TIME2 ("H:M" as the form writes them), SHIYOU (reason), GZAP (handover),
 * TIANSHU, XIAOSHI, JSR_NAME (the approver it waits for), ZT (0 draft or sent back 驳回, 1 submitted,
 * 2 approved 批准, 3 refused 不准; 9 "ask my superior" passes it on to the approver's superior and
 * leaves it at 1), SP_REN, SP_D, SP_MSG (the approver's note), LB (0 事假, 1 病假, 2 其他假),
 * SH_JIEGUO (the attendance result code the approver gives the days it covers).
 *
 *   zzb_ml2.jsp SELECT_ZZB_YWY_QINGJIA  the caller's request still open for editing (draft or sent back), on the "ok:" line
 *   zzb_ml2.jsp ZZB_YWY_QINGJIA         save (ZT=0) or submit (ZT=1) it to approver JSR_NAME
 *   zzb_ml2.jsp DEL_ZZB_YWY_QINGJIA     delete one not yet decided
 *   zzb_ml2.jsp QINGJIA_LIST            NAME's requests that overlap QSRQ..ZZRQ
 *   zzb_ml2.jsp SP_QINGJIA_LIST         the requests waiting for the caller's decision
 *   zzb_ml2.jsp ZZB_SP_QINGJIA          the decision
 *   zzb_ml2.jsp LIST_WDSJ               the caller's superiors (whom he may ask for leave)
 */
package standin;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Leaves implements Handler {
    static final String[] STATE = {"0", "未提交", "1", "待审批", "2", "批准", "3", "不准", "9", "请上级审批"};
    static final String[] KIND = {"0", "事假", "1", "病假", "2", "其他假"};

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_ml2.jsp", "SELECT_ZZB_YWY_QINGJIA", Leaves::open);
        d.op("/zdt/zzb_ml2.jsp", "ZZB_YWY_QINGJIA", Leaves::save);
        d.op("/zdt/zzb_ml2.jsp", "DEL_ZZB_YWY_QINGJIA", Leaves::delete);
        d.op("/zdt/zzb_ml2.jsp", "QINGJIA_LIST", Leaves::list);
        d.op("/zdt/zzb_ml2.jsp", "SP_QINGJIA_LIST", Leaves::waiting);
        d.op("/zdt/zzb_ml2.jsp", "ZZB_SP_QINGJIA", Leaves::decide);
        d.op("/zdt/zzb_ml2.jsp", "LIST_WDSJ", Leaves::superiors);
    }

    static String label(String[] pairs, String code) {
        for (int i = 0; i + 1 < pairs.length; i += 2) if (pairs[i].equals(code)) return pairs[i + 1];
        return code;
    }

    /** The approved leave of a person that covers day, or null (used by Attend). */
    public static Map<String, String> approvedOn(String code, String name, LocalDate day) {
        String rq = Attend.d(day);
        for (Map<String, String> l : Store.rows("LEAVE"))
            if (code.equals(l.get("CODE")) && name.equals(l.get("YWY_NAME")) && "2".equals(l.get("ZT"))
                    && l.get("QS_D").compareTo(rq) <= 0 && l.get("ZZ_D").compareTo(rq) >= 0) return l;
        return null;
    }

    static Map<String, String> mine(Request q, String rowid) {
        String code = q.code(), me = q.userName();
        return Store.where("LEAVE", l -> code.equals(l.get("CODE")) && me.equals(l.get("YWY_NAME"))
                && l.get("XROWID").equals(Attend.val(rowid))).stream().findFirst().orElse(null);
    }

    /** SELECT_ZZB_YWY_QINGJIA: the record is on the "ok:" line itself (the form reads only the first line). */
    static Object open(Request q) {
        String code = q.code(), me = q.userName();
        List<Map<String, String>> l = Store.where("LEAVE", r -> code.equals(r.get("CODE")) && me.equals(r.get("YWY_NAME"))
                && "0".equals(r.get("ZT")));
        if (l.isEmpty()) return "ok:";
        Map<String, String> r = l.get(l.size() - 1);
        return "ok:" + Wire.rec(r, "XROWID") + Wire.pairs("QSRQ", r.get("QS_D"), "ZZRQ", r.get("ZZ_D"))
                + Wire.rec(r, "TIME1", "TIME2", "SHIYOU", "SP_MSG", "GZAP", "TIANSHU", "XIAOSHI", "ZT") + "&";
    }

    /** "2026.5.3.8:0" → {date yyyy.MM.dd, "8:0"}. */
    static String[] dateTime(String s) {
        String v = Attend.val(s);
        int dot = v.lastIndexOf('.');
        String time = dot > 0 && v.substring(dot + 1).contains(":") ? v.substring(dot + 1) : "";
        String day = time.isEmpty() ? v : v.substring(0, dot);
        return new String[]{Attend.d(Attend.date(day)), time};
    }

    /** ZZB_YWY_QINGJIA: save (ZT 0) or submit (ZT 1) a new request, or the open one ROWID. */
    static Object save(Request q) {
        Map<String, String> u = q.user();
        String zt = Attend.val(q.p("ZT"));
        if (!zt.equals("0") && !zt.equals("1")) throw new Refusal("操作不对。");
        String[] from = dateTime(q.p("QSRQ")), to = dateTime(q.p("ZZRQ"));
        if (to[0].compareTo(from[0]) < 0) throw new Refusal("截止日期早于开始日期，请重选。");
        if (Attend.val(q.p("msg")).length() < 2) throw new Refusal("填写请假事由");
        String jsr = Attend.val(q.p("JSR_NAME"));
        Map<String, String> boss = jsr.isEmpty() ? null : Store.find("STAFF", "NAME", jsr);
        if (zt.equals("1") && (boss == null || !q.code().equals(boss.get("CODE")) || jsr.equals(u.get("NAME"))))
            throw new Refusal("请先点《发给》，选择审批人，再提交。");
        Map<String, String> r;
        if (!Attend.val(q.p("ROWID")).isEmpty()) {
            r = mine(q, q.p("ROWID"));
            if (r == null) throw new Refusal("没有这张请假单。");
            if (!"0".equals(r.get("ZT"))) throw new Refusal("这张请假单已提交，不能再修改。");
        } else
            r = Store.add("LEAVE", "XROWID", "" + Store.next("LEAVE"), "CODE", q.code(), "YWY_NAME", u.get("NAME"),
                    "SP_REN", "", "SP_D", "", "SP_MSG", "", "LB", "", "SH_JIEGUO", "");
        r.put("RQ_D", Attend.now());
        r.put("QS_D", from[0]);
        r.put("TIME1", from[1]);
        r.put("ZZ_D", to[0]);
        r.put("TIME2", to[1]);
        r.put("SHIYOU", q.p("msg"));
        r.put("GZAP", q.p("GZAP"));
        r.put("TIANSHU", Attend.val(q.p("tianshu")));
        r.put("XIAOSHI", Attend.val(q.p("xiaoshi")));
        r.put("JSR_NAME", jsr);
        r.put("ZT", zt);
        return "ok:";
    }

    static Object delete(Request q) {
        Map<String, String> r = mine(q, q.p("ROWID"));
        if (r == null) throw new Refusal("没有这张请假单。");
        if (!"0".equals(r.get("ZT")) && !"1".equals(r.get("ZT"))) throw new Refusal("已审批的请假单不能删除。");
        Store.delete("LEAVE", l -> l == r);
        return "ok:";
    }

    static String line(Map<String, String> r) {
        Map<String, String> s = Store.find("STAFF", "NAME", r.get("YWY_NAME"));
        Map<String, String> sp = Store.find("STAFF", "NAME", Attend.val(r.get("SP_REN")));
        return Wire.rec(r, "XROWID", "RQ_D") + Wire.pairs("YWY_NAME_S", s == null ? "" : s.get("NAME_S"))
                + Wire.rec(r, "YWY_NAME", "QS_D", "TIME1", "ZZ_D", "TIME2", "SHIYOU", "GZAP", "TIANSHU", "XIAOSHI")
                + Wire.pairs("SP_REN", sp == null ? Attend.val(r.get("SP_REN")) : sp.get("NAME_S"))
                + Wire.rec(r, "SP_D") + Wire.pairs("QJ_LB", label(KIND, Attend.val(r.get("LB")))) + Wire.rec(r, "SP_MSG")
                + Wire.pairs("ZT", label(STATE, r.get("ZT")));
    }

    /** QINGJIA_LIST: NAME's requests (himself or one the caller heads) that overlap the range. */
    static Object list(Request q) {
        String name = Attend.who(q, q.p("NAME")), code = q.code();
        String from = Attend.d(Attend.date(q.p("QSRQ"))), to = Attend.d(Attend.date(q.p("ZZRQ")));
        List<Map<String, String>> l = Store.where("LEAVE", r -> code.equals(r.get("CODE")) && name.equals(r.get("YWY_NAME"))
                && r.get("QS_D").compareTo(to) <= 0 && r.get("ZZ_D").compareTo(from) >= 0);
        l.sort(Comparator.comparing(r -> r.get("QS_D")));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : l) lines.add(line(r));
        return Wire.list("", lines);
    }

    /** SP_QINGJIA_LIST: submitted requests that wait for the caller. */
    static Object waiting(Request q) {
        String code = q.code(), me = q.userName();
        List<String> lines = new ArrayList<>();
        for (Map<String, String> r : Store.where("LEAVE", l -> code.equals(l.get("CODE")) && me.equals(l.get("JSR_NAME"))
                && "1".equals(l.get("ZT")))) lines.add(line(r));
        return Wire.list("", lines);
    }

    /** ZZB_SP_QINGJIA: the approver's decision on ROWID. */
    static Object decide(Request q) {
        Map<String, String> u = q.user();
        String code = q.code();
        Map<String, String> r = Store.where("LEAVE", l -> code.equals(l.get("CODE")) && l.get("XROWID").equals(Attend.val(q.p("ROWID"))))
                .stream().findFirst().orElse(null);
        if (r == null) throw new Refusal("没有这张请假单。");
        if (!u.get("NAME").equals(r.get("JSR_NAME")) || !"1".equals(r.get("ZT")))
            throw new Refusal("这张请假单不在您的待审批中。");
        String zt = Attend.val(q.p("ZT"));
        if (zt.equals("9")) {
            String up = Attend.val(u.get("P_NAME"));
            if (up.isEmpty()) throw new Refusal("您没有上级，请自己审批。");
            r.put("JSR_NAME", up);
        } else if (zt.equals("0") || zt.equals("2") || zt.equals("3")) {
            r.put("ZT", zt);
            r.put("LB", Attend.val(q.p("LB")));
            r.put("SH_JIEGUO", zt.equals("2") ? Attend.val(q.p("SH_JIEGUO")) : "");
        } else throw new Refusal("操作不对。");
        r.put("SP_REN", u.get("NAME"));
        r.put("SP_D", Attend.now());
        r.put("SP_MSG", q.p("sp_msg"));
        return "ok:";
    }

    /** LIST_WDSJ: the caller's superiors, nearest first (the company's administrators too). */
    static Object superiors(Request q) {
        Map<String, String> u = q.user();
        String code = q.code();
        List<Map<String, String>> up = new ArrayList<>();
        for (String p = Attend.val(u.get("P_NAME")); !p.isEmpty(); ) {
            Map<String, String> s = Store.find("STAFF", "NAME", p);
            if (s == null || up.contains(s) || !code.equals(s.get("CODE"))) break;
            up.add(s);
            p = Attend.val(s.get("P_NAME"));
        }
        for (Map<String, String> a : Store.where("STAFF", s -> code.equals(s.get("CODE")) && "A".equals(s.get("USER_LB"))))
            if (!up.contains(a) && !a.get("NAME").equals(u.get("NAME"))) up.add(a);
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : up) lines.add(Attend.staffRec(s));
        return Wire.list("", lines);
    }
}
