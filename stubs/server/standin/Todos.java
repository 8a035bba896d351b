/*
 * Stand-in for the company server (the real one can't be had here): to-dos (待办消息), their
 * feedback (查看反馈), reports to superiors (信息汇报), suggestions to the vendor, and the person
 * picker of the senders.
 *
 * Kind TODO (shared with SpotChecks.java, whose spot checks are to-dos with FLAG 1/2 and an ML_CODE,
 * and Attend.java's review requests): XH, CODE, AP_NAME (sender), AP_NAME_S, YWY_NAME (recipient),
 * YWY_D, TITLE, MSG, RQ / APRQ (sent, yyyy.MM.dd HH:mm), WCRQ (answered; empty = open), FKMSG (the
 * recipient's answer), FKBZ (1 feedback asked), FLAG ("0" a to-do), FSFW, ZT ("0" open, "1" answered,
 * "2" refused by the recipient, "3" closed by the sender), SPYJ (the sender's closing opinion).
 * Counting (the menus' badges count the very records of these lists):
 *   open to-dos of a person (DBSY)      Store.where("TODO", r -> name.equals(r.get("YWY_NAME")) && r.get("WCRQ").isEmpty())
 *   answers waiting for the sender (FKXX, the RWJC list)
 *                                       Store.where("TODO", r -> name.equals(r.get("AP_NAME")) && !r.get("WCRQ").isEmpty()
 *                                                && !"3".equals(r.get("ZT")) && Attend.val(r.get("ML_CODE")).isEmpty())
 * Kind MESSAGE (suggestions for the vendor, 系统建议/客户服务): CODE, YWY_NAME, TITLE, MSG, RQ, CZ.
 *
 *   zzb_daibanshiyi.jsp DBSY_LIST   the caller's open to-dos      ADD_DBSY_X  a to-do to JSR_NAME and scope FSFW
 *                       DBSY_CLJG   the recipient answers          DBSY_BACK   he refuses (flag=del: deletes)
 *                       RWJC        answers to the caller's to-dos DBSY_SPYJ   the sender closes one
 *                       DBSY_FHCZ   the sender sends it back (open again, with his opinion)
 *                       HBXX_DBSY   a report to the superior (or to YWY_NAME)     ZDT_XTJY   a suggestion
 *   zzb_ml2.jsp         DBSY_VIEW   one to-do with the sender's phone settings
 *                       LIST_WO_TS  the people the caller may send to (P_NAME's direct subordinates;
 *                                   XZREN_A=A: the company's managers and administrators)
 *   /zdt/zzb_loc_msg_list.jsp?PHONE=<login>  (the to-do screen opens it in the browser) a plain page of
 *                                   that person's check-ins (kind CHECKIN, Checkins.java), newest first
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Todos implements Handler {
    static final String PAGE = "/zdt/zzb_daibanshiyi.jsp";

    @Override
    public void routes(Dispatcher d) {
        d.op(PAGE, "DBSY_LIST", Todos::list);
        d.op(PAGE, "DBSY_CLJG", Todos::answer);
        d.op(PAGE, "DBSY_BACK", Todos::refuse);
        d.op(PAGE, "ADD_DBSY_X", Todos::send);
        d.op(PAGE, "RWJC", Todos::answers);
        d.op(PAGE, "DBSY_SPYJ", Todos::close);
        d.op(PAGE, "DBSY_FHCZ", Todos::sendBack);
        d.op(PAGE, "HBXX_DBSY", Todos::report);
        d.op(PAGE, "ZDT_XTJY", Todos::suggest);
        d.op("/zdt/zzb_ml2.jsp", "DBSY_VIEW", Todos::view);
        d.op("/zdt/zzb_ml2.jsp", "LIST_WO_TS", Todos::people);
        d.page("/zdt/zzb_loc_msg_list.jsp", Todos::locationLog);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The location log page of person PHONE: his check-ins with time, kind and address. */
    static Object locationLog(Request q) {
        String name = Attend.val(q.p("PHONE"));
        List<Map<String, String>> l = Store.where("CHECKIN", r -> name.equals(r.get("YWY_NAME")));
        StringBuilder b = new StringBuilder("<p>").append(esc(DailyReports.name(name))).append("</p><table>");
        for (int i = l.size() - 1; i >= 0; i--)
            b.append("<tr><td>").append(esc(Attend.val(l.get(i).get("RQ")) + " " + Attend.val(l.get(i).get("TIME"))))
                    .append("</td><td>").append(esc(Attend.val(l.get(i).get("TYPE")))).append("</td><td>")
                    .append(esc(Attend.val(l.get(i).get("DZ")))).append("</td></tr>");
        if (l.isEmpty()) b.append("<tr><td>没有定位记录。</td></tr>");
        return Reply.page("定位记录", b.append("</table>").toString());
    }

    /** A new to-do from the user u to the person to. */
    static Map<String, String> add(Request q, Map<String, String> u, Map<String, String> to, String title, String msg, String fkbz, String fsfw) {
        String now = Notices.now();
        return Store.add("TODO", "XH", "" + Store.next("TODO"), "CODE", q.code(), "AP_NAME", u.get("NAME"),
                "AP_NAME_S", Attend.val(u.get("NAME_S")), "YWY_NAME", to.get("NAME"), "YWY_D", "", "TITLE", title,
                "MSG", msg, "RQ", now, "APRQ", now, "WCRQ", "", "FKMSG", "", "FKBZ", fkbz, "FLAG", "0", "FSFW", fsfw,
                "ZT", "0", "SPYJ", "");
    }

    static boolean open(Map<String, String> t) {
        return Attend.val(t.get("WCRQ")).isEmpty();
    }

    /** To-do XH of the caller's company, or a refusal. */
    static Map<String, String> todo(Request q, String xh) {
        String code = q.code();
        for (Map<String, String> t : Store.where("TODO", r -> code.equals(r.get("CODE")) && Attend.val(xh).equals(r.get("XH"))))
            return t;
        throw new Refusal("没有这条待办消息。");
    }

    /** The caller's own open to-do XH (a plain to-do, not a spot check), or a refusal. */
    static Map<String, String> mineOpen(Request q) {
        Map<String, String> t = todo(q, q.p("XH"));
        if (!q.userName().equals(t.get("YWY_NAME"))) throw new Refusal("这条待办消息不是发给您的。");
        if (!open(t)) throw new Refusal("这条待办消息已经处理过了。");
        return t;
    }

    /** DBSY_LIST: the caller's open to-dos (and spot checks), newest first. */
    static Object list(Request q) {
        String code = q.code(), me = q.userName();
        List<Map<String, String>> l = Store.where("TODO", r -> code.equals(r.get("CODE")) && me.equals(r.get("YWY_NAME")) && open(r));
        List<String> lines = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--)
            lines.add(Wire.rec(l.get(i), "XH", "TITLE", "MSG", "APRQ", "WCRQ", "FKMSG", "FLAG", "AP_NAME", "RQ", "YWY_NAME", "YWY_D"));
        return Wire.list("", lines);
    }

    /** DBSY_VIEW: one to-do (for its recipient or sender), with the sender's phone settings. */
    static Object view(Request q) {
        Map<String, String> t = todo(q, q.p("XH"));
        String me = q.userName();
        if (!me.equals(t.get("YWY_NAME")) && !me.equals(t.get("AP_NAME"))) throw new Refusal("这条待办消息不是发给您的。");
        Map<String, String> s = Store.find("STAFF", "NAME", t.get("AP_NAME"));
        if (s == null) s = Map.of();
        return "ok:" + Wire.rec(t, "TITLE", "RQ") + Wire.pairs("user_LB", s.get("USER_LB"),
                "YWY_SB_ZT", "A".equals(s.get("QD_TYPE")) ? "上班" : "下班", "YWY_WZJK", Attend.setting(q, "WZJK", "0"),
                "GLZ_WZJK", Attend.setting(q, "GLZ_WZJK", "0"), "CLIENT_RQ", s.get("CLIENT_RQ"))
                + "&MSG=" + Notices.text(t.get("MSG"));
    }

    /** DBSY_CLJG: the recipient answers his to-do (send_xtgly=1: the administrators are told too). */
    static Object answer(Request q) {
        Map<String, String> t = mineOpen(q);
        if (!"0".equals(t.get("FLAG"))) throw new Refusal("查岗、限时任务请在查岗界面回复。");
        t.put("FKMSG", q.p("FKMSG"));
        t.put("WCRQ", Notices.now());
        t.put("ZT", "1");
        if ("1".equals(q.p("send_xtgly")))
            for (Map<String, String> a : Store.where("STAFF", s -> q.code().equals(s.get("CODE")) && "A".equals(s.get("USER_LB"))
                    && !s.get("NAME").equals(q.userName())))
                add(q, q.user(), a, "待办反馈：" + t.get("TITLE"), q.p("FKMSG"), "0", "0");
        return "ok:";
    }

    /** DBSY_BACK: the recipient refuses his to-do, with the reason FKMSG; flag=del deletes it. */
    static Object refuse(Request q) {
        Map<String, String> t = mineOpen(q);
        if ("del".equals(q.p("flag"))) {
            Store.delete("TODO", r -> r == t);
            return "ok:";
        }
        t.put("FKMSG", q.p("FKMSG"));
        t.put("WCRQ", Notices.now());
        t.put("ZT", "2");
        return "ok:";
    }

    /** ADD_DBSY_X: a to-do from the caller to JSR_NAME, and by FSFW to others below him
     *  (0 only him, 1 and his direct subordinates, 2 and the managers below him, 3 and the other staff
     *  below him, 4 and everyone below him). */
    static Object send(Request q) {
        Map<String, String> u = q.user();
        String code = q.code(), jsr = Attend.val(q.p("JSR_NAME")), fsfw = Attend.val(q.p("FSFW"));
        if (jsr.isEmpty()) throw new Refusal("请选择接收人！");
        Map<String, String> target = Store.find("STAFF", "NAME", jsr);
        if (target == null || !code.equals(target.get("CODE")) || !Attend.heads(q, jsr))
            throw new Refusal("只能给您的下级安排待办。");
        if (Attend.val(q.p("TITLE")).isEmpty() || Attend.val(q.p("MSG")).isEmpty()) throw new Refusal("标题、内容不能空！");
        Set<Map<String, String>> to = new LinkedHashSet<>();
        to.add(target);
        if (fsfw.equals("1")) to.addAll(Store.where("STAFF", s -> code.equals(s.get("CODE")) && jsr.equals(s.get("P_NAME"))));
        else if (fsfw.equals("2") || fsfw.equals("3") || fsfw.equals("4"))
            for (Map<String, String> s : Attend.team(code, jsr)) {
                boolean manager = "A".equals(s.get("USER_LB")) || "G".equals(s.get("USER_LB"));
                if (fsfw.equals("4") || fsfw.equals("2") == manager) to.add(s);
            }
        else if (!fsfw.equals("0")) throw new Refusal("发送范围不对。");
        to.removeIf(s -> s.get("NAME").equals(u.get("NAME")));
        for (Map<String, String> s : to) add(q, u, s, q.p("TITLE"), q.p("MSG"), "1".equals(q.p("FKBZ")) ? "1" : "0", fsfw);
        return "ok:";
    }

    /** The to-dos the caller sent that were answered or refused and that he has not closed (spot checks have their own results). */
    static List<Map<String, String>> answered(Request q) {
        String code = q.code(), me = q.userName();
        return Store.where("TODO", r -> code.equals(r.get("CODE")) && me.equals(r.get("AP_NAME")) && !open(r)
                && !"3".equals(r.get("ZT")) && Attend.val(r.get("ML_CODE")).isEmpty());
    }

    /** RWJC: answers to the caller's to-dos. */
    static Object answers(Request q) {
        List<String> lines = new ArrayList<>();
        for (Map<String, String> t : answered(q)) {
            Map<String, String> s = Store.find("STAFF", "NAME", t.get("YWY_NAME"));
            String who = s == null ? t.get("YWY_NAME") : Attend.val(s.get("NAME_S"));
            lines.add(Wire.rec(t, "XH", "TITLE", "MSG", "APRQ", "WCRQ")
                    + Wire.pairs("FKMSG", who + ("2".equals(t.get("ZT")) ? "拒绝：" : "：") + Attend.val(t.get("FKMSG"))));
        }
        return Wire.list("", lines);
    }

    /** An answered to-do XH that the caller sent, or a refusal. */
    static Map<String, String> sentAnswered(Request q) {
        String xh = Attend.val(q.p("XH"));
        for (Map<String, String> t : answered(q)) if (xh.equals(t.get("XH"))) return t;
        throw new Refusal("没有这条反馈，或已经结案。");
    }

    /** DBSY_SPYJ: the sender closes an answered to-do with his opinion. */
    static Object close(Request q) {
        Map<String, String> t = sentAnswered(q);
        t.put("ZT", "3");
        t.put("SPYJ", q.p("FKMSG"));
        return "ok:";
    }

    /** DBSY_FHCZ: the sender sends an answered to-do back: it is open again for the recipient, with his opinion. */
    static Object sendBack(Request q) {
        Map<String, String> t = sentAnswered(q);
        if (Attend.val(q.p("FKMSG")).isEmpty()) throw new Refusal("操作失败：意见不能为空！");
        t.put("MSG", Attend.val(t.get("MSG")) + "（上次反馈：" + Attend.val(t.get("FKMSG")) + "；发回意见：" + q.p("FKMSG") + "）");
        t.put("SPYJ", q.p("FKMSG"));
        t.put("FKMSG", "");
        t.put("WCRQ", "");
        t.put("ZT", "0");
        return "ok:";
    }

    /** HBXX_DBSY: a report of the caller as a to-do of his superior (the administrators when he has none), or of YWY_NAME. */
    static Object report(Request q) {
        Map<String, String> u = q.user();
        String code = q.code();
        if (Attend.val(q.p("TITLE")).isEmpty() || Attend.val(q.p("MSG")).isEmpty()) throw new Refusal("请输入标题和内容！");
        List<Map<String, String>> to = new ArrayList<>();
        String name = Attend.val(q.p("YWY_NAME"));
        if (name.isEmpty()) name = Attend.val(u.get("P_NAME"));
        Map<String, String> s = name.isEmpty() ? null : Store.find("STAFF", "NAME", name);
        if (s != null && code.equals(s.get("CODE"))) to.add(s);
        else if (!name.isEmpty()) throw new Refusal("没有这个人：" + name);
        else to.addAll(Store.where("STAFF", r -> code.equals(r.get("CODE")) && "A".equals(r.get("USER_LB"))
                && !r.get("NAME").equals(u.get("NAME"))));
        if (to.isEmpty()) throw new Refusal("您没有上级，汇报无人接收。");
        for (Map<String, String> r : to) add(q, u, r, q.p("TITLE"), q.p("MSG"), "1", "0");
        return "ok:";
    }

    /** ZDT_XTJY: a suggestion (or service request) for the vendor. */
    static Object suggest(Request q) {
        if (Attend.val(q.p("TITLE")).isEmpty() || Attend.val(q.p("MSG")).isEmpty()) throw new Refusal("请输入标题和内容！");
        Store.add("MESSAGE", "CODE", q.code(), "YWY_NAME", q.userName(), "TITLE", q.p("TITLE"), "MSG", q.p("MSG"),
                "RQ", Notices.now(), "CZ", "ZDT_XTJY");
        return "ok:";
    }

    /** LIST_WO_TS: the direct subordinates of P_NAME (the caller, or one he heads); XZREN_A=A: the company's managers and administrators. */
    static Object people(Request q) {
        String code = q.code(), me = q.userName(), p = Attend.val(q.p("P_NAME"));
        List<Map<String, String>> l;
        if ("A".equals(q.p("XZREN_A")))
            l = Store.where("STAFF", s -> code.equals(s.get("CODE")) && !me.equals(s.get("NAME"))
                    && ("A".equals(s.get("USER_LB")) || "G".equals(s.get("USER_LB"))));
        else {
            if (!p.isEmpty() && !p.equals(me) && !Attend.heads(q, p)) throw new Refusal("无权查看。");
            l = Attend.direct(q, p);
        }
        List<String> lines = new ArrayList<>();
        for (Map<String, String> s : l) lines.add(Attend.staffRec(s));
        return Wire.list("", lines);
    }
}
