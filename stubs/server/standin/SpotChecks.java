/*
 * Stand-in for the company server (the real one can't be had here): spot checks and timed tasks
 * (查岗 / 限时任务) and the replies.
 *
 * Kind SPOTCHECK (one a command): ML_CODE, CODE, CG_NAME (the sender), CGRQ (sent, yyyy.MM.dd HH:mm),
 * JSR_NAME, FSFW (0 only that person, 1 he and his direct subordinates, 5 he and everyone below
 * him), CG_FW (scope text), CG_RS (head count), MSG, FK_TIME (minutes to reply after it arrives),
 * SX_TIME (minutes after which an undelivered one lapses), PIC_FLAG (photo required), SB_FLAG.
 * Each person in scope gets a to-do of kind TODO (Todos.java; the 待办消息 list, DBSY_LIST, shows it;
 * a TODO is open while its WCRQ is empty): XH, CODE, AP_NAME (sender), YWY_NAME (recipient), YWY_D, TITLE,
 * MSG, RQ, APRQ, WCRQ, FKMSG, FKBZ, FLAG ("1" sent, "2" arrived on the phone), ZT, and for the spot
 * check ML_CODE, DDRQ (arrived), YWY_RQ / YWY_MSG / YWY_PIC / LA / LO (the reply), CGJG ("0" not
 * judged), SP_MSG.
 *
 *   zzb_daibanshiyi.jsp ADD_CG_MSG    send           XSRW_RECV   arrived on the phone (XH = comma list)
 *   zzb_daibanshiyi.jsp XSRW_SELECT   one to read    RE_XSRW     the reply (text, place, photo)
 *   zzb_ml.jsp          CG_INDEX_LIST the commands the caller sent from QSRQ to ZZRQ
 *   zzb_ml.jsp          CG_LIST       the recipients of ML_CODE with their replies
 */
package standin;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpotChecks implements Handler {

    @Override
    public void routes(Dispatcher d) {
        d.op("/zdt/zzb_daibanshiyi.jsp", "ADD_CG_MSG", SpotChecks::send);
        d.op("/zdt/zzb_daibanshiyi.jsp", "XSRW_RECV", SpotChecks::arrived);
        d.op("/zdt/zzb_daibanshiyi.jsp", "XSRW_SELECT", SpotChecks::read);
        d.op("/zdt/zzb_daibanshiyi.jsp", "RE_XSRW", SpotChecks::reply);
        d.op("/zdt/zzb_ml.jsp", "CG_INDEX_LIST", SpotChecks::sent);
        d.op("/zdt/zzb_ml.jsp", "CG_LIST", SpotChecks::recipients);
    }

    static LocalDateTime at(String stamp) {
        return LocalDateTime.parse(stamp, Attend.STAMP);
    }

    static int minutes(Map<String, String> cg, String key, int dflt) {
        try {
            return Integer.parseInt(Attend.val(cg.get(key)));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** ADD_CG_MSG: a spot check (or timed task) to JSR_NAME and the scope FSFW. */
    static Object send(Request q) {
        Map<String, String> u = q.user();
        String code = q.code(), jsr = Attend.val(q.p("JSR_NAME"));
        if (jsr.isEmpty()) throw new Refusal("请先选择查岗的人。");
        Map<String, String> target = Store.find("STAFF", "NAME", jsr);
        if (target == null || !code.equals(target.get("CODE")) || !Attend.heads(q, jsr))
            throw new Refusal("只能查您下级员工的岗。");
        String fsfw = Attend.val(q.p("FSFW"));
        Set<Map<String, String>> to = new LinkedHashSet<>();
        to.add(target);
        if (fsfw.equals("1")) to.addAll(Store.where("STAFF", s -> code.equals(s.get("CODE")) && jsr.equals(s.get("P_NAME"))));
        else if (fsfw.equals("5")) to.addAll(Attend.team(code, jsr));
        else if (!fsfw.equals("0")) throw new Refusal("查岗方式不对。");
        to.removeIf(s -> s.get("NAME").equals(u.get("NAME")));
        String ml = code + "_CG" + Store.next("SPOTCHECK"), now = Attend.now();
        Store.add("SPOTCHECK", "ML_CODE", ml, "CODE", code, "CG_NAME", u.get("NAME"), "CGRQ", now, "JSR_NAME", jsr,
                "FSFW", fsfw, "CG_FW", q.p("CG_FW"), "CG_RS", "" + to.size(), "MSG", q.p("MSG"),
                "FK_TIME", Attend.val(q.p("FK_TIME")), "SX_TIME", Attend.val(q.p("SX_TIME")),
                "PIC_FLAG", "1".equals(q.p("PIC_FLAG")) ? "1" : "0", "SB_FLAG", "1".equals(q.p("SB_FLAG")) ? "1" : "0");
        for (Map<String, String> s : to) {
            Map<String, String> t = Todos.add(q, u, s, "查岗/限时任务", q.p("MSG"), "1", fsfw);
            t.put("RQ", now);
            t.put("APRQ", now);
            t.put("FLAG", "1");
            for (String f : new String[]{"DDRQ", "YWY_RQ", "YWY_MSG", "YWY_PIC", "LA", "LO", "SP_MSG"}) t.put(f, "");
            t.put("ML_CODE", ml);
            t.put("CGJG", "0");
        }
        return "ok:";
    }

    /** The caller's spot-check to-do XH, or a refusal. */
    static Map<String, String> mine(Request q, String xh) {
        String code = q.code(), me = q.userName();
        Map<String, String> t = Store.where("TODO", r -> code.equals(r.get("CODE")) && me.equals(r.get("YWY_NAME"))
                && Attend.val(xh).equals(r.get("XH")) && !Attend.val(r.get("ML_CODE")).isEmpty()).stream().findFirst().orElse(null);
        if (t == null) throw new Refusal("没有这条查岗消息。");
        return t;
    }

    static Map<String, String> command(Map<String, String> t) {
        return Store.find("SPOTCHECK", "ML_CODE", t.get("ML_CODE"));
    }

    /** Marks arrival (once): the reply time limit runs from then. A command not delivered within SX_TIME lapses. */
    static boolean arrive(Map<String, String> t) {
        if (!Attend.val(t.get("DDRQ")).isEmpty()) return true;
        Map<String, String> cg = command(t);
        if (cg != null && LocalDateTime.now().isAfter(at(cg.get("CGRQ")).plusMinutes(minutes(cg, "SX_TIME", 60)))) return false;
        t.put("DDRQ", Attend.now());
        t.put("FLAG", "2");
        return true;
    }

    /** XSRW_RECV: the to-dos XH (comma list) of the caller reached his phone. */
    static Object arrived(Request q) {
        for (String xh : q.p("XH").split(","))
            if (!xh.trim().isEmpty()) {
                try {
                    arrive(mine(q, xh.trim()));
                } catch (Refusal ignored) {
                }
            }
        return "ok:";
    }

    /** XSRW_SELECT: one spot check for the recipient to answer. */
    static Object read(Request q) {
        Map<String, String> t = mine(q, q.p("XH"));
        Map<String, String> cg = command(t);
        if (!arrive(t)) throw new Refusal("本次查岗已失效：" + minutes(cg, "SX_TIME", 60) / 60 + "小时内未送达。");
        Map<String, String> from = Store.find("STAFF", "NAME", cg.get("CG_NAME"));
        String limit = at(t.get("DDRQ")).plusMinutes(minutes(cg, "FK_TIME", 5)).format(Attend.STAMP);
        return "ok:" + Wire.pairs("CG_NAME", from == null ? cg.get("CG_NAME") : from.get("NAME_S"), "CG_MSG", cg.get("MSG"),
                "CGRQ", cg.get("CGRQ"), "DDRQ", t.get("DDRQ"), "PIC_YQ", cg.get("PIC_FLAG"), "FK_TIME", limit + "前",
                "XT_TIME", Attend.now()) + "&";
    }

    /** RE_XSRW: the recipient's reply with his place (and photo when one was required). */
    static Object reply(Request q) {
        Map<String, String> t = mine(q, q.p("XH"));
        Map<String, String> cg = command(t);
        if (!Attend.val(t.get("YWY_RQ")).isEmpty()) throw new Refusal("您已回复过本次查岗。");
        if (Attend.val(q.p("RE_MSG")).isEmpty()) throw new Refusal("请填写回复内容！");
        if ("1".equals(cg.get("PIC_FLAG")) && Attend.val(q.p("PIC_NAME")).length() < 5) throw new Refusal("照片必须，请先拍照上传！");
        try {
            Long.parseLong(Attend.val(q.p("la")));
            Long.parseLong(Attend.val(q.p("lo")));
        } catch (NumberFormatException e) {
            throw new Refusal("无法获得定位信息，不能回复！");
        }
        arrive(t);
        t.put("YWY_RQ", Attend.now());
        t.put("YWY_MSG", q.p("RE_MSG"));
        t.put("YWY_PIC", Attend.val(q.p("PIC_NAME")));
        t.put("LA", Attend.val(q.p("la")));
        t.put("LO", Attend.val(q.p("lo")));
        t.put("FKMSG", q.p("RE_MSG"));
        t.put("WCRQ", Attend.now());
        t.put("ZT", "1");
        return "ok:";
    }

    /** CG_INDEX_LIST: the commands the caller sent in the range. */
    static Object sent(Request q) {
        String code = q.code(), me = q.userName();
        String from = Attend.d(Attend.date(q.p("QSRQ"))), to = Attend.d(Attend.date(q.p("ZZRQ")));
        List<String> lines = new ArrayList<>();
        for (Map<String, String> cg : Store.where("SPOTCHECK", c -> code.equals(c.get("CODE")) && me.equals(c.get("CG_NAME"))
                && c.get("CGRQ").substring(0, 10).compareTo(from) >= 0 && c.get("CGRQ").substring(0, 10).compareTo(to) <= 0))
            lines.add(Wire.rec(cg, "ML_CODE", "CGRQ", "CG_FW", "CG_RS", "MSG"));
        return Wire.list("", lines);
    }

    /** CG_LIST: the recipients of ML_CODE (for its sender or one who heads him). */
    static Object recipients(Request q) {
        Map<String, String> cg = Store.find("SPOTCHECK", "ML_CODE", Attend.val(q.p("ML_CODE")));
        if (cg == null || !q.code().equals(cg.get("CODE"))) throw new Refusal("没有这次查岗。");
        if (!q.userName().equals(cg.get("CG_NAME")) && !Attend.heads(q, cg.get("CG_NAME"))) throw new Refusal("无权查看。");
        List<String> lines = new ArrayList<>();
        for (Map<String, String> t : Store.where("TODO", r -> cg.get("ML_CODE").equals(r.get("ML_CODE")))) {
            Map<String, String> s = Store.find("STAFF", "NAME", t.get("YWY_NAME"));
            lines.add(Wire.pairs("XROWID", t.get("XH")) + Wire.rec(t, "YWY_PIC", "LA", "LO", "XH")
                    + Wire.pairs("NICHENG", s == null ? t.get("YWY_NAME") : s.get("NAME_S"))
                    + Wire.rec(t, "DDRQ", "YWY_RQ", "CGJG", "YWY_MSG", "SP_MSG"));
        }
        return Wire.list("", lines);
    }
}
