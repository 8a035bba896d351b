/*
 * Stand-in for the company server (the real one can't be had here): approval forms (审批单), filled
 * in by staff and decided by their superiors.
 *
 * Kinds:
 *   SPFORM / SPITEM  (seed, approvals.seed) the forms a company defines on the web and their items:
 *                    CODE ("*" = every company with none of its own), KT (the wire's KT_CODE is
 *                    <company code>_<KT>), BZ (0 staff form, 1 a form for a customer), TITLE, YQ,
 *                    SP_FS (1 approve/refuse, 2 graded); items as the daily report's (DailyReports.java).
 *   APPANSWER        one answered item: XROWID ("S" + n), CODE, YWY_NAME, KT_CODE, KH_CODE, RQ, N_XH, TX,
 *                    Title, BDAAN, PIC_NAME, TB_D, XG_FLAG, lo, la, jl_kh, and a review PS_MSG, PS_FEN,
 *                    GZJB, PS_D, PS_NAME (YWY_RB_SP).
 *   APPROVAL         one filled form: XROWID ("A" + n), CODE, YWY_NAME, KT_CODE, KH_CODE, BZ (the form's
 *                    bz), RQ, SP_FLAG (0 draft, 1 returned to be filled again, 2 waiting for SP_REN,
 *                    3 approved, 4 refused), YWY_MSG (the author's summary), SP_MSG (the decision's
 *                    message), XSP_MSG (the messages of those who passed it up), SP_FS, GRADE (graded
 *                    forms: 4 优 … 1 差), SP_REN (who decides now: the author's superior, then the
 *                    superior's superior when passed up), SP_NAME / SP_D (who decided, when), SP_HIS
 *                    (",name,…," of all who acted on it), SEEN ("0" while the author has not listed it
 *                    since it was returned or decided: LIST_SBSP_SB, LIST_SBSP (today's) and LIST_SBSP_CX
 *                    (filed) show him the decision).
 *
 *   zzb_ml2.jsp  LIST_SBSP            the forms to fill (BZ, KH_CODE), with the caller's form of today
 *                YWY_ZDY_RB_LIST      a form's items with the caller's answers (bz, KH_NAME, RQ, KT_CODE)
 *                SUBMIT_SBSP          save (sp_flag 0), submit (2) or delete (9) the caller's form
 *                LIST_SBSP_SB         the caller's forms            LIST_SBSP_CX  those filed (sb_flag 1)
 *                LIST_SBSP_DSXM       the forms waiting for the caller        or decided by him (0) in a range
 *                YWY_ZDY_RB_LIST_SP   a form for its approver (or a reader of the records)
 *                SUBMIT_SBSP_SP       the decision: 3 approve, 4 refuse, 1 return, 2 pass up (graded: 4..1)
 *                GET_RBGL_COUNT       tb_sl (the caller's forms returned or decided, not yet listed),
 *                                     ds_sl (the forms waiting for him)
 *   zzb_ml.jsp   YWY_RB               (DailyReports.java) hands an approval form's item to saveItem.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Approvals implements Handler {
    static final String PAGE = "/zdt/zzb_ml2.jsp";
    static final String[] STATES = {"未提交", "退回", "待审批", "批准", "不准"};
    static final String[] GRADES = {"", "差", "中", "良", "优"};

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "LIST_SBSP", Approvals::forms);
        d.op(PAGE, "YWY_ZDY_RB_LIST", Approvals::items);
        d.op(PAGE, "SUBMIT_SBSP", Approvals::submit);
        d.op(PAGE, "LIST_SBSP_SB", Approvals::mine);
        d.op(PAGE, "LIST_SBSP_CX", Approvals::records);
        d.op(PAGE, "LIST_SBSP_DSXM", Approvals::waiting);
        d.op(PAGE, "YWY_ZDY_RB_LIST_SP", Approvals::itemsForApprover);
        d.op(PAGE, "SUBMIT_SBSP_SP", Approvals::decide);
        d.op(PAGE, "GET_RBGL_COUNT", Approvals::counts);
    }

    // ---------------------------------------------------------------- forms and items

    /** The company's form KT_CODE (<code>_<KT>), or null. */
    static Map<String, String> form(String code, String ktCode) {
        for (Map<String, String> f : DailyReports.template("SPFORM", code))
            if ((code + "_" + f.get("KT")).equals(ktCode)) return f;
        return null;
    }

    static Map<String, String> formOf(Request q, String ktCode) {
        Map<String, String> f = form(q.code(), Attend.val(ktCode));
        if (f == null) throw new Refusal("没有这个审批单：" + ktCode);
        return f;
    }

    static List<Map<String, String>> items(String code, Map<String, String> f) {
        List<Map<String, String>> own = Store.where("SPITEM", r -> code.equals(r.get("CODE")) && f.get("KT").equals(r.get("KT")));
        return own.isEmpty() ? Store.where("SPITEM", r -> "*".equals(r.get("CODE")) && f.get("KT").equals(r.get("KT"))) : own;
    }

    static Map<String, String> item(String code, String ktCode, String nxh) {
        Map<String, String> f = form(code, ktCode);
        if (f != null) for (Map<String, String> i : items(code, f)) if (Attend.val(nxh).equals(i.get("N_XH"))) return i;
        return null;
    }

    static String kh(String s) {
        return Attend.val(s);
    }

    /** The APPROVAL of a person's form on a day (for a customer), or null. */
    static Map<String, String> approval(String code, String name, String kt, String khCode, String rq) {
        for (Map<String, String> a : Store.where("APPROVAL", r -> code.equals(r.get("CODE")) && name.equals(r.get("YWY_NAME"))
                && kt.equals(r.get("KT_CODE")) && kh(khCode).equals(r.get("KH_CODE")) && rq.equals(r.get("RQ")))) return a;
        return null;
    }

    static List<Map<String, String>> answers(String code, String name, String kt, String khCode, String rq) {
        return Store.where("APPANSWER", r -> code.equals(r.get("CODE")) && name.equals(r.get("YWY_NAME"))
                && kt.equals(r.get("KT_CODE")) && kh(khCode).equals(r.get("KH_CODE")) && rq.equals(r.get("RQ")));
    }

    static boolean locked(Map<String, String> a) {
        return a != null && "234".contains(Attend.val(a.get("SP_FLAG"))) && !Attend.val(a.get("SP_FLAG")).isEmpty();
    }

    /** The item lines of a form with a person's answers. */
    static List<String> itemLines(String code, Map<String, String> f, String name, String khCode, String rq, String spSx) {
        String kt = code + "_" + f.get("KT");
        List<Map<String, String>> given = answers(code, name, kt, khCode, rq);
        List<String> lines = new ArrayList<>();
        for (Map<String, String> i : items(code, f)) {
            Map<String, String> a = null;
            for (Map<String, String> g : given) if (i.get("N_XH").equals(g.get("N_XH"))) a = g;
            lines.add(DailyReports.itemLine(i, a, spSx));
        }
        return lines;
    }

    /** The fields of a filled form as the form lists read them. */
    static String rec(Map<String, String> a) {
        Map<String, String> f = form(a.get("CODE"), a.get("KT_CODE"));
        String kh = Attend.val(a.get("KH_CODE"));
        Map<String, String> c = kh.isEmpty() ? null : Store.where("CUSTOMER", r -> a.get("CODE").equals(r.get("CODE"))
                && kh.equals(r.get("NAME"))).stream().findFirst().orElse(null);
        int flag = Attend.num(a.get("SP_FLAG"));
        return Wire.pairs("XROWID", a.get("XROWID"), "KT_CODE", a.get("KT_CODE"), "TITLE", f == null ? a.get("KT_CODE") : f.get("TITLE"),
                "RQ", a.get("RQ"), "YWY_NAME", a.get("YWY_NAME"), "NAME_S", DailyReports.name(a.get("YWY_NAME")),
                "KH_NAME", kh, "KH_NAME_S", c == null ? kh : Attend.val(c.get("KH_JIANCHENG")), "YWY_MSG", a.get("YWY_MSG"),
                "XSP_MSG", a.get("XSP_MSG"), "SP_FS", a.get("SP_FS"), "ZT", flag >= 0 && flag < STATES.length ? STATES[flag] : "",
                "BZ", a.get("BZ"), "SP_MSG", a.get("SP_MSG"), "SP_FLAG", a.get("SP_FLAG"));
    }

    // ---------------------------------------------------------------- the author

    /** LIST_SBSP: the forms for staff (BZ 0) or for customer KH_CODE (BZ 1), each with the caller's form of today (its decision is then seen). */
    static Object forms(Request q) {
        String code = q.code(), me = q.userName(), bz = "1".equals(q.p("BZ")) ? "1" : "0";
        String khCode = bz.equals("1") ? Attend.val(q.p("KH_CODE")) : "", today = Store.today();
        List<String> lines = new ArrayList<>();
        for (Map<String, String> f : DailyReports.template("SPFORM", code)) {
            if (!bz.equals(f.get("BZ"))) continue;
            Map<String, String> a = approval(code, me, code + "_" + f.get("KT"), khCode, today);
            if (a != null) a.put("SEEN", "1");
            lines.add(Wire.pairs("KT_CODE", code + "_" + f.get("KT"), "TITLE", f.get("TITLE"), "YQ", f.get("YQ"),
                    "YWY_MSG", a == null ? "" : a.get("YWY_MSG"), "SP_MSG", a == null ? "" : a.get("SP_MSG"),
                    "SP_FLAG", a == null ? "0" : a.get("SP_FLAG")));
        }
        return Wire.list("", lines);
    }

    /** YWY_ZDY_RB_LIST: the items of form KT_CODE with the caller's answers for customer KH_NAME on RQ (today). */
    static Object items(Request q) {
        Map<String, String> f = formOf(q, q.p("KT_CODE"));
        return Wire.list(Wire.pairs("SERVER_DATE", DailyReports.serverDate()),
                itemLines(q.code(), f, q.userName(), q.p("KH_NAME"), DailyReports.day(q.p("RQ")), "0"));
    }

    /** YWY_RB of an approval form's item (from DailyReports.save): the caller's answer, while his form is not submitted or decided. */
    static Object saveItem(Request q) {
        String code = q.code(), me = q.userName(), kt = q.p("KT_CODE"), khCode = kh(q.p("KH_CODE")), rq = DailyReports.day(q.p("RQ"));
        Map<String, String> item = item(code, kt, q.p("N_XH"));
        if (item == null) throw new Refusal("没有这个填报项目：" + q.p("N_XH"));
        if (locked(approval(code, me, kt, khCode, rq))) throw new Refusal("已提交或已审批，不能修改。");
        DailyReports.check(q, item);
        Map<String, String> a = null;
        for (Map<String, String> g : answers(code, me, kt, khCode, rq)) if (item.get("N_XH").equals(g.get("N_XH"))) a = g;
        if (a == null)
            a = Store.add("APPANSWER", "XROWID", "S" + Store.next("APPANSWER"), "CODE", code, "YWY_NAME", me, "KT_CODE", kt,
                    "KH_CODE", khCode, "RQ", rq, "N_XH", item.get("N_XH"), "PS_MSG", "", "PS_FEN", "", "GZJB", "0",
                    "PS_D", "", "PS_NAME", "");
        DailyReports.answer(a, q);
        a.put("lo", q.p("lo"));
        a.put("la", q.p("la"));
        a.put("jl_kh", q.p("jl_kh"));
        return "ok:";
    }

    /** Who decides a form of name: his superior, else the company's administrators' first (not himself). */
    static String approver(Request q, String name) {
        Map<String, String> u = Store.find("STAFF", "NAME", name);
        String p = u == null ? "" : Attend.val(u.get("P_NAME"));
        if (!p.isEmpty()) return p;
        for (Map<String, String> s : Store.where("STAFF", r -> q.code().equals(r.get("CODE")) && "A".equals(r.get("USER_LB"))
                && !name.equals(r.get("NAME")))) return s.get("NAME");
        return "";
    }

    /** SUBMIT_SBSP: the caller saves (sp_flag 0), submits (2) or deletes (9) his form, with the summary BZ. */
    static Object submit(Request q) {
        String code = q.code(), me = q.userName(), kt = q.p("KT_CODE"), khCode = kh(q.p("KH_CODE")), rq = DailyReports.day(q.p("RQ"));
        Map<String, String> f = formOf(q, kt);
        String flag = Attend.val(q.p("sp_flag"));
        Map<String, String> a = approval(code, me, kt, khCode, rq);
        if (locked(a)) throw new Refusal("2".equals(a.get("SP_FLAG")) ? "已提交，等待审批，不能再改。" : "已审批，不能再改。");
        if (flag.equals("9")) {
            List<Map<String, String>> gone = answers(code, me, kt, khCode, rq);
            Store.delete("APPROVAL", r -> r == a);
            Store.delete("APPANSWER", r -> gone.stream().anyMatch(g -> g == r));
            return "ok:";
        }
        if (!flag.equals("0") && !flag.equals("2")) throw new Refusal("操作不对：" + flag);
        if (answers(code, me, kt, khCode, rq).isEmpty()) throw new Refusal("您不能提交空表，至少填写一项，才能提交。");
        String sp = flag.equals("2") ? approver(q, me) : "";
        if (flag.equals("2") && sp.isEmpty()) throw new Refusal("您没有上级，无人审批。");
        Map<String, String> row = a != null ? a : Store.add("APPROVAL", "XROWID", "A" + Store.next("APPROVAL"), "CODE", code,
                "YWY_NAME", me, "KT_CODE", kt, "KH_CODE", khCode, "BZ", "1".equals(f.get("BZ")) ? "1" : "0", "RQ", rq,
                "SP_MSG", "", "XSP_MSG", "", "SP_FS", f.get("SP_FS"), "GRADE", "", "SP_NAME", "", "SP_D", "", "SP_HIS", ",");
        row.put("SP_FLAG", flag);
        row.put("YWY_MSG", q.p("BZ"));
        row.put("SP_REN", sp);
        row.put("SEEN", "1");
        return "ok:";
    }

    /** LIST_SBSP_SB: the caller's forms, newest first (listing them counts as having seen the decisions). */
    static Object mine(Request q) {
        String code = q.code(), me = q.userName();
        List<Map<String, String>> l = Store.where("APPROVAL", r -> code.equals(r.get("CODE")) && me.equals(r.get("YWY_NAME")));
        List<String> lines = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) {
            lines.add(rec(l.get(i)));
            l.get(i).put("SEEN", "1");
        }
        return Wire.list("", lines);
    }

    /** LIST_SBSP_CX: from QSRQ to ZZRQ, the forms the caller filed (sb_flag 1) or acted on as an approver (otherwise). */
    static Object records(Request q) {
        String code = q.code(), me = q.userName(), from = DailyReports.day(q.p("QSRQ")), to = DailyReports.day(q.p("ZZRQ"));
        boolean filed = "1".equals(q.p("sb_flag"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> a : Store.where("APPROVAL", r -> code.equals(r.get("CODE")) && r.get("RQ").compareTo(from) >= 0
                && r.get("RQ").compareTo(to) <= 0 && (filed ? me.equals(r.get("YWY_NAME")) : r.get("SP_HIS").contains("," + me + ",")))) {
            lines.add(rec(a));
            if (filed) a.put("SEEN", "1");
        }
        return Wire.list("", lines);
    }

    // ---------------------------------------------------------------- the approver

    /** LIST_SBSP_DSXM: the forms waiting for the caller's decision (BZ 1: those for customer KH_CODE). */
    static Object waiting(Request q) {
        String code = q.code(), me = q.userName(), kh = Attend.val(q.p("KH_CODE"));
        boolean customer = "1".equals(q.p("BZ"));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> a : Store.where("APPROVAL", r -> code.equals(r.get("CODE")) && "2".equals(r.get("SP_FLAG"))
                && me.equals(r.get("SP_REN")) && (!customer || kh.equals(r.get("KH_CODE")))))
            lines.add(rec(a));
        return Wire.list("", lines);
    }

    /** YWY_ZDY_RB_LIST_SP: the form of YWY_NAME (KT_CODE, KH_NAME, RQ) for its approver, or for its author or one who acted on it. */
    static Object itemsForApprover(Request q) {
        String code = q.code(), me = q.userName(), name = Attend.val(q.p("YWY_NAME")), kt = q.p("KT_CODE");
        String rq = DailyReports.day(q.p("RQ"));
        Map<String, String> f = formOf(q, kt);
        Map<String, String> a = approval(code, name, kt, q.p("KH_NAME"), rq);
        if (a == null) throw new Refusal("没有这张审批单。");
        boolean deciding = "2".equals(a.get("SP_FLAG")) && me.equals(a.get("SP_REN"));
        if (!deciding && !me.equals(name) && !a.get("SP_HIS").contains("," + me + ",") && !Attend.heads(q, name))
            throw new Refusal("无权查看。");
        return Wire.list(Wire.pairs("SERVER_DATE", DailyReports.serverDate(), "XROWID", a.get("XROWID"), "SP_MSG", a.get("SP_MSG"),
                "YWY_MSG", a.get("YWY_MSG")), itemLines(code, f, name, a.get("KH_CODE"), rq, deciding ? "1" : "0"));
    }

    /** SUBMIT_SBSP_SP: the approver's decision on form ROWID with his message BZ. */
    static Object decide(Request q) {
        String me = q.userName();
        Map<String, String> a = Store.find("APPROVAL", "XROWID", Attend.val(q.p("ROWID")));
        if (a == null || !q.code().equals(a.get("CODE"))) throw new Refusal("没有这张审批单。");
        if (!"2".equals(a.get("SP_FLAG")) || !me.equals(a.get("SP_REN"))) throw new Refusal("这张审批单不在您这里审批，或已经处理过了。");
        String msg = q.p("BZ"), flag = Attend.val(q.p("sp_flag"));
        if (Attend.val(msg).isEmpty()) throw new Refusal("审批意见不能空");
        if (!flag.matches("[1-4]")) throw new Refusal("审批结果不对：" + flag);
        if ("2".equals(a.get("SP_FS"))) {
            a.put("GRADE", flag);
            a.put("SP_FLAG", "3");
            a.put("SP_MSG", GRADES[Integer.parseInt(flag)] + "：" + msg);
            a.put("SEEN", "0");
        } else if (flag.equals("2")) {
            String up = approver(q, me);
            if (up.isEmpty() || up.equals(a.get("YWY_NAME"))) throw new Refusal("您没有上级，不能转上级审批。");
            a.put("SP_REN", up);
            a.put("XSP_MSG", Attend.val(a.get("XSP_MSG")) + DailyReports.name(me) + "：" + msg + "；");
        } else {
            a.put("SP_FLAG", flag);
            a.put("SP_MSG", msg);
            a.put("SEEN", "0");
        }
        a.put("SP_NAME", me);
        a.put("SP_D", Notices.now());
        if (!a.get("SP_HIS").contains("," + me + ",")) a.put("SP_HIS", a.get("SP_HIS") + me + ",");
        return "ok:";
    }

    /** GET_RBGL_COUNT: the caller's forms returned or decided since he last listed them, and the forms waiting for him. */
    static Object counts(Request q) {
        String code = q.code(), me = q.userName();
        int tb = Store.where("APPROVAL", r -> code.equals(r.get("CODE")) && me.equals(r.get("YWY_NAME")) && "0".equals(r.get("SEEN"))).size();
        int ds = Store.where("APPROVAL", r -> code.equals(r.get("CODE")) && "2".equals(r.get("SP_FLAG")) && me.equals(r.get("SP_REN"))).size();
        return "ok:" + Wire.pairs("tb_sl", tb, "ds_sl", ds) + "&";
    }
}
